/*
 * Wraps the Spriter player so game code can keep its own listener list and freeze a one-shot
 * animation at its end. The constructor installs one relay listener on the base player that
 * forwards every event to the local list through current(), so a callback may add, remove or clear
 * listeners. With loop false, a finished animation is seeked to its end and marked held; update
 * then steps the base player at zero speed until setAnimation or setTime clears the hold.
 */
package animation;

import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import java.util.ArrayList;

/**
 * The game's Spriter player. Its listeners may add or clear listeners from inside a callback;
 * with loop unset, an animation that ends holds its last frame.
 */
public class AnimationController extends Player {

    public boolean loop = true;
    boolean held;
    /**
     * Separate from the base player's listeners; only the relay from the constructor reads it.
     */
    final ArrayList<PlayerListener> listeners = new ArrayList<>();

    public AnimationController(Entity entity) {
        super(entity);
        super.addListener(new PlayerListener() {
            @Override
            public void animationFinished(Animation animation) {
                for (PlayerListener l : current()) l.animationFinished(animation);
                // Listeners run first; if one of them switched animation, getAnimation no longer
                // matches and nothing is held.
                if (!loop && getAnimation() == animation) {
                    setTime(animation.length);
                    // Must come after setTime, which clears held.
                    held = true;
                }
            }

            @Override
            public void animationChanged(Animation oldAnim, Animation newAnim) {
                for (PlayerListener l : current()) l.animationChanged(oldAnim, newAnim);
            }

            @Override
            public void preProcess(Player player) {
                for (PlayerListener l : current()) l.preProcess(player);
            }

            @Override
            public void postProcess(Player player) {
                for (PlayerListener l : current()) l.postProcess(player);
            }

            @Override
            public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) {
                for (PlayerListener l : current()) l.mainlineKeyChanged(prevKey, newKey);
            }
        });
    }

    /** The listeners as they are now; one removed during the dispatch is skipped. */
    Iterable<PlayerListener> current() {
        // The snapshot lets callbacks change the list without breaking this loop; a listener added
        // during a dispatch is first called on the next event.
        ArrayList<PlayerListener> copy = new ArrayList<>(listeners);
        return () -> copy.stream().filter(listeners::contains).iterator();
    }

    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void update() {
        int s = speed;
        // Zero speed stops the frame from advancing while held; the caller's speed is put back
        // right after.
        if (held) speed = 0;
        super.update();
        speed = s;
    }

    @Override
    public void setAnimation(Animation animation) {
        held = false;
        super.setAnimation(animation);
    }

    @Override
    public Player setTime(int time) {
        held = false;
        return super.setTime(time);
    }
}
