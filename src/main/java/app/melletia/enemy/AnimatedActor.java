/*
 * Moves a Spriter model along a timed straight line while it spins, on top of its looping
 * animation. The constructor loads the model and renderer, and setup picks the entity and starts
 * the idle loop. setTarget fills velocity and spinRate, and each update advances the base point
 * and the angle until moveTime runs out; reset then snaps the angle to targetAngle. The sprite
 * sits offset from the base point by the scale, so setScale should come before setPosition.
 */
package app.melletia.enemy;

import app.game.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import render.SpriteRenderer;

import com.strict.mkenin.melletia.MelleTiaGame;
import animation.AnimationController;

public class AnimatedActor {
    public float moveTime = 0;
    public float spinRate = 0;
    public float targetAngle;
    /**
     * While positive, update only counts it down and returns early, which freezes both movement
     * and animation. The call that takes it to zero or below clears it and carries on.
     */
    public float shakeTime;

    public final Vector2 velocity =
        new Vector2();

    public Vector2 targetPosition = new Vector2();

    public AssetManager.SpriterModel animData;

    public AnimationController sprite;
    public SpriteRenderer renderer;
    public ShapeRenderer shapes = new ShapeRenderer();

    /**
     * Base point the sprite is offset from. setPosition sets it, and each move step advances it by
     * velocity.
     */
    float baseX;
    float baseY;
    float scaleX;
    float scaleY;

    public float moveDuration = 0;

    public AnimatedActor(String name, SpriteBatch batch, int index)
    {
        animData = MelleTiaGame.assetManager.getSpriter(name);

        renderer = new SpriteRenderer(animData.loader, batch, shapes);

        setup(index);
    }

    public void setTarget(float x, float y, float angle, float duration)
    {
        moveTime = duration;

        targetPosition.x = x;
        targetPosition.y = y;

        targetAngle = angle;

        // Example: base (0,0), target (100,0) and duration 2 give a velocity of (50,0) per second.
        // spinRate assumes a starting angle of 0, so an angle of 90 gives 45 degrees per second.
        velocity.set(
            (x - baseX) / duration,
            (y - baseY) / duration);

        spinRate = (angle - 0) / duration;
    }

    public void playAnimation(String name, int speed, boolean loop)
    {
        if (sprite!=null) {
            sprite.loop = loop;

            sprite.setAnimation(name);

            sprite.speed = speed;
        }
    }

    public void reset()
    {
        moveTime = 0;
        velocity.set(0, 0);
        spinRate = 0;

        sprite.setAngle(targetAngle);

        // At angle 0, (0,1) is unchanged, which puts the sprite scaleY below the base. At angle 90
        // it turns to (-1,0), which puts the sprite scaleX to the right of the base.
        Vector2 pos = new Vector2(0, 1).
            rotateDeg(targetAngle).nor();

        sprite.setPosition(
            baseX - pos.x * scaleX,
            baseY - pos.y * scaleY);

        sprite.update();
    }

    public void update(float delta)
    {
        if (shakeTime>0) {
            shakeTime -= delta;

            if (shakeTime>0)
                return;

            shakeTime = 0;
        }

        if (moveTime>0) {
            moveTime -= delta;

            baseX += velocity.x * delta;
            baseY += velocity.y * delta;

            float angle = sprite.getAngle();
            angle += spinRate * delta;

            sprite.setAngle(angle);

            Vector2 pos = new Vector2(0, 1).
                rotateDeg(angle).nor();

            sprite.setPosition(
                baseX - pos.x * scaleX,
                baseY - pos.y * scaleY);

            if (moveTime<=0)
                reset();
        }

        sprite.update();
    }

    public void render()
    {
        if (renderer != null)
            renderer.draw(sprite);
    }

    public void setPosition(float x, float y)
    {
        baseX = x;
        baseY = y;

        sprite.setPosition(x, y - scaleY);
        sprite.update();

        targetPosition.x = x;
        targetPosition.y = y;
    }

    public void setScale(float w, float h)
    {
        scaleX = w;
        scaleY = h;

        sprite.setScale(w / 610);
    }

    /** Shows entity i (the skin) of the model, idle. */
    public void setup(int i)
    {
        sprite = new AnimationController(animData.data.getEntity(i));
        playAnimation("idle_no_spikes", 15, true);
    }
}
