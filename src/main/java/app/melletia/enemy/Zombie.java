package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;
import d1.Renderer;
import p1.FixtureDef;
import p5.AnimationController;
import p5.AnimationController.AnimationListener;
import p5.AnimationEvent;
import p5.AnimationTrack.TrackEntry;
import v1.Bag;
import y0.Sound;

import java.util.Random;

public class Zombie extends WalkingEnemy {
	boolean wasHit=false;
	boolean swiping=false;
	public boolean alive=true;
	public boolean staysDown=false;
	boolean idling=false;
	int startFrame=0;
	int walkVariant=1;
	Sound deathSound;
	public Zombie(Body body, float w, float h,int startFrame,int walkVariant) {

		super(body, w, h);
		this.startFrame=startFrame;
		this.walkVariant=walkVariant;
	
		deathSound=MelleTiaGame.assetManager.getTextureAsset("zombiedead");
	}
	void addSpike(World world,float radius,float x,float y) {
		 BodyDef boxBodyDef = new BodyDef();
        FixtureDef fixtureDef= new FixtureDef();

       

         boxBodyDef.type = BodyDef.BodyType.StaticBody;
         float posX=this.body.l().b;
         float posY=this.body.l().c;
        
         boxBodyDef.position.l(posX+x, posY+y);
        

        Shape shape = new CircleShape();

         // Radius is in drawing units; dividing by 100 converts it to body units.
         shape.setRadius(radius/100);
         fixtureDef.a=shape;
         // Same category bits as the body built in buildBody, so corpse and spikes collide alike.
         fixtureDef.f.a=0b100000;
         fixtureDef.d=0.2f;
         fixtureDef.b=0.5f;

        
         world.createBody(boxBodyDef).d(fixtureDef).g("box");


         shape.a();
	}
	// leaves static colliders where the zombie died
	void buildBody(World world) {
		 BodyDef boxBodyDef = new BodyDef();
        FixtureDef fixtureDef= new FixtureDef();

       

         boxBodyDef.type = BodyDef.BodyType.StaticBody;
         float posX=this.body.l().b;
         float posY=this.body.l().c;
        // The corpse box lies behind the zombie's facing, lowered by twice the half width.
        if(facingLeft) {
        	 boxBodyDef.position.l(posX+this.halfWidth/100, posY-halfWidth*2.0f/100);
		}
        else {
        	boxBodyDef.position.l(posX-this.halfWidth/100, posY-halfWidth*2.0f/100);
		}

        PolygonShape shape = new PolygonShape();

        // Sized by halfHeight on x because the body is lying down.
        shape.setAsBox(halfHeight/100, this.halfWidth*0.8f/ 100);

        fixtureDef.a=shape;
         fixtureDef.f.a=0b100000;
         fixtureDef.d=0.2f;
         fixtureDef.b=0.5f;

        
         world.createBody(boxBodyDef).d(fixtureDef).g("box");


         shape.a();
         
         float spikeRadius=this.halfWidth*0.9f;
         // Spikes run from large to small away from the body toward the facing side.
         if(facingLeft) {
        	 float x=halfHeight*1.1f/100,y=-spikeRadius*1.3f/100;
          	addSpike(world, spikeRadius,x,y);
          	addSpike(world, spikeRadius*0.6f,halfHeight*0.5f/100,y);
          
          	addSpike(world, spikeRadius*0.2f,0,y);
 		}
         else {
        	 float x=-halfHeight*1.1f/100,y=-spikeRadius*1.3f/100;
         	addSpike(world, spikeRadius,x,y);
         	addSpike(world, spikeRadius*0.6f,-halfHeight*0.5f/100,y);
          
          	addSpike(world, spikeRadius*0.2f,0,y);
 		}
         
         
         
	}
	@Override
	public boolean canCollide( Body body, World world,Bag<Entity> entities) {

		if(dead||!alive){
			return false;
		}
		// These flags are recomputed on every check and read by animate.
		wasHit=false;
		swiping=false;
		if ((Math.abs(this.body.l().c-body.l().c)<0.8f)
				&&(Math.abs(this.body.l().b-body.l().b)<5.0f)) {

			if(turned) {
				if(body.l().b< this.body.l().b	&&!this.facingLeft) {
					this.facingLeft=true;
					sprite.e();
					this.velocity.b=-this.velocity.b;
					// Reversing direction mirrors the remaining walk time against the full period.
					timer=speed-timer;

				}
				else if(body.l().b> this.body.l().b	&&this.facingLeft) {
					this.facingLeft=false;
					sprite.e();
					this.velocity.b=-this.velocity.b;
					timer=speed-timer;
				}
			}


			if(body.l().b< this.body.l().b	&&this.facingLeft
					||(body.l().b> this.body.l().b	&&!this.facingLeft)){
				wasHit=true;

				if(!this.turned){

					// The slowdown runs only once; turned keeps it from compounding. Dividing by 3
					// makes speedX/speed three times larger.
					this.speed=this.speed/3;
					timer=timer/3;
					if(velocity.b!=0){
						velocity.b=speedX/speed;
						//walks left
						if(this.facingLeft&&velocity.b>0) {
							velocity.b=-velocity.b;
						}

						//walks right
						if(!this.facingLeft&&velocity.b<0) {
							velocity.b=-velocity.b;

						}
					}
					if(velocity.c!=0){
						velocity.c=speedY/speed;
					}

					turned=true;
				}
				// Within 2.5 it swipes; farther away it walks unless idling or out of time.
				if((Math.abs(this.body.l().b-body.l().b)<2.5f)) {
					playAnimation("walk_swiping", 25, true);
					swiping=true;
				}
				else if(!idling&& timer>=0 ) {
					playAnimation("walk_"+this.walkVariant, 25, true);
				}
				wantsAnimation=false;

				return true;
			}


		}

		return false;
	}


	@Override
	public void kill() {

		if(dead){
			return;
		}
		super.kill();
		// Corpse colliders are built only on the first kill, because the dead check returns before
		// this.
		buildBody(body.p());
		playAnimation("die", 15, false);
		this.sprite.j().h=false;
		this.sprite.a(new AnimationListener() {

			@Override
			public void a(AnimationEvent event) {
				 
			   // The corpse becomes a trap only after the death animation ends.
			   trapped=true;
			}

			@Override
			public void b(TrackEntry from, TrackEntry to) {
				
			}

			@Override
			public void c(AnimationController event) {
				
			}

			@Override
			public void d(AnimationEvent from, AnimationEvent to) {
				
			}

			@Override
			public void e(AnimationController event) {
				
			}
			
		});

	}
	@Override
	public Sound getHitbox() {
		// Returns the death sound, not a collision shape.
		return this.deathSound; 
	}

	@Override
	public boolean isDestroyed() {
		return true;
	}
	@Override
	public void animate(float delta) {
		idling=false;
		if(!dead&&!wantsAnimation&&this.turned){
			if(velocity.b<0) {
				// Goes idle when the current walk leg is about to expire, but only if facing
				// matches the direction of travel.
				if(facingLeft&&timer-delta<=0) {
					idling=true;
					wantsAnimation=true;
					if(!swiping){
						playAnimation("idle", 10, true);
					}
					timer-=delta;
				}
				}
				else  if(velocity.b>0) {
					if(!facingLeft&&timer-delta<=0) {
						idling=true;
						wantsAnimation=true;
						if(!swiping){
							this.playAnimation("idle",10, true);
						}
						timer-=delta;
					
				}
				}
			}
		super.animate(delta);
	}
	@Override
	void draw(Renderer batch) {

	
		  createAnimation(batch, "zombie",true, startFrame);
		 if(velocity.b!=0&&!staysDown) {
			// Walk rate varies from 22 to 24 and idle rate from 10 to 12 so zombies are out of
			// step.
			this.playAnimation("walk_"+this.walkVariant,new Random().nextInt(3)+22, true);
			this.sprite.j().h=true;
		}
		else {
			this.playAnimation("idle",new Random().nextInt(3)+10, true);
			this.sprite.j().h=true;
		}
		 sprite.x(halfHeight/800);
		 // Zombies that stay down hold their animation state from the start.
		 if(this.staysDown) {
			 wantsAnimation=true;
		 }
		
	}


}
