package hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * The level's background, drawn with the HUD camera behind the map: a sky and a band of hills
 * that scrolls slower than the world camera it follows (parallax).
 */
public class ParallaxBackground {
    private final Texture white;
    float offset;

    public ParallaxBackground() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();
    }

    /** Follows the world camera's x (pixels) at a fifth of its speed. */
    public void update(float delta, int cameraX) {
        offset = cameraX * 0.2f;
    }

    public void draw(SpriteBatch batch) {
        float w = MelleTiaGame.worldWidth;
        batch.setColor(0.55f, 0.8f, 0.95f, 1f);
        batch.draw(white, 0, 0, w, 853);
        batch.setColor(0.45f, 0.7f, 0.4f, 1f);
        float hill = 400f;
        for (float hx = -(offset % hill) - hill; hx < w + hill; hx += hill) {
            batch.draw(white, hx, 0, hill * 0.6f, 260);
            batch.draw(white, hx + hill * 0.1f, 260, hill * 0.4f, 60);
        }
        batch.setColor(Color.WHITE);
    }
}
