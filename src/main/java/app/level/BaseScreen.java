package app.level;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.strict.mkenin.melletia.MelleTiaGame;

import app.game.GameScreenStack;

/**
 * A screen on the game's screen stack. The stack creates it, ticks and renders the top one,
 * resumes the one below after a pop and disposes the popped one.
 */
public class BaseScreen {
    protected MelleTiaGame game;
    protected GameScreenStack screens;
    protected SpriteBatch batch;
    /** The HUD camera: worldWidth by 853 units. */
    protected OrthographicCamera camera;

    public BaseScreen(GameScreenStack screens) {
        this.screens = screens;
        game = screens.getGame();
        batch = game.batch;
        camera = new OrthographicCamera();
        camera.setToOrtho(false, MelleTiaGame.worldWidth, 853);
    }

    public void create() {
        onLoad();
        onShow();
    }

    public void onLoad() {
    }

    public void onShow() {
    }

    public void render() {
        draw();
    }

    public void draw() {
    }

    public void update() {
    }

    public void tick(float dt) {
        update(dt);
    }

    public void update(float dt) {
    }

    public void handleTap(int screenX, int screenY) {
    }

    public void resume() {
        onResume();
    }

    public void onResume() {
    }

    public void pause() {
    }

    public void resize(int width, int height) {
    }

    public void dispose() {
    }

    protected Texture getTexture(String key) {
        return MelleTiaGame.assetManager.getTexture(key);
    }
}
