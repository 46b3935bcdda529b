/*
 * Watches a physics body's rotation, measured in degrees with the sign flipped so that clockwise
 * turns count as positive. setRange fixes the two limits and a midpoint threshold relative to the
 * angle at that moment. checkCrossing latches between the two ends, and isBelow compares against
 * the threshold. setRange has to run first, or all three values stay at zero.
 */
package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Tracks a body's rotation against an angle range set from its current
 * angle and reports when either end of the range is crossed.
 * */
public class AngleTracker {
    Body body;
    float threshold = 0f;
    public boolean flag = false;
    float minAngle, maxAngle;
    public int index = -1;
    public int lastState = -1;
    public int repeats;
    public boolean flipped;
    public boolean triggered;

    public AngleTracker(Body obj, int repeats, boolean flip, boolean atThreshold) {
        body = obj;
        this.repeats = repeats;
        flipped = flip;
        triggered = atThreshold;
    }

    public boolean isBelow() {
        float angle = -(float)Math.toDegrees(body.getAngle());
        return angle <= threshold;
    }

    /**
     * Reports only a change of triggered: reaching maxAngle sets it and reaching minAngle clears
     * it, so a body held past either end reports once.
     */
    public boolean checkCrossing() {
        float angle = -(float)Math.toDegrees(body.getAngle());
        if (angle <= minAngle) {
            if (triggered) {
                triggered = false;
                return true;
            } else return false;
        } else if (angle >= maxAngle) {
            if (!triggered) {
                triggered = true;
                return true;
            } else return false;
        } else return false;
    }

    public void setRange(float min, float max) {
        float angle = -(float)Math.toDegrees(body.getAngle());
        minAngle = angle + min;
        maxAngle = angle + max;
        if (min == 0) threshold = angle + max/2f;
        else threshold = angle + min/2f;
    }
}
