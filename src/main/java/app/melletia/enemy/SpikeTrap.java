package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Spike trap that extends and retracts on a timer by pushing its kinematic body along a rotated
 * offset, then snapping it to an exact position.
 */
public class SpikeTrap extends Entity {
    float baseX;
    float baseY;
    float originX;
    float originY;
    float angle = 0;
    d1.f_2 sprite;
    d1.i_2[] spikeFrames = new d1.i_2[4];
    k1.m_2 pivot;
    boolean moving = false;
    boolean flipped = false;
    boolean active = false;
    k1.m_2 offset;
    float speed;
    float timer;
    float delayTimer;
    float restTime;
    public SpikeTrap(Body body, float x, float y, float halfWidth, float halfHeight, float rot) {
        super(body, halfWidth, halfHeight);
        this.baseX = x;
        this.baseY = y;
        originX = this.body.l().b * 100f;
        originY = this.body.l().c * 100f;
        angle = -rot;
        // Unit vector pointing "up" rotated by the trap angle; the body moves along it.
        offset = new k1.m_2(0, 1).i(angle);
        // Travel distance in metres, one percent longer than the sprite height.
        speed = height * 1.01f / 100f;
    }
    @Override
    public void render(d1.g_2 batch, float minX, float maxX, float minY, float maxY) {
        if (originX - radius > maxX) return;
        if (originY - radius > maxY) return;
        if (originX + radius < minX) return;
        if (originY + radius < minY) return;
        sprite.y(batch);
    }

    @Override
    public void animate(float deltaTime) {
        // The initial delay only counts down while the animator holds, postponing the first cycle.
        if (animator.isHolding() && delayTimer > 0) {
            delayTimer -= deltaTime;
            if (delayTimer > 0)
                return;
        }
        if (timer > 0) {
            timer -= deltaTime;
            if (timer <= 0) {
                // Reloads the timer so the trap alternates extend and retract every restTime
                // seconds.
                timer = restTime;
                extend(0.05f, flipped);
                sprite.o(animator.currentFrame());
                return;
            } else {
                if (animator.getFramesLeft() == 0) {
                    animator.advance(deltaTime);
                    sprite.o(animator.currentFrame());
                }
            }
        } else {
            if (animator.getFramesLeft() == 0) {
                animator.advance(deltaTime);
                sprite.o(animator.currentFrame());
            }
        }
        // Snaps the body to its end position once the motion has played out, so velocity drift
        // never accumulates.
        resetBody();
        if (animator.getLoopCount() > 0) {
            active = true;
        } else {
            active = false;
        }
    }

    public boolean isExtended() {
        return active;
    }

    void extend(float fps, boolean reverse) {
        // Velocity is set so the body covers the travel in fps*3 seconds; for example 0.05 gives
        // 0.15 s.
        float mag = speed / (fps * 3);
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
            animator.setRepeat(1, false);
            sprite.o(animator.currentFrame());
            active = true;
        }
        body.C(offset.b * mag, offset.c * mag);
        moving = true;
    }

    void resetBody() {
        if (moving && (animator.getFramesLeft() > 0 || !animator.isHolding())) {
            if (flipped) {
                // Extended sits at the origin; retracted sits one full travel back along the
                // offset.
                body.E(originX / 100f, originY / 100f, body.e());
            } else {
                body.E(originX / 100f - offset.b * speed,
                        originY / 100f - offset.c * speed, body.e());
            }
            body.C(0, 0);
            moving = false;
        }
    }

    public void cycle() {
        extend(0.05f, flipped);
    }

    public void setup(boolean mirror, boolean initial, float timer, float delay) {
        c1.m_2 texture = MelleTiaGame.assetManager.getTexture("spike");
        restTime = timer;
        this.timer = timer;
        delayTimer = delay;
        // Mirrored art uses frames 4 to 7 of the 64x128 spike sheet.
        int offset = 0;
        if (mirror)
            offset = 4;
        for (int i = 0; i < 4; i++) {
            spikeFrames[i] = new d1.i_2(texture, (offset + i) * 64, 0, 64, 128);
        }
        d1.i_2 first = spikeFrames[0];
        flipped = initial;
        if (initial) {
            first = spikeFrames[spikeFrames.length - 1];
        }
        pivot = new k1.m_2(halfWidth, halfHeight).i(angle);
        sprite = new d1.f_2(first);
        sprite.T(width, height);
        sprite.L(baseX + pivot.b, baseY + pivot.c);
        sprite.P();
        sprite.R(angle);
        playFramesWithOptions(spikeFrames, 0.05f, false, false, initial);
        moving = true;
        active = initial;
        resetBody();
    }

    public k1.m_2 getOffset() {
        return offset;
    }
}
