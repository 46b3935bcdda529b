/*
 * Keeps a stack of screens in which only the top one is rendered, updated, ticked, paused, resized
 * and given taps. push builds a screen from a numeric state id and calls its create before
 * stacking it, and pop disposes the top screen and resumes the one beneath, so a covered screen
 * keeps its state. switchTo pops and then pushes to replace the top. Exceptions thrown in push,
 * update and tick are reported through the game, and the application is then asked to exit.
 */
package app.game;

import java.util.Stack;

import com.badlogic.gdx.Gdx;

import com.strict.mkenin.melletia.MelleTiaGame;

import app.level.BaseScreen;
import app.level.LevelScreen;
import app.level.LevelsScreen;
import app.level.MenuScreen;
import app.level.StartScreen;

/**
 * Stack used to create menus. Each time a menu need to another screen this
 * class in called to display the next screen.
 */
public class GameScreenStack {
    private MelleTiaGame game;
    private Stack<BaseScreen> screens;

    public GameScreenStack(MelleTiaGame game) {
        this.game = game;
        screens = new Stack<BaseScreen>();
        // The start screen is pushed during construction, so a screen is already on the stack
        // before the first render.
        push(12351);
    }

    // state ids: 32354 level, 12351 start screen, 22352 menu, 52555 level selection
    private BaseScreen createScreen(int state) {
        BaseScreen newScreen = null;

        if (state == 32354) {
            newScreen = new LevelScreen(this);
        }
        if (state == 12351) {
            newScreen = new StartScreen(this);
        }
        if (state == 22352) {
            newScreen = new MenuScreen(this);
        }
        if (state == 52555) {
            newScreen = new LevelsScreen(this);
        }
        if (newScreen != null)
            newScreen.create();

        // Cleared for every screen built here, the start screen included.
        game.inMenu = false;
        // Only the start screen leaves the banner ads as they are; building any other screen hides
        // them, the same rule pop applies.
        if (state != 12351)
            game.hideBannerAds();

        return newScreen;
    }

    public MelleTiaGame getGame() {
        return game;
    }

    public void render() {
        if (!screens.empty()) {
            screens.peek().render();
        }
    }

    public void pop() {
        // Popping an empty stack does nothing, so switchTo on an empty stack only pushes.
        if (screens != null && !screens.empty()) {
            screens.pop().dispose();
            if (!screens.empty()) {
                screens.peek().resume();
                // This is an exact class comparison, so a subclass of StartScreen also hides the
                // ads.
                if (screens.peek().getClass() != StartScreen.class) {
                    game.hideBannerAds();
                }
            }

        }
    }

    public void push(int state) {
        try {
            screens.push(createScreen(state));
        } catch (Exception e) {
            // When createScreen throws, nothing is pushed; the error is reported and the
            // application is asked to exit.
            game.reportError(e);
            Gdx.app.exit();
        }
    }

    public void update() {
        try {
            if (!screens.empty()) {
                screens.peek().update();
            }
        } catch (Exception e) {
            game.reportError(e);
            Gdx.app.exit();
        }
    }

    public void pause() {
        if (!screens.empty()) {
            screens.peek().pause();
        }
    }

    public void resize(int width, int height) {
        if (!screens.empty()) {
            screens.peek().resize(width, height);
        }
    }

    public void handleTap(int screenX, int screenY) {
        if (!screens.empty()) {
            screens.peek().handleTap(screenX, screenY);
        }
    }

    /**
     * The old top screen is disposed and the uncovered one resumed before the new screen is
     * created on top of it.
     */
    public void switchTo(int state) {
        pop();
        push(state);
    }

    public void tick(float delta) {
        try {
            if (!screens.empty()) {
                screens.peek().tick(delta);
            }
        } catch (Exception e) {
            game.reportError(e);
            Gdx.app.exit();
        }
    }
}
