package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;
import c1.Texture;
import d1.Layer;
import d1.Renderer;
import t1.AdImage;

public class ExtraLifePickup extends Entity {
	AdImage adIcon=null;
	public ExtraLifePickup( Body body, float w, float h) {

		super(body, w, h);

		   Texture raw = MelleTiaGame.assetManager.getTexture("extralive");
	        Layer[] frames=Layer.x(raw, 128, 128)[0];  
	        setFrames(frames, 0.1f);
	}
	
	public void showAd() {
		adIcon=new AdImage(MelleTiaGame.assetManager.getTexture("adsIcon"));
	 	// Icon width is 1.2 times its height, which is 0.9 of the half height.
	 	adIcon.d0(this.halfHeight*0.9f*1.2f,this.halfHeight*0.9f);
		// Placed near the body position scaled by 100.
		adIcon.b0(body.l().b*100-5, body.l().c*100-10, 18);
	}
	public Body getBody() {
		return this.body;
	}
	public boolean hasAd() {
		return adIcon!=null;
	}
	public void drawAd(Renderer batch) {
		if(adIcon!=null) {
		adIcon.p(batch, 1);
    	}
	}

}
