package app.level;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.strict.mkenin.melletia.DesktopAdsService;
import com.strict.mkenin.melletia.MelleTiaGame;
import com.strict.mkenin.melletia.UnpaidPurchaseManager;

import app.game.AssetManager;
import app.game.GameScreenStack;
import app.game.TouchState;

/** A level as a player meets it, through the real LevelScreen on the headless backend. */
public class LevelScreenTest {
    static AssetManager objectAssets;
    MelleTiaGame game;

    @BeforeClass
    public static void startGdx() {
        FrameTest.startGdx();
        objectAssets = FrameTest.objectAssets;
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }

            @Override
            public float getDeltaTime() {
                return 1 / 60f;
            }

            @Override
            public GL20 getGL20() {
                return Gdx.gl20;
            }
        };
    }

    @AfterClass
    public static void restoreAssets() {
        MelleTiaGame.assetManager = objectAssets;
    }

    @Before
    public void newGame() {
        Gdx.app.getPreferences("melletia").clear();
        Gdx.app.getPreferences("melletia").flush();
        game = new MelleTiaGame(new DesktopAdsService(), new UnpaidPurchaseManager());
        game.create();
    }

    @SuppressWarnings("unchecked")
    Stack<BaseScreen> stack() throws Exception {
        Field field = MelleTiaGame.class.getDeclaredField("screens");
        field.setAccessible(true);
        Field stack = GameScreenStack.class.getDeclaredField("screens");
        stack.setAccessible(true);
        return (Stack<BaseScreen>) stack.get(field.get(game));
    }

    LevelScreen play(int level) throws Exception {
        game.currentLevel = level;
        Field field = MelleTiaGame.class.getDeclaredField("screens");
        field.setAccessible(true);
        ((GameScreenStack) field.get(game)).push(32354);
        return (LevelScreen) stack().peek();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++)
            game.render();
    }

    void press(int slot) {
        TouchState.setCurrent(0, slot, true);
        game.render();
        TouchState.setCurrent(0, slot, false);
        game.render();
    }

    void close() throws Exception {
        Field field = MelleTiaGame.class.getDeclaredField("screens");
        field.setAccessible(true);
        while (stack().peek() instanceof LevelScreen)
            ((GameScreenStack) field.get(game)).pop();
    }

    @Test
    public void everyShippedMapLoadsAndPlays() throws Exception {
        assertTrue(Gdx.files.internal("maps/" + (game.getMaxLevels() - 1) + ".tmx").exists());
        assertFalse(Gdx.files.internal("maps/" + game.getMaxLevels() + ".tmx").exists());
        for (int n = 0; n < game.getMaxLevels(); n++) {
            LevelScreen level = play(n);
            assertEquals(n, level.levelIndex);
            frames(5);
            press(4);
            frames(30);
            assertSame("level " + n, level, stack().peek());
            assertNotNull(level.playerBody);
            close();
        }
    }
}
