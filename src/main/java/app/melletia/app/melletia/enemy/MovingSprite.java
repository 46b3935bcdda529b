package app.melletia.enemy;

import graphics.Texture;
import graphics2d.Layer;
import graphics2d.Sprite;
import math.Vector2;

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

    public MovingSprite(Layer layer)
    {
        super(layer);
    }

    /**
     * Each position change is recorded so resetMove and finishSlide can restore it.
     */
    @Override
    public void L(float x, float y)
    {
        super.L(x, y);

        lastPosition.b = x;
        lastPosition.c = y;
    }

    public float getCenterX() {
        return H() + G() / 2;
    }

    public float getCenterY() {
        return I() + C() / 2;
    }

    public void slideTo(float x, float y, float duration)
    {
        targetX = x;
        targetY = y;

        // Speed is based on the horizontal distance alone.
        speedX = (x - G()) / duration;
        slideTime = duration;
    }

    public void resetMove()
    {
        moveTime = 0;
        velocity.l(0, 0);
        spin = 0;

        R(startAngle);

        L(lastPosition.b,
            lastPosition.c);
    }

    void finishSlide()
    {
        slideTime = 0;
        T(targetX, targetY);

        L(lastPosition.b,
            lastPosition.c);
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

            T(G() + speedX * delta,
                C() + speedX * delta);

            // Passing the target horizontally ends the slide early.
            if (G()>targetX)
            {
                finishSlide();
                return;
            }

            else L(lastPosition.b,
                lastPosition.c);

            if (slideTime<=0)
                finishSlide();
        }

        if (moveTime>0) {
            moveTime -= delta;

            W(
                velocity.b * delta,
                velocity.c * delta);

            J(spin * delta);

            // When the move time runs out, angle and position return to where they started.
            if (moveTime <= 0)
                resetMove();
        }
    }
}
