/*
 * Builds a level's physics world and game objects from the map's object layers and handles
 * per-frame touch input. Each loader reads an object's map properties, scales pixel coordinates
 * down by 100 into world units, creates a body and a game object, and records it in the id-keyed
 * maps. Those maps link objects together: connect points and springs look up bodies created
 * earlier by id, so bodies must be loaded before the objects that refer to them. addConnectPoint
 * leaves the last point id in activeIndex2, and loadSpring reads it straight back.
 */
package app.level;

import app.game.TouchState;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.AnimState;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.Button;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ImageEnemy;
import app.melletia.enemy.Wasp;
import app.melletia.enemy.WalkingEnemy;
import app.melletia.enemy.WaterTile;

import camera.LevelCamera;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import f1.b_2;
import hud.Hud;
import k1.m_2;
import map.ObjectLayer;
import map.TmxMap;
import p1.c_2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.DynamicBody;
import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody;

/**
 * Level screen: creates the physics bodies and game objects of a level from its map layers.
 */
public class LevelScreen extends BaseScreen {
	
    int bounceCount = 0;

    WalkingEnemy checkpoint = null;
    /**
     * Id of the most recently created connect point, written by addConnectPoint and read by
     * loadSpring; starts at -1.
     */
    int activeIndex2 = -1;
    Renderer.ViewState activeJoint = null;
    boolean finished = false;
    int activeCheckpoint = -1;

    private World world;
    private TmxMap tiledMap;
    LevelCamera levelCamera;

    i_2[] animations;
    Hud scoreLabel;
    private v1.a_2<Entity>[] layers;
    float cameraShift;
    Hud groundActor;
    Hud backEffect;
    r1.e_2 effects;

    f_2 topSprite;
    f_2 bottomSprite;
    f_2 leftSprite;
    f_2 rightSprite;
    f_2 backSprite;
    f_2 centerSprite;
    f_2 frontSprite;
    y0.b_2 texture;

    boolean levelStarted = false;
    boolean levelWon = false;
    boolean levelLost = false;
    /**
     * Map-unit diameter of a connect point; it gives a world radius of 45 / 2 / 100 = 0.225.
     */
    float connectPointSize = 45.0f;
    boolean touchDown = false;
    boolean dragging = false;
    float elapsedTime = 0;
    m_2 velocity = new m_2();
    float distanceTravelled = 0;
    int stepCount;

    /**
     * Point id to the body and local position a connect point is anchored to; this is either the
     * target body or the point's own static body.
     */
    Map<Integer, BodyOffset> anchors = new HashMap<>();
    /**
     * Body lookup by map object id, filled by the platform, ball and enemy loaders; put overwrites
     * on duplicate ids, so the last object loaded with an id wins.
     */
    Map<Integer, Body> bodiesById = new HashMap<>();
    Map<Integer, AttachedSprite> chains = new HashMap<>();
    Map<Integer, AnimState> buttonsById = new HashMap<>();
    Map<Integer, Cooldown> actorMap = new HashMap<>();
    private Map<Integer, Button> animationMap = new HashMap<>();

    /**
     * Builds a Cooldown from a map object and registers it under the object's id. The defaults are
     * connectto -1, startdelay 0 and time 1. The optional on, ticks, reverse and speedMul values
     * are applied only after construction, so they override whatever the constructor set.
     */
    void loadTimer(
            b_2 mapObject
    ) {
        int targetId = mapObject.a().a("connectto") ?
                (int) mapObject.a().b("connectto") : -1;

        float cooldownLimit = mapObject.a().a("startdelay") ?
                (float) mapObject.a().b("startdelay") : 0;

        float cooldownDelta = mapObject.a().a("time") ?
                (float) mapObject.a().b("time") : 1;

        Cooldown timer = new Cooldown(targetId, cooldownDelta, cooldownLimit);

        if (mapObject.a().a("on"))
            timer.active = (boolean) mapObject.a().b("on");
        if (mapObject.a().a("ticks"))
            timer.remaining = (int) mapObject.a().b("ticks");
        if (mapObject.a().a("reverse"))
            timer.paused = (boolean) mapObject.a().b("reverse");
        if (mapObject.a().a("speedMul"))
            timer.scale = (float) mapObject.a().b("speedMul");

        // A duplicate id replaces the earlier timer.
        actorMap.put(
                (int) mapObject.a().b("id"), timer
        );
    }

    void loadPlatform(b_2 object, int layerIndex) {
        BodyDef def = new BodyDef();
        c_2 rigidFixture = new c_2();

        // The angle is read only when the object's class is exactly i1.a_2, because getClass
        // equality excludes subclasses; every other object gets angle 0.
        float angle = object.getClass() == (i1.a_2.class) ?
                ((i1.a_2) object).e() : 0;

        float xPos = (float) object.a().b("x");
        float yPos = (float) object.a().b("y");
        // width and height become half extents. For a 200 by 100 map object they are 100 and 50,
        // which become 1.0 by 0.5 in world units.
        float width = (float) object.a().b("width")/2;
        float height = (float) object.a().b("height")/2;

        def.a = DynamicBody;
        PolygonShape boxShape = new PolygonShape();

        boxShape.g(width/100, height/100);

        rigidFixture.a = boxShape;
        rigidFixture.b = 0.5f;
        // Density grows with area. For half extents 100 and 50 it is 100 * 50 / 9000 * 50, about
        // 27.8.
        rigidFixture.d = width * height / 9000f * 50f;
        rigidFixture.c = 0;
        rigidFixture.f.a = 0x0020;
        rigidFixture.f.b = 0x0068;
        Body body = world.b(def);

        body.d(rigidFixture).g("box");
        body.B(0);
        body.A(false);
        body.y(false);

        // Positioning is left to placeRotatedBody, which receives the half extents in world units
        // so it can place the box's corner at the map position after rotation.
        placeRotatedBody(body, xPos / 100f, yPos / 100f, width / 100f, height / 100f, angle);

        boxShape.a();
        Button platform = new Button(body, width, height);

        // The Button goes both into the render layer and onto the body, so contacts on the body
        // can reach the platform object.
        layers[layerIndex].b(platform);
        body.G(platform);

        // Registering the body here is what lets loadSpring find it by the same id later.
        bodiesById.put((int) object.a().b("id"), body);
    }

    /**
     * Creates one static circular trigger per object in the triggers layer and stores its
     * AnimState by id. The method does nothing when the layer is absent.
     */
    void loadTriggers() {
        ObjectLayer triggerLayer = tiledMap.getLayers().get("triggers");
        if (triggerLayer == null) return;

        BodyDef def = new BodyDef();
        c_2 fixtureDef = new c_2();

        for (b_2 trigger : triggerLayer.getObjects()) {
            def.a = StaticBody;
            float xPos = (float) trigger.a().b("x");
            float yPos = (float) trigger.a().b("y");
            float diameter = (float) trigger.a().b("width");

            int targetId = trigger.a().a("connectto") ?
                    (int) trigger.a().b("connectto") : -1;

            // Map x and y give the circle's top-left corner, so the radius is added to reach the
            // centre. For x 300 and width 60 the centre x is 3 + 0.3 = 3.3.
            def.b.l((xPos / 100 + diameter / 2 / 100), (yPos / 100 + diameter / 2 / 100));
            Body body = world.b(def);

            CircleShape circle = new CircleShape();
            circle.c(diameter / 2 / 100);

            fixtureDef.f.a = 0x0020;
            fixtureDef.a = circle;
            fixtureDef.e = true;
            body.d(fixtureDef).g("trigger");
            body.A(true);
            body.y(false);

            boolean oneClick = trigger.a().a("oneclick") ? (boolean) trigger.a().b("oneclick") : false;
            boolean reverse = trigger.a().a("reverse") ? (boolean) trigger.a().b("reverse") : false;
            // A limitcontact of -1 is the default used when the property is absent.
            int contactLimit = trigger.a().a("limitcontact") ? (int) trigger.a().b("limitcontact") : -1;

            AnimState trigState = new AnimState(targetId, oneClick, reverse, contactLimit);

            if (trigger.a().a("unclicktrigger"))
                trigState.unclickTrigger = (int) trigger.a().b("unclicktrigger");
            if (trigger.a().a("unclicktrigger2"))
                trigState.unclickTrigger2 = (int) trigger.a().b("unclicktrigger2");
            if (trigger.a().a("defaultclick"))
                trigState.defaultClick = (boolean) trigger.a().b("defaultclick");
            if (trigger.a().a("speedMul"))
                trigState.speedMul = (float) trigger.a().b("speedMul");
            if (trigger.a().a("destroy"))
                trigState.destroy = (boolean) trigger.a().b("destroy");

            body.G(trigState);
            circle.a();

            buttonsById.put((int) trigger.a().b("id"), trigState);
        }
    }

    c1.m_2 getSprite(String name) {
        return MelleTiaGame.assetManager.getAsset(name);
    }

    /**
     * Turns a platform into a pinned, possibly switchable piece. It requires that a body with this
     * object's own id already exist in bodiesById, which is filled by loadPlatform or another
     * loader run earlier. The pin sits one third of the height above the body's origin: height 150
     * gives an offset of -0.5.
     */
    void loadSpring(b_2 object) {
        int pinId = (int) object.a().b("id");
        Body platformBody = bodiesById.get(pinId);
        float width = (float) object.a().b("width");
        float height = (float) object.a().b("height");

        m_2 pinOffset = new m_2(0, 0 - (height / 3) / 100);
        m_2 worldPos = platformBody.r(pinOffset);

        // Passing -1 as the target creates a static anchor. The id is one thousand past the
        // previous point id, so it cannot collide with it: the first spring gets 999, the next
        // gets 1999.
        addConnectPoint(worldPos.b, worldPos.c, activeIndex2 + 1000, -1);

        m_2 direction = new m_2(0, 1);
        direction.j(platformBody.e());

        boolean usesSpring = object.a().a("spring") ? (boolean) object.a().b("spring") : false;
        float springForce = object.a().a("springspeedmul") ? (float) object.a().b("springspeedmul") : 1;

        // The order here matters, because addConnectPoint has just set activeIndex2 to the new
        // point's id, and that id is what the joint uses.
        addJoint(platformBody, pinId, activeIndex2, direction.b, direction.c, usesSpring, springForce);

        // When the body's user object is not found, the method stops after the joint, and the
        // trigger-related properties are not applied.
        Button platform = (Button) findObjectByBody(platformBody);
        if (platform == null) return;

        if (object.a().a("unclicktrigger"))
            platform.linkId = (int) object.a().b("unclicktrigger");

        // The Button is only wired to a target, and registered in animationMap, when a connectto
        // property is present; the other flags are read only in that case.
        if (object.a().a("connectto")) {
            int targetId = (int) object.a().b("connectto");
            boolean reverse = object.a().a("reverse") ? (boolean) object.a().b("reverse") : false;

            if (object.a().a("oneclick"))
                platform.locked = (boolean) object.a().b("oneclick");
            if (object.a().a("unclick"))
                platform.visible = (boolean) object.a().b("unclick");
            if (object.a().a("destroy"))
                platform.wasTriggered = (boolean) object.a().b("destroy");
            if (object.a().a("sound"))
                platform.label = (String) object.a().b("sound");
            if (object.a().a("renderthislayer"))
                platform.disabled = (boolean) object.a().b("renderthislayer");

            platform.setState(targetId, reverse, 10f);

            animationMap.put((int) object.a().b("id"), platform);
        }
    }

    void loadBall(b_2 object, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        c_2 material = new c_2();

        bodyDef.a = DynamicBody;
        float posX = (float) object.a().b("x");
        float posY = (float) object.a().b("y");
        // Despite its name, diameter holds half the map width, which is the radius. A width of 90
        // gives 45, a world radius of 0.45 and a density of 45 * 45 / 9000 = 0.225 times
        // weightMul.
        float diameter = (float) object.a().b("width") / 2;

        float weightMul = object.a().a("weightMul") ?
                (float) object.a().b("weightMul") : 1f;

        float frictionMul = object.a().a("frictionMul") ?
                (float) object.a().b("frictionMul") : 1f;

        CircleShape shape = new CircleShape();
        shape.c(diameter / 100);

        // The angularDamping property falls back to 1.2 and must be set on the definition before
        // the body is created.
        if (object.a().a("angularDamping"))
            bodyDef.g = (float) object.a().b("angularDamping");
        else bodyDef.g = 1.2f;

        material.a = shape;
        material.f.a = 0x0020;
        material.b = 0.2f * frictionMul;
        material.d = diameter * diameter / 9000f * weightMul;
        material.c = 0.2f;

        Body body = world.b(bodyDef);
        body.d(material).g("valun");
        body.y(false);

        i_2 visual = null;
        float angle = 0;

        // Visual and angle come only from objects whose class is exactly i1.a_2; otherwise the
        // ball has a null visual and no rotation.
        if (object.getClass() == (i1.a_2.class)) {
            i1.a_2 lightObj = (i1.a_2) object;
            visual = lightObj.f();
            angle = lightObj.e();
        }

        placeRotatedBody(body, posX / 100, posY / 100, diameter / 100, diameter / 100, angle);

        shape.a();
        ImageEnemy ball = new ImageEnemy(body, diameter, diameter, visual);

        layers[layerIndex].b(ball);
        bodiesById.put((int) object.a().b("id"), body);
        body.G(ball);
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
        c_2 fixtureDef = new c_2();

        Body target;
        // Only positive ids are looked up, so 0 and -1 both yield a static, free-standing anchor.
        if (targetId > 0) {
            target = bodiesById.get(targetId);
        } else {
            target = null;
        }

        if (target == null) {
            def.a = StaticBody;
        } else {
            def.a = DynamicBody;
        }
        def.b.l(x, y);
        Body body = world.b(def);

        Shape circle = new CircleShape();
        circle.c(connectPointSize / 2 / 100);

        fixtureDef.a = circle;
        fixtureDef.e = true;
        body.y(false);
        circle.a();

        if (target != null) {
            // A jointed point is recorded against the target body, so the anchor follows whatever
            // it is attached to.
            connectBodies(pointId, body, target, body.q());
            anchors.put(pointId, new BodyOffset(target, body.q()));
        } else {
            anchors.put(pointId, new BodyOffset(body, body.q()));
        }
        // This records the id for the caller, and loadSpring relies on it immediately after this
        // call returns.
        activeIndex2 = pointId;
    }

    /**
     * Creates a box-shaped dynamic enemy body and a Wasp, and registers the body by id.
     * Coordinates are converted to a centre by adding the half extents to the top-left position.
     */
    void loadEnemy(b_2 object, int layerIndex) {
        BodyDef def = new BodyDef();
        c_2 fixtureDef = new c_2();
        def.a = DynamicBody;

        float xPos = (float) object.a().b("x");
        float yPos = (float) object.a().b("y");
        float width = (float) object.a().b("width")/2;
        float height = (float) object.a().b("height")/2;

        PolygonShape box = new PolygonShape();
        box.g(width/100, height/100);

        fixtureDef.a = box;
        fixtureDef.f.a = 0x0080;
        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.4f;
        fixtureDef.c = 0;

        def.b.l((xPos / 100 + width / 100), (yPos / 100 + height / 100));
        Body body = world.b(def);

        body.d(fixtureDef).g("enemy");
        body.A(true);
        body.y(true);
        body.B(0f);

        box.a();
        int color = object.a().a("color") ? (int) object.a().b("color") : 0;
        int waspColor = 0;
        int numWasps = 1;
        // In simple mode the animation is loaded once and the color property is ignored, leaving
        // the wasp at color 0. Otherwise 200 instances are requested and the map color is kept.
        if (!Strings.simpleMode) {
            numWasps = 200;
            waspColor = color;
        }

        MelleTiaGame.assetManager.loadAnimation(
                "Monsters/wasp/wasp.scml",
                "wasp",
                numWasps
        );

        Wasp wasp = new Wasp(body, width, height);
        wasp.id = (int) object.a().b("id");

        if (object.a().a("limity"))
            wasp.limitY = (float) object.a().b("limity") / 100;

        // movex and movey are scaled to world units and default to 0; the time value defaults to
        // 1.
        float moveX = object.a().a("movex") ? (float) object.a().b("movex") / 100 : 0;
        float moveY = object.a().a("movey") ? (float) object.a().b("movey") / 100 : 0;

        if (object.a().a("stay"))
            wasp.stay = (boolean) object.a().b("stay");

        wasp.color = waspColor;
        wasp.setMovement(moveX, moveY, object.a().a("time") ? (float) object.a().b("time") : 1f, scene);

        wasp.name = object.b();

        layers[layerIndex].b(wasp);
        body.G(wasp);
        bodiesById.put((int) object.a().b("id"), body);
    }

    /**
     * Resets the per-frame movement state and handles input for every touch slot.
     */
    public void updateLayers(
            float deltaTime
    ) {
        // The per-frame accumulators are cleared first, so each frame's input handling starts from
        // zero rather than adding to the previous frame's values.
        velocity.c = 0;
        velocity.b = 0;
        distanceTravelled = 0;
        finished = false;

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
        ObjectLayer pinLayer = tiledMap.getLayers().get("connectpoints");
        if (pinLayer == null) return;

        for (b_2 pin : pinLayer.getObjects()) {
            float pinX = (float) pin.a().b("x");
            float pinY = (float) pin.a().b("y");
            int targetId = pin.a().a("connectto") ? (int) pin.a().b("connectto") : -1;

            addConnectPoint(pinX / 100f, pinY / 100f, (int) pin.a().b("id"), targetId);
        }
    }

    /**
     * Creates a water area as a static sensor body.
     */
    void loadWater(
            b_2 blob,
            int poolLayerIndex
    ) {
        BodyDef def = new BodyDef();
        c_2 fixtureDef = new c_2();
        def.a = StaticBody;

        float xPos = (float) blob.a().b("x");
        float yPos = (float) blob.a().b("y");
        float width = (float) blob.a().b("width")/2;
        float height = (float) blob.a().b("height")/2;

        // The sensor box covers the top 90% of the map rectangle. With height 100 the half height
        // is 50, the world half extent is 0.45 and the centre lies 0.45 below y, so the box spans
        // y to y + 0.9 in world units.
        def.b.l((xPos / 100 + width / 100), (yPos / 100 + 0.9f * height / 100));
        PolygonShape box = new PolygonShape();
        box.g(width/100, 0.9f * height/100);

        fixtureDef.a = box;
        fixtureDef.e = true;
        fixtureDef.f.a = 0x0020;
        fixtureDef.f.b = 0x0028;

        Body body = world.b(def);
        body.d(fixtureDef).g("water");

        box.a();

        MelleTiaGame.assetManager.loadSound("sounds/water.mp3", "water");
        MelleTiaGame.assetManager.loadTexture(
                "water.png",
                "water"
        );
        MelleTiaGame.assetManager.loadTexture(
                "waterdisplacement.png",
                "waterdisplacement"
        );

        // The object is cast to i1.a_2 without a check, so a water object must be of that class.
        i_2 waterFrame = ((i1.a_2) blob).f();
        // Position is passed in map units, since dividing by 100 and multiplying by 100 cancel,
        // while size stays as half extents in map units.
        WaterTile water = new WaterTile(body, xPos / 100 * 100, yPos / 100 * 100, width, height, waterFrame);

        if (blob.a().a("powermul"))
            water.setPowerMul((float) blob.a().b("powermul"));

        layers[poolLayerIndex].b(water);
        body.G(water);
    }
}
