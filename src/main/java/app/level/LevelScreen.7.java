/*
 * Builds and rebuilds a playable level on top of a Box2D world. restartLevel tears down the
 * previous world, map, actors and id registries, then creates a fresh World and contact listener.
 * loadMap then reads the map file and its properties and hands each map layer to loadLayer.
 * loadLayer decides whether the layer's tiles become solid bodies, drawn tiles or a list of
 * objects, and loadObjects sends each object to an add method chosen by its type string. The add
 * methods share state: each puts its body in bodiesById under the object's id, and most also put
 * their actor in a per-layer list and a per-kind map. Order matters: the world exists before
 * loading, the layers array is sized before any layer fills it, and joints, gears, triggers,
 * timers and kill triggers are built only after loadMap has registered every body.
 */
package app.level;

import c1.j_2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import hud.CounterBar;
import hud.HudPanel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import k1.l_2;
import k1.m_2;

import objects.Actor;
import app.melletia.enemy.Button;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.Coin;
import objects.Gear;
import objects.JumpMushroom;
import objects.KillTrigger;
import app.melletia.enemy.Lamp;
import objects.LevelEffect;
import objects.Lift;
import objects.Marker;
import objects.Particle;
import objects.Picture;
import objects.Platform;
import app.melletia.enemy.Rope;
import objects.Saw;
import objects.Switch;
import objects.Target;
import objects.Timer;
import objects.Trigger;
import objects.TriggerLink;
import objects.Wheel;

import app.game.WorldContactListener;

import r5.g_2;

import ui.Hud;

public class LevelScreen extends BaseScreen {
    l_2 bounds;
    WorldContactListener contactListener;
    Hud levelLabel;
    f_2 backgroundSprite;
    y0.b_2 overlayTexture;
    /**
     * restartLevel resets markers 0 to 2 against anchors 0 to 2, so both arrays need at least
     * three entries before the first restart.
     */
    Marker[] markers;
    Hud timeLabel;
    private r5.h_2 tiledMap;
    private float tileSize;
    private g_2 mapRenderer;
    private LevelEffect levelEffect;
    HudPanel hudPanel;
    private World world;
    /**
     * Holds one actor list per map layer, indexed like the map's layers; loadMap sizes it to the
     * layer count and loadLayer fills each slot before any object is added to it.
     */
    i_2[] regions;
    private Box2DDebugRenderer debugRenderer;
    f_2 frameSprite;
    j_2 viewport;
    f_2 iconSprite;
    f_2 buttonSprite;
    f_2[] extraSprites;
    f_2 panelSprite;
    Hud[] labels;
    Anchor[] anchors;
    private v1.a_2<Actor>[] layers;
    float stateTime;
    Body playerBody;
    f_2[] iconSprites;
    Hud[] buttonLabels;
    Effects.Item[] effectItems;
    f_2 arrowSprite;
    Hud coinLabel;
    Hud scoreLabel;
    /**
     * Counts enemy-type objects as loadObjects meets them; loadMap subtracts enemyMinus from it to
     * seed enemyCounter, and restartLevel sets it back to 0 before each load.
     */
    int bonusCount;
    Hud livesLabel;
    r1.e_2 renderer;
    boolean finished = false;
    /**
     * Set only when a magnet object is actually placed, so it stays false on levels where the
     * cooldown keeps the magnet out; restartLevel clears it.
     */
    boolean magnetActive = false;
    int buttonbackIndex = -1;
    boolean inputLocked = false;
    boolean jumpPressed = false;
    boolean actionPressed = false;
    int jumpCount = 0;
    boolean dead = false;
    int startScore = 0;
    boolean won = false;
    /**
     * Read from the map property "enemyminus" and subtracted from enemyCount; loadMap does not
     * reset it, so restartLevel sets it to 0 to keep one level's value out of the next.
     */
    int enemyMinus = 0;
    boolean specialLevel = false;
    Target target = null;
    int dragPointer = -1;
    int leftPointer = -1;
    int rightPointer = -1;
    int jumpPointer = -1;
    int elapsedSeconds = 0;
    float secondTimer = 0.0F;
    private v1.a_2<Picture> pictures = new v1.a_2<>();
    private v1.a_2<Lamp> lamps = new v1.a_2<>();
    private v1.a_2<Coin> coins = new v1.a_2<>();
    Map<Integer, Lamp> lampsById = new HashMap<>();
    Map<Integer, Lift> liftsById = new HashMap<>();
    Map<Integer, Switch> switchesById = new HashMap<>();
    Map<Integer, Platform> platformsById = new HashMap<>();
    Map<Integer, Button> buttonsById = new HashMap<>();
    private v1.a_2<Checkpoint> checkpoints = new v1.a_2<>();
    int checkpointIndex = -1;
    private v1.a_2<JumpMushroom> jumpMushrooms = new v1.a_2<>();
    CounterBar enemyCounter = null;
    Checkpoint currentCheckpoint = null;
    boolean menuOpen = false;
    boolean victoryShown = false;
    boolean defeatShown = false;
    float aimAngle = 45.0F;
    int bounceCount = 0;
    byte ballState = 0;
    int enemyCount = 0;
    int killedEnemies = 0;
    /**
     * Index of the last layer named "ball", or -1 when no layer has that name; it is reset to -1
     * on every restart.
     */
    int ballLayerIndex = -1;
    float shakeTimer = 0.0F;
    boolean fullRestart = false;
    boolean ignoreAfterNewPoint = false;
    float blinkTimer = 0.0F;
    m_2 velocity = new m_2();
    float dragDistance = 0.0F;
    Map<Integer, Saw> sawsById = new HashMap<>();
    /**
     * Shared by every loader, keyed by the map object's "id"; a repeated id replaces the earlier
     * body. The same map instance is handed to each new WorldContactListener, so bodies added
     * after the listener is built are still found through it.
     */
    Map<Integer, Body> bodiesById = new HashMap<>();
    Map<Integer, Rope> ropesById = new HashMap<>();
    Map<Integer, Joint> jointsById = new HashMap<>();
    Map<Integer, Wheel> wheelsById = new HashMap<>();
    Map<Integer, Trigger> triggersById = new HashMap<>();
    /**
     * Filled by linkTrigger, keyed by the connectto id of the object that the trigger drives; a
     * second link with the same connectto replaces the first.
     */
    Map<Integer, TriggerLink> triggerLinks = new HashMap<>();
    private v1.a_2<Timer> timers = new v1.a_2<>();
    private int frameIndex = 0;
    private v1.a_2<KillTrigger> killTriggers = new v1.a_2<>();
    boolean inputEnabled = true;
    private v1.a_2<Particle> particles = new v1.a_2<>();
    private Map<Integer, Gear> gearsById = new HashMap<>();
    float respawnTimer = 4.0F;
    float fadeTime = -1.0F;
    boolean fading = false;
    int levelIndex = 0;
    float levelWidth = 0.0F;
    float cameraMinX = 0.0F;
    float cameraMaxX = 1280.0F;
    GameDialog.Type dialogType = null;
    float holdTime = 0.0F;
    /**
     * Level index whose assets are currently loaded; restartLevel compares it with levelIndex
     * before overwriting it, so assets are unloaded only when the level actually changes.
     */
    int loadedLevelIndex = -1;

    /**
     * Objects with no "type" property are skipped entirely. Every recognised type goes to its own
     * add method, and the continue after each call keeps the object out of the generic shape
     * handling at the bottom of the loop.
     */
    void loadObjects(int layerIndex, f1.c_2 objects) {
        for (f1.b_2 object : objects) {
            if (object.a().a("type")) {
                String type = (String) object.a().b("type");
                if (type.equals("moneta")) {
                    addCoin(object, layerIndex);
                    continue;
                }
                if (type.equals("lampa")) {
                    addLamp(object, layerIndex);
                    continue;
                }
                // Extra-life pickups are placed only while game.lives is below 3, so a player who
                // already has 3 lives finds none on the map.
                if (type.equals("live")) {
                    if (game.lives < 3) {
                        addLife(object, layerIndex);
                    }
                    continue;
                }
                if (type.equals("startpos")) {
                    addStartPosition(object, layerIndex);
                    continue;
                }
                if (type.equals("finishpos")) {
                    addFinish(object, layerIndex);
                    continue;
                }
                if (type.equals("flame")) {
                    addFlame(object, layerIndex);
                    continue;
                }
                if (type.equals("ball")) {
                    addBall(object, layerIndex);
                    continue;
                }
                if (type.equals("box")) {
                    addBox(object, layerIndex);
                    continue;
                }
                if (type.equals("mousetrap")) {
                    addMouseTrap(object, layerIndex);
                    continue;
                }
                // For each enemy type enemyCount is raised before the object is added; butterfly
                // is not counted. The total feeds the enemy counter that loadMap builds once the
                // whole map has been read.
                if (type.equals("ejik")) {
                    enemyCount++;
                    addHedgehog(object, layerIndex);
                    continue;
                }
                if (type.equals("jump")) {
                    addJump(object, layerIndex);
                    continue;
                }
                if (type.equals("magnet")) {
                    // While the magnet is on cooldown it is left out of the level
                    if (game.magnetCooldown <= 0) {
                        magnetActive = true;
                        addMagnet(object, layerIndex);
                    }
                    continue;
                }
                if (type.equals("jumpgrib")) {
                    spawnJumpMushroom(object, layerIndex);
                    continue;
                }
                if (type.equals("water")) {
                    addWater(object, layerIndex);
                    continue;
                }
                if (type.equals("lift")) {
                    addLift(object, layerIndex);
                    continue;
                }
                if (type.equals("papperbox")) {
                    addPaperBox(object, layerIndex);
                    continue;
                }
                if (type.equals("pila")) {
                    addSaw(object, layerIndex);
                    continue;
                }
                if (type.equals("rope")) {
                    addRope(object, layerIndex);
                    continue;
                }
                if (type.equals("platform")) {
                    addPlatform(object, layerIndex);
                    continue;
                }
                if (type.equals("valun")) {
                    addBoulder(object, layerIndex);
                    continue;
                }
                if (type.equals("wood")) {
                    addWood(object, layerIndex);
                    continue;
                }
                if (type.equals("shipi")) {
                    addThorns(object, layerIndex);
                    continue;
                }
                if (type.equals("spike")) {
                    addSpike(object, layerIndex);
                    continue;
                }
                if (type.equals("foldplatform")) {
                    addFoldPlatform(object, layerIndex);
                    continue;
                }
                if (type.equals("foldplatformturned")) {
                    addTurnedFoldPlatform(object, layerIndex);
                    continue;
                }
                if (type.equals("wheel")) {
                    addWheel(object, layerIndex);
                    continue;
                }
                if (type.equals("pauk")) {
                    enemyCount++;
                    addHangingSpider(object, layerIndex);
                    continue;
                }
                if (type.equals("ghost")) {
                    enemyCount++;
                    addGhost(object, layerIndex);
                    continue;
                }
                if (type.equals("butterfly")) {
                    addButterfly(object, layerIndex);
                    continue;
                }
                if (type.equals("bat")) {
                    enemyCount++;
                    addBat(object, layerIndex);
                    continue;
                }
                if (type.equals("osa")) {
                    enemyCount++;
                    addWasp(object, layerIndex);
                    continue;
                }
                if (type.equals("zombie")) {
                    enemyCount++;
                    addZombie(object, layerIndex);
                    continue;
                }
                if (type.equals("witch")) {
                    enemyCount++;
                    addWitch(object, layerIndex);
                    continue;
                }
                if (type.equals("skelet")) {
                    enemyCount++;
                    addSkeleton(object, layerIndex);
                    continue;
                }
                if (type.equals("belka")) {
                    enemyCount++;
                    addSquirrel(object, layerIndex);
                    continue;
                }
                if (type.equals("spider")) {
                    enemyCount++;
                    addSpider(object, layerIndex);
                    continue;
                }
                if (type.equals("spiderboss")) {
                    enemyCount++;
                    addSpiderBoss(object, layerIndex);
                    continue;
                }
                if (type.equals("ejikboss")) {
                    enemyCount++;
                    addHedgehogBoss(object, layerIndex);
                    continue;
                }
                if (type.equals("mouse")) {
                    enemyCount++;
                    addMouse(object, layerIndex);
                    continue;
                }
                if (type.equals("bee")) {
                    enemyCount++;
                    addBee(object, layerIndex);
                    continue;
                }
                if (type.equals("rubilnik")) {
                    addSwitch(object, layerIndex);
                    continue;
                }
                if (type.equals("button")) {
                    addButton(object, layerIndex);
                    continue;
                }
                if (type.equals("bulova")) {
                    addMace(object, layerIndex);
                    continue;
                }
                if (type.equals("picture")) {
                    addPicture(object, layerIndex);
                    continue;
                }
                // Path objects are the only kind whose handler does not take the layer index, so
                // they are never put into a layer's actor list here.
                if (type.equals("path")) {
                    addPath(object);
                    continue;
                }
                // Any other shaped object becomes plain ground, or a movable box when connected to something
                if (!type.equals("trigger") && !type.equals("joint") && !type.equals("gear") && !type.equals("timer")
                        && !type.equals("killtrigger")) {
                    Shape shape;
                    // The shape builder is chosen from the object's class; an object of any other
                    // class is skipped without a body or an id entry.
                    if (object instanceof g1.e_2) {
                        shape = createPolygonShape((g1.e_2) object);
                    } else if (object instanceof g1.c_2) {
                        shape = createRectangleShape((g1.c_2) object);
                    } else if (object instanceof g1.d_2) {
                        shape = createChainShape((g1.d_2) object);
                    } else {
                        if (!(object instanceof g1.a_2)) {
                            continue;
                        }
                        shape = createCircleShape((g1.a_2) object);
                    }
                    BodyDef bodyDef = new BodyDef();
                    p1.c_2 fixtureDef = new p1.c_2();
                    // filter refers to the same object as fixtureDef.f, so the later write of 32
                    // for connected objects replaces the 2 set here.
                    p1.b_2 filter = fixtureDef.f;
                    filter.a = 2;
                    int connectTo = -1;
                    filter.b = -1;
                    // A connectto above 0 makes the body dynamic. A missing value or one of 0 or
                    // less keeps it static, because connectTo starts at -1.
                    if (object.a().a("connectto")) {
                        connectTo = (Integer) object.a().b("connectto");
                    }
                    boolean dynamic;
                    if (connectTo > 0) {
                        bodyDef.type = BodyDef.BodyType.DynamicBody;
                        fixtureDef.f.a = 32;
                        dynamic = true;
                    } else {
                        bodyDef.type = BodyDef.BodyType.StaticBody;
                        dynamic = false;
                    }
                    Body body = world.createBody(bodyDef);
                    fixtureDef.a = shape;
                    float weightMul = 1.0F;
                    // Both multipliers default to 1.0 and are scaled before use: frictionMul 2
                    // gives fixtureDef.b = 1.0, and weightMul 2 gives fixtureDef.d = 0.6, against
                    // 0.5 and 0.3 with no property.
                    float frictionMul = object.a().a("frictionMul") ? ((Float) object.a().b("frictionMul")).floatValue() : 1.0F;
                    boolean onlyUp = object.a().a("onlyup") ? ((Boolean) object.a().b("onlyup")).booleanValue() : false;
                    if (object.a().a("weightMul")) {
                        weightMul = (Float) object.a().b("weightMul");
                    }
                    fixtureDef.b = frictionMul * 0.5F;
                    fixtureDef.e = false;
                    fixtureDef.c = 0.1F;
                    fixtureDef.d = weightMul * 0.3F;
                    body.A(false);
                    // The fixture tag is chosen in priority order: "onlyup" wins even on a dynamic
                    // body, then "box" for connected bodies, otherwise "grass".
                    if (onlyUp) {
                        body.d(fixtureDef).g("onlyup");
                    } else if (dynamic) {
                        body.d(fixtureDef).g("box");
                    } else {
                        body.d(fixtureDef).g("grass");
                    }
                    shape.a();
                    // Registered by id even when static, so later steps such as joint creation can
                    // find plain ground by its id.
                    bodiesById.put(((Integer) object.a().b("id")).intValue(), body);
                }
            }
        }
    }

    /**
     * Body type defaults to static; the object becomes dynamic only when it has a "static"
     * property set to false.
     */
    void spawnJumpMushroom(f1.b_2 layer, int index) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixDef = new p1.c_2();
        if (layer.a().a("static")) {
            if ((Boolean) layer.a().b("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        }
        // Position and size are divided by 100, the same scale the viewport uses for screen width.
        // Width and height are then halved again, because setAsBox takes half extents.
        float x = (Float) layer.a().b("x") / 100;
        float y = (Float) layer.a().b("y") / 100;
        float width = (Float) layer.a().b("width") / 2;
        float height = (Float) layer.a().b("height") / 2;
        // The box is only 45 percent of the half-height tall. For a 100 by 80 object: half width
        // 50, half height 40, radius 18, so the box half extents are 0.5 by 0.18.
        float radius = height * 0.45f;
        float restitution = 1.0F;
        if (layer.a().a("weightMul")) {
            restitution = ((Float) layer.a().b("weightMul")).floatValue();
        }
        fixDef.b = 0.3F;
        // The "weightMul" value, stored here as restitution, scales fixDef.d together with the box
        // area. With the 100 by 80 example and no property: 50 times 18 divided by 7000 gives
        // about 0.129.
        fixDef.d = width * radius / 7000.0F * restitution;
        // Shifting by the half extents places the box so that its lower-left corner sits on the
        // object's x and y, since a body is positioned at the centre of its box.
        bodyDef.position.l(x + width / 100, y + radius / 100);
        PolygonShape circleShape = new PolygonShape();
        circleShape.setAsBox(width / 100, radius / 100);
        fixDef.a = circleShape;
        fixDef.e = false;
        fixDef.f.a = 32;
        Body ballBody = this.world.createBody(bodyDef);
        ballBody.d(fixDef).g("jump");
        ballBody.A(true);
        circleShape.a();
        // The texture and sound are loaded under the keys that the JumpMushroom actor is created
        // with just below, so these calls must come before the constructor.
        MelleTiaGame.Assets.loadTexture("jumpMushroom.png", "jumpmushroom");
        MelleTiaGame.Assets.loadSound("sounds/jumpspring.mp3", "jumpspring");
        JumpMushroom ballActor = new JumpMushroom(ballBody, width, height, radius, 20f, "jumpmushroom", false);
        // The mushroom always goes into jumpMushrooms, but it is added to the layer's actor list
        // only when layer.b() is true.
        this.jumpMushrooms.b(ballActor);
        if (layer.b()) {
            this.layers[index].b(ballActor);
        }
        if (layer.a().a("powerMul")) {
            ballActor.setPowerMultiplier((Float) layer.a().b("powerMul"));
        }
        ballBody.G(ballActor);
        this.bodiesById.put(((Integer) layer.a().b("id")).intValue(), ballBody);
    }

    /**
     * The grass-prefixed file is tried first. If both files fail to load, the method returns
     * before any level state is touched, so tiledMap keeps whatever it held before the call.
     */
    void loadMap() {
        r5.k_2 loader = new r5.k_2();
        try {
            tiledMap = loader.A("maps/grass_" + levelIndex + ".tmx");
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the map without the grass prefix
            try {
                tiledMap = loader.A("maps/" + levelIndex + ".tmx");
            } catch (Exception e2) {
                e2.printStackTrace();
                u0.h_2.a.e();
                return;
            }
        }
        // Each map load uses up one level of magnet cooldown, and a negative value is clamped back
        // to 0. For example, a cooldown of 2 keeps the magnet out of the next two loads and lets
        // it appear on the third.
        if (game.magnetCooldown > 0) {
            game.magnetCooldown--;
        } else {
            game.magnetCooldown = 0;
        }
        // The per-level flags are cleared before the map properties are read, so a map without a
        // property gets false rather than the previous level's setting.
        specialLevel = false;
        fullRestart = false;
        ignoreAfterNewPoint = false;
        if (tiledMap.e().a("fullrestart")) {
            fullRestart = (Boolean) tiledMap.e().b("fullrestart");
        }
        if (tiledMap.e().a("ignoreafternewpoint")) {
            ignoreAfterNewPoint = (Boolean) tiledMap.e().b("ignoreafternewpoint");
        }
        if (tiledMap.e().a("enemyminus")) {
            enemyMinus = (Integer) tiledMap.e().b("enemyminus");
        }
        tileSize = ((Integer) tiledMap.e().b("tilewidth")).intValue();
        // Level width is the map width in tiles times the tile width; 200 tiles of 64 give 12800.
        levelWidth = ((Integer) tiledMap.e().b("width")).intValue() * tileSize;
        // Any previous renderer is disposed before it is replaced, so repeated loads do not pile
        // up renderers.
        r5.b_2 oldRenderer = mapRenderer;
        if (oldRenderer != null) {
            oldRenderer.dispose();
        }
        mapRenderer = new g_2(tiledMap, batch);
        r5.f_2 mapLayers = tiledMap.b();
        // The array must be sized before the loop, because loadLayer and the add methods it calls
        // write into layers[i] straight away.
        layers = new v1.a_2[mapLayers.getCount()];
        for (int i = 0; i < mapLayers.getCount(); i++) {
            r5.e_2 layer = mapLayers.c(i);
            // If several layers share one of these names, the last one wins, since each match
            // overwrites the stored index.
            if (layer.b().equals("ball")) {
                ballLayerIndex = i;
            }
            if (layer.b().equals("buttonback")) {
                buttonbackIndex = i;
            }
            loadLayer(i, layer);
        }
        // The counter is created once, on the side chosen by hudOnRight; later loads only reset
        // its counts. With 7 counted enemies and enemyminus 2 it starts at 5.
        if (enemyCounter == null) {
            if (game.hudOnRight) {
                enemyCounter = new CounterBar(MelleTiaGame.screenWidth - 400.0F, 803.0F, 350.0F, 40.0F,
                        enemyCount - enemyMinus, coins.c);
            } else {
                enemyCounter = new CounterBar(MelleTiaGame.screenOffset + MelleTiaGame.screenOffset / 3.0F, 793.0F,
                        350.0F, 40.0F, enemyCount - enemyMinus, coins.c);
            }
        } else {
            enemyCounter.setCounts(enemyCount - enemyMinus, coins.c);
        }
        // Levels 20 and 41 get extra setup, which runs only after every layer and object has been
        // loaded.
        if (levelIndex == 20 || levelIndex == 41) {
            setupSpecialLevel(levelIndex);
        }
    }

    /**
     * Both ids must be positive and the trigger must already be in triggersById; otherwise nothing
     * is recorded and no error is raised.
     */
    void linkTrigger(f1.b_2 layer) {
        int connectTo;
        if (layer.a().a("connectto")) {
            connectTo = (Integer) layer.a().b("connectto");
        } else {
            connectTo = -1;
        }
        int triggerId = -1;
        if (layer.a().a("trigger")) {
            triggerId = (Integer) layer.a().b("trigger");
        }
        if (connectTo > 0 && triggerId > 0) {
            Trigger trigger = triggersById.get(triggerId);
            if (trigger != null) {
                TriggerLink link = new TriggerLink(trigger);
                triggerLinks.put(connectTo, link);
            }
        }
    }

    /**
     * Each slot gets a fresh list first, so the add methods never find a null entry even when the
     * layer holds no objects.
     */
    void loadLayer(int index, r5.e_2 layer) {
        layers[index] = new v1.a_2<>();
        if (layer instanceof r5.j_2) {
            String name = layer.b();
            float dy = layer.e().a("dy") ? ((Float) layer.e().b("dy")).floatValue() : 0.0F;
            // "picturesonly" defaults to true, so an ordinary tile layer's objects are skipped
            // unless the map sets it to false.
            boolean picturesOnly = layer.e().a("picturesonly") ? ((Boolean) layer.e().b("picturesonly")).booleanValue() : true;
            boolean fullSize = layer.e().a("fullsize") ? ((Boolean) layer.e().b("fullsize")).booleanValue() : false;
            boolean solid = true;
            // Layers named "zero" or "fullsizetile" are always solid and never pictures-only. Any
            // other layer is solid only when "fullsize" is true.
            if (!name.equals("zero") && !name.equals("fullsizetile")) {
                solid = fullSize;
            } else {
                picturesOnly = false;
            }
            if (solid) {
                // The "zero" layer uses a fixed offset factor of 0.2, while other solid layers use
                // their "dy" property, 0 by default. Either factor is multiplied by the tile size
                // over 100.
                float offset = name.equals("zero") ? 0.2F : dy;
                createTileBodies((r5.j_2) layer, (short) 2, "grass", tileSize / 100.0F * offset, false);
            } else {
                addTileLayer((r5.j_2) layer);
                if (!picturesOnly && layer.c().getCount() > 0) {
                    loadObjects(index, layer.c());
                }
            }
        } else if (layer.b().equals("backgroundmove")) {
            // The moving background is left out entirely when the lowGraphics setting is on.
            if (!game.lowGraphics) {
                loadMovingBackground(layer.c());
            }
        } else {
            loadObjects(index, layer.c());
        }
    }

    void addLamp(f1.b_2 layer, int index) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixDef = new p1.c_2();
        // A connectto above 0 makes the lamp dynamic. Otherwise it is kinematic, which lets code
        // move it even though gravity does not.
        if (layer.a().a("connectto")) {
            if (((Integer) layer.a().b("connectto")).intValue() > 0) {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            } else {
                bodyDef.type = BodyDef.BodyType.KinematicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.KinematicBody;
        }
        float x = (Float) layer.a().b("x") / 100.0F;
        float y = (Float) layer.a().b("y") / 100.0F;
        float width = (Float) layer.a().b("width") / 2.0F;
        float height = (Float) layer.a().b("height") / 2.0F;
        float halfWidth = width / 100.0F;
        float halfHeight = height / 100.0F;
        bodyDef.position.l(x + halfWidth, y + halfHeight);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight);
        fixDef.a = shape;
        fixDef.e = false;
        p1.b_2 filter = fixDef.f;
        filter.a = 16;
        filter.b = 8;
        Body body = world.createBody(bodyDef);
        body.d(fixDef).g("lamp");
        body.B(0.0F);
        shape.a();
        Lamp lamp = new Lamp(body, width, height);
        lamp.id = (Integer) layer.a().b("id");
        lamps.b(lamp);
        // Lamps start switched on; only an explicit "on" property of false turns one off at load.
        if (layer.a().a("on") && !(Boolean) layer.a().b("on")) {
            lamp.turnOff();
        }
        layers[index].b(lamp);
        body.G(lamp);
        // The lamp is registered under the same id in both bodiesById and lampsById, so a lookup
        // by id finds either the body or the actor.
        bodiesById.put(((Integer) layer.a().b("id")).intValue(), body);
        lampsById.put(((Integer) layer.a().b("id")).intValue(), lamp);
    }

    void restartLevel() {
        // Teardown runs only when a world already exists, so the first call skips straight to
        // building state.
        if (world != null) {
            // The contact listener is released and cleared before the world is disposed, so
            // nothing it still holds points into a disposed world.
            contactListener.releaseBodies();
            contactListener.clear();
            contactListener.dispose();
            tiledMap.dispose();
            debugRenderer.dispose();
            world.dispose();
            // This compares against the index recorded by the previous restart, before
            // loadedLevelIndex is updated further down. Replaying the same level therefore keeps
            // its assets loaded.
            if (loadedLevelIndex != levelIndex) {
                MelleTiaGame.Assets.unloadLevelAssets();
            }
            // Every actor in every layer is disposed before its list is cleared, so reloading does
            // not leave actors undisposed.
            for (v1.a_2<Actor> layer : layers) {
                Iterator iterator = layer.iterator();
                while (iterator.hasNext()) {
                    ((Actor) iterator.next()).dispose();
                }
                layer.clear();
            }
            timeLabel.setText("00:00");
        }
        extraSprites = null;
        magnetActive = false;
        // The score at the start of the attempt is saved before anything from the new level can
        // change it.
        startScore = game.getScore();
        victoryShown = false;
        defeatShown = false;
        // Markers 0 to 2 have their offsets cleared and are moved back to their anchors' positions
        // over 0.1.
        for (int i = 0; i < 3; i++) {
            markers[i].setOffset(0.0F, 0.0F);
            Marker marker = markers[i];
            m_2 position = anchors[i].position;
            marker.moveTo(position.b, position.c, 0.1F);
        }
        fadeTime = 0.5F;
        fading = false;
        loadedLevelIndex = levelIndex;
        buttonbackIndex = -1;
        elapsedSeconds = 0;
        secondTimer = 0.0F;
        levelWidth = 0.0F;
        cameraMinX = 0.0F;
        cameraMaxX = 10280.0F;
        enemyMinus = 0;
        ballLayerIndex = -1;
        enemyCount = 0;
        // Every registry that the loaders fill is emptied here, so ids from the previous level
        // cannot collide with or leak into the new one.
        checkpoints.clear();
        lamps.clear();
        pictures.clear();
        jumpMushrooms.clear();
        coins.clear();
        switchesById.clear();
        platformsById.clear();
        lampsById.clear();
        liftsById.clear();
        wheelsById.clear();
        sawsById.clear();
        timers.clear();
        killTriggers.clear();
        jointsById.clear();
        bodiesById.clear();
        triggersById.clear();
        particles.clear();
        gearsById.clear();
        checkpointIndex = -1;
        ballState = 0;
        playerBody = null;
        // The listener is given bodiesById after that map has been cleared, and it keeps seeing
        // the bodies that loadMap registers next.
        contactListener = new WorldContactListener(game, bodiesById);
        // The world uses a downward gravity of 9.81 with sleeping turned off. It has to exist
        // before loadMap, because every loader creates its bodies in it.
        world = new World(new m_2(0.0F, -9.81F), false);
        // The label shows levelIndex plus 1, so index 0 is shown as level 1.
        levelLabel.setText(game.getString("levelStr") + (levelIndex + 1));
        respawnTimer = 4.0F;
        resetHud();
        // Only the first three levels, indexes 0 to 2, load the help arrow texture and show help.
        if (levelIndex < 3) {
            MelleTiaGame.Assets.loadTexture("helpArrow.png", "helpArrow");
            showHelp();
        }
        (viewport = new j_2()).e(false, MelleTiaGame.screenWidth / 100.0F, 8.53F);
        world.H(true);
        world.G(contactListener);
        debugRenderer = new Box2DDebugRenderer();
        game.logEvent("runnerball2", "start", "level_" + levelIndex);
        loadMap();
        // These steps run after loadMap because they look up bodies, lamps and other objects by id
        // in the registries the map just filled.
        createJoints();
        createGears();
        createTriggers();
        createTimers();
        createKillTriggers();
        // The camera is set up and updated with a zero delta before the level is marked
        // unfinished, so the first frame starts from its settled position.
        setupCamera();
        updateCamera(0.0F);
        finished = false;
        // specialLevel was cleared in loadMap and can only have been changed by the special-level
        // setup, so the game receives the flag for this level alone.
        game.setSpecialLevel(specialLevel);
    }
}
