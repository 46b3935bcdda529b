/*
 * Builds a level's physics bodies and actors from map objects. Each add method reads the object's
 * pixel-based properties and scales positions and sizes by 1/100 into world units. Where the actor
 * needs one, it creates a Box2D body, then loads the actor's assets and appends the actor to
 * layers[layerToAdd]. Bodies, flames and fold platforms are also recorded in maps keyed by the
 * object's "id", so addJoint can later connect bodies created earlier. Each body's user data is
 * set to its actor, and findObjectByBody walks the layers to map a body back to its entity.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.MelleTiaGame;

import audio.Audio;

import d1.f_2;
import d1.i_2;

import app.melletia.enemy.AnimState;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.BodySprite;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FinishFlag;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.Rope;
import app.melletia.enemy.Witch;
import app.melletia.enemy.Zombie;

import f1.b_2;

import java.util.HashMap;
import java.util.Map;

import k1.m_2;

import map.TmxMap;

import p1.c_2;

import melletia.ui.AlignedText;

/**
 * Level screen. The methods below turn the map objects of a level into physics bodies and actors.
 */
public class LevelScreen extends BaseScreen {

	/**
	 * level tile map
	 */
	private TmxMap tiledMap;
	/**
	 * box2d world
	 */
	private World world;
	/**
	 * array of the layers
	 */
	private v1.a_2<Entity>[] layers;

	/**
	 * Every FinishFlag created by addSpawner is kept here as well as in its layer.
	 */
	private v1.a_2<FinishFlag> movingItems = new v1.a_2<FinishFlag>();
	/**
	 * Starts at 0 and is only ever lowered, by addSpawner, to posx + 246 when that sum is smaller.
	 */
	float levelWidth = 0;
	
	/**
	 * Builds a dynamic witch body from the object's rectangle. Map x/y are the rectangle's corner
	 * in pixels, and the body is placed at corner plus half extent so the box is centred on the
	 * rectangle. For example, x=300 and width=80 give posx 3.0 and backbuffx 0.4, so the body
	 * centre is at 3.4.
	 */
	void addEnemy(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
        // Halved to get half extents, because setAsBox takes half width and half height; the
        // halved pixel values are also what Witch receives.
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height") / 2;

        PolygonShape polygonShape = new PolygonShape();

        float backbuffx = width / 100f;
        float backbuffy = height / 100f;
        polygonShape.setAsBox(backbuffx, backbuffy);

        //------set up physical properties of fixture---
        fixtureDef.a = polygonShape;

        fixtureDef.f.a = 512;
        fixtureDef.f.b = 46;

        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.2f;
        fixtureDef.c = 0f;
        bodyDef.b.l(posx + backbuffx, posy + backbuffy);

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("enemy");
        body.A(true);
        body.y(true);
        body.B(0);
        polygonShape.a();
        
        // Assets are queued every time a witch is added, even when several witches share the same
        // keys.
        MelleTiaGame.assetManager.loadSpriter("Monsters/witch/witch.scml", "witch");
        MelleTiaGame.assetManager.loadSound("sounds/witch.mp3","witch");

        Witch witch = new Witch(body, width, height);
        // attackRange keeps its Witch default unless "limity" is present; when it is, the value is
        // scaled like a position, so 250 becomes 2.5.
        if (object.a().a("limity")) {
        	witch.attackRange = ((float) object.a().b("limity")) / 100f;
        }
        float moveX = object.a().a("movex") ? ((float) object.a().b("movex")) / 100f : 0;
        float moveY = object.a().a("movey") ? ((float) object.a().b("movey")) / 100f : 0;
        // Movement offsets are scaled to world units, while "time" is used as given and defaults
        // to 1; pause comes from the surrounding screen.
        float moveTime = object.a().a("time") ? (float) object.a().b("time") : 1;
        witch.setMovement(moveX, moveY, moveTime, pause);
        // The poison assets load whenever the "shoot" key is present, even if its value is false.
        if (object.a().a("shoot")) {
        	witch.active = (boolean) object.a().b("shoot");
        	MelleTiaGame.assetManager.loadTexture("greenpoison.png", "greenpoison");
            MelleTiaGame.assetManager.loadTexture("poisonsmoke.png", "poisonsmoke");
            MelleTiaGame.assetManager.loadSound("sounds/poison.mp3","poison");
        }
        if (object.a().a("haunt")) {
        	witch.haunting = (boolean) object.a().b("haunt");
        }
        layers[layerToAdd].b(witch);
        body.setUserData(witch);
        // Registered by map id so addJoint can find this body; a later object with the same id
        // replaces it.
        bodiesById.put((Integer) object.a().b("id"), body);
    }
	
	/**
	 * Places a static 0.8 by 0.8 world-unit square (80 pixels) at the object's corner plus 0.4,
	 * which centres it on an 80-pixel cell whatever the object's own size. The pickup is kept in
	 * bumpers as well as in its layer.
	 */
	void addLamp(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        float posx = (float) object.a().b("x") / 100f + 0.4f;
        float posy = (float) object.a().b("y") / 100f + 0.4f;

        bodyDef.b.l(posx, posy);//position of the pickup

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(0.4f, 0.4f);
        fixtureDef.a = polygonShape;//give the shape to the fixture
        fixtureDef.e = false;
        fixtureDef.f.a = 16;//which category the fixture belongs to
        fixtureDef.f.b = 8;//with what types of category its going to collide
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
    
        polygonShape.a();             //dispose polygonShape

        MelleTiaGame.assetManager.loadTexture("extralive.png", "extralive");
        ExtraLifePickup bumper = new ExtraLifePickup(body, 40, 40);
        // showAd runs only when "ads" is present and true, so a missing key and false behave the
        // same.
        if (object.a().a("ads") && (boolean) object.a().b("ads")) {
        	bumper.showAd();
        }
        bumpers.b(bumper);
        layers[layerToAdd].b(bumper);
        body.setUserData(bumper);
	}

    /**
     * Builds a box whose density grows with its area. Half extents in pixels are multiplied and
     * divided by 15000, then scaled by "weightMul". For example, a 100 by 60 object gives halves
     * 50 and 30, so density is 1500/15000 = 0.1 with the default multiplier.
     */
    void addBox(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();
        i_2 layerFromObject = null;
        float angle = 0;
        // The layer and angle are taken only when the object's class is exactly i1.a_2; a subclass
        // fails this equality test and keeps null and 0.
        if(object.getClass() == i1.a_2.class) {
        	layerFromObject = ((i1.a_2) object).f();
        	angle = ((i1.a_2) object).e();
        }
        float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height") / 2;
        // A missing "static" key means the same as false: a dynamic body with the dynamic category
        // value 32.
        if (object.a().a("static")) {
            if ((boolean) object.a().b("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
                fixtureDef.f.a = 2;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.f.a = 32;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            fixtureDef.f.a = 32;
        }
        // The "groundcollide" override below rewrites f.b, so this check is repeated after it to
        // make "collisions" false win whenever both keys are set.
        if (object.a().a("collisions") && !(boolean) object.a().b("collisions")) {
            fixtureDef.f.b = 64;
        }
        float densityMul = 1f;
        float frictionMul = 1f;
        if (object.a().a("weightMul")) densityMul = (float) object.a().b("weightMul");
        if (object.a().a("frictionMul")) frictionMul = (float) object.a().b("frictionMul");
        PolygonShape polygonShape = new PolygonShape();

        float backbuffx = width / 100f;
        float backbuffy = height / 100f;
        polygonShape.setAsBox(backbuffx, backbuffy);
        fixtureDef.a = polygonShape;
        fixtureDef.b = 0.2f * frictionMul;
        fixtureDef.d = ((width * height)/15000f) * densityMul;
        fixtureDef.c = 0.1f;
        if (object.a().a("groundcollide") && !(boolean) object.a().b("groundcollide")) {
        	fixtureDef.f.a = 32;
            fixtureDef.f.b = 488;
        }        
        if (object.a().a("collisions") && !(boolean) object.a().b("collisions")) {
            fixtureDef.f.b = 64;
        }
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");
        
        // Fixed rotation defaults to false when the key is absent.
        if (object.a().a("fixedrotation")) {
            body.A((boolean) object.a().b("fixedrotation"));
        } else {
        	body.A(false);
        }
        body.y(false);
        
        // Positioning is done after the fixture exists, passing the half extents and the angle
        // read from the object.
        placeRotatedBody(body, posx, posy, backbuffx, backbuffy, angle);

        polygonShape.a();
        BodySprite bodySprite = new BodySprite(body, width, height, layerFromObject);
        layers[layerToAdd].b(bodySprite);
        body.setUserData(bodySprite);
        bodiesById.put((Integer) object.a().b("id"), body);
    }
    
    /**
     * Unlike body-based actors, a spawner stays in map pixels: nothing is divided by 100, and the
     * flag gets width height/1.68 from the halved height. The width property is read but not
     * passed on.
     */
    void addSpawner(b_2 object, int layerToAdd) {
    	float posx = (float) object.a().b("x");
        float posy = (float) object.a().b("y");
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height") / 2;
        if (posx + 123*2 < levelWidth) {
        	levelWidth = posx + 123*2;
        }
        FinishFlag flag = new FinishFlag(posx, posy, height/1.68f, height);
        layers[layerToAdd].b(flag);
    	movingItems.b(flag);
    }
    
    /**
     * A zombie's box width comes from its height: the halved height divided by 1.59. The collision
     * box uses only 80% of that width, so a 159-pixel-tall object gives half height 79.5, width 50
     * and backbuffx 0.8*50/100 = 0.4.
     */
    void addZombie(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
        // the width follows from the height, the width property is only read
        ((Float) object.a().b("width")).floatValue();
        float height = (float) object.a().b("height") / 2;
        float width = height / 1.59f;

        PolygonShape polygonShape = new PolygonShape();

        float backbuffx = 0.8f * width / 100f;
        float backbuffy = height / 100f;
        polygonShape.setAsBox(backbuffx, backbuffy);

        //------set up physical properties of fixture---
        fixtureDef.a = polygonShape;
        fixtureDef.f.a = 128;
        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.6f;
        fixtureDef.c = 0f;
        bodyDef.b.l(posx + backbuffx, posy + backbuffy);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("zombie");
        body.A(true);
        body.y(true);
        polygonShape.a();
        int skinType = 0;
        boolean fromSave = false;
        if (object.a().a("zombietype")) {
        	skinType = (int) object.a().b("zombietype");
        }
        // Zombies walk with type 1 unless "walktype" overrides it; skin type defaults to 0.
        int walkingType = 1;
        if (object.a().a("walktype")) {
        	walkingType = (int) object.a().b("walktype");
        }
        // In low-memory mode the skin is forced to 0 and the spriter pool is requested with size 1
        // instead of 200.
        if (Strings.lowMemory) {
        	skinType = 0;
        	fromSave = true;
        }
        
        MelleTiaGame.assetManager.loadSpriterPool("Monsters/zombie/zombie_pack_one.scml", "zombie", fromSave ? 1 : 200);
        MelleTiaGame.assetManager.loadSound("sounds/rvota.mp3","zombiedead");
        Zombie zombie = new Zombie(body, width, height, skinType, walkingType);
        float moveX = object.a().a("movex") ? ((float) object.a().b("movex")) / 100f : 0;
        float moveY = object.a().a("movey") ? ((float) object.a().b("movey")) / 100f : 0;
        if (object.a().a("attack")) {
        	zombie.alive = (boolean) object.a().b("attack");
        }
        if (object.a().a("stay")) {
        	zombie.staysDown = (boolean) object.a().b("stay");
        }
        float moveTime = object.a().a("time") ? (float) object.a().b("time") : 1;
        zombie.setMovement(moveX, moveY, moveTime, pause);
        // A mirrored zombie is flipped to face the other way only when it has no horizontal
        // movement or stays down.
        if (((i1.a_2) object).m()) {
        	if (moveX == 0 || zombie.staysDown) zombie.flip();
        }
        zombie.enabled = object.b();
        layers[layerToAdd].b(zombie);
        body.setUserData(zombie);
        bodiesById.put((Integer) object.a().b("id"), body);
    }
    
    /**
     * Flames have no physics body and keep map pixel coordinates. Their drawn height is derived
     * from the halved width, so an 80-pixel-wide object gives width 40 and height 65. They are
     * indexed in actorsById rather than bodiesById.
     */
    void addFlame(b_2 object, int layerToAdd) {

    	float posx = (float) object.a().b("x");
        float posy = (float) object.a().b("y");
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height");
        
    	MelleTiaGame.assetManager.loadTexture("flame.png", "flame");
    	MelleTiaGame.assetManager.loadTexture("glow.png", "glow");
    	FlameJet flame = new FlameJet(posx, posy, width, width * 1.625f);
    	// A flame starts running unless "on" is present and false, in which case it is paused once
    	// at creation.
    	if (object.a().a("on")) {
    		if (!(boolean) object.a().b("on")) {
    			flame.togglePause();
    		}
    	}
    	layers[layerToAdd].b(flame);
    	actorsById.put((Integer) object.a().b("id"), flame);
    }
    
    byte getState() {
    	return (byte) healthBar.getValue();
    }
    
    /**
     * Builds a static slab 20% of the object's half height thick along the object's bottom edge.
     * Its centre y is posy plus the full height minus twice the slab half height. For a
     * 100-pixel-tall object, the halves are 50 and 10, so y = posy + 1.0 - 0.2.
     */
    void addSpikeTrap(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();

        float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height") / 2;
        float slabHeight = height*0.2f;
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(width / 100f, slabHeight / 100f);

        bodyDef.b.l(posx + (width) / 100f, posy - (-height*2) / 100f - (slabHeight*2) / 100f);
        fixtureDef.a = polygonShape;
        fixtureDef.f.a = 2;
        fixtureDef.b = 0.8f;
        fixtureDef.c = 0.1f;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("grass");
        body.A(false);
        body.y(false);
        polygonShape.a();
        FoldPlatform trap = new FoldPlatform(body, posx, posy, width, height, FoldPlatform.STATE_NONE);
        if (((i1.a_2) object).m()) {
        	trap.mirrored = true;
        }
        // All four trap options default to off or zero when their keys are missing.
        float delay = object.a().a("delay") ? ((Float) object.a().b("delay")) : 0.0f;
        float autoTime = object.a().a("autotime") ? ((Float) object.a().b("autotime")) : 0.0f;
        boolean startOn = object.a().a("on") ? ((Boolean) object.a().b("on")).booleanValue() : false;
        trap.setup(object.a().a("stone") ? ((Boolean) object.a().b("stone")).booleanValue() : false, startOn, autoTime, delay);
        trap.enabled = object.b();
        layers[layerToAdd].b(trap);
        body.setUserData(trap);
        // The trap is stored twice, its body in bodiesById for joints and the trap itself in
        // boxesById, under the same map id.
        bodiesById.put((Integer) object.a().b("id"), body);
        boxesById.put((Integer) object.a().b("id"), trap);
        
    }
    
    /**
     * Walks layers in index order and returns the first entity whose ownsBody accepts the body, or
     * null when none does. The cost grows with the total entity count.
     */
    Entity findObjectByBody(Body body) {
    	for (v1.a_2<Entity> layer : layers) {
    		for (Entity ent : layer) {
    			if (ent.ownsBody(body)) {
    				return ent;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Same slab as addSpikeTrap plus a second static post standing at one end. The post is
     * slabHeight wide and 1.4 times the half width tall, centred 0.9 half widths above posy. For a
     * 200 by 100 object, the post has half extents 0.1 by 0.7 and sits at posx + 0.2 for
     * STATE_LEFT.
     */
    void addFoldPlatform(b_2 object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        c_2 fixtureDef = new c_2();

        float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
        float width = (float) object.a().b("width") / 2;
        float height = (float) object.a().b("height") / 2;
        float slabHeight = height*0.2f;
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(width / 100f, slabHeight / 100f);

        bodyDef.b.l(posx + (width) / 100f, posy - (-height*2) / 100f - (slabHeight*2) / 100f);
        fixtureDef.a = polygonShape;
        fixtureDef.f.a = 2;
        fixtureDef.b = 0.8f;
        fixtureDef.c = 0.1f;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("grass");
        body.A(false);
        body.y(false);
        polygonShape.a();
        // The mirror flag decides which end the post stands at: STATE_RIGHT moves it to the right
        // edge minus the slab thickness.
        byte state = FoldPlatform.STATE_LEFT;
        if (((i1.a_2) object).m()) {
        	state = FoldPlatform.STATE_RIGHT;
        }
        FoldPlatform trap = new FoldPlatform(body, posx, posy, width, height, state);
        float delay = object.a().a("delay") ? ((Float) object.a().b("delay")) : 0.0f;
        float autoTime = object.a().a("autotime") ? ((Float) object.a().b("autotime")) : 0.0f;
        boolean startOn = object.a().a("on") ? ((Boolean) object.a().b("on")).booleanValue() : false;
        boolean stone = object.a().a("stone") ? ((Boolean) object.a().b("stone")).booleanValue() : false;
        trap.enabled = object.b();
        layers[layerToAdd].b(trap);
        body.setUserData(trap);
        bodiesById.put((Integer) object.a().b("id"), body);
        boxesById.put((Integer) object.a().b("id"), trap);
        
        BodyDef bodyDef2 = new BodyDef();
        c_2 fixtureDef2 = new c_2();
        bodyDef2.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape2 = new PolygonShape();
        polygonShape2.setAsBox(slabHeight / 100f, width*0.7f / 100f);
        if (state == FoldPlatform.STATE_RIGHT) {
        	bodyDef2.b.l(posx + (2 * width) / 100f - (slabHeight*2) / 100f, posy + (width*0.9f) / 100f);
        } else {
        	bodyDef2.b.l(posx + (slabHeight*2) / 100f, posy + (width*0.9f) / 100f);
        }
        fixtureDef2.a = polygonShape2;
        fixtureDef2.f.a = 2;
        fixtureDef2.b = 0f;
        fixtureDef2.c = 0.1f;

        trap.linkedBody = world.createBody(bodyDef2);
        trap.linkedBody.createFixture(fixtureDef2).setUserData("grass");
        trap.linkedBody.setUserData(trap);
        polygonShape2.a();
        // setup runs last here, after linkedBody and its user data are assigned, whereas
        // addSpikeTrap calls it before registering the trap.
        trap.setup(stone, startOn, autoTime, delay);
        
    }
    
    boolean bossActive = false;
    
    f_2[] bossHearts;
    /**
     * Creates five boss hearts in a row centred on MelleTiaGame.worldHalfWidth, at x offsets
     * -140, -70, 0, 70 and 140, and sets bossActive.
     */
    void spawnBossHearts(int layerToAdd) {
    	bossActive = true;
    	bossHearts = new f_2[5];
    	for (int i = 0; i < 5; i++) {
    		bossHearts[i] = new f_2(MelleTiaGame.assetManager.getRegion("heartBoss"));
    		bossHearts[i].T(70, 60);
    		bossHearts[i].L(MelleTiaGame.worldHalfWidth - 140 + i * 70, 853 - MelleTiaGame.worldHalfHeight / 4f);
    	}
    }
    
    int eventIndex = -1;
    int finishIndex = -1;
    int checkpointCount = 0;
    float elapsedTime = 0;
    float cameraShift;
    
    m_2[] anchorPoints;
    Map<Integer, FlameJet> actorsById = new HashMap<Integer, FlameJet>();
    Map<Integer, FoldPlatform> boxesById = new HashMap<Integer, FoldPlatform>();
    private v1.a_2<ExtraLifePickup> bumpers = new v1.a_2<ExtraLifePickup>();
    Audio healthBar = null;
    AlignedText backEffect;
    
    /**
     * These maps are keyed by the map object "id"; HashMap.put means a duplicate id keeps only the
     * last entry.
     */
    Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
    Map<Integer, Rope> pilesById = new HashMap<Integer, Rope>();
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
    Map<Integer, AttachedSprite> chains = new HashMap<Integer, AttachedSprite>();
    Map<Integer, AnimState> buttonsById = new HashMap<Integer, AnimState>();
    
    AlignedText coinLabel;
    AlignedText scoreLabel;
    AlignedText timerLabel;
    f_2 backSprite;
    i_2[] animations;
    
    /**
     * Connects two bodies registered earlier in bodiesById. Both "body1" and "body2" keys are
     * required, both ids must be non-negative, and both bodies must already exist, otherwise
     * nothing is created. So joint objects must be processed after the bodies they name.
     */
    void addJoint(b_2 object) {
    	float posx = (float) object.a().b("x") / 100f;
        float posy = (float) object.a().b("y") / 100f;
		m_2 position = new m_2(posx, posy);
        if (object.a().a("body1") && object.a().a("body2")) {
        	int id1 = (Integer)object.a().b("body1");
    		int id2 = (Integer)object.a().b("body2");
            
    		if (id1 >= 0 && id2 >= 0) {
    			Body bodya = bodiesById.get(id1);
        		Body bodyb = bodiesById.get(id2);
        		if (bodya != null && bodyb != null) {
        			bodya.y(true);
    	    		bodyb.y(true);
		    		q1.c_2 def = new q1.c_2();
				
		    		// Joints are looked up under the same ids as the bodies, so a joint stored
		    		// earlier under one of those ids is passed in; when none exists, get returns
		    		// null.
		    		def.e = jointsById.get(id1);
		    		def.f = jointsById.get(id2);
				
	    			def.b = bodya;
	        		def.c = bodyb;
					
		    		def.d = true;
		    		if (object.a().a("ratio")) {
		    			def.g = (float)object.a().b("ratio");
		    		}
				                		
	        		Joint j = world.createJoint(def);
		    		
		    		// The new joint is stored under its own object id, so a later joint whose
		    		// body1 or body2 equals this id can pick it up.
		    		jointsById.put((Integer) object.a().b("id"), j);
	    		
        		}
    		}
        }	                   
    }
}
