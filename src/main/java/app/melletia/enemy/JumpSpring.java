/*
 * An animated spring whose frames are 128-pixel-wide columns cut from a named texture. The
 * constructor starts the frame animation and builds one sprite. Each render call moves that sprite
 * to the body position, shifted up by yOffset or down when flipped. It skips the sprite when it
 * lies outside the given bounds by more than radius, and otherwise draws the animator's current
 * frame, upside down for flipped springs.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class JumpSpring extends Entity {
	TextureRegion[] frames;
	Sprite sprite;
	float scale=1;
	public boolean flipped=false;
	public JumpSpring(Body body, float w, float h, float yOffset,float frameSpeed,String textureName,boolean flipped) {

		super(body, w, h,yOffset);
		Texture raw = MelleTiaGame.assetManager.getTexture(textureName);
		frames = TextureRegion.split(raw, 128, raw.getHeight())[0];
		this.flipped = flipped;
		// frameSpeed is frames per second: 10 gives 0.1 per frame.
		playFrames(frames, 1f / frameSpeed, false, false);

		sprite = new Sprite(frames[0]);
		sprite.setSize(this.width, this.height);
		sprite.setCenter(body.getPosition().x * 100, body.getPosition().y * 100+this.yOffset);

		sprite.setOriginCenter();


	}

	@Override
	public void render(SpriteBatch batch, float xLeft, float xRight, float yBottom, float yTop) {

		if (!enabled) {

			return;
		}
		float posX =  body.getPosition().x * 100;
		float posY = body.getPosition().y * 100;

		if(flipped) {
			posY-=this.yOffset;
		}
		else {
			posY+=this.yOffset;
		}
		// skip drawing when outside the visible bounds
		if (posX - this.radius > xRight || posY - this.radius > yTop) {

			return;
		}

		// Each bound is compared against the parameter shown; the checks use xRight and yTop, then
		// xLeft and yBottom, in that order.
		if (posX + this.radius < xLeft || posY + this.radius < yBottom) {

			return;

		}
		sprite.setCenter(posX, posY);
		sprite.setRegion(animator.getFrame());

		if(flipped) {
			// setRegion has just reset the texture coordinates, so flipping on every draw gives a
			// steadily inverted image instead of one that alternates.
			sprite.flip(false, true);
		}
		sprite.draw(batch);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}


}
