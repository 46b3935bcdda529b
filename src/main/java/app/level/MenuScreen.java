/*
 * Draws the menu background and play button with the HUD camera and overlays a scene2d stage
 * holding the promo dialog. onShow starts menu music, adds the dialog and routes input to the
 * stage; the dialog's onClose switches input to a TouchInputHandler. update ignores the play
 * button while the stage holds any actor, then pushes the next screen on a press inside the
 * button.
 */
package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.strict.mkenin.melletia.MelleTiaGame;

import app.game.GameScreenStack;
import app.game.TouchInputHandler;
import app.game.TouchState;
import melletia.ui.PromoDialog;

/**
 * The menu: its play button leads to the levels screen, whose back button returns here. It opens
 * with the promo dialog, which takes the input until it is closed.
 */
public class MenuScreen extends BaseScreen {
    Sprite background, playButton;
    Stage stage;

    public MenuScreen(GameScreenStack screens) {
        super(screens);
    }

    @Override
    public void onLoad() {
        background = new Sprite(getTexture("menuback"));
        background.setSize(MelleTiaGame.worldWidth, 853);
        playButton = new Sprite(getTexture("playButton"));
        playButton.setSize(320, 160);
        playButton.setCenter(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight);
        // Shares the game's batch and stretches the same worldWidth by 853 area over the window.
        stage = new Stage(new StretchViewport(MelleTiaGame.worldWidth, 853), batch);
    }

    @Override
    public void onShow() {
        game.playMenuMusic();
        stage.addActor(new PromoDialog(game, "promo", new ClickListener()) {
            @Override
            public void onClose() {
                Gdx.input.setInputProcessor(new TouchInputHandler(camera));
            }
        });
        // The stage takes the release of the tap that opened the menu, so that touch is let go here.
        TouchState.setKey(4, false);
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void onResume() {
        game.playMenuMusic();
    }

    @Override
    public void update(float dt) {
        stage.act(dt);
        // Any actor on the stage blocks the play button, not only the promo dialog.
        if (stage.getActors().size > 0)
            return;
        // Every touch slot is checked; the first press inside the button pushes once and returns,
        // so one frame never pushes twice.
        for (int g = 0; g < TouchState.getSlotCount(); ++g) {
            if (TouchState.isPressed(g, 4) && playButton.getBoundingRectangle().contains(TouchState.getPosition(g))) {
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                screens.push(52555);
                return;
            }
        }
    }

    @Override
    public void draw() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        background.draw(batch);
        playButton.draw(batch);
        batch.end();
        // Drawn after batch.end so the stage, with its own viewport, lies over the sprites.
        stage.draw();
    }

    @Override
    public void dispose() {
        // Only the stage is created here; the textures belong to the asset manager.
        stage.dispose();
    }
}
