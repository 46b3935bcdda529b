/*
 * A water tile drawn from the whole "water" texture as a one-frame animation. It is placed at a
 * fixed spot taken from the constructor offsets, not from the body, and render draws it whatever
 * bounds it is given.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class WaterTile extends Entity {
	TextureRegion[] frames;
	float scale=1;
	float offsetX=0.0f,offsetY=0.0f;
	public WaterTile(Body body, float offsetX,float offsetY,float w, float h, TextureRegion frame) {

		super(body, w, h);
		// Offsets are stored as the tile centre, and render subtracts the half sizes again. So
		// offsetX 100 with halfWidth 32 is stored as 132 and drawn from 100.
		this.offsetX=offsetX+halfWidth;
		this.offsetY=offsetY+halfHeight;
		
		Texture raw = MelleTiaGame.assetManager.getTexture("water");
		  frames  = new TextureRegion[1];
		
          frames [0] = new TextureRegion(raw);
         // A single frame lasting 1/8, so the tile always shows the same image.
         playFrames(frames, 1/8f, false, false);

	}
	
	@Override
	public void render(SpriteBatch batch, float xLeft, float xRight, float yBottom, float yTop) {
		
		TextureRegion frame=animator.getFrame();
		
		// drawn at the fixed tile offset, not at the body position
		batch.draw(frame,offsetX-halfWidth,offsetY-halfHeight,
						this.halfWidth,this.halfHeight,this.width,this.height,
						1 , 1 , 0);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	

}
