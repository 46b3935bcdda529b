/*
 * Drives the player ball's skeletal animation from its physics body, turning physics positions
 * into pixels by multiplying by 100. Each frame, updatePosition turns and places the animation and
 * drags a tail body along beneath it. startSpikeTransition plays a one-shot transition, and a
 * listener falls back to the idle loop; while it plays, transitioning blocks a second start.
 * setSpikes flips the animation only when the spike state changes, and reset rebuilds the renderer
 * and controller for another skin.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import com.badlogic.gdx.physics.box2d.Body;
import app.game.AssetManager;
import com.strict.mkenin.melletia.MelleTiaGame;
import rendering.BallRenderer;
import animation.AnimationController;

/**
 * Animated player ball drawn over its physics body, with a tail body
 * kept just below it.
 * */
public class PlayerBall {
    AnimationController animator;
    BallRenderer renderer;
    ShapeRenderer shapes;

    Body body, tail;
    float animScale;
    float radius;
    float diameter;
    int stateIndex = 0;

    boolean transitioning = false;
    boolean spikesOut = false;

    public PlayerBall(Body anchor, Body tail, float radius,
                      float speedFix, int skinIndex, SpriteBatch batch) {
        body = anchor;
        this.tail = tail;
        shapes = new ShapeRenderer();
        AssetManager.SpriterModel ballAsset = MelleTiaGame.assetManager.getSpriter("playerball");
        renderer = new BallRenderer(ballAsset.loader, batch, shapes);
        animator = new AnimationController(ballAsset.data.getEntity(skinIndex));
        playAnimation("idle_no_spikes", 15, true);
        animator.flipX();
        spikesOut = false;
        this.radius = radius;
        diameter = 2 * radius;
        // The scale is the speedFix argument divided by 610, so a speedFix of 305 draws at half
        // size.
        animScale = speedFix/ 610f;
        animator.setScale(animScale);
        animator.setTime(0);
        animator.update();
        // The animation origin sits radius pixels below the body center, which matches what
        // updatePosition gives at angle 0.
        animator.setPosition(body.getPosition().x * 100f,
                body.getPosition().y * 100f - this.radius);
        animator.update();
    }

    public void startSpikeTransition() {
        if (transitioning) return;

        playAnimation("spikes_in_spikes_out_transition", 20, false);
        //switch to base animation once over.
        animator.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation event) {
                playAnimation( "idle_no_spikes", 15, true);
                // The listener is cleared when it fires, and transitioning is released so the next
                // transition may start.
                animator.clearListeners();
                transitioning = false;
            }

            @Override
            public void mainlineKeyChanged(Mainline.Key entry, Mainline.Key newEntry) { }

            @Override
            public void preProcess(Player controller) { }

            @Override
            public void animationChanged(Animation event, Animation newEvent) { }

            @Override
            public void postProcess(Player controller) { }
        });

        transitioning = true;
    }

    void playAnimation(String name, int frameRate, boolean loop) {
        if (animator == null) return;
        animator.loop = loop;
        animator.setAnimation(name);
        animator.speed = frameRate;
    }

    public void setSpikes(boolean on) {
        if (on) {
            // flipX is called only when the requested state differs from spikesOut, so repeated
            // calls with the same value leave the controller unchanged.
            if (!spikesOut) {
                animator.flipX();
                spikesOut = true;
            }
        } else {
            if (spikesOut) {
                animator.flipX();
                spikesOut = false;
            }
        }
    }

    public boolean isTransitioning() { return transitioning; }

    public void renderBack(SpriteBatch batch) {
        if (renderer != null) renderer.renderBack(animator);
    }

    public void renderFront(SpriteBatch batch, float alpha) {
        if (renderer != null) renderer.renderFront(animator, alpha);
    }

    /**
     * A new renderer and controller are built, but the existing ShapeRenderer is reused.
     */
    public void reset(int skinIndex, SpriteBatch batch) {
        AssetManager.SpriterModel ballAsset = MelleTiaGame.assetManager.getSpriter("playerball");
        renderer = new BallRenderer(ballAsset.loader, batch, shapes);
        animator = new AnimationController(ballAsset.data.getEntity(skinIndex));
        playAnimation("idle_no_spikes", 15, true);
        animator.flipX();
        spikesOut = false;
        // The new controller has no transition listener, so a transition in progress ends here.
        transitioning = false;
        animator.setScale(animScale);
        animator.setPosition(body.getPosition().x * 100f,
                body.getPosition().y * 100f - radius);
        animator.update();
    }

    public void updatePosition(float delta) {
        float ballRot = (float)Math.toDegrees(body.getAngle());
        animator.setAngle(ballRot);

        // vec is the body's local up direction as a unit vector, and the origin goes radius pixels
        // the opposite way. At angle 0 it is (0, 1) and the origin is radius below the center; at
        // 90 degrees it is (-1, 0) and the origin moves radius to the right.
        Vector2 vec = new Vector2(0, radius).rotateDeg(ballRot).nor();
        animator.setPosition(body.getPosition().x * 100f - vec.x * radius,
                body.getPosition().y * 100f - vec.y * radius);
        animator.update();
        // The tail sits 0.52 of the diameter below the center, converted to physics units, with
        // angle 0 whatever the ball's rotation; a radius of 50 puts it 0.52 units down.
        tail.setTransform(body.getPosition().x, body.getPosition().y - (diameter * 0.52f)/100f, 0);
    }
}
