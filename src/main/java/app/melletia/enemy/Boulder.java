/*
 * A physics body shown as a single still frame, drawn 3% larger than its given size.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.physics.box2d.Body;

public class Boulder extends Entity {

	public Boulder(Body body, float w, float h, TextureRegion frame) {
		super(body, w * 1.03f, h * 1.03f);

		setFrames(new TextureRegion[] { frame }, 1f);

	}
}
