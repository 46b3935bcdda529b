package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;
import d1.Layer;
import d1.Renderer;
import k1.Vector2;
import p1.FixtureDef;
import p5.AnimationController;
import p5.AnimationController.AnimationListener;
import p5.AnimationEvent;
import p5.AnimationTrack.TrackEntry;
import v1.Bag;

import java.util.Random;

public class Witch extends WalkingEnemy {

	public boolean active=false;
	boolean hasSeenPlayer = false;
	float throwTimer = 0.0f;
	float castCooldown=0.f;
	boolean pendingThrow=false;
	boolean attacking2=false;
	public float attackRange=5.12f;
	float rageTimer = 0.f;
	Vector2 aimPoint=new Vector2();
	public Witch( Body world, float w, float h) {

		super(world, w, h);

	}

	@Override
	public void updateSprite(float delta) {



		if(sprite != null) {
			if(!dead) {
				sprite.w(body.l().b * 100,body.l().c * 100-halfHeight*1.5f);
			}
			sprite.z();

		}
	}
	void spawnPoison(World world,Bag<Entity> entities) {
		 BodyDef boxBodyDef = new BodyDef();
	        FixtureDef fixtureDef= new FixtureDef();


	        boxBodyDef.type = BodyDef.BodyType.DynamicBody;
	        float posX=body.l().b;
	        // Spawns slightly below the witch centre, converting halfHeight from drawing units to
	        // body units.
	        float posY=body.l().c-halfHeight/100.0f;
	        float w=halfHeight/5;
	        float h=halfHeight/3;
	        // aim the projectile at the last known player position
	        Vector2 dir=aimPoint.n(posX, posY).g().k(3);
	        boxBodyDef.linearVelocity.b=dir.b;
	        boxBodyDef.linearVelocity.c=dir.c;
	        boxBodyDef.e=2;
	        boxBodyDef.position.l(posX, posY);

	        PolygonShape shape = new PolygonShape();
	        shape.setAsBox(w/100, h/100);
	        fixtureDef.a=shape;
	        // Collision category bits for the projectile; other bodies select it by this value.
	        fixtureDef.f.a=0b1_0000_0000;
	        fixtureDef.d=0.2f;
	        Body ammo=world.createBody(boxBodyDef);

	        ammo.d(fixtureDef).g("ammo");
	        // The projectile body is created, given its fixture and tag, and registered before the
	        // entity is linked through user data.
	        ammo.y(true);
	        ammo.B(0.01f);
	        // The shape is released once the fixture has been created from it.
	        shape.a();

	        Layer frame=new Layer(MelleTiaGame.assetManager.getTextureRegion("greenpoison.png","greenpoison"));
	        
	        Entity spriteEntity=new RotatedSprite(ammo,w,h,frame);
	        spriteEntity.projectile=true;
	         // The entity is added and linked back through user data so contact handling can find
	         // it from the body.
	         entities.b(spriteEntity);
	        ammo.setUserData(spriteEntity);
	        
	}
	void flyAway() {
		sprite.b();
		this.playAnimation("fly", 25, true);
		this.sprite.j().h=true;
		
	}

	@Override
	public void update(World world,Bag<Entity> entities) {
		// Non-looping witches get a ten second countdown before flying away in animate.
		if(!this.loops) {
			throwTimer=10;
		}
		// A new throw starts only when idle, cooled down and alive; castCooldown enforces at least
		// 2 seconds between casts.
		if(!this.attacking&&this.castCooldown<=0&&!dead    ) {
			if((this.sprite.j().g.equals("fly")
					&&!this.loops)||(this.loops&&this.rageTimer<0)) {
				MelleTiaGame.playSoundByNameWithVolume("witch",0.7f);
			}
			else {
				MelleTiaGame.playSoundByName("changescreen");
			}
			playAnimation("fly-throwing",25, false);
			
		this.castCooldown=2.f;
		// rageTimer is only restarted after it has run out, so it measures 10 seconds from the
		// first throw of a period.
		if(rageTimer<=0) {
			rageTimer=10.0f;
		}
		// The witch stops while throwing.
		this.body.setLinearVelocity(0,0);
		this.wantsAnimation=true;
		this.attacking=true;
		this.sprite.a(new AnimationListener() {

			@Override
			public void a(AnimationEvent event) {
				sprite.b();
				if(!loops) {
					playAnimation("fly-idle",15, true);
				}
				else {
					flyAway();
				}
				
			}

			@Override
			public void b(TrackEntry from, TrackEntry to) {
				
			}

			@Override
			public void c(AnimationController event) {
				// release the potion once the throw animation is far enough along
				if(event.n()>600&&!dead&&attacking) {
					pendingThrow=true;
					attacking=false;
					
				}
				
				
			}

			@Override
			public void d(AnimationEvent from, AnimationEvent to) {
				
			}

			@Override
			public void e(AnimationController event) {
				
			}
			
		});
				}
	}

	@Override
	public boolean canCollide( Body body, World world,Bag<Entity> entities) {



		// Inactive or dead witches ignore the player entirely.
		if(dead||!this.active ){
			return false;
		}
		// The aim point is refreshed on every check, even when the player is out of range.
		aimPoint.b=body.l().b;
		aimPoint.c=body.l().c;
		// A queued throw is fired here because this method has access to the world and entity
		// list.
		if(this.pendingThrow) {
			
			spawnPoison(world, entities);
			this.pendingThrow=false;
			return false;
		}
		// Attacks only a target below her, within attackRange vertically and 4 horizontally.
		if(this.body.l().c>body.l().c) {
			if(this.body.l().c-body.l().c>this.attackRange){
				return false;
			}
			if ((Math.abs(this.body.l().b-body.l().b)<4.0f)) {
				
				// Within 0.3 horizontally facing is left unchanged, so she does not flip back and
				// forth while directly overhead.
				if(Math.abs(this.body.l().b-body.l().b)>0.3f) {
				if(body.l().b< this.body.l().b	&&!this.facingLeft) {
					this.facingLeft=true;
					sprite.e();
					if(velocity.b>0) {
						velocity.b=-velocity.b;
					}

				}
				if(body.l().b> this.body.l().b	&&this.facingLeft) {
					this.facingLeft=false;
					sprite.e();
					if(velocity.b<0) {
						velocity.b=-velocity.b;
					}
				}
				}
				aimPoint.b=body.l().b;
				aimPoint.c=body.l().c;
				if(loops) {
					// lead the target by its horizontal velocity
					float speedMul=new Random().nextInt(6)/10.0f+1.7f;
					aimPoint.b+=body.h().b*speedMul;
				}


				hasSeenPlayer = true;

				// Looping witches double their speed once when they first spot the player.
				if(!this.turned&&loops) {



					this.velocity= this.velocity.k(2);
				}
				
				turned=true;
				return true;
			}
		}
		if(loops&&turned) {
			// While chasing rightward, she matches a faster-moving target so it cannot outrun her.
			if(velocity.b>0&&body.h().b>0) {
				if(velocity.b<body.h().b){
					velocity.b=body.h().b;
				}
			}
		}
		// Beyond 10 horizontally a looping witch gives up and halves speed, undoing the earlier
		// doubling.
		if(Math.abs(this.body.l().b-body.l().b)>10
				&&this.turned&&this.loops
				) {


			this.velocity= this.velocity.k(0.5f);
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
		this.rageTimer-=delta;
		this.castCooldown-=delta;
		if(this.throwTimer>0&&!this.dead){
			throwTimer-=delta;
				// The timer is clamped to 0 so this branch runs only once.
				if(throwTimer<=0){
					throwTimer=0;
					wantsAnimation=false;
					
					this.flyAway();
					this.sprite.j().h=true;
					// Mirrors the sprite when moving left while still marked as facing right.
					if(this.velocity.b<0&&!this.facingLeft) {
						
						this.sprite.e();
					}
					this.sprite.y(0);

				}
			
		}
	}
	@Override
	void draw(Renderer batch) {

		createAnimation(batch, "witch",false, 0);
			flyAway();
		sprite.x(halfHeight/650);
	}


}
