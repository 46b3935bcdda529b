/*
 * Runs one level screen: it turns each frame's input into player ball motion or into menu and ad
 * flows, and it builds Box2D bodies and entities from tiled map objects. handleInput checks its
 * modes in a fixed order: the back action first, then the canRespawn overlay, then the
 * awaitingChoice panel, then rescue mode, and only then gameplay. Each mode returns early, so the
 * modes after it never see that frame's input. Gameplay input mostly adjusts fields such as
 * velocity, distanceTravelled, dragDistance and heightOffset rather than moving the body itself.
 * The spawn methods divide map pixel properties by 100 to get world units, wrap each new body in
 * an entity added to layers[index], and link body and entity through user data.
 */
package app.level;

import app.game.TouchState;
import app.game.WorldContactListener;

import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.AnimState;
import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.Beachball;
import app.melletia.enemy.BossEnemy;
import app.melletia.enemy.Button;
import app.melletia.enemy.Entity;
import app.melletia.enemy.LevelItem;
import app.melletia.enemy.MovingSprite;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.RippleEffect;
import app.melletia.enemy.WalkEnemy;
import app.melletia.enemy.WalkingEnemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.AdsBridge;
import com.strict.mkenin.melletia.MelleTiaGame;

import config.Defaults;

import core.Application;
import core.Gdx;

import display.ScaledViewport;

import geometry.Area;
import geometry.Vector2;

import graphics.Layer;
import graphics.Sprite;

import hud.HealthBar;

import java.util.HashMap;
import java.util.Map;

import mapobjects.LightObject;

import maps.MapObject;

import physics.Filter;
import physics.FixtureDef;

import scene.Ticker;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;

import tmx.TmxMap;

import util.Bag;

public class LevelScreen extends BaseScreen {
    /**
     * Used as a hit area in rescue mode: a press inside it, with no lives left, offers a rewarded
     * ad that revives the ball.
     */
    Area levelBounds;
    /**
     * Hit area in rescue mode that offers a rewarded ad to skip the level.
     */
    Area camera2;
    /**
     * Used here for its isOnGround check, which gates jumping and air control, and reset, which is
     * called on revive.
     */
    WorldContactListener camera3;
    Sprite activeEvent;
    Sprite buttonHelp;
    Sprite buttonOptions;
    MovingSprite[] gameOverSprites;
    Sprite[] frontLayers;
    AlignedText timeLabel;
    private TmxMap tiledMap;
    private float tileSize;
    private PlayerBall playerBall;
    Sprite bgTopLayer;
    Sprite bgBottomLayer;
    Sprite attackButton;
    Sprite jumpButton;
    private World world;
    Layer[] animations;
    private com.badlogic.gdx.physics.box2d.b_2 debugRenderer;
    Sprite buttonFullScreen;
    Defaults viewport;
    Sprite actionButton;
    AlignedText scoreLabel;
    Sprite buttonPanel;
    Sprite[] arrowSprites;
    Sprite cancelButton;
    AlignedText statusLabel;
    Body playerBody;
    /**
     * One entity bag per map layer; the spawn methods add to the bag at the index they are given.
     */
    private Bag<Entity>[] layers;
    float cameraShift;
    Body anchorBody;
    Sprite[] panelSprites;
    AlignedText messageLabel;
    int levelMode;
    /**
     * Evaluated during construction after the BaseScreen constructor, as is actionLabels below, so
     * game must already be usable by then.
     */
    Ticker stage = new Ticker(new ScaledViewport(MelleTiaGame.worldWidth, 853.0F));
    boolean restartLevel = false;
    boolean levelChanged = false;
    boolean dead = false;
    boolean checkpointReached = false;
    HealthTimerWidget dialog = null;
    boolean adShown = false;
    /**
     * Last whole second written to timeLabel; starting at 0 means no text is set until elapsedTime
     * reaches 1.
     */
    int activeIndex2 = -1;
    boolean isWon = false;
    /**
     * Set once a fullscreen ad is shown on level advance; while set, that pacing block is skipped,
     * and when game.fullscreenSkipWin is also set, the retry and menu paths skip their fullscreen
     * ads too.
     */
    boolean bonusCollected = false;
    /**
     * Counts fullscreen ad chances skipped by the pacing rule; it is reset to 0 when an ad is
     * shown.
     */
    int ballCount = 0;
    boolean buttonDown = false;
    int score = 0;
    boolean attackButtonDown = false;
    boolean bossActive = false;
    /**
     * Holds the most recently spawned boss.
     */
    WalkingEnemy checkpoint = null;
    /**
     * hitTrigger through finishIndex are keys into buttonsById, and -1 means no trigger; spawnBoss
     * resets all four before reading the map properties.
     */
    int hitTrigger = -1;
    int hitTrigger2 = -1;
    int eventIndex = -1;
    int finishIndex = -1;
    int levelIndex2 = 0;
    float elapsedTime = 0.0F;
    Map<Integer, LevelItem> itemsById = new HashMap<>();
    int lastAppliedId = -1;
    private Bag<AnimatedEnemy> hazards = new Bag<>();
    HealthBar healthBar = null;
    WalkEnemy walkingEnemy = null;
    boolean awaitingChoice = false;
    String[] actionLabels = {game.getString("moveStr"), game.getString("attackStr"), game.getString("jumpStr")};
    boolean directionLocked = false;
    boolean spikeRequested = false;
    int jumpCount = 0;
    int bounceCount = 0;
    /**
     * Index into animations for actionButton; every reset sets it to 4, matching the animations[4]
     * used when the respawn overlay closes.
     */
    int countdownStep = 4;
    float heightOffset = 0.0F;
    float accumulatedTime = 0.0F;
    boolean hasShield = false;
    boolean attackReady = false;
    float dragDistance = 0.0F;
    Vector2 velocity = new Vector2();
    float distanceTravelled = 0.0F;
    /**
     * Map object id to body, filled for boxes and bosses; a duplicate id overwrites the earlier
     * entry.
     */
    Map<Integer, Body> bodiesById = new HashMap<>();
    /**
     * Map from trigger id to the action that applyAction runs when the boss reports a hit in a
     * matching state.
     */
    Map<Integer, AnimState> buttonsById = new HashMap<>();
    private int attackCharges = 0;
    private Bag<AngleTracker> actorGroupList = new Bag<>();
    private Map<Integer, Button> animationMap = new HashMap<>();
    boolean canRespawn = true;
    boolean inRescueMode = false;
    boolean cutscene = false;
    int levelIndex = 0;
    float failTimer = 0.0F;
    boolean canSkip = false;
    LevelData.Entry pendingEntry = null;
    /**
     * Set on the first back action and never cleared in this class, so every later back action
     * returns straight away.
     */
    boolean finished = false;
    int bonusCounter;
    /**
     * Given game.minSecondsToFullscreen whenever a fullscreen ad is shown; while it is positive,
     * the level-advance path may skip ads.
     */
    float checkpointY;

    /**
     * Plain holder for two endpoints and a length; nothing here computes length, so whoever fills
     * it must keep it consistent with start and end.
     */
    static class Segment {
        Vector2 start;
        Vector2 end;
        float length;
    }

    public void handleInput(int pointer, float delta) {
        // Back action
        if (TouchState.isPressed(pointer, 3)) {
            if (finished) {
                return;
            }
            finished = true;
            if (game.showBannerInGame) {
                game.showBannerAds();
            } else {
                game.onBackPressed();
            }
            // While accumulatedTime is positive the back action only sets finished and handles
            // banners; the same guard at the gameplay stage blocks all gameplay input.
            if (accumulatedTime > 0) {
                return;
            }
            // Back closes the respawn overlay first, otherwise leaves to the menu in rescue mode,
            // otherwise pauses unless a cutscene runs; the sound plays in all three cases.
            if (canRespawn) {
                canRespawn = false;
            } else if (inRescueMode) {
                screens.openMenu();
            } else if (!cutscene) {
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
                // The spike transition restarts only if the ball has jumped, no checkpoint was
                // reached, the shield is on, and there are either no attack charges or the attack
                // isn't ready.
                if (jumpCount > 0 && !checkpointReached && hasShield && (attackCharges == 0 || !attackReady)) {
                    bounceCount = 0;
                    startSpikeTransition();
                }
                checkpointReached = false;
                actionButton.setRegion(animations[4]);
                game.resumeMusic(bossActive);
                canRespawn = false;
                if (game.showBannerInGame) {
                    game.showBannerAds();
                } else {
                    game.onBackPressed();
                }
                // With at most one life left, skipping allowed and more than two jumps, the menu
                // is shown as well.
                if (game.numLives <= 1 && canSkip && jumpCount > 2) {
                    showMenu();
                }
            }
            return;
        }
        // A press on buttonPanel accepts a rewarded ad, a press on cancelButton declines it, and a
        // press anywhere else leaves the panel open.
        if (awaitingChoice) {
            if (TouchState.isPressed(pointer, 4)) {
                Vector2 bos2 = TouchState.getPosition(pointer);

                if (buttonPanel.getBoundingRectangle().contains(bos2)) {
                    game.pauseMusic();
                    canSkip = false;
                    game.hideBannerAds();
                    awaitingChoice = false;
                    if (inRescueMode) {
                        restartLevel = true;
                    }
                    game.showRewardedAdById("reward");
                } else if (cancelButton.getBoundingRectangle().contains(bos2)) {
                    // Declining in rescue mode restarts the level if lives remain; with zero lives
                    // it still shows the rewarded ad, and restartLevel stays unset.
                    if (inRescueMode) {
                        if (game.numLives > 0) {
                            restartLevel = true;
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
        if (inRescueMode) {
            if (TouchState.isPressed(pointer, 4)) {
                Vector2 bos2 = TouchState.getPosition(pointer);
                // With no lives left, the two ad areas are tested before the frontLayers buttons,
                // and each returns at once so one press triggers one action.
                if (game.numLives <= 0 && canSkip) {
                    if (levelBounds.contains(bos2)) {
                        game.pauseMusic();
                        canSkip = false;
                        // The callback runs when the reward is granted, not when the press
                        // happens; it leaves rescue mode, adds and saves a life, reopens the
                        // respawn overlay, and restores the ball from the checkpoint, or rebuilds
                        // the level if no player body exists.
                        game.showRewardedAd(new AdsBridge.RewardCallback() {
                            @Override
                            public void onReward(String currencyType, int amount) {
                                inRescueMode = false;
                                canRespawn = true;
                                countdownStep = 4;
                                game.numLives++;
                                game.saveLifeSettings();
                                actionButton.setRegion(animations[countdownStep]);
                                scoreLabel.setText("" + game.numLives);
                                game.pauseMusic();
                                game.hideBannerAds();
                                game.showPendingReward();
                                cutscene = false;
                                game.trackEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
                                camera3.reset();
                                if (playerBody != null) {
                                    resetBallToCheckpoint();
                                } else {
                                    reset();
                                }
                            }
                        });
                        return;
                    }
                    if (camera2.contains(bos2)) {
                        game.pauseMusic();
                        canSkip = false;
                        awaitingChoice = false;
                        // restartLevel is set right after the ad request at the end of this
                        // branch, without waiting for the reward.
                        game.showRewardedAd(new AdsBridge.RewardCallback() {
                            @Override
                            public void onReward(String currencyType, int amount) {
                                canRespawn = true;
                                countdownStep = 4;
                                game.numLives++;
                                game.saveLifeSettings();
                                actionButton.setRegion(animations[countdownStep]);
                                scoreLabel.setText("" + game.numLives);
                                game.pauseMusic();
                                game.hideBannerAds();
                                game.showPendingReward();
                                // The level advances only if a next level exists: with
                                // getMaxLevels 10 and levelIndex 9, 10 < 10 fails, so the life is
                                // granted but the index stays.
                                if (levelIndex + 1 < game.getMaxLevels() && levelIndex < game.getMaxLevels()) {
                                    game.recordLevelResult(levelIndex, 0, (byte) 0, 1.0f);
                                    game.trackEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
                                    levelIndex++;
                                    cutscene = false;
                                    levelChanged = true;
                                    game.consumePendingReward();
                                }
                            }
                        });
                        restartLevel = true;
                        return;
                    }
                }

                // Retry needs at least one life; its fullscreen ad is skipped only when
                // game.fullscreenSkipWin and bonusCollected are both true.
                if (game.numLives > 0 && frontLayers[1].getBoundingRectangle().contains(bos2)) {
                    if ((!game.fullscreenSkipWin || !bonusCollected) && game.showFullscreenAd("full")) {
                        checkpointY = game.minSecondsToFullscreen;
                    }
                    game.pauseMusic();
                    countdownStep = 4;
                    bounceCount = 0;
                    // Counters are cleared before startSpikeTransition runs, so the transition
                    // starts from zero bounces and charges.
                    attackCharges = 0;
                    startSpikeTransition();
                    canRespawn = true;
                    inRescueMode = false;
                    game.hideBannerAds();
                    actionButton.setRegion(animations[countdownStep]);
                    scoreLabel.setText("" + game.numLives);
                } else if (frontLayers[0].getBoundingRectangle().contains(bos2)) {
                    if (!game.fullscreenSkipWin || !bonusCollected) {
                        game.showFullscreenAd("full");
                    }
                    game.hideBannerAds();
                    screens.openMenu();
                    MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                } else if (frontLayers[2].getBoundingRectangle().contains(bos2)) {
                    // Next level needs lives and an existing next level; after that it either
                    // offers the two-lives panel (under 4 lives, skipping allowed, ads on) or
                    // restarts directly.
                    if (game.numLives > 0 && levelIndex + 1 < game.getMaxLevels() && levelIndex < game.getMaxLevels()) {
                        levelIndex++;
                        levelChanged = true;
                        game.consumePendingReward();
                        if (game.numLives < 4 && canSkip && game.adsEnabled) {
                            buildPanel(game.getLocalizedStrings("takeTwoLivesText"));
                        } else {
                            restartLevel = true;
                        }
                        if (!bonusCollected && game.newFullscreenType) {
                            // Skip a few levels between fullscreen ads
                            if (checkpointY > 0 && ballCount <= game.skipFullscreenLevels0and1) {
                                ballCount++;
                                return;
                            }
                            // Counters reset and bonusCollected is set only if the ad was actually
                            // shown; a failed show leaves ballCount as it is, so the ad is tried
                            // again next time.
                            if (game.showFullscreenAd("full")) {
                                ballCount = 0;
                                bonusCounter = 0;
                                checkpointY = game.minSecondsToFullscreen;
                                bonusCollected = true;
                            }
                        }
                    }
                }
            }
            return;
        }
        if (accumulatedTime > 0) {
            return;
        }

        // The dialog sees the touch before gameplay does, and consumePendingReward runs on every
        // call while it exists, touched or not; it closes only when skipping is allowed.
        if (dialog != null) {
            Vector2 bos = TouchState.getPosition(pointer);
            game.consumePendingReward();
            if (canSkip && dialog.onTouch(bos)) {
                dialog = null;
                return;
            }
        }

        if (TouchState.isPressed(pointer, 4)) {
            Vector2 bos2 = TouchState.getPosition(pointer);
            if (activeEvent.getBoundingRectangle().contains(bos2) && accumulatedTime == 0) {
                game.pauseMusic();
                showPausePanel();
                return;
            }
        }

        // && binds tighter than ||, so a spike needs either code 5 or a code-4 press inside
        // jumpButton, and in both cases failTimer <= 0.
        if ((TouchState.isPressed(pointer, 5) || TouchState.isPressed(pointer, 4) && jumpButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) && failTimer <= 0) {
            playerBall.spike();
            MelleTiaGame.playSoundByName("spike");
            spikeRequested = false;
        }

        if ((TouchState.isPressed(pointer, 0) || TouchState.isPressed(pointer, 4) && attackButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) && camera3.isOnGround()) {
            // Vertical velocity is cleared so the jump doesn't mix with an ongoing fall; the jump
            // itself goes into velocity.y, 2.7 on desktop and 3.1 elsewhere.
            playerBody.setLinearVelocity(playerBody.getLinearVelocity().x, 0);
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                velocity.y = 2.7f;
            } else {
                velocity.y = 3.1f;
            }
            // dragDistance is 0 while the jump input is held and becomes 100 on release; the
            // release check has no ground test.
            dragDistance = 0;
        }

        if (TouchState.isReleased(pointer, 0) || TouchState.isReleased(pointer, 4) && attackButton.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            dragDistance = 100;
        }

        // heightOffset grows by delta on every call that reaches this point, and a press on either
        // direction resets it to 0.01.
        heightOffset += delta;

        float fpart2;
        // Spin added to distanceTravelled per call while a direction is held: 0.9 off desktop and
        // 0.25 on desktop.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            fpart2 = 0.9f;
        } else {
            fpart2 = 0.25f;
        }
        if (TouchState.isPressed(pointer, 1) || TouchState.isPressed(pointer, 4) && bgTopLayer.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            heightOffset = 0.01f;
            directionLocked = false;
        }

        if (TouchState.isPressed(pointer, 2) || TouchState.isPressed(pointer, 4) && bgBottomLayer.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            heightOffset = 0.01f;
            directionLocked = false;
        }
        // Holding left adds fpart2 only while angular velocity is under 10, which caps the spin;
        // on desktop, 10 such calls add 2.5.
        if (TouchState.isHeld(pointer, 1) || TouchState.isHeld(pointer, 4) && bgTopLayer.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            if (playerBody.getAngularVelocity() < 10) {
                distanceTravelled += fpart2;
            }

            // Air control only while not on the ground
            if (!camera3.isOnGround() && playerBody.getLinearVelocity().x > -2.6f) {
                // Each call nudges velocity.x by 0.06 until the body's x velocity reaches -2.6;
                // the mirrored branch below uses +2.6.
                velocity.x += -0.06f;
            }
            playerBall.setFacingLeft(true);
        }
        if (TouchState.isHeld(pointer, 2) || TouchState.isHeld(pointer, 4) && bgBottomLayer.getBoundingRectangle().contains(TouchState.getPosition(pointer))) {
            if (playerBody.getAngularVelocity() > -10) {
                distanceTravelled += -fpart2;
            }

            if (!camera3.isOnGround() && playerBody.getLinearVelocity().x < 2.6f) {
                velocity.x += 0.06f;
            }
            playerBall.setFacingLeft(false);
        }
    }

    /**
     * Map x, y, width and height are pixels: x and y are divided by 100, width and height halved.
     * For x=300, width=80: w=40, centre x 3.4, radius 0.6*40/100 = 0.24, so the circle is 60% of
     * the half width.
     */
    void spawnEnemy(MapObject obj, int index) {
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
        bod.y(true);
        // createFixture has already copied the shape, so the native circle can be disposed now;
        // disposing before createFixture would break the fixture.
        circle.dispose();
        MelleTiaGame.assetManager.loadTexture("Monsters/ejik.png", "ejik");
        RippleEffect r = new RippleEffect(bod, w, h);
        // movex is optional and converted to world units; time defaults to 1.0 when absent.
        if (obj.getProperties().containsKey("movex")) {
            float movex = (Float) obj.getProperties().get("movex") / 100.0F;
            float moveTime = 1.0F;
            if (obj.getProperties().containsKey("time")) {
                moveTime = (Float) obj.getProperties().get("time");
            }
            r.setMove(movex, moveTime);
        }
        layers[index].add(r);
        // The id unboxes from the map properties, so an object without id throws
        // NullPointerException after the entity is already in its layer; enemies are not entered
        // into bodiesById.
        r.id = (Integer) obj.getProperties().get("id");
        bod.setUserData(r);
    }

    void spawnBox(MapObject object, int layer2) {
        BodyDef staticBallDef = new BodyDef();
        FixtureDef staticBallFixtureDef = new FixtureDef();
        // Only a LightObject supplies a texture region; any other object gives the Beachball a
        // null sprite.
        Layer sprite = object.getClass() == LightObject.class ? ((LightObject) object).getTextureRegion() : null;
        float x = (Float) object.getProperties().get("x") / 100.0F;
        float y = (Float) object.getProperties().get("y") / 100.0F;
        float w = (Float) object.getProperties().get("width") / 2.0F;
        // Height is ignored: width 64 gives w=32 and radius 0.32, used for both the centre offset
        // and the circle.
        float radius = w / 100;
        // The body is placed by its width on both axes
        staticBallDef.position.set(x + radius, y + radius);
        Shape circle = new CircleShape();
        circle.setRadius(radius);

        // static=true gives a static body in category 0x0002; static=false or no property gives a
        // dynamic body in 0x0020.
        if (object.getProperties().containsKey("static")) {
            if ((Boolean) object.getProperties().get("static")) {
                staticBallDef.type = BodyDef.BodyType.StaticBody;
                staticBallFixtureDef.filter.categoryBits = 0x0002;
            } else {
                staticBallDef.type = BodyDef.BodyType.DynamicBody;
                staticBallFixtureDef.filter.categoryBits = 0x0020;
            }
        } else {
            staticBallDef.type = BodyDef.BodyType.DynamicBody;
            staticBallFixtureDef.filter.categoryBits = 0x0020;
        }

        staticBallDef.angularDamping = 3;
        float mass = object.getProperties().containsKey("weightMul") ? (Float) object.getProperties().get("weightMul") : 1.0F;
        float friction = object.getProperties().containsKey("frictionMul") ? (Float) object.getProperties().get("frictionMul") : 1.0F;

        staticBallFixtureDef.shape = circle;
        staticBallFixtureDef.friction = friction * 0.8f;
        // Density grows with the square of half the width: w=32 gives 1024/9000 ≈ 0.114, then
        // times weightMul; friction is 0.8 × frictionMul.
        staticBallFixtureDef.density = w * w / 9000 * mass;
        staticBallFixtureDef.restitution = 0.1f;
        Body staticBody = world.createBody(staticBallDef);
        staticBody.createFixture(staticBallFixtureDef).setUserData("box");
        // Rotation is free unless the map sets fixedrotation to true.
        if (object.getProperties().containsKey("fixedrotation")) {
            staticBody.setFixedRotation((Boolean) object.getProperties().get("fixedrotation"));
        } else {
            staticBody.setFixedRotation(false);
        }
        staticBody.y(false);
        circle.dispose();
        Entity sprite2 = new Beachball(staticBody, w, sprite);
        // An invisible map object still gets a body and is added to its layer; only the entity's
        // enabled flag follows visibility.
        sprite2.enabled = object.isVisible();
        layers[layer2].add(sprite2);
        staticBody.setUserData(sprite2);
        bodiesById.put((Integer) object.getProperties().get("id"), staticBody);
    }

    void updateProgressLabel() {
        // Truncation means the text is rebuilt only when the whole second changes, e.g. 12.2 and
        // 12.9 both give 12.
        int time2 = (int) elapsedTime;
        if (levelIndex2 != time2) {
            levelIndex2 = time2;
            timeLabel.setText(formatTime(time2));
        }
    }

    void spawnBoss(MapObject obj, int index) {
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
        bod.y(true);
        circle.dispose();
        MelleTiaGame.assetManager.loadSound("sounds/boss_damage.mp3", "boss_damage");
        MelleTiaGame.assetManager.loadAnimation("Monsters/ejikBoss/ejik.scml", "ejikboss", 1);

        final BossEnemy boss = new BossEnemy(bod, w, posX, posY);
        // Patrol across the whole screen width
        float width2 = MelleTiaGame.worldWidth / 100 + w / 2 / 100;
        boss.setPatrol(width2, 0, width2 / 7.8f, camera);
        layers[index].add(boss);
        bod.setUserData(boss);
        // The four trigger ids are reset so a boss without hittrigger properties doesn't inherit
        // an earlier boss's triggers.
        checkpoint = boss;
        hitTrigger = -1;
        hitTrigger2 = -1;
        eventIndex = -1;
        finishIndex = -1;
        bodiesById.put((Integer) obj.getProperties().get("id"), bod);
        if (obj.getProperties().containsKey("hittrigger")) {
            hitTrigger = (Integer) obj.getProperties().get("hittrigger");
        }
        if (obj.getProperties().containsKey("hittrigger2")) {
            hitTrigger2 = (Integer) obj.getProperties().get("hittrigger2");
        }
        if (obj.getProperties().containsKey("hittrigger3")) {
            eventIndex = (Integer) obj.getProperties().get("hittrigger3");
        }
        if (obj.getProperties().containsKey("hittrigger4")) {
            finishIndex = (Integer) obj.getProperties().get("hittrigger4");
        }

        // The listener reads the trigger fields and buttonsById when it fires, not at spawn time.
        // onStart hits healthBar five times and then calls finishLevel, so healthBar must be
        // non-null by then, since the field starts as null.
        boss.setOwner(new WalkingEnemy.Listener() {
            @Override
            public void onStart() {
                MelleTiaGame.playSoundByName("boss_damage");
                healthBar.hit();
                healthBar.hit();
                healthBar.hit();
                healthBar.hit();
                healthBar.hit();
                finishLevel();
            }

            @Override
            public void onEnd() {
                MelleTiaGame.playSoundByName("boss_damage");
                // Each boss state from 4 down to 1 selects its own trigger (hitTrigger,
                // hitTrigger2, eventIndex, finishIndex); an unset trigger or an id missing from
                // buttonsById only plays the sound.
                if (hitTrigger >= 0 && boss.state == 4) {
                    AnimState action = buttonsById.get(hitTrigger);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (hitTrigger2 >= 0 && boss.state == 3) {
                    AnimState action = buttonsById.get(hitTrigger2);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (eventIndex >= 0 && boss.state == 2) {
                    AnimState action = buttonsById.get(eventIndex);
                    if (action != null) {
                        applyAction(action);
                    }
                }
                if (finishIndex >= 0 && boss.state == 1) {
                    AnimState action = buttonsById.get(finishIndex);
                    if (action != null) {
                        applyAction(action);
                    }
                }
            }
        });
    }
}
