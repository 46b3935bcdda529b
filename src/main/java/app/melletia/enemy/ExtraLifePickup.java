/*
 * A pickup animated at 0.1 per frame from the top row of 128-pixel cells in "extralive". showAd
 * creates an ad icon beside it, hasAd reports whether one exists, and drawAd paints it, doing
 * nothing before showAd has run.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Align;
import com.strict.mkenin.melletia.MelleTiaGame;

public class ExtraLifePickup extends Entity {
	Image adIcon=null;
	public ExtraLifePickup( Body body, float w, float h) {

		super(body, w, h);

		   Texture raw = MelleTiaGame.assetManager.getTexture("extralive");
	        TextureRegion[] frames=TextureRegion.split(raw, 128, 128)[0];  
	        setFrames(frames, 0.1f);
	}
	
	public void showAd() {
		adIcon=new Image(MelleTiaGame.assetManager.getTexture("adsIcon"));
	 	// Icon height is 0.9 of halfHeight and its width is 1.2 times that height.
	 	adIcon.setSize(this.halfHeight*0.9f*1.2f,this.halfHeight*0.9f);
		adIcon.setPosition(body.getPosition().x*100-5, body.getPosition().y*100-10, Align.topRight);
	}
	public Body getBody() {
		return this.body;
	}
	public boolean hasAd() {
		return adIcon!=null;
	}
	public void drawAd(SpriteBatch batch) {
		if(adIcon!=null) {
		adIcon.draw(batch, 1);
    	}
	}

}
