/*
 * Moves a physics body back and forth with setVelocity or along a list of points with setPath,
 * without touching its rotation. Both moving and pingPong start true, so setVelocity starts motion
 * at once. A ping-pong platform stops at the first reversal or path end until toggleMoving resumes
 * it. Each frame, animate counts timer down and, at zero, reverses the direction or starts the
 * next path leg.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

/**
 * Movable body with a predefined constant velocity linear path that
 * may be ping-ponged, set to loop, or switched between different paths.
 * */
public class PathPlatform extends Entity {
    public boolean moving = true;
    public boolean pingPong = true;

    float timer = 0;

    //Pending velocity
    Vector2 direction;
    float legTime;

    //Path
    Path path = null;
    float speed = 1f;
    int pointIndex = 0;
    int step = 1;
    Vector2 targetVelocity = null;


    public PathPlatform(Body body, float halfWidth, float halfHeight, TextureRegion frame) {
        super(body, halfWidth * 1.03f, halfHeight * 1.03f);

        TextureRegion[] frames;
        if (frame == null) {
            // Without a frame, the 64 by 64 tile at (128, 64) of the tiles texture is drawn.
            frames = new TextureRegion[] {new TextureRegion(MelleTiaGame.assetManager.getTexture("tiles"), 128, 64, 64,64)};
        } else {
            frames = new TextureRegion[] {frame};
        }
        setFrames(frames, 1f);
    }

    private void moveToNextPoint() {
        Vector2 fromPoint = path.getPoint(pointIndex);
        Vector2 toPoint = advancePoint();
        // The body is placed on the leg's start point before the new velocity is set, so position
        // drift does not carry into the next leg.
        body.setTransform(fromPoint, body.getAngle());


        Vector2 vec = new Vector2(toPoint.x - fromPoint.x, toPoint.y - fromPoint.y);
        // Leg time is the length divided by speed times 1.28; at speed 2, a 5 unit leg takes 5 /
        // 2.56, about 1.95 seconds.
        timer = vec.len() / (speed * 1.28f);
        targetVelocity = vec.nor().scl(speed * 1.28f);

        if (moving) body.setLinearVelocity(targetVelocity);
        else body.setLinearVelocity(0, 0);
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
                // The reversed leg gets the same duration, so both directions cover the same
                // distance.
                timer = legTime;

                if (pingPong) {
                    moving = false;
                    body.setLinearVelocity(0f, 0f);
                }
                else body.setLinearVelocity(direction.x, direction.y);
            }
        }
        else if (path != null) {
            timer -= delta;
            if (timer <= 0) moveToNextPoint();
        }
    }


    public void setVelocity(float vx, float vy, float time) {
        legTime = time;
        timer = time;
        direction = new Vector2();
        // Zero components skip the division and stay 0 even when time is 0; moving 3 units in 2
        // seconds gives 1.5 per second.
        if (vx != 0) direction.x = vx / time;
        if (vy != 0) direction.y = vy / time;

        if (moving) body.setLinearVelocity(direction.x, direction.y);
    }

    public void setPath(Path path, float speed, int startIndex, boolean isReversed) {
        this.direction = null;
        timer = 0;
        legTime = 0;
        body.setLinearVelocity(0, 0);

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
                if (timer <= 0) moveToNextPoint();
                else body.setLinearVelocity(targetVelocity);

            } else {
                // Without a path this needs direction from an earlier setVelocity call.
                body.setLinearVelocity(direction.x, direction.y);
            }
        } else {
            body.setLinearVelocity(0, 0);
        }
    }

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
                    // Clearing moving here means the leg that moveToNextPoint has just set up gets
                    // zero velocity, so the platform rests on the end point.
                    if (pingPong) moving = false;
                }
            } else pointIndex++;

        }
        return path.getPoint(pointIndex);
    }



}
