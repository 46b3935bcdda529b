/*
 * Turns the objects and tile layers of a Tiled map into Box2D bodies and the game objects that
 * draw them. Each create method reads the object's properties, converts map pixels to world units
 * by dividing by 100, builds a body whose fixture carries a category bit and a string tag, and
 * adds a wrapper object to layers[layerIndex]. Every physical object is also recorded in
 * bodiesById under its map id. createRope and createJoint only look bodies up there, so they must
 * run after the objects they name have been built. createTerrain adds one static box per filled
 * tile and updates maxX and fallLimit.
 */
package app.level;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.HashMap;
import java.util.Map;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.SpikeTrap;

public class LevelScreen extends BaseScreen {

	control.Controller controller;
	scene.Node mainNode;
	/**
	 * Edge length of one terrain tile in map pixels; createTerrain divides it by 100 to get world
	 * units.
	 */
	private float tileSize;
	private World world;
	TextureRegion[] regions;
	d1.f_2 graphic;
	scene.Node extraNode;
	/**
	 * One object list per map layer, indexed by the layerIndex the create methods receive; it must
	 * be allocated and the index in range before any of them runs.
	 */
	private util.ObjectList<objects.GameObject>[] layers;
	float scaleFactor;
	Vector2[] points;
	scene.Node frontNode;
	scene.Node backNode;

	int attempts = 0;
	boolean fullRestart = false;
	int counter = 0;
	boolean finished = false;

	/**
	 * Filled only by createLamp, with the Butterfly actors it builds.
	 */
	private util.ObjectList<app.melletia.enemy.Butterfly> crates = new util.ObjectList<app.melletia.enemy.Butterfly>();
	/**
	 * Spike traps keyed by map object id, filled by createSpike alongside bodiesById.
	 */
	Map<Integer, SpikeTrap> spikeTraps = new HashMap<Integer, SpikeTrap>();

	/**
	 * createRope and createAnchor compute a circle radius from this: 45 / 2 / 100 = 0.225 world
	 * units.
	 */
	float aimAngle = 45f;

	int score = 0;

	int countdownStep = 4;

	int activeIndex = -1;

	float heightOffset = 0f;

	float accumulatedTime = 0f;

	/**
	 * Checked by createJoint before bodiesById, so an entry here takes priority over a plain body
	 * with the same id.
	 */
	Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();
	/**
	 * Map object id to body, written by every create method that builds a physical object; a
	 * repeated id replaces the earlier body.
	 */
	Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
	/**
	 * Joints keyed by the id of the object whose body they attach.
	 */
	Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
	private util.ObjectList<app.melletia.enemy.Checkpoint>  checkpoints = new util.ObjectList<app.melletia.enemy.Checkpoint>();

	float step = 4f;
	/**
	 * Computed from tile row offsets (y * tileSize), not from columns; createTerrain only ever
	 * raises it.
	 */
	float maxX = 0f;
	/**
	 * createTerrain lowers this from 1280 to the smallest tile row offset plus one.
	 */
	float fallLimit = 1280f;

	/**
	 * Builds a spike trap whose collision box is much narrower than its sprite and lower than it,
	 * then registers it under its map id.
	 */
	void createSpike(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		float rotation = 0f;
		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject lightObject = (TiledMapTileMapObject) object;
			lightObject.getTextureRegion();
			rotation = lightObject.getRotation();
		}

		// Position is divided by 100 into world units, while width and height are only halved and
		// stay half-extents in pixels.
		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;
		float physicsHeight = height;

		boolean metal = false;
		if (object.getProperties().containsKey("metal"))
			metal = (boolean) object.getProperties().get("metal");

		// Metal spikes keep 70% of the half-height for collision and others keep 90%; a 64 px tall
		// spike gives 22.4 px or 28.8 px.
		if (metal) {
			physicsHeight = physicsHeight * 0.7f;
		} else
			physicsHeight = physicsHeight * 0.9f;

		if (object.getProperties().containsKey("startdx")) {
			float startdx = (float) object.getProperties().get("startdx");
		}
		if (object.getProperties().containsKey("enddx")) {
			float enddx = (float) object.getProperties().get("enddx");

		}
		// A "connectto" key makes the body dynamic so it can hang from a joint; otherwise it is
		// kinematic, moved by code and unaffected by gravity.
		if (object.getProperties().containsKey("connectto"))
			bodyDef.type = BodyType.DynamicBody;
		else
			bodyDef.type = BodyType.KinematicBody;

		float shiftLeft = width * 0.6f;
		float cropRight = width * 0.75f;

		float mass = 1f;
		if (object.getProperties().containsKey("weightMul"))
			mass = (float) object.getProperties().get("weightMul");

		float halfWidth = width / 100f;
		// The trims remove 0.3 and 0.375 of the half-width, leaving 0.325 of it: a 100 px wide
		// spike has halfWidth 0.5 and a box half-width of 0.1625.
		float adjustedWidth = halfWidth - (shiftLeft / 2f) / 100f - (cropRight / 2f) / 100f;

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(adjustedWidth, physicsHeight / 100f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 32;
		fixtureDef.friction = 0.1f;
		// Density grows with pixel area: half-extents 50 × 32 give 1600 / 9000 ≈ 0.178, times
		// weightMul.
		fixtureDef.density = (width * height / 9000f) * mass;
		fixtureDef.restitution = 0.1f; // Make it bounce a little bit
		Body body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);

		fixture.setUserData("spike");
		body.setFixedRotation(false);
		body.setAwake(false);
		// Positioning gets the untrimmed halfWidth but the trimmed height, while the fixture keeps
		// the narrower box.
		placeRotatedBody(body, x, y, halfWidth, physicsHeight / 100f, rotation);
		// Box2D copies the shape into the fixture, so the native shape can be freed once
		// createFixture has returned.
		shape.dispose();
		// The trap gets the position back in pixels (times 100) and the pixel half-extents.
		SpikeTrap trap = new SpikeTrap(body, x * 100f, y * 100f, width, height, rotation);

		float delay = 0f;
		if (object.getProperties().containsKey("delay"))
			delay = (float) object.getProperties().get("delay");

		float time = 0f;
		if (object.getProperties().containsKey("autotime"))
			time = (float) object.getProperties().get("autotime");

		boolean status = false;
		if (object.getProperties().containsKey("on"))
			status = (boolean) object.getProperties().get("on");

		// This reads the same "metal" key again, so isMetal always equals metal.
		boolean isMetal = metal;
		if (object.getProperties().containsKey("metal"))
			isMetal = (boolean) object.getProperties().get("metal");

		trap.setup(isMetal, status, time, delay);
		trap.name = object.getName();

		layers[layerIndex].add(trap);

		body.setUserData(trap);
		// The same map id keys both bodiesById and spikeTraps, so joints and ropes can find this
		// body.
		bodiesById.put((int) object.getProperties().get("id"), body);

		spikeTraps.put((int) object.getProperties().get("id"), trap);

	}

	/**
	 * Builds a walking enemy as a dynamic box that cannot rotate, loads its animation and wraps
	 * the body in a Squirrel sprite.
	 */
	void createEnemy(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyType.DynamicBody;
		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(width / 100f, height / 100f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 128;
		// Mask 46 has bits 2, 4, 8 and 32, so enemies collide with category-32 crates, spikes and
		// ships; Box2D also requires the other fixture's mask to include 128.
		fixtureDef.filter.maskBits = 46;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.4f;
		fixtureDef.restitution = 0.0f;
		// Tiled gives a corner position, so adding the half-extents in world units puts the body
		// centre in the middle of the sprite.
		bodyDef.position.set(x + width / 100f, y + height / 100f);
		Body body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData("enemy");
		body.setFixedRotation(true);
		body.setAwake(true);
		shape.dispose();
		int variant = 0;
		// 200 is the default type passed to loadMonster; low-quality mode replaces it with 1 and
		// drops the colour variant.
		int type = 200;

		if (object.getProperties().containsKey("color"))
			variant = (int) object.getProperties().get("color");

		// Reduced mode: a single monster animation and no color variants
		if (Defaults.lowQuality) {
			type = 1;
			variant = 0;
		}

		MelleTiaGame.assetManager.loadMonster("Monsters/belka/belka.scml", "belka", type);
		app.melletia.enemy.Squirrel sprite = new app.melletia.enemy.Squirrel(body, width, height);

		float movex = 0;
		// Movement distance is given in pixels and converted to world units.
		if (object.getProperties().containsKey("movex"))
			movex = (float) object.getProperties().get("movex") / 100f;

		if (object.getProperties().containsKey("shoot")) {
			sprite.canThrow = (boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/belka/acorn.png", "acorn");

			if (object.getProperties().containsKey("shoottime"))
				sprite.throwDelay = (float) object.getProperties().get("shoottime");

			if (object.getProperties().containsKey("shootlength"))
				sprite.throwRange = (float) object.getProperties().get("shootlength") / 100f;

		}

		float time = 1.0f;
		if (object.getProperties().containsKey("time"))
			time = (float) object.getProperties().get("time");
		sprite.variant = variant;
		sprite.updatePhysics(movex, 0, time, stage);

		// The cast means an enemy must be a tile object; any other MapObject class throws
		// ClassCastException here. A flipped enemy with no movement is made static.
		if (((TiledMapTileMapObject) object).isFlipHorizontally() && movex == 0)
			sprite.setStatic();

		layers[layerIndex].add(sprite);
		body.setUserData(sprite);
		sprite.id = (int) object.getProperties().get("id");
		bodiesById.put((int) object.getProperties().get("id"), body);
	}

	/**
	 * Joins body1 to body2 with a soft distance joint, or to a new static body at the rope's own
	 * position when body2 is missing or unknown.
	 */
	void createRope(MapObject object) {
		int id = (int) object.getProperties().get("id");
		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;

		if (object.getProperties().containsKey("body1")) {

			int body1Id = (int) object.getProperties().get("body1");
			// A negative or unknown body1 id creates nothing, with no error.
			if (body1Id >= 0) {

				Body body1 = bodiesById.get(body1Id);
				if (body1 != null) {
					Body body2 = null;

					if (object.getProperties().containsKey("body2")) {
						int body2Id = (int) object.getProperties().get("body2");
						body2 = bodiesById.get(body2Id);
					}

					if (body2 == null) {

						BodyDef bodyDef = new BodyDef();
						FixtureDef fixtureDef = new FixtureDef();
						bodyDef.type = BodyType.StaticBody;
						bodyDef.position.set(x, y);
						body2 = world.createBody(bodyDef);
						CircleShape circleShape = new CircleShape();
						circleShape.setRadius((aimAngle / 2) / 100f);
						fixtureDef.shape = circleShape;
						fixtureDef.isSensor = true;
						body2.setFixedRotation(true);
						body2.setAwake(false);
						circleShape.dispose();

					}

					DistanceJointDef jointDef = new DistanceJointDef();
					jointDef.collideConnected = false;

					// Length comes from pixels divided by 100; without it the length is 0, which
					// pulls the bodies together.
					if (object.getProperties().containsKey("length"))
						jointDef.length = (float) object.getProperties().get("length") / 100f;
					else
						jointDef.length = 0f;

					// A 0.5 Hz spring with damping ratio 1 lets the rope stretch slowly without
					// oscillating.
					jointDef.frequencyHz = 0.5f;

					jointDef.dampingRatio = 1f;
					jointDef.bodyA = body1;
					jointDef.bodyB = body2;
					// Both bodies are woken because Box2D does not simulate sleeping bodies, and a
					// spike created asleep would otherwise hang still.
					body1.setAwake(true);
					body2.setAwake(true);
					world.createJoint(jointDef);
				}

			}
		}
	}

	/**
	 * Builds a rotating dynamic box whose density, friction, gravity, damping and sleep state can
	 * be changed by map properties.
	 */
	void createCrate(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyType.DynamicBody;
		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;

		float mass = 1f; // Default value
		if (object.getProperties().containsKey("weightMul"))
			mass = (float) object.getProperties().get("weightMul");

		float friction = 1f;
		if (object.getProperties().containsKey("frictionMul"))
			friction = (float) object.getProperties().get("frictionMul");

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(width / 100f, height / 100f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 32;
		fixtureDef.friction = 0.2f * friction;
		// Crates divide area by 15000, lighter than spikes and ships: half-extents 32 × 32 give
		// 1024 / 15000 ≈ 0.068, times weightMul.
		fixtureDef.density = ((width * height / 15000f) * mass);
		fixtureDef.restitution = 0.4f;

		if (object.getProperties().containsKey("angulardamping"))
			bodyDef.angularDamping = (float) object.getProperties().get("angulardamping");

		Body body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData("box");

		if (object.getProperties().containsKey("gravityMul"))
			body.setGravityScale((float) object.getProperties().get("gravityMul"));

		body.setFixedRotation(false);
		// Crates start asleep unless "awake" is set, so they stay still until something touches
		// them.
		if (object.getProperties().containsKey("awake"))
			body.setAwake((boolean) object.getProperties().get("awake"));
		else
			body.setAwake(false);

		if (object.getProperties().containsKey("fixedrotation"))
			body.setFixedRotation((boolean) object.getProperties().get("fixedrotation"));

		shape.dispose();
		bodiesById.put((int) object.getProperties().get("id"), body);
		// The region stays null for objects that are not tiles, and the sprite then receives null.
		TextureRegion a = null;

		float ang = 0f;
		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject lObject = (TiledMapTileMapObject) object;
			a = lObject.getTextureRegion();
			ang = ((TiledMapTileMapObject) object).getRotation();
		}

		placeRotatedBody(body, x, y, width / 100f, height / 100f, ang);

		// The sprite is drawn 1% larger than the physics box.
		app.melletia.enemy.BodySprite sprite = new app.melletia.enemy.BodySprite(body, width * 1.01f, height * 1.01f, a);

		layers[layerIndex].add(sprite);
		body.setUserData(sprite);
	}

	/**
	 * Creates a checkpoint of fixed size 64 px left of the object and keeps checkpoints sorted by
	 * ascending centre x.
	 */
	void insertSorted(MapObject object, int layerIndex) {
		float x = (float) object.getProperties().get("x");
		float y = (float) object.getProperties().get("y");
		app.melletia.enemy.Checkpoint checkpoint = new app.melletia.enemy.Checkpoint(x - 64f, y, 98.46154f, 116.92308f);

		if (checkpoints.size > 0) {
			// Appending is the fast path when the new x is beyond the last centre.
			if (checkpoints.get(checkpoints.size - 1).getCenterX() < x)
				checkpoints.add(checkpoint);
			else {
				// Reaching this branch means the last centre is ≥ x, so the loop always finds an
				// index to insert at.
				for (int i = 0; i < checkpoints.size; i++) {
					if (checkpoints.get(i).getCenterX() >= x) {
						checkpoints.insert(i, checkpoint);
						// After an insert at index 0, the former first checkpoint, now at index 1,
						// is the one added to the layer below.
						if (i == 0)
							checkpoint = checkpoints.get(1);
						break;
					}
				}
			}
			// The very first checkpoint goes only into checkpoints and is not added to the layer
			// here.
			layers[layerIndex].add(checkpoint);
		} else
			checkpoints.add(checkpoint);
	}

	void createShip(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		TextureRegion a = null;

		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject lObject = (TiledMapTileMapObject) object;
			a = lObject.getTextureRegion();
		}

		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;

		bodyDef.type = BodyType.DynamicBody;
		// Both axes are offset by the half-width, so the height plays no part in the centre.
		bodyDef.position.set(x + width / 100f, y + width / 100f);
		CircleShape shape = new CircleShape();
		// Radius is 90% of the half-width: an 80 px wide object gives 40 × 0.9 / 100 = 0.36 world
		// units.
		shape.setRadius(0.9f * width / 100f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 32;

		float mass = 1f;
		if (object.getProperties().containsKey("weightMul"))
			mass = (float) object.getProperties().get("weightMul");

		fixtureDef.friction = 0.5f;
		fixtureDef.density = (width * height / 9000f) * mass;
		fixtureDef.restitution = 0.1f;

		Body body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData("shipi");
		body.setFixedRotation(false);
		body.setAwake(true);
		shape.dispose();
		app.melletia.enemy.BodySprite sprite = new app.melletia.enemy.BodySprite(body, width, height, a);

		layers[layerIndex].add(sprite);

		body.setUserData(sprite);
		bodiesById.put((int) object.getProperties().get("id"), body);
	}

	/**
	 * Returns a static, sleeping body at the given world position for other code to attach joints
	 * to.
	 */
	Body createAnchor(float x, float y) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyType.StaticBody;
		bodyDef.position.set(x, y);
		Body body = world.createBody(bodyDef);
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius((aimAngle / 2) / 100f);
		fixtureDef.shape = circleShape;
		fixtureDef.isSensor = true;
		body.setFixedRotation(true);
		body.setAwake(false);
		circleShape.dispose();

		return body;
	}

	/**
	 * Returns the default when the key is missing; a value that is not a Boolean throws
	 * ClassCastException on the cast.
	 */
	protected boolean getBooleanProperty(MapObject object, String name, boolean defaultValue) {
		if (object.getProperties().containsKey(name))
			return (boolean) object.getProperties().get(name);
		return defaultValue;
	}

	/**
	 * Attaches the body built earlier for this same map id to the body named by "connectto", so it
	 * must run after both bodies exist.
	 */
	void createJoint(MapObject object) {
		int id = (int) object.getProperties().get("id");
		Body body = bodiesById.get(id);

		if (object.getProperties().containsKey("connectto")) {
			int bodyId = (int) object.getProperties().get("connectto");
			Body otherBody;
			// Ids of zero or below are ignored. An anchor offset entry wins, and bodiesById is the
			// fallback.
			if (bodyId > 0) {
				BodyOffset anchorData = anchors.get(bodyId);
				if (anchorData != null) {
					otherBody = anchorData.getBody(); // Check if it is anchor offset object
				} else
					otherBody = null;

				if (otherBody == null)
					otherBody = bodiesById.get(bodyId); // Or standard joint (without offset)

				if (otherBody != null) {
					boolean fixed = false;
					if (object.getProperties().containsKey("wheelconnect")) {
						fixed = (boolean) object.getProperties().get("wheelconnect");
					}

					// With "wheelconnect" a revolute joint lets the body spin about its own
					// centre; otherwise a weld locks the two bodies together.
					if (fixed) {
						RevoluteJointDef jointDef = new RevoluteJointDef();
						jointDef.initialize(body, otherBody, body.getWorldCenter());
						jointDef.collideConnected = false;
						Joint joint = world.createJoint(jointDef);
						// A later joint under the same id replaces this map entry, but both joints
						// stay in the world.
						jointsById.put((int) object.getProperties().get("id"), joint);
					} else {
						WeldJointDef jointDef = new WeldJointDef();
						jointDef.collideConnected = false;
						jointDef.initialize(body, otherBody, body.getWorldCenter());
						Joint joint = world.createJoint(jointDef);
						jointsById.put((int) object.getProperties().get("id"), joint);
					}
				}
			}
		}
	}

	/**
	 * Adds one static box per non-empty cell of the layer; with spikeFix it adds a second,
	 * full-width and shorter box on its own body.
	 */
	void createTerrain(TiledMapTileLayer tiledMap, short categoryBits, String setName, float layerHeight, boolean spikeFix) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		for (float y = 0; y < tiledMap.getHeight(); y += 1) {
			for (float x = 0; x < tiledMap.getWidth(); x += 1) {
				TiledMapTileLayer.Cell cell = tiledMap.getCell((int) x, (int) y);
				if (cell != null) {
					TiledMapTile tile = cell.getTile();
					if (tile != null) {
						bodyDef.type = BodyType.StaticBody;

						// The row offset in pixels drives both level bounds below.
						float offsetY = y * tileSize;
						// With tileSize 64, row 10 gives 640 + 64 + 320 = 1024.
						if (offsetY + tileSize + 320 > maxX)
							maxX = offsetY + tileSize + 320;

						// Any tile in row 0 sets fallLimit to 1.
						if (offsetY < fallLimit)
							fallLimit = offsetY + 1;

						// Centre of the cell in world units, moved down by layerHeight / 3.3.
						bodyDef.position.set(((x + 0.5f) * tileSize) / 100f, ((y + 0.5f) * tileSize) / 100f - layerHeight / 3.3f);
						float multiplier = 1f;
						if (spikeFix) {
							multiplier = 0.9f;
						}
						PolygonShape shape = new PolygonShape();
						// spikeFix narrows the main box to 90% width, and layerHeight / 2.6 lowers
						// the half-height of both boxes.
						shape.setAsBox(multiplier * tileSize / 2f / 100f, ((tileSize / 2f) / 100f) - layerHeight / 2.6f);
						fixtureDef.shape = shape;
						fixtureDef.friction = 0.5f;
						fixtureDef.filter.categoryBits = categoryBits;
						// A mask of -1 has every bit set, so terrain accepts contacts from every
						// category.
						fixtureDef.filter.maskBits = -1;
						fixtureDef.isSensor = false;
						fixtureDef.restitution = 0.1f;
						Body body = world.createBody(bodyDef);
						Fixture fixture = body.createFixture(fixtureDef);
						fixture.setUserData(setName);
						if (spikeFix) {
							PolygonShape sensor = new PolygonShape();
							sensor.setAsBox(((tileSize / 2f) / 100f), ((0.9f * tileSize / 2f) / 100f) - layerHeight / 2.6f);

							fixtureDef.shape = sensor;
							// The extra box has friction 0.1 against the main box's 0.5, and the
							// same tag so contact code treats both alike.
							fixtureDef.friction = 0.1f;
							fixtureDef.filter.categoryBits = categoryBits;
							fixtureDef.filter.maskBits = -1;
							fixtureDef.isSensor = false;
							fixtureDef.restitution = 0.1f;
							Body bodyCrop = world.createBody(bodyDef);
							Fixture fixt = bodyCrop.createFixture(fixtureDef);
							fixt.setUserData(setName);
							sensor.dispose();
						}
						shape.dispose();
					}
				}

			}
		}
	}

	/**
	 * Same lookup as getBooleanProperty; a missing key returns the default and a non-Float value
	 * throws on the cast.
	 */
	protected float getFloatProperty(MapObject object, String name, float defaultValue) {
		if (object.getProperties().containsKey(name))
			return (float) object.getProperties().get(name);
		return defaultValue;
	}


	/**
	 * Builds a weightless dynamic box wrapped in a Butterfly actor, registered in crates, the
	 * layer and bodiesById.
	 */
	void createLamp(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyType.DynamicBody;
		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(width / 100f, height / 100f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 16;
		// Category 16 with mask 8 lets it touch only fixtures in category 8 whose own mask
		// includes 16.
		fixtureDef.filter.maskBits = 8;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 10.4f;
		fixtureDef.restitution = 0.0f;
		bodyDef.position.set(x + width / 100f, y + height / 100f);
		Body body = world.createBody(bodyDef);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData("lamp");
		body.setFixedRotation(true);
		body.setAwake(true);
		// Gravity scale 0 keeps it floating, so its motion comes only from launch.
		body.setGravityScale(0);
		shape.dispose();

		float movex = 0;
		if (object.getProperties().containsKey("movex"))
			movex = (float) object.getProperties().get("movex") / 100f;

		float movey = 0;
		if (object.getProperties().containsKey("movey"))
			movey = (float) object.getProperties().get("movey") / 100f;

		boolean front = true;
		if (object.getProperties().containsKey("front"))
			front = (boolean) object.getProperties().get("front");

		float time = 0;
		if (object.getProperties().containsKey("time"))
			time = (float) object.getProperties().get("time");

		if (movex != 0 || movey != 0) {
			if (!(time > 0)) {

			}

		}

		float rotation = 0;
		if (object.getClass() == TiledMapTileMapObject.class) {
			rotation = ((TiledMapTileMapObject) object).getRotation();

		}
		placeRotatedBody(body, x, y + (0f / 100f), width / 100f, height / 100f, rotation);

		app.melletia.enemy.Butterfly actor = new app.melletia.enemy.Butterfly(body, width, height);
		actor.id = (int) object.getProperties().get("id");

		int color = 0;
		if (object.getProperties().containsKey("color"))
			color = (int) object.getProperties().get("color");
		// A missing "fps" key gives frameDuration 15.
		actor.frameDuration = (object.getProperties().containsKey("fps") ? (int) object.getProperties().get("fps") : 15);
		actor.canFly = front;
		actor.baseFrame = color;

		// This cast also requires a tile object. needsRefresh is set for a flipped back-layer
		// actor with no horizontal movement or no time.
		if (((TiledMapTileMapObject) object).isFlipHorizontally() && !front && (movex == 0 || time == 0))
			actor.needsRefresh = true;

		actor.launch(movex, movey, time, stage);

		actor.name = object.getName();

		crates.add(actor);

		layers[layerIndex].add(actor);
		body.setUserData(actor);
		bodiesById.put((int) object.getProperties().get("id"), body);
	}
}
