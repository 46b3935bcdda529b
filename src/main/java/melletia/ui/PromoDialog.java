/*
 * Shows a modal promo overlay: a translucent backdrop, a centred promo image that acts as the main
 * button, and a close button on the image's top-right corner. The close button becomes visible
 * once act has consumed 3 seconds. Clicking the image removes the dialog, plays a sound, forwards
 * a click to the supplied listener and then calls onClose. The close button removes the dialog and
 * calls onClose without notifying the listener.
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

public class PromoDialog extends Group {

    private float fadeTimer;
    private Image closeButton;

    public PromoDialog(MelleTiaGame game,String image, ClickListener listener) {
        fadeTimer = 3.0f;
        buildUi(game,image,listener);
    }

    void buildUi(MelleTiaGame game, String image, ClickListener listener) {
        // Added first so it lies under the other actors, and tinted to 60% alpha to dim the screen
        // behind.
        Actor blocker = new Image(MelleTiaGame.assetManager.getTexture("fadeback"));
        blocker.setSize(MelleTiaGame.worldWidth, 853);
        blocker.setColor(1, 1, 1, 0.6f);
        addActor(blocker);

        Actor back = new Image(new TextureRegion(MelleTiaGame.assetManager.getTexture(image)));
        back.setSize(795.9342f,597.1f);
        back.setOrigin(Align.center);
        back.setPosition(MelleTiaGame.worldHalfWidth,MelleTiaGame.worldHalfHeight, Align.center);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent _event, float x, float y) {
                PromoDialog.this.remove();
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
                // The forwarded click carries a null event and zero coordinates.
                listener.clicked(null,0,0);
                PromoDialog.this.onClose();
            }
        });

        closeButton = new Image(new TextureRegion(MelleTiaGame.assetManager.getTexture("promoclose")));
        closeButton.setSize(128, 128);
        closeButton.setOrigin(Align.center);
        // Centred on the image's top-right corner, so the button straddles both edges.
        closeButton.setPosition(back.getX(Align.right),back.getY(Align.top), Align.center);
        closeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent _event, float x, float y) {
                PromoDialog.this.remove();
                PromoDialog.this.onClose();
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
            }
        });
        // Hidden until fadeTimer runs out in act.
        closeButton.setVisible(false);

        addActor(back);
        addActor(closeButton);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Counts down only while the timer is positive, so the button is shown once and the timer
        // then stops changing. At 60 fps that is about 180 frames.
        if (fadeTimer>0) {
            fadeTimer-=delta;
            if (fadeTimer<=0.0f) {
                closeButton.setVisible(true);
            }
        }
    }

    public  void onClose() {
        throw null;
    }
}
