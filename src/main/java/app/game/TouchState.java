/*
 * Static input table shared by the input handler and the code that reads it. current holds this
 * frame's six button flags for each of four pointers, and previous holds the flags from the last
 * savePrevious. The press, hold and release checks compare the two arrays. Positions are four
 * preallocated vectors updated in place.
 */
package app.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Static touch and key state: for each of four pointers, six button flags for
 * the current and the previous frame, plus the last touch position.
 */
public class TouchState {
    /**
     * Indexed as [pointer][button], with pointer 0 to 3 and button 0 to 5; every flag starts
     * false.
     */
    static public boolean[][] current = new boolean[4][6];
    static public boolean[][] previous = new boolean[4][6];
    static Vector2[] positions = new Vector2[4];
    static {
        positions[0] = new Vector2();
        positions[1] = new Vector2();
        positions[2] = new Vector2();
        positions[3] = new Vector2();
    }

    static public int getSlotCount() {
        return positions.length;
    }

    /**
     * Returns the stored vector itself, so its value changes on the next touch, and any edit by
     * the caller changes the stored position.
     */
    static public Vector2 getPosition(int index) {
        return positions[index];
    }

    static public boolean isAnyPressed(int button) {
        return isPressed(0, button) || isPressed(1, button) ||
               isPressed(2, button) || isPressed(3, button);
    }

    /**
     * True only on the first frame of a press: current true with previous false reads as pressed,
     * and once savePrevious copies it the same press reads as held.
     */
    static public boolean isPressed(int index, int button) {
        return current[index][button] && !previous[index][button];
    }

    static public boolean isHeld(int index, int button) {
        return current[index][button] && previous[index][button];
    }

    static public boolean isJustReleased(int index, int button) {
        return !current[index][button] && previous[index][button];
    }

    static public void setCurrent(int index, int button, boolean b) {
        current[index][button] = b;
    }

    /**
     * Keys have no pointer, so the flag is written to every pointer row and a key reports under
     * any pointer index.
     */
    static public void setKey(int button, boolean b) {
        setCurrent(0, button, b);
        setCurrent(1, button, b);
        setCurrent(2, button, b);
        setCurrent(3, button, b);
    }

    static public void setPosition(int index, float x, float y) {
        positions[index].x = x;
        positions[index].y = y;
    }

    /** Copies the current flags into the previous ones. */
    static public void savePrevious() {
        System.arraycopy(current[0], 0, previous[0], 0, 6);
        System.arraycopy(current[1], 0, previous[1], 0, 6);
        System.arraycopy(current[2], 0, previous[2], 0, 6);
        System.arraycopy(current[3], 0, previous[3], 0, 6);
    }
}
