package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;
import c1.Texture;
import d1.Layer;
import d1.Renderer;
import d1.Sprite;

public class Lamp extends Entity {
	boolean off=false;
	
	
	 Sprite offSprite;
	public Lamp(Body body, float w, float h) {

		super(body, w, h);
		   Texture raw = MelleTiaGame.assetManager.getTexture("lamp");
		  
		  Layer[] frames  = Layer.x(raw, 128, 128)[0];
		 
		setFrames(frames, 0.1f);
		
		
		
		
		
		// The off state uses a separate static sprite placed once at the starting body position,
		// so it does not follow the body.
		this.offSprite=new Sprite(MelleTiaGame.assetManager.getTexture("lampoff"));
		 float x = body.l().b * 100;
         float y = body.l().c * 100+this.yOffset;

         offSprite.T(halfWidth*2, halfHeight*2);
  	     offSprite.L(x,y);
	}
	
	
	@Override
	public void render(Renderer batch, float camX, float camY, float width, float height) {
		// While off, the animated frames from the base class are not drawn.
		if(off) {
			offSprite.y(batch);
		}
		else {
			super.render(batch, camX, camY, width, height);
		}
	}
	
	public void toggle() {
		this.off=!off;
	}


	public boolean isOn() {
		return !off;
	}

	

}
