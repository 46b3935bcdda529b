/*
 * Spike trap that extends and retracts along an axis rotated by the map rotation, moving its Box2D
 * body with a velocity while its four frames play forward or backward, then placing the body
 * exactly at the end point. setup must run first, since it builds the frames and the sprite;
 * animate then waits out the start delay, reverses direction each time the rest timer expires, and
 * isExtended reports whether a frame past the first is showing.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class SpikeTrap extends Entity {
    float baseX;
    float baseY;
    float originX;
    float originY;
    float angle = 0;
    Sprite sprite;
    TextureRegion[] spikeFrames = new TextureRegion[4];
    Vector2 pivot;
    boolean moving = false;
    boolean flipped = false;
    boolean active = false;
    Vector2 offset;
    float speed;
    float timer;
    float delayTimer;
    float restTime;
    public SpikeTrap(Body body, float x, float y, float halfWidth, float halfHeight, float rot) {
        super(body, halfWidth, halfHeight);
        this.baseX = x;
        this.baseY = y;
        originX = this.body.getPosition().x * 100f;
        originY = this.body.getPosition().y * 100f;
        angle = -rot;
        // offset is the unit travel direction: (0, 1) rotated by -rot degrees, so a rotation of 0
        // moves along +y.
        offset = new Vector2(0, 1).rotateDeg(angle);
        // Travel distance in metres: the height in pixels with 1% extra, e.g. height 128 gives
        // 1.2928.
        speed = height * 1.01f / 100f;
    }
    @Override
    public void render(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
        if (originX - radius > maxX) return;
        if (originY - radius > maxY) return;
        if (originX + radius < minX) return;
        if (originY + radius < minY) return;
        sprite.draw(batch);
    }

    @Override
    public void animate(float deltaTime) {
        // The initial delay only counts down while the animator plays, postponing the first cycle.
        if (animator.isPlaying() && delayTimer > 0) {
            delayTimer -= deltaTime;
            if (delayTimer > 0)
                return;
        }
        if (timer > 0) {
            timer -= deltaTime;
            if (timer <= 0) {
                // Each expiry restarts the rest timer and passes flipped to extend, so extension
                // and retraction alternate.
                timer = restTime;
                extend(0.05f, flipped);
                sprite.setRegion(animator.getFrame());
                return;
            } else {
                if (animator.getLoopCount() == 0) {
                    animator.update(deltaTime);
                    sprite.setRegion(animator.getFrame());
                }
            }
        } else {
            if (animator.getLoopCount() == 0) {
                animator.update(deltaTime);
                sprite.setRegion(animator.getFrame());
            }
        }
        resetBody();
        if (animator.getFrameIndex() > 0) {
            active = true;
        } else {
            active = false;
        }
    }

    public boolean isExtended() {
        return active;
    }

    void extend(float fps, boolean reverse) {
        // Velocity is speed over three times fps, e.g. speed 1.2928 with fps 0.05 gives about 8.62
        // m/s; resetBody still sets the exact final position.
        float mag = speed / (fps * 3);
        // flipped true means the spike is out, so reverse retracts it with a negative velocity and
        // marks it in.
        if (reverse) {
            playFramesWithOptions(spikeFrames, fps, false, true, true);
            mag = -mag;
            flipped = false;
        } else if (delayTimer > 0) {
            playFramesWithOptions(spikeFrames, fps, false, true, false);
            flipped = true;
        } else {
            playFramesWithOptions(spikeFrames, fps, false, false, false);
            flipped = true;
            animator.setPlayback(false, 1);
            animator.setLoopCount(1, false);
            sprite.setRegion(animator.getFrame());
            active = true;
        }
        body.setLinearVelocity(offset.x * mag, offset.y * mag);
        moving = true;
    }

    void resetBody() {
        // Once the frames finish, the body is placed at its end point, origin when flipped or
        // origin minus offset times speed otherwise, and stopped, which clears drift from the
        // timed velocity.
        if (moving && (animator.getLoopCount() > 0 || !animator.isPlaying())) {
            if (flipped) {
                body.setTransform(originX / 100f, originY / 100f, body.getAngle());
            } else {
                // e.g. rotation 0 and speed 1.2928 put the retracted body 1.2928 m below origin.
                body.setTransform(originX / 100f - offset.x * speed,
                        originY / 100f - offset.y * speed, body.getAngle());
            }
            body.setLinearVelocity(0, 0);
            moving = false;
        }
    }

    public void cycle() {
        extend(0.05f, flipped);
    }

    public void setup(boolean mirror, boolean initial, float timer, float delay) {
        Texture texture = MelleTiaGame.assetManager.getTexture("spike");
        restTime = timer;
        this.timer = timer;
        delayTimer = delay;
        int offset = 0;
        if (mirror)
            offset = 4;
        for (int i = 0; i < 4; i++) {
            // Frames are 64 by 128 pixels from the top row; mirror takes columns 4 to 7 instead of
            // 0 to 3.
            spikeFrames[i] = new TextureRegion(texture, (offset + i) * 64, 0, 64, 128);
        }
        TextureRegion first = spikeFrames[0];
        flipped = initial;
        if (initial) {
            first = spikeFrames[spikeFrames.length - 1];
        }
        // The sprite centre is (x, y) plus the half-extents rotated by the spike angle, and the
        // sprite rotates about its centre by that angle.
        pivot = new Vector2(halfWidth, halfHeight).rotateDeg(angle);
        sprite = new Sprite(first);
        sprite.setSize(width, height);
        sprite.setCenter(baseX + pivot.x, baseY + pivot.y);
        sprite.setOriginCenter();
        sprite.setRotation(angle);
        playFramesWithOptions(spikeFrames, 0.05f, false, false, initial);
        // moving is raised so resetBody can place the body at the start position chosen by
        // initial.
        moving = true;
        active = initial;
        resetBody();
    }

    public Vector2 getOffset() {
        return offset;
    }
}
