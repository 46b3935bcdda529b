/*
 * Turns objects from a tiled map into physics bodies: it reads each object's size and position
 * from its properties, builds shapes and fixtures in the shared `world`, wraps each body in an
 * enemy or ball entity, adds that entity to the `layers` bag for its layer, and records the body
 * in `bodiesById` under the object's "id". `computeBounds` scans tile cells to set `maxX` and
 * `fallLimit`. `processObjects` routes typed objects to joint, timer and trigger handlers.
 * `LifeLostListener` turns a rewarded ad into extra lives, a level skip or a ball rescue, using
 * the same screen flags the game loop reads.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.AdsHandler;
import com.strict.mkenin.melletia.MelleTiaGame;

import graphics.Layer;
import graphics.Sprite;

import scene.Background;

import java.util.HashMap;
import java.util.Map;

import math.Vector2;

import app.game.WorldContactListener;

import app.melletia.enemy.Beachball;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.SkeletonEnemy;
import app.melletia.enemy.SpiderEnemy;

import maps.MapObject;

import mapobjects.LightObject;

import physics.FixtureDef;

import joints.RevoluteJointDef;

import view.Ticker;

import tiled.LevelObject;
import tiled.TmxLayerSet;
import tiled.TmxMap;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;

import anim.Animation;

import utils.Bag;

import geom.Dimension;

public class LevelScreen extends BaseScreen{

	WorldContactListener camera3;
	private TmxMap tiledMap;
	private float tileSize;

	private World world;
	Layer[] animations;
	private com.badlogic.gdx.physics.box2d.b_2 debugRenderer;
	Sprite backSprite;
	Sprite endMarker;
	AlignedText scoreLabel;
	Background background;
	Body playerBody;
	private Bag<Entity>[] layers;
	float cameraShift;

	Sprite[] arrowSprites;
	Vector2[] anchorPoints;

	Animation[] decals;
	int levelIndex2;
	int bonusCounter;
	boolean checkpointReached = false;
	boolean isWon = false;
	boolean dead = false;
	boolean finished2 = false;
	HealthTimerWidget dialog = null;

	boolean dirty = false, ballDropped = false, ballLaunched = false;

	int finishIndex = -1, checkpointCount = 0;

	private Bag<Lamp> bulletsToRemove = new Bag<Lamp>();
	Map<Integer, FlameJet> actorsById = new HashMap<Integer, FlameJet>();
	ExtraLifePickup activeEvent = null;
	float aimAngle = 45;
	int jumpCount = 0;

	byte difficulty = 0;

	int countdownStep = 4;
	boolean cameraLocked = false;

	/**
	 * Filled by the spawn methods with each object's "id" property as the key, so later map
	 * objects can find bodies by id.
	 */
	Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
	boolean canRespawn = true, inRescueMode = false, cutscene = false;
	int levelIndex = 0;
	boolean canSkip = false;
	/**
	 * Both start as sentinels that `computeBounds` pushes: `maxX` only grows and `fallLimit` only
	 * shrinks from 1280.
	 */
	float maxX = 0, fallLimit = 1280;

	Ticker viewport2 = new Ticker(new Dimension(MelleTiaGame.worldWidth, 853f));

    void createJoint(int id, Body body1, Body body2, Vector2 anchor)
	{
		RevoluteJointDef jointDef = new RevoluteJointDef();
		// With `collideConnected` false, the two joined bodies do not collide with each other;
		// `anchor` is the shared pivot handed to `initialize`.
		jointDef.collideConnected = false;
		jointDef.initialize(body1, body2, anchor);
		world.e(jointDef);
	}

	void spawnSkeleton(MapObject object, int layerId)
	{
		BodyDef def1 = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		def1.type = BodyDef.BodyType.DynamicBody;
		Body body;

		// Map values are divided by 100 to get physics units; width and height are halved first
		// because `setAsBox` takes half-extents.
		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		float bodyWidth = ((float)object.getProperties().get("width"))/2f, bodyHeight = ((float)object.getProperties().get("height"))/2f;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(bodyWidth/100,bodyHeight/100);
		fixtureDef.shape = shape;
		// Category 0x80 with mask 0x2e: the mask includes 0x20, the ball's category, but not 0x80,
		// the enemies' own bit.
		fixtureDef.filter.categoryBits = 0x80;
		fixtureDef.filter.maskBits = 0x2e;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.4f;
		fixtureDef.restitution=0;
		// The map gives the corner, so the half-extent is added to place the body's centre: a
		// width of 80 gives a half-extent of 0.4 and a centre at x + 0.4.
		def1.position.set(x + bodyWidth/100,y + bodyHeight/100);

		body = world.createBody(def1);
		body.d(fixtureDef).g("enemy");
		body.A(true);
		body.y(true);
		shape.a();

		MelleTiaGame.assetManager.loadSound("sounds/skelet.mp3", "skeletdead");
		MelleTiaGame.assetManager.loadSpriterModel("Monsters/skeleton/skeleton.scml", "skeleton");
		SkeletonEnemy lamp = new SkeletonEnemy(body, bodyWidth, bodyHeight);

		float speed = 0;
		if (object.getProperties().containsKey("movex"))
			speed = (Float) object.getProperties().get("movex") /100;

		// The bone texture is loaded only for skeletons that have a "shoot" key. The delay and
		// range keys are read only inside this block, and "shootlength" is scaled by 100 like
		// positions.
		if (object.getProperties().containsKey("shoot")){
			lamp.active = (Boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/skeleton/ammo-bone.png", "bone");
			if (object.getProperties().containsKey("shoottime"))
				lamp.minThrowDelay = (Float) object.getProperties().get("shoottime");
			if (object.getProperties().containsKey("laughtime"))
				lamp.maxThrowDelay = (Float) object.getProperties().get("laughtime");
			if (object.getProperties().containsKey("shootlength"))
				lamp.attackRange = (Float) object.getProperties().get("shootlength")/100;
		}

		if (object.getProperties().containsKey("sit"))
			lamp.canSit = (Boolean) object.getProperties().get("sit");

		// Defaults to 1 when "time" is absent; with speed defaulting to 0, `initMotion` gets 0
		// horizontal and 0 vertical speed.
		float time = 1;
		if (object.getProperties().containsKey("time"))
			time = (Float) object.getProperties().get("time");

		// smaller second body, half the size of the main one
		BodyDef def2 = new BodyDef();
		FixtureDef fixtureDef2 = new FixtureDef();
		def2.type = BodyDef.BodyType.DynamicBody;
		float x2 = (Float)object.getProperties().get("x")/100;
		float y2 = (Float)object.getProperties().get("y")/100;
		float bodyWidth2 = ((float)object.getProperties().get("width"))/2, bodyHeight2 = ((float)object.getProperties().get("height"))/2;
		PolygonShape shape2 = new PolygonShape();
		// Halved again, so each half-extent of this box is half the main body's: width 80 gives
		// 0.2 instead of 0.4, and its centre sits at x + 0.2.
		shape2.setAsBox(bodyWidth2/2/100,bodyHeight2/2/100);
		fixtureDef2.shape = shape2;
		fixtureDef2.filter.categoryBits = 0x80;
		fixtureDef2.filter.maskBits = 0x2e;
		fixtureDef2.friction = 0.3f;
		fixtureDef2.density = 0.4f;
		fixtureDef2.restitution=0;
		def2.position.set(x2 + bodyWidth2/2/100,y2 + bodyHeight2/2/100);

		lamp.body2 = world.createBody(def2);
		lamp.body2.d(fixtureDef2).g("enemy");
		lamp.body2.A(true);
		lamp.body2.y(true);
		lamp.body2.w(false);
		// Both bodies point back to the same `SkeletonEnemy`, so a contact on either body resolves
		// to one entity.
		lamp.body2.G(lamp);
		shape2.a();

		lamp.initMotion(speed, 0, time, context);


		// A flipped map object is mirrored only when it has no horizontal speed.
		if (((LightObject)object).isFlipped() && speed == 0)
			lamp.flip();

		if (object.getProperties().containsKey("moonwalk") && (Boolean) object.getProperties().get("moonwalk"))
            lamp.resetAnimation();

		layers[layerId].add(lamp);
		body.G(lamp);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}

	Renderer.ViewState activeJoint=null;
	int selectedIndex = -1;

	class LifeLostListener extends AdsHandler.RewardCallback {
		@Override
		public void onRewarded(String rewardType, int amount) {
            // Any reward clears `canSkip` until `onAdLoaded` sets it again. The banner is shown
            // when `showBannerInGame` is on; otherwise `onBackPressed` is called.
            canSkip = false;
            if (game.showBannerInGame)
                game.showBannerAds();
            else
                game.onBackPressed();
			// There are three outcomes. A pending `activeEvent` grants one life and finishes.
			// Otherwise, if lives remain, two lives are granted. With no lives left, one life is
			// restored and the player either skips the level or is rescued.
			if (activeEvent != null) {
				addExtraLives(1);
				game.trackEvent("runnerball2", "take_live", "take_live");
				activeEvent = null;
				finish();
			}
			else {
				if (game.numLives > 0)
				{
					game.trackEvent("runnerball2", "take_TWO_live", "take_TWO_live");
					addExtraLives(2);
				}
				else {
					canRespawn = true;
                    countdownStep = 4;
                    game.numLives += 1;
                    scoreLabel.setText("" + game.numLives);
					game.saveLifeSettings();
					// Moves the end marker onto `animations[4]`, so that array needs at least five
					// layers.
					endMarker.setLayer(animations[4]);
					game.pauseMusic();
					if (checkpointReached && inRescueMode) {
						// The skip happens only when a next level exists: at levelIndex 3 with 5
						// levels it goes on, at levelIndex 4 it does not. The second test always
						// holds when the first does.
						if (game.numLives > 0 && levelIndex + 1<game.getMaxLevels()
								&& levelIndex<game.getMaxLevels()) {
							game.recordLevelResult(levelIndex,0,(byte)0 ,1);
							game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
							levelIndex = levelIndex + 1;
							cutscene = false;
							isWon = true;
							game.advanceLevel();
						}
					}
					else
					{
						canRespawn = true;
						inRescueMode = false;
						game.hideBannerAds();
						cutscene = false;
						game.trackEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
						camera3.reset();
						// Without a player body there is nothing to move back to the checkpoint,
						// so the whole level is reset instead.
						if (playerBody != null) {
							resetBallToCheckpoint();
						} else {
							reset();
						}
					}
				}
			}
		}

		@Override
		public void onAdLoaded() {
			// Pairs with `onRewarded`: skipping is offered only after an ad has loaded.
			canSkip = true;
		}
	}

	static class Segment {
		Vector2 start;
		Vector2 end;
		float length;
	}

	void computeBounds(LevelObject levels) {
		// Loop counters are floats and are cast to int for `getCell`. Only cells holding a tile
		// affect the bounds.
		for (float yTile = 0; yTile < levels.getHeight(); yTile++) {
			for (float xTile = 0; xTile < levels.getWidth(); xTile++) {
				LevelObject.TileCell cell = levels.getCell((int) xTile, (int) yTile);
				if (cell != null && cell.getTile() != null) {
					// Uses the row index, so `maxX` follows the highest occupied row: with
					// tileSize 64, row 3 gives 192 + 64 + 320 = 576.
					float tileHeight = yTile*tileSize;
					if (tileHeight + tileSize  + 320 > maxX)
						maxX = tileHeight + tileSize + 320;
					// The first occupied row sets `fallLimit` to its offset plus 1. Row 0 gives 1,
					// and a later row at 64 is not below 1, so nothing changes.
					if (tileHeight<fallLimit)
						fallLimit = tileHeight + 1;
				}
			}
		}
	}

	void processObjects() {
		TmxLayerSet ls2 = tiledMap.getLayers();
		for (int i=0; i < ls2.getCount(); i++) {
			for (MapObject o2 : ls2.get(i).getObjects()) {
				// Objects without a "type" key, or with a type other than the three listed, are
				// skipped. The value must be a String.
				if (o2.getProperties().containsKey("type")) {
					String type = (String) o2.getProperties().get("type");
					if (type.equals("gear"))
						addJoint(o2);
					else if (type.equals("timer"))
						loadTimer(o2);
					else if (type.equals("killtrigger"))
						linkTrigger(o2);
				}
			}
		}
	}

	void spawnBall(MapObject object, int layerId)
	{
		BodyDef def1 = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// We set our body to dynamic, for something like ground which doesnt move we would set it to StaticBody
		def1.type = BodyDef.BodyType.DynamicBody;
		Body body;

		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		float bodyWidth = ((float)object.getProperties().get("width"))/2f;
		// The circle is placed the same way as boxes: width 60 gives radius 0.3 and a centre at (x
		// + 0.3, y + 0.3).
		def1.position.set(x + bodyWidth/100,y + bodyWidth/100);
		CircleShape shape = new CircleShape();
		shape.setRadius(bodyWidth/100);
		fixtureDef.shape = shape;

		fixtureDef.filter.categoryBits = 0x20;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.1f;
		// The high restitution with low density makes the ball light and bouncy. No mask is set
		// here, unlike the enemies.
		fixtureDef.restitution=0.9f;

		body = world.createBody(def1);
		body.d(fixtureDef).g("ball");
		body.A(false);
		body.y(true);

		bodiesById.put((Integer) object.getProperties().get("id"), body);
		shape.a();

		// The ball draws on the layer carried by its `LightObject` rather than on a layer chosen
		// here.
		Layer layer3 = ((LightObject)object).getLayer();
		Beachball lamp = new Beachball(body, bodyWidth, layer3);

		layers[layerId].add(lamp);

		body.G(lamp);
	}

	void spawnSpider(MapObject object, int layerId)
	{
		BodyDef def1 = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// We set our body to dynamic, for something like ground which doesnt move we would set it to StaticBody
		def1.type = BodyDef.BodyType.DynamicBody;
		Body body;

		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		// Height is also divided by 1.5, so the box is flatter than the map object: height 60
		// gives a half-extent of 20 before scaling.
		float bodyWidth = ((float)object.getProperties().get("width"))/2f, bodyHeight = ((float)object.getProperties().get("height"))/2f/1.5f;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(bodyWidth/100,bodyHeight/100);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 0x80;
		fixtureDef.filter.maskBits = 0x2e;

		float weightMul = 1;
		if (object.getProperties().containsKey("weightMul"))
			weightMul = (Float) object.getProperties().get("weightMul");

		fixtureDef.friction = 0.3f;
		// Density grows with the box area: half-extents 45 and 20 give 900 / 6000 = 0.15, times
		// `weightMul`.
		fixtureDef.density = bodyWidth*bodyHeight/(60*100)*weightMul;
		fixtureDef.restitution=0;
		def1.position.set(x + bodyWidth/100,y + bodyHeight/100);

		body = world.createBody(def1);
		body.d(fixtureDef).g("spider");
		body.A(true);
		body.y(true);
		shape.a();

		int combineRatio = 1;
		if (object.getProperties().containsKey("color"))
			combineRatio = (Integer) object.getProperties().get("color");
		// Simple graphics forces the spider's `frameIndex` to 0 and sizes the model pool at 1
		// instead of 200.
		if (game.simpleGraphics)
			combineRatio = 0;
		int count = 1;
		if (!game.simpleGraphics)
			count = 200;

		MelleTiaGame.assetManager.loadSpriterModelPool("Monsters/spider/spider.scml","spider", count);
		SpiderEnemy lamp = new SpiderEnemy(body, bodyWidth, bodyHeight);

		float speed = 0;
		if (object.getProperties().containsKey("movex"))
			speed = (Float) object.getProperties().get("movex") /100;

		if (object.getProperties().containsKey("shoot")){
			// The web texture is loaded whenever "shoot" is present, even if its value is false.
			lamp.aggressive = (Boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/spider/web_projectile.png", "web");
		}

		if (object.getProperties().containsKey("trup"))
			lamp.collidable = (Boolean) object.getProperties().get("trup");

		lamp.frameIndex = combineRatio;

		if (object.getProperties().containsKey("haunt"))
			lamp.haunting = (Boolean) object.getProperties().get("haunt");

		float time = 1;
		if (object.getProperties().containsKey("time"))
			time = (Float) object.getProperties().get("time");
		lamp.initMotion(speed, 0, time, context);
		if (((LightObject)object).isFlipped() && speed == 0)
			lamp.flip();

		layers[layerId].add(lamp);
		body.G(lamp);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}
}
