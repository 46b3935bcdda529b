/*
 * A flying enemy that waits until a body comes within hitHeight vertically and 4 horizontally, on
 * the side it faces. It then turns toward that body and chases it. Once turned, every later check
 * steers it straight at the body at speed 3, whatever the distance. draw builds one of four wasp
 * skins with a randomised flying speed.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Random;

public class Wasp extends WalkingEnemy {

	public boolean staysPut=false;
	public float hitHeight=5.12f;
	public int variant=0;
	float flyDelay = 0.f;
	public Wasp( Body body, float w, float h) {

		super(body, w, h);
		// Gives 2.6 to 4.0 in steps of 0.2 for each wasp.
		this.flyDelay = new Random().nextInt(8)*0.2f+2.6f;
	}


	@Override
	public void updateSprite(float delta) {



		if(sprite != null) {
			sprite.setPosition(body.getPosition().x * 100,body.getPosition().y * 100-halfHeight/3);
			sprite.update();

		}
	}
	void chase(Body body) {
		if(!this.turned) {
			// Before the first chase, the flying animation restarts at a random speed of 16 to 19.
			// After that, chase leaves the animation alone.
			playAnimation("flying",new Random().nextInt(4)+16, true);
		}
		float posaX = this.body.getPosition().x;
		float posaY = this.body.getPosition().y;
		// The direction has length 3 toward the target. If both positions coincide, nor leaves a
		// zero vector and the wasp stops. sub changes the vector that getPosition returned, not
		// the body.
		Vector2 dir = body.getPosition().sub(posaX, posaY).nor().scl(3);
		this.velocity.x = dir.x;
		this.velocity.y = dir.y;
		timer = 10;
		turned = true;
	}


	@Override
	public boolean canCollide( Body body, World world,Array<Entity> entities) {



		if(dead){
			return false;
		}

		// once turned, the wasp keeps chasing regardless of distance or facing
		if ((Math.abs(this.body.getPosition().y-body.getPosition().y)<hitHeight 
				||turned)
				&&(Math.abs(this.body.getPosition().x-body.getPosition().x)<4.0f||turned)
				&&((body.getPosition().x< this.body.getPosition().x	&&this.facingLeft)
						||(body.getPosition().x> this.body.getPosition().x	&&!this.facingLeft)||turned)) {
			// Example: a wasp at (10, 5) facing right and a target at (12, 8) give dy 3 < 5.12 and
			// dx 2 < 4 with the target ahead, so the chase starts. Each change of facing is paired
			// with sprite.flipX.
			if(body.getPosition().x< this.body.getPosition().x	&&!this.facingLeft) {
				facingLeft=true;
				sprite.flipX();


			}
			if(body.getPosition().x> this.body.getPosition().x	&&this.facingLeft) {
				facingLeft=false;
				sprite.flipX();
			}
			chase(body);
			return true;
		}
		return false;
	}

	@Override
	void draw(SpriteBatch batch) {
		// Only variants 0 to 3 are accepted; any other variant falls back to 0.
		if(variant>=0&&variant<4) {
			createAnimation(batch, "wasp",true, variant);
		}
		else {
			createAnimation(batch, "wasp",true, 0);
		}
		// Random speed of 13 to 16.
		playAnimation("flying",new Random().nextInt(4)+13, true);
		// A halfHeight of 59 gives scale 0.1.
		sprite.setScale(halfHeight/590);
		if(staysPut){
			wantsAnimation=true;

		}
	}

	@Override
	public void launch(float x, float y, float speed, SpriteBatch batch) {
		super.launch(x, y, speed, batch);
		usesVelocity=true;
	}

}
