package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import d1.Renderer;
import k1.Vector2;
import v1.Bag;

import java.util.Random;

public class Wasp extends WalkingEnemy {

	public boolean fadeOut=false;
	public float hitHeight=5.12f;
	public int flyFrame=0;
	float flyDelay = 0.f;
	public Wasp( Body world, float w, float h) {

		super(world, w, h);
		// Delay is one of eight values from 2.6 to 4.0 in steps of 0.2.
		this.flyDelay = new Random().nextInt(8)*0.2f+2.6f;
	}


	@Override
	public void updateSprite(float delta) {



		if(sprite != null) {
			sprite.w(body.l().b * 100,body.l().c * 100-halfHeight/3);
			sprite.z();

		}
	}
	void chase(Body body) {
		if(!this.turned) {
			// Frame rate is randomised between 16 and 19 so wasps do not flap in sync.
			playAnimation("flying",new Random().nextInt(4)+16, true);
		}
		float posaX = this.body.l().b;
		float posaY = this.body.l().c;
		// Direction from the wasp to the body, normalised and scaled to speed 3.
		Vector2 dir = body.l().n(posaX, posaY).g().k(3);
		this.velocity.b = dir.b;
		this.velocity.c = dir.c;
		// Resetting timer each call keeps the chase going while the body is tracked.
		timer = 10;
		turned = true;
	}


	@Override
	public boolean canCollide( Body body, World world,Bag<Entity> entities) {



		if(dead){
			return false;
		}

		// once turned, the wasp keeps chasing regardless of distance or facing
		if ((Math.abs(this.body.l().c-body.l().c)<hitHeight 
				||turned)
				&&(Math.abs(this.body.l().b-body.l().b)<4.0f||turned)
				&&((body.l().b< this.body.l().b	&&this.facingLeft)
						||(body.l().b> this.body.l().b	&&!this.facingLeft)||turned)) {
			// Facing is corrected before chasing so the sprite points at the target.
			if(body.l().b< this.body.l().b	&&!this.facingLeft) {
				facingLeft=true;
				sprite.e();


			}
			if(body.l().b> this.body.l().b	&&this.facingLeft) {
				facingLeft=false;
				sprite.e();
			}
			chase(body);
			return true;
		}
		return false;
	}

	@Override
	void draw(Renderer batch) {
		// Only frames 0 to 3 are accepted; any other flyFrame falls back to 0.
		if(flyFrame>=0&&flyFrame<4) {
			createAnimation(batch, "wasp",true, flyFrame);
		}
		else {
			createAnimation(batch, "wasp",true, 0);
		}
		playAnimation("flying",new Random().nextInt(4)+13, true);
		sprite.x(halfHeight/590);
		if(fadeOut){
			wantsAnimation=true;

		}
	}

	@Override
	public void launch(float x, float y, float speed, Renderer tree) {
		super.launch(x, y, speed, tree);
		usesVelocity=true;
	}

}
