package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Platform that folds and unfolds on a timer, switching collision between its own body and an
 * optional linked body.
 */
public class FoldPlatform extends Entity {
    float originX;
    float originY;
    float foldOffset;
    float holdTimer;
    float delayTimer;
    byte variant;
    boolean folded = false;
    d1.f_2 sprite;
    d1.i_2[] frames;
    boolean pendingApply = false;
    public static byte STATE_NONE = 0;
    public static byte STATE_LEFT = 1;
    public static byte STATE_RIGHT = 2;
    float frameDuration = 0f;
    public boolean mirrored = false;
    public Body linkedBody = null;

    public FoldPlatform(Body body, float x, float y, float halfWidth,
                        float halfHeight, byte stateNumber) {
        super(body, halfWidth, halfHeight);
        variant = stateNumber;
        originX = x * 100f;
        originY = y * 100f;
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
        if (animator.isHolding() && delayTimer > 0) {
            delayTimer -= deltaTime;
            if (delayTimer > 0)
                return;
        }

        if (holdTimer > 0.0f) {
            holdTimer -= deltaTime;
            if (holdTimer <= 0.0f) {
                holdTimer = foldOffset;
                // Playing toggles the folded state, so each timeout swaps direction.
                setFolded(folded);
                sprite.o(animator.currentFrame());
                if (mirrored)
                    sprite.a(true, false);
                return;
            } else if (animator.getFramesLeft() == 0) {
                animator.advance(deltaTime);
                sprite.o(animator.currentFrame());
                if (mirrored)
                    sprite.a(true, false);
            }
        } else if (animator.getFramesLeft() == 0) {
            animator.advance(deltaTime);
            sprite.o(animator.currentFrame());
            if (mirrored)
                sprite.a(true, false);
        }
        updateCollision();

    }

    void setFolded(boolean flag) {
        if (flag) {
            playFramesWithOptions(frames, frameDuration, false, true, true);
            if (linkedBody != null)
                linkedBody.w(true);
            // On unfolding, the platform body is disabled at once, and updateCollision applies the
            // final state once the animation is finished.
            body.w(false);
            folded = false;
        } else {
            playFramesWithOptions(frames, frameDuration, false, true, false);
            folded = true;
        }
        pendingApply = true;
    }

    void updateCollision() {
        // Collision changes only after the animation stops holding, so the platform does not
        // vanish mid-fold.
        if (pendingApply && (animator.getFramesLeft() > 0 || !animator.isHolding())) {
            if (folded) {
                if (linkedBody != null)
                    linkedBody.w(false);
                body.w(true);
            } else {
                if (linkedBody != null)
                    linkedBody.w(true);
                body.w(false);
            }
            pendingApply = false;
        }

    }

    public void refold() {
        setFolded(folded);
    }

    public void setup(boolean left, boolean flip, float timer, float delay) {
        c1.m_2 texture = MelleTiaGame.assetManager.getTexture("foldplatform");
        foldOffset = timer;
        holdTimer = timer;
        delayTimer = delay;
        frameDuration = 0.033333335f;

        int offset = 0;
        // Inset in pixels trimmed from both sides of each 128-px frame to avoid neighbouring frame
        // bleed.
        int bute = 0;
        int size = 4;
        int regionHeight = 120;
        int regionY = 0;
        if (left) {
            size = 3;
            offset = 4;
            bute = 1;
        }

        // The side variants always use four frames from the second row of the sheet
        if (variant == STATE_RIGHT || variant == STATE_LEFT) {
            if (variant == STATE_RIGHT)
                mirrored = true;
            else
                mirrored = false;
            size = 4;
            regionHeight = 160;
            regionY = 120;
            offset = 0;
            bute = 1;
        }

        frames = new d1.i_2[size];
        for (int i = 0; i < size; i++)
            frames[i] = new d1.i_2(texture,
                    (offset + i) * 128 + bute, regionY, 128 - 2 * bute, regionHeight);
        d1.i_2 firstFrame = frames[0];
        folded = flip;
        if (flip) {
            firstFrame = frames[frames.length - 1];
        }
        sprite = new d1.f_2(firstFrame);
        sprite.T(width, height);
        sprite.Q(originX, originY);
        if (mirrored)
            sprite.a(true, false);
        playFramesWithOptions(frames, frameDuration, false, false, flip);
        pendingApply = true;
        // Applies the starting collision state at once, before any animation.
        updateCollision();
    }
}
