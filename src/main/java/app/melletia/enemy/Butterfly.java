package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.Body;

public class Butterfly extends WalkingEnemy {

    int frame;

    public int baseFrame = 0;
    public int frameRate = 15;
    public boolean canFly = true;
    public boolean flipPending = false;
    boolean landed = false;

    public float timer2 = 0f;

    public Butterfly(Body anchor, float halfWidth, float halfHeight) {
        super(anchor, halfWidth, halfHeight);
    }

    @Override
    public void updateSprite(float delta) {
        if (sprite == null) return;
        if (flipPending) {
            sprite.flip(true, false);
        }
        flipPending = false;


        // The body angle is in radians; the sprite expects degrees.
        float rot = (float)Math.toDegrees(body.getAngle());
        sprite.setAngle(rot);

        // The sprite is offset along the rotated up axis so it pivots around the body rather than
        // its corner.
        Vector2 vec = new Vector2(0, halfWidth).rotateDeg(rot).nor();
        sprite.setPosition(body.getPosition().x * 100f - vec.x * halfWidth,
                body.getPosition().y * 100f - vec.y * halfWidth);
        sprite.update();
    }


    // sends the butterfly toward a body that is close enough (the magnet pulls it to the ball)
    public void pushOff(Body objBottom) {

        Vector2 delta = getOffsetTo(objBottom);
        float dist = delta.len();
        // Only bodies closer than 4 physics units pull the butterfly; the offset points away from
        // the other body, so -6 sends it toward that body.
        if (dist < 4f) {
            landed = true;
            Vector2 impulse = delta.nor();
            body.setLinearVelocity(impulse.scl(-6f));
        }
    }

    Vector2 getOffsetTo(Body obj) {
        // Returns this body's position minus the other's; this relies on getPosition refilling its
        // vector on each call, since add and scl change it.
        return body.getPosition().add(obj.getPosition().scl(-1));
    }

    // resting when not moving or when the timer has run out
    public boolean isResting() {
        // Resting also requires canFly, so a butterfly that cannot fly never reports resting.
        return ((velocity.x == 0 && velocity.y == 0) || timer <= 0) && canFly;
    }

    @Override
    void draw(SpriteBatch batch) {
        frame = baseFrame;
        // Resting frames are stored 5 cells after the flying frames, and frames past 4 are drawn
        // shifted up.
        if (this.isResting()) frame += 5;

        createAnimation(batch, "butterfly", false, frame);
        playAnimation("flying", frameRate, true);
        sprite.setScale(halfWidth / 730);
        if (frame > 4) {
            sprite.setPivot( 0f, halfWidth);
        }
    }

    @Override
    public void launch(float targetX, float targetY, float force, SpriteBatch batch) {
        super.launch(targetX, targetY, force, batch);
        usesVelocity = true;
    }
}
