/*
 * Draws one texture centered on its body's position, which is converted to pixels at 100 per
 * physics unit and raised by yOffset. The texture is turned by the body's angle and skipped when
 * outside the view.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Texture drawn at its body's position and rotation.
 * */
public class RotatedSprite extends Entity {

    public RotatedSprite(Body anchor, float halfWidth, float halfHeight, TextureRegion frame) {
        // Without a frame, the 64 by 64 tile at (64, 64) of the tiles texture is used, and both
        // sizes are enlarged by 3 percent.
        super(anchor, halfWidth * 1.03f, halfHeight * 1.03f);

        TextureRegion[] frames;
        if (frame == null) {
            frames = new TextureRegion[] {new TextureRegion(MelleTiaGame.assetManager.getTexture("tiles"), 64, 64, 64,64)};
        } else {
            frames = new TextureRegion[] {frame};
        }
        setFrames(frames, 1f);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        float bodyX = body.getPosition().x * 100f;
        float bodyY = body.getPosition().y * 100f + yOffset;

        if (bodyX - radius > viewRight || bodyY - radius > viewTop ||
            bodyX + radius < viewLeft || bodyY + radius < viewBottom) return;

        float degrees = (float)Math.toDegrees(body.getAngle());

        // Rotation is about the quad's center, since the origin passed is halfWidth, halfHeight
        // from its corner.
        batch.draw( animator.getFrame(), bodyX - halfWidth,
                               bodyY - halfHeight,
                               halfWidth, halfHeight, width, height,
                               1f, 1f, degrees);
    }
}
