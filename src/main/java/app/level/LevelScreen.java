/*
 * Builds the physics side of a level screen: map objects given in pixels become Box2D shapes and
 * bodies, with every coordinate divided by 100. Each spawned creature is wrapped in an entity
 * object, added to one of the layers arrays and linked to its body through user data. Many maps
 * are keyed by the map's integer "id" property, so objects created later can find bodies and
 * actions created earlier. The spawners need world, layers and batch set before they run.
 * The boss spawner writes shared trigger fields that its listener reads back later.
 */
package app.level;

import app.game.GameScreenStack;
import app.game.TouchInputHandler;
import app.game.TouchState;
import app.game.WorldContactListener;
import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.Trigger;
import app.melletia.enemy.AnimatedActor;
import app.melletia.enemy.JumpSpring;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.Bat;
import app.melletia.enemy.Beachball;
import app.melletia.enemy.Bee;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.BodySprite;
import app.melletia.enemy.BossEnemy;
import app.melletia.enemy.Butterfly;
import app.melletia.enemy.Button;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.Coin;
import app.melletia.enemy.Timer;
import app.melletia.enemy.DestroyEffect;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FinishFlag;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.TriggerLink;
import app.melletia.enemy.HauntedGhost;
import app.melletia.enemy.Boulder;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.MagnetItem;
import app.melletia.enemy.MouseEnemy;
import app.melletia.enemy.Mousetrap;
import app.melletia.enemy.MovingSprite;
import app.melletia.enemy.Path;
import app.melletia.enemy.PathMover;
import app.melletia.enemy.PathPlatform;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.PoisonSmoke;
import app.melletia.enemy.Hedgehog;
import app.melletia.enemy.Rope;
import app.melletia.enemy.RotatedSprite;
import app.melletia.enemy.SkeletonEnemy;
import app.melletia.enemy.SmokeEffect;
import app.melletia.enemy.SparkleEffect;
import app.melletia.enemy.Spider;
import app.melletia.enemy.SpiderBoss;
import app.melletia.enemy.SpiderEnemy;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.Squirrel;
import app.melletia.enemy.Tile;
import app.melletia.enemy.WalkingEnemy;
import app.melletia.enemy.Wasp;
import app.melletia.enemy.WaterTile;
import app.melletia.enemy.Witch;
import app.melletia.enemy.Zombie;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.strict.mkenin.melletia.AdsService;
import com.strict.mkenin.melletia.MelleTiaGame;
import hud.StarProgressBar;
import hud.ParallaxBackground;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;
import melletia.ui.SkinUnlockDialog;
import melletia.ui.TextActor;

public class LevelScreen extends BaseScreen {


    /**
     * Where a result star sits (its centre), the size it grows to and its rotation.
     */
    static class StarLayout {
        Vector2 center;
        Vector2 size;
        float rotation;
    }
    Group dialogGroup;
    /**
     * Used as a hit area on the result panel: a press inside it, with no lives left, offers a rewarded
     * ad that revives the ball.
     */
    Rectangle rescueArea;
    /**
     * Hit area on the result panel that offers a rewarded ad to skip the level.
     */
    Rectangle skipArea;
    /**
     * Used here for its isOnGround check, which gates jumping and air control, and reset, which is
     * called on revive.
     */
    /**
     * Contact listener whose stomped-body list handleContacts consumes and then clears.
     */
    WorldContactListener contactListener;
    Vector2 tempVector;
    AlignedText livesCountLabel;
    Sprite buttonPause;
    Sprite buttonAttack;
    Sound jumpSound;
    Sprite buttonJump;
    Sprite acceptButton;
    Sprite spikeButton;
    /**
     * restartLevel resets stars 0 to 2 against layouts 0 to 2, so both arrays need at least
     * three entries before the first restart.
     */
    MovingSprite[] resultStars;
    Sprite[] arrowSprites;
    Sprite healthIcon;
    AlignedText lostGameLabel;
    private OrthogonalTiledMapRenderer mapRenderer;
	/**
	 * Edge length of one terrain tile in map pixels; createTerrain divides it by 100 to get world
	 * units.
	 */
    private float tileSize;
	/**
	 * level tile map
	 */
    private TiledMap tiledMap;
    private PlayerBall playerBall;
    ParallaxBackground parallaxBackground;
    Sprite gameOverButton;
    Sprite buttonKill;
    Sprite stageImage;
    Sprite labelBasket;
	/**
	 * box2d world
	 */
    private World world;
    TextureRegion[] healthFrames;
    private Box2DDebugRenderer debugRenderer;
    Sprite attackHelpArrow;
    OrthographicCamera debugCamera;
    /** Follows the ball in map pixels; the HUD is drawn with BaseScreen's camera. */
    OrthographicCamera worldCamera = new OrthographicCamera(MelleTiaGame.worldWidth, 853);
    Sprite allTextImage;
    
    
    /** Physics objects **/
    Body groundBody;
    Sprite choicePanel;
    AlignedText pauseLabel;
    ShaderProgram lightShader;
    Sprite jumpButton;
    Sprite[] lifeSprites;
    ShaderProgram waterShader;
    Sprite livesPanel;
    AlignedText winLabel;
    AlignedText[] choiceLabels;
    Sprite actionButton;
    StarLayout[] resultStarLayouts;
    Body playerBody;
	/**
	 * One object list per map layer, indexed by the layerIndex the create methods receive; it must
	 * be allocated and the index in range before any of them runs.
	 */
    /**
     * One entity bag per map layer; the spawn methods add to the bag at the index they are given.
     */
	/**
	 * array of the layers
	 */
    /**
     * Indexed by the layerIndex passed to createGhost and createJumpSpring, so that index must be
     * below the array length and the slot must already hold a list.
     */
    /**
     * One entity bag per draw layer. The spawn methods append to layers[layerIndex], so the index
     * must lie within the array; indexOfActor searches the bags in order.
     */
	/**
	 * One entity list per map layer, indexed by the layer's position in tiledMap.getLayers(), tile
	 * layers included.
	 */
	/**
	 * Entity layers indexed by layer index; when ballLayerIndex is negative, spawned shots go into
	 * the last layer.
	 */
	/**
	 * Entities grouped by layer; createSaw appends to the slot named by its layerIndex
	 * argument, so the array must hold that many slots before map objects are created.
	 */
    /**
     * One entity group per render layer; the loaders add to layers[layer], so the layer index
     * taken from the map must fit this array.
     */
    private Array<Entity>[] layers;
    /**
     * Side of each of the result panel's resultButtons; 1.3 times it spaces their centres.
     */
    float resultButtonSize;
    Body ballBody;
    Sprite[] starSprites;
    Vector2[] pathPoints;
    AlignedText[] coinLabels;
    AlignedText statusLabel;
    Image[] spriteAnimations;
    Sprite cancelButton;
    AlignedText tipText;
    AlignedText recordLabel;
    AlignedText attackHelpLabel;
    AlignedText ceilingLabel;
    AlignedText youLabel;
    AlignedText recordScoreLabel;
    AlignedText lostLabel;
    int spritesLayerIndex;
    AlignedText levelText;
    Group hudGroup;
    /**
     * Evaluated during construction after the BaseScreen constructor, as is actionLabels below, so
     * game must already be usable by then.
     */
    /**
     * Advanced at the very start of every update call, whatever state the level is in, so the UI
     * keeps running during pauses and end screens.
     */
    Stage uiStage = new Stage(new StretchViewport(MelleTiaGame.worldWidth, 853.0F));
	/**
	 * Raised together with nextLevelPending by the rewarded-ad callback of the skip button, after
	 * levelIndex has been advanced.
	 */
    boolean loadingShown = false;
    boolean nextLevelPending = false;
    /**
     * Set only when a magnet object is actually placed, so it stays false on levels where the
     * cooldown keeps the magnet out; restartLevel clears it.
     */
    boolean magnetPlaced = false;
    boolean pausedByReward = false;
    /**
     * Ticked only during active play, and dropped to null as soon as its update returns false.
     */
    HealthTimerWidget livesOffer = null;
    boolean adShown = false;
	
	/**
	 * A value of -1 draws buttons that are not drawn in a layer before any map layer; any other
	 * value draws them when render reaches the map layer with that position.
	 */
    int buttonBackLayerIndex = -1;
    boolean skinPanelOpen = false;
    boolean ballDropped = false;
    /**
     * Set once a fullscreen ad is shown on level advance; while set, that pacing block is skipped,
     * and when game.fullscreenSkipWin is also set, the retry and menu paths skip their fullscreen
     * ads too.
     */
    /**
     * True only when the latest handleAttempt call got a fullscreen ad shown.
     */
    boolean fullscreenAdShown = false;
    /**
     * Counts fullscreen ad chances skipped by the pacing rule; it is reset to 0 when an ad is
     * shown.
     */
    /**
     * Attempts since the last fullscreen ad, raised on counted wins and on deaths.
     */
    int attemptsSinceAd = 0;
    boolean debugDraw = false;
    /**
     * Earned skin index saved by finishLevel before the result is recorded.
     */
    int earnedSkinBeforeResult = 0;
    boolean fullRestart = false;
    int bounceCount = 0;
    boolean ballWasInWater = false;
    boolean bossActive = false;
    /**
     * Set by spawnSpiderBoss to the boss it creates and null until then; a second boss spawn
     * replaces the first.
     */
    /**
     * Holds the most recently spawned boss.
     */
    WalkingEnemy currentBoss = null;
    /**
     * Holds the boss's "hittrigger" action id; it stays -1 when the map gives none, and the boss
     * listener skips negative values.
     */
    /**
     * hitTrigger through hitTrigger4 are keys into triggersById, and -1 means no trigger; spawnHedgehogBoss
     * resets all four before reading the map properties.
     */
    int hitTrigger = -1;
    int hitTrigger2 = -1;
    int hitTrigger3 = -1;
    /**
     * Holds the hedgehog boss's "hittrigger4" action id, or the spider boss's "hittrigger2", which
     * the spider's listener applies only while the spider is in phase 2.
     */
    int hitTrigger4 = -1;
    int checkpointCount = 0;
    /**
     * Seconds spent on the current attempt. finishLevel records it, and handleAttempt subtracts it
     * from the ad countdown in secondsToFullscreenAd.
     */
    float elapsedTime = 0f;
    private Array<Coin> coins = new Array<>();
    /**
     * A lit Lamp whose body is destroyed is taken out of this list and adds 5 to score; an unlit
     * one stays.
     */
    private Array<Lamp> lamps = new Array<>();
	/**
	 * Filled only by createButterfly, with the Butterfly actors it builds.
	 */
    /**
     * Each Butterfly whose body is destroyed is removed from this list, counted on starBar, adds
     * 5 to score and leaves a sparkle effect.
     */
	// map objects
	
    /**
     * Butterfly entities that pullButterflies pulls toward the player while game.activeMagnets is
     * positive.
     */
    private Array<Butterfly> butterflies = new Array<>();
    
    /**
     * Id-keyed registries filled while loading; activatePart checks timersById, foldPlatformsById,
     * spikeTrapsById, flamesById, lampsById and picturesById in that order, so an id present in two of them
     * only ever reaches the first.
     */
    Map<Integer, Lamp> lampsById = new HashMap<Integer, Lamp>();
	/**
	 * FlameJet per map-object id; attachFlame reads it to find the jet to attach.
	 */
    Map<Integer, FlameJet> flamesById = new HashMap<Integer, FlameJet>();
	/**
	 * Spike traps keyed by map object id, filled by createSpike alongside bodiesById.
	 */
    Map<Integer, SpikeTrap> spikeTrapsById = new HashMap<Integer, SpikeTrap>();
    Map<Integer, FoldPlatform> foldPlatformsById = new HashMap<Integer, FoldPlatform>();
    Map<Integer, Path> paths = new HashMap<Integer, Path>();
    /**
     * Extra-life pickups still in the level; one is removed here when its body arrives in the
     * destroyed list.
     */
    private Array<ExtraLifePickup> extraLifePickups = new Array<>();
    /**
     * Id of the most recently created connect point, written by addConnectPoint and read by
     * loadSpring; starts at -1.
     */
    /**
     * Key into anchors for the prismatic joint's fixed side; loadPrismaticJoint also adds a
     * connect point at this value plus 1000, so the default -1 gives 999.
     */
    int lastConnectPointId = -1;
    /**
     * Every jump spring is added here, whether or not it is also put into a render layer.
     */
    private Array<JumpSpring> jumpers = new Array<>();
    StarProgressBar starBar = null;
    /**
     * Each row holds two variants of one line, the second in English, and the three rows are meant
     * to be read in order as one prompt.
     */
    String[][] lifeTexts = {{"\u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0414\u0412\u0415 \u0436\u0438\u0437\u043d\u0438",
            "get a TWO lifes"}, {"\u0437\u0430 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440", " for watching a"},
            {"\u043a\u043e\u0440\u043e\u0442\u043a\u043e\u0433\u043e \u0432\u0438\u0434\u0435\u043e \u0440\u043e\u043b\u0438\u043a\u0430?",
            "short ad video clip?"}};
    ExtraLifePickup activeEvent = null;
    boolean awaitingChoice = false;
    /**
     * Field initializers run after the superclass constructor returns, so these lookups use
     * whatever game holds at that point.
     */
    /**
     * The order here fixes which text each help arrow gets in createArrows: index 0 gets moveStr,
     * 1 gets attackStr, 2 gets jumpStr.
     */
    String[] actionLabels = {
            game.getLocalizedString("moveStr"),
            game.getLocalizedString("attackStr"),
            game.getLocalizedString("jumpStr")
    };
    boolean moveHelpShown = false;
    boolean attackHelpShown = false;
	/**
	 * createRope and createAnchor compute a circle radius from this: 45 / 2 / 100 = 0.225 world
	 * units.
	 */
    /**
     * Base size of the player in pixels: scaled by 1.2 it gives the ball radius, and 45 becomes 54
     * pixels, or 0.54 world units after the divide by 100.
     */
    float ballSize = 45;
    int livesLost = 0;
	/**
	 * Number of resultStars drawn when it is positive, so it must not exceed that
	 * array's length.
	 */
    byte stars = 0;
    int enemyCount = 0;
    int score = 0;
    /**
     * Index into healthFrames for healthIcon; every reset sets it to 4, matching the healthFrames[4]
     * used when the respawn overlay closes.
     */
    /**
     * Indexes healthFrames for healthIcon, starting at 4. Bounces lower it and it runs out at 0: from
     * 4 the first bounce jumps straight to 2, then 1, then 0, so three bounces in a row cost a
     * life.
     */
	/**
	 * Index into healthFrames. Retry resets it to 4 and passes healthFrames[4] to healthIcon, so
	 * healthFrames needs at least five frames.
	 */
    int countdownStep = 4;
    /**
     * Index of the last layer named "ball", or -1 when no layer has that name; it is reset to -1
     * on every restart.
     */
    int ballLayerIndex = -1;
    float shakeTime = 0;
    /**
     * While positive it counts down and calls showWinResult when it reaches 0. Bounces, the result star
     * sequence, falls and finish flags act only while it is exactly 0.
     */
    float resultDelay = 0;
    boolean cameraLocked = false;
    boolean mapFullRestart = false;
    float jumpHeldTime = 0;
    Vector2 velocity = new Vector2();
    float spinInput = 0;
	/**
	 * Checked by attachWheel before bodiesById, so an entry here takes priority over a plain body
	 * with the same id.
	 */
    /**
     * Point id to the body and local position a connect point is anchored to; this is either the
     * target body or the point's own static body.
     */
    /**
     * These maps are keyed by the map object "id"; HashMap.put means a duplicate id keeps only the
     * last entry.
     */
    /**
     * addJoint looks anchors up by its idSpecial argument and skips the joint when none is stored.
     */
    /**
     * Checked before bodiesById when loadPathOrJoint resolves a "connectto" target.
     */
    Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();
    /**
     * Filled by spawnBat and spawnSpiderBoss under the map's "id"; a repeated id
     * replaces the earlier body.
     */
	/**
	 * Map object id to body, written by every create method that builds a physical object; a
	 * repeated id replaces the earlier body.
	 */
    /**
     * Body lookup by map object id, filled by the platform, ball and enemy loaders; put overwrites
     * on duplicate ids, so the last object loaded with an id wins.
     */
    /**
     * Map object id to body, filled for boxes and bosses; a duplicate id overwrites the earlier
     * entry.
     */
    /** Bodies by map object id. */
    /**
     * Shared by every loader, keyed by the map object's "id"; a repeated id replaces the earlier
     * body. The same map instance is handed to each new WorldContactListener, so bodies added
     * after the listener is built are still found through it.
     */
    /**
     * spawnWood stores each box under the map object's "id" property, so a repeated id replaces
     * the earlier entry in this map only.
     */
	/**
	 * Both maps are keyed by the map object id, and a repeated id replaces the earlier entry.
	 */
	/**
	 * Body per map-object id, filled by createSaw and read by attachFlame. A repeated
	 * id replaces the earlier body.
	 */
    /**
     * Bodies from loadLever and loadThorns, stored under their map id; joint loaders, springs and
     * triggers all find bodies through this map.
     */
	/**
	 * Filled by the spawn methods with each object's "id" property as the key, so later map
	 * objects can find bodies by id.
	 */
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
    Map<Integer, Rope> pilesById = new HashMap<Integer, Rope>();
	/**
	 * Joints keyed by the id of the object whose body they attach.
	 */
    /**
     * Filled by loadJoint under each joint object's id; HashMap.put replaces on a repeated id,
     * so only the last joint with that id is kept.
     */
    /**
     * addJoint stores each joint under idOtherBody, so a second joint for the same id replaces the
     * first entry.
     */
    /**
     * Keyed by the map object's id, so updateLevers can reach a joint through a tracker's
     * lastState.
     */
    /**
     * Joints that triggers can retune or remove; once an entry is removed on detach, later
     * triggers with that id fall through to the body branch of activatePart.
     */
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
    Map<Integer, AttachedSprite> picturesById = new HashMap<Integer, AttachedSprite>();
    /**
     * Read by the boss listener with the hittrigger ids, so actions registered here must share ids
     * with those properties.
     */
    /**
     * Map from trigger id to the action that applyAction runs when the boss reports a hit in a
     * matching state.
     */
    /**
     * Looked up before buttonsById by resetTrigger, and before activatePart by updateTimers.
     */
    Map<Integer, Trigger> triggersById = new HashMap<Integer, Trigger>();
    Map<Integer, Timer> timersById = new HashMap<Integer, Timer>();
    /**
     * Filled by linkKillTrigger, keyed by the connectto id of the entity whose death fires the trigger; a
     * second link with the same connectto replaces the first.
     */
    Map<Integer, TriggerLink> killTriggersById = new HashMap<Integer, TriggerLink>();
    private Array<Checkpoint> checkpoints = new Array<>();
    /**
     * Index into checkpoints of the current respawn point; set to 0 on a restart and moved only
     * forward by the checkpoint scan.
     */
	/**
	 * Zeroed on retry together with score and livesLost.
	 */
    private int checkpointIndex = 0;
	/**
	 * Every FinishFlag created by addFinishFlag is kept here as well as in its layer.
	 */
    private Array<FinishFlag> finishFlags = new Array<>();
    boolean zonesEnabled = true;
    /**
     * Trackers that updateLevers polls each frame, either to fire a part or to drive a revolute
     * joint.
     */
    /**
     * Collects the angle trackers that loadLeverSpring creates for springs carrying a connectto
     * property.
     */
    private Array<AngleTracker> angleTrackers = new Array<>();
    private Map<Integer, Button> buttonsById = new HashMap<Integer, Button>();
    boolean canRespawn = true;
    /**
     * Set at the end of every handleAttempt. While it is true, handleAttempt does not reduce
     * secondsToFullscreenAd and pause leaves banners alone.
     */
    boolean resultShown = false;
    /**
     * True while the pause panel is open. The close, retry and skip buttons clear it, but the home
     * button leaves it set.
     */
    boolean pausePanelOpen = false;
	/**
	 * Starts at 4, and levelTitleLabel fades in only while the value is above zero.
	 */
    /**
     * Lowered by delta every frame while no result panel shows, and set back to 4 when the last life is
     * lost.
     */
    float levelTitleTime = 4;
    /**
     * Counts down the pause between result star slide steps. Any value at or below -1000000 parks the
     * sequence, which is why -100000000 is stored after the final sound.
     */
    float starSlideDelay = -1;
    /**
     * Set when the slide for the star count from getStars ends; the next due tick plays "winner"
     * and clears it.
     */
    boolean lastStarShown = false;
	/**
	 * Current level number; the skip callback records a result for it and then increments it.
	 */
    int levelIndex = 0;
	/**
	 * Zero selects renderBack for the player ball; any other value selects renderFront scaled by
	 * blinkLevel.
	 */
    /**
     * While positive, play freezes: the world is not stepped and only the blink below runs. Set to
     * 2 seconds when the bounce countdown runs out.
     */
    float failTimer = 0;
    /**
     * Blink level kept between 0.1 and 1. It moves by blinkRate per second, and blinkRate flips sign
     * at each end: from 1 at rate -2 it reaches 0.1 after 0.45 s and climbs back in 0.45 s, so a 2
     * s failTimer gives a little over two blinks.
     */
    /**
     * Set back to 1 on every spawnPlayer call.
     */
    float blinkLevel = 1;
    float blinkRate = -2.0F;
    /**
     * When false, a rewarded pickup only shows the localized "noVideoStr" message, and the pickup
     * body stays disabled.
     */
	/**
	 * Gates the skip-level button in the pause panel, together with a next level existing.
	 */
    boolean canSkip = false;
	/**
	 * Starts at 0 and is only ever lowered, by addFinishFlag, to posx + 246 when that sum is smaller.
	 */
    /**
     * Right edge of the level in pixels, used as the camera's right clamp; at 0 the camera snaps
     * to the left edge.
     */
    float levelWidth = 0;
	/**
	 * Computed from tile row offsets (y * tileSize), not from columns; createTerrain only ever
	 * raises it.
	 */
	/**
	 * Both start as sentinels that `computeBounds` pushes: `maxX` only grows and `fallLimit` only
	 * shrinks from 1280.
	 */
    float maxX = 0;
	/**
	 * createTerrain lowers this from 1280 to the smallest tile row offset plus one.
	 */
    /**
     * Pixel height below which the ball is lost. The test subtracts twice ballRadius, so with the
     * defaults the ball is lost once its y times 100 drops under 1280 - 90 = 1190.
     */
    /**
     * Lowest pixel height the bottom of the view may show; updateCamera holds the camera above it.
     */
    float fallLimit = 1280;
    /**
     * Advances at 1.5 times spinSpeed per second and drops back to 0 once it reaches 360.
     */
    float shaderTime = 0;
    float spinSpeed = 1;
    /**
     * Ball preview created by showRewardPanel, sized to a fifth of the dialog height and placed at
     * its centre.
     */
    AnimatedActor ballPreview = null;
    /**
     * Set on the first back action of a frame, so the other touch slots of that frame skip it;
     * cleared when each frame's input handling starts.
     */
    boolean backHandled = false;
    float timeStep = 1.0f / 60.0f;
    float accumulator = 0f;
    int activeCheckpoint = -1;
    long lastShotTime = 0;
    /**
     * Counted wins since the last fullscreen ad.
     */
    int winsSinceAd;
    /**
     * Given game.minSecondsToFullscreen whenever a fullscreen ad is shown; while it is positive,
     * the level-advance path may skip ads.
     */
	/**
	 * Restarted from game.minSecondsToFullscreen when a retry reports that a fullscreen ad was
	 * shown.
	 */
    float secondsToFullscreenAd;

    public LevelScreen(GameScreenStack screenStack)
    {
        super(screenStack);
        // Starts as the negative of the game's bonus count, e.g. a bonusCount of 3 gives -3.
        winsSinceAd = -game.bonusCount;
        secondsToFullscreenAd = game.secondsToFirstFullscreen;
        levelIndex = game.currentLevel;
        game.pendingReward = new LivesRewardListener();
        game.loadSettings();
        if (!this.canSkip)
            game.loadRewardedVideo();
        game.playLevelMusic();
        this.pausePanelOpen = false;
    }

    /**
     * Each pair of consecutive floats becomes one Vector2, the even index going to x and the odd to y,
     * both divided by 100; if the array has an odd length, its last float is dropped. Example:
     * [250, 100, 300, 400] gives (2.5, 1.0) and (3.0, 4.0).
     */
    private Vector2[] readVertices(PolygonMapObject polygon) {
        float[] points = polygon.getPolygon().getTransformedVertices();
        Vector2[] polygonVertices = new Vector2[points.length/2];
        for(int i = 0; i < points.length/2; i++) {
            polygonVertices[i] = new Vector2();
            polygonVertices[i].x = points[i*2]/100f;
            polygonVertices[i].y = points[i*2+1]/100f;
        }
        return polygonVertices;
    }

    /**
     * Keeps the flat layout and order and divides each element by 100, so [250, 100] becomes [2.5,
     * 1.0].
     */
    private float[] scaledVertices(PolygonMapObject polygon) {
        float[] source = polygon.getPolygon().getTransformedVertices();
        float[] triangles = new float[source.length];
        for(int i = 0; i < source.length; i++) {
            triangles[i] = source[i] / 100f;
        }
        return triangles;
    }

    /**
     * Uses the same divide-by-100 conversion as readVertices, applied to the chain's point list.
     */
    private ChainShape createChainShape(PolylineMapObject chainData) {
        ChainShape chainShape = new ChainShape();
        Vector2[] vertices = readChainPoints(chainData);
        chainShape.createChain(vertices);
        return chainShape;
    }

    private Vector2[] readChainPoints(PolylineMapObject chain) {
        float[] points = chain.getPolyline().getTransformedVertices();
        Vector2[] chainVertices = new Vector2[points.length/2];
        for(int i = 0; i < points.length/2; i++) {
            chainVertices[i] = new Vector2();
            chainVertices[i].x = points[i*2]/100f;
            chainVertices[i].y = points[i*2+1]/100f;
        }
        return chainVertices;
    }

    /**
     * The box is centred on the rectangle's middle, not its corner. Example: x=200, y=100, width=300,
     * height=50 gives a centre of (3.5, 1.25) and half extents of 1.5 and 0.25, with zero rotation.
     */
    private PolygonShape createBoxShape(RectangleMapObject boxData)
    {
        Rectangle bounds = boxData.getRectangle();
        PolygonShape polygonShape = new PolygonShape();
        Vector2 vertices = new Vector2((bounds.x + bounds.width * 0.5f)/ 100f,
                (bounds.y + bounds.height * 0.5f) / 100f);
        polygonShape.setAsBox(bounds.width * 0.5f / 100f,
                bounds.height * 0.5f / 100f, vertices, 0f);
        return polygonShape;
    }

    /**
     * A missing "ads" property counts as true, and spawnMagnet receives -1 in place of an id.
     */
    private void loadMagnet(MapObject mapObject, int index) {
        float x =  getFloatProperty(mapObject, "x", 0) / 100;
        float y =  getFloatProperty(mapObject, "y", 0) / 100;
        boolean withAd = getBooleanProperty(mapObject, "ads", true);
        spawnMagnet(-1, x, y, index, withAd);
    }

    // Builds a chain of dynamic segments linked by revolute and rope joints; the last segment is larger.
    private Body[] createRopeBodies(float startX, float startY, float offset, float segmentWidth, float segmentHeight,
                                    float angle, int count, boolean isBox, float densityScale, float damping) {
        // count must be at least 1; a count of zero makes the joint arrays' size negative and
        // throws.
        Body[] bodies = new Body[count];
        int last = count - 1;
        RevoluteJoint[] revoluteJoints = new RevoluteJoint[last];
        RopeJoint[] ropeJoints = new RopeJoint[last];
        Vector2 direction = new Vector2(segmentWidth, 1.0F).rotateDeg(-angle);
        Vector2 normal = direction.cpy().scl(-1.0F);
        float x = startX + direction.x * offset;
        float baseY = startY + direction.y * offset;
        BodyDef bodyDef = new BodyDef();
        // The damping argument goes to angularDamping, and half of it goes to linearDamping.
        bodyDef.angularDamping = damping;
        bodyDef.linearDamping = damping / 2.0F;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(segmentWidth / 2.0F, segmentHeight / 2.0F);
        // Example: a segmentWidth of 0.3 gives an end piece of 0.426 by about 0.909.
        float endWidth = segmentWidth * 1.42F;
        float endHeight = endWidth * 2.1333F;
        FixtureDef fixtureDef = new FixtureDef();
        // Box ropes set only categoryBits to 32, and their fixtures get the "box" tag below;
        // other ropes set categoryBits to 64 and maskBits to 2048.
        if (isBox) {
            fixtureDef.filter.categoryBits = 32;
        } else {
            Filter filter = fixtureDef.filter;
            filter.categoryBits = 64;
            filter.maskBits = 2048;
        }
        fixtureDef.shape = shape;
        fixtureDef.density = 80.0F * densityScale;
        fixtureDef.friction = 0.1F;
        fixtureDef.restitution = 0.0F;
        Vector2 step = normal.cpy().scl(1.5F * segmentHeight);
        // The first segment starts segmentHeight / 1.3 below baseY.
        float y = baseY - segmentHeight / 1.3F;
        for (int i = 0; i < count; i++) {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodies[i] = world.createBody(bodyDef);
            // The one PolygonShape is shared by the fixture definition, so resizing it here,
            // before createFixture(fixtureDef), gives only the last body the larger box. placeRotatedBody
            // still receives the normal segment size.
            if (i == last) {
                shape.setAsBox(endWidth / 2.0F, endHeight / 2.0F);
            }
            placeRotatedBody(bodies[i], x, y, segmentWidth, segmentHeight, angle);
            if (isBox) {
                bodies[i].createFixture(fixtureDef).setUserData("box");
            } else {
                bodies[i].createFixture(fixtureDef);
            }
            // After each body, x and y move by step's x and y, so the segments line up along the
            // direction derived from normal.
            x += step.x;
            y += step.y;
        }
        shape.dispose();
        RevoluteJointDef revoluteDef = new RevoluteJointDef();
        // The chained assignments keep the two anchor offsets in locals so the rope joints below
        // reuse them. Example: segmentHeight 0.27 gives -0.2 and 0.2.
        float anchorA = revoluteDef.localAnchorA.y = -segmentHeight / 1.35F;
        // The bounds of plus and minus 8 degrees, in radians, are stored in upperAngle and lowerAngle.
        revoluteDef.upperAngle = (float) Math.toRadians(8.0);
        revoluteDef.lowerAngle = (float) Math.toRadians(-8.0);
        float anchorB = revoluteDef.localAnchorB.y = segmentHeight / 1.35F;
        for (int i = 0; i < last; i++) {
            // The last joint's second anchor moves to endHeight / 1.3 to fit the taller end body.
            // The definition is reused, so this change is safe only because it happens on the
            // final iteration.
            if (i == last - 1) {
                revoluteDef.localAnchorB.y = endHeight / 1.3F;
            }
            revoluteDef.bodyA = bodies[i];
            revoluteDef.bodyB = bodies[i + 1];
            revoluteJoints[i] = (RevoluteJoint) world.createJoint(revoluteDef);
        }
        RopeJointDef ropeDef = new RopeJointDef();
        ropeDef.localAnchorA.set(0.0F, anchorA);
        ropeDef.localAnchorB.set(0.0F, anchorB);
        // maxLength is set to a fixed fraction of the segment height, e.g. 0.35 for a height of 1.225.
        ropeDef.maxLength = segmentHeight / 3.5F;
        for (int i = 0; i < last; i++) {
            // This mirrors the revolute loop: only the final rope joint anchors on the larger end
            // body.
            if (i == last - 1) {
                ropeDef.localAnchorB.set(0.0F, endHeight / 1.3F);
            }
            ropeDef.bodyA = bodies[i];
            ropeDef.bodyB = bodies[i + 1];
            ropeJoints[i] = (RopeJoint) world.createJoint(ropeDef);
        }
        return bodies;
    }

    // Turns the body by the angle in degrees, then shifts it back by how far its local point (-width, -height) moved.
    private void placeRotatedBody(Body body, float x, float y, float width, float height, float angle) {
        // The angle is zeroed first, so cornerBefore is measured on an unrotated body.
        body.setTransform(x + width, y + height, 0);
        Vector2 corner = new Vector2(-width, -height);
        Vector2 cornerBefore = body.getWorldPoint(corner).cpy();
        // Degrees become negative radians, e.g. 30 becomes about -0.5236.
        float angleChange = (float) Math.toRadians(-angle);
        body.setTransform(body.getPosition(), angleChange);
        Vector2 cornerAfter = body.getWorldPoint(corner).cpy();
        // Subtracting the corner's movement from the position keeps the local point (-width,
        // -height) where it was before the turn.
        body.setTransform(body.getPosition().add(cornerBefore).sub(cornerAfter), angleChange);
    }

    /**
     * The static box has half extents of worldWidth / 2 and 0.5 and is centred at (worldWidth / 2,
     * 0.5), so it spans x from 0 to worldWidth and y from 0 to 1.
     */
    private void createGroundBody() {
        float width = (MelleTiaGame.worldWidth);
        BodyDef bodyDef  = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(width/2, 0.5f);
        groundBody = world.createBody(bodyDef);
        PolygonShape groundBox = new PolygonShape();
        groundBox.setAsBox(width/2, 0.5f);
        groundBody.createFixture(groundBox,0.0f);
        groundBox.dispose();
    }

    /**
     * Radius and centre (x, y) are each divided by 100, e.g. a radius of 50 at (200, 300)
     * becomes 0.5 at (2, 3).
     */
    private CircleShape createCircleShape(CircleMapObject d) {
        Circle circle = d.getCircle();
        CircleShape temp = new CircleShape();
        temp.setRadius(circle.radius / 100f);
        temp.setPosition(new Vector2(circle.x / 100f, circle.y / 100f));
        return temp;
    }

    /**
     * The shape takes the flat, scaled coordinate array from scaledVertices in place.
     */
    private PolygonShape createPolygonShape(PolygonMapObject d) {
        PolygonShape temp = new PolygonShape();
        temp.set(scaledVertices(d));
        return temp;
    }

    void spawnBat(MapObject object, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // These four properties and "id" are unboxed directly, so a missing one throws instead of
        // falling back to a default.
        float x = (Float) object.getProperties().get("x") / 100;
        float y = (Float) object.getProperties().get("y") / 100;
        // The width and height are halved here and divided by 100 at use. Example: x=500 and
        // width=80 give half width 0.4 and a body centre x of 5.4.
        float width = (Float) object.getProperties().get("width") / 2;
        float height = (Float) object.getProperties().get("height") / 2;
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(width/100, height/100);
        fixtureDef.shape = boxShape;
        fixtureDef.filter.categoryBits = 128;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.1f;
        fixtureDef.restitution = 0;

        bodyDef.position.set(x + width/100, y + height/100);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("enemy");

        body.setFixedRotation(true);
        body.setAwake(true);
        body.setGravityScale(0);
        boxShape.dispose();

        int color = 1;
        // The color defaults to 1 and may be overridden by the map.
        if (object.getProperties().containsKey("color"))
            color = (int) object.getProperties().get("color");

        int modelCount = 1;
        // In low-graphics mode the color is forced to 0 and one model is loaded; otherwise the
        // map's color is kept and 200 models are requested.
        if (game.lowGraph) {
            color = 0;
        } else modelCount = 200;

        MelleTiaGame.assetManager.loadSpriter("Monsters/Bat/bat.scml", "bat");
        Bat creature = new Bat(body, width, height);
        // limity is optional and set only when present, scaled by 1/100 like the positions.
        if (object.getProperties().containsKey("limity")) {
            float limity = (Float) object.getProperties().get("limity") / 100;
            creature.detectRange = limity;
        }
        // Missing movement offsets mean 0 on that axis, and a missing "time" below means 1.
        float movex = object.getProperties().containsKey("movex") ? (Float) object.getProperties().get("movex") / 100 : 0;
        float movey = object.getProperties().containsKey("movey") ? (Float) object.getProperties().get("movey") / 100 : 0;
        if (object.getProperties().containsKey("stay")) creature.staysPut = (boolean)object.getProperties().get("stay");

        creature.variant = color;
        if (object.getProperties().containsKey("flytype")) creature.animVariant = (int)object.getProperties().get("flytype");
        creature.launch(movex, movey,
                object.getProperties().containsKey("time") ? (Float) object
                        .getProperties().get("time") : 1, this.batch);
        creature.enabled = object.isVisible();
        // index must be a valid slot in layers, because the creature is added there with no check.
        layers[index].add(creature);
        body.setUserData(creature);

        bodiesById.put((int)object.getProperties().get("id"), body);
    }

    void spawnSpiderBoss(MapObject object, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = (Float) object.getProperties().get("x") / 100;
        float y = (Float) object.getProperties().get("y") / 100;
        float width = (Float) object.getProperties().get("width") / 2;
        float height = (Float) object.getProperties().get("height") / 2;
        // The visual body height is two thirds of the half height, while the collision box uses
        // height / 1.2. Example: a height of 180 gives a half height of 90, a bodyHeight of 60 and
        // a box half height of 0.75.
        float bodyHeight = height / 1.5f;
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(width/100, height/1.2f/100);
        fixtureDef.shape = boxShape;
        Filter filter = fixtureDef.filter;
        filter.categoryBits = 128;
        filter.maskBits = 46;
        float weightMul = object.getProperties().containsKey("weightMul") ? (Float) object.getProperties().get("weightMul") : 1;

        fixtureDef.friction = 0.3f;
        // The density grows with the box size. Example: half width 100, bodyHeight 60 and
        // weightMul 1 give 100*60/12000 = 0.5.
        fixtureDef.density = width*bodyHeight/12000f*weightMul;
        fixtureDef.restitution = 0;

        // The body centre is raised by the box's half height so its base sits at the map y.
        bodyDef.position.set(width/100 + x, y + height/1.2f/100);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("spider");

        body.setFixedRotation(true);
        body.setAwake(true);
        boxShape.dispose();
        MelleTiaGame.assetManager.loadSound("sounds/boss_damage.mp3", "boss_damage");

        MelleTiaGame.assetManager
                .loadSpriter("Monsters/spider/spider.scml", "spider");

        SpiderBoss spider = new SpiderBoss(body, width, bodyHeight);
        spider.loops = true;
        spider.canHold = true;
        spider.variant = 0;

        MelleTiaGame.assetManager
                .loadTexture("Monsters/spider/web_projectile.png", "web");

        // The boss walks left by its distance from x = 2.56, at a fixed rate. Example: x = 10.56
        // gives distance 8, so it moves -8 over a time of 5.
        float distance = x - 2.56f;
        spider.launch(-distance, 0, distance / 1.6f, this.batch);
        layers[index].add(spider);
        body.setUserData(spider);

        // These writes overwrite the shared fields, so only the most recently spawned boss's
        // triggers are kept.
        this.currentBoss = spider;
        bodiesById.put((int)object.getProperties().get("id"), body);
        if (object.getProperties().containsKey("hittrigger"))
            this.hitTrigger = (int)object.getProperties().get("hittrigger");

        if (object.getProperties().containsKey("hittrigger2"))
            this.hitTrigger4 = (int)object.getProperties().get("hittrigger2");

        // Both callbacks read the current hitTrigger and hitTrigger4 fields when they fire, not the
        // values at spawn time.
        spider.setOwner(new WalkingEnemy.Listener() {
            @Override
            public void onDefeated() {
                MelleTiaGame.playSoundByName("boss_damage");
                // onDefeated plays the damage sound and ends the level through finishLevel.
                finishLevel();
            }
            @Override
            public void onHurt() {
                MelleTiaGame.playSoundByName("boss_damage");

                // The first trigger fires on every onHurt call, and an id with no entry in
                // triggersById is skipped.
                if (hitTrigger >= 0) {
                    Trigger state = triggersById.get(hitTrigger);

                    if (state != null) {
                        applyAction(state);
                    }
                }

                // The second trigger also needs spider.hitPoints to be 2, so it does nothing in other
                // phases.
                if (hitTrigger4 >= 0 && spider.hitPoints == 2) {
                    Trigger state = triggersById.get(hitTrigger4);

                    if (state != null) {
                        applyAction(state);
                    }
                }
            }
        });
    }

    void spawnBee(MapObject object, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        // The kinematic body is moved by the bee's own patrol and is not pushed by collisions or
        // gravity.
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float x = (Float) object.getProperties().get("x") / 100;
        float y = (Float) object.getProperties().get("y") / 100;
        float width = (Float) object.getProperties().get("width") / 2;
        float height = (Float) object.getProperties().get("height") / 2;
        bodyDef.position.set(x +
                width/100, y + height/100);
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(width/100, height/100);
        fixtureDef.shape = boxShape;
        fixtureDef.filter
                .categoryBits = 32;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.9f;
        fixtureDef.restitution = 0;

        bodyDef.position.set(x +
                width/100, y + height/100);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("enemy");

        body.setFixedRotation(true);
        body.setAwake(true);
        body.setGravityScale(0);
        boxShape.dispose();
        MelleTiaGame.assetManager.loadTexture("Monsters/bee.png", "bee");

        Bee bee = new Bee(body, width, height);
        // Without "movex", launch is never called and "time" is ignored.
        if (object.getProperties().containsKey("movex"))
            bee.launch((Float) object.getProperties().get("movex") / 100,
                    object.getProperties().containsKey("time") ? (Float) object
                            .getProperties().get("time") : 1);
        layers[index].add(bee);
        // The id is stored on the bee itself; unlike the bat and the spider, the bee's body is not
        // added to bodiesById.
        bee.id = (int)object.getProperties().get("id");
        body.setUserData(bee);
    }
    /*
     * Turns the objects and tile layers of a Tiled map into Box2D bodies and the game objects that
     * draw them. Each create method reads the object's properties, converts map pixels to world units
     * by dividing by 100, builds a body whose fixture carries a category bit and a string tag, and
     * adds a wrapper object to layers[layerIndex]. Every physical object is also recorded in
     * bodiesById under its map id. createRope and attachWheel only look bodies up there, so they must
     * run after the objects they name have been built. createTerrain adds one static box per filled
     * tile and updates maxX and fallLimit.
     */
    TextureRegion[] regions;
    Sprite graphic;
    float scaleFactor;
    Vector2[] points;
    int counter = 0;

    float heightOffset = 0f;

    float step = 4f;

	/**
	 * Builds a spike trap whose collision box is much narrower than its sprite and lower than it,
	 * then registers it under its map id.
	 */
	void createSpike(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		float rotation = 0f;
		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject tileObject = (TiledMapTileMapObject) object;
			tileObject.getTextureRegion();
			rotation = tileObject.getRotation();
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
		trap.enabled = object.isVisible();

		layers[layerIndex].add(trap);

		body.setUserData(trap);
		// The same map id keys both bodiesById and spikeTrapsById, so joints and ropes can find this
		// body.
		bodiesById.put((int) object.getProperties().get("id"), body);

		spikeTrapsById.put((int) object.getProperties().get("id"), trap);

	}

	/**
	 * Builds a walking enemy as a dynamic box that cannot rotate, loads its animation and wraps
	 * the body in a Squirrel sprite.
	 */
	void createSquirrel(MapObject object, int layerIndex) {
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
		// 200 is the default type, which nothing reads; low-quality mode replaces it with 1 and
		// drops the colour variant.
		int type = 200;

		if (object.getProperties().containsKey("color"))
			variant = (int) object.getProperties().get("color");

		// Reduced mode: a single monster animation and no color variants
		if (game.lowGraph) {
			type = 1;
			variant = 0;
		}

		MelleTiaGame.assetManager.loadSpriter("Monsters/belka/belka.scml", "belka");
		app.melletia.enemy.Squirrel squirrel = new app.melletia.enemy.Squirrel(body, width, height);

		float movex = 0;
		// Movement distance is given in pixels and converted to world units.
		if (object.getProperties().containsKey("movex"))
			movex = (float) object.getProperties().get("movex") / 100f;

		if (object.getProperties().containsKey("shoot")) {
			squirrel.canThrow = (boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/belka/acorn.png", "acorn");

			if (object.getProperties().containsKey("shoottime"))
				squirrel.throwDelay = (float) object.getProperties().get("shoottime");

			if (object.getProperties().containsKey("shootlength"))
				squirrel.throwRange = (float) object.getProperties().get("shootlength") / 100f;

		}

		float time = 1.0f;
		if (object.getProperties().containsKey("time"))
			time = (float) object.getProperties().get("time");
		squirrel.variant = variant;
		squirrel.launch(movex, 0, time, batch);

		// The cast means an enemy must be a tile object; any other MapObject class throws
		// ClassCastException here. A flipped enemy with no movement is made static.
		if (((TiledMapTileMapObject) object).isFlipHorizontally() && movex == 0)
			squirrel.flipDirection();

		layers[layerIndex].add(squirrel);
		body.setUserData(squirrel);
		squirrel.id = (int) object.getProperties().get("id");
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
						circleShape.setRadius((ballSize / 2) / 100f);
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
	void createLift(MapObject object, int layerIndex) {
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
		TextureRegion region = null;

		float ang = 0f;
		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject tileObject = (TiledMapTileMapObject) object;
			region = tileObject.getTextureRegion();
			ang = ((TiledMapTileMapObject) object).getRotation();
		}

		placeRotatedBody(body, x, y, width / 100f, height / 100f, ang);

		// The sprite is drawn 1% larger than the physics box.
		app.melletia.enemy.BodySprite sprite = new app.melletia.enemy.BodySprite(body, width * 1.01f, height * 1.01f, region);

		layers[layerIndex].add(sprite);
		body.setUserData(sprite);
	}

	/**
	 * Creates a checkpoint of fixed size 64 px left of the object and keeps checkpoints sorted by
	 * ascending centre x.
	 */
	void addCheckpoint(MapObject object, int layerIndex) {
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

	void createMace(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		TextureRegion region = null;

		if (object.getClass() == TiledMapTileMapObject.class) {
			TextureMapObject tileObject = (TiledMapTileMapObject) object;
			region = tileObject.getTextureRegion();
		}

		float x = (float) object.getProperties().get("x") / 100f;
		float y = (float) object.getProperties().get("y") / 100f;
		float width = (float) object.getProperties().get("width") / 2f;
		float height = (float) object.getProperties().get("height") / 2f;

		bodyDef.type = BodyType.DynamicBody;
		// The centre is the middle of the object's rectangle, where the sprite is drawn.
		bodyDef.position.set(x + width / 100f, y + height / 100f);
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
		app.melletia.enemy.BodySprite sprite = new app.melletia.enemy.BodySprite(body, width, height, region);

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
		circleShape.setRadius((ballSize / 2) / 100f);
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
	void attachWheel(MapObject object) {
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
	void createTerrain(TiledMapTileLayer tileLayer, short categoryBits, String setName, float layerHeight, boolean spikeFix) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		for (float y = 0; y < tileLayer.getHeight(); y += 1) {
			for (float x = 0; x < tileLayer.getWidth(); x += 1) {
				TiledMapTileLayer.Cell cell = tileLayer.getCell((int) x, (int) y);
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
	 * Builds a weightless dynamic box wrapped in a Butterfly actor, registered in butterflies, the
	 * layer and bodiesById.
	 */
	void createButterfly(MapObject object, int layerIndex) {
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

		app.melletia.enemy.Butterfly butterfly = new app.melletia.enemy.Butterfly(body, width, height);
		butterfly.id = (int) object.getProperties().get("id");

		int color = 0;
		if (object.getProperties().containsKey("color"))
			color = (int) object.getProperties().get("color");
		// A missing "fps" key gives frameRate 15.
		butterfly.frameRate = (object.getProperties().containsKey("fps") ? (int) object.getProperties().get("fps") : 15);
		butterfly.canFly = front;
		butterfly.baseFrame = color;

		// This cast also requires a tile object. flipPending is set for a flipped back-layer
		// actor with no horizontal movement or no time.
		if (((TiledMapTileMapObject) object).isFlipHorizontally() && !front && (movex == 0 || time == 0))
			butterfly.flipPending = true;

		butterfly.launch(movex, movey, time, batch);

		butterfly.enabled = object.isVisible();

		butterflies.add(butterfly);

		layers[layerIndex].add(butterfly);
		body.setUserData(butterfly);
		bodiesById.put((int) object.getProperties().get("id"), body);
	}
    /*
     * Builds a level's physics world and game objects from the map's object layers and handles
     * per-frame touch input. Each loader reads an object's map properties, scales pixel coordinates
     * down by 100 into world units, creates a body and a game object, and records it in the id-keyed
     * maps. Those maps link objects together: connect points and springs look up bodies created
     * earlier by id, so bodies must be loaded before the objects that refer to them. addConnectPoint
     * leaves the last point id in lastConnectPointId, and loadSpring reads it straight back.
     */
    Group rescueButton;

    Sprite topSprite;
    Sprite bottomSprite;
    Sprite leftSprite;
    Sprite rightSprite;
    Sprite centerSprite;
    Sprite frontSprite;

    boolean levelStarted = false;
    boolean levelWon = false;
    boolean levelLost = false;
    /**
     * Map-unit diameter of a connect point; it gives a world radius of 45 / 2 / 100 = 0.225.
     */
    float connectPointSize = 45.0f;
    boolean touchDown = false;
    boolean dragging = false;
    int stepCount;

    /**
     * Builds a Timer from a map object and registers it under the object's id. The defaults are
     * connectto -1, startdelay 0 and time 1. The optional on, ticks, reverse and speedMul values
     * are applied only after construction, so they override whatever the constructor set.
     */
    void loadTimer(
            MapObject mapObject
    ) {
        int targetId = mapObject.getProperties().containsKey("connectto") ?
                (int) mapObject.getProperties().get("connectto") : -1;

        float cooldownLimit = mapObject.getProperties().containsKey("startdelay") ?
                (float) mapObject.getProperties().get("startdelay") : 0;

        float cooldownDelta = mapObject.getProperties().containsKey("time") ?
                (float) mapObject.getProperties().get("time") : 1;

        Timer timer = new Timer(targetId, cooldownDelta, cooldownLimit);

        if (mapObject.getProperties().containsKey("on"))
            timer.active = (boolean) mapObject.getProperties().get("on");
        if (mapObject.getProperties().containsKey("ticks"))
            timer.remaining = (int) mapObject.getProperties().get("ticks");
        if (mapObject.getProperties().containsKey("reverse"))
            timer.reverse = (boolean) mapObject.getProperties().get("reverse");
        if (mapObject.getProperties().containsKey("speedMul"))
            timer.speedMul = (float) mapObject.getProperties().get("speedMul");

        // A duplicate id replaces the earlier timer.
        timersById.put(
                (int) mapObject.getProperties().get("id"), timer
        );
    }

    void loadButton(MapObject object, int layerIndex) {
        BodyDef def = new BodyDef();
        FixtureDef rigidFixture = new FixtureDef();

        // The angle is read only when the object's class is exactly TiledMapTileMapObject, because getClass
        // equality excludes subclasses; every other object gets angle 0.
        float angle = object.getClass() == (TiledMapTileMapObject.class) ?
                ((TiledMapTileMapObject) object).getRotation() : 0;

        float xPos = (float) object.getProperties().get("x");
        float yPos = (float) object.getProperties().get("y");
        // width and height become half extents. For a 200 by 100 map object they are 100 and 50,
        // which become 1.0 by 0.5 in world units.
        float width = (float) object.getProperties().get("width")/2;
        float height = (float) object.getProperties().get("height")/2;

        def.type = BodyType.DynamicBody;
        PolygonShape boxShape = new PolygonShape();

        boxShape.setAsBox(width/100, height/100);

        rigidFixture.shape = boxShape;
        rigidFixture.friction = 0.5f;
        // Density grows with area. For half extents 100 and 50 it is 100 * 50 / 9000 * 50, about
        // 27.8.
        rigidFixture.density = width * height / 9000f * 50f;
        rigidFixture.restitution = 0;
        rigidFixture.filter.categoryBits = 0x0020;
        rigidFixture.filter.maskBits = 0x0068;
        Body body = world.createBody(def);

        body.createFixture(rigidFixture).setUserData("box");
        body.setGravityScale(0);
        body.setFixedRotation(false);
        body.setAwake(false);

        // Positioning is left to placeRotatedBody, which receives the half extents in world units
        // so it can place the box's corner at the map position after rotation.
        placeRotatedBody(body, xPos / 100f, yPos / 100f, width / 100f, height / 100f, angle);

        boxShape.dispose();
        Button button = new Button(body, width, height);

        // The Button goes both into the render layer and onto the body, so contacts on the body
        // can reach the button object.
        layers[layerIndex].add(button);
        body.setUserData(button);

        // Registering the body here is what lets loadSpring find it by the same id later.
        bodiesById.put((int) object.getProperties().get("id"), body);
    }

    /**
     * Creates one static circular trigger per object in the triggers layer and stores its
     * Trigger by id. The method does nothing when the layer is absent.
     */
    void loadTriggers() {
        MapLayer triggerLayer = tiledMap.getLayers().get("triggers");
        if (triggerLayer == null) return;

        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        for (MapObject trigger : triggerLayer.getObjects()) {
            def.type = BodyType.StaticBody;
            float xPos = (float) trigger.getProperties().get("x");
            float yPos = (float) trigger.getProperties().get("y");
            float diameter = (float) trigger.getProperties().get("width");

            int targetId = trigger.getProperties().containsKey("connectto") ?
                    (int) trigger.getProperties().get("connectto") : -1;

            // Map x and y give the circle's top-left corner, so the radius is added to reach the
            // centre. For x 300 and width 60 the centre x is 3 + 0.3 = 3.3.
            def.position.set((xPos / 100 + diameter / 2 / 100), (yPos / 100 + diameter / 2 / 100));
            Body body = world.createBody(def);

            CircleShape circle = new CircleShape();
            circle.setRadius(diameter / 2 / 100);

            fixtureDef.filter.categoryBits = 0x0020;
            fixtureDef.shape = circle;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef).setUserData("trigger");
            body.setFixedRotation(true);
            body.setAwake(false);

            boolean oneClick = trigger.getProperties().containsKey("oneclick") ? (boolean) trigger.getProperties().get("oneclick") : false;
            boolean reverse = trigger.getProperties().containsKey("reverse") ? (boolean) trigger.getProperties().get("reverse") : false;
            // A limitcontact of -1 is the default used when the property is absent.
            int contactLimit = trigger.getProperties().containsKey("limitcontact") ? (int) trigger.getProperties().get("limitcontact") : -1;

            Trigger trigState = new Trigger(targetId, oneClick, reverse, contactLimit);

            if (trigger.getProperties().containsKey("unclicktrigger"))
                trigState.unclickTrigger = (int) trigger.getProperties().get("unclicktrigger");
            if (trigger.getProperties().containsKey("unclicktrigger2"))
                trigState.unclickTrigger2 = (int) trigger.getProperties().get("unclicktrigger2");
            if (trigger.getProperties().containsKey("defaultclick"))
                trigState.clicked = (boolean) trigger.getProperties().get("defaultclick");
            if (trigger.getProperties().containsKey("speedMul"))
                trigState.speedMul = (float) trigger.getProperties().get("speedMul");
            if (trigger.getProperties().containsKey("destroy"))
                trigState.destroy = (boolean) trigger.getProperties().get("destroy");

            body.setUserData(trigState);
            circle.dispose();

            triggersById.put((int) trigger.getProperties().get("id"), trigState);
        }
    }

    /**
     * Turns a button into a pinned, possibly switchable piece. It requires that a body with this
     * object's own id already exist in bodiesById, which is filled by loadButton or another
     * loader run earlier. The pin sits one third of the height below the body's origin: height 150
     * gives an offset of -0.5.
     */
    void loadSpring(MapObject object) {
        int pinId = (int) object.getProperties().get("id");
        Body buttonBody = bodiesById.get(pinId);
        float width = (float) object.getProperties().get("width");
        float height = (float) object.getProperties().get("height");

        Vector2 pinOffset = new Vector2(0, 0 - (height / 3) / 100);
        Vector2 worldPos = buttonBody.getWorldPoint(pinOffset);

        // Passing -1 as the target creates a static anchor. The id is one thousand past the
        // previous point id, so it cannot collide with it: the first spring gets 999, the next
        // gets 1999.
        addConnectPoint(worldPos.x, worldPos.y, lastConnectPointId + 1000, -1);

        Vector2 direction = new Vector2(0, 1);
        direction.rotateRad(buttonBody.getAngle());

        boolean usesSpring = object.getProperties().containsKey("spring") ? (boolean) object.getProperties().get("spring") : false;
        float springForce = object.getProperties().containsKey("springspeedmul") ? (float) object.getProperties().get("springspeedmul") : 1;

        // The order here matters, because addConnectPoint has just set lastConnectPointId to the new
        // point's id, and that id is what the joint uses.
        addJoint(buttonBody, pinId, lastConnectPointId, direction.x, direction.y, usesSpring, springForce);

        // When the body's user object is not found, the method stops after the joint, and the
        // trigger-related properties are not applied.
        Button button = (Button) findObjectByBody(buttonBody);
        if (button == null) return;

        if (object.getProperties().containsKey("unclicktrigger"))
            button.linkId = (int) object.getProperties().get("unclicktrigger");

        // The Button is only wired to a target, and registered in buttonsById, when a connectto
        // property is present; the other flags are read only in that case.
        if (object.getProperties().containsKey("connectto")) {
            int targetId = (int) object.getProperties().get("connectto");
            boolean reverse = object.getProperties().containsKey("reverse") ? (boolean) object.getProperties().get("reverse") : false;

            if (object.getProperties().containsKey("oneclick"))
                button.locked = (boolean) object.getProperties().get("oneclick");
            if (object.getProperties().containsKey("unclick"))
                button.visible = (boolean) object.getProperties().get("unclick");
            if (object.getProperties().containsKey("destroy"))
                button.wasTriggered = (boolean) object.getProperties().get("destroy");
            if (object.getProperties().containsKey("sound"))
                button.label = (String) object.getProperties().get("sound");
            if (object.getProperties().containsKey("renderthislayer"))
                button.disabled = (boolean) object.getProperties().get("renderthislayer");

            button.setState(targetId, reverse, 10f);

            buttonsById.put((int) object.getProperties().get("id"), button);
        }
    }

    void loadBoulder(MapObject object, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef material = new FixtureDef();

        bodyDef.type = BodyType.DynamicBody;
        float posX = (float) object.getProperties().get("x");
        float posY = (float) object.getProperties().get("y");
        // radius holds half the map width. A width of 90
        // gives 45, a world radius of 0.45 and a density of 45 * 45 / 9000 = 0.225 times
        // weightMul.
        float radius = (float) object.getProperties().get("width") / 2;

        float weightMul = object.getProperties().containsKey("weightMul") ?
                (float) object.getProperties().get("weightMul") : 1f;

        float frictionMul = object.getProperties().containsKey("frictionMul") ?
                (float) object.getProperties().get("frictionMul") : 1f;

        CircleShape shape = new CircleShape();
        shape.setRadius(radius / 100);

        // The angularDamping property falls back to 1.2 and must be set on the definition before
        // the body is created.
        if (object.getProperties().containsKey("angularDamping"))
            bodyDef.angularDamping = (float) object.getProperties().get("angularDamping");
        else bodyDef.angularDamping = 1.2f;

        material.shape = shape;
        material.filter.categoryBits = 0x0020;
        material.friction = 0.2f * frictionMul;
        material.density = radius * radius / 9000f * weightMul;
        material.restitution = 0.2f;

        Body body = world.createBody(bodyDef);
        body.createFixture(material).setUserData("valun");
        body.setAwake(false);

        TextureRegion visual = null;
        float angle = 0;

        // Visual and angle come only from objects whose class is exactly TiledMapTileMapObject; otherwise the
        // ball has a null visual and no rotation.
        if (object.getClass() == (TiledMapTileMapObject.class)) {
            TiledMapTileMapObject tileObject = (TiledMapTileMapObject) object;
            visual = tileObject.getTextureRegion();
            angle = tileObject.getRotation();
        }

        placeRotatedBody(body, posX / 100, posY / 100, radius / 100, radius / 100, angle);

        shape.dispose();
        Boulder boulder = new Boulder(body, radius, radius, visual);

        layers[layerIndex].add(boulder);
        bodiesById.put((int) object.getProperties().get("id"), body);
        body.setUserData(boulder);
    }

    /**
     * Formats a whole-second count as hh:mm:ss when it reaches an hour, and as mm:ss otherwise.
     * For example, 3725 gives 01:02:05 and 125 gives 02:05.
     */
    public String formatTime(long seconds) {
        if (TimeUnit.SECONDS.toHours(seconds) > 0)
            return String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(seconds),
                    TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.SECONDS.toHours(seconds)),
                    TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.SECONDS.toMinutes(seconds)));
        else
            return String.format(
                    "%02d:%02d",
                    TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.SECONDS.toHours(seconds)),
                    TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.SECONDS.toMinutes(seconds)));
    }

    /**
     * Creates a connect point; when the target body exists the point is jointed to it,
     * otherwise the point is anchored to a new static body.
     */
    void addConnectPoint(float x, float y, int pointId, int targetId) {
        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        Body target;
        // Only positive ids are looked up, so 0 and -1 both yield a static, free-standing anchor.
        if (targetId > 0) {
            target = bodiesById.get(targetId);
        } else {
            target = null;
        }

        if (target == null) {
            def.type = BodyType.StaticBody;
        } else {
            def.type = BodyType.DynamicBody;
        }
        def.position.set(x, y);
        Body body = world.createBody(def);

        Shape circle = new CircleShape();
        circle.setRadius(connectPointSize / 2 / 100);

        fixtureDef.shape = circle;
        fixtureDef.isSensor = true;
        body.setAwake(false);
        circle.dispose();

        if (target != null) {
            // A jointed point is recorded against the target body, so the anchor follows whatever
            // it is attached to.
            createJoint(pointId, body, target, body.getWorldCenter());
            anchors.put(pointId, new BodyOffset(target, body.getWorldCenter()));
        } else {
            anchors.put(pointId, new BodyOffset(body, body.getWorldCenter()));
        }
        // This records the id for the caller, and loadSpring relies on it immediately after this
        // call returns.
        lastConnectPointId = pointId;
    }

    /**
     * Creates a box-shaped dynamic enemy body and a Wasp, and registers the body by id.
     * Coordinates are converted to a centre by adding the half extents to the top-left position.
     */
    void loadWasp(MapObject object, int layerIndex) {
        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        def.type = BodyType.DynamicBody;

        float xPos = (float) object.getProperties().get("x");
        float yPos = (float) object.getProperties().get("y");
        float width = (float) object.getProperties().get("width")/2;
        float height = (float) object.getProperties().get("height")/2;

        PolygonShape box = new PolygonShape();
        box.setAsBox(width/100, height/100);

        fixtureDef.shape = box;
        fixtureDef.filter.categoryBits = 0x0080;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.4f;
        fixtureDef.restitution = 0;

        def.position.set((xPos / 100 + width / 100), (yPos / 100 + height / 100));
        Body body = world.createBody(def);

        body.createFixture(fixtureDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        body.setGravityScale(0f);

        box.dispose();
        int color = object.getProperties().containsKey("color") ? (int) object.getProperties().get("color") : 0;
        int waspColor = 0;
        int numWasps = 1;
        // In lowGraph mode 200 instances are requested and the map color is kept; otherwise the
        // color property is ignored, leaving the wasp at color 0.
        if (game.lowGraph) {
            numWasps = 200;
            waspColor = color;
        }

        MelleTiaGame.assetManager.loadSpriter("Monsters/wasp/wasp.scml", "wasp");

        Wasp wasp = new Wasp(body, width, height);
        wasp.id = (int) object.getProperties().get("id");

        if (object.getProperties().containsKey("limity"))
            wasp.hitHeight = (float) object.getProperties().get("limity") / 100;

        // movex and movey are scaled to world units and default to 0; the time value defaults to
        // 1.
        float moveX = object.getProperties().containsKey("movex") ? (float) object.getProperties().get("movex") / 100 : 0;
        float moveY = object.getProperties().containsKey("movey") ? (float) object.getProperties().get("movey") / 100 : 0;

        if (object.getProperties().containsKey("stay"))
            wasp.staysPut = (boolean) object.getProperties().get("stay");

        wasp.variant = waspColor;
        wasp.launch(moveX, moveY, object.getProperties().containsKey("time") ? (float) object.getProperties().get("time") : 1f, batch);

        wasp.enabled = object.isVisible();

        layers[layerIndex].add(wasp);
        body.setUserData(wasp);
        bodiesById.put((int) object.getProperties().get("id"), body);
    }

    /**
     * Resets the per-frame movement state and handles input for every touch slot.
     */
    public void processInput(
            float deltaTime
    ) {
        // The per-frame accumulators are cleared first, so each frame's input handling starts from
        // zero rather than adding to the previous frame's values.
        velocity.y = 0;
        velocity.x = 0;
        spinInput = 0;
        backHandled = false;

        // Every touch slot is processed in index order on each frame, including slots that are not
        // currently pressed.
        for (int i = 0; i < TouchState.getSlotCount(); i++) {
            handleInput(i, deltaTime);
        }
    }

    /**
     * Creates a connect point for every object in the connectpoints layer, or does nothing if the
     * layer is missing. These points use the raw top-left position, with no radius offset, and are
     * targeted at connectto, defaulting to -1. Bodies they attach to must already be in
     * bodiesById.
     */
    void loadConnectPoints() {
        MapLayer pinLayer = tiledMap.getLayers().get("connectpoints");
        if (pinLayer == null) return;

        for (MapObject pin : pinLayer.getObjects()) {
            float pinX = (float) pin.getProperties().get("x");
            float pinY = (float) pin.getProperties().get("y");
            int targetId = pin.getProperties().containsKey("connectto") ? (int) pin.getProperties().get("connectto") : -1;

            addConnectPoint(pinX / 100f, pinY / 100f, (int) pin.getProperties().get("id"), targetId);
        }
    }

    /**
     * Creates a water area as a static sensor body.
     */
    void loadWater(
            MapObject object,
            int layerIndex
    ) {
        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        def.type = BodyType.StaticBody;

        float xPos = (float) object.getProperties().get("x");
        float yPos = (float) object.getProperties().get("y");
        float width = (float) object.getProperties().get("width")/2;
        float height = (float) object.getProperties().get("height")/2;

        // The sensor box covers the bottom 90% of the map rectangle. With height 100 the half height
        // is 50, the world half extent is 0.45 and the centre lies 0.45 above y, so the box spans
        // y to y + 0.9 in world units.
        def.position.set((xPos / 100 + width / 100), (yPos / 100 + 0.9f * height / 100));
        PolygonShape box = new PolygonShape();
        box.setAsBox(width/100, 0.9f * height/100);

        fixtureDef.shape = box;
        fixtureDef.isSensor = true;
        fixtureDef.filter.categoryBits = 0x0020;
        fixtureDef.filter.maskBits = 0x0028;

        Body body = world.createBody(def);
        body.createFixture(fixtureDef).setUserData("water");

        box.dispose();

        MelleTiaGame.assetManager.loadSound("sounds/water.mp3", "water");
        MelleTiaGame.assetManager.loadTexture(
                "water.png",
                "water"
        );
        MelleTiaGame.assetManager.loadTexture(
                "waterdisplacement.png",
                "waterdisplacement"
        );

        // The object is cast to TiledMapTileMapObject without a check, so a water object must be of that class.
        TextureRegion waterFrame = ((TiledMapTileMapObject) object).getTextureRegion();
        // Position is passed in map units, since dividing by 100 and multiplying by 100 cancel,
        // while size stays as half extents in map units.
        WaterTile water = new WaterTile(body, xPos / 100 * 100, yPos / 100 * 100, width, height, waterFrame);

        if (object.getProperties().containsKey("powermul"))
            water.setScale((float) object.getProperties().get("powermul"));

        layers[layerIndex].add(water);
        body.setUserData(water);
    }
    /*
     * Runs one level screen: it turns each frame's input into player ball motion or into menu and ad
     * flows, and it builds Box2D bodies and entities from tiled map objects. handleInput checks its
     * modes in a fixed order: the back action first, then the canRespawn overlay, then the
     * awaitingChoice panel, then the result panel, and only then gameplay. Each mode returns early, so the
     * modes after it never see that frame's input. Gameplay input mostly adjusts fields such as
     * velocity, spinInput, jumpHeldTime and heightOffset rather than moving the body itself.
     * The spawn methods divide map pixel properties by 100 to get world units, wrap each new body in
     * an entity added to layers[index], and link body and entity through user data.
     */
    Sprite buttonHelp;
    Sprite buttonOptions;
    Sprite[] resultButtons;
    AlignedText timeLabel;
    Sprite moveLeftButton;
    Sprite moveRightButton;
    Sprite buttonFullScreen;
    Sprite[] panelSprites;
    AlignedText messageLabel;
    int levelMode;
    boolean buttonDown = false;
    boolean attackButtonDown = false;
    int shownSeconds = 0;
    int lastAppliedId = -1;
    WalkingEnemy walkingEnemy = null;
    boolean ignoreAfterNewPoint = false;

    public void handleInput(int pointer, float delta) {
        // Back action
        if (TouchState.isPressed(pointer, 3)) {
            if (backHandled) {
                return;
            }
            backHandled = true;
            if (game.showBannerInGame) {
                game.showBannerAds();
            } else {
                game.hideBannerAds();
            }
            // While resultDelay is positive the back action only sets backHandled and handles
            // banners; the same guard at the gameplay stage blocks all gameplay input.
            if (resultDelay > 0) {
                return;
            }
            // Back closes the respawn overlay first, otherwise leaves to the menu from the result panel,
            // otherwise pauses unless the pause panel is open; the sound plays in all three cases.
            if (canRespawn) {
                canRespawn = false;
            } else if (resultShown) {
                screens.pop();
            } else if (!pausePanelOpen) {
                game.pauseMusic();
                game.hideBannerAds();
                showPausePanel();
            }
            MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
            return;
        }

        // While the respawn overlay is up, only a code-4 press is handled and it dismisses the
        // overlay; the return swallows every other input.
        if (canRespawn) {
            if (TouchState.isPressed(pointer, 4)) {
                // The level restarts only if a life was lost, no reward raised this overlay, the map
                // has fullrestart, and the ball is still at the first checkpoint or the map does not
                // set ignoreafternewpoint.
                if (livesLost > 0 && !pausedByReward && mapFullRestart && (checkpointIndex == 0 || !ignoreAfterNewPoint)) {
                    score = 0;
                    restartLevel();
                }
                pausedByReward = false;
                healthIcon.setRegion(healthFrames[4]);
                game.resumeMusic(bossActive);
                canRespawn = false;
                if (game.showBannerInGame) {
                    game.showBannerAds();
                } else {
                    game.hideBannerAds();
                }
                // With at most one life left, skipping allowed and more than two lives lost, the
                // menu is shown as well.
                if (game.numLives <= 1 && canSkip && livesLost > 2) {
                    showLivesOffer();
                }
            }
            return;
        }
        // A press on acceptButton accepts a rewarded ad, a press on cancelButton declines it, and a
        // press anywhere else leaves the panel open.
        if (awaitingChoice) {
            if (TouchState.isPressed(pointer, 4)) {
                Vector2 touch = TouchState.getPosition(pointer);

                if (acceptButton.getBoundingRectangle().contains(touch)) {
                    game.pauseMusic();
                    canSkip = false;
                    game.hideBannerAds();
                    awaitingChoice = false;
                    if (resultShown) {
                        loadingShown = true;
                    }
                    game.showRewardedAdById("reward");
                } else if (cancelButton.getBoundingRectangle().contains(touch)) {
                    // Declining on the result panel restarts the level if lives remain; with zero lives
                    // it still shows the rewarded ad, and restartLevel stays unset.
                    if (resultShown) {
                        if (game.numLives > 0) {
                            loadingShown = true;
                            game.fullscreenEnabled = false;
                        } else {
                            game.pauseMusic();
                            canSkip = false;
                            game.hideBannerAds();
                            game.showRewardedAdById("reward");
                        }
                    }
                    awaitingChoice = false;
                }
            }
            return;
        }
        if (resultShown) {
            if (TouchState.isPressed(pointer, 4)) {
                Vector2 touch = TouchState.getPosition(pointer);
                // With no lives left, the two ad areas are tested before the resultButtons,
                // and each returns at once so one press triggers one action.
                if (game.numLives <= 0 && canSkip) {
                    if (rescueArea.contains(touch)) {
                        game.pauseMusic();
                        canSkip = false;
                        // The callback runs when the reward is granted, not when the press
                        // happens; it closes the result panel, adds and saves a life, reopens the
                        // respawn overlay, and restores the ball from the checkpoint, or rebuilds
                        // the level if no player body exists.
                        game.showRewardedAd(new AdsService.RewardCallback() {
                            @Override
                            public void onReward(String currencyType, int amount) {
                                resultShown = false;
                                canRespawn = true;
                                countdownStep = 4;
                                game.numLives++;
                                game.saveLifeSettings();
                                healthIcon.setRegion(healthFrames[countdownStep]);
                                livesCountLabel.setText("" + game.numLives);
                                game.pauseMusic();
                                game.hideBannerAds();
                                game.loadRewardedVideo();
                                pausePanelOpen = false;
                                game.trackEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
                                contactListener.clearGroundState();
                                if (playerBody != null) {
                                    resetBallToCheckpoint();
                                } else {
                                    reset();
                                }
                            }
                        });
                        return;
                    }
                    if (skipArea.contains(touch)) {
                        game.pauseMusic();
                        canSkip = false;
                        awaitingChoice = false;
                        // restartLevel is set right after the ad request at the end of this
                        // branch, without waiting for the reward.
                        game.showRewardedAd(new AdsService.RewardCallback() {
                            @Override
                            public void onReward(String currencyType, int amount) {
                                canRespawn = true;
                                countdownStep = 4;
                                game.numLives++;
                                game.saveLifeSettings();
                                healthIcon.setRegion(healthFrames[countdownStep]);
                                livesCountLabel.setText("" + game.numLives);
                                game.pauseMusic();
                                game.hideBannerAds();
                                game.loadRewardedVideo();
                                // The level advances only if a next level exists: with
                                // getMaxLevels 10 and levelIndex 9, 10 < 10 fails, so the life is
                                // granted but the index stays.
                                if (levelIndex + 1 < game.getMaxLevels() && levelIndex < game.getMaxLevels()) {
                                    game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
                                    game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
                                    levelIndex++;
                                    pausePanelOpen = false;
                                    nextLevelPending = true;
                                    game.checkRewardedReady();
                                }
                            }
                        });
                        loadingShown = true;
                        return;
                    }
                }

                // Retry needs at least one life; its fullscreen ad is skipped only when
                // game.fullscreenSkipWin and fullscreenAdShown are both true.
                if (game.numLives > 0 && resultButtons[1].getBoundingRectangle().contains(touch)) {
                    if ((game.fullscreenSkipWin <= 0 || !fullscreenAdShown) && game.showFullscreenAd("full")) {
                        secondsToFullscreenAd = game.minSecondsToFullscreen;
                    }
                    game.pauseMusic();
                    countdownStep = 4;
                    score = 0;
                    // The checkpoint index is cleared before restartLevel runs, so the ball starts
                    // again at the first checkpoint.
                    checkpointIndex = 0;
                    restartLevel();
                    canRespawn = true;
                    resultShown = false;
                    game.hideBannerAds();
                    healthIcon.setRegion(healthFrames[countdownStep]);
                    livesCountLabel.setText("" + game.numLives);
                } else if (resultButtons[0].getBoundingRectangle().contains(touch)) {
                    if (game.fullscreenSkipWin <= 0 || !fullscreenAdShown) {
                        game.showFullscreenAd("full");
                    }
                    game.hideBannerAds();
                    screens.pop();
                    MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                } else if (resultButtons[2].getBoundingRectangle().contains(touch)) {
                    // Next level needs lives and an existing next level; after that it either
                    // offers the two-lives panel (under 4 lives, skipping allowed, ads on) or
                    // restarts directly.
                    if (game.numLives > 0 && levelIndex + 1 < game.getMaxLevels() && levelIndex < game.getMaxLevels()) {
                        levelIndex++;
                        nextLevelPending = true;
                        game.checkRewardedReady();
                        if (game.numLives < 4 && canSkip && game.adsEnabled) {
                            buildPanel(game.getLocalizedStrings("takeTwoLivesText"));
                        } else {
                            loadingShown = true;
                        }
                        if (!fullscreenAdShown && game.newFullscreenType) {
                            // Skip a few levels between fullscreen ads
                            if (secondsToFullscreenAd > 0 && attemptsSinceAd <= (game.skipFullscreenLevels0and1 ? 1 : 0)) {
                                attemptsSinceAd++;
                                return;
                            }
                            // Counters reset and fullscreenAdShown is set only if the ad was actually
                            // shown; a failed show leaves attemptsSinceAd as it is, so the ad is tried
                            // again next time.
                            if (game.showFullscreenAd("full")) {
                                attemptsSinceAd = 0;
                                winsSinceAd = 0;
                                secondsToFullscreenAd = game.minSecondsToFullscreen;
                                fullscreenAdShown = true;
                            }
                        }
                    }
                }
            }
            return;
        }
        if (resultDelay > 0) {
            return;
        }

        // The lives offer sees the touch before gameplay does, and checkRewardedReady runs on every
        // call while it exists, touched or not; it closes only when skipping is allowed.
        if (livesOffer != null) {
            Vector2 touch = TouchState.getPosition(pointer);
            game.checkRewardedReady();
            if (canSkip && livesOffer.isHit(touch)) {
                livesOffer = null;
                return;
            }
        }

        if (TouchState.isPressed(pointer, 4)) {
            Vector2 touch = TouchState.getPosition(pointer);
            if (actionButton.getBoundingRectangle().contains(touch) && resultDelay == 0) {
                game.pauseMusic();
                showPausePanel();
                return;
            }
        }

        // && binds tighter than ||, so a spike needs either code 5 or a code-4 press inside
        // spikeButton, and in both cases failTimer <= 0.
        if ((TouchState.isPressed(pointer, 5) || TouchState.isPressed(pointer, 4) && spikeButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) && failTimer <= 0) {
            playerBall.startSpikeTransition();
            MelleTiaGame.playSoundByName("spike");
            attackHelpShown = false;
        }

        if ((TouchState.isPressed(pointer, 0) || TouchState.isPressed(pointer, 4) && jumpButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) && contactListener.isOnGround()) {
            // Vertical velocity is cleared so the jump doesn't mix with an ongoing fall; the jump
            // itself goes into velocity.y, 2.7 on desktop and 3.1 elsewhere.
            playerBody.setLinearVelocity(playerBody.getLinearVelocity().x, 0);
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                velocity.y = 2.7f;
            } else {
                velocity.y = 3.1f;
            }
            // jumpHeldTime is 0 while the jump input is held and becomes 100 on release; the
            // release check has no ground test.
            jumpHeldTime = 0;
        }

        if (TouchState.isJustReleased(pointer, 0) || TouchState.isJustReleased(pointer, 4) && jumpButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            jumpHeldTime = 100;
        }

        // heightOffset grows by delta on every call that reaches this point, and a press on either
        // direction resets it to 0.01.
        heightOffset += delta;

        float spinStep;
        // Spin added to spinInput per call while a direction is held: 0.9 off desktop and
        // 0.25 on desktop.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            spinStep = 0.9f;
        } else {
            spinStep = 0.25f;
        }
        if (TouchState.isPressed(pointer, 1) || TouchState.isPressed(pointer, 4) && moveLeftButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            heightOffset = 0.01f;
            moveHelpShown = false;
        }

        if (TouchState.isPressed(pointer, 2) || TouchState.isPressed(pointer, 4) && moveRightButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            heightOffset = 0.01f;
            moveHelpShown = false;
        }
        // Holding left adds spinStep only while angular velocity is under 10, which caps the spin;
        // on desktop, 10 such calls add 2.5.
        if (TouchState.isHeld(pointer, 1) || TouchState.isHeld(pointer, 4) && moveLeftButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            if (playerBody.getAngularVelocity() < 10) {
                spinInput += spinStep;
            }

            // Air control only while not on the ground
            if (!contactListener.isOnGround() && playerBody.getLinearVelocity().x > -2.6f) {
                // Each call nudges velocity.x by 0.06 until the body's x velocity reaches -2.6;
                // the mirrored branch below uses +2.6.
                velocity.x += -0.06f;
            }
            playerBall.setSpikes(true);
        }
        if (TouchState.isHeld(pointer, 2) || TouchState.isHeld(pointer, 4) && moveRightButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            if (playerBody.getAngularVelocity() > -10) {
                spinInput += -spinStep;
            }

            if (!contactListener.isOnGround() && playerBody.getLinearVelocity().x < 2.6f) {
                velocity.x += 0.06f;
            }
            playerBall.setSpikes(false);
        }
    }

    /**
     * Map x, y, width and height are pixels: x and y are divided by 100, width and height halved.
     * For x=300, width=80: w=40, centre x 3.4, radius 0.6*40/100 = 0.24, so the circle is 60% of
     * the half width.
     */
    void spawnHedgehog(MapObject obj, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = (Float) obj.getProperties().get("x") / 100.0F;
        float y = (Float) obj.getProperties().get("y") / 100.0F;
        float w = (Float) obj.getProperties().get("width") / 2.0F;
        float h = (Float) obj.getProperties().get("height") / 2.0F;
        Shape circle = new CircleShape();
        circle.setRadius(0.6f * w / 100);
        fixtureDef.shape = circle;
        // Uses the same category, 0x0020, as dynamic boxes; the fixture carries the tag string
        // "enemy" while the body carries the entity object.
        fixtureDef.filter.categoryBits = 0x0020;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.2f;
        fixtureDef.restitution = 0;
        bodyDef.position.set(x + w / 100, y + h / 100);
        Body bod = world.createBody(bodyDef);
        bod.createFixture(fixtureDef).setUserData("enemy");
        bod.setFixedRotation(true);
        bod.setAwake(true);
        // createFixture has already copied the shape, so the native circle can be disposed now;
        // disposing before createFixture would break the fixture.
        circle.dispose();
        MelleTiaGame.assetManager.loadTexture("Monsters/ejik.png", "ejik");
        Hedgehog r = new Hedgehog(bod, w, h);
        // movex is optional and converted to world units; time defaults to 1.0 when absent.
        if (obj.getProperties().containsKey("movex")) {
            float movex = (Float) obj.getProperties().get("movex") / 100.0F;
            float moveTime = 1.0F;
            if (obj.getProperties().containsKey("time")) {
                moveTime = (Float) obj.getProperties().get("time");
            }
            r.launch(movex, moveTime);
        }
        layers[index].add(r);
        // The id unboxes from the map properties, so an object without id throws
        // NullPointerException after the entity is already in its layer; enemies are not entered
        // into bodiesById.
        r.id = (Integer) obj.getProperties().get("id");
        bod.setUserData(r);
    }

    void spawnWheel(MapObject object, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        // Only a TiledMapTileMapObject supplies a texture region; any other object gives the Beachball a
        // null region.
        TextureRegion region = object.getClass() == TiledMapTileMapObject.class ? ((TiledMapTileMapObject) object).getTextureRegion() : null;
        float x = (Float) object.getProperties().get("x") / 100.0F;
        float y = (Float) object.getProperties().get("y") / 100.0F;
        float w = (Float) object.getProperties().get("width") / 2.0F;
        // Height is ignored: width 64 gives w=32 and radius 0.32, used for both the centre offset
        // and the circle.
        float radius = w / 100;
        // The body is placed by its width on both axes
        bodyDef.position.set(x + radius, y + radius);
        Shape circle = new CircleShape();
        circle.setRadius(radius);

        // static=true gives a static body in category 0x0002; static=false or no property gives a
        // dynamic body in 0x0020.
        if (object.getProperties().containsKey("static")) {
            if ((Boolean) object.getProperties().get("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
                fixtureDef.filter.categoryBits = 0x0002;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.filter.categoryBits = 0x0020;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            fixtureDef.filter.categoryBits = 0x0020;
        }

        bodyDef.angularDamping = 3;
        float mass = object.getProperties().containsKey("weightMul") ? (Float) object.getProperties().get("weightMul") : 1.0F;
        float friction = object.getProperties().containsKey("frictionMul") ? (Float) object.getProperties().get("frictionMul") : 1.0F;

        fixtureDef.shape = circle;
        fixtureDef.friction = friction * 0.8f;
        // Density grows with the square of half the width: w=32 gives 1024/9000 ≈ 0.114, then
        // times weightMul; friction is 0.8 × frictionMul.
        fixtureDef.density = w * w / 9000 * mass;
        fixtureDef.restitution = 0.1f;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");
        // Rotation is free unless the map sets fixedrotation to true.
        if (object.getProperties().containsKey("fixedrotation")) {
            body.setFixedRotation((Boolean) object.getProperties().get("fixedrotation"));
        } else {
            body.setFixedRotation(false);
        }
        body.setAwake(false);
        circle.dispose();
        Entity wheel = new Beachball(body, w, region);
        // An invisible map object still gets a body and is added to its layer; only the entity's
        // enabled flag follows visibility.
        wheel.enabled = object.isVisible();
        layers[layerIndex].add(wheel);
        body.setUserData(wheel);
        bodiesById.put((Integer) object.getProperties().get("id"), body);
    }

    void updateTimeLabel() {
        // Truncation means the text is rebuilt only when the whole second changes, e.g. 12.2 and
        // 12.9 both give 12.
        int seconds = (int) elapsedTime;
        if (shownSeconds != seconds) {
            shownSeconds = seconds;
            timeLabel.setText(formatTime(seconds));
        }
    }

    void spawnHedgehogBoss(MapObject obj, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float x = (Float) obj.getProperties().get("x") / 100.0F;
        float y = (Float) obj.getProperties().get("y") / 100.0F;
        float w = (Float) obj.getProperties().get("width") / 2.0F;
        float h = (Float) obj.getProperties().get("height") / 2.0F;
        // Only density uses scaledHeight; the radius comes from width alone, while the centre y
        // uses h. Width 200 and height 300 give w=100, h=150, scaledHeight 100, density
        // 100*100/1000 = 10 × weightMul.
        float scaledHeight = h / 1.5f;
        Shape circle = new CircleShape();
        float radius = w / 100;
        circle.setRadius(radius);
        fixtureDef.shape = circle;
        Filter filter = fixtureDef.filter;
        filter.categoryBits = 0x0080;
        // The boss collides only with categories 0x0002, 0x0004, 0x0008 and 0x0020, which include
        // static boxes and dynamic boxes and enemies.
        filter.maskBits = 0x0002 | 0x0004 | 0x0008 | 0x0020;
        float mass = obj.getProperties().containsKey("weightMul") ? (Float) obj.getProperties().get("weightMul") : 1.0F;
        fixtureDef.friction = 0.1f;
        fixtureDef.density = scaledHeight * w / 1000 * mass;
        fixtureDef.restitution = 0;
        float posX = x + radius;
        float posY = y + h / 100;
        bodyDef.position.set(posX, posY);
        Body bod = world.createBody(bodyDef);
        bod.createFixture(fixtureDef).setUserData("ejikboss");
        bod.setFixedRotation(true);
        bod.setAwake(true);
        circle.dispose();
        MelleTiaGame.assetManager.loadSound("sounds/boss_damage.mp3", "boss_damage");
        MelleTiaGame.assetManager.loadSpriter("Monsters/ejikBoss/ejik.scml", "ejikboss");

        final BossEnemy boss = new BossEnemy(bod, w, posX, posY);
        // Patrol across the whole screen width
        float patrolDistance = MelleTiaGame.worldWidth / 100 + w / 2 / 100;
        boss.launch(patrolDistance, 0, patrolDistance / 7.8f, batch);
        layers[index].add(boss);
        bod.setUserData(boss);
        // The four trigger ids are reset so a boss without hittrigger properties doesn't inherit
        // an earlier boss's triggers.
        currentBoss = boss;
        hitTrigger = -1;
        hitTrigger2 = -1;
        hitTrigger3 = -1;
        hitTrigger4 = -1;
        bodiesById.put((Integer) obj.getProperties().get("id"), bod);
        if (obj.getProperties().containsKey("hittrigger")) {
            hitTrigger = (Integer) obj.getProperties().get("hittrigger");
        }
        if (obj.getProperties().containsKey("hittrigger2")) {
            hitTrigger2 = (Integer) obj.getProperties().get("hittrigger2");
        }
        if (obj.getProperties().containsKey("hittrigger3")) {
            hitTrigger3 = (Integer) obj.getProperties().get("hittrigger3");
        }
        if (obj.getProperties().containsKey("hittrigger4")) {
            hitTrigger4 = (Integer) obj.getProperties().get("hittrigger4");
        }

        // The listener reads the trigger fields and triggersById when it fires, not at spawn time.
        // onDefeated hits starBar five times and then calls finishLevel, so starBar must be
        // non-null by then, since the field starts as null.
        boss.setOwner(new WalkingEnemy.Listener() {
            @Override
            public void onDefeated() {
                MelleTiaGame.playSoundByName("boss_damage");
                starBar.hit();
                starBar.hit();
                starBar.hit();
                starBar.hit();
                starBar.hit();
                finishLevel();
            }

            @Override
            public void onHurt() {
                MelleTiaGame.playSoundByName("boss_damage");
                // Each hitPoints value from 4 down to 1 selects its own trigger (hitTrigger,
                // hitTrigger2, hitTrigger3, hitTrigger4); an unset trigger or an id missing from
                // triggersById only plays the sound.
                if (hitTrigger >= 0 && boss.hitPoints == 4) {
                    Trigger action = triggersById.get(hitTrigger);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (hitTrigger2 >= 0 && boss.hitPoints == 3) {
                    Trigger action = triggersById.get(hitTrigger2);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (hitTrigger3 >= 0 && boss.hitPoints == 2) {
                    Trigger action = triggersById.get(hitTrigger3);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (hitTrigger4 >= 0 && boss.hitPoints == 1) {
                    Trigger action = triggersById.get(hitTrigger4);
                    if (action != null) {
                        applyAction(action);
                    }
                }
            }
        });
    }
    /*
     * Builds a level's physics bodies and actors from map objects. Each add method reads the object's
     * pixel-based properties and scales positions and sizes by 1/100 into world units. Where the actor
     * needs one, it creates a Box2D body, then loads the actor's assets and appends the actor to
     * layers[layerToAdd]. Bodies, flames and fold platforms are also recorded in maps keyed by the
     * object's "id", so addGearJoint can later connect bodies created earlier. Each body's user data is
     * set to its actor, and findObjectByBody walks the layers to map a body back to its entity.
     */
	/**
	 * Builds a dynamic witch body from the object's rectangle. Map x/y are the rectangle's corner
	 * in pixels, and the body is placed at corner plus half extent so the box is centred on the
	 * rectangle. For example, x=300 and width=80 give posx 3.0 and halfWidth 0.4, so the body
	 * centre is at 3.4.
	 */
	void addWitch(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
        // Halved to get half extents, because setAsBox takes half width and half height; the
        // halved pixel values are also what Witch receives.
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height") / 2;

        PolygonShape polygonShape = new PolygonShape();

        float halfWidth = width / 100f;
        float halfHeight = height / 100f;
        polygonShape.setAsBox(halfWidth, halfHeight);

        //------set up physical properties of fixture---
        fixtureDef.shape = polygonShape;

        fixtureDef.filter.categoryBits = 512;
        fixtureDef.filter.maskBits = 46;

        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.2f;
        fixtureDef.restitution = 0f;
        bodyDef.position.set(posx + halfWidth, posy + halfHeight);

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        body.setGravityScale(0);
        polygonShape.dispose();
        
        // Assets are queued every time a witch is added, even when several witches share the same
        // keys.
        MelleTiaGame.assetManager.loadSpriter("Monsters/witch/witch.scml", "witch");
        MelleTiaGame.assetManager.loadSound("sounds/witch.mp3","witch");

        Witch witch = new Witch(body, width, height);
        // attackRange keeps its Witch default unless "limity" is present; when it is, the value is
        // scaled like a position, so 250 becomes 2.5.
        if (object.getProperties().containsKey("limity")) {
        	witch.attackRange = ((float) object.getProperties().get("limity")) / 100f;
        }
        float moveX = object.getProperties().containsKey("movex") ? ((float) object.getProperties().get("movex")) / 100f : 0;
        float moveY = object.getProperties().containsKey("movey") ? ((float) object.getProperties().get("movey")) / 100f : 0;
        // Movement offsets are scaled to world units, while "time" is used as given and defaults
        // to 1; pause comes from the surrounding screen.
        float moveTime = object.getProperties().containsKey("time") ? (float) object.getProperties().get("time") : 1;
        witch.launch(moveX, moveY, moveTime, batch);
        // The poison assets load whenever the "shoot" key is present, even if its value is false.
        if (object.getProperties().containsKey("shoot")) {
        	witch.active = (boolean) object.getProperties().get("shoot");
        	MelleTiaGame.assetManager.loadTexture("greenpoison.png", "greenpoison");
            MelleTiaGame.assetManager.loadTexture("poisonsmoke.png", "poisonsmoke");
            MelleTiaGame.assetManager.loadSound("sounds/poison.mp3","poison");
        }
        if (object.getProperties().containsKey("haunt")) {
        	witch.loops = (boolean) object.getProperties().get("haunt");
        }
        layers[layerToAdd].add(witch);
        body.setUserData(witch);
        // Registered by map id so addGearJoint can find this body; a later object with the same id
        // replaces it.
        bodiesById.put((Integer) object.getProperties().get("id"), body);
    }
	
	/**
	 * Places a static 0.8 by 0.8 world-unit square (80 pixels) at the object's corner plus 0.4,
	 * which centres it on an 80-pixel cell whatever the object's own size. The pickup is kept in
	 * extraLifePickups as well as in its layer.
	 */
	void addLife(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        float posx = (float) object.getProperties().get("x") / 100f + 0.4f;
        float posy = (float) object.getProperties().get("y") / 100f + 0.4f;

        bodyDef.position.set(posx, posy);//position of the pickup

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(0.4f, 0.4f);
        fixtureDef.shape = polygonShape;//give the shape to the fixture
        fixtureDef.isSensor = false;
        fixtureDef.filter.categoryBits = 16;//which category the fixture belongs to
        fixtureDef.filter.maskBits = 8;//with what types of category its going to collide
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
    
        polygonShape.dispose();             //dispose polygonShape

        MelleTiaGame.assetManager.loadTexture("extralive.png", "extralive");
        ExtraLifePickup pickup = new ExtraLifePickup(body, 40, 40);
        // showAd runs only when "ads" is present and true, so a missing key and false behave the
        // same.
        if (object.getProperties().containsKey("ads") && (boolean) object.getProperties().get("ads")) {
        	pickup.showAd();
        }
        extraLifePickups.add(pickup);
        layers[layerToAdd].add(pickup);
        body.setUserData(pickup);
	}

    /**
     * Builds a box whose density grows with its area. Half extents in pixels are multiplied and
     * divided by 15000, then scaled by "weightMul". For example, a 100 by 60 object gives halves
     * 50 and 30, so density is 1500/15000 = 0.1 with the default multiplier.
     */
    void addBox(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        TextureRegion region = null;
        float angle = 0;
        // The region and angle are taken only when the object's class is exactly TiledMapTileMapObject; a subclass
        // fails this equality test and keeps null and 0.
        if(object.getClass() == TiledMapTileMapObject.class) {
        	region = ((TiledMapTileMapObject) object).getTextureRegion();
        	angle = ((TiledMapTileMapObject) object).getRotation();
        }
        float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height") / 2;
        // A missing "static" key means the same as false: a dynamic body with the dynamic category
        // value 32.
        if (object.getProperties().containsKey("static")) {
            if ((boolean) object.getProperties().get("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
                fixtureDef.filter.categoryBits = 2;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.filter.categoryBits = 32;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            fixtureDef.filter.categoryBits = 32;
        }
        // The "groundcollide" override below rewrites maskBits, so this check is repeated after it to
        // make "collisions" false win whenever both keys are set.
        if (object.getProperties().containsKey("collisions") && !(boolean) object.getProperties().get("collisions")) {
            fixtureDef.filter.maskBits = 64;
        }
        float densityMul = 1f;
        float frictionMul = 1f;
        if (object.getProperties().containsKey("weightMul")) densityMul = (float) object.getProperties().get("weightMul");
        if (object.getProperties().containsKey("frictionMul")) frictionMul = (float) object.getProperties().get("frictionMul");
        PolygonShape polygonShape = new PolygonShape();

        float halfWidth = width / 100f;
        float halfHeight = height / 100f;
        polygonShape.setAsBox(halfWidth, halfHeight);
        fixtureDef.shape = polygonShape;
        fixtureDef.friction = 0.2f * frictionMul;
        fixtureDef.density = ((width * height)/15000f) * densityMul;
        fixtureDef.restitution = 0.1f;
        if (object.getProperties().containsKey("groundcollide") && !(boolean) object.getProperties().get("groundcollide")) {
        	fixtureDef.filter.categoryBits = 32;
            fixtureDef.filter.maskBits = 488;
        }        
        if (object.getProperties().containsKey("collisions") && !(boolean) object.getProperties().get("collisions")) {
            fixtureDef.filter.maskBits = 64;
        }
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");
        
        // Fixed rotation defaults to false when the key is absent.
        if (object.getProperties().containsKey("fixedrotation")) {
            body.setFixedRotation((boolean) object.getProperties().get("fixedrotation"));
        } else {
        	body.setFixedRotation(false);
        }
        body.setAwake(false);
        
        // Positioning is done after the fixture exists, passing the half extents and the angle
        // read from the object.
        placeRotatedBody(body, posx, posy, halfWidth, halfHeight, angle);

        polygonShape.dispose();
        BodySprite bodySprite = new BodySprite(body, width, height, region);
        layers[layerToAdd].add(bodySprite);
        body.setUserData(bodySprite);
        bodiesById.put((Integer) object.getProperties().get("id"), body);
    }
    
    /**
     * Unlike body-based actors, a finish flag stays in map pixels: nothing is divided by 100, and the
     * flag gets width height/1.68 from the halved height. The width property is read but not
     * passed on.
     */
    void addFinishFlag(MapObject object, int layerToAdd) {
    	float posx = (float) object.getProperties().get("x");
        float posy = (float) object.getProperties().get("y");
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height") / 2;
        if (posx + 123*2 < levelWidth) {
        	levelWidth = posx + 123*2;
        }
        FinishFlag flag = new FinishFlag(posx, posy, height/1.68f, height);
        layers[layerToAdd].add(flag);
    	finishFlags.add(flag);
    }
    
    /**
     * A zombie's box width comes from its height: the halved height divided by 1.59. The collision
     * box uses only 80% of that width, so a 159-pixel-tall object gives half height 79.5, width 50
     * and halfWidth 0.8*50/100 = 0.4.
     */
    void addZombie(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
        // the width follows from the height, the width property is only read
        ((Float) object.getProperties().get("width")).floatValue();
        float height = (float) object.getProperties().get("height") / 2;
        float width = height / 1.59f;

        PolygonShape polygonShape = new PolygonShape();

        float halfWidth = 0.8f * width / 100f;
        float halfHeight = height / 100f;
        polygonShape.setAsBox(halfWidth, halfHeight);

        //------set up physical properties of fixture---
        fixtureDef.shape = polygonShape;
        fixtureDef.filter.categoryBits = 128;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.6f;
        fixtureDef.restitution = 0f;
        bodyDef.position.set(posx + halfWidth, posy + halfHeight);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("zombie");
        body.setFixedRotation(true);
        body.setAwake(true);
        polygonShape.dispose();
        int skinType = 0;
        boolean fromSave = false;
        if (object.getProperties().containsKey("zombietype")) {
        	skinType = (int) object.getProperties().get("zombietype");
        }
        // Zombies walk with type 1 unless "walktype" overrides it; skin type defaults to 0.
        int walkingType = 1;
        if (object.getProperties().containsKey("walktype")) {
        	walkingType = (int) object.getProperties().get("walktype");
        }
        // In low-memory mode the skin is forced to 0 and the spriter pool is requested with size 1
        // instead of 200.
        if (game.lowGraph) {
        	skinType = 0;
        	fromSave = true;
        }
        
        MelleTiaGame.assetManager.loadSpriter("Monsters/zombie/zombie_pack_one.scml", "zombie");
        MelleTiaGame.assetManager.loadSound("sounds/rvota.mp3","zombiedead");
        Zombie zombie = new Zombie(body, width, height, skinType, walkingType);
        float moveX = object.getProperties().containsKey("movex") ? ((float) object.getProperties().get("movex")) / 100f : 0;
        float moveY = object.getProperties().containsKey("movey") ? ((float) object.getProperties().get("movey")) / 100f : 0;
        if (object.getProperties().containsKey("attack")) {
        	zombie.alive = (boolean) object.getProperties().get("attack");
        }
        if (object.getProperties().containsKey("stay")) {
        	zombie.staysDown = (boolean) object.getProperties().get("stay");
        }
        float moveTime = object.getProperties().containsKey("time") ? (float) object.getProperties().get("time") : 1;
        zombie.launch(moveX, moveY, moveTime, batch);
        // A mirrored zombie is flipped to face the other way only when it has no horizontal
        // movement or stays down.
        if (((TiledMapTileMapObject) object).isFlipHorizontally()) {
        	if (moveX == 0 || zombie.staysDown) zombie.flipDirection();
        }
        zombie.enabled = object.isVisible();
        layers[layerToAdd].add(zombie);
        body.setUserData(zombie);
        bodiesById.put((Integer) object.getProperties().get("id"), body);
    }
    
    /**
     * Flames have no physics body and keep map pixel coordinates. Their drawn height is derived
     * from the halved width, so an 80-pixel-wide object gives width 40 and height 65. They are
     * indexed in flamesById rather than bodiesById.
     */
    void addFlame(MapObject object, int layerToAdd) {

    	float posx = (float) object.getProperties().get("x");
        float posy = (float) object.getProperties().get("y");
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height");
        
    	MelleTiaGame.assetManager.loadTexture("flame.png", "flame");
    	MelleTiaGame.assetManager.loadTexture("glow.png", "glow");
    	FlameJet flame = new FlameJet(posx, posy, width, width * 1.625f);
    	// A flame starts running unless "on" is present and false, in which case it is paused once
    	// at creation.
    	if (object.getProperties().containsKey("on")) {
    		if (!(boolean) object.getProperties().get("on")) {
    			flame.togglePause();
    		}
    	}
    	layers[layerToAdd].add(flame);
    	flamesById.put((Integer) object.getProperties().get("id"), flame);
    }
    
    byte getStars() {
    	return (byte) starBar.getValue();
    }
    
    /**
     * Builds a static slab 20% of the object's height thick, just below the object's top edge.
     * Its centre y is posy plus the full height minus twice the slab half height. For a
     * 100-pixel-tall object, the halves are 50 and 10, so y = posy + 1.0 - 0.2.
     */
    void addTurnedFoldPlatform(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height") / 2;
        float slabHeight = height*0.2f;
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(width / 100f, slabHeight / 100f);

        bodyDef.position.set(posx + (width) / 100f, posy - (-height*2) / 100f - (slabHeight*2) / 100f);
        fixtureDef.shape = polygonShape;
        fixtureDef.filter.categoryBits = 2;
        fixtureDef.friction = 0.8f;
        fixtureDef.restitution = 0.1f;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("grass");
        body.setFixedRotation(false);
        body.setAwake(false);
        polygonShape.dispose();
        FoldPlatform trap = new FoldPlatform(body, posx, posy, width, height, FoldPlatform.STATE_NONE);
        if (((TiledMapTileMapObject) object).isFlipHorizontally()) {
        	trap.mirrored = true;
        }
        // All four trap options default to off or zero when their keys are missing.
        float delay = object.getProperties().containsKey("delay") ? ((Float) object.getProperties().get("delay")) : 0.0f;
        float autoTime = object.getProperties().containsKey("autotime") ? ((Float) object.getProperties().get("autotime")) : 0.0f;
        boolean startOn = object.getProperties().containsKey("on") ? ((Boolean) object.getProperties().get("on")).booleanValue() : false;
        trap.setup(object.getProperties().containsKey("stone") ? ((Boolean) object.getProperties().get("stone")).booleanValue() : false, startOn, autoTime, delay);
        trap.enabled = object.isVisible();
        layers[layerToAdd].add(trap);
        body.setUserData(trap);
        // The trap is stored twice, its body in bodiesById for joints and the trap itself in
        // foldPlatformsById, under the same map id.
        bodiesById.put((Integer) object.getProperties().get("id"), body);
        foldPlatformsById.put((Integer) object.getProperties().get("id"), trap);
        
    }
    
    /**
     * Walks layers in index order and returns the first entity whose ownsBody accepts the body, or
     * null when none does. The cost grows with the total entity count.
     */
    Entity findObjectByBody(Body body) {
    	for (Array<Entity> layer : layers) {
    		for (Entity ent : layer) {
    			if (ent.ownsBody(body)) {
    				return ent;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Same slab as addTurnedFoldPlatform plus a second static post standing at one end. The post is
     * slabHeight wide and 1.4 times the half width tall, centred 0.9 half widths above posy. For a
     * 200 by 100 object, the post has half extents 0.1 by 0.7 and sits at posx + 0.2 for
     * STATE_LEFT.
     */
    void addFoldPlatform(MapObject object, int layerToAdd) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
        float width = (float) object.getProperties().get("width") / 2;
        float height = (float) object.getProperties().get("height") / 2;
        float slabHeight = height*0.2f;
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(width / 100f, slabHeight / 100f);

        bodyDef.position.set(posx + (width) / 100f, posy - (-height*2) / 100f - (slabHeight*2) / 100f);
        fixtureDef.shape = polygonShape;
        fixtureDef.filter.categoryBits = 2;
        fixtureDef.friction = 0.8f;
        fixtureDef.restitution = 0.1f;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("grass");
        body.setFixedRotation(false);
        body.setAwake(false);
        polygonShape.dispose();
        // The mirror flag decides which end the post stands at: STATE_RIGHT moves it to the right
        // edge minus the slab thickness.
        byte state = FoldPlatform.STATE_LEFT;
        if (((TiledMapTileMapObject) object).isFlipHorizontally()) {
        	state = FoldPlatform.STATE_RIGHT;
        }
        FoldPlatform trap = new FoldPlatform(body, posx, posy, width, height, state);
        float delay = object.getProperties().containsKey("delay") ? ((Float) object.getProperties().get("delay")) : 0.0f;
        float autoTime = object.getProperties().containsKey("autotime") ? ((Float) object.getProperties().get("autotime")) : 0.0f;
        boolean startOn = object.getProperties().containsKey("on") ? ((Boolean) object.getProperties().get("on")).booleanValue() : false;
        boolean stone = object.getProperties().containsKey("stone") ? ((Boolean) object.getProperties().get("stone")).booleanValue() : false;
        trap.enabled = object.isVisible();
        layers[layerToAdd].add(trap);
        body.setUserData(trap);
        bodiesById.put((Integer) object.getProperties().get("id"), body);
        foldPlatformsById.put((Integer) object.getProperties().get("id"), trap);
        
        BodyDef bodyDef2 = new BodyDef();
        FixtureDef fixtureDef2 = new FixtureDef();
        bodyDef2.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape2 = new PolygonShape();
        polygonShape2.setAsBox(slabHeight / 100f, width*0.7f / 100f);
        if (state == FoldPlatform.STATE_RIGHT) {
        	bodyDef2.position.set(posx + (2 * width) / 100f - (slabHeight*2) / 100f, posy + (width*0.9f) / 100f);
        } else {
        	bodyDef2.position.set(posx + (slabHeight*2) / 100f, posy + (width*0.9f) / 100f);
        }
        fixtureDef2.shape = polygonShape2;
        fixtureDef2.filter.categoryBits = 2;
        fixtureDef2.friction = 0f;
        fixtureDef2.restitution = 0.1f;

        trap.linkedBody = world.createBody(bodyDef2);
        trap.linkedBody.createFixture(fixtureDef2).setUserData("grass");
        trap.linkedBody.setUserData(trap);
        polygonShape2.dispose();
        // setup runs last here, after linkedBody and its user data are assigned, whereas
        // addTurnedFoldPlatform calls it before registering the trap.
        trap.setup(stone, startOn, autoTime, delay);
        
    }
    
    Sprite[] bossHearts;
    /**
     * Creates five boss hearts in a row centred on MelleTiaGame.worldHalfWidth, at x offsets
     * -140, -70, 0, 70 and 140, and sets bossActive.
     */
    void spawnBossHearts(int layerToAdd) {
    	bossActive = true;
    	bossHearts = new Sprite[5];
    	for (int i = 0; i < 5; i++) {
    		bossHearts[i] = new Sprite(MelleTiaGame.assetManager.getRegion("heartBoss"));
    		bossHearts[i].setSize(70, 60);
    		bossHearts[i].setCenter(MelleTiaGame.worldHalfWidth - 140 + i * 70, 853 - MelleTiaGame.worldHalfHeight / 4f);
    	}
    }
    
    /**
     * Centres of the three resultButtons sprites.
     */
    Vector2[] resultButtonCenters;
    AlignedText timerLabel;
    
    /**
     * Connects two bodies registered earlier in bodiesById. Both "body1" and "body2" keys are
     * required, both ids must be non-negative, and both bodies must already exist, otherwise
     * nothing is created. So joint objects must be processed after the bodies they name.
     */
    void addGearJoint(MapObject object) {
    	float posx = (float) object.getProperties().get("x") / 100f;
        float posy = (float) object.getProperties().get("y") / 100f;
		Vector2 position = new Vector2(posx, posy);
        if (object.getProperties().containsKey("body1") && object.getProperties().containsKey("body2")) {
        	int id1 = (Integer)object.getProperties().get("body1");
    		int id2 = (Integer)object.getProperties().get("body2");
            
    		if (id1 >= 0 && id2 >= 0) {
    			Body bodya = bodiesById.get(id1);
        		Body bodyb = bodiesById.get(id2);
        		if (bodya != null && bodyb != null) {
        			bodya.setAwake(true);
    	    		bodyb.setAwake(true);
		    		GearJointDef def = new GearJointDef();
				
		    		// Joints are looked up under the same ids as the bodies, so a joint stored
		    		// earlier under one of those ids is passed in; when none exists, get returns
		    		// null.
		    		def.joint1 = jointsById.get(id1);
		    		def.joint2 = jointsById.get(id2);
				
	    			def.bodyA = bodya;
	        		def.bodyB = bodyb;
					
		    		def.collideConnected = true;
		    		if (object.getProperties().containsKey("ratio")) {
		    			def.ratio = (float)object.getProperties().get("ratio");
		    		}
				                		
	        		Joint j = world.createJoint(def);
		    		
		    		// The new joint is stored under its own object id, so a later joint whose
		    		// body1 or body2 equals this id can pick it up.
		    		jointsById.put((Integer) object.getProperties().get("id"), j);
	    		
        		}
    		}
        }	                   
    }
    /*
     * Builds a level's physics objects and on-screen text from map objects. Enemy and spring bodies
     * are created in the Box2D world, attached as user data to their game objects, and stored in
     * bodiesById under their map id. Joints are made later between bodies looked up in that map, so
     * bodies must be created before the joints that name them. Map positions and sizes are divided by
     * 100 to get world units. Label and help-arrow creation place text and sprites relative to layout
     * fields and sprites that must already be set.
     */
    /**
     * Width and height of the game-over panel, not a position.
     */
    Vector2 resultPanelSize;
    /**
     * Vertical centre of the game-over panel, reused by its sprites and the video button.
     */
    float resultPanelCenterY;
    AlignedText levelTitleLabel;
    AlignedText loadingLabel;
    AlignedText[] arrowLabels;

    /**
     * Needs resultStarLayouts to hold at least two entries, and resultPanelSize and livesPanel to be
     * non-null, before it runs; resultPanelCenterY is read as a y coordinate at call time.
     */
    void createLabels() {
        winLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("winnerStr"));
        winLabel.setScale(1.1f);
        // winLabel and lostGameLabel get identical scale, anchor, colour and rotation, so they occupy
        // the same spot on screen.
        winLabel.align(resultStarLayouts[1].center.x, MelleTiaGame.worldHalfHeight + resultPanelSize.y / 2.3f, 1);
        winLabel.setColorRgba(1, 1, 1, 1);
        winLabel.setRotation(-1);
        lostGameLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("lostGameStr"));
        lostGameLabel.setScale(1.1f);
        lostGameLabel.align(resultStarLayouts[1].center.x, MelleTiaGame.worldHalfHeight + resultPanelSize.y / 2.3f, 1);
        lostGameLabel.setColorRgba(1, 1, 1, 1);
        lostGameLabel.setRotation(-1);
        statusLabel = new AlignedText(MelleTiaGame.gothicFont, "");
        statusLabel.setScale(1.2f);
        statusLabel.align(MelleTiaGame.worldHalfWidth - 5, resultPanelCenterY, 1);
        statusLabel.setColorRgba(0.3f, 1, 0.3f, 0.9f);
        recordLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("recordStr"));
        recordLabel.setScale(0.7f);
        // statusLabel, recordLabel and recordScoreLabel form a column below resultPanelCenterY; with resultPanelSize.y = 900
        // the offsets are 900/8.99 ≈ 100.1 and 900/5.99 ≈ 150.25.
        recordLabel.align(MelleTiaGame.worldHalfWidth - 5, resultPanelCenterY - resultPanelSize.y / 8.99f, 1);
        recordLabel.setColorRgba(0, 0, 0, 1);
        recordScoreLabel = new AlignedText(MelleTiaGame.senseiFont, "");
        recordScoreLabel.setScale(0.7f);
        recordScoreLabel.align(MelleTiaGame.worldHalfWidth - 5, resultPanelCenterY - resultPanelSize.y / 5.99f, 1);
        recordScoreLabel.setColorRgba(0, 0, 0, 1);
        youLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("youStr"));
        youLabel.setScale(0.9f);
        youLabel.align(MelleTiaGame.worldHalfWidth - 5, MelleTiaGame.worldHalfHeight + resultPanelSize.y / 3.2f + 30,
                1);
        youLabel.setColorRgba(0.7f, 0, 0, 1);
        lostLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("lostStr"));
        lostLabel.setScale(0.9f);
        // Anchored 50 units below youLabel, so youLabel must be aligned first or this reads a
        // stale anchor.
        lostLabel.align(MelleTiaGame.worldHalfWidth - 5, youLabel.getAnchorY() - 50, 1);
        lostLabel.setColorRgba(0.7f, 0, 0, 1);
        pauseLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("pauseStr"));
        pauseLabel.setScale(1.0f);
        pauseLabel.align(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight + 110, 1);
        pauseLabel.setColorRgba(0.9f, 0.9f, 0.9f, 1);

        levelTitleLabel = new AlignedText(MelleTiaGame.senseiFont, "");
        levelTitleLabel.setScale(0.8f);
        levelTitleLabel.align(MelleTiaGame.worldHalfWidth, 823, 1);
        levelTitleLabel.setColorRgba(1, 1, 1, 1);
        timeLabel = new AlignedText(MelleTiaGame.senseiFont, "00:00");
        timeLabel.setScale(0.6f);
        timeLabel.align(20, livesPanel.getY() - 20, 8);
        timeLabel.setColorRgba(1, 1, 1, 1);

        loadingLabel = new AlignedText(MelleTiaGame.senseiFont, game.getLocalizedString("loadingStr"));
        loadingLabel.setScale(1.2f);
        loadingLabel.align(MelleTiaGame.worldHalfWidth, 50, 1);
        loadingLabel.setColorRgba(0.9f, 0.9f, 0, 0.9f);
    }

    /**
     * Creates a dynamic box body for a HauntedGhost, puts the ghost into the given layer and
     * registers the body by map id for later joint lookup.
     */
    void createGhost(MapObject obj, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = (Float) obj.getProperties().get("x") / 100.0f, y = (Float) obj.getProperties().get("y") / 100.0f;
        float hw = (Float) obj.getProperties().get("width") / 2, hh = (Float) obj.getProperties().get("height") / 2;
        PolygonShape shape = new PolygonShape();
        // Half extents are scaled separately from hw and hh because the ghost keeps the unscaled
        // values while the shape gets world units.
        float hwSc = hw / 100.0f, hhSc = hh / 100.0f;
        shape.setAsBox(hwSc, hhSc);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 128;
        fixtureDef.friction = 0.3f;
        fixtureDef.density = 0.4f;
        fixtureDef.restitution = 0.0f;
        // Offsetting by the half size puts the box's lower-left corner at (x, y): with x = 2.0 and
        // width 64, hwSc is 0.32, so the center sits at 2.32.
        bodyDef.position.set(x + hwSc, y + hhSc);// Set its world position
        Body b = world.createBody(bodyDef);
        b.createFixture(fixtureDef).setUserData("enemy");
        b.setFixedRotation(true);
        b.setAwake(true);
        b.setGravityScale(0);
        shape.dispose();
        HauntedGhost enemy = new HauntedGhost(b, hw, hh);
        // Missing movex or movey give zero movement on that axis, and a missing time falls back to
        // 1 in launch.
        float mx = obj.getProperties().containsKey("movex") ? (Float) obj.getProperties().get("movex") / 100.0f : 0;
        float my = obj.getProperties().containsKey("movey") ? (Float) obj.getProperties().get("movey") / 100.0f : 0;
        if (obj.getProperties().containsKey("stay")) {
            enemy.staysPut = (Boolean) obj.getProperties().get("stay");
        }
        if (obj.getProperties().containsKey("boomMul")) {
            enemy.scale = (Float) obj.getProperties().get("boomMul");
        }
        enemy.launch(mx, my, obj.getProperties().containsKey("time") ? (Float) obj.getProperties().get("time") : 1, batch);
        enemy.enabled = obj.isVisible();
        layers[layerIndex].add(enemy);

        b.setUserData(enemy);
        // A repeated id replaces the earlier body in bodiesById, so joints created afterwards find
        // only the last one.
        bodiesById.put((Integer) obj.getProperties().get("id"), b);
    }

    /**
     * Needs moveRightButton, spikeButton and jumpButton to be set, because every arrow is placed
     * from their coordinates.
     */
    void createArrows() {
        arrowSprites = new Sprite[3];
        arrowLabels = new AlignedText[3];
        for (int i = 0; i < arrowSprites.length; i++) {
            arrowSprites[i] = new Sprite(MelleTiaGame.assetManager.getTexture("helpArrow"));
            arrowSprites[i].setSize(256, 76);
            arrowSprites[i].setColor(1, 1, 1, 0.9f);
            arrowLabels[i] = new AlignedText(MelleTiaGame.senseiFont, actionLabels[i]);
            arrowLabels[i].setScale(0.8f);
            arrowLabels[i].setColorRgba(1, 1, 1, 0.9f);
        }
        // Each arrow gets its own rotation and an offset from its button; arrows 1 and 2 also get
        // the extra flip(false, true) call.
        arrowSprites[0].setRotation(-90);
        arrowSprites[0].setPosition(moveRightButton.getX() + 50,
                moveRightButton.getY() + moveRightButton.getHeight() + 100);
        arrowSprites[1].setRotation(-30);
        arrowSprites[1].setPosition(spikeButton.getX() - 270,
                spikeButton.getY() + spikeButton.getHeight() / 2);
        arrowSprites[1].flip(false, true);
        arrowSprites[2].setRotation(-70);
        arrowSprites[2].setPosition(jumpButton.getX() - 160,
                jumpButton.getY() + jumpButton.getHeight());
        arrowSprites[2].flip(false, true);

        // Labels 0 and 2 use getWidth() of their arrow for the vertical offset while label 1 uses getHeight(),
        // and label 2 is also shifted 150 to the right.
        arrowLabels[0].align(arrowSprites[0].getX(),
                arrowSprites[0].getY() + arrowSprites[0].getWidth() - 50,
                1);
        arrowLabels[1].align(arrowSprites[1].getX(), arrowSprites[1].getY() + arrowSprites[1].getHeight() + 100, 1);
        arrowLabels[2].align(arrowSprites[2].getX() + 150,
                arrowSprites[2].getY() + arrowSprites[2].getWidth() - 50,
                1);
        // These are the same objects as element 1 of the arrays, not copies, so changes through
        // either name show in both.
        attackHelpArrow = arrowSprites[1];
        attackHelpLabel = arrowLabels[1];
        // moveHelpShown is set only on level 0, while attackHelpShown is set on every level.
        if (levelIndex == 0) {
            moveHelpShown = true;
        }
        attackHelpShown = true;
    }

    /** Creates a joint between bodies given by their map ids. */
    void loadJoint(MapObject obj) {
        // The joint is built only when body1 is present, non-negative and found in bodiesById;
        // otherwise nothing is created and no entry is added to jointsById.
        float x = (Float) obj.getProperties().get("x") / 100.0f, y = (Float) obj.getProperties().get("y") / 100.0f;
        Vector2 anchorA = new Vector2(x, y);
        if (obj.getProperties().containsKey("body1")) {
            int id1 = (Integer) obj.getProperties().get("body1");
            if (id1 >= 0) {
                Body b1 = bodiesById.get(id1);
                if (b1 != null) {
                    Body b2 = obj.getProperties().containsKey("body2") ? bodiesById.get((Integer) obj.getProperties().get("body2"))
                            : null;
                    // When body2 is missing or unknown, a body from createAnchor at (x, y) is used
                    // instead and the anchor point becomes that body's getWorldCenter() rather than the raw (x,
                    // y).
                    if (b2 == null) {
                        b2 = createAnchor(x, y);
                        anchorA = b2.getWorldCenter();
                    } else {
                        b2.setAwake(true);
                    }
                    RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
                    revoluteJointDef.initialize(b1, b2, anchorA);
                    revoluteJointDef.collideConnected = false;
                    b1.setAwake(true);
                    if (obj.getProperties().containsKey("motor")) {
                        revoluteJointDef.enableMotor = (Boolean) obj.getProperties().get("motor");
                    }
                    if (obj.getProperties().containsKey("motorspeed")) {
                        revoluteJointDef.motorSpeed = (Float) obj.getProperties().get("motorspeed");
                    }
                    if (obj.getProperties().containsKey("motorpower")) {
                        revoluteJointDef.maxMotorTorque = (Float) obj.getProperties().get("motorpower");
                    }
                    if (obj.getProperties().containsKey("enablelimit")) {
                        revoluteJointDef.enableLimit = (Boolean) obj.getProperties().get("enablelimit");
                    }
                    // Absent limits default to 0, so enabling the limit without giving uplimit or
                    // downlimit sets both bounds to zero.
                    float upLimit = obj.getProperties().containsKey("uplimit") ? (Float) obj.getProperties().get("uplimit") : 0;
                    float downLimit = obj.getProperties().containsKey("downlimit") ? (Float) obj.getProperties().get("downlimit")
                            : 0;
                    revoluteJointDef.upperAngle = upLimit;
                    revoluteJointDef.lowerAngle = downLimit;
                    Joint j = world.createJoint(revoluteJointDef);
                    jointsById.put((Integer) obj.getProperties().get("id"), j);
                }
            }
        }
    }

    /**
     * Only objects whose class is exactly TiledMapTileMapObject are handled; the getClass comparison also skips
     * subclasses.
     */
    void loadMovingBackground(MapObjects objects) {
        for (MapObject obj : objects) {
            if (obj.getClass() != TiledMapTileMapObject.class) {
                continue;
            }
            TextureMapObject source = (TiledMapTileMapObject) obj;
            source.getTextureRegion();
            source.getRotation();
            // the properties are read but their values are not kept
            ((Float) obj.getProperties().get("x")).floatValue();
            ((Float) obj.getProperties().get("y")).floatValue();
            ((Float) obj.getProperties().get("width")).floatValue();
            ((Float) obj.getProperties().get("height")).floatValue();
            if (obj.getProperties().containsKey("light")) {
                ((Float) obj.getProperties().get("light")).floatValue();
            }
        }
    }

    /**
     * Creates a jump spring body plus its JumpSpring, registers it in jumpers and bodiesById,
     * and loads the jump animation and sound on each call.
     */
    void createJumpSpring(MapObject obj, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        // Without a static property the spring is static; with one, true gives a static body and
        // false a dynamic one.
        if (obj.getProperties().containsKey("static")) {
            if ((Boolean) obj.getProperties().get("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        }
        float x = (Float) obj.getProperties().get("x") / 100.0f, y = (Float) obj.getProperties().get("y") / 100.0f;
        float hw = (Float) obj.getProperties().get("width") / 2.0f, hh = (Float) obj.getProperties().get("height") / 2.0f;
        // both spring box sizes are taken from the object's width
        float springW = 0.8f * hw;
        float springH = hw * 0.3f;
        float weightMul = obj.getProperties().containsKey("weightMul") ? (Float) obj.getProperties().get("weightMul") : 1.0f;
        fixtureDef.friction = 0.3f;
        // With width 100, hw is 50, springW 40 and springH 15, so fixtureDef.density becomes 40 × 15 /
        // 7000 ≈ 0.086 times weightMul.
        fixtureDef.density = springW * springH / 7000.0f * weightMul;
        TiledMapTileMapObject tileObject = (TiledMapTileMapObject) obj;
        // When tileObject.isFlipVertically() is true the box's top edge lines up with y plus the full object height;
        // otherwise its bottom edge sits at y. With y = 2.0, height 100 and springH 15, the first
        // case puts the center at 2.85.
        if (tileObject.isFlipVertically()) {
            bodyDef.position.set(x + springW / 100.0f, y + hh * 2.0f / 100.0f - springH / 100.0f);
        } else {
            bodyDef.position.set(x + springW / 100.0f, y + springH / 100.0f);
        }
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(springW / 100.0f, springH / 100.0f);
        fixtureDef.shape = shape;
        fixtureDef.isSensor = false;
        fixtureDef.filter.categoryBits = 32;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("jump");
        body.setFixedRotation(true);
        shape.dispose();
        MelleTiaGame.assetManager.loadTexture("jumpAnimation.png", "jump");
        MelleTiaGame.assetManager.loadSound("sounds/jumpspring.mp3", "jumpspring");
        JumpSpring spring;
        // The two constructor calls differ only in the last argument, which always equals
        // tileObject.isFlipVertically().
        if (tileObject.isFlipVertically()) {
            spring = new JumpSpring(body, hw, springH * 3.5f, hw * 0.6f, 30, "jump", true);
        } else {
            spring = new JumpSpring(body, hw, springH * 3.5f, hw * 0.6f, 30, "jump", false);
        }
        jumpers.add(spring);
        // The spring is drawn through a layer only when obj.isVisible() is true, but it is always kept in
        // jumpers and bodiesById.
        if (obj.isVisible()) {
            layers[layerIndex].add(spring);
        }
        if (obj.getProperties().containsKey("powerMul")) {
            spring.setScale((Float) obj.getProperties().get("powerMul"));
        }

        body.setUserData(spring);
        bodiesById.put((Integer) obj.getProperties().get("id"), body);
    }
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
    Sprite backgroundSprite;
    Sound overlayTexture;
    Sprite frameSprite;
    Sprite iconSprite;
    Sprite buttonSprite;
    Sprite panelSprite;
    AlignedText[] labels;
    float stateTime;
    Sprite[] iconSprites;
    AlignedText[] buttonLabels;
    Sprite arrowSprite;
    /**
     * Unused; enemyCount counts enemy-type objects as loadObjects meets them; loadMap subtracts
     * enemyMinus from it to seed starBar, and restartLevel sets it back to 0 before each load.
     */
    int bonusCount;
    AlignedText livesLabel;
    Group renderer;
    boolean inputLocked = false;
    boolean jumpPressed = false;
    boolean actionPressed = false;
    boolean won = false;
    /**
     * Read from the map property "enemyminus" and subtracted from enemyCount; loadMap does not
     * reset it, so restartLevel sets it to 0 to keep one level's value out of the next.
     */
    int enemyMinus = 0;
    int dragPointer = -1;
    int leftPointer = -1;
    int rightPointer = -1;
    int jumpPointer = -1;
    Checkpoint currentCheckpoint = null;
    boolean menuOpen = false;
    int killedEnemies = 0;
    float shakeTimer = 0.0F;
    float blinkTimer = 0.0F;
    Map<Integer, Rope> ropesById = new HashMap<>();
    private int frameIndex = 0;
    boolean inputEnabled = true;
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
    void loadObjects(int layerIndex, MapObjects objects) {
        for (MapObject object : objects) {
            if (object.getProperties().containsKey("type")) {
                String type = (String) object.getProperties().get("type");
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
                    if (game.numLives < 3) {
                        addLife(object, layerIndex);
                    }
                    continue;
                }
                if (type.equals("startpos")) {
                    addCheckpoint(object, layerIndex);
                    continue;
                }
                if (type.equals("finishpos")) {
                    addFinishFlag(object, layerIndex);
                    continue;
                }
                if (type.equals("flame")) {
                    addFlame(object, layerIndex);
                    continue;
                }
                if (type.equals("ball")) {
                    spawnBall(object, layerIndex);
                    continue;
                }
                if (type.equals("box")) {
                    addBox(object, layerIndex);
                    continue;
                }
                if (type.equals("mousetrap")) {
                    addMousetrap(object, layerIndex);
                    continue;
                }
                // For each enemy type enemyCount is raised before the object is added; butterfly
                // is not counted. The total feeds the enemy counter that loadMap builds once the
                // whole map has been read.
                if (type.equals("ejik")) {
                    enemyCount++;
                    spawnHedgehog(object, layerIndex);
                    continue;
                }
                if (type.equals("jump")) {
                    createJumpSpring(object, layerIndex);
                    continue;
                }
                if (type.equals("magnet")) {
                    // While the magnet is on cooldown it is left out of the level
                    if (game.magnetCooldown <= 0) {
                        magnetPlaced = true;
                        loadMagnet(object, layerIndex);
                    }
                    continue;
                }
                if (type.equals("jumpgrib")) {
                    spawnJumpMushroom(object, layerIndex);
                    continue;
                }
                if (type.equals("water")) {
                    loadWater(object, layerIndex);
                    continue;
                }
                if (type.equals("lift")) {
                    createLift(object, layerIndex);
                    continue;
                }
                if (type.equals("papperbox")) {
                    addPaperBox(object, layerIndex);
                    continue;
                }
                if (type.equals("pila")) {
                    createSaw(object, layerIndex);
                    continue;
                }
                if (type.equals("rope")) {
                    loadRope(object, layerIndex);
                    continue;
                }
                if (type.equals("platform")) {
                    loadPlatform(object, layerIndex);
                    continue;
                }
                if (type.equals("valun")) {
                    loadBoulder(object, layerIndex);
                    continue;
                }
                if (type.equals("wood")) {
                    spawnWood(object, layerIndex);
                    continue;
                }
                if (type.equals("shipi")) {
                    loadThorns(object, layerIndex);
                    continue;
                }
                if (type.equals("spike")) {
                    createSpike(object, layerIndex);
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
                    spawnWheel(object, layerIndex);
                    continue;
                }
                if (type.equals("pauk")) {
                    enemyCount++;
                    addHangingSpider(object, layerIndex);
                    continue;
                }
                if (type.equals("ghost")) {
                    enemyCount++;
                    createGhost(object, layerIndex);
                    continue;
                }
                if (type.equals("butterfly")) {
                    createButterfly(object, layerIndex);
                    continue;
                }
                if (type.equals("bat")) {
                    enemyCount++;
                    spawnBat(object, layerIndex);
                    continue;
                }
                if (type.equals("osa")) {
                    enemyCount++;
                    loadWasp(object, layerIndex);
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
                    spawnSkeleton(object, layerIndex);
                    continue;
                }
                if (type.equals("belka")) {
                    enemyCount++;
                    createSquirrel(object, layerIndex);
                    continue;
                }
                if (type.equals("spider")) {
                    enemyCount++;
                    spawnSpider(object, layerIndex);
                    continue;
                }
                if (type.equals("spiderboss")) {
                    enemyCount++;
                    spawnSpiderBoss(object, layerIndex);
                    continue;
                }
                if (type.equals("ejikboss")) {
                    enemyCount++;
                    spawnHedgehogBoss(object, layerIndex);
                    continue;
                }
                if (type.equals("mouse")) {
                    enemyCount++;
                    addMouse(object, layerIndex);
                    continue;
                }
                if (type.equals("bee")) {
                    enemyCount++;
                    spawnBee(object, layerIndex);
                    continue;
                }
                if (type.equals("rubilnik")) {
                    loadLever(object, layerIndex);
                    continue;
                }
                if (type.equals("button")) {
                    loadButton(object, layerIndex);
                    continue;
                }
                if (type.equals("bulova")) {
                    createMace(object, layerIndex);
                    continue;
                }
                if (type.equals("picture")) {
                    addPicture(object, layerIndex);
                    continue;
                }
                // Path objects are the only kind whose handler does not take the layer index, so
                // they are never put into a layer's actor list here.
                if (type.equals("path")) {
                    registerPath(object);
                    continue;
                }
                // Any other shaped object becomes plain ground, or a movable box when connected to something
                if (!type.equals("trigger") && !type.equals("joint") && !type.equals("gear") && !type.equals("timer")
                        && !type.equals("killtrigger")) {
                    Shape shape;
                    // The shape builder is chosen from the object's class; an object of any other
                    // class is skipped without a body or an id entry.
                    if (object instanceof RectangleMapObject) {
                        shape = createBoxShape((RectangleMapObject) object);
                    } else if (object instanceof PolygonMapObject) {
                        shape = createPolygonShape((PolygonMapObject) object);
                    } else if (object instanceof PolylineMapObject) {
                        shape = createChainShape((PolylineMapObject) object);
                    } else {
                        if (!(object instanceof CircleMapObject)) {
                            continue;
                        }
                        shape = createCircleShape((CircleMapObject) object);
                    }
                    BodyDef bodyDef = new BodyDef();
                    FixtureDef fixtureDef = new FixtureDef();
                    // filter refers to the same object as fixtureDef.filter, so the later write of 32
                    // for connected objects replaces the 2 set here.
                    Filter filter = fixtureDef.filter;
                    filter.categoryBits = 2;
                    int connectTo = -1;
                    filter.maskBits = -1;
                    // A connectto above 0 makes the body dynamic. A missing value or one of 0 or
                    // less keeps it static, because connectTo starts at -1.
                    if (object.getProperties().containsKey("connectto")) {
                        connectTo = (Integer) object.getProperties().get("connectto");
                    }
                    boolean dynamic;
                    if (connectTo > 0) {
                        bodyDef.type = BodyDef.BodyType.DynamicBody;
                        fixtureDef.filter.categoryBits = 32;
                        dynamic = true;
                    } else {
                        bodyDef.type = BodyDef.BodyType.StaticBody;
                        dynamic = false;
                    }
                    Body body = world.createBody(bodyDef);
                    fixtureDef.shape = shape;
                    float weightMul = 1.0F;
                    // Both multipliers default to 1.0 and are scaled before use: frictionMul 2
                    // gives fixtureDef.friction = 1.0, and weightMul 2 gives fixtureDef.density = 0.6, against
                    // 0.5 and 0.3 with no property.
                    float frictionMul = object.getProperties().containsKey("frictionMul") ? ((Float) object.getProperties().get("frictionMul")).floatValue() : 1.0F;
                    boolean onlyUp = object.getProperties().containsKey("onlyup") ? ((Boolean) object.getProperties().get("onlyup")).booleanValue() : false;
                    if (object.getProperties().containsKey("weightMul")) {
                        weightMul = (Float) object.getProperties().get("weightMul");
                    }
                    fixtureDef.friction = frictionMul * 0.5F;
                    fixtureDef.isSensor = false;
                    fixtureDef.restitution = 0.1F;
                    fixtureDef.density = weightMul * 0.3F;
                    body.setFixedRotation(false);
                    // The fixture tag is chosen in priority order: "onlyup" wins even on a dynamic
                    // body, then "box" for connected bodies, otherwise "grass".
                    if (onlyUp) {
                        body.createFixture(fixtureDef).setUserData("onlyup");
                    } else if (dynamic) {
                        body.createFixture(fixtureDef).setUserData("box");
                    } else {
                        body.createFixture(fixtureDef).setUserData("grass");
                    }
                    shape.dispose();
                    // Registered by id even when static, so later steps such as joint creation can
                    // find plain ground by its id.
                    bodiesById.put(((Integer) object.getProperties().get("id")).intValue(), body);
                }
            }
        }
    }

    /**
     * Body type defaults to static; the object becomes dynamic only when it has a "static"
     * property set to false.
     */
    void spawnJumpMushroom(MapObject object, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        if (object.getProperties().containsKey("static")) {
            if ((Boolean) object.getProperties().get("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        }
        // Position and size are divided by 100, the same scale the viewport uses for screen width.
        // Width and height are then halved again, because setAsBox takes half extents.
        float x = (Float) object.getProperties().get("x") / 100;
        float y = (Float) object.getProperties().get("y") / 100;
        float width = (Float) object.getProperties().get("width") / 2;
        float height = (Float) object.getProperties().get("height") / 2;
        // The box is only 45 percent of the half-height tall. For a 100 by 80 object: half width
        // 50, half height 40, radius 18, so the box half extents are 0.5 by 0.18.
        float radius = height * 0.45f;
        float restitution = 1.0F;
        if (object.getProperties().containsKey("weightMul")) {
            restitution = ((Float) object.getProperties().get("weightMul")).floatValue();
        }
        fixDef.friction = 0.3F;
        // The "weightMul" value, stored here as restitution, scales fixDef.density together with the box
        // area. With the 100 by 80 example and no property: 50 times 18 divided by 7000 gives
        // about 0.129.
        fixDef.density = width * radius / 7000.0F * restitution;
        // Shifting by the half extents places the box so that its lower-left corner sits on the
        // object's x and y, since a body is positioned at the centre of its box.
        bodyDef.position.set(x + width / 100, y + radius / 100);
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(width / 100, radius / 100);
        fixDef.shape = boxShape;
        fixDef.isSensor = false;
        fixDef.filter.categoryBits = 32;
        Body mushroomBody = this.world.createBody(bodyDef);
        mushroomBody.createFixture(fixDef).setUserData("jump");
        mushroomBody.setFixedRotation(true);
        boxShape.dispose();
        // The texture and sound are loaded under the keys that the JumpSpring actor is created
        // with just below, so these calls must come before the constructor.
        MelleTiaGame.assetManager.loadTexture("jumpMushroom.png", "jumpmushroom");
        MelleTiaGame.assetManager.loadSound("sounds/jumpspring.mp3", "jumpspring");
        JumpSpring mushroom = new JumpSpring(mushroomBody, width, height, radius, 20f, "jumpmushroom", false);
        // The mushroom always goes into jumpers, but it is added to the layer's actor list
        // only when object.isVisible() is true.
        this.jumpers.add(mushroom);
        if (object.isVisible()) {
            this.layers[index].add(mushroom);
        }
        if (object.getProperties().containsKey("powerMul")) {
            mushroom.setScale((Float) object.getProperties().get("powerMul"));
        }
        mushroomBody.setUserData(mushroom);
        this.bodiesById.put(((Integer) object.getProperties().get("id")).intValue(), mushroomBody);
    }

    /**
     * The grass-prefixed file is tried first. If both files fail to load, the method returns
     * before any level state is touched, so tiledMap keeps whatever it held before the call.
     */
    void loadMap() {
        TmxMapLoader loader = new TmxMapLoader();
        try {
            tiledMap = loader.load("maps/grass_" + levelIndex + ".tmx");
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the map without the grass prefix
            try {
                tiledMap = loader.load("maps/" + levelIndex + ".tmx");
            } catch (Exception e2) {
                e2.printStackTrace();
                Gdx.app.exit();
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
        bossActive = false;
        mapFullRestart = false;
        ignoreAfterNewPoint = false;
        if (tiledMap.getProperties().containsKey("fullrestart")) {
            mapFullRestart = (Boolean) tiledMap.getProperties().get("fullrestart");
        }
        if (tiledMap.getProperties().containsKey("ignoreafternewpoint")) {
            ignoreAfterNewPoint = (Boolean) tiledMap.getProperties().get("ignoreafternewpoint");
        }
        if (tiledMap.getProperties().containsKey("enemyminus")) {
            enemyMinus = (Integer) tiledMap.getProperties().get("enemyminus");
        }
        tileSize = ((Integer) tiledMap.getProperties().get("tilewidth")).intValue();
        // Level width is the map width in tiles times the tile width; 200 tiles of 64 give 12800.
        levelWidth = ((Integer) tiledMap.getProperties().get("width")).intValue() * tileSize;
        // Any previous renderer is disposed before it is replaced, so repeated loads do not pile
        // up renderers.
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap, batch);
        MapLayers mapLayers = tiledMap.getLayers();
        // The array must be sized before the loop, because loadLayer and the add methods it calls
        // write into layers[i] straight away.
        layers = new Array[mapLayers.getCount()];
        for (int i = 0; i < mapLayers.getCount(); i++) {
            MapLayer layer = mapLayers.get(i);
            // If several layers share one of these names, the last one wins, since each match
            // overwrites the stored index.
            if (layer.getName().equals("ball")) {
                ballLayerIndex = i;
            }
            if (layer.getName().equals("buttonback")) {
                buttonBackLayerIndex = i;
            }
            loadLayer(i, layer);
        }
        // The counter is created once, on the side chosen by hudOnRight; later loads only reset
        // its counts. With 7 counted enemies and enemyminus 2 it starts at 5.
        if (starBar == null) {
            if (game.hudOnRight) {
                starBar = new StarProgressBar(MelleTiaGame.worldWidth - 400.0F, 803.0F, 350.0F, 40.0F,
                        enemyCount - enemyMinus, butterflies.size);
            } else {
                starBar = new StarProgressBar(MelleTiaGame.screenOffset + MelleTiaGame.screenOffset / 3.0F, 793.0F,
                        350.0F, 40.0F, enemyCount - enemyMinus, butterflies.size);
            }
        } else {
            starBar.setCounts(enemyCount - enemyMinus, butterflies.size);
        }
        // Levels 20 and 41 get extra setup, which runs only after every layer and object has been
        // loaded.
        if (levelIndex == 20 || levelIndex == 41) {
            spawnBossHearts(levelIndex);
        }
    }

    /**
     * Both ids must be positive and the trigger must already be in triggersById; otherwise nothing
     * is recorded and no error is raised.
     */
    void linkKillTrigger(MapObject object) {
        int connectTo;
        if (object.getProperties().containsKey("connectto")) {
            connectTo = (Integer) object.getProperties().get("connectto");
        } else {
            connectTo = -1;
        }
        int triggerId = -1;
        if (object.getProperties().containsKey("trigger")) {
            triggerId = (Integer) object.getProperties().get("trigger");
        }
        if (connectTo > 0 && triggerId > 0) {
            Trigger trigger = triggersById.get(triggerId);
            if (trigger != null) {
                TriggerLink link = new TriggerLink(trigger);
                killTriggersById.put(connectTo, link);
            }
        }
    }

    /**
     * Each slot gets a fresh list first, so the add methods never find a null entry even when the
     * layer holds no objects.
     */
    void loadLayer(int index, MapLayer layer) {
        layers[index] = new Array<>();
        if (layer instanceof TiledMapTileLayer) {
            String name = layer.getName();
            float dy = layer.getProperties().containsKey("dy") ? ((Float) layer.getProperties().get("dy")).floatValue() : 0.0F;
            // "picturesonly" defaults to true, so an ordinary tile layer's objects are skipped
            // unless the map sets it to false.
            boolean picturesOnly = layer.getProperties().containsKey("picturesonly") ? ((Boolean) layer.getProperties().get("picturesonly")).booleanValue() : true;
            boolean fullSize = layer.getProperties().containsKey("fullsize") ? ((Boolean) layer.getProperties().get("fullsize")).booleanValue() : false;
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
                createTerrain((TiledMapTileLayer) layer, (short) 2, "grass", tileSize / 100.0F * offset, false);
            } else {
                computeBounds((TiledMapTileLayer) layer);
                if (!picturesOnly && layer.getObjects().getCount() > 0) {
                    loadObjects(index, layer.getObjects());
                }
            }
        } else if (layer.getName().equals("backgroundmove")) {
            // The moving background is left out entirely when the lowGraph setting is on.
            if (!game.lowGraph) {
                loadMovingBackground(layer.getObjects());
            }
        } else {
            loadObjects(index, layer.getObjects());
        }
    }

    void addLamp(MapObject object, int index) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        // A connectto above 0 makes the lamp dynamic. Otherwise it is kinematic, which lets code
        // move it even though gravity does not.
        if (object.getProperties().containsKey("connectto")) {
            if (((Integer) object.getProperties().get("connectto")).intValue() > 0) {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            } else {
                bodyDef.type = BodyDef.BodyType.KinematicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.KinematicBody;
        }
        float x = (Float) object.getProperties().get("x") / 100.0F;
        float y = (Float) object.getProperties().get("y") / 100.0F;
        float width = (Float) object.getProperties().get("width") / 2.0F;
        float height = (Float) object.getProperties().get("height") / 2.0F;
        float halfWidth = width / 100.0F;
        float halfHeight = height / 100.0F;
        bodyDef.position.set(x + halfWidth, y + halfHeight);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight);
        fixDef.shape = shape;
        fixDef.isSensor = false;
        Filter filter = fixDef.filter;
        filter.categoryBits = 16;
        filter.maskBits = 8;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixDef).setUserData("lamp");
        body.setGravityScale(0.0F);
        shape.dispose();
        Lamp lamp = new Lamp(body, width, height);
        lamp.id = (Integer) object.getProperties().get("id");
        lamps.add(lamp);
        // Lamps start switched on; only an explicit "on" property of false turns one off at load.
        if (object.getProperties().containsKey("on") && !(Boolean) object.getProperties().get("on")) {
            lamp.toggle();
        }
        layers[index].add(lamp);
        body.setUserData(lamp);
        // The lamp is registered under the same id in both bodiesById and lampsById, so a lookup
        // by id finds either the body or the actor.
        bodiesById.put(((Integer) object.getProperties().get("id")).intValue(), body);
        lampsById.put(((Integer) object.getProperties().get("id")).intValue(), lamp);
    }

    void restartLevel() {
        // Teardown runs only when a world already exists, so the first call skips straight to
        // building state.
        if (world != null) {
            // The contact listener is released and cleared before the world is disposed, so
            // nothing it still holds points into a disposed world.
            contactListener.clearTriggers();
            contactListener.clear();
            tiledMap.dispose();
            debugRenderer.dispose();
            world.dispose();
            // This compares against the index recorded by the previous restart, before
            // loadedLevelIndex is updated further down. Replaying the same level therefore keeps
            // its assets loaded.
            if (loadedLevelIndex != levelIndex) {
                MelleTiaGame.assetManager.unloadLevelAssets();
            }
            // Every actor in every layer is disposed before its list is cleared, so reloading does
            // not leave actors undisposed.
            for (Array<Entity> layer : layers) {
                Iterator iterator = layer.iterator();
                while (iterator.hasNext()) {
                    ((Entity) iterator.next()).dispose();
                }
                layer.clear();
            }
            timeLabel.setText("00:00");
        }
        bossHearts = null;
        magnetPlaced = false;
        // getEarnedSkinIndex() at the start of the attempt is saved before anything from the new
        // level can change it.
        earnedSkinBeforeResult = game.getEarnedSkinIndex();
        moveHelpShown = false;
        attackHelpShown = false;
        // Stars 0 to 2 are shrunk to nothing and grow back to their layout size over 0.1
        // seconds.
        for (int i = 0; i < 3; i++) {
            resultStars[i].setSize(0.0F, 0.0F);
            MovingSprite star = resultStars[i];
            Vector2 size = resultStarLayouts[i].size;
            star.growTo(size.x, size.y, 0.1F);
        }
        starSlideDelay = 0.5F;
        lastStarShown = false;
        loadedLevelIndex = levelIndex;
        buttonBackLayerIndex = -1;
        shownSeconds = 0;
        elapsedTime = 0.0F;
        levelWidth = 0.0F;
        maxX = 0.0F;
        fallLimit = 10280.0F;
        enemyMinus = 0;
        ballLayerIndex = -1;
        enemyCount = 0;
        // Every registry that the loaders fill is emptied here, so ids from the previous level
        // cannot collide with or leak into the new one.
        checkpoints.clear();
        lamps.clear();
        coins.clear();
        jumpers.clear();
        butterflies.clear();
        spikeTrapsById.clear();
        extraLifePickups.clear();
        lampsById.clear();
        finishFlags.clear();
        angleTrackers.clear();
        foldPlatformsById.clear();
        timersById.clear();
        picturesById.clear();
        jointsById.clear();
        bodiesById.clear();
        triggersById.clear();
        anchors.clear();
        killTriggersById.clear();
        pilesById.clear();
        paths.clear();
        buttonsById.clear();
        flamesById.clear();
        lastConnectPointId = -1;
        stars = 0;
        playerBody = null;
        footBody = null;
        // The listener is given bodiesById after that map has been cleared, and it keeps seeing
        // the bodies that loadMap registers next.
        contactListener = new WorldContactListener(game, bodiesById);
        // The world uses a downward gravity of 9.81 with sleeping turned off. It has to exist
        // before loadMap, because every loader creates its bodies in it.
        world = new World(new Vector2(0.0F, -9.81F), false);
        // The label shows levelIndex plus 1, so index 0 is shown as level 1.
        levelTitleLabel.setText(game.getLocalizedString("levelStr") + (levelIndex + 1));
        levelTitleTime = 4.0F;
        createGroundBody();
        // Only the first three levels, indexes 0 to 2, load the help arrow texture and show help.
        if (levelIndex < 3) {
            MelleTiaGame.assetManager.loadTexture("helpArrow.png", "helpArrow");
            createArrows();
        }
        (debugCamera = new OrthographicCamera()).setToOrtho(false, MelleTiaGame.worldWidth / 100.0F, 8.53F);
        world.setContinuousPhysics(true);
        world.setContactListener(contactListener);
        debugRenderer = new Box2DDebugRenderer();
        game.trackEvent("runnerball2", "start", "level_" + levelIndex);
        loadMap();
        // These steps run after loadMap because they look up bodies, lamps and other objects by id
        // in the registries the map just filled.
        loadConnectPoints();
        applyMapObjects();
        weldPolygons();
        loadTriggers();
        processObjects();
        // The camera is set up and updated with a zero delta before the level is marked
        // unfinished, so the first frame starts from its settled position.
        reset();
        updateCamera(0.0F);
        loadingShown = false;
        // specialLevel was cleared in loadMap and can only have been changed by the special-level
        // setup, so the game receives the flag for this level alone.
        game.setSpecialLevel(bossActive);
    }
    /*
     * Builds and tears down one level screen. spawnWood, spawnMagnet and addGearJoint turn map objects into
     * Box2D bodies, joints and sprites, which are kept in per-layer entity bags and maps keyed by id.
     * create lays out the HUD, the game-over panel, the pause buttons and the shaders, then calls
     * restartLevel. finishLevel records a win and updates the result labels, and handleAttempt uses
     * counters kept across attempts to decide whether to show a reward panel or a fullscreen ad. The
     * spawn methods need world and layers to exist, and dispose releases shaders, map, renderer, world
     * and every entity.
     */
    Image[] decals;    // magnet icons next to the lives panel;

    /**
     * Reads position and half size from map properties and divides by 100: x=500 and width=100
     * give x 5.0 and a box with 0.5 half extents. Density grows with area as width*height/9000
     * times weightMul, so 50*50/9000 ≈ 0.278. Friction is 0.6 times frictionMul. The body goes
     * into bodiesById, is positioned by placeRotatedBody and is paired with a BodySprite in the
     * given layer.
     */
    void spawnWood(MapObject mapObject, int layerIndex) {
        // Spawns a physics box2D object and its corresponding image in the map

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        TextureRegion region = null;
        float angle = 0;

        // This compares exact classes, so a subclass of TiledMapTileMapObject keeps a null region and a zero
        // angle.
        if (mapObject.getClass() == TiledMapTileMapObject.class) {
            TiledMapTileMapObject rectangleObject = (TiledMapTileMapObject) mapObject;

            region = rectangleObject.getTextureRegion();
            angle = rectangleObject.getRotation();
        }
        float x = ((float) mapObject.getProperties().get("x")) / 100;
        float y = ((float) mapObject.getProperties().get("y")) / 100;

        // These are half sizes still in map units. The sprite receives them as they are, while the
        // shape and the placement get them divided by 100.
        float width = ((float) mapObject.getProperties().get("width")) / 2;
        float height = ((float) mapObject.getProperties().get("height")) / 2;

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float density = 1;
        if (mapObject.getProperties().containsKey("weightMul")) {
            density = (float) mapObject.getProperties().get("weightMul");
        }
        float friction = 1;
        if (mapObject.getProperties().containsKey("frictionMul")) {
            friction = (float) mapObject.getProperties().get("frictionMul");
        }
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(width / 100, height / 100);
        fixtureDef.shape = boxShape;
        fixtureDef.filter.categoryBits = 32;
        // When "collisions" is false, the mask is limited to category 64, so under Box2D filtering
        // the box only touches fixtures in that category. Without the key, the default mask stays.
        if (mapObject.getProperties().containsKey("collisions")) {
            if (!(boolean) mapObject.getProperties().get("collisions")) {
                fixtureDef.filter.categoryBits = 32;
                fixtureDef.filter.maskBits = 64;
            }
        }
        fixtureDef.friction = 0.6f * friction;
        fixtureDef.density = width * height / 9000 * density;
        fixtureDef.restitution = 0.1f;

        Body box = world.createBody(bodyDef);
        box.createFixture(fixtureDef).setUserData("box");
        box.setFixedRotation(false);
        box.setAwake(false);

        int id = (Integer) mapObject.getProperties().get("id");
        bodiesById.put(id, box);
        // Runs after the fixture exists and the id is stored. width and height are passed as half
        // extents in world units.
        placeRotatedBody(box, x, y, width / 100, height / 100, angle);

        // The shape is only a template copied into the fixture, so it can be freed once
        // createFixture has run.
        boxShape.dispose();

        //adds image to the level
        BodySprite boxImage = new BodySprite(box, width, height, region);
        layers[layerIndex].add(boxImage);

        // The fixture carries the "box" string tag and the body carries the sprite.
        box.setUserData(boxImage);
    }

    /**
     * Unlike spawnWood, x and y are used directly as the static body's position, with no division.
     * The 0.46 half-extent box matches the 46 by 46 sprite at the 100 units per world unit that
     * spawnWood uses. offerForVideo runs before the item joins its layer and before its id is set.
     */
    void spawnMagnet(int id, float x, float y, int layerIndex, boolean withAd) {
        // spawns a single magnet and its corresponding image in the map

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(x, y);

        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(0.46f, 0.46f);
        fixtureDef.shape = boxShape;

        fixtureDef.isSensor = false;
        // With category 16 and mask 8, the magnet only collides with fixtures whose category
        // includes bit 8.
        fixtureDef.filter.categoryBits = 16;
        fixtureDef.filter.maskBits = 8;

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
        boxShape.dispose();

        MagnetItem magnet = new MagnetItem(body, 46f, 46f, game.magnetImage);
        if (withAd) {
            magnet.offerForVideo(game);
        }
        layers[layerIndex].add(magnet);
        magnet.id = id;

        body.setUserData(magnet);
    }

    /**
     * Does nothing when anchors has no entry for idSpecial. Otherwise the joint lets the box slide
     * along the axis (x, y) through the anchor point, between 0 and 0.15 units. The motor is on
     * only when broken is true and then drives at -0.1 times sign with at most 0.5 force: sign 1
     * gives -0.1, and sign -1 gives 0.1.
     */
    void addJoint(Body box, int idOtherBody, int idSpecial, float x, float y, boolean broken, float sign) {
        //creates a prismatic joint between the box and the anchor's body

        BodyOffset anchor;

        anchor = anchors.get(idSpecial);

        if (anchor != null) {
            PrismaticJointDef prismaticJointDef = new PrismaticJointDef();
            prismaticJointDef.initialize(box, anchor.getBody(), anchor.getOffset(), new Vector2(x, y));
            prismaticJointDef.enableLimit = true;
            prismaticJointDef.upperTranslation = 0.15f;
            prismaticJointDef.lowerTranslation = 0;
            prismaticJointDef.collideConnected = false;
            prismaticJointDef.enableMotor = broken;
            prismaticJointDef.motorSpeed = -0.1f * sign;
            prismaticJointDef.maxMotorForce = 0.5f;

            if (broken) {
                box.setAwake(true);
            }
            box.setFixedRotation(true);
            // The joint is created only after the flags on box have been set.
            Joint joint = world.createJoint(prismaticJointDef);
            jointsById.put(idOtherBody, joint);
        }
    }

    /**
     * Counts deaths since the last fullscreen ad in handleAttempt.
     */
    int deathsSinceAd;
    Group nextLevelButton;

    Sprite videoButton;
    Sprite backgroundLayer;

    /**
     * score grows by calculateTimeBonus on every call, and recordLevelResult receives at least 1, so a
     * score of 0 is saved as 1 while the label still shows 0. earnedSkinBeforeResult holds the earned skin
     * index read before recordLevelResult runs. handleAttempt later compares it with a fresh read
     * of that index to decide on the reward panel.
     */
    void finishLevel() {
        stars = getStars();
        score += calculateTimeBonus();
        MelleTiaGame.playSoundByName("checkpoint");
        earnedSkinBeforeResult = game.getEarnedSkinIndex();
        game.recordLevelResult(levelIndex, Math.max(1, score), stars, elapsedTime);

        statusLabel.setText(String.valueOf(score));
        recordScoreLabel.setText(String.valueOf(game.getLevelScore(levelIndex)));
        game.trackEvent("runnerball2", "level_win", "level_win_" + levelIndex);
        resultDelay = 3f;
    }

    /**
     * Only tiledMap, debugRenderer and world are null-checked. The shaders, mapRenderer and
     * layers are used directly, so dispose expects create and level setup to have run. The asset
     * manager is cleared before the map, and entities are disposed after world.dispose().
     */
    @Override
    public void dispose() {

        waterShader.dispose();
        lightShader.dispose();
        game.stopMusic();
        mapRenderer.dispose();
        MelleTiaGame.assetManager.unloadLevelAssets();

        if (tiledMap != null) {
            tiledMap.dispose();
        }

        if (debugRenderer != null) {
            debugRenderer.dispose();
        }

        if (world != null) {
            world.dispose();
        }

        for (int i = 0; i < layers.length; i++) {
            Iterator<Entity> iterator = layers[i].iterator();
            while (iterator.hasNext()) {
                iterator.next().dispose();
            }
        }

    }

    /**
     * create calls this with resultPanelSize.x (545.92) as bgWidth, and it reads backgroundLayer's bounds,
     * so that sprite must be placed first. Buttons are 0.65 of the width wide and 0.19 of it tall,
     * about 354.8 by 103.7. The ad icon is 0.48 of the button height tall (about 49.8) and 1.2
     * times that wide. The rescue group goes into rescueButton and the skip group into nextLevelButton, each
     * with its own hit Area.
     */
    void buildMenus(float bgWidth) {
        rescueButton = new Group();

        nextLevelButton = new Group();


        // Rescue button
        Actor menuRescueButton = new Image(getTexture("panelButton"));
        float buttonWidth = bgWidth * 0.65f;
        float buttonHeight = bgWidth * 0.5f * 0.38f;
        menuRescueButton.setSize(buttonWidth, buttonHeight);
        menuRescueButton.setOrigin(1);
        menuRescueButton.setPosition(backgroundLayer.getX() + backgroundLayer.getWidth() / 2f, backgroundLayer.getY() + backgroundLayer.getHeight() * 0.4f, 1);
        (rescueArea = new Rectangle()).x = menuRescueButton.getX();
        rescueArea.y = menuRescueButton.getY();
        rescueArea.width = menuRescueButton.getWidth();
        rescueArea.height = menuRescueButton.getHeight();
        float adsSize = menuRescueButton.getHeight() * 0.48f;
        Actor rescueAdsIcon = new Image(getTexture("adsIcon"));
        float adsWidth = adsSize * 1.2f;
        rescueAdsIcon.setSize(adsWidth, adsSize);
        rescueAdsIcon.setOrigin(1);
        rescueAdsIcon.setPosition(menuRescueButton.getX(8) + menuRescueButton.getWidth() * 0.09f, menuRescueButton.getY(1) + menuRescueButton.getHeight() * 0, 8);
        TextActor rescueText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("rescueWordStr"));
        rescueText.setScale(0.65f);
        rescueText.setPosition(rescueAdsIcon.getX(16) + 10f, rescueAdsIcon.getY(1) + menuRescueButton.getHeight() * 0.01f, 8);
        rescueButton.addActor(menuRescueButton);
        rescueButton.addActor(rescueAdsIcon);
        rescueButton.addActor(rescueText);

        // Skip button
        Actor skipButton = new Image(getTexture("panelButton"));
        skipButton.setSize(buttonWidth, buttonHeight);
        skipButton.setOrigin(1);
        // Placed relative to the rescue button, offset by a fifth of its height, so it follows any
        // change to the rescue position.
        skipButton.setPosition(menuRescueButton.getX(1), menuRescueButton.getY(2) + menuRescueButton
                .getHeight() * 0.2f, 4);
        (skipArea = new Rectangle()).x = skipButton.getX();
        skipArea.y = skipButton.getY();
        skipArea.width = skipButton.getWidth();
        skipArea.height = skipButton.getHeight();

        Actor skipAdsIcon = new Image(getTexture("adsIcon"));
        skipAdsIcon.setSize(adsWidth, adsSize);
        skipAdsIcon.setOrigin(1);
        skipAdsIcon.setPosition(skipButton.getX(8) + skipButton.getWidth() * 0.09f, skipButton.getY(1) + skipButton
                .getHeight() * 0, 8);
        TextActor skipText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("skipWordStr"));
        skipText.setScale(0.5f);
        skipText.setPosition(skipAdsIcon.getX(16) + 8f, skipAdsIcon.getY(1) + skipButton
                .getHeight() * 0.17f, 8);
        TextActor levelText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("levelStr"));
        levelText.setScale(0.5f);
        // The skip and level texts share an x and sit on either side of the icon's centre line:
        // 0.17 of the button height above it and 0.12 below it.
        levelText.setPosition(skipAdsIcon.getX(16) + 8f, skipAdsIcon.getY(1) - skipButton
                .getHeight() * 0.12f, 8);
        nextLevelButton.addActor(skipButton);
        nextLevelButton.addActor(skipAdsIcon);
        nextLevelButton.addActor(skipText);
        nextLevelButton.addActor(levelText);
    }

    /**
     * Runs after each attempt. Unless the result panel shows, the attempt's time is subtracted from
     * secondsToFullscreenAd, which counts down to the next allowed fullscreen ad. With newFullscreenType,
     * only the reward panel is considered. Otherwise, wins and deaths raise their own counters and
     * attemptsSinceAd, and an ad is requested once a counter reaches its threshold and either the
     * countdown is spent or more than two attempts have passed. resultShown is then set, so the
     * next call skips the subtraction unless it is cleared elsewhere.
     */
    void handleAttempt(boolean levelPassed) {
        game.inMenu = false;
        if (!resultShown) {
            secondsToFullscreenAd -= elapsedTime;
        }
        fullscreenAdShown = false;
        if (game.newFullscreenType) {
            if (levelPassed) {
                int earnedSkin = game.getEarnedSkinIndex();
                if (earnedSkinBeforeResult < earnedSkin && earnedSkin != game.selectedSkin) {
                    showRewardPanel(earnedSkin);
                }
            }
        } else {
            if (levelPassed) {
                // The skip flag only affects levels 0 and 1, where the win counter is reset
                // instead of raised.
                if (game.skipFullscreenLevels0and1 && levelIndex < 2) {
                    winsSinceAd = 0;
                } else {
                    winsSinceAd++;
                    int earnedSkin = game.getEarnedSkinIndex();
                    int attemptCount = ++attemptsSinceAd;
                    // showFullscreenAd is the last operand, so it is only called once the counter
                    // and time tests pass, and the counters reset only when it returns true.
                    // Example: with fullscreenSkipWin 2, winsSinceAd goes from 1 to 2, and
                    // secondsToFullscreenAd of 10 minus 12 seconds gives -2, so the ad is requested.
                    if (earnedSkinBeforeResult < earnedSkin && earnedSkin != game.selectedSkin) {
                        showRewardPanel(earnedSkin);
                    } else if (winsSinceAd >= game.fullscreenSkipWin
                            && (secondsToFullscreenAd <= 0 || attemptCount > 2) && game.showFullscreenAd("full")) {
                        attemptsSinceAd = 0;
                        winsSinceAd = 0;
                        secondsToFullscreenAd = game.minSecondsToFullscreen;
                        fullscreenAdShown = true;
                    }
                }
            } else {
                int afterDead = game.fullscreenAfterDead;
                // A negative fullscreenAfterDead turns off ads after deaths. deathsSinceAd counts
                // deaths since the last ad.
                if (afterDead >= 0) {
                    int deaths = ++deathsSinceAd;
                    int attemptCount = ++attemptsSinceAd;
                    if (deaths >= afterDead && (secondsToFullscreenAd <= 0 || attemptCount > 2) && game.showFullscreenAd("full")) {
                        attemptsSinceAd = 0;
                        deathsSinceAd = 0;
                        secondsToFullscreenAd = game.minSecondsToFullscreen;
                        fullscreenAdShown = true;
                    }
                }
            }
        }
        resultShown = true;
        game.hideBannerAds();
    }

    /**
     * Builds everything from fixed world coordinates. The game-over panel is resultPanelSize.x by resultPanelSize.y
     * (545.92 by 682.4), centred at 1.1 times worldHalfHeight, and that y is stored in resultPanelCenterY.
     * Its sprites, result buttons and video button are all placed from those values. Order matters:
     * backgroundLayer must be placed before buildMenus, and createLabels and the stage texture
     * come before restartLevel.
     */
    @Override
    public void create() {
        parallaxBackground = new ParallaxBackground();
        moveLeftButton = new Sprite(MelleTiaGame.assetManager.getTexture("triangle"));
        moveLeftButton.setCenter(133.73627f, 97.48571f);
        moveLeftButton.setSize(268.08572f, 243.71428f);
        moveLeftButton.setOriginCenter();
        moveLeftButton.setRotation(90);

        moveRightButton = new Sprite(MelleTiaGame.assetManager.getTexture("triangle"));
        moveRightButton.setCenter(397.45056f, 97.48571f);
        moveRightButton.setSize(268.08572f, 243.71428f);
        moveRightButton.setOriginCenter();
        moveRightButton.setRotation(-90);

        spikeButton = new Sprite(MelleTiaGame.assetManager.getTexture("triangle"));
        spikeButton.setCenter(MelleTiaGame.worldWidth - 121.85714f - 70f, 187.47253f);

        spikeButton.setSize(231.52856f, 231.52856f);
        spikeButton.setOriginCenter();

        jumpButton = new Sprite(MelleTiaGame.assetManager.getTexture("attack"));
        jumpButton.setCenter(MelleTiaGame.worldWidth - 243.71428f - 180f, 69.63265f);

        jumpButton.setSize(219.34285f, 219.34285f);
        jumpButton.setOriginCenter();

        moveLeftButton.setAlpha(0.3f);
        moveRightButton.setAlpha(0.3f);
        spikeButton.setAlpha(0.3f);
        jumpButton.setAlpha(0.3f);

        // The first row of 128 by 128 tiles from "health"; healthIcon uses tile 4.
        healthFrames = TextureRegion.split(MelleTiaGame.assetManager.getTexture("health"), 128, 128)[0];

        livesPanel = new Sprite(MelleTiaGame.assetManager.getTexture("gameliverect"));
        livesPanel.setSize(181.9449f, 153.54001f);

        livesPanel.setPosition(10, 689.45996f);

        healthIcon = new Sprite(healthFrames[4]);
        healthIcon.setSize(89.0532f, 89.0532f);
        healthIcon.setCenter(livesPanel.getX() + livesPanel.getWidth() * 0.4f, livesPanel.getY() + livesPanel.getHeight() * 0.48f);

        (livesCountLabel = new AlignedText(MelleTiaGame.senseiFont, game.numLives + "")).setScale(0.6f);
        livesCountLabel.align(livesPanel.getX() + livesPanel.getWidth() * 0.815f, livesPanel.getY() + livesPanel.getHeight() * 0.28f, 1);
        // Language 0 takes the lower 128-unit row of "allText", and any other language takes the
        // top row.
        if (game.getLanguage() == 0) {
            allTextImage = new Sprite(MelleTiaGame.assetManager.getTexture("allText"), 0, 128, 384, 128);
        } else {
            allTextImage = new Sprite(MelleTiaGame.assetManager.getTexture("allText"), 0, 0, 384, 128);
        }

        Vector2 allTextSize = new Vector2(MelleTiaGame.worldHalfHeight / 2f * 3, MelleTiaGame.worldHalfHeight / 2f);
        allTextImage.setSize(allTextSize.x, allTextSize.y);
        allTextImage.setCenter(MelleTiaGame.worldHalfWidth, camera.position.y);
        resultPanelSize = new Vector2(545.92004f, 682.4f);

        backgroundLayer = new Sprite(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 0, 0, 411, 512);
        resultPanelCenterY = MelleTiaGame.worldHalfHeight * 1.1f;
        backgroundLayer.setSize(resultPanelSize.x, resultPanelSize.y);
        backgroundLayer.setCenter(MelleTiaGame.worldHalfWidth, resultPanelCenterY);

        resultStarLayouts = new StarLayout[3];
        resultStarLayouts[0] = new StarLayout();
        resultStarLayouts[1] = new StarLayout();
        resultStarLayouts[2] = new StarLayout();

        // Left sprite: x is worldHalfWidth minus 170.6 minus 6.8, and y is about 162.5 above the
        // panel centre, with rotation 35. The right one mirrors it with -35 and sits 5 lower.
        resultStarLayouts[0].center = new Vector2(MelleTiaGame.worldHalfWidth - resultPanelSize.x / 3.2f - resultPanelSize.x / 80f,
                resultPanelCenterY + resultPanelSize.y / 4.2f);
        // Target size: (545.92/3.7)*1.15 ≈ 169.7 wide by (545.92/4)*1.15 ≈ 157.0 high.
        resultStarLayouts[0].size = new Vector2((resultPanelSize.x / 3.7f) * 1.15f, (resultPanelSize.x / 4) * 1.15f);
        resultStarLayouts[0].rotation = 180f - 145f;

        resultStarLayouts[1].center = new Vector2(MelleTiaGame.worldHalfWidth - resultPanelSize.x / 80f,
                resultPanelCenterY + resultPanelSize.y / 3.4f);
        resultStarLayouts[1].size = new Vector2((resultPanelSize.x / 2.6f) * 1.15f, (resultPanelSize.x / 2.7f) * 1.15f);
        resultStarLayouts[1].rotation = 0f; // no rotation

        resultStarLayouts[2].center = new Vector2(MelleTiaGame.worldHalfWidth + resultPanelSize.x / 3.2f - resultPanelSize.x / 80f,
                resultPanelCenterY + resultPanelSize.y / 4.2f - 5f);
        resultStarLayouts[2].size = new Vector2((resultPanelSize.x / 3.7f) * 1.15f, (resultPanelSize.x / 4) * 1.15f);
        resultStarLayouts[2].rotation = -(35);

        resultStars = new MovingSprite[3];

        for (int i = 0; i < resultStars.length; i++) {
            resultStars[i] = new MovingSprite(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 410, 5, 179, 168);
            // Each sprite starts at zero size, and growTo grows it to its size over 0.5
            // seconds. It is centred 5 units left of its layout centre.
            resultStars[i].setSize(0, 0);

            resultStars[i].growTo(resultStarLayouts[i].size.x, resultStarLayouts[i].size.y, 0.5f);
            resultStars[i].setCenter(resultStarLayouts[i].center.x - 5, resultStarLayouts[i].center.y);
            resultStars[i].setRotation(resultStarLayouts[i].rotation);
        }
        // resultButtonSize ≈ 109.2 is both the size of each result button and, times 1.3 (≈ 141.9), the
        // horizontal gap between resultButtonCenters.
        resultButtonSize = resultPanelSize.x / 5;

        resultButtonCenters = new Vector2[3];
        // The middle point is set first because the other two are placed from it: the left one 5
        // lower and the right one 5 higher.
        resultButtonCenters[1] = new Vector2(MelleTiaGame.worldHalfWidth - 5, resultPanelCenterY - resultPanelSize.y / 3.5f);
        resultButtonCenters[0] = new Vector2(resultButtonCenters[1].x - resultButtonSize * 1.3f, resultButtonCenters[1].y - 5);
        resultButtonCenters[2] = new Vector2(resultButtonCenters[1].x + resultButtonSize * 1.3f, resultButtonCenters[1].y + 5);

        resultButtons = new Sprite[3];
        TextureRegion[] resultButtonRegions = new TextureRegion[]{
                new TextureRegion(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 443, 183, 109, 109),
                new TextureRegion(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 443, 290, 109, 109),
                new TextureRegion(MelleTiaGame.assetManager.getTexture("gameOverMaket"), 443, 397, 109, 109)};

        for (int i = 0; i < 3; i++) {
            resultButtons[i] = new Sprite(resultButtonRegions[i]);
            resultButtons[i].setSize(resultButtonSize, resultButtonSize);
            resultButtons[i].setCenter(resultButtonCenters[i].x, resultButtonCenters[i].y);
        }

        // Create menu
        buildMenus(resultPanelSize.x);

        // When a banner is shown in game, the pause-row button drops by 30 units.
        float deltaY = game.showBannerInGame ? -30f : 0f;
        // Pause menu buttons
        (actionButton = new Sprite(MelleTiaGame.assetManager.getTexture("pausePlay"), 0, 0, 128, 128)).setSize(106.625f, 106.625f);
        actionButton.setCenter(MelleTiaGame.worldWidth - 106.625f, 746.375f + deltaY);

        (buttonJump = new Sprite(MelleTiaGame.assetManager.getTexture("pausePlay"), 128, 0, 128, 128)).setSize(106.625f, 106.625f);
        // The three centre buttons sit on worldHalfHeight, 1.5 button widths (about 159.9) apart.
        buttonJump.setCenter(MelleTiaGame.worldHalfWidth + 106.625f * 1.5f, MelleTiaGame.worldHalfHeight);

        (buttonPause = new Sprite(MelleTiaGame.assetManager.getTexture("pausePlay"), 128 * 2, 0, 128, 128)).setSize(106.625f, 106.625f);
        buttonPause.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

        (buttonAttack = new Sprite(MelleTiaGame.assetManager.getTexture("pausePlay"), 128 * 3, 0, 128, 128)).setSize(106.625f, 106.625f);
        buttonAttack.setCenter(MelleTiaGame.worldHalfWidth - 106.625f * 1.5f, MelleTiaGame.worldHalfHeight);

        (videoButton = new Sprite(MelleTiaGame.assetManager.getTexture("video"))).setSize(127.950005f, 127.950005f);
        videoButton.setCenter(MelleTiaGame.worldHalfWidth, resultPanelCenterY - 5.33125f);


        decals = new Image[5];
        // Five magnet icons run in a row from the panel's top-right corner, each 61.416 wide, with
        // a step of 1.1 widths (about 67.6).
        for (int i = 0; i < decals.length; i++) {
            decals[i] = new Image(MelleTiaGame.assetManager.getTexture("magnet"));
            decals[i].setSize(61.416004f, 61.416004f);
            decals[i].setPosition(livesPanel.getX() + livesPanel.getWidth() - 24.566402f + i * 61.416004f * 1.1f, livesPanel.getY() + livesPanel.getHeight() - 6.1416006f, 10);
        }

        // Create labels
        createLabels();

        jumpSound = MelleTiaGame.assetManager.getSound("jump");

        restartLevel();

        String vertexShaderSource = Gdx.files.internal("shaders/vertex.glsl").readString();
        String lightFragmentShaderSource =
                Gdx.files.internal("shaders/fragment.glsl").readString();
        String waterFragmentShaderSource = Gdx.files.internal("shaders/underwater.glsl").readString();

        ShaderProgram.pedantic = false;
        lightShader = new ShaderProgram(vertexShaderSource, lightFragmentShaderSource);
        // If a shader fails to compile, its log is printed and the process ends with status 0.
        if (!lightShader.isCompiled()) {
            System.err.println(lightShader.getLog());
            System.exit(0);
        }
        waterShader = new ShaderProgram(vertexShaderSource, waterFragmentShaderSource);
        if (!waterShader.isCompiled()) {
            System.err.println(waterShader.getLog());
            System.exit(0);
        }
    }

    /**
     * Banner ads are hidden on pause only while no result panel shows; music pauses in every case.
     */
    @Override
    public void pause() {
        if (!resultShown) {
            game.hideBannerAds();
        }
        game.pauseMusic();
    }

    /**
     * Returns the position of the first layer bag that holds actor, or -1 when none does. If the
     * same entity sits in several layers, the lowest index wins.
     */
    int indexOfActor(Entity actor) {
        int index = 0;
        for (Array<Entity> layer : layers) {
            if (layer.contains(actor, true)) {
                return index;
            }
            index++;
        }
        return -1;
    }
    /*
     * Turns map objects into Box2D bodies paired with game entities, and draws each frame in camera
     * passes. The loaders addCoin, addMouse and addMousetrap divide map coordinates by 100 to get
     * world units. Each creates a body and a tagged fixture, stores the new entity as the body's user
     * data, and appends it to layers[layerIndex], the list render walks for that map layer. render
     * draws in this order: an optional parallaxBackground pass, the world pass over every map layer, a HUD pass,
     * then the player ball if the map has no "ball" layer, and finally uiStage and the ball preview. Flags such
     * as canRespawn, resultShown, pausePanelOpen and awaitingChoice decide which HUD pieces appear.
     */
    float cameraScale;
	
	void addCoin(MapObject object, int layerIndex) {

	        BodyDef def = new BodyDef();
	        FixtureDef fixtureDef = new FixtureDef();
	        
	        def.type = BodyType.StaticBody;
	        
	        // Moves the centre in by the 0.32 radius, so a map x of 500 becomes 5.32.
	        final float x = ((Float) object.getProperties().get("x") / 100) + 0.32f;
	        final float y = ((Float) object.getProperties().get("y") / 100) + 0.32f;
	        def.position.set(x, y);
	        CircleShape shape = new CircleShape();
	        shape.setRadius(0.32f);
	        fixtureDef.shape = shape;
	        fixtureDef.isSensor = true;
	        fixtureDef.filter.categoryBits = 16;
	        fixtureDef.filter.maskBits = 8;
	        Body body = world.createBody(def);
	        body.createFixture(fixtureDef).setUserData("moneta");
	        shape.dispose();
	        
	        Coin coin;
	        // The body's user data points back to the coin; the same coin then goes into
	        // coins and into the layer list.
	        body.setUserData((coin = new Coin(body, 32, 32)));
	        coins.add(coin);
	        layers[layerIndex].add(coin);
	}

	/**
	 * Fills the end-of-level panel, whose contents depend on whether stars is positive.
	 */
	void drawLayers(SpriteBatch batch) {
		
		backgroundLayer.draw(batch);
		
		if (stars <= 0) {
			
			youLabel.draw(batch);
			lostLabel.draw(batch);

			// The next-level button appears only when canSkip is set and another level follows
			// this one.
			if (canSkip) {
				
				rescueButton.draw(batch, 1f);
				
				if (levelIndex + 1 < game.getMaxLevels())
					nextLevelButton.draw(batch, 1f);
			}
			
		} else {
			
			for (int i = 0; i < stars; i++) {
				resultStars[i].draw(batch);
			}
			
		    statusLabel.draw(batch);
		    
		    recordLabel.draw(batch);
		    recordScoreLabel.draw(batch);
		}
		
		// Draws three result buttons when another level follows and two on the last level; for
		// example, levelIndex 4 with 5 levels gives 5 >= 5, so 2. A stars value of zero or less forces
		// 1, so resultButtons needs at least three entries.
		int len = levelIndex + 1 >= game.getMaxLevels() ? 2 : 3;
		
		if(stars <= 0) {
			len = 1;
		}
		
		for(int i = 0; i < len; i++) { 
			
			resultButtons[i].draw(batch);
		}
	}
	
	/**
	 * Works in passes, ending and restarting batch each time the projection or the batch's
	 * shader changes.
	 */
	@Override
	public void render() {

		Gdx.gl20.glClear(16384); // GL_COLOR_BUFFER_BIT

		if (parallaxBackground != null) {

			batch.setProjectionMatrix(camera.combined);
			batch.begin();
			parallaxBackground.draw(batch);
			batch.end();
		}

		// This mode draws only the debug renderer and returns, skipping every sprite pass.
		if (debugDraw) {

			debugRenderer.setDrawVelocities(true);
			
			debugRenderer.render(world, debugCamera.combined);
			return;
		}

		batch.setProjectionMatrix(worldCamera.combined);
		batch.begin();

		// l is the position of the current map layer; j becomes 1 once a "ball" layer is met, so
		// the player ball is drawn in layer order and not after the HUD.
		int l = 0;
		int j = 0;

		// visible area with a margin, used to skip off-screen drawing
		float left = worldCamera.position.x - MelleTiaGame.worldHalfWidth * 1.2f;
		// With a half width of 4 and the camera at x 10, the bounds are 5.2 and 14.8.
		float right = worldCamera.position.x + MelleTiaGame.worldHalfWidth * 1.2f;
		float bottom = worldCamera.position.y - MelleTiaGame.worldHalfHeight * 1.2f;
		float top = worldCamera.position.y + MelleTiaGame.worldHalfHeight * 1.2f;

		// The batch is ended before the map renderer takes the world camera and restarted
		// afterwards.
		batch.end();

		mapRenderer.setView(worldCamera);

		batch.begin();

		for (Button button : buttonsById.values()) {
			
			if (!button.disabled && buttonBackLayerIndex < 0) {
				button.drawDefault(batch, left, right, bottom, top);
			}
		}

		for (MapLayer mapLayer : tiledMap.getLayers()) {
			
			// Only layers of exactly class TiledMapTileLayer go to the map renderer, but l still
			// advances for them, which keeps layers[] aligned with the map.
			if (mapLayer.getClass() == TiledMapTileLayer.class) {
				
				mapRenderer.renderTileLayer((TiledMapTileLayer) mapLayer);

			} else {

				if(buttonBackLayerIndex == l) {
					for (Button button : buttonsById.values()) {
						
						if (!button.disabled) {
							button.drawDefault(batch, left, right, bottom, top);
						}
					}
				}

				if (mapLayer.getName().equals("ball")) {

					if (playerBall != null) {

						if (failTimer == 0f) {
							playerBall.renderBack(batch);
						} else {
							playerBall.renderFront(batch, blinkLevel);
						}
					}

					j = 1;
				}

				for (Entity entity : layers[l]) {

					// Water is drawn by itself. waterShader gets "u_texture1" set to 1, the
					// displacement texture on unit 1 when it has loaded, the water texture on unit
					// 0 and shaderTime as "timedelta". It is then passed to batch.setShader for
					// this one entity and reset with setShader(null).
					if (entity instanceof WaterTile) {
						
						batch.end();

						final GL20 gl = Gdx.graphics.getGL20();

						final GLTexture waterTexture = MelleTiaGame.assetManager.getTexture("water");
						final GLTexture displacementTexture = MelleTiaGame.assetManager.getTexture("waterdisplacement");

						if (displacementTexture != null) {
							
							waterShader.begin();
							
							waterShader.setUniformi("u_texture1", 1);
							
							gl.glActiveTexture(GL20.GL_TEXTURE1);
							
							displacementTexture.bind();							
						}

						gl.glActiveTexture(GL20.GL_TEXTURE0);
						
						waterTexture.bind();

						waterShader.end();
						
						
						waterShader.setUniformf("timedelta", shaderTime);

						batch.setShader(waterShader);

						batch.begin();
						
						entity.render(batch, left, right, bottom, top);
						
						batch.end();

						batch.begin();

						batch.setShader(null);
						continue;

					} else if (entity instanceof AttachedSprite) {

						AttachedSprite attachedSprite = (AttachedSprite) entity;

						// Uses lightShader the same way, but only when the sprite is visible and
						// getTexture returns a texture; otherwise the sprite falls through to the
						// plain render at the end of the loop.
						if (attachedSprite.visible) {

							final GLTexture spriteTexture = attachedSprite.getTexture();

							if (spriteTexture != null) {
								
								batch.end();

								lightShader.begin();

								Gdx.graphics.getGL20().glActiveTexture(GL20.GL_TEXTURE0);
								spriteTexture.bind();

								
								lightShader.end();
								
								lightShader.setUniformf("timedelta", shaderTime);

								batch.setShader(lightShader);

								batch.begin();
								
								entity.render(batch, left, right, bottom, top);
								
								batch.end();

								batch.begin();
								
								batch.setShader(null);
								continue;
							}
						}

					} else if (entity instanceof Button) {

						Button button = ((Button) entity);
						// A layer-drawn button also reaches the generic render call below, so it
						// gets both drawDefault and render.
						if (button.disabled) {
							button.drawDefault(batch, left, right, bottom, top);
						}
					}

					if (entity instanceof ExtraLifePickup) {
						
						ExtraLifePickup pickup = (ExtraLifePickup) entity;
						
						entity.render(batch, left, right, bottom, top);

						// The overlay is drawn after the pickup so it lies on top of it.
						if(pickup.hasAd()) {
							pickup.drawAd(batch);
						}
												
						continue;
					}
					
					entity.render(batch, left, right, bottom, top);
				}
			}

			l++;
		}

		batch.end();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		livesPanel.draw(batch);
		
		drawForeground(batch);
		
		if(livesOffer != null) {
			
			livesOffer.draw(batch);
		}
		
		// The play controls appear only in normal play, meaning no respawn, no result panel, no pause panel
		// and resultDelay at zero. Direction arrows take priority over the attack controls.
		if (!canRespawn && !resultShown && !pausePanelOpen && resultDelay == 0) {

			if (moveLeftButton != null) {
				moveLeftButton.draw(batch);
			}
			if (moveRightButton != null) {
				moveRightButton.draw(batch);
			}
			if (spikeButton != null) {
				spikeButton.draw(batch);
			}
			if (jumpButton != null) {
				jumpButton.draw(batch);
			}

			actionButton.draw(batch);

			if (moveHelpShown) {
				
				for (Sprite arrow : arrowSprites) {
					arrow.draw(batch);
				}
				
				for (AlignedText label : arrowLabels) {
					label.draw(batch);
				}				
				
			} else if (attackHelpShown) {
				
				attackHelpArrow.draw(batch);
				attackHelpLabel.draw(batch);
			}

		} else if (!pausePanelOpen) {

			// When respawning is possible the respawn image is shown; otherwise the end panel
			// appears only while resultDelay is zero.
			if (canRespawn) {
				
				allTextImage.draw(batch);
				
			} else {

				if (resultDelay == 0) {					
					drawLayers(batch);
				}
			}
		}

		drawDecor(batch);

		// starBar starts as null and is drawn unconditionally, so it must be assigned before the
		// first frame.
		starBar.draw(batch);
		
		if (levelTitleTime > 0f) {

			levelTitleLabel.draw(batch, levelTitleTime);
		}

		if(loadingShown) {
			loadingLabel.draw(batch);		
		}
		
		if (awaitingChoice) {
			
			choicePanel.draw(batch);
			acceptButton.draw(batch);				
			cancelButton.draw(batch);
			
			// choiceLabels may be null while a choice is pending, and then only the panel sprites
			// are drawn.
			if (choiceLabels != null) {
				
				for (AlignedText label : choiceLabels) {
					label.draw(batch);
				}
			}				
		}

		batch.end();

		// No "ball" layer was met, so the player ball goes on top of the HUD using the world
		// camera.
		if (j == 0) {
			
			batch.setProjectionMatrix(worldCamera.combined);
			batch.begin();

			if (playerBall != null) {

				if (failTimer == 0f) {
					playerBall.renderBack(batch);
				} else {
					playerBall.renderFront(batch, blinkLevel);
				}
			}

			batch.end();
		}
		
		uiStage.draw();
		
		// The overlay draws only when it exists and skinPanelOpen is also set.
		if(this.ballPreview != null && skinPanelOpen) {
			
			batch.begin();
			
			ballPreview.render();

			batch.end();
		}
		
		if (debugDraw) {
			debugRenderer.render(world, debugCamera.combined);
		}
	}

	/**
	 * Builds a dynamic circle body for a mouse enemy, with an optional horizontal movement read
	 * from the map properties.
	 */
	void addMouse(MapObject object, int layerIndex) {

		final BodyDef bodyDef = new BodyDef();
		final FixtureDef fixtureDef = new FixtureDef();
		
		bodyDef.type = BodyType.DynamicBody;

		// w is half the map width and h is w/1.8; a width of 180 gives w 90, h 50, a radius of 0.5
		// and a centre at x+0.9, y+0.5.
		float x = ((Float) object.getProperties().get("x") / 100);
		float y = ((Float) object.getProperties().get("y") / 100);
		float w = (((Float)object.getProperties().get("width"))/2);
		float h = w/1.8f;
		
		bodyDef.position.set(x + w/100, y + h/100);
		
		CircleShape shape = new CircleShape();
		shape.setRadius(h/100);

		fixtureDef.shape = shape;
		
		fixtureDef.filter.categoryBits = 32;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.5f;
		fixtureDef.restitution = 0.0f;

		bodyDef.position.set(x + w/100, y + h/100);

		final Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("enemy");

		body.setFixedRotation(true);
		body.setAwake(true);

		shape.dispose();

		int type = 0;
		
		if(object.getProperties().containsKey("color")) {
			type = (Integer)object.getProperties().get("color");
		}
		
		int count = 200;
		
		// With lowGraph set, count is 1 and the colour is forced to 0.
		if(game.lowGraph) {
			count = 1;
			type = 0;
		}
		
		// load enemy sprite animation
		MelleTiaGame.assetManager.loadSpriter("Monsters/Mouse/mouse.scml", "mouse");		

		MouseEnemy enemy = new MouseEnemy(body, w * 1.2f, h, type);
		
		float moveX = 0f;
		float updateTime = 1f;
		
		// "time" and "stay" are read only when "movex" is present, so without it the enemy spawns
		// with moveX 0 and updateTime 1.
		if(object.getProperties().containsKey("movex")) {
			moveX = (Float)object.getProperties().get("movex") / 100;
			
			if(object.getProperties().containsKey("time")) {
				updateTime = (Float)object.getProperties().get("time");
			}
			
			if(object.getProperties().containsKey("stay")) {
				enemy.staysPut = (Boolean)object.getProperties().get("stay");
			}
			
		}
		
		if(((TiledMapTileMapObject)object).isFlipHorizontally()) {
			
			// The isFlipHorizontally() flag sets flipPending only for an enemy that does not move or that has
			// staysPut set.
			if(moveX == 0f || enemy.staysPut) {
				enemy.flipPending = true;					
			}
		}
		
		enemy.spawn(moveX, updateTime, batch);
		
		layers[layerIndex].add(enemy);
		enemy.id = (Integer)object.getProperties().get("id");
		body.setUserData(enemy);
	}
	
	/**
	 * Heart count follows currentBoss.hitPoints, so that value must stay within bossHearts' length.
	 */
	void drawDecor(SpriteBatch batch) {
		
		healthIcon.draw(batch);

		livesCountLabel.draw(batch);
		
		if (bossActive && currentBoss != null) {

			for (int j = 0; j < currentBoss.hitPoints; j++) {

				bossHearts[j].draw(batch);
			}
		}
		
		if(game.activeMagnets > 0) {
			
			for (int i = 0; i < game.activeMagnets; i++) {
				decals[i].draw(batch, 1f);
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
	
	void addMousetrap(MapObject object, int layerIndex) {
		
		final BodyDef bodyDef = new BodyDef();
		final FixtureDef fixtureDef = new FixtureDef();
		
		bodyDef.type = BodyType.StaticBody;
		
		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		float w = (Float)object.getProperties().get("width")/2;
		float h = (Float)object.getProperties().get("height")/2;
		
	    final PolygonShape polygonShape = new PolygonShape();
	    polygonShape.setAsBox(w*0.95f/100, h*0.5f/100);
	    fixtureDef.shape = polygonShape;
	    
	    fixtureDef.filter.categoryBits = 32;
	    fixtureDef.friction = 0.3f;
	    // density grows with the area: a 200 by 80 object gives w 100, h 40 and 4000/8000 = 0.5.
	    fixtureDef.density = w*h/8000;
	    fixtureDef.restitution = 0.4f;

		final Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("mousetrap");
	    
	    polygonShape.dispose();

		MelleTiaGame.assetManager.loadSound("sounds/mousetrap.mp3", "mousetrap");
		MelleTiaGame.assetManager.loadSpriter("Traps/Mousetrap/mousetrap.scml", "mousetrap");
		
		// A repeated map id replaces the earlier body in bodiesById.
		final int id = (Integer)object.getProperties().get("id");
	    
	    bodiesById.put(id, body);
	    
	    // The rotation is read only when the object is exactly of class TiledMapTileMapObject; otherwise it stays
	    // 0.
	    float angle = 0;
	    
	    if(object.getClass() == TiledMapTileMapObject.class)
	    	angle = ((TiledMapTileMapObject)object).getRotation();

		// Receives the same half extents as the box shape, so the placement matches the fixture.
		placeRotatedBody(body, x, y, w * 0.95f/100, h * 0.5f/100, angle);

	    boolean flipped = ((TiledMapTileMapObject)object).isFlipHorizontally();
	    
	    // The entity gets unscaled half sizes in map units, not the shrunken physics extents.
	    Mousetrap mousetrap = new Mousetrap(body, w, h, flipped);
	    mousetrap.drop(batch);
	    layers[layerIndex].add(mousetrap);
		
		body.setUserData(mousetrap);
	}

	void drawForeground(SpriteBatch batch) {
		
		// The label is refreshed just before it is drawn, so its text reflects the current frame.
		updateTimeLabel();		
		timeLabel.draw(batch);
	}
    /*
     * Runs one level of the ball game, frame by frame. update always advances the UI stage and its
     * widgets first. While play is active (no respawn, result panel, pause panel or pending choice), it handles
     * bodies the contact listener flagged, applies water forces, steps the physics world, then checks
     * bounds, falls, checkpoints and finish flags. Many shared flags and counters act as a state
     * machine: canRespawn, resultShown, pausePanelOpen and awaitingChoice gate the active branch, failTimer
     * runs a blink after a lost life, and resultDelay delays a reset. applyMapObjects builds level
     * pieces from typed map objects, and resetBallToCheckpoint returns the ball to the checkpoint that
     * checkpointIndex indexes.
     */
    ParallaxBackground levelCamera;
    OrthographicCamera viewport;
    AlignedText bestLabel;
    /**
     * In pixels, while body coordinates are in units of 100 pixels, so the ball is 0.45 units
     * here; the bound and fall checks scale it by 1.2 and by 2.
     */
    float ballRadius = 45.0F;

    @Override
    public void update(float delta) {

        uiStage.act(delta);

        if (ballPreview != null) {
            ballPreview.update(delta);
        }

        // One-shot request: playerBall is reset once and then advanced by a fixed 0.016 step, not
        // by the frame delta.
        if (ballDropped) {
            ballDropped = false;
            playerBall.reset(game.skin, batch);
            playerBall.updatePosition(0.016F);
        }

        // Wrapping sets the value to 0 instead of subtracting 360, so any overshoot past 360 is
        // discarded.
        shaderTime += spinSpeed * delta * 1.5f;
        if (!pausePanelOpen && !resultShown && !canRespawn) {
            if (livesOffer != null && !livesOffer.update(delta)) {
                livesOffer = null;
            }
        }
        if (shaderTime >= 360f) {
            shaderTime = 0;
        }

        starBar.update(delta);

        if (!resultShown) {
            levelTitleTime -= delta;
        }

        // A win with no choice pending resets lives display, counters and the level, then enters
        // the respawn state. The early return skips all physics for this frame.
        if (nextLevelPending && !awaitingChoice) {
            nextLevelPending = false;

            game.playLevelMusic();

            countdownStep = 4;
            score = 0;
            checkpointIndex = 0;

            livesLost = 0;
            restartLevel();
            canRespawn = true;
            resultShown = false;
            game.hideBannerAds();

            // countdownStep was just set to 4, so healthIcon shows the full animation again.
            healthIcon.setRegion(healthFrames[countdownStep]);

            livesCountLabel.setText("" + game.numLives);
            return;
        }

        processInput(delta);

        // Result star sequence, which runs only with no reset pending and at least one life left.
        if (resultShown && resultDelay == 0 && game.numLives > 0) {
            starSlideDelay -= delta;
            // The lower bound keeps the parked value stored after the "winner" sound from firing
            // again.
            if (starSlideDelay <= 0 && starSlideDelay > -1000000) {
                if (!lastStarShown) {
                    // Advance the first sprite that is still growing
                    for (int i = 0; i < 3; i++) {
                        // A non-zero growTime means the sprite is still growing. Only the first
                        // such sprite advances each tick, and break keeps the three sprites going
                        // strictly in order.
                        if (resultStars[i].growTime != 0) {
                            resultStars[i].update(delta);

                            if (resultStars[i].growTime == 0) {
                                // getStars() - 1 is the index of the last sprite to award, so a
                                // count of 2 stops after sprite 1 and the third never slides.
                                if (i == getStars() - 1) {
                                    lastStarShown = true;
                                }
                                MelleTiaGame.playSoundByName("star");
                                // Half-second pause before the next sprite starts its slide.
                                starSlideDelay = 0.5f;
                            }
                            break;
                        }
                    }
                } else {
                    MelleTiaGame.playSoundByName("winner");
                    lastStarShown = false;
                    starSlideDelay = -100000000f;
                }
            }
        }
        // Active play. Everything below is skipped during respawn, result panel, pause panel or a pending
        // choice.
        if (!canRespawn && !resultShown && !pausePanelOpen && !awaitingChoice) {
            // Blink phase after a lost bounce countdown; the world is not stepped while it lasts.
            if (failTimer > 0) {
                failTimer -= delta;
                // Blink between 0.1 and 1
                blinkLevel += blinkRate * delta;
                if (blinkLevel < 0.1f) {
                    blinkLevel = 0.1f;
                    blinkRate = 2;
                } else if (blinkLevel > 1) {
                    blinkLevel = 1;
                    blinkRate = -2;
                }

                // Timer expired?
                if (failTimer <= 0) {
                    // Refills the bounce countdown for the next life before choosing between
                    // respawn and game over.
                    countdownStep = 4;

                    livesLost++;

                    livesCountLabel.setText("" + game.numLives);
                    if (game.numLives > 0) {
                        canRespawn = true;
                        game.hideBannerAds();
                        contactListener.clearGroundState();
                        resetBallToCheckpoint();
                        game.pauseMusic();
                    } else {
                        game.pauseMusic();
                        MelleTiaGame.playSoundByName("fail");
                        game.checkRewardedReady();
                        // No lives left, so the attempt is recorded as failed and levelTitleTime is
                        // refilled.
                        handleAttempt(false);

                        levelTitleTime = 4;

                    }
                    failTimer = 0;
                }
            } else {
                // A pending reset counts down here. When it expires, showWinResult runs and the return
                // skips the rest of the frame.
                if (resultDelay > 0) {
                    resultDelay -= delta;
                    if (resultDelay <= 0) {
                        showWinResult();
                        return;
                    }
                } else {
                    // elapsedTime only grows while no reset is pending, so the countdown period
                    // does not count toward it.
                    elapsedTime += delta;
                }
                jumpHeldTime += delta;

                handleContacts();

                handleTriggerEvents();

                updateTimers(delta);

                // Clamp the step
                if (delta > 0.05f) {
                    delta = 0.05f;
                }

                // Bodies the contact listener queued for removal are dispatched on the exact class
                // of body.getUserData(). Because == is used, subclasses of these pickup classes fall through
                // to the generic Entity branch.
                Array<Body> destroyed = contactListener.getDestroyedBodies();
                for (int i = 0; i < destroyed.size; i++) {
                    Body body = destroyed.get(i);

                    if (body.getUserData() != null && body.getUserData().getClass() == ExtraLifePickup.class) {
                        ExtraLifePickup pickup = (ExtraLifePickup) body.getUserData();

                        extraLifePickups.removeValue(pickup, true);

                        indexOfActor(pickup);

                        // The pickup body is disabled at once, so even if no video is shown or
                        // watched, it cannot be collected twice.
                        pickup.getBody().setActive(false);

                        // Offered through a rewarded video?
                        if (pickup.hasAd()) {
                            game.checkRewardedReady();
                            if (canSkip) {
                                // The life is granted only inside the reward callback, which also
                                // sets pausedByReward and canRespawn and saves the settings.
                                game.showRewardedAd(new AdsService.RewardCallback() {
                                    @Override
                                    public void onReward(String name, int amount) {

                                        addExtraLives(1);
                                        game.trackEvent("runnerball2", "take_live", "take_live");

                                        activeEvent = null;
                                        pausedByReward = true;
                                        canRespawn = true;
                                        game.hideBannerAds();
                                        saveSettings();
                                    }
                                });
                            } else {
                                game.showMessage(game.getLocalizedString("noVideoStr"));

                            }

                        } else {
                            addExtraLives(1);

                        }
                    } else if (body.getUserData() != null && body.getUserData().getClass() == MagnetItem.class) {
                        MagnetItem magnet = (MagnetItem) body.getUserData();
                        indexOfActor(magnet);

                        magnet.getBody().setActive(false);

                        // Offered through a rewarded video?
                        if (magnet.hasAd()) {
                            game.checkRewardedReady();
                            if (canSkip) {
                                game.showRewardedAd(new AdsService.RewardCallback() {
                                    @Override
                                    public void onReward(String name, int amount) {

                                        game.trackEvent("runnerball2", "take_magnet", "take_magnet");
                                        // The event name carries the frequency before the
                                        // increment below, e.g. "take_magnet_3".
                                        game.trackEvent("runnerball2", "take_magnet_" + game.magnetCount,
                                                "take_magnet_" + game.magnetCount);

                                        // Post-increment: activeMagnets takes the current value and
                                        // the counter rises while below 5. A value of 3 gives
                                        // activeMagnets 3 and a counter of 4, and at 5 both stay 5.
                                        if (game.magnetCount < 5) {
                                            game.activeMagnets = game.magnetCount++;

                                        } else {
                                            game.activeMagnets = game.magnetCount;
                                        }

                                        pausedByReward = true;
                                        canRespawn = true;

                                        game.hideBannerAds();
                                        saveSettings();
                                    }
                                });
                            } else {
                                game.showMessage(game.getLocalizedString("noVideoStr"));

                            }
                        } else {
                            if (game.magnetCount < 5) {
                                game.activeMagnets = game.magnetCount++;

                            } else {
                                game.activeMagnets = game.magnetCount;
                            }
                        }

                    } else if (body.getUserData() != null && body.getUserData().getClass() == Lamp.class) {
                        Lamp lamp = (Lamp) body.getUserData();
                        // Only a lit lamp is collected; otherwise its body is left enabled and
                        // nothing is scored.
                        if (lamp.isOn()) {
                            lamps.removeValue(lamp, true);
                            indexOfActor(lamp);

                            score += 5;
                            MelleTiaGame.playSoundByName("moneta");

                            body.setActive(false);
                        }

                    } else if (body.getUserData() != null && body.getUserData().getClass() == Coin.class) {
                        coins.removeValue((Coin) body.getUserData(), true);
                        score += 5;
                        MelleTiaGame.playSoundByName("moneta");
                        body.setActive(false);

                    } else if (body.getUserData() != null && body.getUserData().getClass() == Butterfly.class) {
                        Butterfly butterfly = (Butterfly) body.getUserData();
                        butterflies.removeValue(butterfly, true);

                        starBar.addPickup();

                        int index = indexOfActor(butterfly);
                        if (index >= 0) {
                            // A resting Butterfly gets the sparkle at its own position. Otherwise
                            // the sparkle is shifted 40 pixels against the direction built from
                            // the body's rotation, which is turned from getAngle() into degrees first.
                            if (butterfly.isResting()) {
                                layers[index].add(
                                        new SparkleEffect(body.getPosition().x * 100, body.getPosition().y * 100, 80, 80, 0f));

                            } else {

                                float angle = (float) Math.toDegrees(body.getAngle());
                                Vector2 vector = new Vector2(0, 80).rotateDeg(angle).nor();

                                layers[index].add(
                                        new SparkleEffect(body.getPosition().x * 100 - vector.x * 40,
                                                body.getPosition().y * 100 - vector.y * 40, 80, 80, 0f));
                            }
                        }

                        score += 5;

                        MelleTiaGame.playSoundByName("moneta");

                        body.setActive(false);
                    } else if (body.getUserData() != null) {
                        Entity enemy = (Entity) body.getUserData();
                        int id = enemy.id;
                        // An entity that reports isDestroyed is killed and scored directly. Others
                        // are handled by type, but only if indexOfActor finds their layer.
                        if (enemy.isDestroyed()) {
                            starBar.addKill();

                            enemy.kill();

                            enemyCount--;

                            score += 15;

                            Sound sound = enemy.getSound();
                            if (sound != null) {
                                MelleTiaGame.playSound(sound);
                            }

                        } else {
                            int index = indexOfActor(enemy);
                            if (index >= 0) {
                                // Non-projectile enemies score 15, are marked dead and leave a
                                // 64-pixel destroy effect. Projectiles score nothing and leave a
                                // smaller effect or poison smoke instead.
                                if (!enemy.projectile) {
                                    score += 15;
                                    enemy.dead = true;

                                    MelleTiaGame.playSoundByName("balloon");

                                    enemyCount--;

                                    starBar.addKill();

                                    layers[index].add(
                                            new DestroyEffect(body.getPosition().x * 100, body.getPosition().y * 100, 64, 64));
                                    float bodyX = body.getPosition().x;
                                    float bodyY = body.getPosition().y;

                                    // Push the ball away when the kill was close
                                    Vector2 position = playerBody.getPosition().sub(bodyX, bodyY);
                                    // A kill closer than 1 unit (100 pixels) to the player
                                    // overwrites velocity with the normalized offset scaled by
                                    // enemy.scale * 1.5.
                                    if (position.len() < 1.0f) {
                                        position = position.nor().scl(enemy.scale * 1.5f);
                                        velocity.x = position.x;
                                        velocity.y = position.y;

                                    }
                                } else if (enemy instanceof RotatedSprite) {
                                    MelleTiaGame.playSoundByNameWithVolume("poison", 0.5f);
                                    layers[index].add(
                                            new PoisonSmoke(body.getPosition().x * 100, body.getPosition().y * 100, 43, 37));
                                } else {
                                    MelleTiaGame.playSoundByName("kost");
                                    layers[index]
                                            .add(new DestroyEffect(body.getPosition().x * 100, body.getPosition().y * 100, 16, 16));
                                }
                            }
                        }

                        // Every entity body is disabled whatever the branch above chose. A
                        // non-negative id that has an entry in killTriggersById then triggers
                        // that entry's action.
                        body.setActive(false);
                        if (id >= 0) {
                            if (killTriggersById.containsKey(id)) {
                                applyAction(killTriggersById.get(id).getTrigger());
                            }
                        }
                    }
                }

                // Cleared so the same bodies are not handled again next frame.
                destroyed.clear();

                Array<Body> bodies = contactListener.getWaterBodies();
                boolean ballInWater = false;

                // Order matters: each WaterTile in the list sets mult for the bodies that follow
                // it, starting from 1, and a mult of 0 turns force off for them.
                float mult = 1;

                for (int i = 0; i < bodies.size; i++) {
                    Body body = bodies.get(i);

                    Entity packedObj = this.findObjectByBody(body);
                    if (packedObj instanceof WaterTile) {
                        mult = ((WaterTile) packedObj).getScale();
                    } else {

                        if (body == playerBody) {
                            ballInWater = true;
                        }

                        if (mult != 0) {

                            if (body == playerBody) {
                                // The player gets a fixed upward force of 2.9 times mult,
                                // independent of its height.
                                body.applyForceToCenter(0, 2.9f * mult, true);
                            } else {
                                // Other bodies get a force and a speed cap that shrink with the y
                                // coordinate of getPosition(). At y = 2 the force is 2.28 / 4 * 12 = 6.84
                                // and upward speed is capped at 1.28 / 4 * 0.5 = 0.16. The angular velocity is then
                                // clamped to ±0.01, and zeroed when its value read before clamping
                                // was under 0.001 in size.
                                body.applyForceToCenter(0, 2.28f / (body.getPosition().y * 2) * 12f, true);
                                float limit = 1.28f / (body.getPosition().y * 2) * 0.5f;
                                if (body.getLinearVelocity().y > limit) {
                                    body.setLinearVelocity(body.getLinearVelocity().x, limit);
                                }
                                float f = body.getAngularVelocity();
                                if (body.getAngularVelocity() > 0.01f) {
                                    body.setAngularVelocity(0.01f);
                                }
                                if (body.getAngularVelocity() < -0.01f) {
                                    body.setAngularVelocity(-0.01f);
                                }
                                if (Math.abs(f) < 0.001f) {
                                    body.setAngularVelocity(0);
                                }
                            }
                        }
                    }
                }

                // Sound plays only on the frame the player first touches water, because
                // ballWasInWater holds last frame's result.
                if (ballInWater && !ballWasInWater) {
                    MelleTiaGame.playSoundByName("water");
                }

                ballWasInWater = ballInWater;

                applyVelocity();

                updateCamera(delta);

                for (Array<Entity> layerActors : layers) {
                    for (Entity entity : layerActors) {
                        entity.animate(delta);
                    }
                }
                // Removing from the list being iterated is why each layer drops at most one
                // finished effect per frame; others wait for later frames.
                for (Array<Entity> entities : layers) {
                    // Remove at most one finished effect per layer
                    for (Entity entity : entities) {
                        if (entity.getClass() == DestroyEffect.class) {
                            if (((DestroyEffect) entity).isFinished()) {
                                entities.removeValue(entity, true);
                                break;
                            }
                        } else if (entity.getClass() == PoisonSmoke.class) {
                            if (((PoisonSmoke) entity).isFinished()) {
                                entities.removeValue(entity, true);
                                break;
                            }
                        } else if (entity.getClass() == SmokeEffect.class) {
                            if (((SmokeEffect) entity).isFinished()) {
                                entities.removeValue(entity, true);
                                break;
                            }
                        } else if (entity.getClass() == SparkleEffect.class) {
                            if (((SparkleEffect) entity).isFinished()) {
                                entities.removeValue(entity, true);
                                break;
                            }
                        }
                    }
                }
                updateLevers();

                updateButtons();

                pullButterflies();

                // Box2D step with 10 velocity and 10 position iterations, using the clamped delta.
                // Attached sprites and the player ball are synced after it, so they follow this
                // frame's physics.
                world.step(delta, 10, 10);

                for (AttachedSprite c : picturesById.values()) {
                    c.syncWithBody(delta);
                }

                if (playerBall != null) {
                    playerBall.updatePosition(delta);
                }

                // Edge detection: spawnShot fires only on the frame grass contact begins, because
                // fullRestart keeps the previous frame's state.
                if (!fullRestart && contactListener.isOnGrass()) {

                    spawnShot(contactListener.getGrassNormal());
                }
                fullRestart = contactListener.isOnGrass();

                if (contactListener.isBounceRequested()) {
                    if (resultDelay == 0) {
                        playerBody.applyLinearImpulse(-contactListener.getBounceVelocity().x * 1f,
                                -contactListener.getBounceVelocity().y * 1f,
                                playerBody.getPosition().x, playerBody.getPosition().y, true);
                        // The first bounce from a full countdown of 4 skips step 3, so the counter
                        // goes 4 → 2 → 1 → 0.
                        if (countdownStep == 4) {
                            countdownStep--;
                        }
                        --countdownStep;
                        // The index check matters because countdownStep can pass below 0 if
                        // bounces keep arriving after it runs out.
                        if (game.numLives > 0 && countdownStep >= 0) {
                            healthIcon.setRegion(healthFrames[countdownStep]);
                        }
                        contactListener.clearBounceRequest();
                        if (countdownStep <= 0) {

                            // A life is taken only when ads are enabled or more than one life
                            // remains; otherwise the count is left as it is. The change is saved
                            // either way.
                            if (game.adsEnabled || game.numLives > 1) {
                                if (game.numLives > 0) {
                                    game.numLives--;
                                } else {
                                    game.numLives = 0;
                                }
                            }
                            game.saveLifeSettings();
                            MelleTiaGame.playSoundByName("failround");
                            blinkLevel = 1f;
                            blinkRate = -2;
                            // Starts the 2-second blink that ends in respawn or game over in the
                            // branch above.
                            failTimer = 2.0f;

                        } else {
                            MelleTiaGame.playSoundByName("ups");
                        }
                    }
                }

                // Keep the ball inside the horizontal bounds
                if (playerBody.getPosition().x * 100 - ballRadius * 1.2f < 0) {
                    playerBody.setTransform(ballRadius * 1.2f / 100f, playerBody.getPosition().y, playerBody.getAngle());
                } else if (bossActive
                        && playerBody.getPosition().x * 100 + ballRadius * 1.2f > MelleTiaGame.worldWidth * 1.2f) {

                    playerBody.setTransform((MelleTiaGame.worldWidth * 1.2f - ballRadius * 1.2f) / 100f,
                            playerBody.getPosition().y, playerBody.getAngle());
                }

                // Check if ball fell off level
                if (playerBody.getPosition().y * 100 < fallLimit - ballRadius * 2) {
                    if (resultDelay > 0) {
                        return;
                    }
                    if (game.adsEnabled || game.numLives > 1) {
                        if (game.numLives > 0) {
                            game.numLives--;
                        } else {
                            game.numLives = 0;
                        }
                    }
                    // Refills the bounce countdown for the next life, as the blink path does.
                    countdownStep = 4;
                    livesLost++;

                    livesCountLabel.setText("" + game.numLives);

                    game.saveLifeSettings();

                    healthIcon.setRegion(healthFrames[0]);

                    if (game.numLives > 0) {
                        MelleTiaGame.playSoundByName("failround");
                        canRespawn = true;
                        game.hideBannerAds();
                        game.pauseMusic();
                        resetBallToCheckpoint();

                    } else {
                        MelleTiaGame.playSoundByName("fail");

                        game.pauseMusic();
                        game.checkRewardedReady();
                        handleAttempt(false);

                        levelTitleTime = 4;

                    }
                }

                float ballPixelX = playerBody.getPosition().x * 100;
                float ballPixelY = playerBody.getPosition().y * 100;

                Vector2 distance = new Vector2();
                // Scanned from the last checkpoint back. A checkpoint takes over when the ball is
                // within 256 pixels of its top center, has passed its center, and it lies right of
                // the current one and is not yet active. With the current checkpoint at x 500 and
                // a ball at 1250 near one at 1200, that checkpoint's index becomes checkpointIndex.
                for (int x = checkpoints.size - 1; x >= 0; x--) {
                    Checkpoint checkpoint = checkpoints.get(x);
                    distance.x = checkpoint.getCenterX() - ballPixelX;
                    distance.y = checkpoint.getCenterY() - ballPixelY;
                    if (distance.len() < 256.0f) {
                        if (ballPixelX > checkpoint.getCenterX()
                                && checkpoint.getCenterX() > checkpoints.get(checkpointIndex).getCenterX()) {
                            if (!checkpoint.isActivated()) {
                                checkpointIndex = x;
                                checkpoint.activate();
                                MelleTiaGame.playSoundByName("checkpoint");
                                break;
                            }
                        }
                    }
                }

                // Finish flags apply only in active play with no reset pending. Within 256 pixels,
                // the ball's x plus ballRadius past the flag's x ends the level, and break keeps
                // it to one per frame.
                if (!resultShown && resultDelay == 0 && zonesEnabled) {
                    for (int x = finishFlags.size - 1; x >= 0; x--) {
                        FinishFlag flag = finishFlags.get(x);
                        distance.x = flag.getX() - ballPixelX;
                        distance.y = flag.getY() - ballPixelY;
                        if (distance.len() < 256.0f) {
                            if (ballRadius + ballPixelX > flag.getX()) {
                                flag.playAnimation();
                                finishLevel();
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < layers.length; i++) {
                    Iterator<Entity> it;
                    for (it = layers[i].iterator(); it.hasNext(); ) {
                        Entity entity = it.next();

                        // Each entity runs its own update only when canCollide returns true for
                        // the player body.
                        if (entity.canCollide(playerBody, world, layers[i])) {
                            entity.update(world, layers[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Map layers are read in index order. Only objects with a "type" property are built, through
     * one loader per known type, and objects with other types are skipped without error.
     */
    void applyMapObjects() {

        MapLayers mapLayers = tiledMap.getLayers();

        for (int i = 0; i < mapLayers.getCount(); i++) {

            for (MapObject mapObject : mapLayers.get(i).getObjects()) {
                if (!mapObject.getProperties().containsKey("type")) {
                    continue;
                }
                // The property is cast to String, so a non-string "type" value throws
                // ClassCastException. The comparison is case-sensitive.
                String type = (String) mapObject.getProperties().get("type");
                if (type.equals("wood")) {
                    addRevoluteJoint(mapObject);
                } else if (type.equals("shipi")) {
                    attachThorns(mapObject);
                } else if (type.equals("rope")) {
                    connectRopeEnds(mapObject);
                } else if (type.equals("lampa")) {
                    loadWeldJoint(mapObject);
                } else if (type.equals("picture")) {
                    attachPicture(mapObject);
                } else if (type.equals("flame")) {
                    attachFlame(mapObject);
                } else if (type.equals("lift")) {
                    loadPrismaticJoint(mapObject);
                } else if (type.equals("wheel")) {
                    attachWheel(mapObject);
                } else if (type.equals("rubilnik")) {
                    loadLeverSpring(mapObject);
                } else if (type.equals("button")) {
                    loadSpring(mapObject);
                } else if (type.equals("bulova")) {
                    createRope(mapObject);
                } else if (type.equals("spring")) {
                    loadSpring(mapObject);
                } else if (type.equals("joint")) {
                    loadJoint(mapObject);
                } else if (type.equals("pila")) {
                    loadPathOrJoint(mapObject);
                } else if (type.equals("platform")) {
                    attachPath(mapObject);
                }
            }
        }
    }

    /**
     * Puts the ball back on the current checkpoint and stops it.
     */
    void resetBallToCheckpoint() {
        // Checkpoint pixel coordinates are divided by 100 into body units; the ball is placed at
        // the top-center of the current checkpoint with a size of 0.45 and an angle of 0.
        float x = checkpoints.get(checkpointIndex).getCenterX() / 100f;
        float y = checkpoints.get(checkpointIndex).getCenterY() / 100f;
        placeRotatedBody(playerBody, x, y, ballRadius / 100f, ballRadius / 100f, 0);
        // Linear and angular velocity are both cleared so the ball does not carry motion from before the
        // respawn.
        playerBody.setLinearVelocity(0, 0);
        playerBody.setAngularVelocity(0);
    }
    /*
     * Turns level map objects into Box2D bodies, joints, paths and sprites, and runs the player's
     * shots, motion, menu and result panel on one screen. The add and register methods read each
     * object's properties, create the physics body or sprite, and append an entity to the layer given
     * by index. They also file it by the object's "id" in bodiesById, paths or picturesById, so later
     * lookups by id find it. All of them need world and layers to be set up first. Shooting and motion
     * read shared fields (ballLayerIndex, velocity, spinInput, jumpHeldTime) that input handling
     * is expected to update.
     */
    Vector2 anchor;
    ShaderProgram rightButton;
	
	/**
	 * Builds the lives offer only once, and later calls do nothing while it exists. The lives value is
	 * 3 when adShown is set and 2 otherwise; it goes both to the widget and to its LivesVideoListener.
	 */
	public void showLivesOffer() {
		if (livesOffer==null) {
			int lives; if (adShown) lives=3; else lives=2;
			livesOffer = new HealthTimerWidget(game,new Vector2(MelleTiaGame.worldWidth-110,553),130,60,lives,new LivesVideoListener(this,lives));
		}
	}

    float playerBodyPos;
	public void saveSettings (){
		game.saveAllSettings();
	}
	



	/**
	 * Limits shots to one per 500 ms, measured against lastShotTime. Since that field starts at 0,
	 * the first call always fires. The smoke is placed at the player body's coordinates times 100
	 * (metres to pixels) minus slingCenter.
	 */
	void spawnShot(Vector2 slingCenter) {
		if (System.currentTimeMillis() - lastShotTime > 500) {
			float angle = slingCenter.scl(ballSize / 1.3f).angle(new Vector2(0, 1));
			if (ballLayerIndex < 0) {
				layers[layers.length-1].add(new SmokeEffect(playerBody.getPosition().x * 100 - slingCenter.x, playerBody.getPosition().y * 100 - slingCenter.y, 45, 30, angle));
			} else {
				layers[ballLayerIndex].add(new SmokeEffect(playerBody.getPosition().x * 100 - slingCenter.x, playerBody.getPosition().y * 100 - slingCenter.y, 45, 30, angle));
			}
			lastShotTime = System.currentTimeMillis();
		}
	}

	/**
	 * Does nothing when both velocity components and spinInput are zero.
	 */
	void applyVelocity() {//player body
		if (velocity.y != 0 || spinInput != 0 || velocity.x != 0) {
			playerBody.applyLinearImpulse(velocity.x, velocity.y, playerBody.getPosition().x, playerBody.getPosition().y,true);

			playerBody.setAngularVelocity(playerBody.getAngularVelocity()+spinInput);
				
			float y = playerBody.getLinearVelocity().y;
			// The clamp starts at 10.82 and grows in proportion to an upward velocity above 5.5.
			// For example, velocity.y 11 gives 10.82 × 2 = 21.64. Beyond that the body's y is
			// reset to the limit while its x is kept.
			float ex = 10.82f;
			if (velocity.y>5.5) {
				ex*=(velocity.y/5.5f);
			}

			if (y > ex) 
				playerBody.setLinearVelocity(playerBody.getLinearVelocity().x, ex);


			// The sound plays only while moving upward with jumpHeldTime under 100.
			if (velocity.y > 0 && jumpHeldTime < 100) {
				MelleTiaGame.playSound(jumpSound);
			}
		}
	}
	
	void addPaperBox(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		bodyDef.type = BodyType.DynamicBody;
		
		// Map values are pixels; dividing by 100 gives metres. Adding the half-extent moves the
		// corner to the centre, e.g. x 200 and width 100 give centre 2.5.
		float x = (Float) object.getProperties().get("x")/100;
		float y = (Float) object.getProperties().get("y")/100;
		float w = (Float) object.getProperties().get("width") / 2;
		float h = (Float) object.getProperties().get("height") / 2;
		bodyDef.position.set(x + (w / 100), y + (h / 100));
		PolygonShape boxShape = new PolygonShape();

		boxShape.setAsBox(w / 100, h / 100);
		fixtureDef.shape = boxShape;
		fixtureDef.filter.categoryBits = 32;
		
		fixtureDef.friction = 0.3f;
		// Takes the product of the half-extents in metre units: 50 × 50 pixels gives 0.25.
		fixtureDef.density = (w*h)/10000f;
		fixtureDef.restitution = 0;

		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("box");

		body.setFixedRotation(false);
		body.setAwake(false);

		bodiesById.put(((Integer) object.getProperties().get("id")).intValue(), body);
		// The shape is released only after the fixture has been created from it.
		boxShape.dispose();

		TextureRegion region = null;
		// Only objects whose exact class is TiledMapTileMapObject supply a region; every other object gives the
		// Tile a null one.
		if (object.getClass()==TiledMapTileMapObject.class){
			TiledMapTileMapObject lm = (TiledMapTileMapObject) object;
			region = lm.getTextureRegion();
		}
		Tile tile = new Tile(body,w,h,region);
		layers[layerIndex].add(tile);		
		body.setUserData(tile);
	}


	/**
	 * Stores the joint under jointId, replacing any joint with that id.
	 */
	void createSpringJoint(Body body1,int jointId, Body body2, Vector2 anchor, float lowerAngle, float upperAngle,float springPower) {
		
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.initialize(body1,body2, anchor);

		revoluteJointDef.collideConnected = false;
		revoluteJointDef.enableLimit = true;

		revoluteJointDef.upperAngle = upperAngle;
		revoluteJointDef.lowerAngle = lowerAngle;
		
		// Positive springPower switches on enableMotor. motorSpeed becomes 1 at zero upperAngle and -1 otherwise, and
		// maxMotorTorque becomes springPower × 0.3, e.g. springPower 10 gives 3.
		if (springPower>0) {
			revoluteJointDef.enableMotor = true;
			if (upperAngle==0) revoluteJointDef.motorSpeed = 1;
			else revoluteJointDef.motorSpeed=-1;
			revoluteJointDef.maxMotorTorque = springPower*.3f;
		}

		Joint revoluteJoint = world.createJoint(revoluteJointDef);
		
		jointsById.put(jointId,revoluteJoint);
	}

    StarProgressBar sound=null;
	void registerPath(MapObject object) {
		boolean isClosed = false;
		Vector2[] path = null;
		// PolygonMapObject objects give closed paths and PolylineMapObject objects give open ones. Any other type
		// leaves path null and is skipped without registering.
		if (object instanceof PolygonMapObject) {
			path = readVertices( (PolygonMapObject) object);
			isClosed=true;
		} else if (object instanceof PolylineMapObject) {
			path = readChainPoints((PolylineMapObject) object);
		}

		if (path==null) return;

		paths.put(((Integer) object.getProperties().get("id")).intValue(), new Path(path,isClosed));	
	}

    int selectedIndex = -1;

	void buildPanel(List<String> lines) {
		choicePanel = new Sprite(MelleTiaGame.assetManager.getRegion("panel"));
		acceptButton = new Sprite(MelleTiaGame.assetManager.getRegion("panelButton"));
		cancelButton  = new Sprite(MelleTiaGame.assetManager.getRegion("panelButton"));
		choicePanel.setSize(682.2294f,511.80002f);
		choicePanel.setCenter(MelleTiaGame.worldHalfWidth,MelleTiaGame.worldHalfHeight);
		acceptButton.setSize(255.90001f,73.11429f);
		acceptButton.setCenter(MelleTiaGame.worldHalfWidth + (acceptButton.getWidth()*0.55f),MelleTiaGame.worldHalfHeight-194.48401f+36.557144f);
		cancelButton.setSize(255.90001f,73.11429f);
		cancelButton.setCenter(MelleTiaGame.worldHalfWidth - (cancelButton.getWidth()*0.55f),MelleTiaGame.worldHalfHeight-194.48401f+36.557144f);	
		
		// Slot 0 holds the cancel label, slot 1 the watch label, and slots 2 and up hold the
		// lines in order. Both buttons sit 0.55 of a button width either side of the screen centre.
		this.choiceLabels = new AlignedText[lines.size()+2];
		String lab = game.getLocalizedString("watchStr");
		
		choiceLabels[0] = new AlignedText(MelleTiaGame.senseiFont,game.getLocalizedString("cancelStr"));
		choiceLabels[0].setScale(0.63f);
		choiceLabels[0].align(cancelButton.getX()+(cancelButton.getWidth()/2),cancelButton.getY()+(cancelButton.getHeight()*0.55f),1);
		choiceLabels[0].setColorRgba(0.7f,0.7f,0.7f,0.8f);
		
		choiceLabels[1] = new AlignedText(MelleTiaGame.senseiFont,lab);
		choiceLabels[1].setScale(0.63f);
		choiceLabels[1].align(acceptButton.getX()+(acceptButton.getWidth()/2),acceptButton.getY()+(acceptButton.getHeight()*0.55f),1);
		choiceLabels[1].setColorRgba(0.7f,1f,0.7f,0.9f);
		
		
		for (int i=2;i<choiceLabels.length;i++) {
			choiceLabels[i] = new AlignedText(MelleTiaGame.senseiFont,lines.get(i-2));
			// The first line sits at 0.75 of the panel height. Each later line is 0.1 lower, so i
			// = 3 is at 0.55 and i = 4 at 0.45.
			if (i==2) {
				choiceLabels[i].setScale(0.8f);
				choiceLabels[i].align(choicePanel.getX()+(choicePanel.getWidth()/2),choicePanel.getY()+(choicePanel.getHeight()*0.75f),1);
			} else {
				choiceLabels[i].setScale(0.65f);
				choiceLabels[i].align(choicePanel.getX()+(choicePanel.getWidth()/2),choicePanel.getY()+(choicePanel.getHeight()*(0.65f-(i-2)*0.1f)),1);
			}
			choiceLabels[i].setColorRgba(1f,1f,1f,0.8f);
		}
		
		// Marks the panel as waiting for the player to pick one of the two buttons.
		awaitingChoice=true;
	}

	// bonus for the time left below 600, scaled by the star count
	int calculateTimeBonus() {
		// The 600 check uses whole seconds, but the remainder uses the exact time. One star
		// multiplies by 0.8, two by 1, and any other count by 1.2. For example, 100.5 s with
		// 3 stars gives 499.5 × 3 × 1.2 = 1798.
		int seconds = (int) elapsedTime;
		byte starCount = getStars();
		if (seconds < 600) {
			float remaining = 600 - elapsedTime;
			if (starCount == 1) {
				return (int) (remaining * getStars() * 0.8f);
			}
			if (starCount == 2) {
				return (int) (remaining * getStars());
			}
			return (int) (remaining * getStars() * 1.2f);
		}
		return getStars() * 10;
	}
	
	void addHangingSpider(MapObject object, int layerIndex) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		bodyDef.type = BodyType.DynamicBody;
		
		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		
		float w =(Float)object.getProperties().get("width") / 2;
		float h =(Float)object.getProperties().get("height") / 2;
		
		CircleShape circleShape = new CircleShape();
		// The circle's radius is 0.6 of the half-width in metres: width 100 gives 0.3.
		circleShape.setRadius(0.6f*w/100);	

		fixtureDef.shape = circleShape;
		fixtureDef.filter.categoryBits = 32;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.1f;
		fixtureDef.restitution = 0;

		bodyDef.position.set(x + (w / 100), y + (h / 100));

		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("pauk");
 
		body.setFixedRotation(true);
		body.setAwake(true);

		circleShape.dispose();
		
		Spider spider = new Spider(body,w,h);
		// Movement starts only when "movex" exists, with the distance converted to metres and the
		// delay taken from "time" (default 1).
		if (object.getProperties().containsKey("movex")) {
			float movex = (Float)object.getProperties().get("movex");
			float delay = 1f;
			if (object.getProperties().containsKey("time")){
				delay = (Float)object.getProperties().get("time");
			}
			spider.launch(movex/100,delay);
		}
		layers[layerIndex].add(spider);		
		body.setUserData(spider);
	}

	
	void addPicture(MapObject object, int layerIndex) {
		
		// Objects flagged "english" are skipped when the language setting is 0 or 4. Objects
		// flagged "russian" are skipped for every other language setting.
		if (object.getProperties().containsKey("english")
				&& (boolean)object.getProperties().get("english")
				&& (game.getLanguage() == 0 || game.getLanguage()==4)) {
			return;
		}
		
		if (object.getProperties().containsKey("russian")
				&& (boolean)object.getProperties().get("russian")
				&& (game.getLanguage() != 0 && game.getLanguage()!=4)) {
			return;
		}

		TextureRegion region = null;
		float rot = 0;
		if (object.getClass()==TiledMapTileMapObject.class) {
			TiledMapTileMapObject lm = (TiledMapTileMapObject) object;
			region = lm.getTextureRegion();
			rot = lm.getRotation();
		}	
		// Unlike the physics objects, the sprite keeps the raw map coordinates without dividing by
		// 100, and it uses the negated rotation.
		float x = (Float)object.getProperties().get("x");
		float y = (Float)object.getProperties().get("y");
		float w = (Float)object.getProperties().get("width");
		float h = (Float)object.getProperties().get("height");
		// Objects without a region, i.e. any not of class TiledMapTileMapObject, produce no sprite and are not
		// stored.
		if (region==null) return;
		AttachedSprite sprite = new AttachedSprite(x,y,w,h,-rot,region);
		sprite.visible = object.isVisible();
		
		if (object.getProperties().containsKey("light")) {
			float tint = (Float)object.getProperties().get("light");
			sprite.setTint(tint);
		}
		
		if (object.getProperties().containsKey("underWater")) {
			sprite.visible = ((Boolean)object.getProperties().get("underWater")).booleanValue();
		}
		
		layers[layerIndex].add(sprite);	
		picturesById.put(((Integer)object.getProperties().get("id")).intValue(),sprite);
	}
    /*
     * Runs one level of the ball game. It keeps a physics world, layered entity arrays and lookup maps
     * keyed by map-object id, and builds pause and reward overlays on a separate UI stage.
     * createSaw turns map objects into circular bodies, records each body in bodiesById and
     * appends its mover to a layer. attachFlame then resolves connectto ids against bodiesById,
     * so every referenced platform must be created before links are resolved. The overlays raise flags
     * such as pausePanelOpen and skinPanelOpen while shown, and their button listeners clear them.
     */
    Sprite ghost;
    Sprite cloudLayer;
    Sprite cloudLayer2;

    OrthographicCamera graphicsDefaults;

    AlignedText anchorActor2;
    float scrollOffset = 0;

    boolean fadeOut = false;

    /**
     * Builds the pause overlay as one Group: a full-screen backdrop, a board sized from the world
     * height, and close, sound, music, home, retry and, when allowed, skip buttons laid out
     * relative to the board edges. pausePanelOpen is raised before anything is built. Each button
     * listener calls root.remove() and switches to a new TouchInputHandler on the same viewport.
     */
    void showPausePanel(){
        pausePanelOpen=true;
        final Group root = new Group();

        // Backdrop behind the panel
        Texture fadeBackTexture = MelleTiaGame.assetManager.getTexture("fadeback");
        Image fadeBack = new Image(fadeBackTexture);
        fadeBack.setSize(MelleTiaGame.worldWidth, 853);


        root.addActor(fadeBack);


        Texture pausePlayTexture = getTexture("pausePlay");

        // Background panel
        float panelSize = MelleTiaGame.worldHalfHeight*1.5f;


        Texture sBoardTexture = MelleTiaGame.assetManager.getTexture("stwindow");
        TextureRegion boardRegion = new TextureRegion(sBoardTexture, 0, 0, 512, 346);
        Image board = new Image(boardRegion);
        board.setSize(panelSize,panelSize*0.9f);
        board.setOrigin(Align.center);
        board.setPosition(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight, Align.center);

        Texture sButtonTexture = MelleTiaGame.assetManager.getTexture("stwindow");
        TextureRegion closeRegion = new TextureRegion(sButtonTexture, 12, 368, 79, 79);
        Image closeButton = new Image(closeRegion);

        float iconSize = panelSize/5.5f;
        closeButton.setSize(iconSize*0.9f,iconSize*0.9f);
        closeButton.setOrigin(Align.center);
        // Anchored by its top-right corner at 98.2% of the board's right edge and 95.6% of its top
        // edge, so the close button sits just inside the board's corner.
        closeButton.setPosition(board.getX(Align.right)*0.982f, board.getY(Align.top)*0.956f, Align.top | Align.right);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Settings toggled in this panel are saved first and then applied. Music resumes
                // only when both the global sound flag and the music flag are on; otherwise it is
                // stopped.
                game.saveAllSettings();

                if (MelleTiaGame.soundEnabled&&game.musicEnabled) {
                    game.loadMusic();
                    game.resumeMusic(bossActive);
                }
                else{
                    game.stopMusic();
                }
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);

                root.remove();
                Gdx.input.setInputProcessor(new TouchInputHandler(camera));


                // Banner ads come back only when in-game banners are enabled; otherwise the game's
                // back-press handling runs instead.
                if(game.showBannerInGame){
                    game.showBannerAds();
                }
                else{
                    game.hideBannerAds();
                }

                pausePanelOpen=false;

            }
        });


        root.addActor(board);


        root.addActor(closeButton);

        // Frame 0 is shown while sound is enabled and frame 1 while it is disabled. Both the
        // initial image and every toggle pick the frame from the current flag.
        TextureRegion[] soundFrames = {new TextureRegion(pausePlayTexture, 128, 128,128, 128),
                new TextureRegion(pausePlayTexture, 0, 128,128, 128)};
        final Image soundButton = new Image();
        if(MelleTiaGame.soundEnabled){
            soundButton.setDrawable(new TextureRegionDrawable(soundFrames[0]));
        }
        else
        {
            soundButton.setDrawable(new TextureRegionDrawable(soundFrames[1]));
        }

        soundButton.setSize(iconSize,iconSize);
        soundButton.setOrigin(Align.center);
        // The sound button sits width/2.7 in from the board's left edge and the music button
        // width/2.7 in from its right. Both are 30% of the board height below its top, so they
        // mirror each other about the centre.
        soundButton.setPosition(board.getX()+board.getWidth()/2.7f,board.getY(Align.top)-board.getHeight()*0.3f ,Align.top);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Within this panel the toggles only flip the flag and swap the icon. Music
                // playback is changed only when the close button applies the settings.
                MelleTiaGame.soundEnabled=!MelleTiaGame.soundEnabled;
                if(MelleTiaGame.soundEnabled) {
                    soundButton.setDrawable(new TextureRegionDrawable(soundFrames[0]));
                }
                else{
                    soundButton.setDrawable(new TextureRegionDrawable(soundFrames[1]));
                }
            }
        });
        root.addActor(soundButton);


        TextureRegion[] musicFrames ={new TextureRegion(pausePlayTexture,256,128,128,128),
                new TextureRegion(pausePlayTexture,384,128,128,128)};

        final Image musicButton = new Image();

        if(game.musicEnabled){
            musicButton.setDrawable(new TextureRegionDrawable(musicFrames[0]));
        }
        else{
            musicButton.setDrawable(new TextureRegionDrawable(musicFrames[1]));
        }
        musicButton.setSize(iconSize,iconSize);
        musicButton.setOrigin(Align.center);
        musicButton.setPosition(board.getX()+board.getWidth()-board.getWidth()/2.7f,board.getY(Align.top)-board.getHeight()*0.3f,Align.top);
        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same pattern as the sound toggle: the flag and icon change here, and the close
                // button applies the flag.
                game.musicEnabled=!game.musicEnabled;
                if(game.musicEnabled){
                    musicButton.setDrawable(new TextureRegionDrawable(musicFrames[0]));
                }
                else{
                    musicButton.setDrawable(new TextureRegionDrawable(musicFrames[1]));
                }


            }
        });
        root.addActor(musicButton);

        // The title is centred horizontally on the board, iconSize/1.6 below its top edge.
        TextActor caption = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("pauseStr"));
        caption.setColor(new Color(0xffffffee));
        caption.setScale(1.f);
        caption.setPosition(board.getX()+board.getWidth()/2,board.getY(Align.top)-iconSize/1.6f,Align.center);
        root.addActor(caption);



        TextureRegion homeRegion = new TextureRegion(pausePlayTexture,384,1,128,127);

        Actor goHomeButton = new Image(homeRegion);
        goHomeButton.setSize(iconSize,iconSize);
        goHomeButton.setPosition(board.getX()+board.getWidth()*0.08f,board.getY(Align.bottom)+board.getHeight()*0.4f,Align.left);


        goHomeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pops the screen stack, then plays the transition sound, shows a fullscreen ad
                // and hides banners before switching screen.
                root.remove();

                screens.pop();

                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);

                game.showFullscreenAd("full");
                game.hideBannerAds();
                Gdx.input.setInputProcessor(new TouchInputHandler(camera));
            }
        });
        root.addActor(goHomeButton);


        TextureRegion retryRegion = new TextureRegion(pausePlayTexture, 256, 1,128, 127);
        Actor retryButton = new Image(retryRegion);
        retryButton.setSize(iconSize, iconSize);
        retryButton.setPosition(board.getX(Align.right) - board.getWidth() * 0.08f, board.getY(Align.bottom) + board.getHeight() * 0.4f, Align.right);


        retryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The overlay always closes and pausePanelOpen clears. The level is reset only when
                // lives remain; with zero lives it is left as it was.
                root.remove();
                Gdx.input.setInputProcessor(new TouchInputHandler(camera));
                pausePanelOpen=false;
                canRespawn = true;

                if(game.numLives>0) {
                    // The ad cooldown restarts only when showFullscreenAd reports true.
                    if(game.showFullscreenAd("full")){
                        secondsToFullscreenAd = game.minSecondsToFullscreen;
                    }

                    game.pauseMusic();

                    // Reset countdown
                    countdownStep = 4;
                    score = 0;
                    checkpointIndex = 0;
                    livesLost = 0;
                    restartLevel();

                    healthIcon.setRegion(healthFrames[countdownStep]);
                }
            }
        });
        root.addActor(retryButton);

		game.checkRewardedReady();

		// The skip button is offered only when canSkip is set and a next level exists. For
		// example, with 20 levels, index 18 qualifies and index 19 does not.
		if(canSkip && levelIndex+1<game.getMaxLevels() && levelIndex<game.getMaxLevels()) {

			TextureRegion skipButtonRegion = new TextureRegion(pausePlayTexture, 0, 603, 283, 112);

			Image skipButton = new Image(skipButtonRegion);
			skipButton.setSize(iconSize * 2.5f, iconSize);
			skipButton.setPosition(board.getX(Align.center), board.getY(Align.bottom) + board.getHeight() * 0.2f, Align.center);

			skipButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					root.remove();
					Gdx.input.setInputProcessor(new TouchInputHandler(camera));

                    game.pauseMusic();

                    // The rewarded ad is requested only when lives remain. pausePanelOpen is cleared
                    // right away, without waiting for the ad.
                    if ( game.numLives > 0 ) {
                        game.showRewardedAd(new AdsService.RewardCallback() {
                            @Override
                            public void onReward(String t, int amount) {
                                game.pauseMusic();
                                game.hideBannerAds();

                                game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
                                game.trackEvent("runnerball2","skip_level","skip_level_"+levelIndex);
                                levelIndex++;
                                pausePanelOpen = false;
                                nextLevelPending = true;
                                game.checkRewardedReady();
                                loadingShown = true;

                            }
                        });
                    }

                    pausePanelOpen = false;


				}
			});
			root.addActor(skipButton);


			// The forward icon is half the skip button's height tall and 1.2 times that wide,
			// placed 8% in from the button's left edge. The two text lines sit to its right, and
			// none of these take touches.
			float smallSize = skipButton.getHeight() * 0.5f;

			TextureRegion forwardRegion = new TextureRegion(pausePlayTexture, 286, 602, 100, 84);
			Image forwardIcon = new Image(forwardRegion);
			forwardIcon.setSize(smallSize * 1.2f, smallSize);
			forwardIcon.setPosition(skipButton.getX(Align.left) + skipButton.getWidth() * 0.08f, skipButton.getY(Align.center) + skipButton.getHeight() * 0.05f, Align.left);
			forwardIcon.setTouchable(Touchable.disabled);
			forwardIcon.setColor(1, 1, 1, 0.8f);
			root.addActor(forwardIcon);


			TextActor skipWordText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("skipWordStr"));
			skipWordText.setScale(0.52f);
			skipWordText.setPosition(forwardIcon.getX(Align.right) + forwardIcon.getWidth() * 0.1f, skipButton.getY(Align.top) - skipButton.getHeight() * 0.27f, Align.left);
			skipWordText.setTouchable(Touchable.disabled);
			root.addActor(skipWordText);


			TextActor skipLevelText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("levelStr"));
			skipLevelText.setScale(0.52f);
			skipLevelText.setPosition(forwardIcon.getX(Align.right) + forwardIcon.getWidth() * 0.1f, skipButton.getY(Align.bottom) + skipButton.getHeight() * 0.45f, Align.left);
			skipLevelText.setTouchable(Touchable.disabled);
			root.addActor(skipLevelText);


			skipWordText.setColor(1, 1, 1, 0.8f);
			skipLevelText.setColor(1, 1, 1, 0.8f);
		}


        // Add to a stage
        uiStage.addActor(root);
        Gdx.input.setInputProcessor(uiStage);

    }

	/**
	 * Attaches the FlameJet registered under this object's id to the body named by its connectto
	 * property, passing the size of the entity that owns that body. A connectto of zero or less,
	 * or one with no recorded body, leaves the jet unattached.
	 */
	void attachFlame(MapObject obj) {

		// keep body references of linked positions
		int id = (Integer) obj.getProperties().get("id");
		FlameJet f = flamesById.get(id);

		if(obj.getProperties().containsKey("connectto")) {
			int ids = (Integer) obj.getProperties().get("connectto");
			if(ids>0) {
				Body b = bodiesById.get(ids);
				if (b != null) {
					Entity entity = findObjectByBody(b);
					f.attachTo(b, entity.getHalfWidth(), entity.getHalfHeight());
				}
			}

		}

	}



	/**
	 * Creates a circular physics body for a map object and wraps it in a PathMover. Objects with
	 * connectto become dynamic so a link can move them; the rest are kinematic. Map pixel values
	 * are divided by 100 to get world units.
	 */
	void createSaw(MapObject obj, int layerIndex) {

		Body body;
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		// linked platforms are moved by physics, free ones follow their path
		bodyDef.type = obj.getProperties().containsKey("connectto") ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.KinematicBody;

		// w is half the object's width in pixels and serves as the radius. Both x and y are
		// shifted by that radius, so x=300 with width 80 gives 3.0+0.4=3.4.
		float w = (Float) obj.getProperties().get("width")/2;
		float x = (Float)obj.getProperties().get("x")/100;
		float y = (Float)obj.getProperties().get("y")/100;

		// Set our body's starting position in the world
		bodyDef.position.set(x+w/100,y+w/100);

		final float PHYSICS_PIXELS_TO_METERS = 100;

		CircleShape circleShape = new CircleShape();

		//circle radius
		circleShape.setRadius(w/PHYSICS_PIXELS_TO_METERS);

		fixtureDef.shape = circleShape;
		fixtureDef.filter.categoryBits = 2;

		float weightMultiplier = 1;

		if(obj.getProperties().containsKey("weightMul"))
			weightMultiplier = (Float) obj.getProperties().get("weightMul");


		fixtureDef.friction = 0.6f;
		// Density grows with the square of the radius in world units, times weightMul. A 40 px
		// radius gives 0.16, and weightMul 2 raises it to 0.32.
		fixtureDef.density = ((w*w/10000))*weightMultiplier;
		fixtureDef.restitution = 0.4f;// Make it bounce a little bit

		body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("pila");
		body.setFixedRotation(false);
		body.setAwake(false);

		circleShape.dispose();

		TextureRegion region=null;
		// Only a tile object supplies a region; any other object gives the mover null.
		if(obj.getClass()==TiledMapTileMapObject.class){
			region = ((TextureMapObject)obj).getTextureRegion();
		}

		// Optional properties fall back to defaults: on=true, rotate=false, oneway=false (stored
		// as pingPong), time=1, and movex/movey=0.
		boolean on = true;
		if(obj.getProperties().containsKey("on"))
			on = (Boolean) obj.getProperties().get("on");

		boolean rotate = false;
		if(obj.getProperties().containsKey("rotate"))
			rotate = (Boolean) obj.getProperties().get("rotate");

		boolean pingpong = false;
		if(obj.getProperties().containsKey("oneway"))
			pingpong = (Boolean) obj.getProperties().get("oneway");

		PathMover saw = new PathMover(body, w, w,on,rotate,region);

		saw.pingPong = pingpong;
		// Linked platforms are kept upright by their mover.
		if(obj.getProperties().containsKey("connectto"))
			saw.keepUpright = true;

		float lifeSpan = 1;
		if(obj.getProperties().containsKey("time"))
			lifeSpan = (Float) obj.getProperties().get("time");
		// movex and movey are given in pixels and converted to world units, so movex 150 becomes
		// 1.5; time is passed as the third argument.
		saw.setVelocity( obj.getProperties().containsKey("movex") ? (Float)obj.getProperties().get("movex")/100 : 0,
				obj.getProperties().containsKey("movey") ? (Float)obj.getProperties().get("movey")/100 : 0,lifeSpan);

		// The body is registered under the object's id so that attachFlame can find it
		// later.
		bodiesById.put((Integer) obj.getProperties().get("id"), body);
		layers[layerIndex].add(saw);
		body.setUserData(saw);

	}

	/**
	 * Shows the skin-unlock dialog for skinId with claim and use-skin buttons, ad icons, labels
	 * and reward amounts, then a ball preview. skinPanelOpen stays set until the dialog's close listener
	 * clears it and switches screen.
	 */
	void showRewardPanel(int skinId) {

		skinPanelOpen = true;

		SkinUnlockDialog skinWonPanel = new SkinUnlockDialog(game, skinId, new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				skinPanelOpen = false;
				Gdx.input.setInputProcessor(new TouchInputHandler(camera));
			}

		});


		// Every size derives from one unit, the panel height / 8.5. Buttons are 3.36 units wide
		// and 1 unit tall, so a 510-high panel gives a unit of 60 and buttons of 201.6×60.
		float unitWindow = skinWonPanel.getHeight()/8.5f;

		// === Claim button ===
		Texture uiTexture = MelleTiaGame.assetManager.getTexture("panelButton");
		Image claimButton = new Image(uiTexture);

		claimButton.setSize(3.36f * unitWindow, 1f * unitWindow);
		// The two buttons sit on either side of the panel's centre line with a 10% panel-width
		// gap. Claim is anchored by its right edge, use-skin by its left, and both share one
		// vertical centre.
		claimButton.setPosition(skinWonPanel.getAnchorX(Align.center)-skinWonPanel.getWidth()*0.05f, skinWonPanel.getAnchorY(Align.bottom)+skinWonPanel.getHeight()*0.17f, Align.right);


		claimButton.addListener(new ClaimButtonListener(this, skinWonPanel,skinId));

		// === Use Skin button ===
		Image useSkinButton = new Image(MelleTiaGame.assetManager.getTexture("panelButton"));
		useSkinButton.setSize(3.36f * unitWindow, 1f * unitWindow);
		useSkinButton.setPosition(skinWonPanel.getAnchorX(Align.center)+skinWonPanel.getWidth()*0.05f, claimButton.getY(Align.center), Align.left);

		useSkinButton.addListener(new UseSkinButtonListener(this, skinWonPanel,skinId));


		skinWonPanel.addActor(claimButton);
		skinWonPanel.addActor(useSkinButton);


		// === Ad icons ===
		float adIconHeight = unitWindow*0.5f;

		Texture iconTexture = MelleTiaGame.assetManager.getTexture("adsIcon");
		Image claimAdIcon = new Image(iconTexture);
		claimAdIcon.setSize(1.2f*adIconHeight, adIconHeight);
		claimAdIcon.setPosition(claimButton.getX(Align.left)+claimButton.getWidth()*0.08f, claimButton.getY(Align.center), Align.left);

		claimAdIcon.setTouchable(Touchable.disabled);
		claimAdIcon.setColor(1, 1, 1, 0.8f);

		skinWonPanel.addActor(claimAdIcon);


		Image useSkinAdIcon = new Image(MelleTiaGame.assetManager.getTexture("adsIcon"));
		useSkinAdIcon.setSize(1.2f*adIconHeight, adIconHeight);
		useSkinAdIcon.setPosition(useSkinButton.getX(Align.left)+useSkinButton.getWidth()*0.08f, useSkinButton.getY(Align.center), Align.left);

		useSkinAdIcon.setTouchable(Touchable.disabled);
		useSkinAdIcon.setColor(1, 1, 1, 0.8f);

		skinWonPanel.addActor(useSkinAdIcon);




		TextActor claimText = new TextActor(MelleTiaGame.senseiFont,game.getLocalizedString("claimStr"));
		claimText.setScale(0.5f);
		claimText.setPosition(claimButton.getX(Align.center)+10, claimButton.getY(Align.center)+claimButton.getHeight()*0.05f ,Align.center);
		claimText.setTouchable(Touchable.disabled);
		claimText.setColor(1, 1, 1, 0.8f);
		skinWonPanel.addActor(claimText);

		// === Use skin text ===
		TextActor useSkinText = new TextActor(MelleTiaGame.senseiFont,game.getLocalizedString("useSkinStr"));
		useSkinText.setScale(0.49f);
		useSkinText.setPosition(useSkinAdIcon.getX(Align.right) + 5, useSkinButton.getY(Align.center) + useSkinButton.getHeight() * 0.05f, Align.left);
		useSkinText.setTouchable(Touchable.disabled);
		useSkinText.setColor(1, 1, 1, 0.8f);
		skinWonPanel.addActor(useSkinText);


		// === Rating icon ===
		float ratingScale = claimButton.getHeight();

		Texture claimRatingTexture = MelleTiaGame.assetManager.getTexture("ratingicon");
		Image claimRatingIcon = new Image(claimRatingTexture);
		claimRatingIcon.setSize(claimButton.getHeight()*0.5f,claimButton.getHeight()*0.5f);
		claimRatingIcon.setPosition(claimButton.getX(Align.center)+ratingScale*0.5f, claimButton.getY(Align.top)+(ratingScale*0.33f), Align.center);
		skinWonPanel.addActor(claimRatingIcon);

		// The reward shown on both buttons is skinId times 100, so skin 3 shows +300.
		int skinCost  = (skinId*100);

		// === Rating Text ===
		TextActor claimRatingText = new TextActor(MelleTiaGame.senseiFont,"+"+skinCost);
		claimRatingText.setScale(0.55f);
		claimRatingText.setPosition(claimRatingIcon.getX(Align.left)-8, claimRatingIcon.getY(Align.center), Align.right);
		claimRatingText.setColor(1, 1, 1, 0.8f);
		skinWonPanel.addActor(claimRatingText);

		Texture useSkinRatingTexture = MelleTiaGame.assetManager.getTexture("ratingicon");
		Image useSkinRatingIcon = new Image(useSkinRatingTexture);
		useSkinRatingIcon.setSize(useSkinButton.getHeight()*0.5f,useSkinButton.getHeight()*0.5f);
		useSkinRatingIcon.setPosition(useSkinButton.getX(Align.center)+ratingScale*0.5f, useSkinButton.getY(Align.top)+(ratingScale*0.33f), Align.center);
		skinWonPanel.addActor(useSkinRatingIcon);

		TextActor useSkinRatingText = new TextActor(MelleTiaGame.senseiFont,"+"+skinCost);
		useSkinRatingText.setScale(0.55f);
		useSkinRatingText.setPosition(useSkinRatingIcon.getX(Align.left)-8, useSkinRatingIcon.getY(Align.center), Align.right);
		useSkinRatingText.setColor(1, 1, 1, 0.8f);
		skinWonPanel.addActor(useSkinRatingText);

		uiStage.addActor(skinWonPanel);
		Gdx.input.setInputProcessor(uiStage);

		// The preview is created after the dialog is added to uiStage, sized to a fifth of the
		// panel height and centred on the panel.
		ballPreview = new AnimatedActor("playerball",batch,skinId);
		ballPreview.setScale(skinWonPanel.getHeight()*0.2f,skinWonPanel.getHeight()*0.2f);
		ballPreview.setPosition(skinWonPanel.getAnchorX(Align.center),skinWonPanel.getAnchorY(Align.center));

	}
    /*
     * Builds a level's physics world from TMX map objects and runs the level's per-frame logic. Loader
     * methods read each object's properties, create bodies and joints, and store them in id-keyed maps
     * such as bodiesById, jointsById, anchors and picturesById. Later loaders and the update methods look
     * objects up through these maps, so a body must be loaded before any joint, path or chain that
     * names it by id. Per-frame methods read stomps from the contact listener, poll buttons, angle
     * trackers and cooldowns, send their triggers through activatePart or applyAction, and move the
     * camera after the player body. spawnPlayer creates the player and its foot body at the current
     * checkpoint, and reset only calls it again.
     */
    int landId = -1;
    /**
     * Foot body created once and kept across respawns; a stomp on it counts as a stomp by the
     * player.
     */
    Body footBody;
    AlignedText titleText;
    AlignedText infoText;
    AlignedText hintText;
    AlignedText scoreText;
    AlignedText[] texts;
    StarLayout[] segments;
    float progress;

    void handleContacts() {
        // Bodies gathered by the contact listener since the last call; every entry is handled in
        // this pass.
        Array<Body> stomped = contactListener.getStompedBodies();
        if (stomped.size > 0) {
            boolean bounced = false;
            // A jump spring earlier in the list changes the multiplier and direction used for the
            // player bounce. A spring listed after the player does not, because the bounce is
            // applied once, when the player entry is reached.
            float bounceMultiplier = 1;
            float bounceDirection = 1;
            for (int i = 0; i < stomped.size; i++) {
                Body stompedBody = stomped.get(i);
                if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == JumpSpring.class) {   // actor type jumpspring
                    JumpSpring anim = (JumpSpring) stompedBody.getUserData();
                    anim.stopAnimation();
                    MelleTiaGame.playSoundByName("jumpspring");
                    bounceMultiplier = ((JumpSpring) stompedBody.getUserData()).getScale();
                    // Example: a spring with scale 2 that is not flipped gives 5.5 * 2 * 1 = 11;
                    // the same spring flipped gives 5.5 * 2 * -0.5 = -5.5.
                    bounceDirection = ((JumpSpring) stompedBody.getUserData()).flipped ? -0.5f : 1f;
                } else {
                    // Redirects the foot body to the player, so a contact reported on either body
                    // bounces the player.
                    if (stompedBody == footBody) stompedBody = playerBody;

                    if (stompedBody == playerBody) {
                        // The bounced flag limits the bounce to one per call, even when both the
                        // player and the foot appear in the list.
                        if (!bounced) {
                            // Keeps the x velocity and sets the other to 0 before the new
                            // jump value is written into velocity.y.
                            stompedBody.setLinearVelocity(stompedBody.getLinearVelocity().x, 0);
                            float jumpStrength = 5.5f * bounceMultiplier * bounceDirection;
                            velocity.y = jumpStrength;
                            bounced = true;
                        }
                    } else {
                        // Every other stomped body gets an impulse at the player's position:
                        // Tile uses 0.2, and Hedgehog and all remaining types use 0.4.
                        if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == Hedgehog.class) {
                            stompedBody.applyLinearImpulse(0, 0.4f, playerBody.getPosition().x, playerBody.getPosition().y, true);
                        } else if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == Tile.class) {
                            stompedBody.applyLinearImpulse(0, 0.2f, playerBody.getPosition().x, playerBody.getPosition().y, true);
                        } else {
                            stompedBody.applyLinearImpulse(0, 0.4f, playerBody.getPosition().x, playerBody.getPosition().y, true);
                        }
                    }
                }
            }
            // Clearing the list stops the same stomps from being handled again on the next frame.
            stomped.clear();
        }
    }

    /**
     * Binds an object either to a path or, when it has no "path" key, to a joint toward its
     * "connectto" target. Each optional key read through obj.getProperties() falls back to a default when its
     * check fails.
     */
    void loadPathOrJoint(MapObject obj) {
        if (obj.getProperties().containsKey("path")) {
            int pathId = (Integer) obj.getProperties().get("path");
            // Negative path ids and unknown ids leave the object without a path.
            if (pathId >= 0) {
                Path path = paths.get(pathId);
                if (path != null) {
                    float speed = 1;
                    if (obj.getProperties().containsKey("pathspeed")) {
                        speed = (Float) obj.getProperties().get("pathspeed");
                    }
                    boolean startBack = false;
                    if (obj.getProperties().containsKey("pathstartback")) {
                        startBack = (Boolean) obj.getProperties().get("pathstartback");
                    }
                    int startIndex = 0;
                    if (obj.getProperties().containsKey("pathstart")) {
                        startIndex = (Integer) obj.getProperties().get("pathstart");
                    }
                    // A zero or negative speed is replaced with 1, so a mover never stalls or runs
                    // backwards because of this value.
                    if (speed <= 0) speed = 1;
                    int id = (Integer) obj.getProperties().get("id");
                    // Precondition: the body stored under this object's id must map to a PathMover
                    // entity, or the cast fails.
                    PathMover saw = (PathMover) findObjectByBody(bodiesById.get(id));
                    saw.setPath(path, speed, startIndex, startBack);
                }
            }


        } else {  // not path - connect to joint
            int id = (Integer) obj.getProperties().get("id");
            Body body = bodiesById.get(id);
            if (obj.getProperties().containsKey("connectto")) {
                int id2 = (Integer) obj.getProperties().get("connectto");  // get target body
                // A target id of 0 or below is ignored, as is an id found in neither map.
                if (id2 > 0) {
                    Body otherBody = null;
                    BodyOffset anchor = anchors.get(id2);
                    if (anchor != null) otherBody = anchor.getBody();
                    if (otherBody == null) otherBody = bodiesById.get(id2);
                    if (otherBody != null) {
                        RevoluteJointDef jd = new RevoluteJointDef();
                        jd.initialize(body, otherBody, body.getWorldCenter());
                        jd.collideConnected = false;
                        if (obj.getProperties().containsKey("motor")) {  // enable motor
                            jd.enableMotor = (Boolean) obj.getProperties().get("motor");
                        }
                        if (obj.getProperties().containsKey("motorspeed")) {  // joint motor speed
                            jd.motorSpeed = (Float) obj.getProperties().get("motorspeed");
                        }
                        if (obj.getProperties().containsKey("motorpower")) {  // joint motor power
                            jd.maxMotorTorque = (Float) obj.getProperties().get("motorpower");
                        }
                        if (jd.enableMotor) {  // wake up the body on joint
                            body.setAwake(true);
                        }
                        if (obj.getProperties().containsKey("enablelimit")) {
                            jd.enableLimit = (Boolean) obj.getProperties().get("enablelimit");
                        }
                        // Both limits default to 0 and are copied even when "enablelimit" is
                        // absent.
                        float uplimit = 0;
                        if (obj.getProperties().containsKey("uplimit")) uplimit = (Float) obj.getProperties().get("uplimit");
                        float downlimit = 0;
                        if (obj.getProperties().containsKey("downlimit")) downlimit = (Float) obj.getProperties().get("downlimit");
                        jd.upperAngle = uplimit;
                        jd.lowerAngle = downlimit;
                        jd.collideConnected = false;
                        Joint j = world.createJoint(jd);
                        // Stored under the object's own id so that trackers and other lookups can
                        // reach the joint later.
                        jointsById.put((Integer) obj.getProperties().get("id"), j);


                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////
    // ITEM LOADING BY TYPE
    //////////////////////////////////////////////////

    /** Load weld joint */
    void loadWeldJoint(MapObject obj) {

        // The joint below is created but not added to jointsById, so no later lookup by id can
        // reach it.
        int id = (Integer) obj.getProperties().get("id");
        Body body = bodiesById.get(id);
        if (obj.getProperties().containsKey("connectto")) {
            int id2 = (Integer) obj.getProperties().get("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    WeldJointDef jd = new WeldJointDef();
                    jd.collideConnected = false;
                    jd.initialize(body, otherBody, body.getWorldCenter());
                    world.createJoint(jd);
                }
            }
        }
    }

    /** Load kinematic platform */
    void loadPlatform(MapObject object, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        // Map sizes are in pixels; halves are taken here and divided by 100 below to get world
        // units.
        float halfwidth = ((Float) object.getProperties().get("width")) / 2;
        float halfheight = ((Float) object.getProperties().get("height")) / 2;
        float x = (Float) object.getProperties().get("x") / 100f;
        float y = (Float) object.getProperties().get("y") / 100f;
        // Example: x 300, y 400, width 200, height 50 give half sizes 100 and 25 and a centre of
        // (3 + 1, 4 + 0.25) = (4, 4.25).
        bodyDef.position.set(x + halfwidth / 100f, y + halfheight / 100f);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfwidth / 100f, halfheight / 100f);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 0x0002;
        // The mask is changed only when "collisions" is present and false; otherwise the default
        // is kept.
        if (object.getProperties().containsKey("collisions")) {
            boolean collision = (Boolean) object.getProperties().get("collisions");
            if (!collision) {
                fixtureDef.filter.maskBits = 0x0040;
            }
        }
        float friction = 1;
        if (object.getProperties().containsKey("frictionMul")) friction = (Float) object.getProperties().get("frictionMul");  // friction multiplier
        // The friction multiplier scales a base of 0.3, so "frictionMul" 2 gives 0.6.
        fixtureDef.friction = friction * 0.3f;
        fixtureDef.density = 0.1f;
        fixtureDef.restitution = 0.2f;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("platform");
        body.setFixedRotation(false);
        body.setAwake(false);
        float angle = 0;
        // Only objects of class TiledMapTileMapObject carry a rotation and an image; other objects get angle 0
        // and a null image.
        if (object.getClass() == TiledMapTileMapObject.class) {
            angle = ((TiledMapTileMapObject) object).getRotation();  // get rotation
        }
        placeRotatedBody(body, x, y, halfwidth / 100f, halfheight / 100f, angle);  // set body to desired position and rotation
        // Registered by id before any joint, path or chain that refers to this body can be loaded.
        bodiesById.put((Integer) object.getProperties().get("id"), body);
        shape.dispose();  // dispose

        TextureRegion region = null;
        if (object.getClass() == TiledMapTileMapObject.class) {
            region = ((TiledMapTileMapObject) object).getTextureRegion();  // get image
        }
        boolean oneway = false;
        if (object.getProperties().containsKey("oneway")) {
            oneway = (Boolean) object.getProperties().get("oneway");
        }
        PathPlatform platform = new PathPlatform(body, halfwidth, halfheight, region);
        // The "oneway" property is copied into pingPong.
        platform.pingPong = oneway;

        float movex = 0;
        float movey = 0;
        float time = 1;
        // Move distances are divided by 100 into world units, while time is used as given.
        if (object.getProperties().containsKey("movex")) movex = (Float) object.getProperties().get("movex") / 100f;
        if (object.getProperties().containsKey("movey")) movey = (Float) object.getProperties().get("movey") / 100f;
        if (object.getProperties().containsKey("time")) time = (Float) object.getProperties().get("time");
        if (object.getProperties().containsKey("on")) platform.moving = (Boolean) object.getProperties().get("on");
        // A velocity is set only when time is positive and at least one distance is non-zero, so
        // time 0 cannot reach setVelocity.
        if (time > 0 && (movex != 0 || movey != 0)) {
            platform.setVelocity(movex, movey, time);
        }
        // layerIndex must be a valid index into layers.
        layers[layerIndex].add(platform);

        // Replaces the body's user data with the entity; the fixture keeps its own "platform" tag.
        body.setUserData(platform);
    }

    /**
     * Negative ids do nothing. A Trigger under the id takes precedence: it is unclicked, and the
     * Button group under the same id is then left unchanged.
     */
    void resetTrigger(int id) {
        if (id >= 0) {
            Trigger action = triggersById.get(id);
            if (action != null) {
                action.clicked = false;
            } else {
                Button button = buttonsById.get(id);
                if (button != null) button.active = false;
            }
        }
    }

    /**
     * Builds a prismatic joint between groundBody and this object's body, using the BodyOffset
     * stored under lastConnectPointId and an axis taken from "movex" and "movey".
     */
    void loadPrismaticJoint(MapObject obj) {

        int id = (Integer) obj.getProperties().get("id");
        Body body = bodiesById.get(id);
        // The connect point is added before the lastConnectPointId check, so it exists even when no
        // joint is made.
        addConnectPoint(body.getWorldCenter().x, body.getWorldCenter().y, lastConnectPointId + 1000, -1);  // add joint connection point
        if (lastConnectPointId >= 0) {
            BodyOffset anchor = anchors.get(lastConnectPointId);
            if (anchor != null) {
                float movex = 0;
                float movey = 0;
                if (obj.getProperties().containsKey("movex")) movex = (Float) obj.getProperties().get("movex");
                if (obj.getProperties().containsKey("movey")) movey = (Float) obj.getProperties().get("movey");
                PrismaticJointDef jd = new PrismaticJointDef();
                // The axis values are used in raw map units, without the divide by 100 applied to
                // positions.
                jd.initialize(groundBody, body, anchor.getOffset(), new Vector2(movex, movey));
                if (obj.getProperties().containsKey("enablelimit")) {
                    jd.enableLimit = (Boolean) obj.getProperties().get("enablelimit");
                }
                // Limits are read only when "enablelimit" is set. Example: uplimit 150 and
                // downlimit 50 become 1.5 and -0.5.
                if (jd.enableLimit) {
                    float uplimit = 0;
                    if (obj.getProperties().containsKey("uplimit")) uplimit = (Float) obj.getProperties().get("uplimit");
                    float downlimit = 0;
                    if (obj.getProperties().containsKey("downlimit")) downlimit = (Float) obj.getProperties().get("downlimit");
                    jd.upperTranslation = uplimit / 100;
                    jd.lowerTranslation = -downlimit / 100;
                    jd.collideConnected = false;
                }
                if (obj.getProperties().containsKey("motor")) {  // enable motor
                    jd.enableMotor = (Boolean) obj.getProperties().get("motor");
                }
                if (obj.getProperties().containsKey("motorspeed")) {  // joint motor speed
                    jd.motorSpeed = (Float) obj.getProperties().get("motorspeed");
                }
                if (obj.getProperties().containsKey("motorpower")) {  // joint motor power
                    jd.maxMotorForce = (Float) obj.getProperties().get("motorpower");
                }
                if (jd.enableMotor) {  // wake up the body on joint
                    body.setAwake(true);
                }
                body.setFixedRotation(true);
                Joint j = world.createJoint(jd);
                // Stored by object id, like the other joints that trackers may need to reach.
                jointsById.put((Integer) obj.getProperties().get("id"), j);

            }
        }
    }

    /**
     * Same path binding as loadPathOrJoint, but it requires a PathPlatform entity and has no joint
     * fallback when "path" is absent.
     */
    void attachPath(MapObject obj) {
        if (obj.getProperties().containsKey("path")) {
            int pathId = (Integer) obj.getProperties().get("path");
            if (pathId >= 0) {
                Path path = paths.get(pathId);
                if (path != null) {
                    float speed = 1;
                    if (obj.getProperties().containsKey("pathspeed")) {
                        speed = (Float) obj.getProperties().get("pathspeed");
                    }
                    boolean startBack = false;
                    if (obj.getProperties().containsKey("pathstartback")) {
                        startBack = (Boolean) obj.getProperties().get("pathstartback");
                    }
                    int startIndex = 0;
                    if (obj.getProperties().containsKey("pathstart")) {
                        startIndex = (Integer) obj.getProperties().get("pathstart");
                    }
                    // A zero or negative speed falls back to 1, as in loadPathOrJoint.
                    if (speed <= 0) speed = 1;
                    int id = (Integer) obj.getProperties().get("id");
                    PathPlatform platform = (PathPlatform) findObjectByBody(bodiesById.get(id));
                    platform.setPath(path, speed, startIndex, startBack);
                }
            }


        }
    }

    /**
     * Polls every button group and fires its linked part when checkToggle reports a change.
     */
    void updateButtons() {
        for (Button button : buttonsById.values()) {
            // Groups that are both active and locked are skipped entirely, so checkToggle is not
            // called for them.
            if (!button.active || !button.locked) {
                if (button.checkToggle()) {
                    // A toggle fires only for a group that is active or visible; a toggle on any
                    // other group has no effect.
                    if (button.active || button.visible) {
                        if (bodiesById.get(button.state) != null) {
                            bodiesById.get(button.state).setAwake(true);  // wake the body
                        }
                        // Sends the group's target id, its two flags and linkId on to
                        // activatePart, with -1 as the fourth argument.
                        activatePart(button.state, button.wasTriggered, button.pressed, -1, button.linkId);

                        if (button.label != null) MelleTiaGame.playSoundByName(button.label);
                    }
                }
            }
        }
    }
    void pullButterflies() {
        // Butterflies fly toward the player only while game.activeMagnets is positive.
        if (game.activeMagnets > 0) {
            for (Butterfly butterfly : butterflies) {
                butterfly.pushOff(playerBody);
            }
        }
    }
    /**
     * Creates a new player body and PlayerBall on every call. The foot body is created only on the
     * first call and kept afterwards.
     */
    void spawnPlayer() {
        blinkLevel = 1;  // no blink
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

            bodyDef.angularDamping = 3;

        fixtureDef.friction = 2;
        fixtureDef.density = 0.41379312f;
        fixtureDef.restitution = 0.2f;
        // Spawns at the checkpoint at index checkpointIndex, raised by one ball radius. Example: a
        // checkpoint at (500, 300) with ballSize 45 gives (5, 3 - 0.54) = (5, 2.46). A level
        // without checkpoints uses (1, 5).
        if (checkpoints.size > 0) {  // if the level has checkpoints
            bodyDef.position.set(checkpoints.get(checkpointIndex).getCenterX() / 100f, checkpoints.get(checkpointIndex).getCenterY() / 100f - ballSize * 1.2f / 100f);
        } else {
            bodyDef.position.set(1, 5);
        }
        playerBody = world.createBody(bodyDef);
        Shape shape;

        shape = new CircleShape();
        shape.setRadius(ballSize * 1.2f / 100f);


        fixtureDef.shape = shape;

        fixtureDef.filter.categoryBits = 0x0008;
        // Several collision bits are ORed into one mask; the foot fixture below uses a different
        // set.
        fixtureDef.filter.maskBits = 0x0002 | 0x0010 | 0x0020 | 0x0080 | 0x0100 | 0x0200 | 0x0400;

        playerBody.createFixture(fixtureDef).setUserData("player");
        playerBody.setFixedRotation(false);
        shape.dispose();


        if (footBody == null) {
            BodyDef footDef = new BodyDef();
            footDef.type = BodyDef.BodyType.DynamicBody;
            if (checkpoints.size > 0) {  // if the level has checkpoints
                // The foot is offset by ballSize / 100, which is 0.45 for the default, and its
                // radius is half the ball's: 0.27.
                footDef.position.set(checkpoints.get(checkpointIndex).getCenterX() / 100f, checkpoints.get(checkpointIndex).getCenterY() / 100f - ballSize / 100f);
            } else {
                footDef.position.set(1, 5);
            }
            footBody = world.createBody(footDef);  // foot
            FixtureDef footFixtureDef = new FixtureDef();
            Shape footShape = new CircleShape();
            footShape.setRadius(ballSize * 0.5f * 1.2f / 100f);


            footFixtureDef.shape = footShape;

            footFixtureDef.filter.categoryBits = 0x0040;
            footFixtureDef.filter.maskBits = 0x0002 | 0x0004 | 0x0020 | 0x0100 | 0x0400;
            footFixtureDef.isSensor = true;
            footBody.createFixture(footFixtureDef).setUserData("foot");
            footShape.dispose();
        }

        int skinIndex = game.skin;
        int selected = game.selectedSkin;
        // A non-negative selectedSkin overrides skin as the id passed to PlayerBall.
        if (selected >= 0) skinIndex = selected;


            playerBall = new PlayerBall(playerBody, footBody, ballSize * 1.2f, ballSize * 1.2f, skinIndex, batch);
            // The new PlayerBall replaces any earlier user data on the body, which handleContacts
            // relies on when it compares bodies.
            playerBody.setUserData(playerBall);  // player ball

        // The magnet is spawned only when no magnets are active, no boss is active and the
        // map placed no magnet. It is placed 0.5 left of and 1.5 above the player's getPosition() coordinates.
        if (game.activeMagnets <= 0) {
            if (!bossActive) {
                if (!magnetPlaced) {
                    spawnMagnet(-1, playerBody.getPosition().x - 0.5f, playerBody.getPosition().y + 1.5f, ballLayerIndex, true);
                }
            }
        }

    }

    /**
     * Follows the player in pixels (world units times 100) and clamps the view to the level. The
     * margin is 1.2 times the half view size.
     */
    void updateCamera(float deltaTime) {
        float gameCamX = 0;
        float gameCamY = 0;
        float aspectRatio = MelleTiaGame.aspectRatio;
        gameCamY = playerBody.getPosition().y * 100;
        // Example: with worldHalfHeight 400 the margin is 480. A player at y 15 gives 1500, and
        // 1500 - 480 = 1020 is at or below 1280, so the camera is held at 1280 + 480 = 1760.
        if ((gameCamY - MelleTiaGame.worldHalfHeight * 1.2f <= fallLimit)) {
            gameCamY = fallLimit + MelleTiaGame.worldHalfHeight * 1.2f;
        } else {
            gameCamY = playerBody.getPosition().y * 100;
        }
        gameCamX = playerBody.getPosition().x * 100;
        // The left clamp is checked first, so a level narrower than the view stays snapped to its
        // left edge.
        if (gameCamX - MelleTiaGame.worldHalfWidth * 1.2f <= 0) {   // snap to left of level
            gameCamX = MelleTiaGame.worldHalfWidth * 1.2f;
        } else if (gameCamX + MelleTiaGame.worldHalfWidth * 1.2f >= levelWidth) {
            gameCamX = levelWidth - MelleTiaGame.worldHalfWidth * 1.2f;
        }
        // During a boss fight the camera is pinned to the left edge, whatever the player's x.
        if (bossActive) {
            gameCamX = MelleTiaGame.worldHalfWidth * 1.2f;
        }

        // Both coordinates are truncated to whole pixels before they reach the camera.
        worldCamera.position.set((int) gameCamX, (int) gameCamY, 0f);
        worldCamera.update();
        parallaxBackground.update(deltaTime, (int) gameCamX);

    }


    /**
     * Attaches the picture stored under this object's id to its "connectto" body, sized by that
     * body's entity half extents.
     */
    void attachPicture(MapObject obj) {
        int id = (Integer) obj.getProperties().get("id");
        AttachedSprite picture = picturesById.get(id);
        if (obj.getProperties().containsKey("connectto")) {
            int id2 = (Integer) obj.getProperties().get("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    // Precondition: a picture must exist under the object's id, and the target body
                    // must map to an entity.
                    Entity entity = findObjectByBody(otherBody);
                    picture.attach(otherBody, entity.getHalfWidth(), entity.getHalfHeight());
                }
            }
        }
    }

    void reset() {
        spawnPlayer();

    }

    void updateLevers() {
        // Each tracker either fires its part when a crossing is detected or drives its joint in
        // one of two directions.
        for (AngleTracker tracker : angleTrackers) {
            if (tracker.checkCrossing()) {
                // The continue skips the joint step only when a part is fired. A crossing with a
                // negative repeats value falls through to the joint code.
                if (tracker.repeats >= 0) {
                    if (bodiesById.get(tracker.repeats) != null)
                        bodiesById.get(tracker.repeats).setAwake(true);  // wake the body
                    activatePart(tracker.repeats, tracker.flag, tracker.flipped, -1, -1);
                    continue;
                }
            }
            if (tracker.isBelow()) {
                float speed = 3;
                // jointsById must hold a RevoluteJoint under lastState; j.setMotorSpeed gets -3 when
                // isBelow is true and with 3 otherwise.
                RevoluteJoint j = (RevoluteJoint) jointsById.get(tracker.lastState);
                j.setMotorSpeed(-speed);
            } else {
                float speed = 3;
                RevoluteJoint j = (RevoluteJoint) jointsById.get(tracker.lastState);
                j.setMotorSpeed(speed);
            }

        }
    }

    /**
     * Anchors the joint at the target body's getWorldCenter(), where loadWeldJoint uses the source body's.
     * Unlike loadWeldJoint, it stores the joint by id.
     */
    void weldPolygon(MapObject obj) {
        int id = (Integer) obj.getProperties().get("id");
        Body body = bodiesById.get(id);
        if (obj.getProperties().containsKey("connectto")) {
            int id2 = (Integer) obj.getProperties().get("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    WeldJointDef jd = new WeldJointDef();
                    jd.collideConnected = false;
                    jd.initialize(body, otherBody, otherBody.getWorldCenter());
                    Joint j = world.createJoint(jd);
                    jointsById.put((Integer) obj.getProperties().get("id"), j);
                }
            }
        }
    }

    /**
     * Scans every object on every layer. Objects without a "type" key are skipped, and those typed
     * "polygon" are passed to weldPolygon.
     */
    void weldPolygons() {
        MapLayers collisionLayers = tiledMap.getLayers();
        for (int i = 0; i < collisionLayers.getCount(); i++) {
            for (MapObject obj : collisionLayers.get(i).getObjects()) {
                if (obj.getProperties().containsKey("type")) {
                    String objectType = (String) obj.getProperties().get("type");
                    if (objectType.equals("polygon")) {
                        weldPolygon(obj);
                    }
                }
            }
        }
    }

    void updateTimers(float delta) {
        // timers affecting other events
        for (Timer timer : timersById.values()) {
            // tick consumes delta; a true result fires the target named by targetId.
            if (timer.tick(delta)) {
                Trigger action = triggersById.get(timer.targetId);
                // A Trigger under that id is applied directly. Otherwise activatePart receives
                // the timer's reverse flag and speedMul.
                if (action != null) applyAction(action);
                else activatePart(timer.targetId, false, timer.reverse, timer.speedMul, -1);
            }
        }
    }



    /**
     * n is added without any bound check, and the new total is saved before the lives label is
     * updated.
     */
    void addExtraLives(int n) {
        MelleTiaGame.playSoundByName("extralive");  // increase lives
        game.numLives += n;
        game.saveLifeSettings();
        livesCountLabel.setText("" + game.numLives);
    }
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
    AlignedText[] hudButtons;
    boolean started = false;
    int activePointer = -1;
    



	/**
	 * Attaches an already loaded rope (found in pilesById under this object's id) to other bodies
	 * at one or both of its ends.
	 */
	void connectRopeEnds(MapObject mapObject) {
		int id = (Integer)mapObject.getProperties().get("id");
		Rope rope = pilesById.get(id);
		
		// The start end ties the rope's last segment to the target; the target is looked up first
		// among anchors, whose stored offset becomes the point, then among plain bodies, whose getWorldCenter()
		// is used.
		if (mapObject.getProperties().containsKey("connectstart")){
			int connectId = (Integer)mapObject.getProperties().get("connectstart");
			if (connectId >= 0){
				Vector2 connectPoint = new Vector2(0, 0);
				Body connectBody = null; 
				BodyOffset bo = anchors.get(connectId);
				if (bo != null){
					connectBody = bo.getBody();
					connectPoint = bo.getOffset();
				}
				if (connectBody == null) {
					connectBody = bodiesById.get(connectId);
					connectPoint = connectBody.getWorldCenter();
				}
				RevoluteJointDef def = new RevoluteJointDef();
				Entity pile = rope.getLastSegment();
					   
				
				// Example: a last segment of length 16.67 gives 0.1667 here; the connectend branch
				// writes the negated value, -0.1667, for the first segment.
				def.localAnchorA.y = rope.getHalfLength(pile)/100f;
				def.localAnchorB.set(connectBody.getLocalPoint(connectPoint));
				def.bodyA = rope.getBody(pile);
				def.bodyB = connectBody;
				def.collideConnected = false;
				
				// Motor and limit properties are read from the same keys for both ends, so a rope
				// tied at both ends gets identical settings on each joint.
				if (mapObject.getProperties().containsKey("motor"))
					def.enableMotor =  (Boolean)mapObject.getProperties().get("motor");
				 
				if (mapObject.getProperties().containsKey("motorspeed")){
					def.motorSpeed = (Float)mapObject.getProperties().get("motorspeed");
				}
				if (mapObject.getProperties().containsKey("motorpower"))
					def.maxMotorTorque = (Float)mapObject.getProperties().get("motorpower");

				if (mapObject.getProperties().containsKey("enablelimit"))
					def.enableLimit = (Boolean)mapObject.getProperties().get("enablelimit");
		 
				// Both limits default to 0 when the property is absent.
				float upLimit  = 0;
				if (mapObject.getProperties().containsKey("uplimit")){
					upLimit = (Float)mapObject.getProperties().get("uplimit");
				}
				float downLimit  = 0;
				if (mapObject.getProperties().containsKey("downlimit")){
					downLimit = (Float)mapObject.getProperties().get("downlimit");
				}
				def.upperAngle = upLimit;
				def.lowerAngle = downLimit;
		 
				
				Joint joint = world.createJoint(def);
					 
				// Stored under the target's id rather than the rope's, so a trigger naming that
				// target id reaches this joint.
				jointsById.put(connectId, joint);
			}
		}
		
		// The end branch repeats the start branch but uses the rope's first segment and the
		// negated length.
		if (mapObject.getProperties().containsKey("connectend")){
			int connectId = (Integer)mapObject.getProperties().get("connectend");
			if (connectId >= 0){
				 Vector2 connectPoint = new Vector2(0, 0);
				 Body connectBody = null; 
				 
				 BodyOffset bo = anchors.get(connectId);
				 
				 if (bo != null){
					 connectBody = bo.getBody();
					 connectPoint = bo.getOffset();
				 }
				 if (connectBody == null) {
					 connectBody = bodiesById.get(connectId);
					 connectPoint = connectBody.getWorldCenter();
				 }
				 

				RevoluteJointDef def = new RevoluteJointDef();
				 
				Entity pile = rope.getFirstSegment(); 
				def.localAnchorA.y = -rope.getHalfLength(pile)/100f;
				
				def.localAnchorB.set(connectBody.getLocalPoint(connectPoint));
				def.bodyA = rope.getBody(pile);
				def.bodyB = connectBody;
				def.collideConnected = false;
				 
				if (mapObject.getProperties().containsKey("motor"))
					def.enableMotor =  (Boolean)mapObject.getProperties().get("motor");
				 
				if (mapObject.getProperties().containsKey("motorspeed")){
					def.motorSpeed = (Float)mapObject.getProperties().get("motorspeed");
				}
				if (mapObject.getProperties().containsKey("motorpower"))
					def.maxMotorTorque = (Float)mapObject.getProperties().get("motorpower");

				if (mapObject.getProperties().containsKey("enablelimit"))
					def.enableLimit = (Boolean)mapObject.getProperties().get("enablelimit");
		 
				float upLimit  = 0;
				if (mapObject.getProperties().containsKey("uplimit")){
					upLimit = (Float)mapObject.getProperties().get("uplimit");
				}
				float downLimit  = 0;
				if (mapObject.getProperties().containsKey("downlimit")){
					downLimit = (Float)mapObject.getProperties().get("downlimit");
				}
				def.upperAngle = upLimit;
				def.lowerAngle = downLimit;
		 
				
				Joint joint = world.createJoint(def);
					 
				jointsById.put(connectId, joint);
			}
		}
	}
	
	
	/**
	 * Links the body with this object's id to the body named by connectto at the first body's getWorldCenter()
	 * point; ids of 0 or below and unknown ids add nothing, and the joint is not put in
	 * jointsById, so triggers never reach it.
	 */
	void addWeldJoint(MapObject mapObject){
		int id = (Integer) mapObject.getProperties().get("id");
		Body bodyA = bodiesById.get(id);
		if (mapObject.getProperties().containsKey("connectto")){
			int connectToId = (Integer)mapObject.getProperties().get("connectto");
			if (connectToId > 0){
				Body connectBody = bodiesById.get(connectToId);
				if (connectBody != null){
					WeldJointDef def = new WeldJointDef();
					def.collideConnected = false;
					def.initialize(bodyA, connectBody, bodyA.getWorldCenter());
			        world.createJoint(def);
				}
			}
		 }
	}
	
	
	
    void loadRope(MapObject mapObject, int layer){

    	// Position is scaled here, while width is only halved and height kept raw; the
    	// createRopeBodies call divides them by 100, and Rope receives the unscaled half width and
    	// spacing.
    	float ropeX = (Float)mapObject.getProperties().get("x") / 100f;
    	float ropeY = (Float)mapObject.getProperties().get("y") / 100f;
    	float ropeWidth = (Float)mapObject.getProperties().get("width") / 2;
        float ropeHeight = (Float)mapObject.getProperties().get("height");
        
        float ropeLength = ropeHeight / 1.5f;
    	
        // split the rope into segments of roughly 17 units each
    	int segmentCount = (int)((ropeLength / 17f) + 0.5f);
        // Example: height 300 gives ropeLength 200, segmentCount (int)(11.76 + 0.5) = 12, and spacing 200
        // / 12 ≈ 16.67, so twelve segments exactly fill the length.
        float spacing = ropeLength / segmentCount;

    	// Defaults when the map omits them: no collisions, weight multiplier 1, damping 0.5.
    	boolean collisions = false;
    	
    	if (mapObject.getProperties().containsKey("collisions")){
    		collisions = (Boolean)mapObject.getProperties().get("collisions");
    	}
    	
    	float weightMul = 1.0f;
    	if (mapObject.getProperties().containsKey("weightMul")){
    		weightMul = (Float)mapObject.getProperties().get("weightMul");
    	}
    	
    	float damping = 0.5f;
    	if (mapObject.getProperties().containsKey("damping")){
    		damping = (Float)mapObject.getProperties().get("damping");
    	}
    	
        float rotation = ((TiledMapTileMapObject)mapObject).getRotation();

        // Both rope textures are queued with the asset manager before the chain and its Rope are
        // built.
        MelleTiaGame.assetManager.loadTexture("ropePart.png", "rope");
        MelleTiaGame.assetManager.loadTexture("ropeEnd.png", "ropeEnd");

        Body[] bodies = this.createRopeBodies(ropeX, ropeY, ropeHeight / 100f, ropeWidth / 100f, spacing / 100f, rotation, segmentCount, collisions, weightMul, damping);
        
        Rope rope = new Rope(bodies, ropeWidth, spacing);
        
        this.layers[layer].add(rope);
        // Registered under the map id so connectRopeEnds can later find the rope and tie its ends.
        pilesById.put((Integer)mapObject.getProperties().get("id"), rope);
    }

    
	/**
	 * Routes one trigger to whatever owns groupId: a registered actor, a joint, or the object
	 * stored on a body, and then resets triggerId.
	 */
	void activatePart(int groupId, boolean detach, boolean reverse, float speed, int triggerId) {
    
    	// done is true only when timersById handles the id; in the joint branches it is reused to
    	// mean that the motor was retuned, which skips the toggle.
    	boolean done = timersById.containsKey(groupId);
    	if (done){
    		Timer timer = timersById.get(groupId);
          	timer.toggle();
    	} else if (foldPlatformsById.containsKey(groupId)){
    		FoldPlatform platform = foldPlatformsById.get(groupId);
    		platform.refold();
        } else if (spikeTrapsById.containsKey(groupId)){
    		spikeTrapsById.get(groupId).cycle();
    	} else if (flamesById.containsKey(groupId)){
    		FlameJet flame = flamesById.get(groupId);
    		flame.togglePause();
        } else if (lampsById.containsKey(groupId)){
    		Lamp lamp = lampsById.get(groupId);
    		lamp.toggle();
        } else if (picturesById.containsKey(groupId)){
    		AttachedSprite picture = picturesById.get(groupId);
    		picture.visible = !picture.visible;
        } else {


	        Joint joint = jointsById.get(groupId);
	        
	        if (joint != null) {
	            // Detaching frees the body's rotation when it is fixed, then removes the
	            // joint from the world and from the map, so it cannot be retuned later.
	            if (detach) {
	                Body body = bodiesById.get(groupId);
	                if (body != null) {
	                    if (body.isFixedRotation())
	                        body.setFixedRotation(false);
	                }
	                
	                world.destroyJoint(joint);
	                jointsById.remove(groupId);
	                
	            } else if (joint.getClass() == RevoluteJoint.class){
	                Body body = bodiesById.get(groupId);
	                if (body != null) {
	                    if (body.isFixedRotation())
	                        body.setFixedRotation(false);
	                }
	                
	                // Example: with the motor on and speed 2, the motor speed doubles and done becomes true,
	                // so nothing is toggled; with speed -1 and reverse false, done stays false and
	                // enableMotor flips it, which makes a negative speed a pure toggle.
	                if (speed >= 0){
	                    if (((RevoluteJoint)joint).isMotorEnabled()){
	                        ((RevoluteJoint)joint).setMotorSpeed(((RevoluteJoint)joint).getMotorSpeed() * speed);
	                    }
	                }
	                
	
	                if (reverse){
	                    if (((RevoluteJoint)joint).isMotorEnabled()){
	                        ((RevoluteJoint)joint).setMotorSpeed(-((RevoluteJoint)joint).getMotorSpeed());
	                    }
	                }
	                
	                // Retuning only counts as done when the motor is on; with it off, the same call
	                // flips it instead.
	                if (reverse || speed >= 0){
	                    if (((RevoluteJoint)joint).isMotorEnabled()){
	                        done = true;
	                    }
	                }
	                if (!done)
	                	((RevoluteJoint)joint).enableMotor(!((RevoluteJoint)joint).isMotorEnabled());
	
	            } else if (joint.getClass() == PrismaticJoint.class){
	                // Prismatic joints follow the same speed, reverse and toggle rules, but skip
	                // the body step that the revolute branch performs.
	                if (speed >= 0){
	                    if (((PrismaticJoint)joint).isMotorEnabled()){
	                        ((PrismaticJoint)joint).setMotorSpeed(((PrismaticJoint)joint).getMotorSpeed() * speed);
	                    }
	                }
	                
	
	                if (reverse){
	                    if (((PrismaticJoint)joint).isMotorEnabled()){
	                        ((PrismaticJoint)joint).setMotorSpeed(-((PrismaticJoint)joint).getMotorSpeed());
	                    }
	                }
	                
	                if (reverse || speed >= 0){
	                    if (((PrismaticJoint)joint).isMotorEnabled()){
	                        done = true;
	                    }
	                }
	                if (!done)
	                	((PrismaticJoint)joint).enableMotor(!((PrismaticJoint)joint).isMotorEnabled());
	            }
	        } else {
	            // Without a joint, the body's getUserData() value picks the action: moving objects toggle
	            // movement, enemies toggle active, and body sprites toggle visibility; unknown ids
	            // and other types do nothing.
	            Body body = bodiesById.get(groupId);
	            if (body != null) {
	                Object o = body.getUserData();
	                
	                if (o instanceof PathPlatform)
	                	((PathPlatform)o).toggleMoving();
	                else if (o instanceof PathMover)
	                	((PathMover)o).toggleMoving();
	                else if (o instanceof Zombie)
	                	((Zombie)o).alive = !((Zombie)o).alive;
	                else if (o instanceof SkeletonEnemy)
	                	((SkeletonEnemy)o).active = !((SkeletonEnemy)o).active;
	                else if (o instanceof HauntedGhost)
	                	((HauntedGhost)o).enabled = !((HauntedGhost)o).enabled;
	                else if (o instanceof BodySprite)
	                	((BodySprite)o).enabled = !((BodySprite)o).enabled;
	            }
	        }
        }
        

        // Runs on every call, whichever branch handled the id and also when none did.
        resetTrigger(triggerId);
    }

	/**
	 * Creates a joint from the body with this object's id to the connectto target, which is
	 * searched among anchors, then bodies, then groundBody, so a target id that is not found still
	 * gets pinned.
	 */
	void addRevoluteJoint(MapObject mapObject) {
		int id = (Integer)mapObject.getProperties().get("id");
	    Body bodyA = bodiesById.get(id);
        if (mapObject.getProperties().containsKey("connectto")){
	    	int connectToId = (Integer)mapObject.getProperties().get("connectto");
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
					connectBody = this.groundBody;
				} 
				
	    		if (connectBody != null) {
		    		RevoluteJointDef def = new RevoluteJointDef();
		    		
		    		// With groundBody as the target, it is passed first and bodyA second;
		    		// otherwise bodyA comes first. Both use bodyA's getWorldCenter() point.
		    		if (connectBody == this.groundBody)
		    			def.initialize(connectBody, bodyA, bodyA.getWorldCenter());
		    		else
		    			def.initialize(bodyA, connectBody, bodyA.getWorldCenter());
		    		
		            def.collideConnected = false;
		            
		        	if (mapObject.getProperties().containsKey("motor"))
		        		def.enableMotor = (Boolean)mapObject.getProperties().get("motor");
		         
		        	 
		        	if (mapObject.getProperties().containsKey("motorspeed")){
		        		def.motorSpeed = (Float)mapObject.getProperties().get("motorspeed");
			        }
		        	if (mapObject.getProperties().containsKey("motorpower"))
		        		def.maxMotorTorque = (Float)mapObject.getProperties().get("motorpower");
		
		        	// When the motor property is true, setAwake(true) is called on bodyA before the joint
		        	// is built.
		        	if (def.enableMotor)
		        		bodyA.setAwake(true);
		        	

		        	if (mapObject.getProperties().containsKey("enablelimit"))
			    		def.enableLimit = (Boolean)mapObject.getProperties().get("enablelimit");
			 
		        	float upLimit  = 0;
		        	if (mapObject.getProperties().containsKey("uplimit")){
		        		upLimit = (Float)mapObject.getProperties().get("uplimit");
		        	}
		        	float downLimit  = 0;
		        	if (mapObject.getProperties().containsKey("downlimit")){
		        		downLimit = (Float)mapObject.getProperties().get("downlimit");
		        	}
		        	def.upperAngle = upLimit;
		        	def.lowerAngle = downLimit;
			 
		        	def.collideConnected = false;
					Joint joint = world.createJoint(def);
					
					// Stored under this object's own id, so activatePart with that id can retune
					// or detach it.
					jointsById.put((Integer)mapObject.getProperties().get("id"), joint);

	    		}
	     	}

		}	
 	}
	
	
	/**
	 * Like addRevoluteJoint, but only anchors give a motor-capable joint at the anchor's stored
	 * offset; a plain body target instead gets a weld joint at bodyA's getWorldCenter() point, and a
	 * connectto of 0 or below adds nothing.
	 */
	void attachThorns(MapObject mapObject){
		int id = (Integer) mapObject.getProperties().get("id");
	    Body bodyA = bodiesById.get(id);
        if (mapObject.getProperties().containsKey("connectto")){
	    	int connectToId = (Integer)mapObject.getProperties().get("connectto");
	    	if (connectToId > 0){
	    		BodyOffset bo = anchors.get(connectToId);
	    		
	    		Body connectBody = null;
				if (bo != null)
					connectBody = bo.getBody();
		
				if (connectBody != null) {
		    		RevoluteJointDef def = new RevoluteJointDef();
		    		
		    		def.initialize(bodyA, connectBody, bo.getOffset());
		            def.collideConnected = false;
		            
		        	if (mapObject.getProperties().containsKey("motor"))
		        		def.enableMotor = (Boolean)mapObject.getProperties().get("motor");
		         
		        	 
		        	if (mapObject.getProperties().containsKey("motorspeed")){
		        		def.motorSpeed = (Float)mapObject.getProperties().get("motorspeed");
			        }
		        	if (mapObject.getProperties().containsKey("motorpower"))
		        		def.maxMotorTorque = (Float)mapObject.getProperties().get("motorpower");
		
		        	if (def.enableMotor)
		        		bodyA.setAwake(true);
		        	

		        	if (mapObject.getProperties().containsKey("enablelimit"))
			    		def.enableLimit = (Boolean)mapObject.getProperties().get("enablelimit");
			 
		        	float upLimit  = 0;
		        	if (mapObject.getProperties().containsKey("uplimit")){
		        		upLimit = (Float)mapObject.getProperties().get("uplimit");
		        	}
		        	float downLimit  = 0;
		        	if (mapObject.getProperties().containsKey("downlimit")){
		        		downLimit = (Float)mapObject.getProperties().get("downlimit");
		        	}
		        	def.upperAngle = upLimit;
		        	def.lowerAngle = downLimit;
			 
					Joint joint = world.createJoint(def);
					
					jointsById.put((Integer)mapObject.getProperties().get("id"), joint);

				    
		        } else {
		        	// Reached when no anchor exists for the id; an unknown body id leaves the
		        	// object unconnected.
		        	Body weldBody = bodiesById.get(connectToId);
		        	
		    		if (weldBody != null) {
		    			WeldJointDef def = new WeldJointDef();
		    			
		    			def.collideConnected = false;
		    			def.initialize(bodyA, weldBody, bodyA.getWorldCenter());
		    	        Joint pj = world.createJoint(def);
		    			
		    	        jointsById.put((Integer)mapObject.getProperties().get("id"), pj);
		    		}
		        }
	 		}
		}	    		
	}
	
	/**
	 * Builds a dynamic box body with a sprite, sized from the map's full width and height.
	 */
	void loadLever(MapObject mapObject, int layer) {

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        float rotation = 0;
        TextureRegion image = null;
        
        if (mapObject.getClass() == TiledMapTileMapObject.class){
        	TiledMapTileMapObject imageObject  = (TiledMapTileMapObject)mapObject;
            image = imageObject.getTextureRegion();
            rotation = imageObject.getRotation();
        }

        float x = (Float)mapObject.getProperties().get("x") / 100f;
    	float y = (Float)mapObject.getProperties().get("y") / 100f;

        // Halved first: the shape takes half-extents, and BodySprite receives these halves
        // unscaled.
        float width = ((Float) mapObject.getProperties().get("width")) / 2;
        float height = ((Float) mapObject.getProperties().get("height")) / 2;

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 100f, height / 100f);
        fixtureDef.shape  = shape;

        float weightMul = 1.0f;
    	if (mapObject.getProperties().containsKey("weightMul")){
    		weightMul = (Float)mapObject.getProperties().get("weightMul");
    	}
    	
    	float frictionMul = 1.0f;
    	if (mapObject.getProperties().containsKey("frictionMul")){
    		frictionMul = (Float)mapObject.getProperties().get("frictionMul");
    	}
    	
        fixtureDef.friction = 0.5f * frictionMul;
        // Example: a 100 by 60 object gives halves 50 and 30, so 50 * 30 / 2000 * 45 = 33.75,
        // times weightMul; the other value is 0.5 scaled by frictionMul.
        fixtureDef.density = width * height / 2000f * 45 * weightMul;
        
        fixtureDef.restitution = 0.1f;
        fixtureDef.filter.categoryBits = 1 << 5;
        // Bit 5 goes in one field, and bits 8, 6, 5 and 3 (value 360) go in the other.
        fixtureDef.filter.maskBits = (1 << 8) | (1 << 6) | (1 << 5) | (1 << 3);
    	
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");

        body.setGravityScale(0);
        body.setFixedRotation(false);
        body.setAwake(false);
        placeRotatedBody(body, x, y, width / 100f, height / 100f, rotation);
        
        // shape.dispose() is called only after body.createFixture() has used fixtureDef; the shape is not touched
        // again.
        shape.dispose();
        
        Entity sprite = new BodySprite(body, width, height, image);

        this.layers[layer].add(sprite);
        
        body.setUserData(sprite);

        bodiesById.put((Integer)mapObject.getProperties().get("id"), body);
	}
	

	/**
	 * Restarts the level music and runs handleAttempt for a win, then sets levelTitleTime and resultDelay back to their
	 * starting values (4 and 0).
	 */
	public void showWinResult() {
		game.restartLevelMusic();
		handleAttempt(true);
		levelTitleTime = 4f;
		resultDelay = 0;
	}


	/**
	 * Hangs the body with this id on a spring joint, pinned either to a movewith body or to a new
	 * connect point, and optionally adds an AngleTracker.
	 */
	void loadLeverSpring(MapObject mapObject) {
	    int groupId  = (Integer)mapObject.getProperties().get("id");
	    Body body = bodiesById.get(groupId);
        
	    float width = (Float)(mapObject.getProperties().get("width"));
        float height = (Float)(mapObject.getProperties().get("height"));

    	// Example: height 80 gives the local point (0, -0.4), half the height below the body
    	// origin in physics units, passed through body.getWorldPoint().
    	Vector2 p = body.getWorldPoint(new Vector2(0, -height / 2 / 100f));
        

        int moveId = -1;
    	if (mapObject.getProperties().containsKey("movewith")){
    		moveId = (Integer)mapObject.getProperties().get("movewith");
    	}
    

    	Body otherBody = null;
    	if (moveId >= 0)
            otherBody = bodiesById.get(moveId);
    	
        // When no movewith body is found, a connect point is added at p and its body is taken from
        // anchors under lastConnectPointId.
        if (otherBody == null) {
        	this.addConnectPoint(p.x, p.y, lastConnectPointId + 1000, -1);
        	otherBody = this.anchors.get(lastConnectPointId).getBody();
        }
    	
        float springPower = 1;
    	if (mapObject.getProperties().containsKey("springpower")){
    		springPower = (Float)mapObject.getProperties().get("springpower");
    	}
		float leftAngle = 0;
		if (mapObject.getProperties().containsKey("leftangle")){
			leftAngle = (Float)mapObject.getProperties().get("leftangle");
		}
		float rightAngle = 0;
		if (mapObject.getProperties().containsKey("rightangle")){
			rightAngle = (Float)mapObject.getProperties().get("rightangle");
		}
		
        // createSpringJoint receives the angles in radians, while setRange below keeps the degree values
        // from the map.
        createSpringJoint(body, groupId, otherBody, p, (float)Math.toRadians(leftAngle), (float)Math.toRadians(rightAngle), springPower);
        
        if (mapObject.getProperties().containsKey("connectto")){
 			int otherId = (Integer)mapObject.getProperties().get("connectto");
 			
 			boolean reverse = false;
 			if (mapObject.getProperties().containsKey("reverse"))
 				reverse = (Boolean)mapObject.getProperties().get("reverse");
 			
 			
 			// needsReset is true only when rightangle is absent or 0.
 			boolean needsReset = rightAngle == 0;
 			
        	AngleTracker tracker = new AngleTracker(body, otherId, reverse, needsReset);
            // lastState keeps this spring's own id, while otherId names the connectto target.
            tracker.lastState = groupId;
            
        	if (mapObject.getProperties().containsKey("destroy"))
        		tracker.flag = (Boolean)mapObject.getProperties().get("destroy");
            
        	if (mapObject.getProperties().containsKey("unclicktrigger"))
        		tracker.index = (Integer)mapObject.getProperties().get("unclicktrigger");

        	tracker.setRange(leftAngle, rightAngle);

 			this.angleTrackers.add(tracker);
 		}
		
        
        
	}

	
	/**
	 * Maps the Trigger fields onto activatePart: targetId is the group, destroy means detach, and
	 * unclickTrigger is the trigger to reset.
	 */
	void applyAction(Trigger trigger) {
 		activatePart(trigger.targetId, trigger.destroy, trigger.reverse, trigger.speedMul, trigger.unclickTrigger);
 	}
	
	/**
	 * Handles the trigger events collected by the contact listener since the last call, then
	 * clears them.
	 */
	void handleTriggerEvents() {
		
		Array<WorldContactListener.TriggerEvent> events = contactListener.getTriggerEvents();
		if (events.size > 0){
			for (int i = 0; i < (events.size); i++) {
				
				Trigger trigger = events.get(i).trigger;
				
				int groupId = trigger.contactBodyId;
				// An event fires when its contactBodyId is negative or names no known body, or when
				// the contacting body is exactly that body, so body-bound triggers ignore other
				// contacts.
				if (groupId < 0 || !bodiesById.containsKey(groupId) || events.get(i).body == bodiesById.get(trigger.contactBodyId)){
					// A trigger that is both clicked and oneClick is skipped; any other one fires and
					// is then marked clicked.
					if (!trigger.clicked || !trigger.oneClick){
						if (events.get(i).body != null){
							events.get(i).body.setAwake(true);
						}
		                
		        		applyAction(trigger);
		        		resetTrigger(trigger.unclickTrigger2);
		        		trigger.clicked = true;
					}
				}
			}
		}
		
		// Cleared even when nothing fired, so no event is processed twice.
		contactListener.clearTriggers();
	}
	



	
	/**
	 * Builds a moving platform body whose shape can be trimmed at each end by startdx and enddx.
	 */
	void loadThorns(MapObject mapObject, int layer){
    
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        float rotation = 0;
        TextureRegion image = null;
        
        if (mapObject.getClass() == TiledMapTileMapObject.class){
        	TiledMapTileMapObject imageObject  = (TiledMapTileMapObject)mapObject;
            image = imageObject.getTextureRegion();
            rotation = imageObject.getRotation();
        }

        float x = (Float)mapObject.getProperties().get("x") / 100f;
    	float y = (Float)mapObject.getProperties().get("y") / 100f;

        float width = ((Float) mapObject.getProperties().get("width")) / 2;
        float height = ((Float) mapObject.getProperties().get("height")) / 2;

        float startDx = 0;
    	if (mapObject.getProperties().containsKey("startdx")){
    		startDx = (Float)mapObject.getProperties().get("startdx");
    	}
        float endDx = 0;
    	if (mapObject.getProperties().containsKey("enddx")){
    		endDx = (Float)mapObject.getProperties().get("enddx");
    	}
    	


        
    	// A connectto property makes the body dynamic so that joints can move it; without one it
    	// is kinematic.
    	if (mapObject.getProperties().containsKey("connectto")){
        	bodyDef.type = BodyDef.BodyType.DynamicBody;
    	} else {
            bodyDef.type = BodyDef.BodyType.KinematicBody;
    	}
            
        float weightMul = 1.0f;
    	if (mapObject.getProperties().containsKey("weightMul")){
    		weightMul = (Float)mapObject.getProperties().get("weightMul");
    	}
        

        float friction = 0.8f;

        // Example: width 400 (half 200), startdx 40 and enddx 20 give theWidth 2.0 - 0.2 - 0.1 =
        // 1.7 and shift x by 0.4; the shape height is 80% of the half height.
        float theX = x + startDx / 100f;

        float theHeight = (height * 0.8f) / 100f;
        float theWidth = width/100f - startDx / 2 / 100f - endDx / 2/ 100f;

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(theWidth, theHeight);
        fixtureDef.shape = shape;

    	int z = 5;
        fixtureDef.filter.categoryBits = (short) (1 << z);
        fixtureDef.friction = friction;
        // Density uses the untrimmed halves, so trimming the ends does not change this value.
        fixtureDef.density = width * height / 9000f * weightMul;
        fixtureDef.restitution = 0.1f;
    	
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("shipi");

        body.setFixedRotation(false);
        body.setAwake(false);
        
        placeRotatedBody(body, theX, y, theWidth, height / 100f, rotation);

        shape.dispose();
        
        BodySprite sprite = new BodySprite(body, width, height, image);
        // Sprite visibility is taken from mapObject.isVisible(), and activatePart can toggle it later
        // through the body branch.
        sprite.enabled = mapObject.isVisible();
        this.layers[layer].add(sprite);
        
        body.setUserData(sprite);
        bodiesById.put((Integer)mapObject.getProperties().get("id"), body);
	}
    /*
     * Turns objects from a tiled map into physics bodies: it reads each object's size and position
     * from its properties, builds shapes and fixtures in the shared `world`, wraps each body in an
     * enemy or ball entity, adds that entity to the `layers` bag for its layer, and records the body
     * in `bodiesById` under the object's "id". `computeBounds` scans tile cells to set `maxX` and
     * `fallLimit`. `processObjects` routes typed objects to joint, timer and trigger handlers.
     * `LivesRewardListener` turns a rewarded ad into extra lives, a level skip or a ball rescue, using
     * the same screen flags the game loop reads.
     */
    void createJoint(int id, Body body1, Body body2, Vector2 anchor)
	{
		RevoluteJointDef jointDef = new RevoluteJointDef();
		// With `collideConnected` false, the two joined bodies do not collide with each other;
		// `anchor` is the shared pivot handed to `initialize`.
		jointDef.collideConnected = false;
		jointDef.initialize(body1, body2, anchor);
		world.createJoint(jointDef);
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
		body.createFixture(fixtureDef).setUserData("enemy");
		body.setFixedRotation(true);
		body.setAwake(true);
		shape.dispose();

		MelleTiaGame.assetManager.loadSound("sounds/skelet.mp3", "skeletdead");
		MelleTiaGame.assetManager.loadSpriter("Monsters/skeleton/skeleton.scml", "skeleton");
		SkeletonEnemy skeleton = new SkeletonEnemy(body, bodyWidth, bodyHeight);

		float speed = 0;
		if (object.getProperties().containsKey("movex"))
			speed = (Float) object.getProperties().get("movex") /100;

		// The bone texture is loaded only for skeletons that have a "shoot" key. The delay and
		// range keys are read only inside this block, and "shootlength" is scaled by 100 like
		// positions.
		if (object.getProperties().containsKey("shoot")){
			skeleton.active = (Boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/skeleton/ammo-bone.png", "bone");
			if (object.getProperties().containsKey("shoottime"))
				skeleton.minThrowDelay = (Float) object.getProperties().get("shoottime");
			if (object.getProperties().containsKey("laughtime"))
				skeleton.maxThrowDelay = (Float) object.getProperties().get("laughtime");
			if (object.getProperties().containsKey("shootlength"))
				skeleton.attackRange = (Float) object.getProperties().get("shootlength")/100;
		}

		if (object.getProperties().containsKey("sit"))
			skeleton.canSit = (Boolean) object.getProperties().get("sit");

		// Defaults to 1 when "time" is absent; with speed defaulting to 0, `launch` gets 0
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

		skeleton.body2 = world.createBody(def2);
		skeleton.body2.createFixture(fixtureDef2).setUserData("enemy");
		skeleton.body2.setFixedRotation(true);
		skeleton.body2.setAwake(true);
		skeleton.body2.setActive(false);
		// Both bodies point back to the same `SkeletonEnemy`, so a contact on either body resolves
		// to one entity.
		skeleton.body2.setUserData(skeleton);
		shape2.dispose();

		skeleton.launch(speed, 0, time, batch);


		// A flipped map object is mirrored only when it has no horizontal speed.
		if (((TiledMapTileMapObject)object).isFlipHorizontally() && speed == 0)
			skeleton.flipDirection();

		if (object.getProperties().containsKey("moonwalk") && (Boolean) object.getProperties().get("moonwalk"))
            skeleton.resetAnimation();

		layers[layerId].add(skeleton);
		body.setUserData(skeleton);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}

	class LivesRewardListener extends AdsService.RewardCallback {
		@Override
		public void onReward(String rewardType, int amount) {
            // Any reward clears `canSkip` until `onAdReady` sets it again. The banner is shown
            // when `showBannerInGame` is on; otherwise `hideBannerAds` is called.
            canSkip = false;
            if (game.showBannerInGame)
                game.showBannerAds();
            else
                game.hideBannerAds();
			// There are three outcomes. A pending `activeEvent` grants one life and saves the settings.
			// Otherwise, if lives remain, two lives are granted. With no lives left, one life is
			// restored and the player either skips the level or is rescued.
			if (activeEvent != null) {
				addExtraLives(1);
				game.trackEvent("runnerball2", "take_live", "take_live");
				activeEvent = null;
				saveSettings();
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
                    livesCountLabel.setText("" + game.numLives);
					game.saveLifeSettings();
					// Moves the health icon onto `healthFrames[4]`, so that array needs at least five
					// layers.
					healthIcon.setRegion(healthFrames[4]);
					game.pauseMusic();
					if (loadingShown && resultShown) {
						// The skip happens only when a next level exists: at levelIndex 3 with 5
						// levels it goes on, at levelIndex 4 it does not. The second test always
						// holds when the first does.
						if (game.numLives > 0 && levelIndex + 1<game.getMaxLevels()
								&& levelIndex<game.getMaxLevels()) {
							game.recordLevelResult(levelIndex,0,(byte)0 ,1);
							game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
							levelIndex = levelIndex + 1;
							pausePanelOpen = false;
							nextLevelPending = true;
							game.checkRewardedReady();
						}
					}
					else
					{
						canRespawn = true;
						resultShown = false;
						game.hideBannerAds();
						pausePanelOpen = false;
						game.trackEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
						contactListener.clearGroundState();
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
		public void onAdReady() {
			// Pairs with `onReward`: skipping is offered only after an ad has loaded.
			canSkip = true;
		}
	}

	void computeBounds(TiledMapTileLayer tileLayer) {
		// Loop counters are floats and are cast to int for `getCell`. Only cells holding a tile
		// affect the bounds.
		for (float yTile = 0; yTile < tileLayer.getHeight(); yTile++) {
			for (float xTile = 0; xTile < tileLayer.getWidth(); xTile++) {
				TiledMapTileLayer.Cell cell = tileLayer.getCell((int) xTile, (int) yTile);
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
		MapLayers mapLayers = tiledMap.getLayers();
		for (int i=0; i < mapLayers.getCount(); i++) {
			for (MapObject object : mapLayers.get(i).getObjects()) {
				// Objects without a "type" key, or with a type other than the three listed, are
				// skipped. The value must be a String.
				if (object.getProperties().containsKey("type")) {
					String type = (String) object.getProperties().get("type");
					if (type.equals("gear"))
						addGearJoint(object);
					else if (type.equals("timer"))
						loadTimer(object);
					else if (type.equals("killtrigger"))
						linkKillTrigger(object);
				}
			}
		}
	}

	void spawnBall(MapObject object, int layerId)
	{
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// We set our body to dynamic, for something like ground which doesnt move we would set it to BodyType.StaticBody
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		Body body;

		float x = (Float)object.getProperties().get("x")/100;
		float y = (Float)object.getProperties().get("y")/100;
		float bodyWidth = ((float)object.getProperties().get("width"))/2f;
		// The circle is placed the same way as boxes: width 60 gives radius 0.3 and a centre at (x
		// + 0.3, y + 0.3).
		bodyDef.position.set(x + bodyWidth/100,y + bodyWidth/100);
		CircleShape shape = new CircleShape();
		shape.setRadius(bodyWidth/100);
		fixtureDef.shape = shape;

		fixtureDef.filter.categoryBits = 0x20;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = 0.1f;
		// The high restitution with low density makes the ball light and bouncy. No mask is set
		// here, unlike the enemies.
		fixtureDef.restitution=0.9f;

		body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("ball");
		body.setFixedRotation(false);
		body.setAwake(true);

		bodiesById.put((Integer) object.getProperties().get("id"), body);
		shape.dispose();

		// The ball draws on the layer carried by its `TiledMapTileMapObject` rather than on a layer chosen
		// here.
		TextureRegion region = ((TiledMapTileMapObject)object).getTextureRegion();
		Beachball ball = new Beachball(body, bodyWidth, region);

		layers[layerId].add(ball);

		body.setUserData(ball);
	}

	void spawnSpider(MapObject object, int layerId)
	{
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// We set our body to dynamic, for something like ground which doesnt move we would set it to BodyType.StaticBody
		bodyDef.type = BodyDef.BodyType.DynamicBody;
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
		bodyDef.position.set(x + bodyWidth/100,y + bodyHeight/100);

		body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("spider");
		body.setFixedRotation(true);
		body.setAwake(true);
		shape.dispose();

		int combineRatio = 1;
		if (object.getProperties().containsKey("color"))
			combineRatio = (Integer) object.getProperties().get("color");
		// Simple graphics forces the spider's `frameIndex` to 0 and sizes the model pool at 1
		// instead of 200.
		if (game.lowGraph)
			combineRatio = 0;
		int count = 1;
		if (!game.lowGraph)
			count = 200;

		MelleTiaGame.assetManager.loadSpriter("Monsters/spider/spider.scml", "spider");
		SpiderEnemy spider = new SpiderEnemy(body, bodyWidth, bodyHeight);

		float speed = 0;
		if (object.getProperties().containsKey("movex"))
			speed = (Float) object.getProperties().get("movex") /100;

		if (object.getProperties().containsKey("shoot")){
			// The web texture is loaded whenever "shoot" is present, even if its value is false.
			spider.aggressive = (Boolean) object.getProperties().get("shoot");
			MelleTiaGame.assetManager.loadTexture("Monsters/spider/web_projectile.png", "web");
		}

		if (object.getProperties().containsKey("trup"))
			spider.collidable = (Boolean) object.getProperties().get("trup");

		spider.variant = combineRatio;

		if (object.getProperties().containsKey("haunt"))
			spider.loops = (Boolean) object.getProperties().get("haunt");

		float time = 1;
		if (object.getProperties().containsKey("time"))
			time = (Float) object.getProperties().get("time");
		spider.launch(speed, 0, time, batch);
		if (((TiledMapTileMapObject)object).isFlipHorizontally() && speed == 0)
			spider.flipDirection();

		layers[layerId].add(spider);
		body.setUserData(spider);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}
}
