/*
 * Finish flag entity that animates from the first row of the "finishflag" texture and draws its
 * current animator frame in pixel space, skipping the draw when it lies outside the given view
 * bounds.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

public class FinishFlag extends Entity {
    float x, y;
    TextureRegion[] frames;
    public FinishFlag(float x, float y, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight);
        // x and y are shifted by the half-extents so they hold the centre, which render and the
        // getters use.
        this.x = x + halfWidth;
        this.y = y + halfHeight;
        Texture texture = MelleTiaGame.assetManager.getTexture("finishflag");
        frames = TextureRegion.split(texture, 152, 256)[0];
        playFrames(frames, 1f / 15f, false, false);
    }
    @Override
    public void render(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {

        // Culls against a square of half-size radius around the centre; e.g. x 500, radius 50 and
        // maxX 400 give 450 > 400, so nothing is drawn.
        if (x - radius > maxX) return;
        if (y - radius > maxY) return;
        if (x + radius < minX) return;
        if (y + radius < minY) return;

        TextureRegion frame = animator.getFrame();

        batch.draw(
                frame,
                x - halfWidth, y - halfHeight,
                halfWidth, halfHeight,
                width, height,
                1f, 1f,
                0f
        );
    }

    public void playAnimation(){
        animator.setPlayback(true, 4);
        stopAnimation();
    }

    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }

}
