package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;


/**
 * Sprite that can slide to a target or move and spin for a set time, then snaps back.
 */
public class MovingSprite extends Sprite {
    public final Vector2 velocity =
            new Vector2();

    public float spin = 0;
    public Vector2 lastPosition =
        new Vector2();

    public float moveTime = 0;
    public float slideTime = 0;
    public float startAngle;
    public float flashTime;

    float speedX;
    float targetX;
    float targetY;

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
     * Each position change is recorded so resetMove and finishSlide can restore it.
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

    public void slideTo(float x, float y, float duration)
    {
        targetX = x;
        targetY = y;

        // Speed is based on the horizontal distance alone.
        speedX = (x - getWidth()) / duration;
        slideTime = duration;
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

    void finishSlide()
    {
        slideTime = 0;
        setSize(targetX, targetY);

        setCenter(lastPosition.x,
            lastPosition.y);
    }

    public void update(float delta)
    {
        // While flashing, the sprite does not move.
        if (flashTime>0) {
            flashTime -= delta;

            if (flashTime > 0) return;

            flashTime = 0;
        }

        if (slideTime>0)
        {
            slideTime -= delta;

            setSize(getWidth() + speedX * delta,
                getHeight() + speedX * delta);

            // Passing the target horizontally, growing or shrinking, ends the slide early.
            if (speedX > 0 ? getWidth()>targetX : getWidth()<targetX)
            {
                finishSlide();
                return;
            }

            else setCenter(lastPosition.x,
                lastPosition.y);

            if (slideTime<=0)
                finishSlide();
        }

        if (moveTime>0) {
            moveTime -= delta;

            translate(
                velocity.x * delta,
                velocity.y * delta);

            rotate(spin * delta);

            // When the move time runs out, angle and position return to where they started.
            if (moveTime <= 0)
                resetMove();
        }
    }
}
