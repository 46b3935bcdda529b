/*
 * Animated flame with a glow sprite, placed in pixels either from its constructor coordinates or,
 * once attachTo has run, from a Box2D body position times 100 plus a fixed offset. render
 * recomputes that position before culling and drawing, so the glow and the flame move together.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Flame jet sprite with a glow, drawn at its pixel position or following the body it is attached
 * to; togglePause hides both.
 */
public class FlameJet extends Entity {
    public FlameJet(float x, float y, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight);
        originX = x + halfWidth;
        originY = y + halfHeight;
        Texture texture = MelleTiaGame.assetManager.getTexture("flame");
        TextureRegion[][] cells = TextureRegion.split(texture, 128, 208);
        frames = cells[0];
        playFrames(frames, 0.083333336f, true, true);
        glow = new Sprite(MelleTiaGame.assetManager.getTexture("glow"));
        // The glow is six half-widths wide with a 1.2 width-to-height ratio, centred on the flame
        // and flipped vertically.
        glow.setSize(halfWidth * 6, halfWidth * 6 / 1.2f);
        glow.setCenter(originX, originY);
        glow.setFlip(false, true);
    }

    boolean paused = false;
    Sprite glow;
    float originX, originY;
    float offsetX, offsetY;
    TextureRegion[] frames;
    float frameTime;
    float duration;

    @Override
    public void render(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
        if (paused) return;
        if (body != null) {
            // Body positions are in metres and multiplied by 100 to get pixels; the stored offset
            // keeps the flame where it sat relative to the body at attach time.
            originX = body.getPosition().x * 100f + offsetX;
            originY = body.getPosition().y * 100f + offsetY;
            glow.setCenter(originX, originY);
        }
        if (originX - radius > maxX) return;
        if (originY - radius > maxY) return;
        if (originX + radius < minX) return;
        if (originY + radius < minY) return;
        TextureRegion frame = animator.getFrame();
        batch.draw(frame, originX - halfWidth, originY - halfHeight,
                halfWidth, halfHeight, width, height, 1.0f, 1.0f, 0.0f);
        glow.draw(batch);
    }

    public void attachTo(Body body, float duration, float fps) {
        this.body = body;
        this.duration = duration;
        frameTime = fps;
        // Captures the pixel offset between flame and body; e.g. originX 350 with the body at x
        // 3.0 gives offsetX 50, so with the body at 4.0 render puts the flame at 450.
        float baseX = body.getPosition().x * 100f;
        float baseY = this.body.getPosition().y * 100f;
        offsetX = originX - baseX;
        offsetY = originY - baseY;
    }

    public void togglePause() {
        paused = !paused;
    }
}
