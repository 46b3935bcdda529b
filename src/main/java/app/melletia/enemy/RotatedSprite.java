package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;
import g2d.Layer;
import g2d.SpriteBatch;

/**
 * Texture drawn at its body's position and rotation.
 * */
public class RotatedSprite extends Entity {

    public RotatedSprite(Body anchor, float halfWidth, float halfHeight, Layer frame) {
        // The drawn size is 3 percent larger than the given half sizes.
        super(anchor, halfWidth * 1.03f, halfHeight * 1.03f);

        Layer[] frames;
        // A null frame falls back to the tiles cell at (64, 64).
        if (frame == null) {
            frames = new Layer[] {new Layer(MelleTiaGame.assetManager.getTexture("tiles"), 64, 64, 64,64)};
        } else {
            frames = new Layer[] {frame};
        }
        setFrames(frames, 1f);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        float bodyX = body.l().x * 100f;
        // yOffset moves only the drawn sprite; the physics body is not affected.
        float bodyY = body.l().y * 100f + yOffset;

        if (bodyX - radius > viewRight || bodyY - radius > viewTop ||
            bodyX + radius < viewLeft || bodyY + radius < viewBottom) return;

        // The body angle is in radians and the batch expects degrees.
        float degrees = (float)Math.toDegrees(body.e());

        batch.draw( animator.getCurrentFrame(), bodyX - halfWidth,
                               bodyY - halfHeight,
                               halfWidth, halfHeight, width, height,
                               1f, 1f, degrees);
    }
}
