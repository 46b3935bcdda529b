/*
 * Animates a body through the first row of 96 by 96 cells of the "moneta" texture, with each cell
 * shown for about 1/18 s.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Coin extends Entity {

    public Coin(Body b, float hw, float hh) {

        super(b, hw, hh);

        Texture img = MelleTiaGame.assetManager.getTexture("moneta");
        TextureRegion[][] cells = TextureRegion.split(img, 96, 96);
        this.setFrames(cells[0], 0.0555555555f);

    }

}
