package app.melletia.enemy;

/**
 * Fires up to "remaining" times, once every period seconds; the first fire waits the initial
 * interval.
 */
public class Cooldown {
    public boolean paused = false;
    public float scale = 1f;
    public int remaining = 0;
    public boolean active = true;
    private float elapsed;
    private float period;
    public int capacity;

    public Cooldown(int capacity, float fps, float interval) {
        this.capacity = capacity;
        this.period = fps;
        elapsed = interval;
    }

    public void toggle() {
        active = !active;
    }

    public boolean tick(float deltaTime) {
        if (!active) return false;
        // A value of zero stops firing; a negative value would keep firing forever because it only
        // decreases.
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
