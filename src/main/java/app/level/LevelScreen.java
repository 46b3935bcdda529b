/*
 * Builds the physics side of a level screen: map objects given in pixels become Box2D shapes and
 * bodies, with every coordinate divided by 100. Each spawned creature is wrapped in an entity
 * object, added to one of the layers arrays and linked to its body through user data. Many maps
 * are keyed by the map's integer "id" property, so objects created later can find bodies and
 * actions created earlier. The spawners need world, layers and tweenManager set before they run.
 * The boss spawner writes shared trigger fields that its listener reads back later.
 */
package app.level;

import c1.j_2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import e1.n_2;

import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.AnimState;
import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.Bat;
import app.melletia.enemy.Bee;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.Butterfly;
import app.melletia.enemy.Button;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.Coin;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FinishFlag;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.GameRef;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.MovingSprite;
import app.melletia.enemy.Path;
import entities.PlayerBall;
import app.melletia.enemy.Rope;
import app.melletia.enemy.Spider2;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.WalkingEnemy;

import gameplay.Audio;
import gameplay.LevelCamera;

import java.util.HashMap;
import java.util.Map;

import k1.l_2;
import k1.m_2;

import map.Stage;
import map.TmxMap;

import r1.h_2;

import app.game.GameScreenStack;
import app.game.WorldContactListener;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;

public class LevelScreen extends BaseScreen {

    /**
     * A plain holder of two end points and a length; nothing here keeps length in step with start
     * and end.
     */
    static class Segment {
        m_2 start;
        m_2 end;
        float length;
    }
    r1.e_2 dialogGroup;
    l_2 levelBounds;
    l_2 cameraBounds;
    WorldContactListener contactListener;
    m_2 tempVector;
    AlignedText scoreLabel;
    f_2 buttonPause;
    f_2 buttonAttack;
    y0.b_2 backgroundTexture;
    f_2 buttonJump;
    f_2 buttonPanel;
    f_2 jumpButton;
    MovingSprite[] gameOverSprites;
    f_2[] arrowSprites;
    f_2 endMarker;
    AlignedText goalActor;
    private Stage entityRenderer;
    private float tileSize;
    private TmxMap tiledMap;
    private PlayerBall moveTarget;
    LevelCamera camera4;
    f_2 gameOverButton;
    f_2 buttonKill;
    f_2 stageImage;
    f_2 labelBasket;
    private World world;
    i_2[] animations;
    private com.badlogic.gdx.physics.box2d.b_2 debugRenderer;
    f_2 ropeSprite;
    j_2 viewport;
    f_2 allTextImage;
    Body groundBody;
    f_2 cloudSprite;
    AlignedText pauseLabel;
    n_2 leftButton;
    f_2 attackButton;
    f_2[] lifeSprites;
    n_2 background;
    f_2 backSprite;
    AlignedText winLabel;
    AlignedText[] actorArray;
    f_2 actionButton;
    Segment[] gameOverLayouts;
    Body playerBody;
    private v1.a_2<Entity>[] layers;
    float cameraShift;
    Body ballBody;
    f_2[] starSprites;
    m_2[] pathPoints;
    AlignedText[] coinLabels;
    AlignedText statusLabel;
    t1.b_2[] spriteAnimations;
    f_2 cancelButton;
    AlignedText tipText;
    float gravityY;
    AlignedText coinActor;
    AlignedText groundActor;
    AlignedText ceilingLabel;
    AlignedText coinLabel;
    AlignedText coinLabel2;
    AlignedText backEffect;
    int spritesLayerIndex;
    AlignedText levelText;
    r1.e_2 hudGroup;
    h_2 uiStage = new h_2(new x1.b_2(MelleTiaGame.worldWidth, 853.0F));
    boolean checkpointReached = false;
    boolean isWon = false;
    boolean dead = false;
    boolean finished2 = false;
    HealthTimerWidget dialog = null;
    boolean adShown = false;
    int buttonbackIndex = -1;
    boolean dirty = false;
    boolean ballDropped = false;
    boolean bonusCollected = false;
    int ballCount = 0;
    boolean bonusCollected2 = false;
    int attempts = 0;
    boolean fullRestart = false;
    int bounceCount = 0;
    boolean ballLaunched = false;
    boolean bossActive = false;
    /**
     * Set by spawnSpiderBoss to the boss it creates and null until then; a second boss spawn
     * replaces the first.
     */
    WalkingEnemy checkpoint = null;
    /**
     * Holds the boss's "hittrigger" action id; it stays -1 when the map gives none, and the boss
     * listener skips negative values.
     */
    int coinsLeft = -1;
    int hitTrigger2 = -1;
    int eventIndex = -1;
    /**
     * Holds the boss's "hittrigger2" action id, which the boss listener applies only while the
     * spider is in phase 2.
     */
    int finishIndex = -1;
    int checkpointCount = 0;
    float elapsedTime = 0f;
    private v1.a_2<Coin> bodiesToRemove = new v1.a_2<>();
    private v1.a_2<Lamp> bulletsToRemove = new v1.a_2<>();
    private v1.a_2<Butterfly> crates = new v1.a_2<>();
    Map<Integer, Lamp> blocksById = new HashMap<Integer, Lamp>();
    Map<Integer, FlameJet> actorsById = new HashMap<Integer, FlameJet>();
    Map<Integer, SpikeTrap> createLamp = new HashMap<Integer, SpikeTrap>();
    Map<Integer, FoldPlatform> boxesById = new HashMap<Integer, FoldPlatform>();
    Map<Integer, Path> paths = new HashMap<Integer, Path>();
    private v1.a_2<ExtraLifePickup> bumpers = new v1.a_2<>();
    int activeIndex2 = -1;
    private v1.a_2<AnimatedEnemy> hazards = new v1.a_2<>();
    Audio audio = null;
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
    String[] actionLabels = {
            game.getLocalizedString("moveStr"),
            game.getLocalizedString("attackStr"),
            game.getLocalizedString("jumpStr")
    };
    boolean directionLocked = false;
    boolean attackReady = false;
    float aimAngle = 45;
    int jumpCount = 0;
    byte difficulty = 0;
    int balloonCount = 0;
    int score = 0;
    int countdownStep = 4;
    int activeIndex = -1;
    float shakeTime = 0;
    float accumulatedTime = 0;
    boolean cameraLocked = false;
    boolean hasShield = false;
    float dragDistance = 0;
    m_2 velocity = new m_2();
    float distanceTravelled = 0;
    Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();
    /**
     * Filled by spawnFlyingMonster and spawnSpiderBoss under the map's "id"; a repeated id
     * replaces the earlier body.
     */
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
    Map<Integer, Rope> pilesById = new HashMap<Integer, Rope>();
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
    Map<Integer, AttachedSprite> chains = new HashMap<Integer, AttachedSprite>();
    /**
     * Read by the boss listener with the hittrigger ids, so actions registered here must share ids
     * with those properties.
     */
    Map<Integer, AnimState> buttonsById = new HashMap<Integer, AnimState>();
    Map<Integer, Cooldown> actorMap = new HashMap<Integer, Cooldown>();
    Map<Integer, GameRef> gearsById = new HashMap<Integer, GameRef>();
    private v1.a_2<Checkpoint> checkpoints = new v1.a_2<>();
    private int attackCharges = 0;
    private v1.a_2<FinishFlag> movingItems = new v1.a_2<>();
    boolean zonesEnabled = true;
    private v1.a_2<AngleTracker> actorGroupList = new v1.a_2<>();
    private Map<Integer, Button> animationMap = new HashMap<Integer, Button>();
    boolean skipEnabled = true;
    boolean inRescueMode = false;
    boolean cutscene = false;
    float maxPull = 4;
    float speedLimit = -1;
    boolean spikeHit = false;
    int lastStarCount = 0;
    float failTimer = 0;
    float physicsScale = 1;
    float gravity2Y = -2;
    boolean canSkip = false;
    float levelWidth = 0;
    float maxX = 0;
    float fallLimit = 1280;
    float elapsedTime2 = 0;
    float spinSpeed = 1;
    Renderer.ViewState activeJoint = null;
    boolean finished = false;
    float timeStep = 1.0f / 60.0f;
    float accumulator = 0f;
    int activeCheckpoint = -1;
    long lastShotTime = 0;
    int bonusCounter;
    float checkpointY;

    public LevelScreen(GameScreenStack screenStack)
    {
        super(screenStack);
        MelleTiaGame currentGame = game;
        // Starts as the negative of the game's bonus count, e.g. a bonusCount of 3 gives -3.
        bonusCounter = -currentGame.bonusCount;
        checkpointY = currentGame.savedCheckpointY;
        lastStarCount = currentGame.starCount;
        currentGame.pendingReward = new LifeLostListener();
        game.loadSettings();
        if (!this.canSkip)
            game.showPendingReward();
        game.toggleSoundFlag();
        this.cutscene = false;
    }

    /**
     * Each pair of consecutive floats becomes one m_2, the even index going to b and the odd to c,
     * both divided by 100; if the array has an odd length, its last float is dropped. Example:
     * [250, 100, 300, 400] gives (2.5, 1.0) and (3.0, 4.0).
     */
    private m_2[] readVertices(g1.c_2 polygon) {
        float[] points = polygon.e().a();
        m_2[] polygonVertices = new m_2[points.length/2];
        for(int i = 0; i < points.length/2; i++) {
            polygonVertices[i] = new m_2();
            polygonVertices[i].b = points[i*2]/100f;
            polygonVertices[i].c = points[i*2+1]/100f;
        }
        return polygonVertices;
    }

    /**
     * Keeps the flat layout and order and divides each element by 100, so [250, 100] becomes [2.5,
     * 1.0].
     */
    private float[] scaledVertices(g1.c_2 polygon) {
        float[] source = polygon.e().a();
        float[] triangles = new float[source.length];
        for(int i = 0; i < source.length; i++) {
            triangles[i] = source[i] / 100f;
        }
        return triangles;
    }

    /**
     * Uses the same divide-by-100 conversion as readVertices, applied to the chain's point list.
     */
    private ChainShape createChainShape(g1.d_2 chainData) {
        ChainShape chainShape = new ChainShape();
        m_2[] vertices = readChainPoints(chainData);
        chainShape.d(vertices);
        return chainShape;
    }

    private m_2[] readChainPoints(g1.d_2 chain) {
        float[] points = chain.e().a();
        m_2[] chainVertices = new m_2[points.length/2];
        for(int i = 0; i < points.length/2; i++) {
            chainVertices[i] = new m_2();
            chainVertices[i].b = points[i*2]/100f;
            chainVertices[i].c = points[i*2+1]/100f;
        }
        return chainVertices;
    }

    /**
     * The box is centred on the rectangle's middle, not its corner. Example: b=200, c=100, d=300,
     * e=50 gives a centre of (3.5, 1.25) and half extents of 1.5 and 0.25, with zero rotation.
     */
    private PolygonShape createBoxShape(g1.e_2 boxData)
    {
        l_2 bounds = boxData.e();
        PolygonShape polygonShape = new PolygonShape();
        m_2 vertices = new m_2((bounds.b + bounds.d * 0.5f)/ 100f,
                (bounds.c + bounds.e * 0.5f) / 100f);
        polygonShape.setAsBox(bounds.d * 0.5f / 100f,
                bounds.e * 0.5f / 100f, vertices, 0f);
        return polygonShape;
    }

    /**
     * A missing "ads" property counts as true, and spawnLamp receives -1 in place of an id.
     */
    private void spawnAdZone(f1.b_2 mapObject, int index) {
        float x =  getFloatProperty(mapObject, "x", 0) / 100;
        float y =  getFloatProperty(mapObject, "y", 0) / 100;
        boolean visible = getBooleanProperty(mapObject, "ads", true);
        spawnLamp(-1, x, y, index, visible);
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
        m_2 direction = new m_2(segmentWidth, 1.0F).i(-angle);
        m_2 normal = direction.c().k(-1.0F);
        float x = startX + direction.b * offset;
        float baseY = startY + direction.c * offset;
        BodyDef bodyDef = new BodyDef();
        // The damping argument goes to g, and half of it goes to f.
        bodyDef.g = damping;
        bodyDef.f = damping / 2.0F;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(segmentWidth / 2.0F, segmentHeight / 2.0F);
        // Example: a segmentWidth of 0.3 gives an end piece of 0.426 by about 0.909.
        float endWidth = segmentWidth * 1.42F;
        float endHeight = endWidth * 2.1333F;
        p1.c_2 fixtureDef = new p1.c_2();
        // Box ropes set only filter field a to 32, and their fixtures get the "box" tag below;
        // other ropes set a to 64 and b to 2048.
        if (isBox) {
            fixtureDef.f.a = 32;
        } else {
            p1.b_2 filter = fixtureDef.f;
            filter.a = 64;
            filter.b = 2048;
        }
        fixtureDef.a = shape;
        fixtureDef.d = 80.0F * densityScale;
        fixtureDef.b = 0.1F;
        fixtureDef.c = 0.0F;
        m_2 step = normal.c().k(1.5F * segmentHeight);
        // The first segment starts segmentHeight / 1.3 below baseY.
        float y = baseY - segmentHeight / 1.3F;
        for (int i = 0; i < count; i++) {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodies[i] = world.createBody(bodyDef);
            // The one PolygonShape is shared by the fixture definition, so resizing it here,
            // before d(fixtureDef), gives only the last body the larger box. placeRotatedBody
            // still receives the normal segment size.
            if (i == last) {
                shape.setAsBox(endWidth / 2.0F, endHeight / 2.0F);
            }
            placeRotatedBody(bodies[i], x, y, segmentWidth, segmentHeight, angle);
            if (isBox) {
                bodies[i].d(fixtureDef).g("box");
            } else {
                bodies[i].d(fixtureDef);
            }
            // After each body, x and y move by step's b and c, so the segments line up along the
            // direction derived from normal.
            x += step.b;
            y += step.c;
        }
        q1.h_2 revoluteDef = new q1.h_2();
        // The chained assignments keep the two anchor offsets in locals so the rope joints below
        // reuse them. Example: segmentHeight 0.27 gives -0.2 and 0.2.
        float anchorA = revoluteDef.e.c = -segmentHeight / 1.35F;
        // The bounds of plus and minus 8 degrees, in radians, are stored in j and i.
        revoluteDef.j = (float) Math.toRadians(8.0);
        revoluteDef.i = (float) Math.toRadians(-8.0);
        float anchorB = revoluteDef.f.c = segmentHeight / 1.35F;
        for (int i = 0; i < last; i++) {
            // The last joint's second anchor moves to endHeight / 1.3 to fit the taller end body.
            // The definition is reused, so this change is safe only because it happens on the
            // final iteration.
            if (i == last - 1) {
                revoluteDef.f.c = endHeight / 1.3F;
            }
            revoluteDef.b = bodies[i];
            revoluteDef.c = bodies[i + 1];
            revoluteJoints[i] = (RevoluteJoint) world.e(revoluteDef);
        }
        q1.i_2 ropeDef = new q1.i_2();
        ropeDef.e.l(0.0F, anchorA);
        ropeDef.f.l(0.0F, anchorB);
        // g is set to a fixed fraction of the segment height, e.g. 0.35 for a height of 1.225.
        ropeDef.g = segmentHeight / 3.5F;
        for (int i = 0; i < last; i++) {
            // This mirrors the revolute loop: only the final rope joint anchors on the larger end
            // body.
            if (i == last - 1) {
                ropeDef.f.l(0.0F, endHeight / 1.3F);
            }
            ropeDef.b = bodies[i];
            ropeDef.c = bodies[i + 1];
            ropeJoints[i] = (RopeJoint) world.e(ropeDef);
        }
        return bodies;
    }

    // Turns the body by the angle in degrees, then shifts it back by how far its local point (-width, -height) moved.
    private void placeRotatedBody(Body body, float x, float y, float width, float height, float angle) {
        // The angle is zeroed first, so cornerBefore is measured on an unrotated body.
        body.setTransform(x + width, y + height, 0);
        m_2 corner = new m_2(-width, -height);
        m_2 cornerBefore = body.r(corner).c();
        // Degrees become negative radians, e.g. 30 becomes about -0.5236.
        float angleChange = (float) Math.toRadians(-angle);
        body.F(body.l(), angleChange);
        m_2 cornerAfter = body.r(corner).c();
        // Subtracting the corner's movement from the position keeps the local point (-width,
        // -height) where it was before the turn.
        body.F(body.l().a(cornerBefore).o(cornerAfter), angleChange);
    }

    /**
     * The static box has half extents of worldWidth / 2 and 0.5 and is centred at (worldWidth / 2,
     * 0.5), so it spans x from 0 to worldWidth and y from 0 to 1.
     */
    private void createGroundBody() {
        float width = (MelleTiaGame.worldWidth);
        BodyDef bodyDef  = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        m_2 anchorA = bodyDef.b;
        anchorA.l(width/2, 0.5f);
        groundBody = world.createBody(bodyDef);
        PolygonShape groundBox = new PolygonShape();
        groundBox.setAsBox(width/2, 0.5f);
        groundBody.createFixture(groundBox,0.0f);
        groundBox.a();
    }

    /**
     * Radius d and centre (b, c) are each divided by 100, e.g. a radius of 50 at (200, 300)
     * becomes 0.5 at (2, 3).
     */
    private CircleShape createCircleShape(g1.a_2 d) {
        k1.b_2 circle = d.e();
        CircleShape temp = new CircleShape();
        temp.setRadius(circle.d / 100f);
        temp.setPosition(new m_2(circle.b / 100f, circle.c / 100f));
        return temp;
    }

    /**
     * The shape takes the flat, scaled coordinate array from scaledVertices in place.
     */
    private PolygonShape createPolygonShape(g1.c_2 d) {
        PolygonShape temp = new PolygonShape();
        temp.set(scaledVertices(d));
        return temp;
    }

    void spawnFlyingMonster(f1.b_2 object, int index) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // These four properties and "id" are unboxed directly, so a missing one throws instead of
        // falling back to a default.
        float x = (float)(Float)object.a().b("x") / 100;
        float y = (float)(Float)object.a().b("y") / 100;
        // The width and height are halved here and divided by 100 at use. Example: x=500 and
        // width=80 give half width 0.4 and a body centre x of 5.4.
        float width = (float)(Float)object.a().b("width") / 2;
        float height = (float)(Float)object.a().b("height") / 2;
        PolygonShape wheelShape = new PolygonShape();
        wheelShape.setAsBox(width/100, height/100);
        fixtureDef.a = wheelShape;
        fixtureDef.f.a = 128;
        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.1f;
        fixtureDef.c = 0;

        bodyDef.b.l(x + width/100, y + height/100);
        Body body = world.createBody(bodyDef);
        body.d(fixtureDef).g("enemy");

        body.A(true);
        body.y(true);
        body.B(0);
        wheelShape.a();

        int color = 1;
        // The color defaults to 1 and may be overridden by the map.
        if (object.a().a("color"))
            color = (int) object.a().b("color");

        int modelCount = 1;
        // In low-graphics mode the color is forced to 0 and one model is loaded; otherwise the
        // map's color is kept and 200 models are requested.
        if (game.lowGraph) {
            color = 0;
        } else modelCount = 200;

        MelleTiaGame.assetManager.loadSpriterModel("Monsters/Bat/bat.scml", "bat", modelCount);
        Bat creature = new Bat(body, width, height);
        // limity is optional and set only when present, scaled by 1/100 like the positions.
        if (object.a().a("limity")) {
            float limity = (float)(Float)object.a().b("limity") / 100;
            creature.limitY = limity;
        }
        // Missing movement offsets mean 0 on that axis, and a missing "time" below means 1.
        float movex = object.a().a("movex") ? (float)(Float)object.a().b("movex") / 100 : 0;
        float movey = object.a().a("movey") ? (float)(Float)object.a().b("movey") / 100 : 0;
        if (object.a().a("stay")) creature.stay = (boolean)object.a().b("stay");

        creature.color = color;
        if (object.a().a("flytype")) creature.flyType = (int)object.a().b("flytype");
        creature.startMoving(movex, movey,
                object.a().a("time") ? (float)(Float)object
                        .a().b("time") : 1, this.tweenManager);
        creature.name = object.b();
        // index must be a valid slot in layers, because the creature is added there with no check.
        layers[index].b(creature);
        body.setUserData(creature);

        bodiesById.put((int)object.a().b("id"), body);
    }

    void spawnSpiderBoss(f1.b_2 object, int index) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = (float)(Float)object.a().b("x") / 100;
        float y = (float)(Float)object.a().b("y") / 100;
        float width = (float)(Float)object.a().b("width") / 2;
        float height = (float)(Float)object.a().b("height") / 2;
        // The visual body height is two thirds of the half height, while the collision box uses
        // height / 1.2. Example: a height of 180 gives a half height of 90, a bodyHeight of 60 and
        // a box half height of 0.75.
        float bodyHeight = height / 1.5f;
        PolygonShape wheelShape = new PolygonShape();
        wheelShape.setAsBox(width/100, height/1.2f/100);
        fixtureDef.a = wheelShape;
        p1.b_2 filter = fixtureDef.f;
        filter.a = 128;
        filter.b = 46;
        float weightMul = object.a().a("weightMul") ? (float)(Float)object.a().b("weightMul") : 1;

        fixtureDef.b = 0.3f;
        // The density grows with the box size. Example: half width 100, bodyHeight 60 and
        // weightMul 1 give 100*60/12000 = 0.5.
        fixtureDef.d = width*bodyHeight/12000f*weightMul;
        fixtureDef.c = 0;

        // The body centre is raised by the box's half height so its base sits at the map y.
        bodyDef.b.l(width/100 + x, y + height/1.2f/100);
        Body body = world.createBody(bodyDef);
        body.d(fixtureDef).g("spider");

        body.A(true);
        body.y(true);
        wheelShape.a();
        MelleTiaGame.assetManager.loadSound("sounds/boss_damage.mp3", "boss_damage");

        MelleTiaGame.assetManager
                .loadSpriterModel("Monsters/spider/spider.scml", "spider",
                        1);

        Spider2 spider = new Spider2(body, width, bodyHeight);
        spider.isBoss = true;
        spider.sticksToWalls = true;
        spider.facing = 0;

        MelleTiaGame.assetManager
                .loadTexture("Monsters/spider/web_projectile.png", "web");

        // The boss walks left by its distance from x = 2.56, at a fixed rate. Example: x = 10.56
        // gives distance 8, so it moves -8 over a time of 5.
        float distance = x - 2.56f;
        spider.startMoving(-distance, 0, distance / 1.6f, this.tweenManager);
        layers[index].b(spider);
        body.setUserData(spider);

        // These writes overwrite the shared fields, so only the most recently spawned boss's
        // triggers are kept.
        this.checkpoint = spider;
        bodiesById.put((int)object.a().b("id"), body);
        if (object.a().a("hittrigger"))
            this.coinsLeft = (int)object.a().b("hittrigger");

        if (object.a().a("hittrigger2"))
            this.finishIndex = (int)object.a().b("hittrigger2");

        // Both callbacks read the current coinsLeft and finishIndex fields when they fire, not the
        // values at spawn time.
        spider.setListener(new WalkingEnemy.Listener() {
            @Override
            public void onStart() {
                MelleTiaGame.playSoundByName("boss_damage");
                // onStart plays the damage sound and ends the level through finishLevel.
                finishLevel();
            }
            @Override
            public void onEnd() {
                MelleTiaGame.playSoundByName("boss_damage");

                // The first trigger fires on every onEnd call, and an id with no entry in
                // buttonsById is skipped.
                if (coinsLeft >= 0) {
                    AnimState state = buttonsById.get(coinsLeft);

                    if (state != null) {
                        applyAction(state);
                    }
                }

                // The second trigger also needs spider.phase to be 2, so it does nothing in other
                // phases.
                if (finishIndex >= 0 && spider.phase == 2) {
                    AnimState state = buttonsById.get(finishIndex);

                    if (state != null) {
                        applyAction(state);
                    }
                }
            }
        });
    }

    void spawnBee(f1.b_2 object, int index) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        // The kinematic body is moved by the bee's own patrol and is not pushed by collisions or
        // gravity.
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float x = (float)(Float)object.a().b("x") / 100;
        float y = (float)(Float)object.a().b("y") / 100;
        float width = (float)(Float)object.a().b("width") / 2;
        float height = (float)(Float)object.a().b("height") / 2;
        bodyDef.b.l(x +
                width/100, y + height/100);
        PolygonShape wheelShape = new PolygonShape();
        wheelShape.setAsBox(width/100, height/100);
        fixtureDef.a = wheelShape;
        fixtureDef.f
                .a = 32;
        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.9f;
        fixtureDef.c = 0;

        bodyDef.b.l(x +
                width/100, y + height/100);
        Body body = world.createBody(bodyDef);
        body.d(fixtureDef).g("enemy");

        body.A(true);
        body.y(true);
        body.B(0);
        wheelShape.a();
        MelleTiaGame.assetManager.loadTexture("Monsters/bee.png", "bee");

        Bee bee = new Bee(body, width, height);
        // Without "movex", setPatrol is never called and "time" is ignored.
        if (object.a().a("movex"))
            bee.setPatrol((float)(Float)object.a().b("movex") / 100,
                    object.a().a("time") ? (float)(Float)object
                            .a().b("time") : 1);
        layers[index].b(bee);
        // The id is stored on the bee itself; unlike the bat and the spider, the bee's body is not
        // added to bodiesById.
        bee.id = (int)object.a().b("id");
        body.setUserData(bee);
    }
}
