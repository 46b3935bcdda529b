package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Flame jet sprite with a glow, drawn at a fixed pixel position; togglePause hides both.
 */
public class FlameJet extends Entity {
    public FlameJet(float x, float y, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight);
        float baseX = x;
        float baseY = y;
        originX = baseX + halfWidth;
        originY = baseY + halfHeight;
        c1.m_2 texture = MelleTiaGame.assetManager.getTexture("flame");
        d1.i_2[][] layer = d1.i_2.x(texture, 128, 208);
        frames = layer[0];
        playFrames(frames, 0.083333336f, true, true);
        glow = new d1.f_2(MelleTiaGame.assetManager.getTexture("glow"));
        // Glow is three flame widths wide with a 1.2 aspect ratio.
        glow.T(halfWidth * 6, halfWidth * 6 / 1.2f);
        glow.L(originX, originY);
        glow.N(false, true);
    }

    boolean paused = false;
    d1.f_2 glow;
    float originX, originY;
    float width2, height2;
    d1.i_2[] frames;
    float frameTime;
    float duration;

    @Override
    public void render(d1.g_2 batch, float minX, float maxX, float minY, float maxY) {
        if (paused) return;
        if (originX - radius > maxX) return;
        if (originY - radius > maxY) return;
        if (originX + radius < minX) return;
        if (originY + radius < minY) return;
        d1.i_2 frame = animator.currentFrame();
        batch.d(frame, originX - halfWidth, originY - halfHeight,
                halfWidth, halfHeight, width, height, 1.0f, 1.0f, 0.0f);
        glow.y(batch);
    }

    /**
     * Stores the flame's pixel offset from the body so it can follow it.
     */
    public void attachTo(Body body, float duration, float fps) {
        this.body = body;
        this.duration = duration;
        frameTime = fps;
        float baseX = body.l().b * 100f;
        float baseY = this.body.l().c * 100f;
        width2 = originX - baseX;
        height2 = originY - baseY;
    }

    public void togglePause() {
        paused = !paused;
    }
}
