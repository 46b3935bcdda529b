/*
 * Moves or spins a physics body in one of two modes: setVelocity starts a back-and-forth leg of
 * fixed duration, and setPath walks a list of points at constant speed. Each frame, animate counts
 * timer down and, at zero, either reverses the direction or starts the next path leg. setPath
 * clears direction, so the path branch runs until setVelocity is called again. pingPong stops
 * motion at the first reversal or path end, and toggleMoving resumes it.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Movable body with a predefined constant velocity linear path that
 * may be ping-ponged, set to loop, or switched between different paths.
 * */
public class PathMover extends Entity {
    float timer = 0;
    Vector2 direction;
    float legTime;
    boolean moving = false;
    boolean spin = false;
    public boolean pingPong = false;

    //Path
    Path path = null;
    float speed = 1f;
    int pointIndex = 0;
    int step = 1;
    Vector2 targetVelocity = null;

    public boolean keepUpright = false;

    public PathMover(Body body, float halfWidth, float halfHeight, boolean moving,
                     boolean spin, TextureRegion frame) {
        super(body, halfWidth * 1.03f, halfHeight * 1.03f);

        setFrames(new TextureRegion[] {frame}, 1f);
        this.moving = moving;
        this.spin = spin;
        // Only bodies that move or spin get an angular velocity of -6.28; static ones keep their
        // body setting.
        if (moving || spin) body.setAngularVelocity(-6.28f);
    }

    private void moveToNextPoint() {
        Vector2 fromPoint = path.getPoint(pointIndex);
        Vector2 toPoint = advancePoint();
        // Snaps the body to the leg's start point so errors from the previous leg do not add up.
        body.setTransform(fromPoint, body.getAngle());


        Vector2 vec = new Vector2(toPoint.x - fromPoint.x, toPoint.y - fromPoint.y);
        // Example: points 3 units apart at speed 1 give a velocity of 1.28 and a leg of 3 / 1.28,
        // about 2.34 seconds.
        timer = vec.len() / (speed * 1.28f);
        targetVelocity = vec.nor().scl(speed * 1.28f);

        if (moving) body.setLinearVelocity(targetVelocity);
        else {
            body.setLinearVelocity(0, 0);
            if (!spin) body.setAngularVelocity(0f);
        }
    }


    @Override
    public void animate(float delta) {
        super.animate(delta);
        if (!moving) return;

        if (direction != null) {
            timer -= delta;
            if (timer <= 0) {
                direction.x = -direction.x;
                direction.y = -direction.y;
                // After reversing, the next leg lasts legTime, so back-and-forth legs have equal
                // length.
                timer = legTime;

                if (pingPong) {
                    moving = false;
                    body.setLinearVelocity(0f, 0f);
                    if (!spin) body.setAngularVelocity(0f);
                }
                else body.setLinearVelocity(direction.x, direction.y);
            }
        }
        else if (path != null) {
            timer -= delta;
            if (timer <= 0) moveToNextPoint();
        }

        if (keepUpright && (moving || spin)) {
            body.setAngularVelocity(-6.28f);
        }
    }


    public void setVelocity(float vx, float vy, float time) {
        legTime = time;
        timer = time;
        direction = new Vector2();
        // Each component is divided only when nonzero, so a zero time leaves zero components at 0
        // instead of NaN; moving 2 units in 4 seconds gives 0.5 per second.
        if (vx != 0) direction.x = vx / time;
        if (vy != 0) direction.y = vy / time;

        if (moving) body.setLinearVelocity(direction.x, direction.y);
    }

    public void setPath(Path path, float speed, int startIndex, boolean isReversed) {
        this.direction = null;
        timer = 0;
        legTime = 0;
        body.setLinearVelocity(0, 0);
        if (moving || spin) body.setAngularVelocity(-6.28f);
        else body.setAngularVelocity(0f);

        this.path = path;
        this.speed = speed;
        pointIndex = startIndex;
        step = isReversed ? -1 : 1;

        moveToNextPoint();
    }

    public void toggleMoving() {
        moving = !moving;
        if (moving) {
            if (path != null) {
                // A leg in progress resumes with its stored velocity; if its time had run out, the
                // next leg starts from its point.
                if (timer <= 0) moveToNextPoint();
                else body.setLinearVelocity(targetVelocity);

            } else {
                // Without a path this reads direction, so setVelocity must have run before.
                body.setLinearVelocity(direction.x, direction.y);
                body.setAngularVelocity(-6.28f);
            }
        } else {
            body.setLinearVelocity(0, 0);
            if (!spin) body.setAngularVelocity(0f);
        }
    }

    /**
     * On an open path the end point is followed by its neighbour and step reverses, so points 0..3
     * are visited as 0,1,2,3,2,1,0,1, while a closed path wraps to the other end. With pingPong,
     * moving is cleared here, so the leg that moveToNextPoint then sets up gets zero velocity and
     * the body rests on the end point.
     */
    Vector2 advancePoint() {
        if (step < 0) {
            if (pointIndex == 0) {
                if (path.isClosed()) pointIndex = path.size() - 1;
                else {
                    step = 1;
                    pointIndex = 1;
                    if (pingPong) moving = false;
                }
            } else pointIndex--;
        } else {
            if (pointIndex == path.size() - 1) {
                if (path.isClosed()) pointIndex = 0;
                else {
                    step = -1;
                    pointIndex = path.size() - 2;
                    if (pingPong) moving = false;
                }
            } else pointIndex++;
        }
        return path.getPoint(pointIndex);
    }



}
