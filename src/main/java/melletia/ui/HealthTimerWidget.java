package melletia.ui;

import d1.g_2;
import d1.i_2;

import k1.m_2;

import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * A timer widget that also shows a lives count above its animated health icon.
 */
public class HealthTimerWidget extends TimerWidget {
    private TextActor valueLabel;
    private final int lives;
    private float iconSize;

    public HealthTimerWidget(MelleTiaGame game, m_2 pos, float size,int _timeToLive,int _lives,u1.b_2 _listener) {
        super(game,pos,size,_timeToLive,_listener);

        lives = _lives;
        // Created after the base constructor, so it is never touched during layoutContent.
        valueLabel = new TextActor(MelleTiaGame.senseiFont,""+_lives);
        valueLabel.c0(0.85f);
        valueLabel.b0(pos.b,pos.c+size*0.15f,1);

    }

    @Override
    public void layoutContent(MelleTiaGame game, m_2 pos, float size) {
        // Splits the sheet into 128x128 frames; the image uses row 0, column 4.
        i_2[][] spriteFrames = i_2.x(MelleTiaGame.assetManager.k("health"), 128, 128);

        iconSize = size*0.80f;
        image = new t1.b_2(spriteFrames[0][4]);
        image.d0(iconSize,iconSize);
        image.Y(1);

        image.b0(pos.b, pos.c,1);

        s1.c_2 sequence = s1.a_2.e();
        // Grows then shrinks by 0.1 over half a second each; the wrapping action around the
        // sequence is applied on every update.
        sequence.g(s1.a_2.c(0.1f, 0.1f, 0.5f));
        sequence.g(s1.a_2.c(-0.1f, -0.1f, 0.5f));
        image.i(s1.a_2.b(sequence));
    }

    @Override
    public void draw(g_2 batch) {
        super.draw(batch);
        valueLabel.p(batch,1.0f);
    }


}
