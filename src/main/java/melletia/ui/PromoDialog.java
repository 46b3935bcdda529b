package melletia.ui;

import com.strict.mkenin.melletia.MelleTiaGame;

public class PromoDialog extends r1.e_2 {

    private float fadeTimer;
    private t1.b_2 closeButton;

    public PromoDialog(MelleTiaGame game,String image, u1.b_2 listener) {
        // The close button stays hidden for about three seconds of updates.
        fadeTimer = 3.0f;
        buildUi(game,image,listener);
    }

    void buildUi(MelleTiaGame game, String image, u1.b_2 listener) {
        r1.b_2 blocker = new t1.b_2(MelleTiaGame.assetManager.k("fadeback"));
        blocker.d0(MelleTiaGame.worldWidth, 853);
        blocker.U(1, 1, 1, 0.6f);
        k0(blocker);

        r1.b_2 back = new t1.b_2(new d1.i_2(MelleTiaGame.assetManager.k(image)));
        back.d0(795.9342f,597.1f);
        back.Y(1);
        back.b0(MelleTiaGame.worldHalfWidth,MelleTiaGame.worldHalfHeight,1);
        // Tapping the picture closes the dialog, notifies the listener and then calls onClose.
        back.j(new u1.b_2() {
            @Override
            public void l(r1.f_2 _event, float x, float y) {
                PromoDialog.this.Q();
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
                listener.l(null,0,0);
                PromoDialog.this.onClose();
            }
        });

        closeButton = new t1.b_2(new d1.i_2(MelleTiaGame.assetManager.k("promoclose")));
        closeButton.d0(128, 128);
        closeButton.Y(1);
        closeButton.b0(back.H(16),back.J(2),1);
        closeButton.j(new u1.b_2() {

            @Override
            public void l(r1.f_2 _event, float x, float y) {
                PromoDialog.this.Q();
                PromoDialog.this.onClose();
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
            }
        });
        // Hidden until fadeTimer runs out in h.
        closeButton.g0(false);

        k0(back);
        k0(closeButton);
    }

    @Override
    public void h(float delta) {
        super.h(delta);

        // Counts down only while positive, so the button is shown once.
        if (fadeTimer>0) {
            fadeTimer-=delta;
            if (fadeTimer<=0.0f) {
                closeButton.g0(true);
            }
        }
    }

    /**
     * Throws NullPointerException unless overridden, and both click handlers call it.
     */
    public  void onClose() {
        throw null;
    }
}
