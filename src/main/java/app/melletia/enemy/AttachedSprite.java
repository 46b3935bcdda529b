/*
 * Draws a single sprite at a pixel position with a fixed rotation, and can make that position
 * follow a physics body. attach records the pixel offset from the body, scaling physics units by
 * 100. syncWithBody reapplies that offset after the body moves, so the sprite follows only the
 * body's translation and keeps its own rotation.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Sprite drawn at a fixed point that can be attached to an anchor body,
 * keeping its offset from that body.
 * */
public class AttachedSprite extends Entity {
    public boolean visible = false;

    float baseX, baseY;
    Sprite sprite;
    float anchorX, anchorY;
    float offsetX, offsetY;
    float rotation;

    public AttachedSprite(float x, float y, float halfWidth, float halfHeight,
                          float rotation, TextureRegion frame) {
        super(null, halfWidth, halfHeight);

        baseX = x;
        baseY = y;
        this.rotation = rotation;
        sprite = new Sprite(frame);
        updateSprite();
    }


    private void updateSprite() {

        // The base point is a corner, not the center: half the sprite size, rotated with the
        // sprite, is added to reach the center, so the sprite turns about that corner. halfWidth
        // and halfHeight serve as the full sprite size here.
        Vector2 side = new Vector2(halfWidth / 2, halfHeight / 2);
        if (halfWidth == 32) side.rotateDeg(rotation);
        else side.rotateDeg(rotation);
        sprite.setSize(halfWidth, halfHeight);
        sprite.setOriginCenter();
        sprite.setRotation(rotation);
        sprite.setCenter(baseX + side.x, baseY + side.y);
    }




    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        // Drawn only while the inherited animator is on frame 0 and the entity is enabled; the
        // cull test uses the base point, not the center.
        if (animator.getFrameIndex() != 0 || !enabled) return;

        if (baseX - radius > viewRight || baseY - radius > viewTop ||
            baseX + radius < viewLeft || baseY + radius < viewBottom) return;

        sprite.draw(batch);
    }
    @Override
    public void animate(float delta) {
    }

    public void attach(Body anchor, float ax, float ay) {
        body = anchor;
        anchorX = ax;
        anchorY = ay;

        float anchorAbsX = body.getPosition().x * 100f;
        float anchorAbsY = body.getPosition().y * 100f;

        offsetX = baseX - anchorAbsX;
        offsetY = baseY - anchorAbsY;
    }

    public Texture getTexture() {
        return sprite.getTexture();
    }

    public void setTint(float t) {
        sprite.setColor(t, t, t, 1f);
    }

    public void syncWithBody(float delta) {
        if (body == null) return;

        float anchorAbsX = body.getPosition().x * 100f;
        float anchorAbsY = body.getPosition().y * 100f;

        baseX = anchorAbsX + offsetX;
        baseY = anchorAbsY + offsetY;
        updateSprite();
    }
}
