/*
 * A walking enemy that notices a body within 0.8 vertically and 5 horizontally. It turns toward
 * the body, speeds up threefold the first time the body is in front, and swipes when closer than
 * 2.5. animate adds an idle pause when a leg's timer is about to run out, and draw picks the
 * starting walk or idle animation. When killed, it leaves a static box and three circles where it
 * fell, plays its death animation once, then sets trapped.
 */
package app.melletia.enemy;

import animation.AnimationController;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.Random;

public class Zombie extends WalkingEnemy {
	/**
	 * targetAhead and swiping are cleared at the start of every live canCollide call, so they
	 * describe only the latest check; animate reads swiping.
	 */
	boolean targetAhead=false;
	boolean swiping=false;
	public boolean alive=true;
	public boolean staysDown=false;
	/**
	 * Set by animate for the current frame only. While it is true, canCollide does not switch to
	 * the walk animation.
	 */
	boolean idling=false;
	int skin=0;
	int walkVariant=1;
	Sound deathSound;
	public Zombie(Body body, float w, float h,int skin,int walkVariant) {

		super(body, w, h);
		this.skin=skin;
		this.walkVariant=walkVariant;
	
		deathSound=MelleTiaGame.assetManager.getSound("zombiedead");
	}
	/**
	 * Places a static circle at an offset, in physics units, from the zombie's current position.
	 * The radius arrives in drawing units and is divided by 100.
	 */
	void addSpike(World world,float radius,float x,float y) {
		 BodyDef boxBodyDef = new BodyDef();
        FixtureDef fixtureDef= new FixtureDef();

       

         boxBodyDef.type = BodyDef.BodyType.StaticBody;
         float posX=this.body.getPosition().x;
         float posY=this.body.getPosition().y;
        
         boxBodyDef.position.set(posX+x, posY+y);
        

        Shape shape = new CircleShape();

         shape.setRadius(radius/100);
         fixtureDef.shape=shape;
         fixtureDef.filter.categoryBits=0b100000;
         fixtureDef.density=0.2f;
         fixtureDef.friction=0.5f;

        
         world.createBody(boxBodyDef).createFixture(fixtureDef).setUserData("box");


         shape.dispose();
	}
	// leaves static colliders where the zombie died
	void buildBody(World world) {
		 BodyDef boxBodyDef = new BodyDef();
        FixtureDef fixtureDef= new FixtureDef();

       

         boxBodyDef.type = BodyDef.BodyType.StaticBody;
         float posX=this.body.getPosition().x;
         float posY=this.body.getPosition().y;
        // The box is shifted one halfWidth behind the facing direction and two halfWidths down.
        // Example: halfWidth 20, halfHeight 40, facing left, body at (5, 3) gives centre (5.2,
        // 2.6).
        if(facingLeft) {
        	 boxBodyDef.position.set(posX+this.halfWidth/100, posY-halfWidth*2.0f/100);
		}
        else {
        	boxBodyDef.position.set(posX-this.halfWidth/100, posY-halfWidth*2.0f/100);
		}

        PolygonShape shape = new PolygonShape();

        // The half extents are halfHeight across and 0.8 of halfWidth up, so the collider lies
        // flat; the example gives 0.4 by 0.16.
        shape.setAsBox(halfHeight/100, this.halfWidth*0.8f/ 100);

        fixtureDef.shape=shape;
         fixtureDef.filter.categoryBits=0b100000;
         fixtureDef.density=0.2f;
         fixtureDef.friction=0.5f;

        
         world.createBody(boxBodyDef).createFixture(fixtureDef).setUserData("box");


         shape.dispose();
         
         // Three circles with radii 0.9, 0.54 and 0.18 of halfWidth sit 1.17 halfWidths below the
         // body, the largest farthest out on the box's side. The example gives radii 0.18, 0.108
         // and 0.036 at x 5.44, 5.2 and 5, all at y 2.766.
         float spikeRadius=this.halfWidth*0.9f;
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
	public boolean canCollide( Body body, World world,Array<Entity> entities) {

		if(dead||!alive){
			return false;
		}
		targetAhead=false;
		swiping=false;
		if ((Math.abs(this.body.getPosition().y-body.getPosition().y)<0.8f)
				&&(Math.abs(this.body.getPosition().x-body.getPosition().x)<5.0f)) {

			// Only after the first sighting does it turn to follow the body. The velocity sign
			// flips and timer becomes period minus timer, so period 2 with timer 0.5 gives 1.5.
			if(turned) {
				if(body.getPosition().x< this.body.getPosition().x	&&!this.facingLeft) {
					this.facingLeft=true;
					sprite.flipX();
					this.velocity.x=-this.velocity.x;
					timer=period-timer;

				}
				else if(body.getPosition().x> this.body.getPosition().x	&&this.facingLeft) {
					this.facingLeft=false;
					sprite.flipX();
					this.velocity.x=-this.velocity.x;
					timer=period-timer;
				}
			}


			if(body.getPosition().x< this.body.getPosition().x	&&this.facingLeft
					||(body.getPosition().x> this.body.getPosition().x	&&!this.facingLeft)){
				targetAhead=true;

				if(!this.turned){

					// The slowdown runs only once; turned keeps it from compounding. Dividing by 3
					// makes distanceX/period three times larger.
					this.period=this.period/3;
					timer=timer/3;
					if(velocity.x!=0){
						// Speed is recomputed from distanceX and the reduced period, then its sign
						// is set from facing, so a zombie facing left moves left.
						velocity.x=distanceX/period;
						//walks left
						if(this.facingLeft&&velocity.x>0) {
							velocity.x=-velocity.x;
						}

						//walks right
						if(!this.facingLeft&&velocity.x<0) {
							velocity.x=-velocity.x;

						}
					}
					if(velocity.y!=0){
						// Unlike x, no sign correction is applied, so velocity.y takes the sign of
						// distanceY/period.
						velocity.y=distanceY/period;
					}

					turned=true;
				}
				if((Math.abs(this.body.getPosition().x-body.getPosition().x)<2.5f)) {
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
		// The colliders are built at the body's position and facing at the moment of death.
		buildBody(body.getWorld());
		playAnimation("die", 15, false);
		this.sprite.loop = false;
		// trapped is set only when the non-looping die animation finishes.
		this.sprite.addListener(new Player.PlayerListener() {

			@Override
			public void animationFinished(Animation event) {
				 
			   trapped=true;
			}

			@Override
			public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {
				
			}

			@Override
			public void preProcess(Player event) {
				
			}

			@Override
			public void animationChanged(Animation from, Animation to) {
				
			}

			@Override
			public void postProcess(Player event) {
				
			}
			
		});

	}
	@Override
	public Sound getSound() {
		return this.deathSound; 
	}

	@Override
	public boolean isDestroyed() {
		// Returns true in every state, alive or dead.
		return true;
	}
	@Override
	public void animate(float delta) {
		idling=false;
		// An idle pause starts when the zombie is moving the way it faces and this frame would use
		// up the timer. timer is also reduced here, before super.animate runs.
		if(!dead&&!wantsAnimation&&this.turned){
			if(velocity.x<0) {
				if(facingLeft&&timer-delta<=0) {
					idling=true;
					wantsAnimation=true;
					if(!swiping){
						playAnimation("idle", 10, true);
					}
					timer-=delta;
				}
				}
				else  if(velocity.x>0) {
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
	void draw(SpriteBatch batch) {

	
		  createAnimation(batch, "zombie",true, skin);
		 // Animation speed is random per zombie: 22 to 24 for walking, 10 to 12 for idle.
		 if(velocity.x!=0&&!staysDown) {
			this.playAnimation("walk_"+this.walkVariant,new Random().nextInt(3)+22, true);
			this.sprite.loop = true;
		}
		else {
			this.playAnimation("idle",new Random().nextInt(3)+10, true);
			this.sprite.loop = true;
		}
		 // A halfHeight of 80 gives scale 0.1.
		 sprite.setScale(halfHeight/800);
		 if(this.staysDown) {
			 wantsAnimation=true;
		 }
		
	}


}
