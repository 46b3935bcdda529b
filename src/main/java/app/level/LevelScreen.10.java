/*
 * Runs one level of the ball game, frame by frame. update always advances the UI stage and its
 * widgets first. While play is active (no respawn, rescue, cutscene or pending choice), it handles
 * bodies the contact listener flagged, applies water forces, steps the physics world, then checks
 * bounds, falls, checkpoints and finish flags. Many shared flags and counters act as a state
 * machine: canRespawn, inRescueMode, cutscene and awaitingChoice gate the active branch, failTimer
 * runs a blink after a lost life, and accumulatedTime delays a reset. applyMapObjects builds level
 * pieces from typed map objects, and resetBallToCheckpoint returns the ball to the checkpoint that
 * attackCharges indexes.
 */
package app.level;

import c1.j_2;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;

import com.strict.mkenin.melletia.AdHandler.RewardCallback;
import com.strict.mkenin.melletia.MelleTiaGame;

import d1.f_2;
import d1.i_2;

import e1.n_2;

import app.melletia.enemy.AngleTracker;
import app.melletia.enemy.AnimatedActor;
import app.melletia.enemy.AnimatedEnemy;
import app.melletia.enemy.AttachedSprite;
import app.melletia.enemy.Butterfly;
import app.melletia.enemy.Button;
import app.melletia.enemy.Checkpoint;
import app.melletia.enemy.DestroyEffect;
import app.melletia.enemy.Entity;
import app.melletia.enemy.ExtraLifePickup;
import app.melletia.enemy.FinishFlag;
import app.melletia.enemy.FoldPlatform;
import app.melletia.enemy.GameRef;
import app.melletia.enemy.Lamp;
import app.melletia.enemy.MagnetItem;
import app.melletia.enemy.MovingSprite;
import entity.PlayerBall;
import app.melletia.enemy.PoisonSmoke;
import app.melletia.enemy.RotatedSprite;
import app.melletia.enemy.SmokeEffect;
import app.melletia.enemy.SparkleEffect;
import app.melletia.enemy.WalkingEnemy;
import app.melletia.enemy.WaterTile;

import hud.Audio;
import hud.LevelCamera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import k1.m_2;

import app.game.WorldContactListener;

import r1.h_2;

import tmx.TmxLayerSet;
import tmx.TmxMap;
import tmx.TmxStage;

import melletia.ui.AlignedText;
import melletia.ui.HealthTimerWidget;

public class LevelScreen extends BaseScreen {
    WorldContactListener contactListener;
    f_2 cancelButton;
    MovingSprite[] gameOverSprites;
    private TmxMap tiledMap;
    private TmxStage entityRenderer;
    private PlayerBall ballEffects;
    LevelCamera levelCamera;
    f_2 bgBottomLayer;
    private World world;
    i_2[] animations;
    private com.badlogic.gdx.physics.box2d.b_2 debugRenderer;
    f_2 backSprite;
    j_2 viewport;
    f_2 endMarker;
    AlignedText scoreLabel;
    n_2 leftButton;
    n_2 background;
    f_2 backEffect;
    AlignedText coinLabel;
    Decal[] decals;
    Body playerBody;
    private v1.a_2<Entity>[] layers;
    float elapsed;
    Body anchorBody;
    m_2[] anchorPoints;
    t1.b_2[] gameOverLayouts;
    float cameraShift;
    AlignedText coinActor;
    AlignedText levelLabel;
    AlignedText timeLabel;
    AlignedText bestLabel;
    int bonusCounter;
    r1.e_2 effects;
    /**
     * Advanced at the very start of every update call, whatever state the level is in, so the UI
     * keeps running during pauses and end screens.
     */
    h_2 stage = new h_2(new x1.b_2(MelleTiaGame.worldWidth, 853.0F));
    boolean dirty = false;
    boolean isWon = false;
    boolean dead = false;
    boolean finished2 = false;
    /**
     * Ticked only during active play, and dropped to null as soon as its update returns false.
     */
    HealthTimerWidget dialog = null;
    boolean adShown = false;
    int buttonbackIndex = -1;
    boolean directionLocked = false;
    boolean ballDropped = false;
    int bounceCount = 0;
    boolean checkpointReached = false;
    int ballCount = 0;
    boolean fullRestart = false;
    int attempts = 0;
    boolean ballLaunched = false;
    boolean bossActive = false;
    WalkingEnemy checkpoint = null;
    int finishIndex = -1;
    int checkpointCount = 0;
    float elapsedTime = 0.0F;
    /**
     * A lit Lamp whose body is destroyed is taken out of this list and adds 5 to score; an unlit
     * one stays.
     */
    private v1.a_2<Lamp> bulletsToRemove = new v1.a_2<>();
    /**
     * Each Butterfly whose body is destroyed is removed from this list, counted on healthBar, adds
     * 5 to score and leaves a sparkle effect.
     */
    private v1.a_2<Butterfly> crates = new v1.a_2<>();
    Map<Integer, FoldPlatform> boxesById = new HashMap<>();
    /**
     * Extra-life pickups still in the level; one is removed here when its body arrives in the
     * destroyed list.
     */
    private v1.a_2<ExtraLifePickup> bumpers = new v1.a_2<>();
    int activeIndex = -1;
    private v1.a_2<AnimatedEnemy> hazards = new v1.a_2<>();
    Audio healthBar = null;
    ExtraLifePickup activeEvent = null;
    boolean awaitingChoice = false;
    boolean bonusCollected = false;
    /**
     * In pixels, while body coordinates are in units of 100 pixels, so the ball is 0.45 units
     * here; the bound and fall checks scale it by 1.2 and by 2.
     */
    float ballRadius = 45.0F;
    int jumpCount = 0;
    int balloonCount = 0;
    int score = 0;
    /**
     * Indexes animations for endMarker, starting at 4. Bounces lower it and it runs out at 0: from
     * 4 the first bounce jumps straight to 2, then 1, then 0, so three bounces in a row cost a
     * life.
     */
    int countdownStep = 4;
    /**
     * While positive it counts down and calls reset2 when it reaches 0. Bounces, the rescue
     * sequence, falls and finish flags act only while it is exactly 0.
     */
    float accumulatedTime = 0.0F;
    float dragDistance = 0.0F;
    m_2 velocity = new m_2();
    Map<Integer, Joint> jointsById = new HashMap<>();
    Map<Integer, AttachedSprite> chains = new HashMap<>();
    Map<Integer, GameRef> gearsById = new HashMap<>();
    private v1.a_2<Checkpoint> checkpoints = new v1.a_2<>();
    /**
     * Index into checkpoints of the current respawn point; set to 0 on a restart and moved only
     * forward by the checkpoint scan.
     */
    private int attackCharges = 0;
    private v1.a_2<FinishFlag> movingItems = new v1.a_2<>();
    boolean zonesEnabled = true;
    private v1.a_2<AngleTracker> actorGroupList = new v1.a_2<>();
    private Map<Integer, Button> animationMap = new HashMap<>();
    boolean canRespawn = true;
    boolean inRescueMode = false;
    boolean cutscene = false;
    /**
     * Lowered by delta every frame outside rescue mode, and set back to 4 when the last life is
     * lost.
     */
    float maxPull = 4.0F;
    /**
     * Counts down the pause between rescue slide steps. Any value at or below -1000000 parks the
     * sequence, which is why -100000000 is stored after the final sound.
     */
    float speedLimit = -1.0F;
    /**
     * Set when the slide for the star count from getState ends; the next due tick plays "winner"
     * and clears it.
     */
    boolean spikeHit = false;
    /**
     * While positive, play freezes: the world is not stepped and only the blink below runs. Set to
     * 2 seconds when the bounce countdown runs out.
     */
    float failTimer = 0.0F;
    /**
     * Blink level kept between 0.1 and 1. It moves by gravityY per second, and gravityY flips sign
     * at each end: from 1 at rate -2 it reaches 0.1 after 0.45 s and climbs back in 0.45 s, so a 2
     * s failTimer gives a little over two blinks.
     */
    float physicsScale = 1.0F;
    float gravityY = -2.0F;
    /**
     * When false, a rewarded pickup only shows the localized "noVideoStr" message, and the pickup
     * body stays disabled.
     */
    boolean canSkip = false;
    /**
     * Pixel height below which the ball is lost. The test subtracts twice ballRadius, so with the
     * defaults the ball is lost once its y times 100 drops under 1280 - 90 = 1190.
     */
    float fallLimit = 1280.0F;
    /**
     * Advances at 1.5 times spinSpeed per second and drops back to 0 once it reaches 360.
     */
    float elapsedTime2 = 0.0F;
    float spinSpeed = 1.0F;
    Renderer.ViewState activeJoint = null;
    boolean finished = false;
    int levelIndex;

    @Override
    public void update(float delta) {

        stage.F(delta);

        AnimatedActor activeJointRef = activeJoint;
        if (activeJointRef != null) {
            activeJointRef.update(delta);
        }

        // One-shot request: ballEffects is reset once and then advanced by a fixed 0.016 step, not
        // by the frame delta.
        if (ballDropped) {
            ballDropped = false;
            ballEffects.reset(game.maskActive, batch);
            ballEffects.updatePosition(0.016F);
        }

        // Wrapping sets the value to 0 instead of subtracting 360, so any overshoot past 360 is
        // discarded.
        elapsedTime2 += spinSpeed * delta * 1.5f;
        if (!cutscene && !inRescueMode && !canRespawn) {
            if (dialog != null && !dialog.update(delta)) {
                dialog = null;
            }
        }
        if (elapsedTime2 >= 360f) {
            elapsedTime2 = 0;
        }

        healthBar.update(delta);

        if (!inRescueMode) {
            maxPull -= delta;
        }

        // A win with no choice pending resets lives display, counters and the level, then enters
        // the respawn state. The early return skips all physics for this frame.
        if (isWon && !awaitingChoice) {
            isWon = false;

            game.toggleSoundFlag();

            countdownStep = 4;
            score = 0;
            attackCharges = 0;

            jumpCount = 0;
            resetLevel();
            canRespawn = true;
            inRescueMode = false;
            game.hideBannerAds();

            // countdownStep was just set to 4, so endMarker shows the full animation again.
            endMarker.o(animations[countdownStep]);

            scoreLabel.setText("" + game.numLives);
            return;
        }

        updateLayers(delta);

        // Rescue sequence, which runs only with no reset pending and at least one life left.
        if (inRescueMode && accumulatedTime == 0 && game.numLives > 0) {
            speedLimit -= delta;
            // The lower bound keeps the parked value stored after the "winner" sound from firing
            // again.
            if (speedLimit <= 0 && speedLimit > -1000000) {
                if (!spikeHit) {
                    // Advance the first sprite that is still sliding
                    for (int i = 0; i < 3; i++) {
                        // A non-zero slideTime means the sprite is still sliding. Only the first
                        // such sprite advances each tick, and break keeps the three sprites going
                        // strictly in order.
                        if (gameOverSprites[i].slideTime != 0) {
                            gameOverSprites[i].update(delta);

                            if (gameOverSprites[i].slideTime == 0) {
                                // getState() - 1 is the index of the last sprite to award, so a
                                // state of 2 stops after sprite 1 and the third never slides.
                                if (i == getState() - 1) {
                                    spikeHit = true;
                                }
                                MelleTiaGame.playSoundByName("star");
                                // Half-second pause before the next sprite starts its slide.
                                speedLimit = 0.5f;
                            }
                            break;
                        }
                    }
                } else {
                    MelleTiaGame.playSoundByName("winner");
                    spikeHit = false;
                    speedLimit = -100000000f;
                }
            }
        }
        // Active play. Everything below is skipped during respawn, rescue, cutscene or a pending
        // choice.
        if (!canRespawn && !inRescueMode && !cutscene && !awaitingChoice) {
            // Blink phase after a lost bounce countdown; the world is not stepped while it lasts.
            if (failTimer > 0) {
                failTimer -= delta;
                // Blink between 0.1 and 1
                physicsScale += gravityY * delta;
                if (physicsScale < 0.1f) {
                    physicsScale = 0.1f;
                    gravityY = 2;
                } else if (physicsScale > 1) {
                    physicsScale = 1;
                    gravityY = -2;
                }

                // Timer expired?
                if (failTimer <= 0) {
                    // Refills the bounce countdown for the next life before choosing between
                    // respawn and game over.
                    countdownStep = 4;

                    jumpCount++;

                    scoreLabel.setText("" + game.numLives);
                    if (game.numLives > 0) {
                        canRespawn = true;
                        game.hideBannerAds();
                        contactListener.clearGroundState();
                        resetBallToCheckpoint();
                        game.pauseMusic();
                    } else {
                        game.pauseMusic();
                        MelleTiaGame.playSoundByName("fail");
                        game.consumePendingReward();
                        // No lives left, so the attempt is recorded as failed and maxPull is
                        // refilled.
                        handleAttempt(false);

                        maxPull = 4;

                    }
                    failTimer = 0;
                }
            } else {
                // A pending reset counts down here. When it expires, reset2 runs and the return
                // skips the rest of the frame.
                if (accumulatedTime > 0) {
                    accumulatedTime -= delta;
                    if (accumulatedTime <= 0) {
                        reset2();
                        return;
                    }
                } else {
                    // elapsedTime only grows while no reset is pending, so the countdown period
                    // does not count toward it.
                    elapsedTime += delta;
                }
                dragDistance += delta;

                handleContacts();

                updateState();

                updateTimedEvents(delta);

                // Clamp the step
                if (delta > 0.05f) {
                    delta = 0.05f;
                }

                // Bodies the contact listener queued for removal are dispatched on the exact class
                // of body.o(). Because == is used, subclasses of these pickup classes fall through
                // to the generic Entity branch.
                v1.a_2<Body> bodies2 = contactListener.getDestroyedBodies();
                for (int i = 0; i < bodies2.c; i++) {
                    Body body = bodies2.get(i);

                    if (body.o() != null && body.o().getClass() == ExtraLifePickup.class) {
                        ExtraLifePickup bumper = (ExtraLifePickup) body.o();

                        int layerIndex = bumper.layer;
                        bumpers.r(bumper, true);

                        indexOfActor(bumper);

                        // The pickup body is disabled at once, so even if no video is shown or
                        // watched, it cannot be collected twice.
                        bumper.getBody().w(false);

                        // Offered through a rewarded video?
                        if (bumper.hasAd()) {
                            game.consumePendingReward();
                            if (canSkip) {
                                // The life is granted only inside the reward callback, which also
                                // ends the level through finish with finished2 and canRespawn set.
                                game.showRewardedAd(new RewardCallback() {
                                    @Override
                                    public void onReward(String name, int amount) {

                                        addExtraLives(1);
                                        game.trackEvent("runnerball2", "take_live", "take_live");

                                        activeEvent = null;
                                        finished2 = true;
                                        canRespawn = true;
                                        game.hideBannerAds();
                                        finish();
                                    }
                                });
                            } else {
                                game.showMessage(game.getLocalizedString("noVideoStr"));

                            }

                        } else {
                            addExtraLives(1);

                        }
                    } else if (body.o() != null && body.o().getClass() == MagnetItem.class) {
                        MagnetItem magnet = (MagnetItem) body.o();
                        indexOfActor(magnet);

                        magnet.getBody().w(false);

                        // Offered through a rewarded video?
                        if (magnet.hasAd()) {
                            game.consumePendingReward();
                            if (canSkip) {
                                game.showRewardedAd(new RewardCallback() {
                                    @Override
                                    public void onReward(String name, int amount) {

                                        game.trackEvent("runnerball2", "take_magnet", "take_magnet");
                                        // The event name carries the frequency before the
                                        // increment below, e.g. "take_magnet_3".
                                        game.trackEvent("runnerball2", "take_magnet_" + game.interstitialFrequency,
                                                "take_magnet_" + game.interstitialFrequency);

                                        // Post-increment: pendingStars takes the current value and
                                        // the counter rises while below 5. A value of 3 gives
                                        // pendingStars 3 and a counter of 4, and at 5 both stay 5.
                                        if (game.interstitialFrequency < 5) {
                                            game.pendingStars = game.interstitialFrequency++;

                                        } else {
                                            game.pendingStars = game.interstitialFrequency;
                                        }

                                        finished2 = true;
                                        canRespawn = true;

                                        game.hideBannerAds();
                                        finish();
                                    }
                                });
                            } else {
                                game.showMessage(game.getLocalizedString("noVideoStr"));

                            }
                        } else {
                            if (game.interstitialFrequency < 5) {
                                game.pendingStars = game.interstitialFrequency++;

                            } else {
                                game.pendingStars = game.interstitialFrequency;
                            }
                        }

                    } else if (body.o() != null && body.o().getClass() == Lamp.class) {
                        Lamp bullet = (Lamp) body.o();
                        // Only a lit lamp is collected; otherwise its body is left enabled and
                        // nothing is scored.
                        if (bullet.isOn()) {
                            bulletsToRemove.r(bullet, true);
                            indexOfActor(bullet);

                            score += 5;
                            MelleTiaGame.playSoundByName("moneta");

                            body.w(false);
                        }

                    } else if (body.o() != null && body.o().getClass() == Butterfly.class) {
                        Butterfly crate = (Butterfly) body.o();
                        int layerIndex = crate.layer;
                        crates.r(crate, true);

                        healthBar.addPickup();

                        int index = indexOfActor(crate);
                        if (index >= 0) {
                            // A resting Butterfly gets the sparkle at its own position. Otherwise
                            // the sparkle is shifted 40 pixels against the direction built from
                            // the body's rotation, which is turned from e() into degrees first.
                            if (crate.isResting()) {
                                layers[index].b(
                                        new SparkleEffect(body.l().b * 100, body.l().c * 100, 80, 80, 0f));

                            } else {

                                float angle = (float) Math.toDegrees(body.e());
                                m_2 vector = new m_2(0, 80).i(angle).g();

                                layers[index].b(
                                        new SparkleEffect(body.l().b * 100 - vector.b * 40,
                                                body.l().c * 100 - vector.c * 40, 80, 80, 0f));
                            }
                        }

                        score += 5;

                        MelleTiaGame.playSoundByName("moneta");

                        body.w(false);
                    } else if (body.o() != null) {
                        Entity enemy = (Entity) body.o();
                        int layerIndex = enemy.layer;
                        // An entity that reports isDestroyed is killed and scored directly. Others
                        // are handled by type, but only if indexOfActor finds their layer.
                        if (enemy.isDestroyed()) {
                            healthBar.addKill();

                            enemy.kill();

                            balloonCount--;

                            score += 15;

                            y0.b_2 sound = enemy.getSound();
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

                                    balloonCount--;

                                    healthBar.addKill();

                                    layers[index].b(
                                            new DestroyEffect(body.l().b * 100, body.l().c * 100, 64, 64));
                                    float bodyX = body.l().b;
                                    float bodyY = body.l().c;

                                    // Push the ball away when the kill was close
                                    m_2 position = playerBody.l().n(bodyX, bodyY);
                                    // A kill closer than 1 unit (100 pixels) to the player
                                    // overwrites velocity with the normalized offset scaled by
                                    // enemy.scale * 1.5.
                                    if (position.f() < 1.0f) {
                                        position = position.g().k(enemy.scale * 1.5f);
                                        velocity.b = position.b;
                                        velocity.c = position.c;

                                    }
                                } else if (enemy instanceof RotatedSprite) {
                                    MelleTiaGame.playSoundByNameWithVolume("poison", 0.5f);
                                    layers[index].b(
                                            new PoisonSmoke(body.l().b * 100, body.l().c * 100, 43, 37));
                                } else {
                                    MelleTiaGame.playSoundByName("kost");
                                    layers[index]
                                            .b(new DestroyEffect(body.l().b * 100, body.l().c * 100, 16, 16));
                                }
                            }
                        }

                        // Every entity body is disabled whatever the branch above chose. A
                        // non-negative layer index that has an entry in gearsById then triggers
                        // that entry's action.
                        body.w(false);
                        if (layerIndex >= 0) {
                            if (gearsById.containsKey(layerIndex)) {
                                applyAction(gearsById.get(layerIndex).getAction());
                            }
                        }
                    }
                }

                // Cleared so the same bodies are not handled again next frame.
                bodies2.clear();

                v1.a_2<Body> bodies = contactListener.getWaterBodies();
                boolean launched = false;

                // Order matters: each WaterTile in the list sets mult for the bodies that follow
                // it, starting from 1, and a mult of 0 turns force off for them.
                float mult = 1;

                for (int i = 0; i < bodies.c; i++) {
                    Body body = bodies.get(i);

                    Entity packedObj = this.findObjectByBody(body);
                    if (packedObj instanceof WaterTile) {
                        mult = ((WaterTile) packedObj).getScale();
                    } else {

                        if (body == playerBody) {
                            launched = true;
                        }

                        if (mult != 0) {

                            if (body == playerBody) {
                                // The player gets a fixed upward force of 2.9 times mult,
                                // independent of its height.
                                body.applyForceToCenter(0, 2.9f * mult, true);
                            } else {
                                // Other bodies get a force and a speed cap that shrink with the c
                                // coordinate of l(). At c = 2 the force is 2.28 / 4 * 12 = 6.84
                                // and upward speed is capped at 1.28 / 4 * 0.5 = 0.16. f() is then
                                // clamped to ±0.01, and zeroed when its value read before clamping
                                // was under 0.001 in size.
                                body.applyForceToCenter(0, 2.28f / (body.l().c * 2) * 12f, true);
                                float limit = 1.28f / (body.l().c * 2) * 0.5f;
                                if (body.h().c > limit) {
                                    body.setLinearVelocity(body.h().b, limit);
                                }
                                float f = body.f();
                                if (body.f() > 0.01f) {
                                    body.x(0.01f);
                                }
                                if (body.f() < -0.01f) {
                                    body.x(-0.01f);
                                }
                                if (Math.abs(f) < 0.001f) {
                                    body.x(0);
                                }
                            }
                        }
                    }
                }

                // Sound plays only on the frame the player first touches water, because
                // ballLaunched holds last frame's result.
                if (launched && !ballLaunched) {
                    MelleTiaGame.playSoundByName("water");
                }

                ballLaunched = launched;

                applyVelocity();

                float ballX = playerBody.l().b;
                float cameraX = camera.a.b;

                updateCamera(delta);

                for (v1.a_2<Entity> layerActors : layers) {
                    for (Entity entity : layerActors) {
                        entity.animate(delta);
                    }
                }
                // Removing from the list being iterated is why each layer drops at most one
                // finished effect per frame; others wait for later frames.
                for (v1.a_2<Entity> entities : layers) {
                    // Remove at most one finished effect per layer
                    for (Entity entity : entities) {
                        if (entity.getClass() == DestroyEffect.class) {
                            if (((DestroyEffect) entity).isFinished()) {
                                entities.r(entity, true);
                                break;
                            }
                        } else if (entity.getClass() == PoisonSmoke.class) {
                            if (((PoisonSmoke) entity).isActive()) {
                                entities.r(entity, true);
                                break;
                            }
                        } else if (entity.getClass() == SmokeEffect.class) {
                            if (((SmokeEffect) entity).isVisible()) {
                                entities.r(entity, true);
                                break;
                            }
                        }
                    }
                }
                updateTimers();

                updateEvents();

                updateEnemies();

                // Box2D step with 10 velocity and 10 position iterations, using the clamped delta.
                // Attached sprites and ball effects are synced after it, so they follow this
                // frame's physics.
                world.step(delta, 10, 10);

                for (AttachedSprite c : chains.values()) {
                    c.syncWithBody(delta);
                }

                if (ballEffects != null) {
                    ballEffects.updatePosition(delta);
                }

                // Edge detection: spawnShot fires only on the frame grass contact begins, because
                // fullRestart keeps the previous frame's state.
                if (!fullRestart && contactListener.isOnGrass()) {

                    spawnShot(contactListener.getGrassNormal());
                }
                fullRestart = contactListener.isOnGrass();

                if (contactListener.isBounceRequested()) {
                    if (accumulatedTime == 0) {
                        playerBody.b(-contactListener.getBounceVelocity().b * 1f,
                                -contactListener.getBounceVelocity().c * 1f,
                                playerBody.l().b, playerBody.l().c, true);
                        // The first bounce from a full countdown of 4 skips step 3, so the counter
                        // goes 4 → 2 → 1 → 0.
                        if (countdownStep == 4) {
                            countdownStep--;
                        }
                        --countdownStep;
                        // The index check matters because countdownStep can pass below 0 if
                        // bounces keep arriving after it runs out.
                        if (game.numLives > 0 && countdownStep >= 0) {
                            endMarker.o(animations[countdownStep]);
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
                            physicsScale = 1f;
                            gravityY = -2;
                            // Starts the 2-second blink that ends in respawn or game over in the
                            // branch above.
                            failTimer = 2.0f;

                        } else {
                            MelleTiaGame.playSoundByName("ups");
                        }
                    }
                }

                // Keep the ball inside the horizontal bounds
                if (playerBody.l().b * 100 - ballRadius * 1.2f < 0) {
                    playerBody.setTransform(ballRadius * 1.2f / 100f, playerBody.l().c, playerBody.e());
                } else if (bossActive
                        && playerBody.l().b * 100 + ballRadius * 1.2f > MelleTiaGame.worldWidth * 1.2f) {

                    playerBody.setTransform((MelleTiaGame.worldWidth * 1.2f - ballRadius * 1.2f) / 100f,
                            playerBody.l().c, playerBody.e());
                }

                // Check if ball fell off level
                if (playerBody.l().c * 100 < fallLimit - ballRadius * 2) {
                    if (accumulatedTime > 0) {
                        return;
                    }
                    if (game.adsEnabled || game.numLives > 1) {
                        if (game.numLives > 0) {
                            game.numLives--;
                        } else {
                            game.numLives = 0;
                        }
                    }
                    jumpCount++;

                    scoreLabel.setText("" + game.numLives);

                    game.saveLifeSettings();

                    endMarker.o(animations[0]);

                    if (game.numLives > 0) {
                        MelleTiaGame.playSoundByName("failround");
                        canRespawn = true;
                        game.hideBannerAds();
                        game.pauseMusic();
                        resetBallToCheckpoint();

                    } else {
                        MelleTiaGame.playSoundByName("fail");

                        game.pauseMusic();
                        handleAttempt(false);

                        maxPull = 4;

                    }
                }

                float ballX2 = playerBody.l().b * 100;
                float ballY2 = playerBody.l().c * 100;

                m_2 distance = new m_2();
                // Scanned from the last checkpoint back. A checkpoint takes over when the ball is
                // within 256 pixels of its top center, has passed its center, and it lies right of
                // the current one and is not yet active. With the current checkpoint at x 500 and
                // a ball at 1250 near one at 1200, that checkpoint's index becomes attackCharges.
                for (int x = checkpoints.c - 1; x >= 0; x--) {
                    Checkpoint checkpoint = checkpoints.get(x);
                    distance.b = checkpoint.getCenterX() - ballX2;
                    distance.c = checkpoint.getTopEdge() - ballY2;
                    if (distance.f() < 256.0f) {
                        if (ballX2 > checkpoint.getCenterX()
                                && checkpoint.getCenterX() > checkpoints.get(attackCharges).getCenterX()) {
                            if (!checkpoint.isActivated()) {
                                attackCharges = x;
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
                if (!inRescueMode && accumulatedTime == 0 && zonesEnabled) {
                    for (int x = movingItems.c - 1; x >= 0; x--) {
                        FinishFlag currentBody = movingItems.get(x);
                        distance.b = currentBody.getX() - ballX2;
                        distance.c = currentBody.getY() - ballY2;
                        if (distance.f() < 256.0f) {
                            if (ballRadius + ballX2 > currentBody.getX()) {
                                currentBody.playAnimation();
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

        TmxLayerSet mapLayers = tiledMap.getLayers();

        for (int i = 0; i < mapLayers.getCount(); i++) {

            for (f1.b_2 mapObject : mapLayers.get(i).getObjects()) {
                if (!mapObject.a().a("type")) {
                    continue;
                }
                // The property is cast to String, so a non-string "type" value throws
                // ClassCastException. The comparison is case-sensitive.
                String type = (String) mapObject.a().b("type");
                if (type.equals("wood")) {
                    loadWood(mapObject);
                } else if (type.equals("shipi")) {
                    loadSpikes(mapObject);
                } else if (type.equals("rope")) {
                    loadRope(mapObject);
                } else if (type.equals("lampa")) {
                    loadLamp(mapObject);
                } else if (type.equals("picture")) {
                    loadPicture(mapObject);
                } else if (type.equals("flame")) {
                    loadFlame(mapObject);
                } else if (type.equals("lift")) {
                    loadLift(mapObject);
                } else if (type.equals("wheel")) {
                    loadWheel(mapObject);
                } else if (type.equals("rubilnik")) {
                    loadSwitch(mapObject);
                } else if (type.equals("button")) {
                    loadButton(mapObject);
                } else if (type.equals("bulova")) {
                    loadMace(mapObject);
                } else if (type.equals("spring")) {
                    loadSpring(mapObject);
                } else if (type.equals("joint")) {
                    loadJoint(mapObject);
                } else if (type.equals("pila")) {
                    loadSaw(mapObject);
                } else if (type.equals("platform")) {
                    loadPlatform(mapObject);
                }
            }
        }
    }

    /**
     * Puts the ball back on the current checkpoint and stops it.
     */
    void resetBallToCheckpoint() {
        Body ball = playerBody;
        // Checkpoint pixel coordinates are divided by 100 into body units; the ball is placed at
        // the top-center of the current checkpoint with a size of 0.45 and an angle of 0.
        float x = checkpoints.get(attackCharges).getCenterX() / 100f;
        float y = checkpoints.get(attackCharges).getTopEdge() / 100f;
        float size = ballRadius;
        placeRotatedBody(ball, x, y, size / 100f, size / 100f, 0);
        // Velocity and x(0) are both cleared so the ball does not carry motion from before the
        // respawn.
        playerBody.setLinearVelocity(0, 0);
        playerBody.x(0);
    }
}
