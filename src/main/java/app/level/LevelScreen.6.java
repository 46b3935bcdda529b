/*
 * Builds a level's physics objects and on-screen text from map objects. Enemy and spring bodies
 * are created in the Box2D world, attached as user data to their game objects, and stored in
 * bodiesById under their map id. Joints are made later between bodies looked up in that map, so
 * bodies must be created before the joints that name them. Map positions and sizes are divided by
 * 100 to get world units. Label and help-arrow creation place text and sprites relative to layout
 * fields and sprites that must already be set.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.Entity;
import app.melletia.enemy.GameRef;
import app.melletia.enemy.HauntedGhost;
import app.melletia.enemy.PlayerBall;

import java.util.HashMap;
import java.util.Map;
import k1.m_2;

import scene.Stage;

import melletia.ui.AlignedText;

/**
 * Gameplay screen: builds bodies, joints and labels from the map objects.
 */
public class LevelScreen extends BaseScreen {
    private World world;

    float heightOffset = 0;

    /** Bodies by map object id. */
    Map<Integer, Body> bodiesById = new HashMap<Integer, Body>();
    Map<Integer, Cooldown> actorMap = new HashMap<Integer, Cooldown>();
    Map<Integer, GameRef> gearsById = new HashMap<Integer, GameRef>();
    private v1.a_2<Checkpoint> checkpoints = new v1.a_2<Checkpoint>();

    boolean directionLocked = false;

    boolean attackReady = false;

    int levelIndex = 0;

    /**
     * Filled by createJoint2 under each joint object's id; HashMap.put replaces on a repeated id,
     * so only the last joint with that id is kept.
     */
    Map<Integer, Joint> jointsById = new HashMap<Integer, Joint>();
    float cameraShift;

    f_2 bgBottomLayer, jumpButton, attackButton, ropeSprite, backSprite;
    private PlayerBall ballEffects;
    private float tileSize;
    /**
     * Indexed by the layerIndex passed to createEnemy2 and createJumpSpring, so that index must be
     * below the array length and the slot must already hold a list.
     */
    private v1.a_2<Entity>[] layers;
    m_2 origin;
    private Stage entityRenderer;

    AlignedText timerLabel;
    i_2[] animations;
    AlignedText pauseLabel;
    Segment[] gameOverLayouts;
    float elapsed;
    AlignedText statusLabel, winLabel, groundActor, goalActor, coinActor, coinLabel, coinLabel2;
    AlignedText glowEffect, ceilingSprite, backEffect;
    AlignedText[] arrowLabels;
    /**
     * The order here fixes which text each help arrow gets in createArrows: index 0 gets moveStr,
     * 1 gets attackStr, 2 gets jumpStr.
     */
    String[] actionLabels = {Strings.get("moveStr"),
            Strings.get("attackStr"), Strings.get("jumpStr")
    };
    f_2[] arrowSprites;
    m_2[] anchorPoints;

    AlignedText scoreLabel;

    /**
     * Every jump spring is added here, whether or not it is also put into a render layer.
     */
    private v1.a_2<AnimatedEnemy> hazards = new v1.a_2<AnimatedEnemy>();

    /**
     * Needs gameOverLayouts to hold at least two entries, and origin and backSprite to be
     * non-null, before it runs; elapsed is read as a y coordinate at call time.
     */
    void createLabels() {
        winLabel = new AlignedText(MelleTiaGame.senseiFont, Strings.get("winnerStr"));
        winLabel.setScale(1.1f);
        // winLabel and goalActor get identical scale, anchor, colour and rotation, so they occupy
        // the same spot on screen.
        winLabel.align(gameOverLayouts[1].start.b, MelleTiaGame.worldHalfHeight + origin.c / 2.3f, 1);
        winLabel.setColorRgba(1, 1, 1, 1);
        winLabel.setRotation(-1);
        goalActor = new AlignedText(MelleTiaGame.senseiFont, Strings.get("lostGameStr"));
        goalActor.setScale(1.1f);
        goalActor.align(gameOverLayouts[1].start.b, MelleTiaGame.worldHalfHeight + origin.c / 2.3f, 1);
        goalActor.setColorRgba(1, 1, 1, 1);
        goalActor.setRotation(-1);
        groundActor = new AlignedText(MelleTiaGame.gothicFont, "");
        groundActor.setScale(1.2f);
        groundActor.align(MelleTiaGame.worldHalfWidth - 5, elapsed, 1);
        groundActor.setColorRgba(0.3f, 1, 0.3f, 0.9f);
        coinActor = new AlignedText(MelleTiaGame.senseiFont, Strings.get("recordStr"));
        coinActor.setScale(0.7f);
        // groundActor, coinActor and coinLabel2 form a column below elapsed; with origin.c = 900
        // the offsets are 900/8.99 ≈ 100.1 and 900/5.99 ≈ 150.25.
        coinActor.align(MelleTiaGame.worldHalfWidth - 5, elapsed - origin.c / 8.99f, 1);
        coinActor.setColorRgba(0, 0, 0, 1);
        coinLabel2 = new AlignedText(MelleTiaGame.senseiFont, "");
        coinLabel2.setScale(0.7f);
        coinLabel2.align(MelleTiaGame.worldHalfWidth - 5, elapsed - origin.c / 5.99f, 1);
        coinLabel2.setColorRgba(0, 0, 0, 1);
        coinLabel = new AlignedText(MelleTiaGame.senseiFont, Strings.get("youStr"));
        coinLabel.setScale(0.9f);
        coinLabel.align(MelleTiaGame.worldHalfWidth - 5, MelleTiaGame.worldHalfHeight + origin.c / 3.2f + 30,
                1);
        coinLabel.setColorRgba(0.7f, 0, 0, 1);
        backEffect = new AlignedText(MelleTiaGame.senseiFont, Strings.get("lostStr"));
        backEffect.setScale(0.9f);
        // Anchored 50 units below coinLabel, so coinLabel must be aligned first or this reads a
        // stale anchor.
        backEffect.align(MelleTiaGame.worldHalfWidth - 5, coinLabel.getAnchorY() - 50, 1);
        backEffect.setColorRgba(0.7f, 0, 0, 1);
        pauseLabel = new AlignedText(MelleTiaGame.senseiFont, Strings.get("pauseStr"));
        pauseLabel.setScale(1.0f);
        pauseLabel.align(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight + 110, 1);
        pauseLabel.setColorRgba(0.9f, 0.9f, 0.9f, 1);

        glowEffect = new AlignedText(MelleTiaGame.senseiFont, "");
        glowEffect.setScale(0.8f);
        glowEffect.align(MelleTiaGame.worldHalfWidth, 823, 1);
        glowEffect.setColorRgba(1, 1, 1, 1);
        timerLabel = new AlignedText(MelleTiaGame.senseiFont, "00:00");
        timerLabel.setScale(0.6f);
        timerLabel.align(20, backSprite.I() - 20, 8);
        timerLabel.setColorRgba(1, 1, 1, 1);

        ceilingSprite = new AlignedText(MelleTiaGame.senseiFont, Strings.get("loadingStr"));
        ceilingSprite.setScale(1.2f);
        ceilingSprite.align(MelleTiaGame.worldHalfWidth, 50, 1);
        ceilingSprite.setColorRgba(0.9f, 0.9f, 0, 0.9f);
    }

    /**
     * Creates a dynamic box body for a HauntedGhost, puts the ghost into the given layer and
     * registers the body by map id for later joint lookup.
     */
    void createEnemy2(f1.b_2 obj, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = (Float) obj.a().b("x") / 100.0f, y = (Float) obj.a().b("y") / 100.0f;
        float hw = (Float) obj.a().b("width") / 2, hh = (Float) obj.a().b("height") / 2;
        PolygonShape shape = new PolygonShape();
        // Half extents are scaled separately from hw and hh because the ghost keeps the unscaled
        // values while the shape gets world units.
        float hwSc = hw / 100.0f, hhSc = hh / 100.0f;
        shape.setAsBox(hwSc, hhSc);
        fixtureDef.a = shape;
        fixtureDef.f.a = 128;
        fixtureDef.b = 0.3f;
        fixtureDef.d = 0.4f;
        fixtureDef.c = 0.0f;
        // Offsetting by the half size puts the box's lower-left corner at (x, y): with x = 2.0 and
        // width 64, hwSc is 0.32, so the center sits at 2.32.
        bodyDef.position.l(x + hwSc, y + hhSc);// Set its world position
        Body b = world.createBody(bodyDef);
        b.d(fixtureDef).g("enemy");
        b.A(true);
        b.y(true);
        b.B(0);
        shape.a();
        HauntedGhost enemy = new HauntedGhost(b, hw, hh);
        // Missing movex or movey give zero movement on that axis, and a missing time falls back to
        // 1 in setMovement.
        float mx = obj.a().a("movex") ? (Float) obj.a().b("movex") / 100.0f : 0;
        float my = obj.a().a("movey") ? (Float) obj.a().b("movey") / 100.0f : 0;
        if (obj.a().a("stay")) {
            enemy.size = (Boolean) obj.a().b("stay");
        }
        if (obj.a().a("boomMul")) {
            enemy.boomMultiplier = (Float) obj.a().b("boomMul");
        }
        enemy.setMovement(mx, my, obj.a().a("time") ? (Float) obj.a().b("time") : 1, game);
        enemy.visible = obj.b();
        layers[layerIndex].b(enemy);

        b.setUserData(enemy);
        // A repeated id replaces the earlier body in bodiesById, so joints created afterwards find
        // only the last one.
        bodiesById.put((Integer) obj.a().b("id"), b);
    }

    /**
     * Needs bgBottomLayer, jumpButton and attackButton to be set, because every arrow is placed
     * from their coordinates.
     */
    void createArrows() {
        arrowSprites = new f_2[3];
        arrowLabels = new AlignedText[3];
        for (int i = 0; i < arrowSprites.length; i++) {
            arrowSprites[i] = new f_2(MelleTiaGame.assetManager.getTexture("helpArrow"));
            arrowSprites[i].T(256, 76);
            arrowSprites[i].M(1, 1, 1, 0.9f);
            arrowLabels[i] = new AlignedText(MelleTiaGame.senseiFont, actionLabels[i]);
            arrowLabels[i].setScale(0.8f);
            arrowLabels[i].setColorRgba(1, 1, 1, 0.9f);
        }
        // Each arrow gets its own rotation and an offset from its button; arrows 1 and 2 also get
        // the extra a(false, true) call.
        arrowSprites[0].R(-90);
        arrowSprites[0].Q(bgBottomLayer.H() + 50,
                bgBottomLayer.I() + bgBottomLayer.C() + 100);
        arrowSprites[1].R(-30);
        arrowSprites[1].Q(jumpButton.H() - 270,
                jumpButton.I() + jumpButton.C() / 2);
        arrowSprites[1].a(false, true);
        arrowSprites[2].R(-70);
        arrowSprites[2].Q(attackButton.H() - 160,
                attackButton.I() + attackButton.C());
        arrowSprites[2].a(false, true);

        // Labels 0 and 2 use G() of their arrow for the vertical offset while label 1 uses C(),
        // and label 2 is also shifted 150 to the right.
        arrowLabels[0].align(arrowSprites[0].H(),
                arrowSprites[0].I() + arrowSprites[0].G() - 50,
                1);
        arrowLabels[1].align(arrowSprites[1].H(), arrowSprites[1].I() + arrowSprites[1].C() + 100, 1);
        arrowLabels[2].align(arrowSprites[2].H() + 150,
                arrowSprites[2].I() + arrowSprites[2].G() - 50,
                1);
        // These are the same objects as element 1 of the arrays, not copies, so changes through
        // either name show in both.
        ropeSprite = arrowSprites[1];
        statusLabel = arrowLabels[1];
        // directionLocked is set only on level 0, while attackReady is set on every level.
        if (levelIndex == 0) {
            directionLocked = true;
        }
        attackReady = true;
    }

    /** Creates a joint between bodies given by their map ids. */
    void createJoint2(f1.b_2 obj) {
        // The joint is built only when body1 is present, non-negative and found in bodiesById;
        // otherwise nothing is created and no entry is added to jointsById.
        float x = (Float) obj.a().b("x") / 100.0f, y = (Float) obj.a().b("y") / 100.0f;
        m_2 anchorA = new m_2(x, y);
        if (obj.a().a("body1")) {
            int id1 = (Integer) obj.a().b("body1");
            if (id1 >= 0) {
                Body b1 = bodiesById.get(id1);
                if (b1 != null) {
                    Body b2 = obj.a().a("body2") ? bodiesById.get((Integer) obj.a().b("body2"))
                            : null;
                    // When body2 is missing or unknown, a body from createAnchor at (x, y) is used
                    // instead and the anchor point becomes that body's q() rather than the raw (x,
                    // y).
                    if (b2 == null) {
                        b2 = createAnchor(x, y);
                        anchorA = b2.q();
                    } else {
                        b2.y(true);
                    }
                    q1.h_2 revoluteJointDef = new q1.h_2();
                    revoluteJointDef.a(b1, b2, anchorA);
                    revoluteJointDef.d = false;
                    b1.y(true);
                    if (obj.a().a("motor")) {
                        revoluteJointDef.k = (Boolean) obj.a().b("motor");
                    }
                    if (obj.a().a("motorspeed")) {
                        revoluteJointDef.l = (Float) obj.a().b("motorspeed");
                    }
                    if (obj.a().a("motorpower")) {
                        revoluteJointDef.m = (Float) obj.a().b("motorpower");
                    }
                    if (obj.a().a("enablelimit")) {
                        revoluteJointDef.h = (Boolean) obj.a().b("enablelimit");
                    }
                    // Absent limits default to 0, so enabling the limit without giving uplimit or
                    // downlimit sets both bounds to zero.
                    float upLimit = obj.a().a("uplimit") ? (Float) obj.a().b("uplimit") : 0;
                    float downLimit = obj.a().a("downlimit") ? (Float) obj.a().b("downlimit")
                            : 0;
                    revoluteJointDef.j = upLimit;
                    revoluteJointDef.i = downLimit;
                    Joint j = world.e(revoluteJointDef);
                    jointsById.put((Integer) obj.a().b("id"), j);
                }
            }
        }
    }

    /**
     * Only objects whose class is exactly i1.a_2 are handled; the getClass comparison also skips
     * subclasses.
     */
    void setupLights(f1.c_2 objects) {
        for (f1.b_2 obj : objects) {
            if (obj.getClass() != i1.a_2.class) {
                continue;
            }
            g1.f_2 source = (i1.a_2) obj;
            source.f();
            source.e();
            // the properties are read but their values are not kept
            ((Float) obj.a().b("x")).floatValue();
            ((Float) obj.a().b("y")).floatValue();
            ((Float) obj.a().b("width")).floatValue();
            ((Float) obj.a().b("height")).floatValue();
            if (obj.a().a("light")) {
                ((Float) obj.a().b("light")).floatValue();
            }
        }
    }

    /**
     * Creates a jump spring body plus its AnimatedEnemy, registers it in hazards and bodiesById,
     * and loads the jump animation and sound on each call.
     */
    void createJumpSpring(f1.b_2 obj, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();
        // Without a static property the spring is static; with one, true gives a static body and
        // false a dynamic one.
        if (obj.a().a("static")) {
            if ((Boolean) obj.a().b("static")) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
            }
        } else {
            bodyDef.type = BodyDef.BodyType.StaticBody;
        }
        float x = (Float) obj.a().b("x") / 100.0f, y = (Float) obj.a().b("y") / 100.0f;
        float hw = (Float) obj.a().b("width") / 2.0f, hh = (Float) obj.a().b("height") / 2.0f;
        // both spring box sizes are taken from the object's width
        float springW = 0.8f * hw;
        float springH = hw * 0.3f;
        float weightMul = obj.a().a("weightMul") ? (Float) obj.a().b("weightMul") : 1.0f;
        fixtureDef.b = 0.3f;
        // With width 100, hw is 50, springW 40 and springH 15, so fixtureDef.d becomes 40 × 15 /
        // 7000 ≈ 0.086 times weightMul.
        fixtureDef.d = springW * springH / 7000.0f * weightMul;
        i1.a_2 actor = (i1.a_2) obj;
        // When actor.n() is true the box's top edge lines up with y plus the full object height;
        // otherwise its bottom edge sits at y. With y = 2.0, height 100 and springH 15, the first
        // case puts the center at 2.85.
        if (actor.n()) {
            bodyDef.position.l(x + springW / 100.0f, y + hh * 2.0f / 100.0f - springH / 100.0f);
        } else {
            bodyDef.position.l(x + springW / 100.0f, y + springH / 100.0f);
        }
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(springW / 100.0f, springH / 100.0f);
        fixtureDef.a = shape;
        fixtureDef.e = false;
        fixtureDef.f.a = 32;
        Body b = world.createBody(bodyDef);
        b.d(fixtureDef).g("jump");
        b.A(true);
        shape.a();
        MelleTiaGame.assetManager.loadAnimation("jumpAnimation.png", "jump");
        MelleTiaGame.assetManager.loadSound("sounds/jumpspring.mp3", "jumpspring");
        AnimatedEnemy enemy;
        // The two constructor calls differ only in the last argument, which always equals
        // actor.n().
        if (actor.n()) {
            enemy = new AnimatedEnemy(b, hw, springH * 3.5f, hw * 0.6f, 30, "jump", true);
        } else {
            enemy = new AnimatedEnemy(b, hw, springH * 3.5f, hw * 0.6f, 30, "jump", false);
        }
        hazards.b(enemy);
        // The spring is drawn through a layer only when obj.b() is true, but it is always kept in
        // hazards and bodiesById.
        if (obj.b()) {
            layers[layerIndex].b(enemy);
        }
        if (obj.a().a("powerMul")) {
            enemy.setScale((Float) obj.a().b("powerMul"));
        }

        b.setUserData(enemy);
        bodiesById.put((Integer) obj.a().b("id"), b);
    }

}
