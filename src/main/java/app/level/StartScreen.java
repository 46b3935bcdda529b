/*
 * Shows the title background with a localized tap prompt and, on a press of key 4, plays a sound
 * and pushes the next screen.
 */
package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Align;
import com.strict.mkenin.melletia.MelleTiaGame;

import app.game.GameScreenStack;
import app.game.TouchState;

/** The first screen: the title picture; a tap leads to the menu. Banners may show here. */
public class StartScreen extends BaseScreen {
    Sprite background;
    String tapText;

    public StartScreen(GameScreenStack screens) {
        super(screens);
    }

    @Override
    public void onLoad() {
        background = new Sprite(getTexture("startback"));
        background.setSize(MelleTiaGame.worldWidth, 853);
        tapText = game.getLocalizedString("tapToStartStr");
    }

    @Override
    public void onShow() {
        // Sharing onResume means banners and menu music start both on the first show and when the
        // screen comes back after a pop.
        onResume();
    }

    @Override
    public void onResume() {
        game.showBannerAds();
        game.playMenuMusic();
    }

    @Override
    public void update(float dt) {
        if (TouchState.isAnyPressed(4)) {
            MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
            screens.push(22352);
        }
    }

    @Override
    public void draw() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        background.draw(batch);
        // The prompt is centred across the full world width at y 200, without wrapping.
        MelleTiaGame.senseiFont.draw(batch, tapText, 0, 200, MelleTiaGame.worldWidth, Align.center, false);
        batch.end();
    }
}
