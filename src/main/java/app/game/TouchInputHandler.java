/*
 * Turns libGDX touch and key events into flags in TouchState. A touch down or up is converted to
 * world coordinates through the camera, stored for pointers 0 to 3, and sets or clears button slot
 * 4 of that pointer. A key sets or clears its own slot on all four pointers. Only the current
 * flags are written here, so press and release detection depends on TouchState.savePrevious
 * running once per frame.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

/**
 * Input adapter which records touches and keys in TouchState.
 **/
public class TouchInputHandler extends InputAdapter {

    /**
     * This must be the camera used for drawing, or the stored positions will not line up with
     * world objects.
     */
    OrthographicCamera camera;

    public TouchInputHandler(OrthographicCamera camera) {
        this.camera = camera;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Converts screen pixels to world coordinates through the camera before storing them.
        Vector3 coords = camera.unproject(new Vector3(screenX, screenY, 0f));

        // TouchState has four pointer rows, so a fifth finger is ignored instead of indexing past
        // the arrays.
        if (pointer < 4) {
            TouchState.setPosition(pointer, coords.x, coords.y);
            TouchState.setCurrent(pointer, 4, true);
        }

        // Returning true marks the touch as handled for any later input processor.
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags are not handled, so the stored position stays at the one from the last touch down
        // or up.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 coords = camera.unproject(new Vector3(screenX, screenY, 0f));

        if (pointer < 4) {
            TouchState.setPosition(pointer, coords.x, coords.y);
            TouchState.setCurrent(pointer, 4, false);
        }

        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Each key maps to a fixed button slot: BACK to 3, Z to 0, LEFT to 1, RIGHT to 2, X to 5.
        // Slot 4 is reserved for touch.
        if (keycode == Input.Keys.BACK) {
            TouchState.setKey(3, false);
        }
        if (keycode == Input.Keys.Z) {
            TouchState.setKey(0, false);
        }
        if (keycode == Input.Keys.LEFT) {
            TouchState.setKey(1, false);
        }
        if (keycode == Input.Keys.RIGHT) {
            TouchState.setKey(2, false);
        }
        if (keycode == Input.Keys.X) {
            TouchState.setKey(5, false);
        }
        // Returning false lets key events also reach other processors.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            TouchState.setKey(3, true);
        }
        if (keycode == Input.Keys.Z) {
            TouchState.setKey(0, true);
        }
        if (keycode == Input.Keys.LEFT) {
            TouchState.setKey(1, true);
        }
        if (keycode == Input.Keys.RIGHT) {
            TouchState.setKey(2, true);
        }
        if (keycode == Input.Keys.X) {
            TouchState.setKey(5, true);
        }
        return false;
    }

}
