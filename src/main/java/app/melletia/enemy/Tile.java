/*
 * Draws a body as one still frame, using the given region or a 64 by 64 cell at (128,64) of the
 * "tiles" texture, with half-sizes enlarged by 3% (32 becomes 32.96).
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Tile extends Entity {

    public Tile(Body b, float hw, float hh, TextureRegion region) {

        super(b, hw * 1.03f, hh * 1.03f);

        TextureRegion[] frames = new TextureRegion[1];
        if (region == null) frames[0] = new TextureRegion(MelleTiaGame.assetManager.getTexture("tiles"), 128, 64, 64, 64);
        else frames[0] = region;
        this.setFrames(frames, 1);

    }

}
