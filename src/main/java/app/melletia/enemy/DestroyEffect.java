package app.melletia.enemy;

import com.strict.mkenin.melletia.MelleTiaGame;
import g2d.Layer;
import g2d.SpriteBatch;

/**
 * One-shot destroy animation drawn at a fixed point.
 * */
public class DestroyEffect extends Entity {
    float centerX, centerY;
    Layer[] frames;
    boolean finished = false;

    public DestroyEffect(float centerX, float centerY, float halfWidth, float halfHeight) {
        // The drawn height is 1.2 times the given half height.
        super(null, halfWidth, halfHeight * 1.2f);
        this.centerX = centerX;
        this.centerY = centerY;

        frames = Layer.split(MelleTiaGame.assetManager.getTexture("destroy"), 128, 128)[0];
        playFrames(frames, 1f / 25f, false, true);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        // Only frame 0 is drawn; once the animation advances, nothing more is shown.
        if (animator.getFrameIndex() == 0) {
            if (centerX - radius > viewRight || centerY - radius > viewTop ||
                centerX + radius < viewLeft || centerY + radius < viewBottom) return;

            batch.draw(animator.getCurrentFrame(), centerX - halfWidth, centerY - halfHeight,
                    halfWidth, halfHeight, width, height,
                    1f, 1f, 0f);
        }
        // Finished becomes true only during a render call, so it lags by one frame.
        finished = animator.getFrameIndex() > 0;
    }

    public boolean isFinished() {
        return finished;
    }


}
