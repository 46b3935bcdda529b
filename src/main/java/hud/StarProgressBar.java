package hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The level's HUD counter: a bar that fills as enemies are killed, pickups collected and the boss
 * is hit, out of the level's total. Its value is the star count of the level, 1 to 3.
 */
public class StarProgressBar {
    private static Texture white;
    float x, y, width, height;
    int total;
    int done;
    float shown;

    public StarProgressBar(float x, float y, float width, float height, int enemies, int pickups) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setCounts(enemies, pickups);
    }

    public void setCounts(int enemies, int pickups) {
        total = Math.max(0, enemies) + Math.max(0, pickups);
        done = 0;
        shown = 0;
    }

    public void addKill() {
        done++;
    }

    public void addPickup() {
        done++;
    }

    public void hit() {
        done++;
    }

    float fraction() {
        return total <= 0 ? 1f : Math.min(1f, (float) done / total);
    }

    /** Stars earned so far: 3 for a full bar, 2 from half, otherwise 1. */
    public int getValue() {
        float f = fraction();
        return f >= 1f ? 3 : f >= 0.5f ? 2 : 1;
    }

    public void update(float delta) {
        shown += (fraction() - shown) * Math.min(1f, delta * 4f);
    }

    public void draw(SpriteBatch batch) {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
        }
        Color old = batch.getColor().cpy();
        batch.setColor(0.1f, 0.1f, 0.2f, 0.6f);
        batch.draw(white, x, y, width, height);
        batch.setColor(1f, 0.8f, 0.1f, 1f);
        batch.draw(white, x + 3, y + 3, (width - 6) * shown, height - 6);
        batch.setColor(old);
    }
}
