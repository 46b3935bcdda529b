/*
 * A walking enemy that watches for a body in front of it. When that body is less than 0.8 away
 * vertically and 5 horizontally, on the side the ghost faces, canCollide returns true. The first
 * such contact also swaps to the face-change animation and makes the ghost move three times
 * faster. draw sets up the ghost animation and its scale.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public class HauntedGhost extends WalkingEnemy {

	public boolean staysPut=false;
	public HauntedGhost( Body body, float w, float h) {

		super(body, w, h);

	}


	@Override
	public void updateSprite(float delta) {

		if(sprite != null) {
			// The sprite sits a third of halfHeight below the body, with physics positions
			// multiplied by 100 to get drawing units.
			sprite.setPosition(body.getPosition().x * 100,body.getPosition().y * 100-halfHeight/ 3);
			sprite.update();
		}

	}

	@Override
	public boolean canCollide( Body body, World world,Array<Entity> entities) {


		if(dead){
			return false;
		}
		// Example: a ghost at x 10 facing left passes a body at x 7 on the same height, but not
		// one at x 13, which is behind it.
		if ((Math.abs(this.body.getPosition().y-body.getPosition().y)<0.8f 
				&&(Math.abs(this.body.getPosition().x-body.getPosition().x)<5.0f
						&&((body.getPosition().x< this.body.getPosition().x	&&this.facingLeft)
								||(body.getPosition().x> this.body.getPosition().x	&&!this.facingLeft)))) ){
			// The slowdown runs once; turned keeps later contacts from dividing period and timer
			// again.
			if(!turned){
				playAnimation("haunt_face_change", 25, true);

				// Dividing by 3 makes distanceX/period three times larger, so the ghost moves faster
				// after turning; a zero period would give infinite velocity.
				this.period=this.period/3;
				timer=timer/3;
				if(velocity.x!=0){
					//walks left
					if(velocity.x<0){
						velocity.x=-Math.abs(distanceX/period);
					}

					//walks right
					else{
						velocity.x=Math.abs(distanceX/period);

					}
				}
				if(velocity.y!=0){
					if(velocity.y<0){
						velocity.y=-Math.abs(distanceY/period);
					}
					else{
						velocity.y=Math.abs(distanceY/period);

					}
				}

				turned=true;
				wantsAnimation=false;
			}


			return true;
		}

		return false;
	}


	@Override
	void draw(SpriteBatch batch) {
		createAnimation(batch, "ghost",false, 0);
		playAnimation("haunt_no_face_change", 15, true);
		// Scale follows halfHeight: a halfHeight of 58 gives 0.1.
		sprite.setScale(halfHeight/580);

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
