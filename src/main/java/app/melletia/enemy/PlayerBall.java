package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import app.game.AssetManager;
import com.strict.mkenin.melletia.MelleTiaGame;
import events.EventQueue;
import g2d.SpriteBatch;
import math.Vector2;
import rendering.BallRenderer;
import animation.AnimationController;
import animation.AnimationEvent;
import animation.AnimationTrack;

/**
 * Animated player ball drawn over its physics body, with a tail body
 * kept just below it.
 * */
public class PlayerBall {
    AnimationController animator;
    BallRenderer renderer;
    EventQueue animationEvents;

    Body body, tail;
    float animSpeed;
    float radius;
    float diameter;
    int stateIndex = 0;

    boolean transitioning = false;
    boolean spikesOut = false;

    public PlayerBall(Body anchor, Body tail, float radius,
                      float speedFix, int skinIndex, SpriteBatch batch) {
        body = anchor;
        this.tail = tail;
        animationEvents = new EventQueue();
        AssetManager.BallAsset ballAsset = MelleTiaGame.assetManager.getAsset("playerball");
        renderer = new BallRenderer(ballAsset.texture, batch, animationEvents);
        animator = new AnimationController(ballAsset.data.getSkin(skinIndex));
        // The controller starts on the idle animation and is toggled once; spikesOut is then false
        // to match.
        playAnimation("idle_no_spikes", 15, true);
        animator.toggle();
        spikesOut = false;
        this.radius = radius;
        diameter = 2 * radius;
        // Animation scale is the speed fix relative to 610, so a value of 610 gives scale 1.
        animSpeed = speedFix/ 610f;
        animator.setScale(animSpeed);
        animator.resetPose();
        animator.applyPose();
        // The animation origin sits one radius below the body center.
        animator.setPosition(body.l().x * 100f,
                body.l().y * 100f - this.radius);
        animator.updateTransform();
    }

    public void startSpikeTransition() {
        // Repeat calls during a transition are ignored until onComplete clears the flag.
        if (transitioning) return;

        playAnimation("spikes_in_spikes_out_transition", 20, false);
        //switch to base animation once over.
        animator.setListener(new AnimationController.AnimationListener() {
            @Override
            public void onComplete(AnimationEvent event) {
                playAnimation( "idle_no_spikes", 15, true);
                // The listener removes itself so later animations do not restart idle.
                animator.clearListener();
                transitioning = false;
            }

            @Override
            public void onTrackChange(AnimationTrack.TrackEntry entry, AnimationTrack.TrackEntry newEntry) { }

            @Override
            public void onStart(AnimationController controller) { }

            @Override
            public void onEventChange(AnimationEvent event, AnimationEvent newEvent) { }

            @Override
            public void onEnd(AnimationController controller) { }
        });

        transitioning = true;
    }

    void playAnimation(String name, int frameRate, boolean loop) {
        if (animator == null) return;
        animator.loop = loop;
        animator.setAnimation(name);
        animator.frameRate = frameRate;
    }

    /**
     * Toggles only when the requested state differs, keeping spikesOut in step with the animator
     * toggle.
     */
    public void setSpikes(boolean on) {
        if (on) {
            if (!spikesOut) {
                animator.toggle();
                spikesOut = true;
            }
        } else {
            if (spikesOut) {
                animator.toggle();
                spikesOut = false;
            }
        }
    }

    public boolean isTransitioning() { return transitioning; }

    public void renderBack(SpriteBatch batch) {
        if (renderer != null) renderer.renderBack(animator);
    }

    public void renderFront(SpriteBatch batch, float delta) {
        if (renderer != null) renderer.renderFront(animator, delta);
    }

    /**
     * A new renderer and controller are built, but the existing event queue is reused.
     */
    public void reset(int skinIndex, SpriteBatch batch) {
        AssetManager.BallAsset ballAsset = MelleTiaGame.assetManager.getAsset("playerball");
        renderer = new BallRenderer(ballAsset.texture, batch, animationEvents);
        animator = new AnimationController(ballAsset.data.getSkin(skinIndex));
        playAnimation("idle_no_spikes", 15, true);
        animator.toggle();
        spikesOut = false;
        animator.setScale(animSpeed);
        animator.setPosition(body.l().x * 100f,
                body.l().y * 100f - radius);
        animator.updateTransform();
    }

    public void updatePosition(float delta) {
        float ballRot = (float)Math.toDegrees(body.e());
        animator.setRotation(ballRot);

        // The pivot is offset along the rotated up axis so the ball turns about the body center.
        Vector2 vec = new Vector2(0, radius).i(ballRot).g();
        animator.setPosition(body.l().x * 100f - vec.x * radius,
                body.l().y * 100f - vec.y * radius);
        animator.updateTransform();
        // The tail is held 0.52 diameters below the center, converted to physics units, with no
        // rotation.
        tail.setTransform(body.l().x, body.l().y - (diameter * 0.52f)/100f, 0);
    }
}
