/*
 * Models a button whose physics body is measured against the position it had when constructed.
 * checkToggle compares that displacement with a trigger distance set by setState and reports each
 * change between resting and pushed. render draws a fixed texture at the home position, turned by
 * the body's angle, and drawDefault offers the inherited drawing instead.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Button whose body can be pushed away from its home position; reports
 * when the displacement crosses the trigger distance in either direction.
 * */
public class Button extends Entity {
    public int state;
    public boolean active = false;
    public boolean pressed = false;
    public boolean wasTriggered = false;
    public int linkId = -1;
    public boolean locked = false;
    public boolean visible = false;
    public boolean disabled = false;
    public String label = null;

    TextureRegion sprite;
    float homeX, homeY;
    float triggerDistance;

    public Button(Body anchor, float halfWidth, float halfHeight) {
        super(anchor, halfWidth * 1.5f, halfHeight);
        homeX = body.getPosition().x;
        homeY = body.getPosition().y;

        TextureRegion baseFrame = new TextureRegion(MelleTiaGame.assetManager.getTexture("button"), 128, 0, 128,128);
        TextureRegion[] frames = new TextureRegion[] {baseFrame};
        sprite = new TextureRegion(MelleTiaGame.assetManager.getTexture("button"), 0, 0, 128,128);
        setFrames(frames, 1f);
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight, float viewBottom, float viewTop) {
        // Drawn at the home point, converted to pixels at 100 per physics unit, so the texture
        // does not follow the body as it is pushed.
        float bodyX = homeX * 100f;
        float bodyY = homeY * 100f;
        if (bodyX - radius > viewRight || bodyY - radius > viewTop ||
                bodyX + radius < viewLeft || bodyY + radius < viewBottom) return;

        float degrees = (float)Math.toDegrees(body.getAngle());

        batch.draw( sprite, bodyX - halfWidth, bodyY - halfHeight,
                halfWidth, halfHeight, width, height,
                1f, 1f, degrees);
    }

    public boolean checkToggle() {
        float dist = new Vector2(body.getPosition().x - homeX, body.getPosition().y - homeY).len();
        // Until setState runs, triggerDistance is 0 and any distance passes, so the first call
        // switches the button to active.
        if (dist >= triggerDistance) {
            if (!active) {
                active = true;
                return true;
            } else return false;
        } else {
            if (active) {
                active = false;
                return true;
            } else return false;
        }
    }

    public void setState(int index, boolean hasRefObject, float distanceLimit) {
        state = index;
        pressed = hasRefObject;
        // The limit arrives in pixels and is stored in physics units, so 50 becomes 0.5.
        triggerDistance = distanceLimit / 100f;
    }

    public void drawDefault(SpriteBatch batch, float viewLeft, float viewRight,
                            float viewBottom, float viewTop) {
        super.render(batch, viewLeft, viewRight, viewBottom, viewTop);
    }

}
