/*
 * Shows a modal dialog that announces a new skin, built from a dimmed backdrop, a panel centred
 * slightly above the screen middle, a close button cut from the "stwindow" texture and a localized
 * title. Closing removes the dialog, forwards a click with a null event to the listener and plays
 * a sound. getWidth and getHeight report the panel's size rather than the group's. The anchor
 * getters return panel edges, so callers can place other actors relative to the panel.
 */
package melletia.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.strict.mkenin.melletia.MelleTiaGame;

public class SkinUnlockDialog extends Group {
    /**
     * Panel size, set in buildUi and returned by the size getters.
     */
    float width, height;
    MelleTiaGame game;
    Image panel;
    ClickListener listener;

    public  SkinUnlockDialog(MelleTiaGame _game, int skin, ClickListener _listener) {
        game = _game;
        listener = _listener;
        buildUi(skin);
    }
    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getAnchorX(int align) {
        return panel.getX(align);
    }
    public float getAnchorY(int align) {
        return panel.getY(align);
    }

    private void buildUi(int skin) {
        Actor blocker = new Image(MelleTiaGame.assetManager.getTexture("fadeback"));
        blocker.setSize(MelleTiaGame.worldWidth, 853);
        blocker.setColor(1, 1, 1, 0.4f);
        addActor(blocker);

        height = 656.1539f;
        // The panel is 7% wider than it is high: 656.1539 × 1.07 ≈ 702.08 units.
        width = height * 1.07f;
        panel = new Image(MelleTiaGame.assetManager.getTexture("panel"));
        panel.setSize(width,height);
        // The panel's centre is raised by 5% of its height, about 32.8 units.
        panel.setPosition(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight+height*0.05f, Align.center);

        addActor(panel);

        // Uses the 79×79 region at (12, 368) of the texture.
        Actor close = new Image(new TextureRegion(MelleTiaGame.assetManager.getTexture("stwindow"), 12, 368, 79, 79));
        // A square button one seventh of the panel width, about 100.3 units.
        close.setSize(width/7, width/7);
        close.setOrigin(Align.center);
        // Shifted slightly inward from the panel's top-right corner, using topRight alignment for the
        // button.
        close.setPosition(panel.getX(Align.right)*0.996f,panel.getY(Align.top)*0.95f, Align.topRight);
        close.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent _event, float x, float y) {
                SkinUnlockDialog.this.remove();
                SkinUnlockDialog.this.listener.clicked(null,0,0);
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
            }
        });
        addActor(close);

        panel.getHeight();

        TextActor title = new TextActor(MelleTiaGame.senseiFont,game.getLocalizedString("newSkinAvailableStr"));
        title.setScale(0.65f);
        // Centred horizontally, 16.5% of the panel height (about 108 units) below the panel's top
        // edge.
        title.setPosition(panel.getX(Align.center),panel.getY(Align.top)-height*0.165f, Align.center);
        title.setColor(1,1,1,0.8f);

        addActor(title);
    }
}
