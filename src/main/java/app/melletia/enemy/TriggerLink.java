package app.melletia.enemy;

public class TriggerLink {
    /**
     * Holds the Trigger given at construction; it is never replaced.
     */
    private Trigger trigger;

    public TriggerLink(Trigger trigger) {
        this.trigger = trigger;
    }

    public Trigger getTrigger() {
        return trigger;
    }
}
