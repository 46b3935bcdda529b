package app.game;

import c1.j_2;

import k1.n_2;

import u0.k_2;

/**
 * Input adapter which records touches and keys in TouchState.
 **/
public class TouchInputHandler extends k_2 {

    j_2 viewport;

    public TouchInputHandler(j_2 viewport) {
        this.viewport = viewport;
    }

    @Override
    public boolean b(int screenX, int screenY, int pointer, int button) {
        // Converts screen pixels to world coordinates through the viewport before storing them.
        n_2 coords = viewport.b(new n_2(screenX, screenY, 0f));

        // Only four pointer slots exist; higher pointers are ignored but the event is still
        // consumed.
        if (pointer < 4) {
            TouchState.setPosition(pointer, coords.b, coords.c);
            TouchState.setCurrent(pointer, 4, true);
        }

        return true;
    }

    @Override
    public boolean f(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean n(int screenX, int screenY, int pointer, int button) {
        n_2 coords = viewport.b(new n_2(screenX, screenY, 0f));

        if (pointer < 4) {
            TouchState.setPosition(pointer, coords.b, coords.c);
            TouchState.setCurrent(pointer, 4, false);
        }

        return true;
    }

    @Override
    public boolean r(int keycode) {
        // Each keycode maps to a fixed button slot: 4 to 3, 54 to 0, 21 to 1, 22 to 2, 52 to 5.
        // Slot 4 is reserved for touch.
        if (keycode == 4) {
            TouchState.setKey(3, false);
        }
        if (keycode == 54) {
            TouchState.setKey(0, false);
        }
        if (keycode == 21) {
            TouchState.setKey(1, false);
        }
        if (keycode == 22) {
            TouchState.setKey(2, false);
        }
        if (keycode == 52) {
            TouchState.setKey(5, false);
        }
        // Returns false so other input processors still receive the key.
        return false;
    }

    @Override
    public boolean s(int keycode) {
        if (keycode == 4) {
            TouchState.setKey(3, true);
        }
        if (keycode == 54) {
            TouchState.setKey(0, true);
        }
        if (keycode == 21) {
            TouchState.setKey(1, true);
        }
        if (keycode == 22) {
            TouchState.setKey(2, true);
        }
        if (keycode == 52) {
            TouchState.setKey(5, true);
        }
        return false;
    }

}
