/*
 * Plays the first row of the destroy sheet once, at 25 frames per second, around a fixed center,
 * and reports through isFinished when that first pass is over.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * One-shot destroy animation drawn at a fixed point.
 * */
public class DestroyEffect extends Entity {
    float centerX, centerY;
    TextureRegion[] frames;
    boolean finished = false;

    public DestroyEffect(float centerX, float centerY, float halfWidth, float halfHeight) {
        // Height is stretched by 1.2 while width stays as given.
        super(null, halfWidth, halfHeight * 1.2f);
        this.centerX = centerX;
        this.centerY = centerY;

        frames = TextureRegion.split(MelleTiaGame.assetManager.getTexture("destroy"), 128, 128)[0];
        playFrames(frames, 1f / 25f, false, true);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        // Drawn during the first pass only; once it has played, nothing more is shown.
        if (animator.getLoopCount() == 0) {
            if (centerX - radius > viewRight || centerY - radius > viewTop ||
                centerX + radius < viewLeft || centerY + radius < viewBottom) return;

            batch.draw(animator.getFrame(), centerX - halfWidth, centerY - halfHeight,
                    halfWidth, halfHeight, width, height,
                    1f, 1f, 0f);
        }
        // finished is set only here, so an effect that is never rendered never reports finished.
        // While the first pass runs and the effect is culled, the early return leaves it false.
        finished = animator.getLoopCount() > 0;
    }

    public boolean isFinished() {
        return finished;
    }


}
