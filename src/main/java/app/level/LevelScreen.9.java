/*
 * Turns map objects into Box2D bodies paired with game entities, and draws each frame in camera
 * passes. The loaders addCoin, addEnemy2 and addMousetrap divide map coordinates by 100 to get
 * world units. Each creates a body and a tagged fixture, stores the new entity as the body's user
 * data, and appends it to layers[layerIndex], the list render walks for that map layer. render
 * draws in this order: an optional camera4 pass, the world pass over every map layer, a HUD pass,
 * then ball effects if the map has no "ball" layer, and finally the viewport2 overlay. Flags such
 * as canRespawn, inRescueMode, cutscene and awaitingChoice decide which HUD pieces appear.
 */
package app.level;

import c1.j_2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import e1.n_2;

import app.melletia.enemy.AttachedSprite;
import entity.BallEffects;
import entity.Boss;
import app.melletia.enemy.Button;
import app.melletia.enemy.Coin;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.MouseEnemy;
import app.melletia.enemy.Mousetrap;
import app.melletia.enemy.Path;
import entity.StageImage;
import app.melletia.enemy.WaterTile;

import hud.Audio;
import hud.LevelCamera;

import java.util.HashMap;
import java.util.Map;

import map.LevelObject;
import map.MapRenderer;
import map.ObjectLayer;
import map.TmxMap;

import r1.h_2;

import melletia.ui.AlignedText;
import ui.Dialog;

public class LevelScreen extends BaseScreen {
	
	h_2 viewport2 = new h_2(new x1.b_2(MelleTiaGame.worldWidth, 853.0F));
	
	LevelCamera camera4;
	f_2 backgroundLayer;
	f_2 bgTopLayer;
	f_2 bgBottomLayer;
	f_2[] frontLayers;

	AlignedText foregroundText;
	AlignedText ceilingSprite;
	
	boolean checkpointReached = false;
	f_2 allTextImage;
	f_2 cloudSprite;
	AlignedText statusLabel;
	AlignedText groundActor;
	AlignedText backEffect;
	AlignedText coinActor;
	AlignedText coinLabel;
	AlignedText coinLabel2;
	f_2 ropeSprite;
	StageImage[] gameOverSprites;
	Dialog dialog = null;
	AlignedText glowEffect;
	f_2 cancelButton;
	AlignedText[] actorArray;
	f_2 endMarker;
	f_2 attackButton;
	f_2 buttonPanel;
	f_2 actionButton;
	f_2 backSprite;
	AlignedText scoreLabel;
	
	n_2 atlas4;
	n_2 skybox;

	f_2[] bossHearts;
	i_2[] regions;
	
	/**
	 * A value of -1 draws buttons that are not drawn in a layer before any map layer; any other
	 * value draws them when render reaches the map layer with that position.
	 */
	int buttonbackIndex = -1;
	boolean dirty = false;
	
	boolean bonusCollected2 = false;
	boolean bossActive = false;
	Boss checkpoint = null;
	
	boolean canRespawn = true;
	boolean inRescueMode = false;
	boolean cutscene = false;
	/**
	 * Starts at 4, and glowEffect fades in only while the value is above zero.
	 */
	float maxPull = 4.0F;
	Audio healthBar = null;
	int levelIndex = 0;
	/**
	 * Zero selects renderBack for the ball effects; any other value selects renderFront scaled by
	 * physicsScale.
	 */
	float failTimer = 0.0F;
	float physicsScale = 1.0F;
	float accumulatedTime = 0.0F;
	float cameraScale;
	/**
	 * Number of gameOverSprites drawn when the score is positive, so it must not exceed that
	 * array's length.
	 */
	byte difficulty = 0;
	
	f_2[] arrowSprites;
	AlignedText[] arrowLabels;
	f_2 jumpButton;

	boolean awaitingChoice = false;
	boolean directionLocked = false;
	boolean attackReady = false;
	
	private TmxMap tiledMap;
	private MapRenderer entityRenderer;
	private BallEffects ballEffects;
	boolean canSkip = false;
	float elapsedTime2 = 0.0F;
	
	private World world;
	private Box2DDebugRenderer debugRenderer;
	j_2 debugCamera;
	
	r1.e_2 nextLevelButton;
	r1.e_2 effects;
	t1.b_2[] decals;
	
	/**
	 * One entity list per map layer, indexed by the layer's position in tiledMap.getLayers(), tile
	 * layers included.
	 */
	private v1.a_2<Entity>[] layers;
	Map<Integer, Body> bodiesById = new HashMap<>();
	Overlays.Overlay activeJoint = null;
	
	void addCoin(f1.b_2 object, int layerIndex) {

	        BodyDef def = new BodyDef();
	        p1.c_2 fixtureDef = new p1.c_2();
	        
	        def.type = BodyType.StaticBody;
	        
	        // Moves the centre in by the 0.32 radius, so a map x of 500 becomes 5.32.
	        final float x4 = ((float)((Float)object.a().b("x"))/100) + 0.32f;
	        final float y3 = ((float)((Float)object.a().b("y"))/100) + 0.32f;
	        def.b.l(x4, y3);
	        CircleShape shape = new CircleShape();
	        shape.setRadius(0.32f);
	        fixtureDef.a = shape;
	        fixtureDef.e = true;
	        fixtureDef.f.a = 16;
	        fixtureDef.f.b = 8;
	        Body shape2 = world.createBody(def);
	        shape2.d(fixtureDef).g("moneta");
	        shape.a();
	        
	        Coin coin;
	        // The body's user data points back to the coin; the same coin then goes into
	        // bodiesToRemove and into the layer list.
	        shape2.setUserData((coin = new Coin(shape2, 32, 32)));
	        bodiesToRemove.b(coin);
	        layers[layerIndex].b(coin);
	}
	
	private v1.a_2<Coin> bodiesToRemove = new v1.a_2<>();
	Map<Integer, Path> paths = new HashMap<>();

	/**
	 * Fills the end-of-level panel, whose contents depend on whether the score is positive.
	 */
	void drawLayers(d1.g_2 batch) {
		
		final int result = settings.score;
		
		backgroundLayer.y(batch);
		
		if (result <= 0) {
			
			coinLabel.draw(batch);
			backEffect.draw(batch);

			// The next-level button appears only when canSkip is set and another level follows
			// this one.
			if (canSkip) {
				
				effects.p(batch, 1f);
				
				if (levelIndex + 1 < settings.levelCount())
					nextLevelButton.p(batch, 1f);
			}
			
		} else {
			
			for (int i = 0; i < difficulty; i++) {
				gameOverSprites[i].y(batch);
			}
			
		    statusLabel.draw(batch);
		    
		    coinActor.draw(batch);
		    coinLabel2.draw(batch);
		}
		
		// Draws three front layers when another level follows and two on the last level; for
		// example, levelIndex 4 with 5 levels gives 5 >= 5, so 2. A score of zero or less forces
		// 1, so frontLayers needs at least three entries.
		int len = levelIndex + 1 >= settings.levelCount() ? 2 : 3;
		
		if(result <= 0) {
			len = 1;
		}
		
		for(int i = 0; i < len; i++) { 
			
			frontLayers[i].y(batch);
		}
	}
	
	private v1.a_2<ExtraLifePickup> bumpers = new v1.a_2<>();
	int activeIndex2 = -1;
	
	/**
	 * Works in passes, ending and restarting spriteBatch each time the projection or the batch's
	 * g(...) argument changes.
	 */
	@Override
	public void render() {

		u0.h_2.h.glClear(16384); // GL_COLOR_BUFFER_BIT

		if (camera4 != null) {

			spriteBatch.E(hudCamera.f);
			spriteBatch.w();
			camera4.draw(spriteBatch);
			spriteBatch.end();
		}

		// This mode draws only the debug renderer and returns, skipping every sprite pass.
		if (bonusCollected2) {

			debugRenderer.I(true);
			
			debugRenderer.render(world, debugCamera.f);
			return;
		}

		spriteBatch.E(worldCamera.f);
		spriteBatch.w();

		// l is the position of the current map layer; j becomes 1 once a "ball" layer is met, so
		// the ball effects are drawn in layer order and not after the HUD.
		int l = 0;
		int j = 0;

		// visible area with a margin, used to skip off-screen drawing
		float left = worldCamera.a.b - MelleTiaGame.worldHalfWidth * 1.2f;
		// With a half width of 4 and the camera at x 10, the bounds are 5.2 and 14.8.
		float right = worldCamera.a.b + MelleTiaGame.worldHalfWidth * 1.2f;
		float bottom = worldCamera.a.c - MelleTiaGame.worldHalfHeight * 1.2f;
		float top = worldCamera.a.c + MelleTiaGame.worldHalfHeight * 1.2f;

		// The batch is ended before the map renderer takes the world camera and restarted
		// afterwards.
		spriteBatch.end();

		entityRenderer.setView(worldCamera);

		spriteBatch.w();

		for (Button button : animationMap.values()) {
			
			if (!button.drawnInLayer && buttonbackIndex < 0) {
				button.drawButton(spriteBatch, left, right, bottom, top);
			}
		}

		for (ObjectLayer x : tiledMap.getLayers()) {
			
			// Only layers of exactly class LevelObject go to the map renderer, but l still
			// advances for them, which keeps layers[] aligned with the map.
			if (x.getClass() == LevelObject.class) {
				
				entityRenderer.renderTileLayer((LevelObject) x);

			} else {

				if(buttonbackIndex == l) {
					for (Button button : animationMap.values()) {
						
						if (!button.drawnInLayer) {
							button.drawButton(spriteBatch, left, right, bottom, top);
						}
					}
				}

				if (x.getName().equals("ball")) {

					if (ballEffects != null) {

						if (failTimer == 0f) {
							ballEffects.renderBack(spriteBatch);
						} else {
							ballEffects.renderFront(spriteBatch, physicsScale);
						}
					}

					j = 1;
				}

				for (Entity body : layers[l]) {

					// Water is drawn by itself. atlas4 gets "u_texture1" set to 1, the
					// displacement texture on unit 1 when it has loaded, the water texture on unit
					// 0 and elapsedTime2 as "timedelta". It is then passed to spriteBatch.g for
					// this one entity and reset with g(null).
					if (body instanceof WaterTile) {
						
						spriteBatch.end();

						final c1.f_2 gl = u0.h_2.b.c();

						final c1.h_2 tex1 = MelleTiaGame.assetManager.getTexture("water");
						final c1.h_2 tex2 = MelleTiaGame.assetManager.getTexture("waterdisplacement");

						if (tex2 != null) {
							
							atlas4.w();
							
							atlas4.V("u_texture1", 1);
							
							gl.glActiveTexture(33985); // GL_TEXTURE1
							
							tex2.C();							
						}

						gl.glActiveTexture(33984); // GL_TEXTURE0
						
						tex1.C();

						atlas4.end();
						
						
						atlas4.U("timedelta", elapsedTime2);

						spriteBatch.g(atlas4);

						spriteBatch.w();
						
						body.render(spriteBatch, left, right, bottom, top);
						
						spriteBatch.end();

						spriteBatch.w();

						spriteBatch.g(null);
						continue;

					} else if (body instanceof AttachedSprite) {

						AttachedSprite attachedSprite = (AttachedSprite) body;

						// Uses skybox the same way, but only when the sprite is visible and
						// getPosition returns a texture; otherwise the sprite falls through to the
						// plain render at the end of the loop.
						if (attachedSprite.visible) {

							final c1.h_2 texture4 = attachedSprite.getPosition();

							if (texture4 != null) {
								
								spriteBatch.end();

								skybox.w();

								u0.h_2.b.c().glActiveTexture(33984); // GL_TEXTURE0
								texture4.C();

								
								skybox.end();
								
								skybox.U("timedelta", elapsedTime2);

								spriteBatch.g(skybox);

								spriteBatch.w();
								
								body.render(spriteBatch, left, right, bottom, top);
								
								spriteBatch.end();

								spriteBatch.w();
								
								spriteBatch.g(null);
								continue;
							}
						}

					} else if (body instanceof Button) {

						Button b3 = ((Button) body);
						// A layer-drawn button also reaches the generic render call below, so it
						// gets both drawButton and render.
						if (b3.drawnInLayer) {
							b3.drawButton(spriteBatch, left, right, bottom, top);
						}
					}

					if (body instanceof ExtraLifePickup) {
						
						ExtraLifePickup pickup = (ExtraLifePickup) body;
						
						body.render(spriteBatch, left, right, bottom, top);

						// The overlay is drawn after the pickup so it lies on top of it.
						if(pickup.showsOverlay()) {
							pickup.drawOverlay(spriteBatch);
						}
												
						continue;
					}
					
					body.render(spriteBatch, left, right, bottom, top);
				}
			}

			l++;
		}

		spriteBatch.end();
		spriteBatch.E(hudCamera.f);
		spriteBatch.w();
		backSprite.y(spriteBatch);
		
		drawForeground(spriteBatch);
		
		if(dialog != null) {
			
			dialog.draw(spriteBatch);
		}
		
		// The play controls appear only in normal play, meaning no respawn, no rescue, no cutscene
		// and accumulatedTime at zero. Direction arrows take priority over the attack controls.
		if (!canRespawn && !inRescueMode && !cutscene && accumulatedTime == 0) {

			if (bgTopLayer != null) {
				bgTopLayer.y(spriteBatch);
			}
			if (bgBottomLayer != null) {
				bgBottomLayer.y(spriteBatch);
			}
			if (jumpButton != null) {
				jumpButton.y(spriteBatch);
			}
			if (attackButton != null) {
				attackButton.y(spriteBatch);
			}

			actionButton.y(spriteBatch);

			if (directionLocked) {
				
				f_2[] arr$ = arrowSprites;
				
				for (f_2 arrow : arr$) {
					arrow.y(spriteBatch);
				}
				
				AlignedText[] arr2$ = arrowLabels;
				
				for (AlignedText label2 : arr2$) {
					label2.draw(spriteBatch);
				}				
				
			} else if (attackReady) {
				
				ropeSprite.y(spriteBatch);
				groundActor.draw(spriteBatch);
			}

		} else if (!cutscene) {

			// When respawning is possible the respawn image is shown; otherwise the end panel
			// appears only while accumulatedTime is zero.
			if (canRespawn) {
				
				allTextImage.y(spriteBatch);
				
			} else {

				if (accumulatedTime == 0) {					
					drawLayers(spriteBatch);
				}
			}
		}

		drawDecor(spriteBatch);

		// healthBar starts as null and is drawn unconditionally, so it must be assigned before the
		// first frame.
		healthBar.draw(spriteBatch);
		
		if (maxPull > 0f) {

			glowEffect.drawFading(spriteBatch, maxPull);
		}

		if(checkpointReached) {
			ceilingSprite.draw(spriteBatch);		
		}
		
		if (awaitingChoice) {
			
			cloudSprite.y(spriteBatch);
			buttonPanel.y(spriteBatch);				
			cancelButton.y(spriteBatch);
			
			AlignedText[] arr2$ = actorArray;
			
			// actorArray may be null while a choice is pending, and then only the panel sprites
			// are drawn.
			if (arr2$ != null) {
				
				for (AlignedText label : arr2$) {
					label.draw(spriteBatch);
				}
			}				
		}

		spriteBatch.end();

		// No "ball" layer was met, so the ball effects go on top of the HUD using the world
		// camera.
		if (j == 0) {
			
			spriteBatch.E(worldCamera.f);
			spriteBatch.w();

			if (ballEffects != null) {

				if (failTimer == 0f) {
					ballEffects.renderBack(spriteBatch);
				} else {
					ballEffects.renderFront(spriteBatch, physicsScale);
				}
			}

			spriteBatch.end();
		}
		
		viewport2.O();
		
		// The overlay draws only when it exists and dirty is also set.
		if(this.activeJoint != null && dirty) {
			
			spriteBatch.w();
			
			activeJoint.draw();

			spriteBatch.end();
		}
		
		if (bonusCollected2) {
			debugRenderer.render(world, debugCamera.f);
		}
	}

	/**
	 * Builds a dynamic circle body for a mouse enemy, with an optional horizontal movement read
	 * from the map properties.
	 */
	void addEnemy2(f1.b_2 object, int layerIndex) {

		final BodyDef bodyDef = new BodyDef();
		final p1.c_2 fixtureDef = new p1.c_2();
		
		bodyDef.type = BodyType.DynamicBody;

		// w is half the map width and h is w/1.8; a width of 180 gives w 90, h 50, a radius of 0.5
		// and a centre at x+0.9, y+0.5.
		float x = ((float)((Float)object.a().b("x"))/100);
		float y3 = ((float)((Float)object.a().b("y"))/100);
		float w = (((Float)object.a().b("width"))/2);
		float h = w/1.8f;
		
		bodyDef.b.l(x + w/100, y3 + h/100);
		
		CircleShape shape = new CircleShape();
		shape.setRadius(h/100);

		fixtureDef.a = shape;
		
		fixtureDef.f.a = 32;
		fixtureDef.b = 0.3f;
		fixtureDef.d = 0.5f;
		fixtureDef.c = 0.0f;

		bodyDef.b.l(x + w/100, y3 + h/100);

		final Body shape2 = world.createBody(bodyDef);
		shape2.d(fixtureDef).g("enemy");

		shape2.A(true);
		shape2.y(true);

		shape.a();

		int type = 0;
		
		if(object.a().a("color")) {
			type = (Integer)object.a().b("color");
		}
		
		int count = 200;
		
		// With noMouse set, a single animation copy is loaded and the colour is forced to 0.
		if(settings.noMouse) {
			count = 1;
			type = 0;
		}
		
		// load enemy sprite animation
		MelleTiaGame.assetManager.loadAnimations("Monsters/Mouse/mouse.scml", "mouse", count);		

		MouseEnemy enemy = new MouseEnemy(shape2, w * 1.2f, h, type);
		
		float moveX = 0f;
		float updateTime = 1f;
		
		// "time" and "stay" are read only when "movex" is present, so without it the enemy spawns
		// with moveX 0 and updateTime 1.
		if(object.a().a("movex")) {
			moveX = (Float)object.a().b("movex") / 100;
			
			if(object.a().a("time")) {
				updateTime = (Float)object.a().b("time");
			}
			
			if(object.a().a("stay")) {
				enemy.chasing = (Boolean)object.a().b("stay");
			}
			
		}
		
		if(((i1.a_2)object).m()) {
			
			// The m() flag sets attackPending only for an enemy that does not move or that has
			// chasing set.
			if(moveX == 0f || enemy.chasing) {
				enemy.attackPending = true;					
			}
		}
		
		enemy.spawn(moveX, updateTime, spriteBatch);
		
		layers[layerIndex].b(enemy);
		enemy.id = (Integer)object.a().b("id");
		shape2.setUserData(enemy);
	}
	
	/**
	 * Heart count follows checkpoint.state, so that value must stay within bossHearts' length.
	 */
	void drawDecor(d1.g_2 batch) {
		
		endMarker.y(batch);

		scoreLabel.draw(batch);
		
		if (bossActive && checkpoint != null) {

			for (int j = 0; j < checkpoint.state; j++) {

				bossHearts[j].y(batch);
			}
		}
		
		if(settings.decalCount > 0) {
			
			for (int i = 0; i < settings.decalCount; i++) {
				decals[i].p(batch, 1f);
			}	
		}	
	}

	/**
	 * The new width and height are ignored; the camera is simply updated again with 0.
	 */
	@Override
	public void resize(int width, int height) {
				
		updateCamera(0f);
	}

	private Map<Integer, Button> animationMap = new HashMap<>();
	
	void addMousetrap(f1.b_2 object, int layerIndex) {
		
		final BodyDef bodyDef = new BodyDef();
		final p1.c_2 fixtureDef = new p1.c_2();
		
		bodyDef.type = BodyType.StaticBody;
		
		float x = (Float)object.a().b("x")/100;
		float y3 = (Float)object.a().b("y")/100;
		float w = (Float)object.a().b("width")/2;
		float h = (Float)object.a().b("height")/2;
		
	    final PolygonShape polygonShape = new PolygonShape();
	    polygonShape.setAsBox(w*0.95f/100, h*0.5f/100);
	    fixtureDef.a = polygonShape;
	    
	    fixtureDef.f.a = 32;
	    fixtureDef.b = 0.3f;
	    // Field d grows with the area: a 200 by 80 object gives w 100, h 40 and 4000/8000 = 0.5.
	    fixtureDef.d = w*h/8000;
	    fixtureDef.c = 0.4f;

		final Body shape2 = world.createBody(bodyDef);
		shape2.d(fixtureDef).g("mousetrap");
	    
	    polygonShape.a();

		MelleTiaGame.assetManager.loadSound("sounds/mousetrap.mp3", "mousetrap");
		MelleTiaGame.assetManager.loadAnimation("Traps/Mousetrap/mousetrap.scml", "mousetrap");
		
		// A repeated map id replaces the earlier body in bodiesById.
		final int id = (Integer)object.a().b("id");
	    
	    bodiesById.put(id, shape2);
	    
	    // The rotation is read only when the object is exactly of class i1.a_2; otherwise it stays
	    // 0.
	    float angle = 0;
	    
	    if(object.getClass() == i1.a_2.class)
	    	angle = ((i1.a_2)object).e();

		// Receives the same half extents as the box shape, so the placement matches the fixture.
		placeRotatedBody(shape2, x, y3, w * 0.95f/100, h * 0.5f/100, angle);

	    boolean flipped = ((i1.a_2)object).m();
	    
	    // The entity gets unscaled half sizes in map units, not the shrunken physics extents.
	    Mousetrap mousetrap = new Mousetrap(shape2, w, h, flipped);
	    mousetrap.drop(spriteBatch);
	    layers[layerIndex].b(mousetrap);
		
		shape2.setUserData(mousetrap);
	}

	void drawForeground(d1.g_2 batch) {
		
		// The label is refreshed just before it is drawn, so its text reflects the current frame.
		updateProgressLabel();		
		foregroundText.draw(batch);
	}
}
