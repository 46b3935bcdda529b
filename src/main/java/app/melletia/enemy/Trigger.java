package app.melletia.enemy;

/**
 * The action of a map trigger: the part it drives and how; -1 in the unclick and speedMul fields
 * means unset.
 */
public class Trigger {
    public boolean reverse;
    public boolean oneClick;
    public boolean clicked = false;
    public boolean destroy = false;
    public int contactBodyId;
    public int targetId;
    public int unclickTrigger = -1;
    public int unclickTrigger2 = -1;
    public float speedMul = -1f;
    public Trigger(int targetId, boolean oneClick, boolean reverse, int contactBodyId) {
        this.targetId = targetId;
        this.oneClick = oneClick;
        this.reverse = reverse;
        this.contactBodyId = contactBodyId;
    }
}
