/*
 * Shows a stationary animated checkpoint. The constructor turns a lower-left corner into a center
 * point, and activate switches the playback only once, guarded by the activated flag.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Stationary object that plays its activation animation once
 * when activated.
 * */
public class Checkpoint extends Entity {
    float centerX;
    float centerY;
    boolean activated = false;
    TextureRegion[] frames;
    public Checkpoint(float x, float y, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight);
        centerX = x + halfWidth;
        centerY = y + halfHeight;

        // Uses only the first row of the sheet, cut into 128 by 152 frames and played at 12 frames
        // per second.
        frames = TextureRegion.split(MelleTiaGame.assetManager.getTexture("checkpoint"), 128, 152)[0];
        playFrames(frames, 1f / 12f, false, false);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        // Culls by the entity radius around the center, then draws without rotation.
        if (centerX - radius > viewRight || centerY - radius > viewTop || centerX + radius < viewLeft ||
                centerY + radius < viewBottom) return;

        batch.draw(animator.getFrame(),
                centerX - halfWidth, centerY - halfHeight,
                halfWidth, halfHeight,
                width, height,
                1, 1, 0);
    }

    public void activate() {
        if (!activated) {
            animator.setPlayback(true, 3);
            stopAnimation();
            activated = true;
        }
    }

    public float getCenterX() {
        // Reports a point 64 units right of the drawn center; getCenterY has no such shift.
        return centerX + 64.0f;
    }

    public float getCenterY() {
        return centerY;
    }

    public boolean isActivated() {
        return activated;
    }
}
