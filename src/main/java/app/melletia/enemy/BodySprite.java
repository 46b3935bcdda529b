package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Sprite attached to a physics body, using a default tile frame
 * when none is given.
 * */
public class BodySprite extends Entity {
   public BodySprite(Body body, float halfWidth, float halfHeight, TextureRegion frame) {
       // The collision size is enlarged by 3 percent, so a half width of 32 becomes 32.96.
       super(body, halfWidth * 1.03f, halfHeight * 1.03f);

       TextureRegion[] frames;
       // A null frame falls back to one 64 by 64 cell of the tiles texture.
       if (frame == null) {
           frames = new TextureRegion[] {new TextureRegion(MelleTiaGame.assetManager.getTexture("tiles"), 64, 64, 64,64)};
       } else {
            frames = new TextureRegion[] {frame};
       }
       setFrames(frames, 1f);
   }
}
