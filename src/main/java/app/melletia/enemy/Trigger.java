package app.melletia.enemy;

/**
 * The action of a map trigger: the part it drives and how; -1 in the index and speed fields
 * means unset.
 */
public class Trigger {
    public boolean reverse;
    public boolean repeat;
    public boolean paused = false;
    public boolean flipped = false;
    public int priority;
    public int typeId;
    public int frameIndex = -1;
    public int nextFrame = -1;
    public float speed = -1f;
    public Trigger(int typeId, boolean repeat, boolean reverse, int priority) {
        this.typeId = typeId;
        this.repeat = repeat;
        this.reverse = reverse;
        this.priority = priority;
    }
}
