package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * One-shot poison smoke animation drawn at a fixed point.
 * */
public class PoisonSmoke extends Entity {
    float centerX, centerY;
    TextureRegion[] frames;
    boolean finished = false;

    public PoisonSmoke(float centerX, float centerY, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight * 1.2f);
        this.centerX = centerX;
        this.centerY = centerY;

        frames = TextureRegion.split(MelleTiaGame.assetManager.getTexture("poisonsmoke"), 128, 128)[0];
        // The animation runs once at 20 frames per second.
        playFrames(frames, 1f / 20f, false, true);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        if (animator.getLoopCount() == 0) {
            if (centerX - radius > viewRight || centerY - radius > viewTop ||
                centerX + radius < viewLeft || centerY + radius < viewBottom) return;

            batch.draw(animator.getFrame(), centerX - halfWidth, centerY - halfHeight,
                    halfWidth, halfHeight, width, height,
                    1f, 1f, 0f);
        }
        // finished becomes true once the animation has played, and it is updated only while
        // rendering.
        finished = animator.getLoopCount() > 0;
    }

    public boolean isFinished() {
        return finished;
    }
}
