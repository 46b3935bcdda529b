/*
 * Adapts the Spriter drawer to libGDX. The player's object keys arrive in draw and become
 * positioned sprites on the batch, while debug lines, rectangles and circles go to the shape
 * renderer. The caller must begin both the batch and the shape renderer.
 */
package render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Timeline;

/** Draws a Spriter player's objects with a libGDX batch; debug shapes go to the ShapeRenderer. */
public class SpriteRenderer extends com.brashmonkey.spriter.Drawer<Sprite> {

    final Batch batch;
    final ShapeRenderer shapes;

    public SpriteRenderer(Loader<Sprite> loader, Batch batch, ShapeRenderer shapes) {
        super(loader);
        this.batch = batch;
        this.shapes = shapes;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        shapes.setColor(r, g, b, a);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
        shapes.line(x1, y1, x2, y2);
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
        shapes.rect(x, y, width, height);
    }

    @Override
    public void circle(float x, float y, float radius) {
        shapes.circle(x, y, radius);
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        Sprite sprite = loader.get(object.ref);
        // The pivot is a fraction of the sprite's size: a pivot of 0.5, 0 on a 64 by 32 sprite
        // gives 32, 0.
        float pivotX = sprite.getWidth() * object.pivot.x;
        float pivotY = sprite.getHeight() * object.pivot.y;
        sprite.setPosition(object.position.x - pivotX, object.position.y - pivotY);
        // Rotation and scale turn around the pivot, and the offset above puts the pivot on the
        // key's position.
        sprite.setOrigin(pivotX, pivotY);
        sprite.setRotation(object.angle);
        sprite.setScale(object.scale.x, object.scale.y);
        sprite.setColor(1f, 1f, 1f, object.alpha);
        sprite.draw(batch);
    }
}
