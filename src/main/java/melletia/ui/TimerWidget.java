package melletia.ui;

import d1.g_2;

import java.util.concurrent.TimeUnit;

import k1.l_2;
import k1.m_2;

import com.strict.mkenin.melletia.MelleTiaGame;

public abstract class TimerWidget {
    private float remaining;
    protected t1.b_2 image;
    protected u1.b_2 listener;
    private l_2 hitbox;
    private TextActor label;
    private int lastSecond = 0;
    private t1.b_2 icon;

    /**
     * The time to live is in seconds.
     */
    TimerWidget(MelleTiaGame game, m_2 pos, float size, int _timeToLive, u1.b_2 _listener) {

        this.remaining = _timeToLive;
        listener = _listener;
        initialize(game,pos,size);
    }

    private void initialize(MelleTiaGame game,m_2 pos,float size) {
        lastSecond = (int) remaining;

        String text = formatTime(lastSecond);

        label = new TextActor(MelleTiaGame.senseiFont,text);
        label.c0(0.6f);
        // Places the countdown centred horizontally, half a size below the position.
        label.b0(pos.b,pos.c-size*0.5f,1);


        layoutContent(game,pos,size);

        // The hitbox and icon exist only when layoutContent set an image.
        if (image!=null) {
            hitbox = new l_2();
            hitbox.b = image.G();
            hitbox.c = image.I();
            hitbox.d = image.F();
            hitbox.e = image.v();

            // Reduces size so the icon is 30% of the widget size, with width 1.2 times height.
            size *= 0.3f;
            icon = new t1.b_2(MelleTiaGame.assetManager.k("adsIcon"));
            icon.d0(size * 1.2f, size);
            icon.b0(image.H(8) + image.F() * 0.05f, image.J(4) + image.v() * 0.25f, 8);
            icon.f0(r1.i_2.disabled);
        }
    }

    public  abstract void layoutContent(MelleTiaGame game,m_2 pos,float size);
    public boolean isHit(m_2 release) {
        if (hitbox!=null && hitbox.b(release) && listener != null) {
            listener.l(null, 0, 0);
            return true;
        }
        return false;
    }


    public void draw(g_2 batch) {
        if (image!=null) {
            image.p(batch, 1.0f);
            icon.p(batch, 1.0f);
        }
        label.p(batch,1.0f);
    }

    /**
     * Both fields are derived from the same seconds value, e.g. 125 gives "02:05"; minutes past 59
     * wrap, so 3700 gives "01:40".
     */
    public  String formatTime(long secs) {
        long hours = TimeUnit.SECONDS.toMinutes(secs) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secs));
        int seconds = (int) (TimeUnit.SECONDS.toSeconds(secs) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secs)));

        return String.format("%02d:%02d", hours, seconds);
    }

    /**
     * Returns false once the time runs out; the label is rebuilt only when the whole second
     * changes.
     */
    public final boolean update(float dt) {
        remaining-=dt;
        if (remaining<=0) {
            return false;
        }
        if (image!=null)
            image.h(dt);
        int secs = (int) remaining;
        if (lastSecond!=secs) {
            lastSecond = (int)remaining;
            String text = formatTime(lastSecond);
            label.setText(text);
        }

        return true;
    }
}
