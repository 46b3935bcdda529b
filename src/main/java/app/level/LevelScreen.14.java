/*
 * Builds and runs a physics level: loader methods read properties from map objects, create Box2D
 * bodies, fixtures and joints in the world, wrap them in sprites or ropes added to render layers,
 * and register each result in id-keyed maps. Those maps are the shared state, because joint
 * loaders look up bodies, anchors and ropes by the ids they name, so the referenced objects must
 * be loaded first. At runtime, update() drains trigger events from the contact listener and passes
 * each one through applyAction into activatePart. activatePart finds the target by id, toggles,
 * retunes or detaches it, and then calls resetTrigger. Map positions and sizes are divided by 100
 * to get physics units.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.strict.mkenin.melletia.MelleTiaGame;

import app.game.WorldContactListener;

import d1.f_2;
import d1.i_2;

import java.util.HashMap;
import java.util.Map;
import k1.m_2;
import camera.LevelCamera;
import melletia.ui.Focus;
import melletia.ui.Hud;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.BodySprite;
import app.melletia.enemy.Entity;
import app.melletia.enemy.PathMover;
import app.melletia.enemy.PathPlatform;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.Rope;
import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.SkeletonEnemy;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.AnimState;
import app.melletia.enemy.HauntedGhost;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.Zombie;

public class LevelScreen extends BaseScreen {

	
    f_2 backSprite;
    /**
     * One entity group per render layer; the loaders add to layers[layer], so the layer index
     * taken from the map must fit this array.
     */
    private v1.a_2<Entity>[] layers;
    /**
     * Collects the angle trackers that loadSpring2 creates for springs carrying a connectto
     * property.
     */
    private v1.a_2<AngleTracker> actorGroupList5 = new v1.a_2<AngleTracker>();
    Hud scoreLabel;
    
    f_2 endMarker;
    Hud groundActor;
    Hud statusLabel;
    Hud coinActor;
 	Hud goalActor;
 	Hud livesLabel;
 	Hud timerLabel;
 	Hud[] hudButtons;
    m_2[] anchorPoints;
	boolean bossActive = false;
    
    float elapsed;
    private World world;

	LevelCamera camera4;

     
    i_2[] animations;
    
    
    /** Physics objects **/

    Body anchorBody;
    
    t1.b_2[] decals;

    
    f_2 ropeSprite;
    
    /**
     * Id-keyed registries filled while loading; activatePart checks actorMap, boxesById,
     * createLamp, actorsById, blocksById and chains in that order, so an id present in two of them
     * only ever reaches the first.
     */
    Map<Integer, Lamp> blocksById = new HashMap<Integer, Lamp>();
    Map<Integer, FlameJet> actorsById = new HashMap<Integer, FlameJet>();
    Map<Integer, SpikeTrap> createLamp = new HashMap<Integer, SpikeTrap>();
    Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();
    /**
     * Bodies from loadBox and loadShip, stored under their map id; joint loaders, springs and
     * triggers all find bodies through this map.
     */
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
    Map<Integer, Rope> pilesById = new HashMap<Integer, Rope>();
    /**
     * Joints that triggers can retune or remove; once an entry is removed on detach, later
     * triggers with that id fall through to the body branch of activatePart.
     */
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
    Map<Integer, FoldPlatform> boxesById = new HashMap<Integer, FoldPlatform>();
    Map<Integer, Cooldown> actorMap = new HashMap<Integer, Cooldown>();
    
   	Map<Integer, AttachedSprite> chains = new HashMap<Integer, AttachedSprite>();
    
    
    Focus dialog = null;
    boolean adShown = false;
	int buttonbackIndex = -1;
	f_2 allTextImage;
	

    float cameraShift;

	boolean dirty = false;
	

	WorldContactListener camera3;
	
	Segment[] gameOverLayouts;
	
	int connectPointId = -1;
	boolean started = false;
	boolean finished = false;
	int activePointer = -1;
	

	float accumulatedTime = 0;
    



	/**
	 * Attaches an already loaded rope (found in pilesById under this object's id) to other bodies
	 * at one or both of its ends.
	 */
	void connectJoints(f1.b_2 mapObject) {
		int id = (Integer)mapObject.a().b("id");
		Rope piles = pilesById.get(id);
		
		// The start end ties the rope's last segment to the target; the target is looked up first
		// among anchors, whose stored offset becomes the point, then among plain bodies, whose q()
		// is used.
		if (mapObject.a().a("connectstart")){
			int connectId = (Integer)mapObject.a().b("connectstart");
			if (connectId >= 0){
				m_2 connectPoint = new m_2(0, 0);
				Body connectBody = null; 
				BodyOffset bo = anchors.get(connectId);
				if (bo != null){
					connectBody = bo.getBody();
					connectPoint = bo.getOffset();
				}
				if (connectBody == null) {
					connectBody = bodiesById.get(connectId);
					connectPoint = connectBody.q();
				}
				q1.h_2 def = new q1.h_2();
				Entity pile = piles.getLastSegment();
					   
				
				// Example: a last segment of length 16.67 gives 0.1667 here; the connectend branch
				// writes the negated value, -0.1667, for the first segment.
				def.e.c = piles.getLength(pile)/100f;
				def.f.m(connectBody.i(connectPoint));
				def.b = piles.getBody(pile);
				def.c = connectBody;
				def.d = false;
				
				// Motor and limit properties are read from the same keys for both ends, so a rope
				// tied at both ends gets identical settings on each joint.
				if (mapObject.a().a("motor"))
					def.k =  (Boolean)mapObject.a().b("motor");
				 
				if (mapObject.a().a("motorspeed")){
					def.l = (Float)mapObject.a().b("motorspeed");
				}
				if (mapObject.a().a("motorpower"))
					def.m = (Float)mapObject.a().b("motorpower");

				if (mapObject.a().a("enablelimit"))
					def.h = (Boolean)mapObject.a().b("enablelimit");
		 
				// Both limits default to 0 when the property is absent.
				float upLimit  = 0;
				if (mapObject.a().a("uplimit")){
					upLimit = (Float)mapObject.a().b("uplimit");
				}
				float downLimit  = 0;
				if (mapObject.a().a("downlimit")){
					downLimit = (Float)mapObject.a().b("downlimit");
				}
				def.j = upLimit;
				def.i = downLimit;
		 
				
				Joint joint = world.e(def);
					 
				// Stored under the target's id rather than the rope's, so a trigger naming that
				// target id reaches this joint.
				jointsById.put(connectId, joint);
			}
		}
		
		// The end branch repeats the start branch but uses the rope's first segment and the
		// negated length.
		if (mapObject.a().a("connectend")){
			int connectId = (Integer)mapObject.a().b("connectend");
			if (connectId >= 0){
				 m_2 connectPoint = new m_2(0, 0);
				 Body connectBody = null; 
				 
				 BodyOffset bo = anchors.get(connectId);
				 
				 if (bo != null){
					 connectBody = bo.getBody();
					 connectPoint = bo.getOffset();
				 }
				 if (connectBody == null) {
					 connectBody = bodiesById.get(connectId);
					 connectPoint = connectBody.q();
				 }
				 

				q1.h_2 def = new q1.h_2();
				 
				Entity pile = piles.getFirstSegment(); 
				def.e.c = -piles.getLength(pile)/100f;
				
				def.f.m(connectBody.i(connectPoint));
				def.b = piles.getBody(pile);
				def.c = connectBody;
				def.d = false;
				 
				if (mapObject.a().a("motor"))
					def.k =  (Boolean)mapObject.a().b("motor");
				 
				if (mapObject.a().a("motorspeed")){
					def.l = (Float)mapObject.a().b("motorspeed");
				}
				if (mapObject.a().a("motorpower"))
					def.m = (Float)mapObject.a().b("motorpower");

				if (mapObject.a().a("enablelimit"))
					def.h = (Boolean)mapObject.a().b("enablelimit");
		 
				float upLimit  = 0;
				if (mapObject.a().a("uplimit")){
					upLimit = (Float)mapObject.a().b("uplimit");
				}
				float downLimit  = 0;
				if (mapObject.a().a("downlimit")){
					downLimit = (Float)mapObject.a().b("downlimit");
				}
				def.j = upLimit;
				def.i = downLimit;
		 
				
				Joint joint = world.e(def);
					 
				jointsById.put(connectId, joint);
			}
		}
	}
	
	
	/**
	 * Links the body with this object's id to the body named by connectto at the first body's q()
	 * point; ids of 0 or below and unknown ids add nothing, and the joint is not put in
	 * jointsById, so triggers never reach it.
	 */
	void addDistanceJoint(f1.b_2 mapObject){
		int id = (Integer) mapObject.a().b("id");
		Body bodyA = bodiesById.get(id);
		if (mapObject.a().a("connectto")){
			int connectToId = (Integer)mapObject.a().b("connectto");
			if (connectToId > 0){
				Body connectBody = bodiesById.get(connectToId);
				if (connectBody != null){
					q1.j_2 def = new q1.j_2();
					def.d = false;
					def.a(bodyA, connectBody, bodyA.q());
			        world.e(def);
				}
			}
		 }
	}
	
	
	
    void loadRope(f1.b_2 mapObject, int layer){

    	// Position is scaled here, while width is only halved and height kept raw; the
    	// buildRopeChain call divides them by 100, and Rope receives the unscaled half width and
    	// spacing.
    	float roomX = (Float)mapObject.a().b("x") / 100f;
    	float roomY = (Float)mapObject.a().b("y") / 100f;
    	float roomWidth = (Float)mapObject.a().b("width") / 2;
        float roomHeight = (Float)mapObject.a().b("height");
        
        float ropeLength = roomHeight / 1.5f;
    	
        // split the rope into segments of roughly 17 units each
    	int size = (int)((ropeLength / 17f) + 0.5f);
        // Example: height 300 gives ropeLength 200, size (int)(11.76 + 0.5) = 12, and spacing 200
        // / 12 ≈ 16.67, so twelve segments exactly fill the length.
        float spacing2 = ropeLength / size;

    	// Defaults when the map omits them: no collisions, weight multiplier 1, damping 0.5.
    	boolean collisions = false;
    	
    	if (mapObject.a().a("collisions")){
    		collisions = (Boolean)mapObject.a().b("collisions");
    	}
    	
    	float weightMul = 1.0f;
    	if (mapObject.a().a("weightMul")){
    		weightMul = (Float)mapObject.a().b("weightMul");
    	}
    	
    	float damping = 0.5f;
    	if (mapObject.a().a("damping")){
    		damping = (Float)mapObject.a().b("damping");
    	}
    	
        float rotation = ((i1.a_2)mapObject).e();

        // Both rope textures are queued with the asset manager before the chain and its Rope are
        // built.
        MelleTiaGame.assetManager.load("ropePart.png", "rope");
        MelleTiaGame.assetManager.load("ropeEnd.png", "ropeEnd");

        Body[] bodies = this.buildRopeChain(roomX, roomY, roomHeight / 100f, roomWidth / 100f, spacing2 / 100f, rotation, size, collisions, weightMul, damping);
        
        Rope rope = new Rope(bodies, roomWidth, spacing2);
        
        this.layers[layer].b(rope);
        // Registered under the map id so connectJoints can later find the rope and tie its ends.
        pilesById.put((Integer)mapObject.a().b("id"), rope);
    }

    
	/**
	 * Routes one trigger to whatever owns groupId: a registered actor, a joint, or the object
	 * stored on a body, and then resets triggerId9.
	 */
	void activatePart(int groupId, boolean detach, boolean reverse, float speed, int triggerId9) {
    
    	// done is true only when actorMap handles the id; in the joint branches it is reused to
    	// mean that the motor was retuned, which skips the toggle.
    	boolean done = actorMap.containsKey(groupId);
    	if (done){
    		Cooldown actorGroup = actorMap.get(groupId);
          	actorGroup.activate();
    	} else if (boxesById.containsKey(groupId)){
    		FoldPlatform box = boxesById.get(groupId);
    		box.refold();
        } else if (createLamp.containsKey(groupId)){
    		createLamp.get(groupId).cycle();
    	} else if (actorsById.containsKey(groupId)){
    		FlameJet actor = actorsById.get(groupId);
    		actor.togglePause();
        } else if (blocksById.containsKey(groupId)){
    		Lamp block = blocksById.get(groupId);
    		block.toggle();
        } else if (chains.containsKey(groupId)){
    		AttachedSprite chain = chains.get(groupId);
    		chain.visible = !chain.visible;
        } else {


	        Joint joint = jointsById.get(groupId);
	        
	        if (joint != null) {
	            // Detaching calls A(false) on the body when u() reports true, then removes the
	            // joint from the world and from the map, so it cannot be retuned later.
	            if (detach) {
	                Body body = bodiesById.get(groupId);
	                if (body != null) {
	                    if (body.u())
	                        body.A(false);
	                }
	                
	                world.n(joint);
	                jointsById.remove(groupId);
	                
	            } else if (joint.getClass() == RevoluteJoint.class){
	                Body body = bodiesById.get(groupId);
	                if (body != null) {
	                    if (body.u())
	                        body.A(false);
	                }
	                
	                // Example: with i() true and speed 2, j() gets h() * 2 and done becomes true,
	                // so nothing is toggled; with speed -1 and reverse false, done stays false and
	                // g() flips i(), which makes a negative speed a pure toggle.
	                if (speed >= 0){
	                    if (((RevoluteJoint)joint).i()){
	                        ((RevoluteJoint)joint).j(((RevoluteJoint)joint).h() * speed);
	                    }
	                }
	                
	
	                if (reverse){
	                    if (((RevoluteJoint)joint).i()){
	                        ((RevoluteJoint)joint).j(-((RevoluteJoint)joint).h());
	                    }
	                }
	                
	                // Retuning only counts as done when i() is true; with i() false, the same call
	                // flips it instead.
	                if (reverse || speed >= 0){
	                    if (((RevoluteJoint)joint).i()){
	                        done = true;
	                    }
	                }
	                if (!done)
	                	((RevoluteJoint)joint).g(!((RevoluteJoint)joint).i());
	
	            } else if (joint.getClass() == PrismaticJoint.class){
	                // Prismatic joints follow the same speed, reverse and toggle rules, but skip
	                // the body step that the revolute branch performs.
	                if (speed >= 0){
	                    if (((PrismaticJoint)joint).i()){
	                        ((PrismaticJoint)joint).j(((PrismaticJoint)joint).h() * speed);
	                    }
	                }
	                
	
	                if (reverse){
	                    if (((PrismaticJoint)joint).i()){
	                        ((PrismaticJoint)joint).j(-((PrismaticJoint)joint).h());
	                    }
	                }
	                
	                if (reverse || speed >= 0){
	                    if (((PrismaticJoint)joint).i()){
	                        done = true;
	                    }
	                }
	                if (!done)
	                	((PrismaticJoint)joint).g(!((PrismaticJoint)joint).i());
	            }
	        } else {
	            // Without a joint, the body's o() value picks the action: moving objects toggle
	            // movement, enemies toggle active, and body sprites toggle visibility; unknown ids
	            // and other types do nothing.
	            Body body = bodiesById.get(groupId);
	            if (body != null) {
	                Object o = body.o();
	                
	                if (o instanceof PathPlatform)
	                	((PathPlatform)o).toggleMoving();
	                else if (o instanceof PathMover)
	                	((PathMover)o).toggleMoving();
	                else if (o instanceof Zombie)
	                	((Zombie)o).active = !((Zombie)o).active;
	                else if (o instanceof SkeletonEnemy)
	                	((SkeletonEnemy)o).active = !((SkeletonEnemy)o).active;
	                else if (o instanceof HauntedGhost)
	                	((HauntedGhost)o).active = !((HauntedGhost)o).active;
	                else if (o instanceof BodySprite)
	                	((BodySprite)o).visible = !((BodySprite)o).visible;
	            }
	        }
        }
        

        // Runs on every call, whichever branch handled the id and also when none did.
        resetTrigger(triggerId9);
    }

	/**
	 * Creates a joint from the body with this object's id to the connectto target, which is
	 * searched among anchors, then bodies, then anchorBody, so a target id that is not found still
	 * gets pinned.
	 */
	void addRevoluteJoint(f1.b_2 mapObject) {
		int id = (Integer)mapObject.a().b("id");
	    Body bodyA = bodiesById.get(id);
        if (mapObject.a().a("connectto")){
	    	int connectToId = (Integer)mapObject.a().b("connectto");
	    	if (connectToId >= 0) {
	    		
	    		BodyOffset bo = anchors.get(connectToId);
	    		
	    		
	    		Body connectBody = null;
				if (bo != null) {
					connectBody = bo.getBody();
				} 
				if (connectBody == null) {
					connectBody = bodiesById.get(connectToId);
				} 
				if (connectBody == null) {
					// fall back to the anchor body
					connectBody = this.anchorBody;
				} 
				
	    		if (connectBody != null) {
		    		q1.h_2 def = new q1.h_2();
		    		
		    		// With anchorBody as the target, it is passed first and bodyA second;
		    		// otherwise bodyA comes first. Both use bodyA's q() point.
		    		if (connectBody == this.anchorBody)
		    			def.a(connectBody, bodyA, bodyA.q());
		    		else
		    			def.a(bodyA, connectBody, bodyA.q());
		    		
		            def.d = false;
		            
		        	if (mapObject.a().a("motor"))
		        		def.k = (Boolean)mapObject.a().b("motor");
		         
		        	 
		        	if (mapObject.a().a("motorspeed")){
		        		def.l = (Float)mapObject.a().b("motorspeed");
			        }
		        	if (mapObject.a().a("motorpower"))
		        		def.m = (Float)mapObject.a().b("motorpower");
		
		        	// When the motor property is true, y(true) is called on bodyA before the joint
		        	// is built.
		        	if (def.k)
		        		bodyA.y(true);
		        	

		        	if (mapObject.a().a("enablelimit"))
			    		def.h = (Boolean)mapObject.a().b("enablelimit");
			 
		        	float upLimit  = 0;
		        	if (mapObject.a().a("uplimit")){
		        		upLimit = (Float)mapObject.a().b("uplimit");
		        	}
		        	float downLimit  = 0;
		        	if (mapObject.a().a("downlimit")){
		        		downLimit = (Float)mapObject.a().b("downlimit");
		        	}
		        	def.j = upLimit;
		        	def.i = downLimit;
			 
		        	def.d = false;
					Joint joint = world.e(def);
					
					// Stored under this object's own id, so activatePart with that id can retune
					// or detach it.
					jointsById.put((Integer)mapObject.a().b("id"), joint);

	    		}
	     	}

		}	
 	}
	
	
	/**
	 * Like addRevoluteJoint, but only anchors give a motor-capable joint at the anchor's stored
	 * offset; a plain body target instead gets the q1.j_2 kind at bodyA's q() point, and a
	 * connectto of 0 or below adds nothing.
	 */
	void addJoint2(f1.b_2 mapObject){
		int id = (Integer) mapObject.a().b("id");
	    Body bodyA = bodiesById.get(id);
        if (mapObject.a().a("connectto")){
	    	int connectToId = (Integer)mapObject.a().b("connectto");
	    	if (connectToId > 0){
	    		BodyOffset bo = anchors.get(connectToId);
	    		
	    		Body connectBody = null;
				if (bo != null)
					connectBody = bo.getBody();
		
				if (connectBody != null) {
		    		q1.h_2 def = new q1.h_2();
		    		
		    		def.a(bodyA, connectBody, bo.getOffset());
		            def.d = false;
		            
		        	if (mapObject.a().a("motor"))
		        		def.k = (Boolean)mapObject.a().b("motor");
		         
		        	 
		        	if (mapObject.a().a("motorspeed")){
		        		def.l = (Float)mapObject.a().b("motorspeed");
			        }
		        	if (mapObject.a().a("motorpower"))
		        		def.m = (Float)mapObject.a().b("motorpower");
		
		        	if (def.k)
		        		bodyA.y(true);
		        	

		        	if (mapObject.a().a("enablelimit"))
			    		def.h = (Boolean)mapObject.a().b("enablelimit");
			 
		        	float upLimit  = 0;
		        	if (mapObject.a().a("uplimit")){
		        		upLimit = (Float)mapObject.a().b("uplimit");
		        	}
		        	float downLimit  = 0;
		        	if (mapObject.a().a("downlimit")){
		        		downLimit = (Float)mapObject.a().b("downlimit");
		        	}
		        	def.j = upLimit;
		        	def.i = downLimit;
			 
					Joint joint = world.e(def);
					
					jointsById.put((Integer)mapObject.a().b("id"), joint);

				    
		        } else {
		        	// Reached when no anchor exists for the id; an unknown body id leaves the
		        	// object unconnected.
		        	Body connectBody3 = bodiesById.get(connectToId);
		        	
		    		if (connectBody3 != null) {
		    			q1.j_2 def = new q1.j_2();
		    			
		    			def.d = false;
		    			def.a(bodyA, connectBody3, bodyA.q());
		    	        Joint pj = world.e(def);
		    			
		    	        jointsById.put((Integer)mapObject.a().b("id"), pj);
		    		}
		        }
	 		}
		}	    		
	}
	
	/**
	 * Builds a dynamic box body with a sprite, sized from the map's full width and height.
	 */
	void loadBox(f1.b_2 mapObject, int layer) {

        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        float rotation = 0;
        i_2 image = null;
        
        if (mapObject.getClass() == i1.a_2.class){
        	i1.a_2 imageObject  = (i1.a_2)mapObject;
            image = imageObject.f();
            rotation = imageObject.e();
        }

        float theX1 = (Float)mapObject.a().b("x") / 100f;
    	float theY1 = (Float)mapObject.a().b("y") / 100f;

        // Halved first: the shape takes half-extents, and BodySprite receives these halves
        // unscaled.
        float width = ((Float) mapObject.a().b("width")) / 2;
        float height = ((Float) mapObject.a().b("height")) / 2;

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        
        PolygonShape shape3 = new PolygonShape();
        shape3.g(width / 100f, height / 100f);
        fixtureDef.a  = shape3;

        float weightMul = 1.0f;
    	if (mapObject.a().a("weightMul")){
    		weightMul = (Float)mapObject.a().b("weightMul");
    	}
    	
    	float frictionMul = 1.0f;
    	if (mapObject.a().a("frictionMul")){
    		frictionMul = (Float)mapObject.a().b("frictionMul");
    	}
    	
        fixtureDef.b = 0.5f * frictionMul;
        // Example: a 100 by 60 object gives halves 50 and 30, so 50 * 30 / 2000 * 45 = 33.75,
        // times weightMul; the other value is 0.5 scaled by frictionMul.
        fixtureDef.d = width * height / 2000f * 45 * weightMul;
        
        fixtureDef.c = 0.1f;
        fixtureDef.f.a = 1 << 5;
        // Bit 5 goes in one field, and bits 8, 6, 5 and 3 (value 360) go in the other.
        fixtureDef.f.b = (1 << 8) | (1 << 6) | (1 << 5) | (1 << 3);
    	
        Body body = world.b(bodyDef);
        body.d(fixtureDef).g("box");

        body.B(0);
        body.A(false);
        body.y(false);
        positionBody(body, theX1, theY1, width / 100f, height / 100f, rotation);
        
        // shape3.a() is called only after body.d() has used fixtureDef; the shape is not touched
        // again.
        shape3.a();
        
        Entity sprite2 = new BodySprite(body, width, height, image);

        this.layers[layer].b(sprite2);
        
        body.G(sprite2);

        bodiesById.put((Integer)mapObject.a().b("id"), body);
	}
	

	/**
	 * Restarts the game and the attempt, then sets maxPull and accumulatedTime back to their
	 * starting values (4 and 0).
	 */
	public void reset2() {
		game.restart();
		handleAttempt(true);
		maxPull = 4f;
		accumulatedTime = 0;
	}

	float maxPull = 4;

    float accumulator = 0;


	/**
	 * Hangs the body with this id on a spring joint, pinned either to a movewith body or to a new
	 * connect point, and optionally adds an AngleTracker.
	 */
	void loadSpring2(f1.b_2 mapObject) {
	    int groupId  = (Integer)mapObject.a().b("id");
	    Body body = bodiesById.get(groupId);
        
	    float width = (Float)(mapObject.a().b("width"));
        float height = (Float)(mapObject.a().b("height"));

    	// Example: height 80 gives the local point (0, -0.4), half the height below the body
    	// origin in physics units, passed through body.r().
    	m_2 p = body.r(new m_2(0, -height / 2 / 100f));
        

        int moveId = -1;
    	if (mapObject.a().a("movewith")){
    		moveId = (Integer)mapObject.a().b("movewith");
    	}
    

    	Body otherBody = null;
    	if (moveId >= 0)
            otherBody = bodiesById.get(moveId);
    	
        // When no movewith body is found, a connect point is added at p and its body is taken from
        // anchors under connectPointId.
        if (otherBody == null) {
        	this.addConnectPoint(p.b, p.c, connectPointId + 1000, -1);
        	otherBody = this.anchors.get(connectPointId).getBody();
        }
    	
        float springPower = 1;
    	if (mapObject.a().a("springpower")){
    		springPower = (Float)mapObject.a().b("springpower");
    	}
		float leftAngle = 0;
		if (mapObject.a().a("leftangle")){
			leftAngle = (Float)mapObject.a().b("leftangle");
		}
		float rightAngle = 0;
		if (mapObject.a().a("rightangle")){
			rightAngle = (Float)mapObject.a().b("rightangle");
		}
		
        // createJoint receives the angles in radians, while setRange below keeps the degree values
        // from the map.
        createJoint(body, groupId, otherBody, p, (float)Math.toRadians(leftAngle), (float)Math.toRadians(rightAngle), springPower);
        
        if (mapObject.a().a("connectto")){
 			int otherId = (Integer)mapObject.a().b("connectto");
 			
 			boolean reverse = false;
 			if (mapObject.a().a("reverse"))
 				reverse = (Boolean)mapObject.a().b("reverse");
 			
 			
 			// needsReset is true only when rightangle is absent or 0.
 			boolean needsReset = rightAngle == 0;
 			
        	AngleTracker actorGroup2 = new AngleTracker(body, otherId, reverse, needsReset);
            // lastState keeps this spring's own id, while otherId names the connectto target.
            actorGroup2.lastState = groupId;
            
        	if (mapObject.a().a("destroy"))
        		actorGroup2.flag = (Boolean)mapObject.a().b("destroy");
            
        	if (mapObject.a().a("unclicktrigger"))
        		actorGroup2.index = (Integer)mapObject.a().b("unclicktrigger");

        	actorGroup2.setRange(leftAngle, rightAngle);

 			this.actorGroupList5.b(actorGroup2);
 		}
		
        
        
	}

	
	/**
	 * Maps the AnimState fields onto activatePart: typeId is the group, flipped means detach, and
	 * frameIndex is the trigger to reset.
	 */
	void applyAction(AnimState a) {
 		activatePart(a.typeId, a.flipped, a.reverse, a.speed, a.frameIndex);
 	}
	
	/**
	 * Handles the trigger events collected by the contact listener since the last call, then
	 * clears them.
	 */
	void update() {
		
		v1.a_2<WorldContactListener.TriggerEvent> events = camera3.getTriggerEvents();
		if (events.c > 0){
			for (int i = 0; i < (events.c); i++) {
				
				AnimState a = events.get(i).trigger;
				
				int groupId = a.priority;
				// An event fires when its priority id is negative or names no known body, or when
				// the contacting body is exactly that body, so body-bound triggers ignore other
				// contacts.
				if (groupId < 0 || !bodiesById.containsKey(groupId) || events.get(i).body == bodiesById.get(a.priority)){
					// A trigger that is both paused and repeat is skipped; any other one fires and
					// is then marked paused.
					if (!a.paused || !a.repeat){
						if (events.get(i).body != null){
							events.get(i).body.y(true);
						}
		                
		        		applyAction(a);
		        		resetTrigger(a.nextFrame);
		        		a.paused = true;
					}
				}
			}
		}
		
		// Cleared even when nothing fired, so no event is processed twice.
		camera3.clearTriggers();
	}
	



	
	/**
	 * Builds a moving platform body whose shape can be trimmed at each end by startdx and enddx.
	 */
	void loadShip(f1.b_2 mapObject, int layer){
    
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        float rotation = 0;
        i_2 image = null;
        
        if (mapObject.getClass() == i1.a_2.class){
        	i1.a_2 imageObject  = (i1.a_2)mapObject;
            image = imageObject.f();
            rotation = imageObject.e();
        }

        float theX1 = (Float)mapObject.a().b("x") / 100f;
    	float theY1 = (Float)mapObject.a().b("y") / 100f;

        float width = ((Float) mapObject.a().b("width")) / 2;
        float height = ((Float) mapObject.a().b("height")) / 2;

        float startDx = 0;
    	if (mapObject.a().a("startdx")){
    		startDx = (Float)mapObject.a().b("startdx");
    	}
        float endDx = 0;
    	if (mapObject.a().a("enddx")){
    		endDx = (Float)mapObject.a().b("enddx");
    	}
    	


        
    	// A connectto property makes the body dynamic so that joints can move it; without one it
    	// is kinematic.
    	if (mapObject.a().a("connectto")){
        	bodyDef.type = BodyDef.BodyType.DynamicBody;
    	} else {
            bodyDef.type = BodyDef.BodyType.KinematicBody;
    	}
            
        float weightMul = 1.0f;
    	if (mapObject.a().a("weightMul")){
    		weightMul = (Float)mapObject.a().b("weightMul");
    	}
        

        float friction = 0.8f;

        // Example: width 400 (half 200), startdx 40 and enddx 20 give theWidth 2.0 - 0.2 - 0.1 =
        // 1.7 and shift x by 0.4; the shape height is 80% of the half height.
        float theX = theX1 + startDx / 100f;

        float theHeight = (height * 0.8f) / 100f;
        float theWidth = width/100f - startDx / 2 / 100f - endDx / 2/ 100f;

        PolygonShape shape1 = new PolygonShape();
        shape1.g(theWidth, theHeight);
        fixtureDef.a = shape1;

    	int z = 5;
        fixtureDef.f.a = 1 << z;
        fixtureDef.b = friction;
        // Density uses the untrimmed halves, so trimming the ends does not change this value.
        fixtureDef.d = width * height / 9000f * weightMul;
        fixtureDef.c = 0.1f;
    	
        Body body = world.b(bodyDef);
        body.d(fixtureDef).g("shipi");

        body.A(false);
        body.y(false);
        
        positionBody(body, theX, theY1, theWidth, height / 100f, rotation);

        shape1.a();
        
        BodySprite sprite2 = new BodySprite(body, width, height, image);
        // Sprite visibility is taken from mapObject.b(), and activatePart can toggle it later
        // through the body branch.
        sprite2.visible = mapObject.b();
        this.layers[layer].b(sprite2);
        
        body.G(sprite2);
        bodiesById.put((Integer)mapObject.a().b("id"), body);
	}
}
