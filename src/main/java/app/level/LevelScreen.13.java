/*
 * Builds a level's physics world from TMX map objects and runs the level's per-frame logic. Loader
 * methods read each object's properties, create bodies and joints, and store them in id-keyed maps
 * such as bodiesById, jointsById, anchors and chains. Later loaders and the update methods look
 * objects up through these maps, so a body must be loaded before any joint, path or chain that
 * names it by id. Per-frame methods read stomps from the contact listener, poll buttons, angle
 * trackers and cooldowns, send their triggers through activatePart or applyAction, and move the
 * camera after the player body. spawnPlayer creates the player and its foot body at the current
 * checkpoint, and reset only calls it again.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import java.util.HashMap;
import java.util.Map;

import k1.m_2;

import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.AnimState;
import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.Butterfly;
import app.melletia.enemy.Button;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.Path;
import app.melletia.enemy.PathMover;
import app.melletia.enemy.PathPlatform;
import enemy.PlayerBall;
import app.melletia.enemy.RippleEffect;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.Tile;

import app.game.WorldContactListener;

import tiled.TmxLayerSet;
import tiled.TmxMap;

import melletia.ui.AlignedText;

import view.LevelCamera;

public class LevelScreen extends BaseScreen {
    boolean checkpointReached = false;
    boolean isWon = false;
    boolean dead = false;
    boolean finished2 = false;
    boolean adShown = false;
    boolean dirty = false;

    boolean bossActive = false;

    /**
     * Butterfly entities that updateEnemies pushes away from the player while game.pendingStars is
     * positive.
     */
    private v1.a_2<Butterfly> crates = new v1.a_2<Butterfly>();
    Map<Integer, SpikeTrap> createLamp = new HashMap<Integer, SpikeTrap>();
    Map<Integer, Path> paths = new HashMap<Integer, Path>();  // paths
    /**
     * Key into anchors for the prismatic joint's fixed side; loadPrismaticJoint also adds a
     * connect point at this value plus 1000, so the default -1 gives 999.
     */
    int activeIndex2 = -1;
    ExtraLifePickup activeEvent = null;
    boolean awaitingChoice = false;

    /**
     * Base size of the player in pixels: scaled by 1.2 it gives the ball radius, and 45 becomes 54
     * pixels, or 0.54 world units after the divide by 100.
     */
    float aimAngle = 45;
    int activeIndex = -1;

    m_2 velocity = new m_2();

    /**
     * Checked before bodiesById when loadPathOrJoint resolves a "connectto" target.
     */
    Map<Integer, BodyOffset> anchors = new HashMap<Integer, BodyOffset>();   // physics body anchor points used for setting joints
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();  // physics bodies by their id
    /**
     * Keyed by the map object's id, so updateTimers can reach a joint through a tracker's
     * lastState.
     */
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();  // physics joints by their id
    Map<Integer, AttachedSprite> chains = new HashMap<Integer, AttachedSprite>();  // attached chains by id
    /**
     * Looked up before animationMap by resetTrigger, and before activatePart by updateTimedEvents.
     */
    Map<Integer, AnimState> buttonsById = new HashMap<Integer, AnimState>();
    Map<Integer, Cooldown> actorMap = new HashMap<Integer, Cooldown>();
    private v1.a_2<Checkpoint> checkpoints = new v1.a_2<Checkpoint>();  // checkpoints
    private int attackCharges = 0;  // index of active checkpoint

    /**
     * Trackers that updateTimers polls each frame, either to fire a part or to drive a revolute
     * joint.
     */
    private v1.a_2<AngleTracker> actorGroupList = new v1.a_2<AngleTracker>();
    private Map<Integer, Button> animationMap = new HashMap<Integer, Button>();  // button groups
    boolean canRespawn = true;
    boolean cutscene = false;
    /**
     * Set back to 1 on every spawnPlayer call.
     */
    float physicsScale = 1f;
    /**
     * Right edge of the level in pixels, used as the camera's right clamp; at 0 the camera snaps
     * to the left edge.
     */
    float levelWidth = 0;
    /**
     * Lowest pixel height the bottom of the view may show; updateCamera holds the camera above it.
     */
    float fallLimit = 1280;
    float spinSpeed = 1;
    int landId = -1;
    Renderer.ViewState backgroundMusicVolume = null;
    private TmxMap tiledMap;
    i_2[] topLayers;
    private World world;

    Body playerBody;
    /**
     * Foot body created once and kept across respawns; a stomp on it counts as a stomp by the
     * player.
     */
    Body anchorBody2;
    Body anchorBody;

    private PlayerBall ballEffects;
    LevelCamera camera4;
    f_2[] arrowSprites;
    f_2 allTextImage;
    AlignedText livesText;
    AlignedText backEffect;
    AlignedText titleText;
    AlignedText infoText;
    AlignedText hintText;
    AlignedText scoreText;
    AlignedText[] texts;

    m_2[] anchorPoints;
    Segment[] segments;
    float stateTime;
    float progress;
    private v1.a_2<Entity>[] layers;

    /**
     * Contact listener whose stomped-body list handleContacts consumes and then clears.
     */
    WorldContactListener camera3;

    void handleContacts() {
        // Bodies gathered by the contact listener since the last call; every entry is handled in
        // this pass.
        v1.a_2<Body> stomped = camera3.getStompedBodies();
        if (stomped.c > 0) {
            boolean bounced = false;
            // A jump spring earlier in the list changes the multiplier and direction used for the
            // player bounce. A spring listed after the player does not, because the bounce is
            // applied once, when the player entry is reached.
            float bounceMultiplier = 1;
            float bounceDirection = 1;
            for (int i = 0; i < stomped.c; i++) {
                Body stompedBody = stomped.get(i);
                if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == AnimatedEnemy.class) {   // actor type jumpspring
                    AnimatedEnemy anim = (AnimatedEnemy) stompedBody.getUserData();
                    anim.stopAnimation();
                    MelleTiaGame.playSoundByName("jumpspring");
                    bounceMultiplier = ((AnimatedEnemy) stompedBody.getUserData()).getScale();
                    // Example: a spring with scale 2 that is not flipped gives 5.5 * 2 * 1 = 11;
                    // the same spring flipped gives 5.5 * 2 * -0.5 = -5.5.
                    bounceDirection = ((AnimatedEnemy) stompedBody.getUserData()).flipped ? -0.5f : 1f;
                } else {
                    // Redirects the foot body to the player, so a contact reported on either body
                    // bounces the player.
                    if (stompedBody == anchorBody2) stompedBody = playerBody;

                    if (stompedBody == playerBody) {
                        // The bounced flag limits the bounce to one per call, even when both the
                        // player and the foot appear in the list.
                        if (!bounced) {
                            // Keeps the h().b component and sets the other to 0 before the new
                            // jump value is written into velocity.c.
                            stompedBody.setLinearVelocity(stompedBody.h().b, 0);
                            float jumpStrength = 5.5f * bounceMultiplier * bounceDirection;
                            velocity.c = jumpStrength;
                            bounced = true;
                        }
                    } else {
                        // Every other stomped body gets a b call at the player's l() coordinates:
                        // Tile uses 0.2, and RippleEffect and all remaining types use 0.4.
                        if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == RippleEffect.class) {
                            stompedBody.b(0, 0.4f, playerBody.l().b, playerBody.l().c, true);
                        } else if (stompedBody.getUserData() != null && stompedBody.getUserData().getClass() == Tile.class) {
                            stompedBody.b(0, 0.2f, playerBody.l().b, playerBody.l().c, true);
                        } else {
                            stompedBody.b(0, 0.4f, playerBody.l().b, playerBody.l().c, true);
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
     * "connectto" target. Each optional key read through obj.a() falls back to a default when its
     * check fails.
     */
    void loadPathOrJoint(f1.b_2 obj) {
        if (obj.a().a("path")) {
            int pathId = (Integer) obj.a().b("path");
            // Negative path ids and unknown ids leave the object without a path.
            if (pathId >= 0) {
                Path path = paths.get(pathId);
                if (path != null) {
                    float speed = 1;
                    if (obj.a().a("pathspeed")) {
                        speed = (Float) obj.a().b("pathspeed");
                    }
                    boolean startBack = false;
                    if (obj.a().a("pathstartback")) {
                        startBack = (Boolean) obj.a().b("pathstartback");
                    }
                    int startIndex = 0;
                    if (obj.a().a("pathstart")) {
                        startIndex = (Integer) obj.a().b("pathstart");
                    }
                    // A zero or negative speed is replaced with 1, so a mover never stalls or runs
                    // backwards because of this value.
                    if (speed <= 0) speed = 1;
                    int id = (Integer) obj.a().b("id");
                    // Precondition: the body stored under this object's id must map to a PathMover
                    // entity, or the cast fails.
                    PathMover platform = (PathMover) findObjectByBody(bodiesById.get(id));
                    platform.setPath(path, speed, startIndex, startBack);
                }
            }


        } else {  // not path - connect to joint
            int id = (Integer) obj.a().b("id");
            Body body = bodiesById.get(id);
            if (obj.a().a("connectto")) {
                int id2 = (Integer) obj.a().b("connectto");  // get target body
                // A target id of 0 or below is ignored, as is an id found in neither map.
                if (id2 > 0) {
                    Body otherBody = null;
                    BodyOffset anchor = anchors.get(id2);
                    if (anchor != null) otherBody = anchor.getBody();
                    if (otherBody == null) otherBody = bodiesById.get(id2);
                    if (otherBody != null) {
                        q1.h_2 jd = new q1.h_2();
                        jd.a(body, otherBody, body.q());
                        jd.d = false;
                        if (obj.a().a("motor")) {  // enable motor
                            jd.k = (Boolean) obj.a().b("motor");
                        }
                        if (obj.a().a("motorspeed")) {  // joint motor speed
                            jd.l = (Float) obj.a().b("motorspeed");
                        }
                        if (obj.a().a("motorpower")) {  // joint motor power
                            jd.m = (Float) obj.a().b("motorpower");
                        }
                        if (jd.k) {  // wake up the body on joint
                            body.y(true);
                        }
                        if (obj.a().a("enablelimit")) {
                            jd.h = (Boolean) obj.a().b("enablelimit");
                        }
                        // Both limits default to 0 and are copied even when "enablelimit" is
                        // absent.
                        float uplimit = 0;
                        if (obj.a().a("uplimit")) uplimit = (Float) obj.a().b("uplimit");
                        float downlimit = 0;
                        if (obj.a().a("downlimit")) downlimit = (Float) obj.a().b("downlimit");
                        jd.j = uplimit;
                        jd.i = downlimit;
                        jd.d = false;
                        Joint j = world.createJoint(jd);
                        // Stored under the object's own id so that trackers and other lookups can
                        // reach the joint later.
                        jointsById.put((Integer) obj.a().b("id"), j);


                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////
    // ITEM LOADING BY TYPE
    //////////////////////////////////////////////////

    /** Load weld joint */
    void loadWeldJoint(f1.b_2 obj) {

        // The joint below is created but not added to jointsById, so no later lookup by id can
        // reach it.
        int id = (Integer) obj.a().b("id");
        Body body = bodiesById.get(id);
        if (obj.a().a("connectto")) {
            int id2 = (Integer) obj.a().b("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    q1.j_2 jd = new q1.j_2();
                    jd.d = false;
                    jd.a(body, otherBody, body.q());
                    world.createJoint(jd);
                }
            }
        }
    }

    /** Load kinematic platform */
    void loadPlatform2(f1.b_2 object, int layerindex) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        // Map sizes are in pixels; halves are taken here and divided by 100 below to get world
        // units.
        float halfwidth = ((Float) object.a().b("width")) / 2;
        float halfheight = ((Float) object.a().b("height")) / 2;
        float x = (Float) object.a().b("x") / 100f;
        float y = (Float) object.a().b("y") / 100f;
        // Example: x 300, y 400, width 200, height 50 give half sizes 100 and 25 and a centre of
        // (3 + 1, 4 + 0.25) = (4, 4.25).
        bodyDef.position.l(x + halfwidth / 100f, y + halfheight / 100f);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfwidth / 100f, halfheight / 100f);
        fixtureDef.a = shape;
        fixtureDef.f.a = 0x0002;
        // The mask is changed only when "collisions" is present and false; otherwise the default
        // is kept.
        if (object.a().a("collisions")) {
            boolean collision = (Boolean) object.a().b("collisions");
            if (!collision) {
                fixtureDef.f.b = 0x0040;
            }
        }
        float friction = 1;
        if (object.a().a("frictionMul")) friction = (Float) object.a().b("frictionMul");  // friction multiplier
        // The friction multiplier scales a base of 0.3, so "frictionMul" 2 gives 0.6.
        fixtureDef.b = friction * 0.3f;
        fixtureDef.d = 0.1f;
        fixtureDef.c = 0.2f;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("platform");
        body.A(false);
        body.y(false);
        float angle = 0;
        // Only objects of class i1.a_2 carry a rotation and an image; other objects get angle 0
        // and a null image.
        if (object.getClass() == i1.a_2.class) {
            angle = ((i1.a_2) object).e();  // get rotation
        }
        placeRotatedBody(body, x, y, halfwidth / 100f, halfheight / 100f, angle);  // set body to desired position and rotation
        // Registered by id before any joint, path or chain that refers to this body can be loaded.
        bodiesById.put((Integer) object.a().b("id"), body);
        shape.a();  // dispose

        i_2 layer = null;
        if (object.getClass() == i1.a_2.class) {
            layer = ((i1.a_2) object).f();  // get image
        }
        boolean oneway = false;
        if (object.a().a("oneway")) {
            oneway = (Boolean) object.a().b("oneway");
        }
        PathPlatform entity = new PathPlatform(body, halfwidth, halfheight, layer);  // moving platform
        // The "oneway" property is copied into pingPong.
        entity.pingPong = oneway;

        float movex = 0;
        float movey = 0;
        float time = 1;
        // Move distances are divided by 100 into world units, while time is used as given.
        if (object.a().a("movex")) movex = (Float) object.a().b("movex") / 100f;
        if (object.a().a("movey")) movey = (Float) object.a().b("movey") / 100f;
        if (object.a().a("time")) time = (Float) object.a().b("time");
        if (object.a().a("on")) entity.moving = (Boolean) object.a().b("on");
        // A velocity is set only when time is positive and at least one distance is non-zero, so
        // time 0 cannot reach setVelocity.
        if (time > 0 && (movex != 0 || movey != 0)) {
            entity.setVelocity(movex, movey, time);
        }
        // layerindex must be a valid index into layers.
        layers[layerindex].b(entity);

        // Replaces the body's user data with the entity; the fixture keeps its own "platform" tag.
        body.setUserData(entity);
    }

    /**
     * Negative ids do nothing. An AnimState under the id takes precedence: it is unpaused, and the
     * Button group under the same id is then left unchanged.
     */
    void resetTrigger(int id) {
        if (id >= 0) {
            AnimState action = buttonsById.get(id);
            if (action != null) {
                action.paused = false;
            } else {
                Button group = animationMap.get(id);
                if (group != null) group.active = false;
            }
        }
    }

    /**
     * Builds a prismatic joint between anchorBody and this object's body, using the BodyOffset
     * stored under activeIndex2 and an axis taken from "movex" and "movey".
     */
    void loadPrismaticJoint(f1.b_2 obj) {

        int id = (Integer) obj.a().b("id");
        Body body = bodiesById.get(id);
        // The connect point is added before the activeIndex2 check, so it exists even when no
        // joint is made.
        addConnectPoint(body.q().b, body.q().c, activeIndex2 + 1000, -1);  // add joint connection point
        if (activeIndex2 >= 0) {
            BodyOffset anchor = anchors.get(activeIndex2);
            if (anchor != null) {
                float movex = 0;
                float movey = 0;
                if (obj.a().a("movex")) movex = (Float) obj.a().b("movex");
                if (obj.a().a("movey")) movey = (Float) obj.a().b("movey");
                q1.f_2 jd = new q1.f_2();
                // The axis values are used in raw map units, without the divide by 100 applied to
                // positions.
                jd.a(anchorBody, body, anchor.getOffset(), new m_2(movex, movey));
                if (obj.a().a("enablelimit")) {
                    jd.i = (Boolean) obj.a().b("enablelimit");
                }
                // Limits are read only when "enablelimit" is set. Example: uplimit 150 and
                // downlimit 50 become 1.5 and -0.5.
                if (jd.i) {
                    float uplimit = 0;
                    if (obj.a().a("uplimit")) uplimit = (Float) obj.a().b("uplimit");
                    float downlimit = 0;
                    if (obj.a().a("downlimit")) downlimit = (Float) obj.a().b("downlimit");
                    jd.k = uplimit / 100;
                    jd.j = -downlimit / 100;
                    jd.d = false;
                }
                if (obj.a().a("motor")) {  // enable motor
                    jd.l = (Boolean) obj.a().b("motor");
                }
                if (obj.a().a("motorspeed")) {  // joint motor speed
                    jd.n = (Float) obj.a().b("motorspeed");
                }
                if (obj.a().a("motorpower")) {  // joint motor power
                    jd.m = (Float) obj.a().b("motorpower");
                }
                if (jd.l) {  // wake up the body on joint
                    body.y(true);
                }
                body.A(true);
                Joint j = world.createJoint(jd);
                // Stored by object id, like the other joints that trackers may need to reach.
                jointsById.put((Integer) obj.a().b("id"), j);

            }
        }
    }

    /**
     * Same path binding as loadPathOrJoint, but it requires a PathPlatform entity and has no joint
     * fallback when "path" is absent.
     */
    void attachPath(f1.b_2 obj) {
        if (obj.a().a("path")) {
            int pathId = (Integer) obj.a().b("path");
            if (pathId >= 0) {
                Path path = paths.get(pathId);
                if (path != null) {
                    float speed = 1;
                    if (obj.a().a("pathspeed")) {
                        speed = (Float) obj.a().b("pathspeed");
                    }
                    boolean startBack = false;
                    if (obj.a().a("pathstartback")) {
                        startBack = (Boolean) obj.a().b("pathstartback");
                    }
                    int startIndex = 0;
                    if (obj.a().a("pathstart")) {
                        startIndex = (Integer) obj.a().b("pathstart");
                    }
                    // A zero or negative speed falls back to 1, as in loadPathOrJoint.
                    if (speed <= 0) speed = 1;
                    int id = (Integer) obj.a().b("id");
                    PathPlatform platform = (PathPlatform) findObjectByBody(bodiesById.get(id));
                    platform.setPath(path, speed, startIndex, startBack);
                }
            }


        }
    }

    /**
     * Polls every button group and fires its linked part when checkToggle reports a change.
     */
    void updateEvents() {
        for (Button group : animationMap.values()) {
            // Groups that are both active and locked are skipped entirely, so checkToggle is not
            // called for them.
            if (!group.active || !group.locked) {
                if (group.checkToggle()) {
                    // A toggle fires only for a group that is active or visible; a toggle on any
                    // other group has no effect.
                    if (group.active || group.visible) {
                        if (bodiesById.get(group.state) != null) {
                            bodiesById.get(group.state).y(true);  // wake the body
                        }
                        // Sends the group's target id, its two flags and linkId on to
                        // activatePart, with -1 as the fourth argument.
                        activatePart(group.state, group.wasTriggered, group.pressed, -1, group.linkId);

                        if (group.label != null) MelleTiaGame.playSoundByName(group.label);
                    }
                }
            }
        }
    }
    void updateEnemies() {
        // Butterflies push off from the player only while game.pendingStars is positive.
        if (game.pendingStars > 0) {
            for (Butterfly e : crates) {
                e.pushOff(playerBody);
            }
        }
    }
    /**
     * Creates a new player body and PlayerBall on every call. The foot body is created only on the
     * first call and kept afterwards.
     */
    void spawnPlayer() {
        physicsScale = 1;  // size of physics bodies
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

            bodyDef.g = 3;

        fixtureDef.b = 2;
        fixtureDef.d = 0.41379312f;
        fixtureDef.c = 0.2f;
        // Spawns at the checkpoint at index attackCharges, raised by one ball radius. Example: a
        // checkpoint at (500, 300) with aimAngle 45 gives (5, 3 - 0.54) = (5, 2.46). A level
        // without checkpoints uses (1, 5).
        if (checkpoints.c > 0) {  // if the level has checkpoints
            bodyDef.position.l(checkpoints.get(attackCharges).getX() / 100f, checkpoints.get(attackCharges).getY() / 100f - aimAngle * 1.2f / 100f);
        } else {
            bodyDef.position.l(1, 5);
        }
        playerBody = world.createBody(bodyDef);
        Shape shape;

        shape = new CircleShape();
        shape.setRadius(aimAngle * 1.2f / 100f);


        fixtureDef.a = shape;

        fixtureDef.f.a = 0x0008;
        // Several collision bits are ORed into one mask; the foot fixture below uses a different
        // set.
        fixtureDef.f.b = 0x0002 | 0x0010 | 0x0020 | 0x0080 | 0x0100 | 0x0200 | 0x0400;

        playerBody.createFixture(fixtureDef).setUserData("player");
        playerBody.A(false);
        shape.a();


        if (anchorBody2 == null) {
            BodyDef anchorDef = new BodyDef();
            anchorDef.type = BodyDef.BodyType.DynamicBody;
            if (checkpoints.c > 0) {  // if the level has checkpoints
                // The foot is offset by aimAngle / 100, which is 0.45 for the default, and its
                // radius is half the ball's: 0.27.
                anchorDef.position.l(checkpoints.get(attackCharges).getX() / 100f, checkpoints.get(attackCharges).getY() / 100f - aimAngle / 100f);
            } else {
                anchorDef.position.l(1, 5);
            }
            anchorBody2 = world.createBody(anchorDef);  // anchor
            p1.c_2 anchorFixtureDef = new p1.c_2();
            Shape anchorShape = new CircleShape();
            anchorShape.setRadius(aimAngle * 0.5f * 1.2f / 100f);


            anchorFixtureDef.a = anchorShape;

            anchorFixtureDef.f.a = 0x0040;
            anchorFixtureDef.f.b = 0x0002 | 0x0004 | 0x0020 | 0x0100 | 0x0400;
            anchorFixtureDef.e = true;
            anchorBody2.createFixture(anchorFixtureDef).setUserData("foot");
            anchorShape.a();
        }

        int maskId = game.maskActive;
        int selected = game.selectedLevel;
        // A non-negative selectedLevel overrides maskActive as the id passed to PlayerBall.
        if (selected >= 0) maskId = selected;


            ballEffects = new PlayerBall(playerBody, anchorBody2, aimAngle * 1.2f, aimAngle * 1.2f, maskId, resources);
            // The new PlayerBall replaces any earlier user data on the body, which handleContacts
            // relies on when it compares bodies.
            playerBody.setUserData(ballEffects);  // effects

        // The lamp is spawned only when there are no pending stars, no boss is active and the
        // player is not dead. It is placed 0.5 left of and 1.5 above the player's l() coordinates.
        if (game.pendingStars <= 0) {
            if (!bossActive) {
                if (!dead) {
                    spawnLamp(-1, playerBody.l().b - 0.5f, playerBody.l().c + 1.5f, activeIndex, true);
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
        gameCamY = playerBody.l().c * 100;
        // Example: with halfViewHeight 400 the margin is 480. A player at y 15 gives 1500, and
        // 1500 - 480 = 1020 is at or below 1280, so the camera is held at 1280 + 480 = 1760.
        if ((gameCamY - MelleTiaGame.halfViewHeight * 1.2f <= fallLimit)) {
            gameCamY = fallLimit + MelleTiaGame.halfViewHeight * 1.2f;
        } else {
            gameCamY = playerBody.l().c * 100;
        }
        gameCamX = playerBody.l().b * 100;
        // The left clamp is checked first, so a level narrower than the view stays snapped to its
        // left edge.
        if (gameCamX - MelleTiaGame.halfViewWidth * 1.2f <= 0) {   // snap to left of level
            gameCamX = MelleTiaGame.halfViewWidth * 1.2f;
        } else if (gameCamX + MelleTiaGame.halfViewWidth * 1.2f >= levelWidth) {
            gameCamX = levelWidth - MelleTiaGame.halfViewWidth * 1.2f;
        }
        // During a boss fight the camera is pinned to the left edge, whatever the player's x.
        if (bossActive) {
            gameCamX = MelleTiaGame.halfViewWidth * 1.2f;
        }

        // Both coordinates are truncated to whole pixels before they reach the camera.
        camera.a.l((int) gameCamX, (int) gameCamY, 0f);
        camera.d();
        camera4.update(deltaTime, (int) gameCamX);

    }


    /**
     * Attaches the chain stored under this object's id to its "connectto" body, sized by that
     * body's entity half extents.
     */
    void attachChain(f1.b_2 obj) {
        int id = (Integer) obj.a().b("id");
        AttachedSprite chain = chains.get(id);
        if (obj.a().a("connectto")) {
            int id2 = (Integer) obj.a().b("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    // Precondition: a chain must exist under the object's id, and the target body
                    // must map to an entity.
                    Entity entity = findObjectByBody(otherBody);
                    chain.attach(otherBody, entity.getHalfWidth(), entity.getHalfHeight());
                }
            }
        }
    }

    void reset() {
        spawnPlayer();

    }

    void updateTimers() {
        // Each tracker either fires its part when a crossing is detected or drives its joint in
        // one of two directions.
        for (AngleTracker actorGroup : actorGroupList) {
            if (actorGroup.checkCrossing()) {
                // The continue skips the joint step only when a part is fired. A crossing with a
                // negative repeats value falls through to the joint code.
                if (actorGroup.repeats >= 0) {
                    if (bodiesById.get(actorGroup.repeats) != null)
                        bodiesById.get(actorGroup.repeats).y(true);  // wake the body
                    activatePart(actorGroup.repeats, actorGroup.flag, actorGroup.flipped, -1, -1);
                    continue;
                }
            }
            if (actorGroup.isBelow()) {
                float speed = 3;
                // jointsById must hold a RevoluteJoint under lastState; j is called with -3 when
                // isBelow is true and with 3 otherwise.
                RevoluteJoint j = (RevoluteJoint) jointsById.get(actorGroup.lastState);
                j.j(-speed);
            } else {
                float speed = 3;
                RevoluteJoint j = (RevoluteJoint) jointsById.get(actorGroup.lastState);
                j.j(speed);
            }

        }
    }

    /**
     * Anchors the joint at the target body's q(), where loadWeldJoint uses the source body's q().
     * Unlike loadWeldJoint, it stores the joint by id.
     */
    void loadRevoluteJoint(f1.b_2 obj) {
        int id = (Integer) obj.a().b("id");
        Body body = bodiesById.get(id);
        if (obj.a().a("connectto")) {
            int id2 = (Integer) obj.a().b("connectto");  // get target body
            if (id2 > 0) {
                Body otherBody = bodiesById.get(id2);
                if (otherBody != null) {
                    q1.j_2 jd = new q1.j_2();
                    jd.d = false;
                    jd.a(body, otherBody, otherBody.q());
                    Joint j = world.createJoint(jd);
                    jointsById.put((Integer) obj.a().b("id"), j);
                }
            }
        }
    }

    /**
     * Scans every object on every layer. Objects without a "type" key are skipped, and those typed
     * "polygon" are passed to loadRevoluteJoint.
     */
    void loadPolygonPlatforms() {
        TmxLayerSet collisionLayers = tiledMap.getLayers();
        for (int i = 0; i < collisionLayers.getCount(); i++) {
            for (f1.b_2 obj : collisionLayers.getLayer(i).getObjects()) {
                if (obj.a().a("type")) {
                    String objectType = (String) obj.a().b("type");
                    if (objectType.equals("polygon")) {
                        loadRevoluteJoint(obj);
                    }
                }
            }
        }
    }

    void updateTimedEvents(float delta) {
        // timers affecting other events
        for (Cooldown actorTimer : actorMap.values()) {
            // tick consumes delta; a true result fires the target named by capacity.
            if (actorTimer.tick(delta)) {
                AnimState action = buttonsById.get(actorTimer.capacity);
                // An AnimState under that id is applied directly. Otherwise activatePart receives
                // the cooldown's paused flag and scale.
                if (action != null) applyAction(action);
                else activatePart(actorTimer.capacity, false, actorTimer.paused, actorTimer.scale, -1);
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
        livesText.setText("" + game.numLives);
    }

}
