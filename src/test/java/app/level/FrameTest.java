/*
 * Plays the game through its real screens on the headless backend. Each test clears the "melletia"
 * preferences, builds a MelleTiaGame with the desktop ads service and an unpaid purchase manager,
 * and steers it by setting touch state and rendering frames. top reads the topmost screen from the
 * game's screen stack by reflection. press and tap turn one touch into a down frame and an up
 * frame, and openLevels chains them from the start screen to the levels screen. Progress is
 * checked both on the live game and on a second game built over the same preferences, and
 * LevelScreenTest reuses this class's setup and helpers.
 */
package app.level;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.strict.mkenin.melletia.DesktopAdsService;
import com.strict.mkenin.melletia.MelleTiaGame;
import com.strict.mkenin.melletia.UnpaidPurchaseManager;

import app.game.GameScreenStack;
import app.game.TouchState;
import app.melletia.enemy.GdxTestWorld;

/** The game as a player meets it: start, menu, levels screen, lives, videos, premium, progress. */
public class FrameTest {
    MelleTiaGame game;

    @BeforeClass
    public static void startGdx() {
        // The backend starts once for the class, and each test then gets a new game from newGame.
        GdxTestWorld.startScreen();
    }

    @Before
    public void newGame() {
        // Preferences outlive a game, so they are cleared and flushed first; otherwise progress,
        // lives and purchases from an earlier test would load in create.
        Gdx.app.getPreferences("melletia").clear();
        Gdx.app.getPreferences("melletia").flush();
        // defaultLimit is static and the paid-purchase test sets it to 0, so it is reset before
        // each game is made.
        MelleTiaGame.defaultLimit = 60;
        game = new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager());
        game.create();
    }

    BaseScreen top() throws Exception {
        // Reads the game's private screens holder and then that holder's own private Stack. peek
        // gives the screen on top and throws EmptyStackException when none is pushed; the cast is
        // unchecked.
        Field field = MelleTiaGame.class.getDeclaredField("screens");
        field.setAccessible(true);
        Field stack = GameScreenStack.class.getDeclaredField("screens");
        stack.setAccessible(true);
        return ((Stack<BaseScreen>) stack.get(field.get(game))).peek();
    }

    void press(int slot) {
        // One press spans two frames: the first sees pointer 0's slot down and the second sees it
        // up.
        TouchState.setCurrent(0, slot, true);
        game.render();
        TouchState.setCurrent(0, slot, false);
        game.render();
    }

    void tap(Sprite sprite) {
        // Puts pointer 0 at the sprite's centre, so the sprite must have a size and position that
        // cover that point.
        TouchState.setPosition(0, sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
        press(4);
    }

    LevelsScreen openLevels() throws Exception {
        // The first press leaves the start screen. The touch at 640, 360 clears the menu's overlay
        // actor, which the first test shows must be gone before play opens the levels screen.
        press(4);
        MenuScreen menu = (MenuScreen) top();
        menu.stage.touchDown(640, 360, 0, 0);
        menu.stage.touchUp(640, 360, 0, 0);
        tap(menu.playButton);
        return (LevelsScreen) top();
    }

    @Test
    public void startLeadsThroughMenuAndPromoToLevelsAndBack() throws Exception {
        assertTrue(top() instanceof StartScreen);
        press(4);
        MenuScreen menu = (MenuScreen) top();
        // After the start screen the menu stage holds one actor, and while it is there a tap on
        // play keeps the menu on top.
        assertEquals(1, menu.stage.getActors().size);
        tap(menu.playButton);
        assertSame(menu, top());

        menu.stage.touchDown(640, 360, 0, 0);
        menu.stage.touchUp(640, 360, 0, 0);
        // The centre touch removes that actor, and the next tap on play then opens the levels
        // screen.
        assertEquals(0, menu.stage.getActors().size);
        tap(menu.playButton);
        LevelsScreen levels = (LevelsScreen) top();

        tap(levels.ratingIcon);
        assertTrue(levels.ratePanelVisible);
        // press(3) closes the rating panel without leaving the levels screen.
        press(3);
        assertFalse(levels.ratePanelVisible);
        assertSame(levels, top());
        tap(levels.backButton);
        // Back returns to the same menu instance, not a new one.
        assertSame(menu, top());
    }

    @Test
    public void pagesOpenByStarQuotaAndLevelsOneAfterAnother() throws Exception {
        // 21 levels at 2 stars give 42 stars, and 18 still missing for the next page puts its
        // quota at 60. Cell 20 is open, and cell 21, the first of page 1, is locked.
        for (int level = 0; level < 21; ++level)
            game.recordLevelResult(level, 100, (byte) 2, 30);
        LevelsScreen levels = openLevels();

        assertEquals(2, levels.pageCount);
        assertEquals(18, levels.remainingStarsForPage());
        assertNull(levels.cells[20].lockIcon);
        assertNotNull(levels.cells[21].lockIcon);
        tap(levels.pageArrows[1]);
        assertEquals(1, levels.currentPage);
        // Moving to the locked page shows the stars panel, which its OK button closes again.
        assertTrue(levels.starsPanelVisible);
        tap(levels.starsOkButton);

        // Raising levels 0 to 17 from 2 to 3 stars adds 18 and makes exactly 60, so a level keeps
        // its best star count rather than summing them. Cell 21 then opens and cell 22 stays
        // locked.
        for (int level = 0; level < 18; ++level)
            game.recordLevelResult(level, 100, (byte) 3, 30);
        levels.buildLevelCells();
        assertNull(levels.cells[21].lockIcon);
        assertNotNull(levels.cells[22].lockIcon);
        assertEquals(60, game.totalStars);
    }

    @Test
    public void aVideoUnlocksALockedLevel() throws Exception {
        // With four lives, the lives icon tap and press(3) open and close a panel before the
        // locked cell is tried.
        game.numLives = 4;
        LevelsScreen levels = openLevels();
        tap(levels.livesIcon);
        press(3);
        assertNotNull(levels.cells[1].lockIcon);
        // The button is given a 100 by 100 size so that a tap at its centre lands inside it.
        levels.cells[1].button.setSize(100, 100);
        tap(levels.cells[1].button);
        assertTrue(levels.livesPanelVisible);
        // The panel's first text must be the first localized "adTextOpenLevel" string, read from
        // the label's private text field through LevelScreenTest.field.
        assertEquals(game.getLocalizedStrings("adTextOpenLevel").get(0), LevelScreenTest.field(levels.livesPanelTexts[0], "text"));
        tap(levels.watchButton);
        // Watching the video marks level 0 completed, and cell 1 opens with it.
        assertTrue(game.isLevelCompleted(0));
        assertNull(levels.cells[1].lockIcon);

        // the first cell of a page whose star quota is unmet, for good
        for (int level = 0; level < 21; ++level)
            game.recordLevelResult(level, 100, (byte) 1, 30);
        levels.currentPage = 1;
        levels.buildLevelCells();
        levels.cells[21].button.setSize(100, 100);
        tap(levels.cells[21].button);
        tap(levels.watchButton);
        assertNull(levels.cells[21].lockIcon);
        // A second game loaded from the same preferences still shows cell 21 open, so the unlock
        // is saved and not only held in memory.
        game = new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager());
        game.create();
        assertNull(openLevels().cells[21].lockIcon);
    }

    @Test
    public void livesComeBackWithTheTimerAndWithAVideo() throws Exception {
        game.numLives = 1;
        LevelsScreen levels = openLevels();
        game.render();
        // With one life, the countdown to the next life reads 10:00 after a frame.
        assertEquals("10:00", game.getCountdownText());
        // A due time in the past makes the next frame grant a life, taking 1 to 2.
        game.nextLifeTime = System.currentTimeMillis() - 1;
        game.render();
        assertEquals(2, game.numLives);

        tap(levels.livesIcon);
        assertTrue(levels.livesPanelVisible);
        tap(levels.watchButton);
        // The video fills lives to 5, clears the due time to 0 and saves 5 under "lives" at once.
        assertEquals(5, game.numLives);
        assertEquals(0, game.nextLifeTime);
        assertEquals(5, Gdx.app.getPreferences("melletia").getInteger("lives"));

        game.numLives = 2;
        // With the due time 25 minutes ago, updateLivesTimer(0) must return true and take 2 lives
        // to 5. At the 10-minute steps the countdown shows, lives fall due 25, 15 and 5 minutes
        // ago: three lives.
        game.nextLifeTime = System.currentTimeMillis() - 25 * 60 * 1000;
        assertTrue(game.updateLivesTimer(0));
        assertEquals(5, game.numLives);
        assertEquals(0, game.nextLifeTime);
    }

    @Test
    public void levelAssetsGoWithTheLevelAndGlobalOnesStay() {
        // Both assets are loaded under the "level" key, and unloadLevelAssets must drop them while
        // "panel" and "changescreen", loaded beforehand, stay.
        MelleTiaGame.assetManager.loadTexture("images/promo.png", "level");
        MelleTiaGame.assetManager.loadSound("sounds/star.wav", "level");
        MelleTiaGame.assetManager.unloadLevelAssets();
        assertNull(MelleTiaGame.assetManager.getTexture("level"));
        assertNull(MelleTiaGame.assetManager.getSound("level"));
        assertNotNull(MelleTiaGame.assetManager.getTexture("panel"));
        assertNotNull(MelleTiaGame.assetManager.getSound("changescreen"));
    }

    @Test
    public void theUnpaidStoreShowsThePriceButRefusesBuyingAndRestoring() throws Exception {
        LevelsScreen levels = openLevels();
        // The unpaid store still reports its price, read here from lastMessage.
        assertEquals("$1.99", game.lastMessage);
        tap(levels.livesIcon);
        assertTrue(levels.premiumPanelVisible);
        tap(levels.buyButton);
        tap(levels.livesIcon);
        tap(levels.restoreButton);
        // Neither buying nor restoring changes anything: ads stay on, defaultLimit stays 60 and
        // cell 1 stays locked.
        assertTrue(game.adsEnabled);
        assertEquals(60, MelleTiaGame.defaultLimit);
        assertNotNull(levels.cells[1].lockIcon);
    }

    @Test
    public void aPaidPurchaseRemovesAdsAndOpensEveryLevel() throws Exception {
        // This manager keeps the observer given at install and answers every purchase at once with
        // an empty Transaction, so buying succeeds without a store.
        game = new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager() {
            PurchaseObserver observer;

            @Override
            public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean fetch) {
                this.observer = observer;
                super.install(observer, config, fetch);
            }

            @Override
            public void purchase(String identifier) {
                observer.handlePurchase(new Transaction());
            }
        });
        game.create();
        LevelsScreen levels = openLevels();
        tap(levels.livesIcon);
        tap(levels.buyButton);
        // A successful purchase turns ads off, sets defaultLimit to 0 and opens the cells,
        // including 21 on the second page.
        assertFalse(game.adsEnabled);
        assertEquals(0, MelleTiaGame.defaultLimit);
        assertNull(levels.cells[1].lockIcon);
        assertNull(levels.cells[21].lockIcon);
    }

    @Test
    public void aTextWithoutTheLanguagesMarkerTakesItsOwnSectionsFallback() throws Exception {
        app.game.TextBundle texts = new app.game.TextBundle(0);
        // parseAll is private and reached by reflection. The text has section a with only a 1
        // entry and section b with a 0 and a 1 entry, and it is parsed for index 0. Section b
        // gives its 0 entry, and section a, lacking one, gives its only entry.
        java.lang.reflect.Method parse = texts.getClass().getDeclaredMethod("parseAll", String.class, int.class);
        parse.setAccessible(true);
        parse.invoke(texts, "@a\n&1\nA one\n\n@b\n&0\nB zero\n&1\nB one\n\n@", 0);
        assertEquals(java.util.List.of("A one"), texts.getTexts("a"));
        assertEquals(java.util.List.of("B zero"), texts.getTexts("b"));
    }

    @Test
    public void progressAndSettingsPersist() {
        // The second, worse result for level 3 must not replace the first. After reload, 3 stars
        // and 500 points remain and the total is 3.
        game.recordLevelResult(3, 500, (byte) 3, 20);
        game.recordLevelResult(3, 200, (byte) 1, 40);
        game.numLives = 2;
        game.skin = 4;
        game.saveAllSettings();

        // Persistence is checked on a new game built over the same preferences, so only what
        // saveAllSettings and recordLevelResult stored can show up.
        MelleTiaGame next = new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager());
        next.create();
        assertEquals(3, next.getLevelStars(3));
        assertEquals(500, next.getLevelScore(3));
        assertEquals(3, next.totalStars);
        assertEquals(2, next.numLives);
        assertEquals(4, next.skin);
    }
}
