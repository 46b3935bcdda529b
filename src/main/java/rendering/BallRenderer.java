/*
 * Spriter drawer for the ball. It can draw a player with its keys' alpha scaled by a factor, then
 * restores both the factor and the keys.
 */
package rendering;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Timeline;
import render.SpriteRenderer;

/** The ball's drawer: a plain draw, or one faded by an alpha (the ball blinks while it fails). */
public class BallRenderer extends SpriteRenderer {

    float alpha = 1f;

    public BallRenderer(Loader<Sprite> loader, Batch batch, ShapeRenderer shapes) {
        super(loader, batch, shapes);
    }

    public void renderBack(Player player) {
        draw(player);
    }

    public void renderFront(Player player, float alpha) {
        this.alpha = alpha;
        draw(player);
        // Reset so later draws are not faded.
        this.alpha = 1f;
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        float a = object.alpha;
        object.alpha = a * alpha;
        super.draw(object);
        // Restoring the key's alpha keeps the fade from compounding: a key at 0.8 drawn with a
        // factor of 0.5 shows at 0.4 and returns to 0.8.
        object.alpha = a;
    }
}
