/*
 * A lamp that toggles between a lit state, animated from 128-pixel frames of "lamp" through the
 * inherited render, and an unlit state shown as one "lampoff" sprite. toggle flips the state and
 * isOn reports it.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Lamp extends Entity {
	boolean off=false;
	
	
	 Sprite offSprite;
	public Lamp(Body body, float w, float h) {

		super(body, w, h);
		   Texture raw = MelleTiaGame.assetManager.getTexture("lamp");
		  
		  TextureRegion[] frames  = TextureRegion.split(raw, 128, 128)[0];
		 
		setFrames(frames, 0.1f);
		
		
		
		
		
		this.offSprite=new Sprite(MelleTiaGame.assetManager.getTexture("lampoff"));
		 // The off sprite is centred once, from the body position at construction, so it does not
		 // follow the body afterwards.
		 float x = body.getPosition().x * 100;
         float y = body.getPosition().y * 100+this.yOffset;

         offSprite.setSize(halfWidth*2, halfHeight*2);
  	     offSprite.setCenter(x,y);
	}
	
	
	@Override
	public void render(SpriteBatch batch, float xLeft, float xRight, float yBottom, float yTop) {
		// While off, the bounds parameters are ignored and the sprite is always drawn.
		if(off) {
			offSprite.draw(batch);
		}
		else {
			super.render(batch, xLeft, xRight, yBottom, yTop);
		}
	}
	
	public void toggle() {
		this.off=!off;
	}


	public boolean isOn() {
		return !off;
	}

	

}
