/*
 * Plays the shipped levels through the real LevelScreen on the headless backend, using FrameTest
 * for game setup, top, press and tap. play sets the level index and pushes a level screen onto the
 * game's screen stack, start also dismisses the start overlay, and frames renders the game a given
 * number of times. Tests place the ball with moveBall, drive it with held keys through TouchState,
 * and read private state through field: entity layers, the world, flame pause flags and bodies by
 * id. Positions are in map pixels, 100 to a Box2D metre. One test loads a map kept only in the
 * test resources.
 */
package app.level;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.strict.mkenin.melletia.MelleTiaGame;

import com.badlogic.gdx.maps.tiled.TiledMap;

import app.melletia.enemy.Entity;
import app.melletia.enemy.FlameJet;
import app.melletia.enemy.MagnetItem;
import app.melletia.enemy.PathPlatform;
import com.badlogic.gdx.utils.Array;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.Hedgehog;
import com.badlogic.gdx.physics.box2d.Body;
import app.game.GameScreenStack;
import app.game.TouchState;
import app.melletia.enemy.GdxTestWorld;

/** A level as a player meets it, through the real LevelScreen on the headless backend. */
public class LevelScreenTest {
    /** Top of the shipped maps' ground, in map pixels (y up). */
    static final float GROUND = 192;
    /**
     * One FrameTest instance is kept so that its game and helpers are shared, and newGame takes
     * over its freshly made game.
     */
    final FrameTest frame = new FrameTest();
    MelleTiaGame game;

    @BeforeClass
    public static void startGdx() {
        GdxTestWorld.startScreen();
    }

    @Before
    public void newGame() {
        frame.newGame();
        game = frame.game;
    }

    LevelScreen play(int level) throws Exception {
        game.currentLevel = level;
        ((GameScreenStack) field(game, "screens")).push(32354);
        return (LevelScreen) frame.top();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++)
            game.render();
    }

    void close() throws Exception {
        // Pops until no LevelScreen is on top, so level screens stacked by several starts are all
        // removed.
        while (frame.top() instanceof LevelScreen)
            ((GameScreenStack) field(game, "screens")).pop();
    }

    @Test
    public void everyShippedMapLoadsAndPlays() throws Exception {
        // These two file checks tie getMaxLevels to the maps on disk: the last index has a map and
        // the next index has none.
        assertTrue(Gdx.files.internal("maps/" + (game.getMaxLevels() - 1) + ".tmx").exists());
        assertFalse(Gdx.files.internal("maps/" + game.getMaxLevels() + ".tmx").exists());
        for (int n = 0; n < game.getMaxLevels(); n++) {
            LevelScreen level = play(n);
            assertEquals(n, level.levelIndex);
            frames(5);
            frame.press(4);
            // Each level gets 5 frames, the start press and 30 more frames. It must still be on
            // top with a player body, so loading and the first moments of play neither fail nor
            // leave the screen.
            frames(30);
            assertSame("level " + n, level, frame.top());
            assertNotNull(level.playerBody);
            close();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        Class<?> type = object.getClass();
        // Walks up the class chain until some class declares the name, so inherited private fields
        // are found too. A name that no class declares runs past Object, where getSuperclass gives
        // null and the loop throws a NullPointerException.
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name)))
            type = type.getSuperclass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /** The ball's position in map pixels. */
    float ballX(LevelScreen level) {
        // Box2D metres times 100 give map pixels, and moveBall divides by the same 100.
        return level.playerBody.getPosition().x * 100;
    }

    void moveBall(LevelScreen level, float x, float y) {
        // Velocity is zeroed and the body woken, so the ball starts still at the new spot and is
        // simulated even if it was asleep.
        level.playerBody.setTransform(x / 100, y / 100, 0);
        level.playerBody.setLinearVelocity(0, 0);
        level.playerBody.setAwake(true);
    }

    void hold(int slot, int n) {
        // The key stays down for n frames, and one more frame after the release lets the game see
        // it before the test goes on.
        TouchState.setKey(slot, true);
        frames(n);
        TouchState.setKey(slot, false);
        frames(1);
    }

    /** Starts a level and closes the "tap to start" overlay. */
    LevelScreen start(int n) throws Exception {
        LevelScreen level = play(n);
        // Two frames let the level appear before the start press, and 30 more let play begin.
        frames(2);
        frame.press(4);
        frames(30);
        // the magnet beside the ball may have been taken, which shows the overlay again
        if (level.canRespawn)
            frame.press(4);
        return level;
    }

    @Test
    public void aLevelPickedOnTheLevelsScreenLoadsItsMap() throws Exception {
        // Level 0 completed with 3 stars opens cell 1, and three frames after the tap let the
        // level screen load.
        game.recordLevelResult(0, 100, (byte) 3, 10);
        LevelsScreen levels = frame.openLevels();
        frame.tap(levels.cells[1].button);
        frames(3);
        LevelScreen level = (LevelScreen) frame.top();
        assertEquals(1, level.levelIndex);
        assertEquals(1, game.currentLevel);
        // The map's "objects" layer must hold objects, so the tapped cell really loaded a map.
        assertTrue(((TiledMap) field(level, "tiledMap")).getLayers().get("objects").getObjects().getCount() > 0);
    }

    @Test
    public void theBallRollsJumpsAndSpikesUnderTheKeys() throws Exception {
        LevelScreen level = start(0);
        float x = ballX(level);
        // Slot 2 held for 60 frames must move the ball right by over 50 px and slot 1 for 90
        // frames back left. Slot 0 must give an upward speed above 1, and slot 5 held for one
        // frame must start the spike transition.
        hold(2, 60);
        assertTrue(ballX(level) > x + 50);
        float rolled = ballX(level);
        hold(1, 90);
        assertTrue(ballX(level) < rolled);
        frames(60);
        TouchState.setKey(0, true);
        frames(2);
        assertTrue(level.playerBody.getLinearVelocity().y > 1);
        TouchState.setKey(0, false);
        frames(90);
        hold(5, 1);
        assertTrue(((PlayerBall) field(level, "playerBall")).isTransitioning());
    }

    @Test
    public void theTouchButtonsDriveTheBallToo() throws Exception {
        LevelScreen level = start(0);
        float x = ballX(level);
        // Pointer 0 is put on the on-screen right button and slot 4 held for 60 frames, and the
        // ball must move right as it does with the key.
        TouchState.setPosition(0, level.moveRightButton.getX() + level.moveRightButton.getWidth() / 2,
                level.moveRightButton.getY() + level.moveRightButton.getHeight() / 2);
        TouchState.setCurrent(0, 4, true);
        frames(60);
        TouchState.setCurrent(0, 4, false);
        frames(1);
        assertTrue(ballX(level) > x + 50);
    }

    @Test
    public void aCoinScoresAndAHedgehogUnderTheSpikedBallDies() throws Exception {
        LevelScreen level = start(0);
        // Placing the ball here brings the score to 5; later tests use the same spot for the same
        // coin.
        moveBall(level, 532, GROUND + 76);
        frames(10);
        assertEquals(5, level.score);
        Body hedgehog = null;
        // Searches all entity layers for a Hedgehog and takes its body. If there is none, hedgehog
        // stays null and the next line throws.
        for (Array<Entity> layer : (Array<Entity>[]) field(level, "layers"))
            for (Entity entity : layer)
                if (entity instanceof Hedgehog)
                    hedgehog = field(entity, "body");
        // The ball is put 0.6 m (60 px) above the hedgehog and spiked. The kill raises the score
        // from 5 to 20, 15 points, and deactivates the hedgehog's body.
        level.playerBody.setTransform(hedgehog.getPosition().x, hedgehog.getPosition().y + 0.6f, 0);
        hold(5, 1);
        frames(40);
        assertEquals(20, level.score);
        assertFalse(hedgehog.isActive());
    }

    @Test
    public void aTriggerTogglesTheFlameItIsConnectedTo() throws Exception {
        LevelScreen level = start(1);
        // Takes the first flame of level 1 and reads its paused flag before the ball reaches the
        // trigger at x 1130, to compare it afterwards.
        FlameJet flame = level.flamesById.values().iterator().next();
        boolean paused = field(flame, "paused");
        moveBall(level, 1130, GROUND + 56);
        frames(10);
        assertNotEquals(paused, field(flame, "paused"));
    }

    @Test
    public void fallingLosesALifeAndTheBallComesBackAtTheLastCheckpoint() throws Exception {
        LevelScreen level = start(0);
        int lives = game.numLives;
        // The first move reaches x 1350, past the point the ball must later come back to, and the
        // second drops it below the map, costing one life.
        moveBall(level, 1350, GROUND + 56);
        frames(5);
        moveBall(level, 2000, -400);
        frames(2);
        assertEquals(lives - 1, game.numLives);
        assertTrue(level.canRespawn);
        // Respawn puts the ball at x 1298 + 45 within 5 px, and the press then clears canRespawn
        // so play resumes.
        assertEquals(1298 + 45, ballX(level), 5);
        frame.press(4);
        frames(5);
        assertFalse(level.canRespawn);
    }

    @Test
    public void theFinishFlagWinsWithStarsScoreAndTimeSaved() throws Exception {
        LevelScreen level = start(0);
        // The coin is taken first so that the final score exceeds 5, and then the ball is put at
        // the finish at x 2620.
        moveBall(level, 532, GROUND + 76);
        frames(5);
        moveBall(level, 2620, GROUND + 56);
        frames(2);
        // Winning starts resultDelay, and the result appears only after it, within 200 frames;
        // stars and score are then saved for level 0.
        assertTrue(level.resultDelay > 0);
        frames(200);
        assertTrue(level.resultShown);
        assertTrue(level.stars >= 1);
        assertEquals(level.stars, game.getLevelStars(0));
        assertEquals(level.score, game.getLevelScore(0));
        assertTrue(level.score > 5);
        assertTrue(game.isLevelCompleted(0));
    }

    void click(Actor actor) {
        // Calls clicked directly on every listener, casting each to ClickListener and passing a
        // null event, so an actor with any other listener type would throw.
        for (EventListener listener : actor.getListeners())
            ((ClickListener) listener).clicked(null, 0, 0);
    }

    Group pausePanel(LevelScreen level) {
        frame.tap(level.actionButton);
        // After the action button is tapped, the pause panel is the newest actor on the UI stage.
        return (Group) level.uiStage.getActors().peek();
    }

    /** Wins level n and waits for the result panel. */
    LevelScreen win(int n) throws Exception {
        LevelScreen level = start(n);
        // Moves the ball straight to the finish at x 2620, without the coin, and waits for the
        // result.
        moveBall(level, 2620, GROUND + 56);
        frames(200);
        assertTrue(level.resultShown);
        return level;
    }

    @Test
    public void thePausePanelContinuesAndTogglesSoundAndMusic() throws Exception {
        LevelScreen level = start(0);
        Group panel = pausePanel(level);
        assertSame(level.uiStage, panel.getStage());
        boolean sound = MelleTiaGame.soundEnabled, music = game.musicEnabled;
        // In the pause panel, child 3 toggles sound, child 4 toggles music, and child 2 continues,
        // closing and detaching the panel.
        click(panel.getChildren().get(3));
        click(panel.getChildren().get(4));
        assertEquals(!sound, MelleTiaGame.soundEnabled);
        assertEquals(!music, game.musicEnabled);
        click(panel.getChildren().get(2));
        assertFalse(level.pausePanelOpen);
        assertNull(panel.getParent());
        // soundEnabled is static and would carry into later tests, so it is restored; musicEnabled
        // belongs to the game, which newGame replaces.
        MelleTiaGame.soundEnabled = sound;
    }

    @Test
    public void retryFromThePausePanelRestartsTheLevel() throws Exception {
        LevelScreen level = start(0);
        float x = ballX(level);
        moveBall(level, 532, GROUND + 76);
        frames(5);
        assertEquals(5, level.score);
        // Child 7 restarts the level: the score falls back to 0 and the ball returns to within 1
        // px of its start.
        click(pausePanel(level).getChildren().get(7));
        assertEquals(0, level.score);
        assertEquals(x, ballX(level), 1);
    }

    @Test
    public void skipForAVideoGoesOnToTheNextLevel() throws Exception {
        LevelScreen level = start(0);
        // Child 8 skips ahead for a video: after two frames the same screen plays level 1 and
        // level 0 counts as completed.
        click(pausePanel(level).getChildren().get(8));
        frames(2);
        assertEquals(1, level.levelIndex);
        assertTrue(game.isLevelCompleted(0));
    }

    @Test
    public void homeLeavesTheLevel() throws Exception {
        LevelScreen level = start(0);
        // Child 6 goes home, leaving no LevelScreen on top.
        click(pausePanel(level).getChildren().get(6));
        assertNotSame(level, frame.top());
        assertFalse(frame.top() instanceof LevelScreen);
    }

    @Test
    public void afterTheLastLifeAVideoRescuesTheBall() throws Exception {
        game.numLives = 1;
        LevelScreen level = start(0);
        // Set again after start, so the fall happens with exactly one life whatever start's frames
        // did to the count.
        game.numLives = 1;
        moveBall(level, 1000, -400);
        frames(2);
        assertEquals(0, game.numLives);
        assertTrue(level.resultShown);
        // Taps the centre of the rescue area. The video gives back one life, hides the result and
        // puts the ball at x 192 + 98 + 45 within 5 px.
        TouchState.setPosition(0, level.rescueArea.x + level.rescueArea.width / 2, level.rescueArea.y + level.rescueArea.height / 2);
        frame.press(4);
        assertEquals(1, game.numLives);
        assertFalse(level.resultShown);
        assertEquals(192 + 98 + 45, ballX(level), 5);
    }

    @Test
    public void twoExtraLivesForAVideoBeforeTheNextLevel() throws Exception {
        LevelScreen level = win(0);
        game.numLives = 2;
        // With 2 lives and a rewarded video loaded, the next-level button at index 2 first asks
        // for a choice. Accepting adds 2 lives, from 2 to 4, before level 1 starts.
        game.loadRewardedVideo();
        frame.tap(level.resultButtons[2]);
        assertTrue(level.awaitingChoice);
        frame.tap(level.acceptButton);
        assertEquals(4, game.numLives);
        frames(3);
        assertEquals(1, level.levelIndex);
    }

    @Test
    public void theMagnetBesideTheBallIsTakenThroughAVideo() throws Exception {
        LevelScreen level = start(0);
        MagnetItem magnet = null;
        for (Array<Entity> layer : (Array<Entity>[]) field(level, "layers"))
            for (Entity entity : layer)
                if (entity instanceof MagnetItem)
                    magnet = (MagnetItem) entity;
        // The magnet beside the start must be offered through an ad, and moving the ball onto it
        // deactivates its body within 5 frames.
        assertTrue(magnet.hasAd());
        level.playerBody.setTransform(magnet.getBody().getPosition().x, magnet.getBody().getPosition().y, 0);
        frames(5);
        assertFalse(magnet.getBody().isActive());
    }

    @Test
    public void afterTheResultTheGameGoesOnOrBackToTheLevels() throws Exception {
        LevelScreen level = win(0);
        // Button 2 reuses the same screen for level 1 and hides the result, while button 0 on a
        // won level 1 leaves the level screen.
        frame.tap(level.resultButtons[2]);
        frames(3);
        assertEquals(1, level.levelIndex);
        assertFalse(level.resultShown);

        level = win(1);
        frame.tap(level.resultButtons[0]);
        assertNotSame(level, frame.top());
    }

    @Test
    public void aBossLosesAHeartAtEachSpikedHitAndItsEndWinsTheLevel() throws Exception {
        for (int n : new int[] {20, 41}) {
            LevelScreen level = start(n);
            // Body id 3 is taken as the boss. Each round waits until the boss can be hit and is
            // visible, puts the ball 200 px above it, spikes, lets 20 frames pass and moves the
            // ball back to x 400.
            Body boss = level.bodiesById.get(3);
            int hearts = 5;
            // The loop ends when hearts reach 0 or after 3000 rounds. Starting from 5, each hit
            // may take at most one heart, which the assertion inside checks.
            for (int i = 0; i < 3000 && hearts > 0; i++) {
                frames(1);
                // A lost life during the fight shows the respawn overlay, which is closed at once
                // so the fight goes on.
                if (level.canRespawn)
                    frame.press(4);
                if (level.currentBoss.canBeHit() && level.currentBoss.isVisible()) {
                    moveBall(level, boss.getPosition().x * 100, boss.getPosition().y * 100 + 200);
                    hold(5, 1);
                    frames(20);
                    assertTrue(level.currentBoss.hitPoints >= hearts - 1);
                    hearts = level.currentBoss.hitPoints;
                    moveBall(level, 400, GROUND + 56);
                }
            }
            assertEquals(0, hearts);
            frames(5);
            // After the last heart the level must count as completed, for both level 20 and level
            // 41.
            assertTrue(game.isLevelCompleted(n));
            close();
        }
    }

    @Test
    public void passingTheFifthLevelOffersASkinToClaimOrPutOnForAVideo() throws Exception {
        for (int use = 0; use < 2; use++) {
            // Each round starts a new game, so the first round's choice cannot affect the second.
            newGame();
            // Levels 0 to 3 are recorded as passed before level 4 is won.
            for (int n = 0; n < 4; n++)
                game.recordLevelResult(n, 100, (byte) 1, 10);
            LevelScreen level = win(4);
            Group dialog = (Group) level.uiStage.getActors().peek();
            assertTrue(dialog instanceof melletia.ui.SkinUnlockDialog);
            // Child 4 gives skin 0 and child 5 gives skin 1. Either way the rating becomes 100 and
            // the dialog is removed.
            click(dialog.getChildren().get(4 + use));
            assertEquals(100, game.rating);
            assertEquals(use, game.skin);
            assertNull(dialog.getParent());
        }
    }

    Body bodyOf(LevelScreen level, Class<?> type) throws Exception {
        // Returns the body of the first entity of the given type across all layers, or null when
        // there is none.
        for (Array<Entity> layer : (Array<Entity>[]) field(level, "layers"))
            for (Entity entity : layer)
                if (type.isInstance(entity))
                    return field(entity, "body");
        return null;
    }

    @Test
    public void waterHoldsTheBallUp() throws Exception {
        LevelScreen level = start(2);
        int lives = game.numLives;
        // Dropped at x 1024 from 100 px, the ball must stay above y 0 for 180 frames and lose no
        // life.
        moveBall(level, 1024, 100);
        frames(180);
        assertEquals(lives, game.numLives);
        assertTrue(level.playerBody.getPosition().y * 100 > 0);
    }

    @Test
    public void aPlatformRidesItsPathAndTheLiftRunsOnItsMotor() throws Exception {
        LevelScreen level = start(4);
        Body platform = bodyOf(level, PathPlatform.class);
        float x = platform.getPosition().x;
        // Body id 8 is taken as the lift. Both it and the path platform must move more than 0.05 m
        // in 60 frames.
        Body lift = level.bodiesById.get(8);
        float y = lift.getPosition().y;
        frames(60);
        assertNotEquals(x, platform.getPosition().x, 0.05f);
        assertNotEquals(y, lift.getPosition().y, 0.05f);
    }

    @Test
    public void aRopeHangsFromItsConnectPointAndJointsHoldTheirBodies() throws Exception {
        LevelScreen level = start(5);
        frames(120);
        com.badlogic.gdx.physics.box2d.World world = field(level, "world");
        // After 120 frames the world must hold at least 4 joints and some piles, and body id 5
        // must hang near x 12.32 m, within 1 m.
        assertTrue(world.getJointCount() >= 4);
        assertFalse(level.pilesById.isEmpty());
        Body box = level.bodiesById.get(5);
        assertEquals(12.32f, box.getPosition().x, 1f);
    }

    @Test
    public void aTimerFiresItsGroupOverAndOver() throws Exception {
        LevelScreen level = start(6);
        FlameJet flame = level.flamesById.get(5);
        // Counts flips of flame 5's paused flag over 300 frames; at least two flips show the timer
        // firing more than once.
        int changes = 0;
        boolean paused = field(flame, "paused");
        for (int i = 0; i < 300; i++) {
            frames(1);
            if (paused != (boolean) field(flame, "paused")) {
                paused = !paused;
                changes++;
            }
        }
        assertTrue(changes >= 2);
    }

    @Test
    public void aLeverPushedOverFiresItsGroup() throws Exception {
        LevelScreen level = start(6);
        FlameJet flame = level.flamesById.get(3);
        boolean paused = field(flame, "paused");
        Body lever = level.bodiesById.get(6);
        for (int i = 0; i < 30; i++) {
            // The push is renewed on every one of the 30 frames so that the lever keeps turning
            // until it goes over.
            lever.setAngularVelocity(-6);
            frames(1);
        }
        assertNotEquals(paused, field(flame, "paused"));
    }

    @Test
    public void aButtonPressedByTheBallFiresItsGroup() throws Exception {
        LevelScreen level = start(6);
        FlameJet flame = level.flamesById.get(4);
        boolean paused = field(flame, "paused");
        Body button = level.bodiesById.get(7);
        // The ball is dropped 60 px above body id 7, and 60 frames let it press the button and
        // toggle flame 4.
        moveBall(level, button.getPosition().x * 100, button.getPosition().y * 100 + 60);
        frames(60);
        assertNotEquals(paused, field(flame, "paused"));
    }

    @Test
    public void thornsBounceTheBallAndCostABounce() throws Exception {
        LevelScreen level = start(3);
        // countdownStep starts at 4, and putting the ball on the thorns at x 964 must lower it
        // within 30 frames.
        moveBall(level, 964, GROUND + 90);
        for (int i = 0; i < 30 && level.countdownStep == 4; i++)
            frames(1);
        assertTrue(level.countdownStep < 4);
        // a fall takes the life, and the next one starts with a full countdown
        moveBall(level, 400, -400);
        frames(2);
        frame.press(4);
        // After the fall and the respawn press, the countdown is back at its full 4.
        assertEquals(4, level.countdownStep);
    }

    @Test
    public void anExtraLifeIsPickedUp() throws Exception {
        game.numLives = 2;
        // saveLifeSettings stores the 2 lives, so the count is still 2 when the level starts.
        game.saveLifeSettings();
        LevelScreen level = start(1);
        assertEquals(1, ((Array<?>) field(level, "extraLifePickups")).size);
        moveBall(level, 732, GROUND + 76);
        frames(10);
        // Level 1 holds one extra-life pickup, and reaching it at x 732 raises the lives from 2 to
        // 3.
        assertEquals(3, game.numLives);
    }

    /** Test map 90 exists only as maps/grass_90.tmx (src/test/resources). */
    @Test
    public void mapRulesGrassPrefixPropertiesAndLayers() throws Exception {
        LevelScreen level = start(90);
        // The width is written as 20 × 64 = 1280 map pixels; the map also has 2 enemies and an
        // enemyMinus of 1.
        assertEquals(20 * 64, level.levelWidth, 0.1f);
        assertEquals(2, level.enemyCount);
        assertEquals(1, (int) field(level, "enemyMinus"));

        // Each drop gets 90 frames before its height is checked. At x 400 the ball must end below
        // 300 px, and at x 1032 above 342 px (GROUND + 150).
        moveBall(level, 400, 500);
        frames(90);
        assertTrue("a drawn-only tile layer is not solid", level.playerBody.getPosition().y * 100 < 300);
        moveBall(level, 1032, 600);
        frames(90);
        assertTrue("a shape of no known type is ground", level.playerBody.getPosition().y * 100 > GROUND + 150);

        moveBall(level, 532, GROUND + 76);
        frames(5);
        assertEquals(5, level.score);
        // The 5 points just taken must be gone after the fall and the respawn press.
        moveBall(level, 1200, -400);
        frames(2);
        frame.press(4);
        assertEquals("fullrestart: a lost life restarts the level", 0, level.score);
    }
}
