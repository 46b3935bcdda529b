package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import d1.Layer;

public class ImageEnemy extends Entity {

	public ImageEnemy(Body world, float w, float h, Layer frame) {
		// The 3 percent enlargement is applied before the base class stores the size.
		super(world, w * 1.03f, h * 1.03f);

		setFrames(new Layer[] { frame }, 1f);

	}
}
