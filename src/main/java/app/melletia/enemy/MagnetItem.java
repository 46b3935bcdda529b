package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/** Magnet pickup: while magnets are active, butterflies fly to the ball. It may be offered through a rewarded video. */
public class MagnetItem extends ExtraLifePickup {

	public MagnetItem(Body body, float w, float h, TextureRegion image) {
		super(body, w, h);
		setFrames(new TextureRegion[] { image }, 1f);
	}

	/** Offers the magnet through a rewarded video: shows the ad icon on it. */
	public void offerForVideo(MelleTiaGame game) {
		showAd();
	}
}
