/*
 * Pairs a physics body with an offset vector; both are kept as given and returned by reference.
 */
package app.melletia.enemy;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;

public class BodyOffset {
    Body body;
    Vector2 offset;

    public BodyOffset(Body body, Vector2 offset) {
        this.body = body;
        this.offset = offset;
    }

    public Body getBody() { return body; }
    public Vector2 getOffset() { return offset; }
}
