/*
 * One-shot sparkle animation drawn at a fixed point with a rotation and no physics body. Its nine
 * frames are the 3x3 grid of 128-pixel cells, read row by row and shown for 0.05 seconds each.
 * render draws the current frame centred on (x, y) during the first loop. It skips drawing when
 * the radius around the point lies outside x0..x1 and y0..y1. Once a loop has completed it sets
 * finished.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.strict.mkenin.melletia.MelleTiaGame;

public class SparkleEffect extends Entity
{
	TextureRegion[] frames;
	float x;
	float y;
	float rotation;
	boolean finished = false;

	public SparkleEffect(float x, float y,
		 float width, float height,
		 float rotation)
	{
		super(null, width, height);

		this.x = x;
		this.y = y;
		this.rotation = rotation;

		Texture texture = MelleTiaGame
			.assetManager.getTexture("sparkle");

		int w = 128;
		int h = 128;

		frames = new TextureRegion[9];

		int index = 0;

		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				frames[index++] = new TextureRegion(
					texture, j * w, i * h, w, h);
			}
		}

		playFrames(frames, 0.05F, false, true);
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
