/*
 * Timed platform that alternates between two states, playing its strip of frames forward or
 * backward and swapping which Box2D body is active, its own or linkedBody. setup must run before
 * animate or render, since it builds the frames and the sprite. animate counts down the start
 * delay and the hold period, toggles through setFolded when the period runs out, and lets
 * updateCollision apply the body swap once the animation has finished.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class FoldPlatform extends Entity {
    float originX;
    float originY;
    float foldPeriod;
    float holdTimer;
    float delayTimer;
    byte variant;
    boolean folded = false;
    Sprite sprite;
    TextureRegion[] frames;
    boolean pendingApply = false;
    public static byte STATE_NONE = 0;
    public static byte STATE_LEFT = 1;
    public static byte STATE_RIGHT = 2;
    float frameDuration = 0f;
    public boolean mirrored = false;
    public Body linkedBody = null;

    public FoldPlatform(Body body, float x, float y, float halfWidth,
                        float halfHeight, byte variant) {
        super(body, halfWidth, halfHeight);
        this.variant = variant;
        // Constructor coordinates arrive in metres and are stored as pixels by multiplying by 100.
        originX = x * 100f;
        originY = y * 100f;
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
        if (animator.isPlaying() && delayTimer > 0) {
            delayTimer -= deltaTime;
            if (delayTimer > 0)
                return;
        }

        // When holdTimer runs out it restarts at foldPeriod and the state flips; that frame
        // returns before updateCollision. With a period of zero or less the platform never flips
        // on its own and only animates.
        if (holdTimer > 0.0f) {
            holdTimer -= deltaTime;
            if (holdTimer <= 0.0f) {
                holdTimer = foldPeriod;
                setFolded(folded);
                // setRegion replaces the texture coordinates and so drops an earlier flip, which
                // is why the mirror is reapplied after every region change.
                sprite.setRegion(animator.getFrame());
                if (mirrored)
                    sprite.flip(true, false);
                return;
            } else if (animator.getLoopCount() == 0) {
                animator.update(deltaTime);
                sprite.setRegion(animator.getFrame());
                if (mirrored)
                    sprite.flip(true, false);
            }
        } else if (animator.getLoopCount() == 0) {
            animator.update(deltaTime);
            sprite.setRegion(animator.getFrame());
            if (mirrored)
                sprite.flip(true, false);
        }
        updateCollision();

    }

    /**
     * Each branch stores the opposite of flag, so passing the current folded value toggles it. The
     * true branch swaps the bodies at once; the false branch leaves the swap to updateCollision.
     */
    void setFolded(boolean flag) {
        if (flag) {
            playFramesWithOptions(frames, frameDuration, false, true, true);
            if (linkedBody != null)
                linkedBody.setActive(true);
            body.setActive(false);
            folded = false;
        } else {
            playFramesWithOptions(frames, frameDuration, false, true, false);
            folded = true;
        }
        pendingApply = true;
    }

    void updateCollision() {
        // Collision changes only after the animation stops playing, so the platform does not
        // vanish mid-fold.
        if (pendingApply && (animator.getLoopCount() > 0 || !animator.isPlaying())) {
            if (folded) {
                if (linkedBody != null)
                    linkedBody.setActive(false);
                body.setActive(true);
            } else {
                if (linkedBody != null)
                    linkedBody.setActive(true);
                body.setActive(false);
            }
            pendingApply = false;
        }

    }

    /**
     * Toggles the state immediately, e.g. folded true runs the true branch and leaves folded
     * false.
     */
    public void refold() {
        setFolded(folded);
    }

    public void setup(boolean left, boolean flip, float timer, float delay) {
        Texture texture = MelleTiaGame.assetManager.getTexture("foldplatform");
        foldPeriod = timer;
        holdTimer = timer;
        delayTimer = delay;
        frameDuration = 0.033333335f;

        int offset = 0;
        int inset = 0;
        int size = 4;
        int regionHeight = 120;
        int regionY = 0;
        // Left layout: three frames starting at column 4, each trimmed by one pixel per side; e.g.
        // i = 0 gives x = 4 * 128 + 1 = 513 and width 126.
        if (left) {
            size = 3;
            offset = 4;
            inset = 1;
        }

        // The side variants always use four frames from the second row of the sheet
        if (variant == STATE_RIGHT || variant == STATE_LEFT) {
            // STATE_RIGHT mirrors these frames horizontally and STATE_LEFT clears the mirroring.
            if (variant == STATE_RIGHT)
                mirrored = true;
            else
                mirrored = false;
            size = 4;
            // These frames are 160 pixels tall and start at y 120, just below the 120-pixel first
            // row.
            regionHeight = 160;
            regionY = 120;
            offset = 0;
            inset = 1;
        }

        frames = new TextureRegion[size];
        for (int i = 0; i < size; i++)
            frames[i] = new TextureRegion(texture,
                    (offset + i) * 128 + inset, regionY, 128 - 2 * inset, regionHeight);
        TextureRegion firstFrame = frames[0];
        folded = flip;
        // With flip set the platform starts in the folded state and shows the last frame.
        if (flip) {
            firstFrame = frames[frames.length - 1];
        }
        sprite = new Sprite(firstFrame);
        sprite.setSize(width, height);
        sprite.setPosition(originX, originY);
        if (mirrored)
            sprite.flip(true, false);
        playFramesWithOptions(frames, frameDuration, false, false, flip);
        // Lets updateCollision set the bodies for the initial state now, if the animator already
        // counts as finished.
        pendingApply = true;
        updateCollision();
    }
}
