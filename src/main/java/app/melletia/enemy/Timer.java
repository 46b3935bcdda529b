/*
 * Countdown polled through tick; reverse, speedMul and targetId are stored for callers and not
 * read here.
 */
package app.melletia.enemy;

/**
 * Fires up to "remaining" times, once every period seconds; the first fire waits startDelay.
 */
public class Timer {
    public boolean reverse = false;
    public float speedMul = 1f;
    public int remaining = 0;
    public boolean active = true;
    private float elapsed;
    private float period;
    public int targetId;

    public Timer(int targetId, float period, float startDelay) {
        this.targetId = targetId;
        this.period = period;
        elapsed = startDelay;
    }

    public void toggle() {
        active = !active;
    }

    /**
     * Returns true at most once per call, even if deltaTime spans several periods; remaining 0
     * stops firing and a negative value never reaches 0. E.g. startDelay 0.5, period 2 and
     * remaining 3 fire at 0.5, 2.5 and 4.5 s.
     */
    public boolean tick(float deltaTime) {
        if (!active) return false;
        if (remaining != 0) {
            elapsed -= deltaTime;
            if (elapsed <= 0.0f) {
                remaining--;
                elapsed = period;
                return true;
            }
        }
        return false;
    }
}
