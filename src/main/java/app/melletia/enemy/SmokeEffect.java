/*
 * One-shot smoke animation drawn at a fixed point with a rotation and no physics body. The
 * constructor plays the first row of 128-pixel cells from the smoke texture. render draws the
 * current frame centred on (x, y) during the first loop. It skips drawing when the radius around
 * the point misses x0..x1 and y0..y1. Once a loop has completed it sets finished, so the owner can
 * remove the effect.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

public class SmokeEffect extends Entity {
	TextureRegion[] frames;
	float x;
	float y;
	float rotation;
	boolean finished = false;

	public SmokeEffect(float x, float y,
			float width, float height,
			float rotation)
	{
		super(null, width * 0.8f, height);

		this.x = x;
		this.y = y;
		this.rotation = rotation;

		Texture texture = MelleTiaGame
			.assetManager.getTexture("smoke");

		frames = TextureRegion.split(
			texture, 128, 128)[0];

		playFrames(frames, 0.04f, false, true);
	}

	@Override
	public void render(SpriteBatch batch,
		float x0, float x1, float y0, float y1)
	{
		if (animator.getLoopCount() == 0)
		{
			if (this.x - radius > x1) return;
			if (this.y - radius > y1) return;
			if (this.x + radius < x0) return;
			if (this.y + radius < y0) return;

			batch.draw(
				animator.getFrame(),
				this.x - halfWidth,
				this.y - halfHeight,
				halfWidth, halfHeight,
				width, height,
				1, 1, rotation);
		}

		finished = animator.getLoopCount() > 0;
	}

	public boolean isFinished()
	{
		return finished;
	}
}
