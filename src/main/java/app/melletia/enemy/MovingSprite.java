/*
 * Adds two timed effects to a libGDX Sprite, both driven by update. growTo changes the size around
 * a fixed centre. A move, set through velocity, spin and moveTime, translates and rotates the
 * sprite. Both effects return to the centre stored in lastPosition when they end, so startAngle
 * and the centre should be set before a move starts. While flashTime counts down, both effects
 * pause.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;


/**
 * Sprite that can grow to a target size or move and spin for a set time, then snaps back.
 */
public class MovingSprite extends Sprite {
    public final Vector2 velocity =
            new Vector2();

    public float spin = 0;
    public Vector2 lastPosition =
        new Vector2();

    public float moveTime = 0;
    public float growTime = 0;
    public float startAngle;
    public float flashTime;

    float growSpeed;
    float targetWidth;
    float targetHeight;

    public MovingSprite(Texture texture)
    {
        super(texture);
    }

    public MovingSprite(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight)
    {
        super(texture, srcX, srcY, srcWidth, srcHeight);
    }

    public MovingSprite(TextureRegion region)
    {
        super(region);
    }

    /**
     * Each position change is recorded so resetMove and finishGrow can restore it.
     */
    @Override
    public void setCenter(float x, float y)
    {
        super.setCenter(x, y);

        lastPosition.x = x;
        lastPosition.y = y;
    }

    public float getCenterX() {
        return getX() + getWidth() / 2;
    }

    public float getCenterY() {
        return getY() + getHeight() / 2;
    }

    public void growTo(float width, float height, float duration)
    {
        // Example: growing from width 50 to 100 over 2 s gives a growSpeed of 25 per second, which
        // is applied to height too. finishGrow then sets the height exactly to targetHeight.
        targetWidth = width;
        targetHeight = height;

        // Speed is based on the width alone.
        growSpeed = (width - getWidth()) / duration;
        growTime = duration;
    }

    public void resetMove()
    {
        moveTime = 0;
        velocity.set(0, 0);
        spin = 0;

        setRotation(startAngle);

        setCenter(lastPosition.x,
            lastPosition.y);
    }

    void finishGrow()
    {
        growTime = 0;
        setSize(targetWidth, targetHeight);

        setCenter(lastPosition.x,
            lastPosition.y);
    }

    public void update(float delta)
    {
        if (flashTime>0) {
            flashTime -= delta;

            if (flashTime > 0) return;

            flashTime = 0;
        }

        if (growTime>0)
        {
            growTime -= delta;

            // setSize keeps the bottom-left corner fixed, so the sprite is re-centred on
            // lastPosition after each step.
            setSize(getWidth() + growSpeed * delta,
                getHeight() + growSpeed * delta);

            // Passing the target width, growing or shrinking, ends the growth early.
            if (growSpeed > 0 ? getWidth()>targetWidth : getWidth()<targetWidth)
            {
                finishGrow();
                // Returning here skips the movement step for this frame.
                return;
            }

            else setCenter(lastPosition.x,
                lastPosition.y);

            if (growTime<=0)
                finishGrow();
        }

        if (moveTime>0) {
            moveTime -= delta;

            // translate does not go through setCenter, so lastPosition keeps the centre from
            // before the move, and resetMove puts the sprite back there.
            translate(
                velocity.x * delta,
                velocity.y * delta);

            rotate(spin * delta);

            if (moveTime <= 0)
                resetMove();
        }
    }
}
