/*
 * WalkingEnemy drives a Box2D body with a stored velocity and shows a Spriter skeleton through
 * SpriteRenderer. launch must come first: it creates velocity, calls the subclass draw, which
 * builds the sprite through createAnimation, and then places the sprite. Each frame, animate runs
 * updatePhysics, which reverses velocity when timer expires and pushes it into the body. When
 * wantsAnimation is set or the enemy is dead, animate instead holds the body still and only
 * advances the sprite.
 */
package app.melletia.enemy;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;

import app.game.AssetManager;
import animation.AnimationController;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;
import render.SpriteRenderer;

/**
 * Patrolling enemy that reverses its velocity every `period` seconds. It is drawn through a
 * skeletal AnimationController rather than the base frame animator.
 */
public class WalkingEnemy extends Entity {

    public static class Listener {
        public void onDefeated() { throw new NullPointerException(); }
        public void onHurt() { throw new NullPointerException(); }
    }

    /**
     * Seconds between reversals; timer counts down from this value.
     */
    float period;
    float timer = 0;

    Vector2 velocity;
    float distanceX;
    float distanceY;

    ShapeRenderer shapes;
    /**
     * Once the enemy is dead, true stops animate from advancing the sprite.
     */
    boolean trapped = false;
    SpriteRenderer spriteRenderer;
    AnimationController sprite;

    boolean wantsAnimation = false;
    boolean attacking = false;
    /**
     * With loops and turned both true, the reversal timer stops counting.
     */
    public boolean loops = false;
    boolean turned = false;
    public boolean facingLeft = true;
    /**
     * When false, only x is driven and the body keeps its own vertical speed.
     */
    boolean usesVelocity = false;
    public boolean mirrored = true;
    Listener owner = null;
    public int hitPoints = 1;

    public WalkingEnemy(Body b, float hw, float hh) {
        super(b, hw, hh);
    }

    void updatePhysics(float delta) {

        if (velocity.x != 0 || velocity.y != 0) {

            // Example: launch(4, 0, 2, batch) gives velocity.x 2, which flips every 2 s, so the
            // body covers 4 units each way.
            if (!loops || !turned) {
                timer -= delta;
                if (timer <= 0) {
                    velocity.x = -velocity.x;
                    velocity.y = -velocity.y;
                    timer = period;
                    // Vertical-only movers never mirror; otherwise facingLeft follows the new sign
                    // of x.
                    if (velocity.x != 0) {
                        sprite.flipX();
                        facingLeft = velocity.x < 0;
                    }
                }
            }

            body.getAngularVelocity();

            if (!usesVelocity) body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
            else body.setLinearVelocity(velocity);

        }

        updateSprite(delta);

    }

    public void updateSprite(float delta) {
        if (sprite == null) return;
        // A dead enemy's sprite stays where it was but keeps animating.
        if (!dead) sprite.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100)-halfHeight);
        sprite.update();
    }

    /**
     * frameRate becomes the controller's speed; the call does nothing before createAnimation.
     */
    void playAnimation(String name, int frameRate, boolean loop) {
        if (sprite == null) return;
        sprite.loop = loop;
        sprite.setAnimation(name);
        sprite.speed = frameRate;
    }

    @Override
    public void update(World world, Array<Entity> entity) {

    }

    @Override
    public boolean canCollide(Body c, World world, Array<Entity> entity) {

        if (dead) return false;

        // The target must be within 0.8 units vertically and 2 horizontally on the facing side; an
        // equal x returns false.
        if (Math.abs(body.getPosition().y - c.getPosition().y) < 40/50f) {
            if (Math.abs(body.getPosition().x - c.getPosition().x) < 200/100f) {

                if (c.getPosition().x < body.getPosition().x) {
                    if (facingLeft) return true;
                } else if (c.getPosition().x > body.getPosition().x) {
                    if (!facingLeft) return true;
                }

            }
        }

        return false;
    }

    @Override
    public void kill() {
        dead = true;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public void dispose() {
        if (shapes != null) shapes.dispose();
    }

    @Override
    public Sound getSound() {
        return null;
    }

    @Override
    public void render(SpriteBatch batch, float xLeft, float xRight, float yBottom, float yTop) {

        // No view-bound culling happens here, unlike in Entity.render.
        if (spriteRenderer != null && enabled) {
            spriteRenderer.draw(sprite);
        }

    }

    @Override
    public void animate(float dt) {

        super.animate(dt);
        if (velocity != null && !dead && !wantsAnimation) {
            updatePhysics(dt);
        } else {

            // Dead enemies advance the sprite only until trapped is set.
            if (dead && !trapped) updateSprite(dt);
            else if (!dead) updateSprite(dt);

            if (!dead) {
                if (!usesVelocity) body.setLinearVelocity(0, body.getLinearVelocity().y);
                else body.setLinearVelocity(0, 0);
            }
        }

    }

    public boolean canBeHit() {
        return false;
    }

    public boolean canAttack(Body p) {
        return true;
    }

    void draw(SpriteBatch batch) {

    }

    void createAnimation(SpriteBatch batch, String name, boolean onlyRight, int variant) {

        // Each call makes a new ShapeRenderer, and dispose releases only the latest one.
        shapes = new ShapeRenderer();
        AssetManager.SpriterModel entry = MelleTiaGame.assetManager.getSpriter(name);
        spriteRenderer = new SpriteRenderer(entry.loader, batch, shapes);
        sprite = new AnimationController(entry.data.getEntity(variant));

        // This reads velocity, so it must run after launch creates it. With onlyRight, the
        // unflipped art faces left and is mirrored for rightward motion; otherwise it faces right
        // and is mirrored for leftward motion.
        if (onlyRight && velocity.x > 0) {
            sprite.flipX();
            facingLeft = false;
        } else if (!onlyRight && velocity.x < 0) {
            sprite.flipX();
            facingLeft = true;
        } else if (!onlyRight && velocity.x > 0){
            facingLeft = false;
        }

    }

    // Start moving back and forth, reversing direction every st seconds
    public void launch(float sx, float sy, float st, SpriteBatch batch) {

        period = st;
        timer = st;
        velocity = new Vector2();
        // A zero period zeroes both distances, so the divisions are skipped and the enemy stays
        // still.
        if (st == 0) {
            sx = 0;
            sy = 0;
        }

        distanceX = sx;
        distanceY = sy;

        if (sx != 0) velocity.x = sx / st;
        // Any vertical distance turns on usesVelocity, so the body follows both components.
        if (sy != 0) {velocity.y = sy / st; usesVelocity = true;}
        body.setLinearVelocity(velocity);
        // draw builds the sprite from the velocity just set, and updateSprite(0) places it before
        // the first frame.
        draw(batch);
        updateSprite(0);

    }

    public void setOwner(WalkingEnemy.Listener l) {
        owner = l;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isFacingRight() {
        return true;
    }
    public void flipDirection() {
        facingLeft = !facingLeft;
        // Needs the sprite built by createAnimation.
        sprite.flipX();
    }
}
