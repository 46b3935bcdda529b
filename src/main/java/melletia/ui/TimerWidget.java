/*
 * Base class for a countdown widget: a time label below content that subclasses build in
 * layoutContent. The ads icon and the hit rectangle exist only if the subclass set image.
 * initialize calls layoutContent before any subclass fields are assigned. Each update subtracts
 * the elapsed time, advances the image's actions and rewrites the label only when the whole-second
 * value changes. A false return means the time has run out. isHit forwards a release inside the
 * hitbox to the listener.
 */
package melletia.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import com.strict.mkenin.melletia.MelleTiaGame;

public abstract class TimerWidget {
    private float remaining;
    protected Image image;
    protected ClickListener listener;
    /**
     * Copied from the image bounds once at construction; later moves or scale actions do not
     * change it.
     */
    private Rectangle hitbox;
    private TextActor label;
    /**
     * Last whole second shown, so that the label is re-laid out only when the value changes.
     */
    private int lastSecond = 0;
    private Image icon;

    TimerWidget(MelleTiaGame game, Vector2 pos, float size, int _timeToLive, ClickListener _listener) {

        this.remaining = _timeToLive;
        listener = _listener;
        initialize(game,pos,size);
    }

    private void initialize(MelleTiaGame game,Vector2 pos,float size) {
        lastSecond = (int) remaining;

        String text = formatTime(lastSecond);

        label = new TextActor(MelleTiaGame.senseiFont,text);
        label.setScale(0.6f);
        // Centred half the size below pos.
        label.setPosition(pos.x,pos.y-size*0.5f, Align.center);


        layoutContent(game,pos,size);

        if (image!=null) {
            hitbox = new Rectangle();
            hitbox.x = image.getX();
            hitbox.y = image.getY();
            hitbox.width = image.getWidth();
            hitbox.height = image.getHeight();

            // For size 100 the icon is 36 × 30 units, placed near the image's lower-left edge.
            size *= 0.3f;
            icon = new Image(MelleTiaGame.assetManager.getTexture("adsIcon"));
            icon.setSize(size * 1.2f, size);
            icon.setPosition(image.getX(Align.left) + image.getWidth() * 0.05f, image.getY(Align.bottom) + image.getHeight() * 0.25f, Align.left);
            icon.setTouchable(Touchable.disabled);
        }
    }

    public  abstract void layoutContent(MelleTiaGame game,Vector2 pos,float size);
    public boolean isHit(Vector2 release) {
        if (hitbox!=null && hitbox.contains(release) && listener != null) {
            listener.clicked(null, 0, 0);
            return true;
        }
        return false;
    }


    public void draw(SpriteBatch batch) {
        if (image!=null) {
            image.draw(batch, 1.0f);
            // The icon exists whenever image does, and it is drawn after the image so that it
            // appears on top.
            icon.draw(batch, 1.0f);
        }
        label.draw(batch,1.0f);
    }

    /**
     * Keeps the minutes within the hour and the seconds within the minute, so 3725 s gives "02:05"
     * and the hour is dropped.
     */
    public  String formatTime(long secs) {
        long minutes = TimeUnit.SECONDS.toMinutes(secs) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secs));
        int seconds = (int) (TimeUnit.SECONDS.toSeconds(secs) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secs)));

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Example: remaining 10.0 and dt 0.3 leave 9.7, which truncates to 9 and shows "00:09". Once
     * remaining reaches zero the call returns false before the image or label is touched.
     */
    public final boolean update(float dt) {
        remaining-=dt;
        if (remaining<=0) {
            return false;
        }
        if (image!=null)
            image.act(dt);
        int secs = (int) remaining;
        if (lastSecond!=secs) {
            lastSecond = (int)remaining;
            String text = formatTime(lastSecond);
            label.setText(text);
        }

        return true;
    }
}
