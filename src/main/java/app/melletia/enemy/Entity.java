/*
 * Entity pairs a Box2D body with a frame Animator. animate advances the frames by the elapsed
 * time, and render draws the current frame centred on the body and rotated by the body's angle,
 * skipping it outside the given view bounds. Body coordinates are multiplied by 100 to give
 * drawing coordinates. canCollide, update, kill, isDestroyed, dispose and getSound are default
 * hooks that subclasses override.
 */
package app.melletia.enemy;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import anim.Animator;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public class Entity {

    protected Body body;
    protected Animator animator;
    protected float halfWidth;
    protected float halfHeight;
    protected float width;
    protected float height;
    /**
     * Added to the drawn y in render, in drawing units.
     */
    protected float yOffset;
    protected float radius;

    public boolean enabled = true;
    public boolean dead = false;
    public boolean projectile = false;
    public int id = -1;
    public float scale = 1f;

    public Entity(Body b, float hw, float hh) {
        init(b, hw, hh, 0);
    }

    public Entity(Body b, float hw, float hh, float yo) {
        init(b, hw, hh, yo);
    }

    public float getHalfHeight() { return halfHeight; }
    public float getHalfWidth() { return halfWidth; }

    protected void init(Body b, float hw, float hh, float yo) {
        body = b;
        animator = new Animator();
        halfWidth = hw;
        halfHeight = hh;
        width = hw * 2;
        height = hh * 2;
        // Culling margin is the larger half-size plus 64; for example, half-sizes 32 and 20 give
        // 96.
        radius = Math.max(hw, hh) + 1 * 64;
        yOffset = yo;
    }

    public boolean canCollide(Body c, World world, Array<Entity> entity) {
        return false;
    }

    public void update(World world, Array<Entity> entity) {

    }

    public void kill() {

    };

    public boolean isDestroyed() {
        return false;
    }

    public boolean ownsBody(Body b) {
        return body == b;
    }

    public void dispose() {

    }

    public Sound getSound() {
        return null;
    }

    public void render(SpriteBatch batch, float xLeft, float xRight, float yBottom, float yTop) {

        if (!enabled) return;

        float px = body.getPosition().x * 100;
        float py = body.getPosition().y * 100 + yOffset;
        // Example: with radius 96 and px 500, the sprite is drawn only while xRight is at least
        // 404 and xLeft at most 596.
        float mx = radius;
        // Skip drawing when the sprite lies outside the visible bounds
        if ((px-mx) > xRight || (py-mx) > yTop) return;
        if ((px+mx) < xLeft || (py+mx) < yBottom) return;

        double angle = Math.toDegrees(body.getAngle());
        TextureRegion sprite = animator.getFrame();
        // An origin at the half-sizes makes the rotation pivot on the body centre; the frame is
        // stretched to width by height.
        batch.draw(sprite, px - halfWidth, py - halfHeight,
                halfWidth, halfHeight,
                width, height,
                1f, 1f, (float)angle);

    }

    public void animate(float dt) {
        animator.update(dt);
    }

    public void setFrames(TextureRegion[] frames, float duration) {
        animator.setFrames(frames, duration);
    }

    public void playFrames(TextureRegion[] frames, float duration, boolean repeat, boolean start) {
        // Same as playFramesWithOptions with reverse off.
        playFramesWithOptions(frames, duration, repeat, start, false);
    }

    /**
     * With reverse set, playback starts at the last frame. The reset comes before the sequence is
     * set, and the start comes after it, so it applies to the new sequence.
     */
    public void playFramesWithOptions(TextureRegion[] frames, float duration, boolean repeat, boolean start, boolean reverse) {

        int startFrame = 0;
        if (reverse) startFrame = frames.length-1;
        animator.reset(repeat, startFrame);
        if (!start) animator.hold();
        animator.setSequence(frames, duration, reverse);
        if (start) animator.start(reverse);

    }

    public void stopAnimation() {
        animator.stop();
    }

}
