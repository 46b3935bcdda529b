/*
 * Builds and tears down one level screen. spawnBox2, spawnLamp and addJoint turn map objects into
 * Box2D bodies, joints and sprites, which are kept in per-layer entity bags and maps keyed by id.
 * create lays out the HUD, the game-over panel, the pause buttons and the shaders, then calls
 * resetLevel. finishLevel records a win and updates the result labels, and handleAttempt uses
 * counters kept across attempts to decide whether to show a reward panel or a fullscreen ad. The
 * spawn methods need world and layers to exist, and dispose releases shaders, map, renderer, world
 * and every entity.
 */
package app.level;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import graphics.Layer;
import graphics.Sprite;

import shaders.ShaderProgram;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import geometry.Area;
import geometry.Vector2;
import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.BodyOffset;
import app.melletia.enemy.Button;
import app.melletia.enemy.Cooldown;
import app.melletia.enemy.Entity;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.MagnetItem;
import app.melletia.enemy.MovingSprite;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.BodySprite;

import lights.LightObject;
import mapobjects.MapObject;

import view.LevelCamera;

import physics.FixtureDef;

import joints.PrismaticJointDef;

import scene.Renderer;
import scene.Widget;

import maps.Stage;
import maps.TmxMap;

import melletia.ui.AlignedText;
import melletia.ui.TextActor;

import widgets.Animation;

import core.Gdx;

import utils.Bag;

import assets.Texture;

public class LevelScreen extends BaseScreen {

    /**
     * Seconds spent on the current attempt. finishLevel records it, and handleAttempt subtracts it
     * from the ad countdown in checkpointY.
     */
    float elapsedTime = 0f;
    Animation[] decals;    // magnet icons next to the lives panel
    /**
     * One entity bag per draw layer. The spawn methods append to layers[layerIndex], so the index
     * must lie within the array; indexOfActor searches the bags in order.
     */
    private Bag<Entity>[] layers;
    private TmxMap tiledMap;
    private Stage entityRenderer;
    private World world;
    private Bag<AngleTracker> actorGroupList = new Bag<AngleTracker>();
    private Box2DDebugRenderer debugRenderer;
    byte difficulty = 0;
    int score = 0;
    private Map<Integer, Button> animationMap = new HashMap<>();
    Map<Integer, Lamp> blocksById = new HashMap<>();
    Map<Integer, FlameJet> actorsById = new HashMap<>();
    Map<Integer, SpikeTrap> createLamp = new HashMap<>();

    /**
     * addJoint looks anchors up by its idSpecial argument and skips the joint when none is stored.
     */
    Map<Integer, BodyOffset> anchors = new HashMap<>();    //Keeps joint anchors by id

    /**
     * spawnBox2 stores each box under the map object's "id" property, so a repeated id replaces
     * the earlier entry in this map only.
     */
    Map<Integer, Body> bodiesById = new HashMap<>();        //Keeps bodies by map object id
    /**
     * addJoint stores each joint under idOtherBody, so a second joint for the same id replaces the
     * first entry.
     */
    Map<Integer, Joint> jointsById = new HashMap<>();        //Keeps all joints created

    Map<Integer, Cooldown> actorMap = new HashMap<>();

    /**
     * Reads position and half size from map properties and divides by 100: x=500 and width=100
     * give x 5.0 and a box with 0.5 half extents. Density grows with area as width*height/9000
     * times weightMul, so 50*50/9000 ≈ 0.278. Friction is 0.6 times frictionMul. The body goes
     * into bodiesById, is positioned by placeRotatedBody and is paired with a BodySprite in the
     * given layer.
     */
    void spawnBox2(MapObject mapObject, int layerIndex) {
        // Spawns a physics box2D object and its corresponding image in the map

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        Layer layer = null;
        float angle = 0;

        // This compares exact classes, so a subclass of LightObject keeps a null layer and a zero
        // angle.
        if (mapObject.getClass() == LightObject.class) {
            LightObject rectangleObject = (LightObject) mapObject;

            layer = rectangleObject.getLayer();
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
        PolygonShape stoneShape = new PolygonShape();
        stoneShape.setAsBox(width / 100, height / 100);
        fixtureDef.shape = stoneShape;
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
        box.A(false);
        box.y(false);

        int id = (Integer) mapObject.getProperties().get("id");
        bodiesById.put(id, box);
        // Runs after the fixture exists and the id is stored. width and height are passed as half
        // extents in world units.
        placeRotatedBody(box, x, y, width / 100, height / 100, angle);

        // The shape is only a template copied into the fixture, so it can be freed once
        // createFixture has run.
        stoneShape.dispose();

        //adds image to the level
        BodySprite boxImage = new BodySprite(box, width, height, layer);
        layers[layerIndex].add(boxImage);

        // The fixture carries the "box" string tag and the body carries the sprite.
        box.setUserData(boxImage);
    }

    /**
     * Unlike spawnBox2, x and y are used directly as the static body's position, with no division.
     * The 0.46 half-extent box matches the 46 by 46 sprite at the 100 units per world unit that
     * spawnBox2 uses. collect runs before the item joins its layer and before its id is set.
     */
    void spawnLamp(int lampID, float x, float y, int layerIndex, boolean shouldBeColected) {
        // spawns a single lamp and its corresponding image in the map

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(x, y);

        PolygonShape dynamicCircle = new PolygonShape();
        dynamicCircle.setAsBox(0.46f, 0.46f);
        fixtureDef.shape = dynamicCircle;

        fixtureDef.isSensor = false;
        // With category 16 and mask 8, the lamp only collides with fixtures whose category
        // includes bit 8.
        fixtureDef.filter.categoryBits = 16;
        fixtureDef.filter.maskBits = 8;

        Body lamp = world.createBody(bodyDef);
        lamp.createFixture(fixtureDef).setUserData("lamp");
        dynamicCircle.dispose();

        MagnetItem enemySprite = new MagnetItem(lamp, 46f, 46f, game.lampImage);
        if (shouldBeColected) {
            enemySprite.collect(game);
        }
        layers[layerIndex].add(enemySprite);
        enemySprite.id = lampID;

        lamp.setUserData(enemySprite);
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
            prismaticJointDef.initialize(box, anchor.getBody(), anchor.getAnchor(), new Vector2(x, y));
            prismaticJointDef.enableLimit = true;
            prismaticJointDef.upperTranslation = 0.15f;
            prismaticJointDef.lowerTranslation = 0;
            prismaticJointDef.collideConnected = false;
            prismaticJointDef.enableMotor = broken;
            prismaticJointDef.motorSpeed = -0.1f * sign;
            prismaticJointDef.maxMotorForce = 0.5f;

            if (broken) {
                box.y(true);
            }
            box.A(true);
            // The joint is created only after the flags on box have been set.
            Joint joint = world.createJoint(prismaticJointDef);
            jointsById.put(idOtherBody, joint);
        }
    }

    /**
     * Counts deaths since the last fullscreen ad in handleAttempt.
     */
    int levelIndex2;
    /**
     * Width and height of the game-over panel, not a position.
     */
    Vector2 origin;
    Area rescueArea;
    Area skipArea;
    Renderer camera;

    Renderer effects;
    /**
     * True only when the latest handleAttempt call got a fullscreen ad shown.
     */
    boolean bonusCollected = false;
    /**
     * Attempts since the last fullscreen ad, raised on counted wins and on deaths.
     */
    int ballCount = 0;
    /**
     * Level index saved by finishLevel before the result is recorded.
     */
    int attempts = 0;

    float accumulatedTime = 0;

    Texture stage;

    AlignedText scoreLabel;
    Sprite backSprite;
    ShaderProgram background;
    ShaderProgram leftButton;
    LevelCamera camera4;

    Sprite attackButton, actionButton, buttonJump, jumpButton, videoButton;
    Sprite backgroundLayer, bgTopLayer, bgBottomLayer;
    Sprite buttonAttack, buttonPause, endMarker;
    Sprite allTextImage;
    /**
     * Set at the end of every handleAttempt. While it is true, handleAttempt does not reduce
     * checkpointY and pause leaves banners alone.
     */
    boolean inRescueMode = false;
    int levelIndex = 0;
    Layer[] animations;

    /**
     * score grows by computeScore on every call, and recordLevelResult receives at least 1, so a
     * score of 0 is saved as 1 while the label still shows 0. attempts holds the current level
     * index read before recordLevelResult runs. handleAttempt later compares it with a fresh read
     * of that index to decide on the reward panel.
     */
    void finishLevel() {
        difficulty = getState();
        score += computeScore();
        MelleTiaGame.playSound("checkpoint");
        attempts = game.getCurrentLevelIndex();
        game.recordLevelResult(levelIndex, Math.max(1, score), difficulty, elapsedTime);

        statusLabel.setText(String.valueOf(score));
        coinLabel2.setText(String.valueOf(game.getLevelScore(levelIndex)));
        game.trackEvent("runnerball2", "level_win", "level_win_" + levelIndex);
        accumulatedTime = 3f;
    }

    /**
     * Only tiledMap, debugRenderer and world are null-checked. The shaders, entityRenderer and
     * layers are used directly, so dispose expects create and level setup to have run. The asset
     * manager is cleared before the map, and entities are disposed after world.dispose().
     */
    @Override
    public void dispose() {

        background.dispose();
        leftButton.dispose();
        game.stopMusic();
        entityRenderer.dispose();
        MelleTiaGame.assetManager.clear();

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
     * create calls this with origin.x (545.92) as bgWidth, and it reads backgroundLayer's bounds,
     * so that sprite must be placed first. Buttons are 0.65 of the width wide and 0.19 of it tall,
     * about 354.8 by 103.7. The ad icon is 0.48 of the button height tall (about 49.8) and 1.2
     * times that wide. The rescue group goes into effects and the skip group into camera, each
     * with its own hit Area.
     */
    void buildMenus(float bgWidth) {
        effects = new Renderer();

        camera = new Renderer();


        // Rescue button
        Widget menuRescueButton = new Animation(getSprite("panelButton"));
        float buttonWidth = bgWidth * 0.65f;
        float buttonHeight = bgWidth * 0.5f * 0.38f;
        menuRescueButton.setSize(buttonWidth, buttonHeight);
        menuRescueButton.setOrigin(1);
        menuRescueButton.setPosition(backgroundLayer.getX() + backgroundLayer.getWidth() / 2f, backgroundLayer.getY() + backgroundLayer.getHeight() * 0.4f, 1);
        (rescueArea = new Area()).x = menuRescueButton.getX();
        rescueArea.y = menuRescueButton.getY();
        rescueArea.width = menuRescueButton.getWidth();
        rescueArea.height = menuRescueButton.getHeight();
        float adsSize = menuRescueButton.getHeight() * 0.48f;
        Widget rescueAdsIcon = new Animation(getSprite("adsIcon"));
        float adsWidth = adsSize * 1.2f;
        rescueAdsIcon.setSize(adsWidth, adsSize);
        rescueAdsIcon.setOrigin(1);
        rescueAdsIcon.setPosition(menuRescueButton.getAlignedX(8) + menuRescueButton.getWidth() * 0.09f, menuRescueButton.getAlignedY(1) + menuRescueButton.getHeight() * 0, 8);
        TextActor rescueText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("rescueWordStr"));
        rescueText.setFontScale(0.65f);
        rescueText.setPosition(rescueAdsIcon.getAlignedX(16) + 10f, rescueAdsIcon.getAlignedY(1) + menuRescueButton.getHeight() * 0.01f, 8);
        effects.addActor(menuRescueButton);
        effects.addActor(rescueAdsIcon);
        effects.addActor(rescueText);

        // Skip button
        Widget skipSprite = new Animation(getSprite("panelButton"));
        skipSprite.setSize(buttonWidth, buttonHeight);
        skipSprite.setOrigin(1);
        // Placed relative to the rescue button, offset by a fifth of its height, so it follows any
        // change to the rescue position.
        skipSprite.setPosition(menuRescueButton.getAlignedX(1), menuRescueButton.getAlignedY(2) + menuRescueButton
                .getHeight() * 0.2f, 4);
        (skipArea = new Area()).x = skipSprite.getX();
        skipArea.y = skipSprite.getY();
        skipArea.width = skipSprite.getWidth();
        skipArea.height = skipSprite.getHeight();

        Widget skipAdsIcon = new Animation(getSprite("adsIcon"));
        skipAdsIcon.setSize(adsWidth, adsSize);
        skipAdsIcon.setOrigin(1);
        skipAdsIcon.setPosition(skipSprite.getAlignedX(8) + skipSprite.getWidth() * 0.09f, skipSprite.getAlignedY(1) + skipSprite
                .getHeight() * 0, 8);
        TextActor skipText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("skipWordStr"));
        skipText.setFontScale(0.5f);
        skipText.setPosition(skipAdsIcon.getAlignedX(16) + 8f, skipAdsIcon.getAlignedY(1) + skipSprite
                .getHeight() * 0.17f, 8);
        TextActor levelText = new TextActor(MelleTiaGame.senseiFont, game.getLocalizedString("levelStr"));
        levelText.setFontScale(0.5f);
        // The skip and level texts share an x and sit on either side of the icon's centre line:
        // 0.17 of the button height above it and 0.12 below it.
        levelText.setPosition(skipAdsIcon.getAlignedX(16) + 8f, skipAdsIcon.getAlignedY(1) - skipSprite
                .getHeight() * 0.12f, 8);
        camera.addActor(skipSprite);
        camera.addActor(skipAdsIcon);
        camera.addActor(skipText);
        camera.addActor(levelText);
    }

    /**
     * One entry per game-over sprite: start is its centre, end is the size it grows to, and length
     * is the value passed to setRotation.
     */
    static class Segment {
        Vector2 start;
        Vector2 end;
        float length; // rotation in degrees
    }

    AlignedText statusLabel;
    AlignedText coinLabel;
    AlignedText backEffect;
    AlignedText coinLabel2;
    /**
     * Counted wins since the last fullscreen ad.
     */
    int bonusCounter;
    /**
     * checkpointY holds the seconds left before a fullscreen ad may show on time alone; it resets
     * to minSecondsToFullscreen after an ad.
     */
    float cameraShift, checkpointY;
    Sprite[] frontLayers;
    /**
     * Centres of the three frontLayers sprites.
     */
    Vector2[] anchorPoints;
    Segment[] gameOverLayouts;
    MovingSprite[] gameOverSprites;
    Sprite[] bossHearts;
    /**
     * Vertical centre of the game-over panel, reused by its sprites and the video button.
     */
    float elapsed;

    /**
     * Runs after each attempt. Outside rescue mode, the attempt's time is subtracted from
     * checkpointY, which counts down to the next allowed fullscreen ad. With newFullscreenType,
     * only the reward panel is considered. Otherwise, wins and deaths raise their own counters and
     * ballCount, and an ad is requested once a counter reaches its threshold and either the
     * countdown is spent or more than two attempts have passed. inRescueMode is then set, so the
     * next call skips the subtraction unless it is cleared elsewhere.
     */
    void handleAttempt(boolean levelPassed) {
        game.inMenu = false;
        if (!inRescueMode) {
            checkpointY -= elapsedTime;
        }
        bonusCollected = false;
        if (game.newFullscreenType) {
            if (levelPassed) {
                int currentLevel = game.getCurrentLevelIndex();
                if (attempts < currentLevel && currentLevel != game.selectedLevel) {
                    showRewardPanel(currentLevel);
                }
            }
        } else {
            if (levelPassed) {
                // The skip flag only affects levels 0 and 1, where the win counter is reset
                // instead of raised.
                if (game.skipFullscreenLevels0and1 && levelIndex < 2) {
                    bonusCounter = 0;
                } else {
                    bonusCounter++;
                    int currentLevel = game.getCurrentLevelIndex();
                    int attemptCount = ++ballCount;
                    // showFullscreenAd is the last operand, so it is only called once the counter
                    // and time tests pass, and the counters reset only when it returns true.
                    // Example: with fullscreenSkipWin 2, bonusCounter goes from 1 to 2, and
                    // checkpointY of 10 minus 12 seconds gives -2, so the ad is requested.
                    if (attempts < currentLevel && currentLevel != game.selectedLevel) {
                        showRewardPanel(currentLevel);
                    } else if (bonusCounter >= game.fullscreenSkipWin
                            && (checkpointY <= 0 || attemptCount > 2) && game.showFullscreenAd("full")) {
                        ballCount = 0;
                        bonusCounter = 0;
                        checkpointY = game.minSecondsToFullscreen;
                        bonusCollected = true;
                    }
                }
            } else {
                int afterDead = game.fullscreenAfterDead;
                // A negative fullscreenAfterDead turns off ads after deaths. levelIndex2 counts
                // deaths since the last ad.
                if (afterDead >= 0) {
                    int deaths = ++levelIndex2;
                    int attemptCount = ++ballCount;
                    if (deaths >= afterDead && (checkpointY <= 0 || attemptCount > 2) && game.showFullscreenAd("full")) {
                        ballCount = 0;
                        levelIndex2 = 0;
                        checkpointY = game.minSecondsToFullscreen;
                        bonusCollected = true;
                    }
                }
            }
        }
        inRescueMode = true;
        game.hideBannerAds();
    }

    /**
     * Builds everything from fixed world coordinates. The game-over panel is origin.x by origin.y
     * (545.92 by 682.4), centred at 1.1 times worldHalfHeight, and that y is stored in elapsed.
     * Its sprites, front layers and video button are all placed from those values. Order matters:
     * backgroundLayer must be placed before buildMenus, and createLabels and the stage texture
     * come before resetLevel.
     */
    @Override
    public void create() {
        camera4 = new LevelCamera();
        bgTopLayer = new Sprite(MelleTiaGame.assetManager.get("triangle"));
        bgTopLayer.setCenter(133.73627f, 97.48571f);
        bgTopLayer.setSize(268.08572f, 243.71428f);
        bgTopLayer.setOriginCenter();
        bgTopLayer.setRotation(90);

        bgBottomLayer = new Sprite(MelleTiaGame.assetManager.get("triangle"));
        bgBottomLayer.setCenter(397.45056f, 97.48571f);
        bgBottomLayer.setSize(268.08572f, 243.71428f);
        bgBottomLayer.setOriginCenter();
        bgBottomLayer.setRotation(-90);

        jumpButton = new Sprite(MelleTiaGame.assetManager.get("triangle"));
        jumpButton.setCenter(MelleTiaGame.worldWidth - 121.85714f - 70f, 187.47253f);

        jumpButton.setSize(231.52856f, 231.52856f);
        jumpButton.setOriginCenter();

        attackButton = new Sprite(MelleTiaGame.assetManager.get("attack"));
        attackButton.setCenter(MelleTiaGame.worldWidth - 243.71428f - 180f, 69.63265f);

        attackButton.setSize(219.34285f, 219.34285f);
        attackButton.setOriginCenter();

        bgTopLayer.setAlpha(0.3f);
        bgBottomLayer.setAlpha(0.3f);
        jumpButton.setAlpha(0.3f);
        attackButton.setAlpha(0.3f);

        // The first row of 128 by 128 tiles from "health"; endMarker uses tile 4.
        animations = Layer.split(MelleTiaGame.assetManager.get("health"), 128, 128)[0];

        backSprite = new Sprite(MelleTiaGame.assetManager.get("gameliverect"));
        backSprite.setSize(181.9449f, 153.54001f);

        backSprite.setPosition(10, 689.45996f);

        endMarker = new Sprite(animations[4]);
        endMarker.setSize(89.0532f, 89.0532f);
        endMarker.setCenter(backSprite.getX() + backSprite.getWidth() * 0.4f, backSprite.getY() + backSprite.getHeight() * 0.48f);

        (scoreLabel = new AlignedText(MelleTiaGame.senseiFont, game.numLives + "")).setScale(0.6f);
        scoreLabel.setPosition(backSprite.getX() + backSprite.getWidth() * 0.815f, backSprite.getY() + backSprite.getHeight() * 0.28f, 1);
        // Language 0 takes the lower 128-unit row of "allText", and any other language takes the
        // top row.
        if (game.getLanguage() == 0) {
            allTextImage = new Sprite(MelleTiaGame.assetManager.get("allText"), 0, 128, 384, 128);
        } else {
            allTextImage = new Sprite(MelleTiaGame.assetManager.get("allText"), 0, 0, 384, 128);
        }

        Vector2 allTextSize = new Vector2(MelleTiaGame.worldHalfHeight / 2f * 3, MelleTiaGame.worldHalfHeight / 2f);
        allTextImage.setSize(allTextSize.x, allTextSize.y);
        allTextImage.setCenter(MelleTiaGame.worldHalfWidth, gameCamera.position.y);
        origin = new Vector2(545.92004f, 682.4f);

        backgroundLayer = new Sprite(MelleTiaGame.assetManager.get("gameOverMaket"), 0, 0, 411, 512);
        elapsed = MelleTiaGame.worldHalfHeight * 1.1f;
        backgroundLayer.setSize(origin.x, origin.y);
        backgroundLayer.setCenter(MelleTiaGame.worldHalfWidth, elapsed);

        gameOverLayouts = new Segment[3];
        gameOverLayouts[0] = new Segment();
        gameOverLayouts[1] = new Segment();
        gameOverLayouts[2] = new Segment();

        // Left sprite: x is worldHalfWidth minus 170.6 minus 6.8, and y is about 162.5 above the
        // panel centre, with rotation 35. The right one mirrors it with -35 and sits 5 lower.
        gameOverLayouts[0].start = new Vector2(MelleTiaGame.worldHalfWidth - origin.x / 3.2f - origin.x / 80f,
                elapsed + origin.y / 4.2f);
        // Target size: (545.92/3.7)*1.15 ≈ 169.7 wide by (545.92/4)*1.15 ≈ 157.0 high.
        gameOverLayouts[0].end = new Vector2((origin.x / 3.7f) * 1.15f, (origin.x / 4) * 1.15f);
        gameOverLayouts[0].length = 180f - 145f;

        gameOverLayouts[1].start = new Vector2(MelleTiaGame.worldHalfWidth - origin.x / 80f,
                elapsed + origin.y / 3.4f);
        gameOverLayouts[1].end = new Vector2((origin.x / 2.6f) * 1.15f, (origin.x / 2.7f) * 1.15f);
        gameOverLayouts[1].length = 0f; // no rotation

        gameOverLayouts[2].start = new Vector2(MelleTiaGame.worldHalfWidth + origin.x / 3.2f - origin.x / 80f,
                elapsed + origin.y / 4.2f - 5f);
        gameOverLayouts[2].end = new Vector2((origin.x / 3.7f) * 1.15f, (origin.x / 4) * 1.15f);
        gameOverLayouts[2].length = -(35);

        gameOverSprites = new MovingSprite[3];

        for (int i = 0; i < gameOverSprites.length; i++) {
            gameOverSprites[i] = new MovingSprite(MelleTiaGame.assetManager.get("gameOverMaket"), 410, 5, 179, 168);
            // Each sprite starts at zero size, and animateSize grows it to its end size over 0.5
            // seconds. It is centred 5 units left of start.
            gameOverSprites[i].setSize(0, 0);

            gameOverSprites[i].animateSize(gameOverLayouts[i].end.x, gameOverLayouts[i].end.y, 0.5f);
            gameOverSprites[i].setCenter(gameOverLayouts[i].start.x - 5, gameOverLayouts[i].start.y);
            gameOverSprites[i].setRotation(gameOverLayouts[i].length);
        }
        // cameraShift ≈ 109.2 is both the size of each front layer and, times 1.3 (≈ 141.9), the
        // horizontal gap between anchorPoints.
        cameraShift = origin.x / 5;

        anchorPoints = new Vector2[3];
        // The middle point is set first because the other two are placed from it: the left one 5
        // lower and the right one 5 higher.
        anchorPoints[1] = new Vector2(MelleTiaGame.worldHalfWidth - 5, elapsed - origin.y / 3.5f);
        anchorPoints[0] = new Vector2(anchorPoints[1].x - cameraShift * 1.3f, anchorPoints[1].y - 5);
        anchorPoints[2] = new Vector2(anchorPoints[1].x + cameraShift * 1.3f, anchorPoints[1].y + 5);

        frontLayers = new Sprite[3];
        Layer[] gameOverFrontLayers = new Layer[]{
                new Layer(MelleTiaGame.assetManager.get("gameOverMaket"), 443, 183, 109, 109),
                new Layer(MelleTiaGame.assetManager.get("gameOverMaket"), 443, 290, 109, 109),
                new Layer(MelleTiaGame.assetManager.get("gameOverMaket"), 443, 397, 109, 109)};

        for (int i = 0; i < 3; i++) {
            frontLayers[i] = new Sprite(gameOverFrontLayers[i]);
            frontLayers[i].setSize(cameraShift, cameraShift);
            frontLayers[i].setCenter(anchorPoints[i].x, anchorPoints[i].y);
        }

        // Create menu
        buildMenus(origin.x);

        // When a banner is shown in game, the pause-row button drops by 30 units.
        float deltaY = game.showBannerInGame ? -30f : 0f;
        // Pause menu buttons
        (actionButton = new Sprite(MelleTiaGame.assetManager.get("pausePlay"), 0, 0, 128, 128)).setSize(106.625f, 106.625f);
        actionButton.setCenter(MelleTiaGame.worldWidth - 106.625f, 746.375f + deltaY);

        (buttonJump = new Sprite(MelleTiaGame.assetManager.get("pausePlay"), 128, 0, 128, 128)).setSize(106.625f, 106.625f);
        // The three centre buttons sit on worldHalfHeight, 1.5 button widths (about 159.9) apart.
        buttonJump.setCenter(MelleTiaGame.worldHalfWidth + 106.625f * 1.5f, MelleTiaGame.worldHalfHeight);

        (buttonPause = new Sprite(MelleTiaGame.assetManager.get("pausePlay"), 128 * 2, 0, 128, 128)).setSize(106.625f, 106.625f);
        buttonPause.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);

        (buttonAttack = new Sprite(MelleTiaGame.assetManager.get("pausePlay"), 128 * 3, 0, 128, 128)).setSize(106.625f, 106.625f);
        buttonAttack.setCenter(MelleTiaGame.worldHalfWidth - 106.625f * 1.5f, MelleTiaGame.worldHalfHeight);

        (videoButton = new Sprite(MelleTiaGame.assetManager.get("video"))).setSize(127.950005f, 127.950005f);
        videoButton.setCenter(MelleTiaGame.worldHalfWidth, elapsed - 5.33125f);


        decals = new Animation[5];
        // Five magnet icons run in a row from the panel's top-right corner, each 61.416 wide, with
        // a step of 1.1 widths (about 67.6).
        for (int i = 0; i < decals.length; i++) {
            decals[i] = new Animation(MelleTiaGame.assetManager.get("magnet"));
            decals[i].setSize(61.416004f, 61.416004f);
            decals[i].setPosition(backSprite.getX() + backSprite.getWidth() - 24.566402f + i * 61.416004f * 1.1f, backSprite.getY() + backSprite.getHeight() - 6.1416006f, 10);
        }

        // Create labels
        createLabels();

        stage = MelleTiaGame.assetManager.getTexture("jump");

        resetLevel();

        String vertexShaderSource = Gdx.files.internal("shaders/vertex.glsl").readString();
        String chainEffectFragmentShaderSource =
                Gdx.files.internal("shaders/fragment.glsl").readString();
        String backgroundFragmentShaderSource = Gdx.files.internal("shaders/underwater.glsl").readString();

        ShaderProgram.pedantic = false;
        leftButton = new ShaderProgram(vertexShaderSource, chainEffectFragmentShaderSource);
        // If a shader fails to compile, its log is printed and the process ends with status 0.
        if (!leftButton.isCompiled()) {
            System.err.println(leftButton.getLog());
            System.exit(0);
        }
        background = new ShaderProgram(vertexShaderSource, backgroundFragmentShaderSource);
        if (!background.isCompiled()) {
            System.err.println(background.getLog());
            System.exit(0);
        }
    }

    /**
     * Banner ads are hidden on pause only outside rescue mode; music pauses in every case.
     */
    @Override
    public void pause() {
        if (!inRescueMode) {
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
        for (Bag<Entity> layer : layers) {
            if (layer.contains(actor, true)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
