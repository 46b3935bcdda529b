/*
 * Draws a body as one still frame, using the given region or, when it is null, the whole
 * "beachball" texture, with both half-sizes equal to r.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Beachball extends Entity {

    public Beachball(Body b, float r, TextureRegion region) {
        super(b, r, r);
        TextureRegion[] frames = new TextureRegion[1];
        if (region == null) frames[0] = new TextureRegion(MelleTiaGame.assetManager.getTexture("beachball"));
        else frames[0] = region;
        this.setFrames(frames, 1);
    }

}
