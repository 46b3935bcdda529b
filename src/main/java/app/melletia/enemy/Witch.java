/*
 * A flying enemy that throws poison at a body below it. update starts a throw animation whenever
 * the witch is idle, alive and off cooldown. A listener on that animation sets pendingThrow
 * partway through, and the next canCollide call turns that flag into a projectile aimed at the
 * position canCollide last recorded. canCollide also keeps the witch facing its target; when loops
 * is set, it speeds the witch up on first sighting and slows it back down once the target is over
 * 10 away. animate runs the cooldown and rage timers and returns the witch to looping flight when
 * throwTimer runs out.
 */
package app.melletia.enemy;

import animation.AnimationController;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.Random;

public class Witch extends WalkingEnemy {

	/**
	 * canCollide does nothing and returns false until active is true.
	 */
	public boolean active=false;
	boolean hasSeenPlayer = false;
	float throwTimer = 0.0f;
	float castCooldown=0.f;
	boolean pendingThrow=false;
	boolean attacking2=false;
	/**
	 * Largest height, in physics units, by which the witch may be above the target and still
	 * engage.
	 */
	public float attackRange=5.12f;
	float rageTimer = 0.f;
	Vector2 aimPoint=new Vector2();
	public Witch( Body body, float w, float h) {

		super(body, w, h);

	}

	@Override
	public void updateSprite(float delta) {



		if(sprite != null) {
			if(!dead) {
				// After death the sprite stays where it was, while its animation keeps advancing.
				sprite.setPosition(body.getPosition().x * 100,body.getPosition().y * 100-halfHeight*1.5f);
			}
			sprite.update();

		}
	}
	void spawnPoison(World world,Array<Entity> entities) {
		 BodyDef boxBodyDef = new BodyDef();
	        FixtureDef fixtureDef= new FixtureDef();


	        boxBodyDef.type = BodyDef.BodyType.DynamicBody;
	        // The potion starts slightly below the witch as a box sized in drawing units. It flies
	        // at speed 3 toward aimPoint with a slow spin and almost no gravity.
	        float posX=body.getPosition().x;
	        float posY=body.getPosition().y-halfHeight/100.0f;
	        float w=halfHeight/5;
	        float h=halfHeight/3;
	        // aim the projectile at the last known player position
	        Vector2 dir=aimPoint.sub(posX, posY).nor().scl(3);
	        boxBodyDef.linearVelocity.x=dir.x;
	        boxBodyDef.linearVelocity.y=dir.y;
	        boxBodyDef.angularVelocity=2;
	        boxBodyDef.position.set(posX, posY);

	        PolygonShape shape = new PolygonShape();
	        // setAsBox takes half extents in physics units, hence dividing the drawing-unit sizes
	        // by 100.
	        shape.setAsBox(w/100, h/100);
	        fixtureDef.shape=shape;
	        fixtureDef.filter.categoryBits=0b1_0000_0000;
	        fixtureDef.density=0.2f;
	        Body ammo=world.createBody(boxBodyDef);

	        ammo.createFixture(fixtureDef).setUserData("ammo");
	        ammo.setAwake(true);
	        ammo.setGravityScale(0.01f);
	        // The fixture holds its own copy of the shape, so the shape can be disposed after
	        // createFixture.
	        shape.dispose();

	        TextureRegion frame=new TextureRegion(MelleTiaGame.assetManager.getTexture("greenpoison"));
	        
	        Entity spriteEntity=new RotatedSprite(ammo,w,h,frame);
	        spriteEntity.projectile=true;
	         entities.add(spriteEntity);
	        // Storing the entity as the body's user data lets code holding the body get back to
	        // its entity.
	        ammo.setUserData(spriteEntity);
	        
	}
	void flyAway() {
		sprite.clearListeners();
		this.playAnimation("fly", 25, true);
		this.sprite.loop = true;
		
	}

	@Override
	public void update(World world,Array<Entity> entities) {
		// When loops is false, each update refills throwTimer to 10, so the countdown in animate
		// starts over on every call.
		if(!this.loops) {
			throwTimer=10;
		}
		// A new throw needs the previous one to have released (attacking false) and the 2-second
		// castCooldown to have run down.
		if(!this.attacking&&this.castCooldown<=0&&!dead    ) {
			// The "witch" sound plays for a non-looping witch still on "fly", or for a looping one
			// whose rage timer has run out. Every other throw plays "changescreen".
			if((this.sprite.getAnimation().name.equals("fly")
					&&!this.loops)||(this.loops&&this.rageTimer<0)) {
				MelleTiaGame.playSoundByNameWithVolume("witch",0.7f);
			}
			else {
				MelleTiaGame.playSoundByName("changescreen");
			}
			playAnimation("fly-throwing",25, false);
			
		this.castCooldown=2.f;
		// rageTimer is refilled only after it has expired, so one 10-second window spans several
		// throws.
		if(rageTimer<=0) {
			rageTimer=10.0f;
		}
		this.body.setLinearVelocity(0,0);
		this.wantsAnimation=true;
		this.attacking=true;
		// When the animation finishes, the listener clears all listeners, including itself. It
		// then idles a non-looping witch or sends a looping one back to flying.
		this.sprite.addListener(new Player.PlayerListener() {

			@Override
			public void animationFinished(Animation event) {
				sprite.clearListeners();
				if(!loops) {
					playAnimation("fly-idle",15, true);
				}
				else {
					flyAway();
				}
				
			}

			@Override
			public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {
				
			}

			@Override
			public void preProcess(Player event) {
				// release the potion once the throw animation is far enough along
				if(event.getTime()>600&&!dead&&attacking) {
					// Clearing attacking makes the release fire once per throw, although
					// preProcess runs on every later update of the animation.
					pendingThrow=true;
					attacking=false;
					
				}
				
				
			}

			@Override
			public void animationChanged(Animation from, Animation to) {
				
			}

			@Override
			public void postProcess(Player event) {
				
			}
			
		});
				}
	}

	@Override
	public boolean canCollide( Body body, World world,Array<Entity> entities) {



		if(dead||!this.active ){
			return false;
		}
		// The target position is recorded on every live call, so a pending throw aims where the
		// target is now.
		aimPoint.x=body.getPosition().x;
		aimPoint.y=body.getPosition().y;
		// A pending throw spawns the potion and ends this check; facing and engagement wait for
		// the next call.
		if(this.pendingThrow) {
			
			spawnPoison(world, entities);
			this.pendingThrow=false;
			return false;
		}
		// The witch engages only when it is above the body by at most attackRange and within 4
		// horizontally.
		if(this.body.getPosition().y>body.getPosition().y) {
			if(this.body.getPosition().y-body.getPosition().y>this.attackRange){
				return false;
			}
			if ((Math.abs(this.body.getPosition().x-body.getPosition().x)<4.0f)) {
				
				// Within 0.3 horizontally the witch keeps its facing, so a target directly below
				// does not make it flip back and forth.
				if(Math.abs(this.body.getPosition().x-body.getPosition().x)>0.3f) {
				if(body.getPosition().x< this.body.getPosition().x	&&!this.facingLeft) {
					this.facingLeft=true;
					sprite.flipX();
					// Turning also makes the horizontal velocity point the new way.
					if(velocity.x>0) {
						velocity.x=-velocity.x;
					}

				}
				if(body.getPosition().x> this.body.getPosition().x	&&this.facingLeft) {
					this.facingLeft=false;
					sprite.flipX();
					if(velocity.x<0) {
						velocity.x=-velocity.x;
					}
				}
				}
				aimPoint.x=body.getPosition().x;
				aimPoint.y=body.getPosition().y;
				if(loops) {
					// lead the target by its horizontal velocity
					float speedMul=new Random().nextInt(6)/10.0f+1.7f;
					// speedMul runs from 1.7 to 2.2 in steps of 0.1, so a target moving at 2 puts
					// the aim 3.4 to 4.4 ahead.
					aimPoint.x+=body.getLinearVelocity().x*speedMul;
				}


				hasSeenPlayer = true;

				// A looping witch doubles its velocity on first sighting. The halving below undoes
				// this once the target is more than 10 away: 1.5 becomes 3, then 1.5 again.
				if(!this.turned&&loops) {



					this.velocity= this.velocity.scl(2);
				}
				
				turned=true;
				return true;
			}
		}
		// While chasing to the right, a looping witch never moves slower than a target that is
		// also moving right.
		if(loops&&turned) {
			if(velocity.x>0&&body.getLinearVelocity().x>0) {
				if(velocity.x<body.getLinearVelocity().x){
					velocity.x=body.getLinearVelocity().x;
				}
			}
		}
		if(Math.abs(this.body.getPosition().x-body.getPosition().x)>10
				&&this.turned&&this.loops
				) {


			this.velocity= this.velocity.scl(0.5f);
			this.wantsAnimation=false;
			turned=false;
			return false;
		}
		wantsAnimation=false;
		return false;
	}


	@Override
	public void animate(float delta) {
		
		super.animate(delta);
		// Both timers fall every frame with no floor and go negative; update compares them only
		// with zero.
		this.rageTimer-=delta;
		this.castCooldown-=delta;
		// When throwTimer reaches zero, the witch restarts looping flight from time 0. It flips
		// the sprite if it is moving left while facing right.
		if(this.throwTimer>0&&!this.dead){
			throwTimer-=delta;
				if(throwTimer<=0){
					throwTimer=0;
					wantsAnimation=false;
					
					this.flyAway();
					this.sprite.loop = true;
					if(this.velocity.x<0&&!this.facingLeft) {
						
						this.sprite.flipX();
					}
					this.sprite.setTime(0);

				}
			
		}
	}
	@Override
	void draw(SpriteBatch batch) {

		createAnimation(batch, "witch",false, 0);
			flyAway();
		// A halfHeight of 65 gives scale 0.1.
		sprite.setScale(halfHeight/650);
	}


}
