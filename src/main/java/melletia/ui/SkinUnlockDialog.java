package melletia.ui;

import com.strict.mkenin.melletia.MelleTiaGame;

public class SkinUnlockDialog extends r1.e_2 {
    float width, height;
    MelleTiaGame game;
    t1.b_2 panel;
    u1.b_2 listener;

    public  SkinUnlockDialog(MelleTiaGame _game, int skin, u1.b_2 _listener) {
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
        return panel.H(align);
    }
    public float getAnchorY(int align) {
        return panel.J(align);
    }

    private void buildUi(int skin) {
        r1.b_2 blocker = new t1.b_2(MelleTiaGame.assetManager.k("fadeback"));
        blocker.d0(MelleTiaGame.worldWidth, 853);
        blocker.U(1, 1, 1, 0.4f);
        k0(blocker);

        // Width is derived from height: 656.1539 * 1.07 gives about 702.
        height = 656.1539f;
        width = height * 1.07f;
        panel = new t1.b_2(MelleTiaGame.assetManager.k("panel"));
        panel.d0(width,height);
        panel.b0(MelleTiaGame.worldHalfWidth, MelleTiaGame.worldHalfHeight+height*0.05f, 1);

        k0(panel);

        r1.b_2 close = new t1.b_2(new d1.i_2(MelleTiaGame.assetManager.k("stwindow"), 12, 368, 79, 79));
        close.d0(width/7, width/7);
        close.Y(1);
        // Shifted slightly inward from the panel's top-right corner, using alignment 18 for the
        // button.
        close.b0(panel.H(16)*0.996f,panel.J(2)*0.95f,18);
        close.j(new u1.b_2() {

            @Override
            public void l(r1.f_2 _event, float x, float y) {
                // Removes the dialog before notifying the listener.
                SkinUnlockDialog.this.Q();
                SkinUnlockDialog.this.listener.l(null,0,0);
                MelleTiaGame.playSoundByNameWithVolume("changescreen",0.5f);
            }
        });
        k0(close);

        panel.v();

        TextActor title = new TextActor(MelleTiaGame.senseiFont,game.getLocalizedString("newSkinAvailableStr"));
        title.c0(0.65f);
        title.b0(panel.H(1),panel.J(2)-height*0.165f,1);
        title.U(1,1,1,0.8f);

        k0(title);
    }
}
