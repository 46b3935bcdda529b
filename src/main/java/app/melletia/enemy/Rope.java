/*
 * Builds a rope's visuals from an array of bodies, one sprite per body, and stores each sprite as
 * its body's user data. The array is walked from its end, so segments[0] is the end piece on the
 * last body, and getFirstSegment returns it.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Rope drawn as one sprite per body, with an end piece on the last body.
 * */
public class Rope extends Entity {

    Entity[] segments;

    public Rope(Body[] anchors, float halfWidth, float halfHeight) {
        super(null, halfWidth, halfHeight);

        segments = new Entity[anchors.length];

        TextureRegion frame = new TextureRegion(MelleTiaGame.assetManager.getTexture("ropeEnd"));
        // The end piece is 1.42 times halfWidth wide and twice that tall; after it, every segment
        // uses the rope texture at the given size.
        float w = 1.42f * halfWidth;
        float h = 2f * w;
        for (int i = 0; i < anchors.length; i++) {
            segments[i] = new BodySprite(anchors[anchors.length - 1 - i], w, h, frame);
            anchors[anchors.length - 1 - i].setUserData(segments[i]);
            if (i == 0) {
                frame = new TextureRegion(MelleTiaGame.assetManager.getTexture("rope"));
                w = halfWidth;
                h = halfHeight;
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float viewLeft, float viewRight,
                       float viewBottom, float viewTop) {
        if (!enabled) return;
        // A disabled rope hides every segment at once.
        for (Entity segment : segments) {
            segment.render(batch, viewLeft, viewRight, viewBottom, viewTop);
        }
    }

    public Body getBody(Entity segment) { return segment.body; }
    public float getHalfLength(Entity segment) { return segment.halfHeight; }
    public Entity getLastSegment() { return segments[segments.length - 1]; }
    public Entity getFirstSegment() { return segments[0]; }


}
