/*
 * Holds an ordered point array and a closed flag; getPoint indexes the array directly, so i must
 * be in 0..size()-1.
 */
package app.melletia.enemy;

import com.badlogic.gdx.math.Vector2;

public class Path {

    Vector2[] points;
    boolean closed;
    public Path(Vector2[] p, boolean c) {
        points = p;
        closed = c;
    }

    public int size() {
        return points.length;
    }

    public Vector2 getPoint(int i) {
        return points[i];
    }

    public boolean isClosed() {
        return closed;
    }

}
