/*
 * Hedgehog enemy that patrols back and forth by setting its physics body's velocity. The
 * constructor cuts a 4x4 sheet into sixteen frames. launch sets the speed and the turn interval.
 * Each time the interval runs out, animate reverses direction and flips every frame, but only
 * while vertical speed is near zero.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.strict.mkenin.melletia.MelleTiaGame;
import com.badlogic.gdx.physics.box2d.Body;

public class Hedgehog extends Entity {
	Vector2 velocity;
	TextureRegion[] frames;
	float interval = 0;
	float timer = 0;

	public Hedgehog(Body body,
		float width, float height)
	{
		super(body, width, height * 1.05f);

		Texture texture = MelleTiaGame.assetManager.
			getTexture("ejik");

		frames = new TextureRegion[16];

		// Each cell is a quarter of the texture in each direction, but each frame takes only the
		// top 77 pixels of its cell.
		int sourceX = texture.getWidth() / 4;
		int sourceY = texture.getHeight() / 4;
		int sourceHeight = 77;

		int index = 0;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				frames[index++] = new TextureRegion
					(texture, j * sourceX,
						i * sourceY,
						sourceX, sourceHeight);
			}
		}
		
		setFrames(frames, 0.05f);
	}

	@Override
	public void animate(float delta)
	{
		super.animate(delta);

		if (Math.abs(body.getLinearVelocity().y) > 0.04f)
			return;

		if (velocity != null)
		{
			timer -= delta;

			if (timer <= 0)
			{
				velocity.x = -velocity.x;
				velocity.y = -velocity.y;

				timer = interval;

				for (int i = 0; i < frames.length; i++)
				{
					frames[i].flip(true, false);
				}
			}

			if (Math.abs(body.getLinearVelocity().y) < 0.05f)
				body.setLinearVelocity(velocity);
		}
	}

	public void launch(float distance, float time)
	{
		interval = time;
		timer = interval;

		// Until launch runs, velocity is null and animate does only the base animation. A distance
		// of 0 leaves the body still, though the frames keep flipping each interval.
		velocity = new Vector2();

		if (distance != 0)
		{
			velocity.x = distance / time;

			if (velocity.x > 0)
			{
				for (int i = 0; i < frames.length; i++)
				{
					frames[i].flip(true, false);
				}
			}
		}

		body.setLinearVelocity(velocity);
	}
}
