/*
 * Bat patrols like other walking enemies until a target body is within 5.12 units vertically and 4
 * horizontally on the side it faces. Then canCollide calls swoop, which replaces the patrol
 * velocity with a fixed-speed flight straight at the target, and the inherited animate applies
 * that velocity. After the first swoop, turned stays true, so every later canCollide call re-aims
 * at the target's current position. launch must run first, because draw builds the sprite and
 * needs velocity.
 */
package app.melletia.enemy;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Random;

public class Bat extends WalkingEnemy {

    /**
     * When set, draw raises wantsAnimation, so the inherited animate holds the body still instead
     * of running updatePhysics.
     */
    public boolean staysPut = false;
    public float detectRange = 5.12f;
    /**
     * Spriter entity index; draw falls back to 1 outside 0..3.
     */
    public int variant = 1;
    /**
     * Row of animationNames; values outside 0..1 fall back to row 0.
     */
    public int animVariant = 0;
    /**
     * Column 0 is the resting loop and column 1 the swoop loop.
     */
    String[][] animationNames = new String[][] {{"fly_mouth_closed", "fly_mouth_open"},
            {"fly_mouth_closed_up_down_movement", "fly_mouth_open_up_down_movement"}};

    public Bat(Body b, float hw, float hh) {
        super(b, hw, hh);
    }

    @Override
    public void updateSprite(float delta) {
        if (sprite == null) return;
        // Body position times 100 gives drawing units; the sprite sits a third of halfHeight below
        // the body.
        sprite.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100)-(halfHeight/3));
        sprite.update();
    }

    void swoop(Body c) {

        // Only the first swoop switches to the open-mouth loop, at a random speed of 22 to 27.
        if (!turned) {
            if (animVariant >= 0 && animVariant < 2)
                playAnimation(animationNames[animVariant][1], new Random().nextInt(6) + 22, true);
            else playAnimation(animationNames[0][1], new Random().nextInt(6) + 22, true);
        }

        // Swoop down towards the player
        float px = body.getPosition().x;
        float py = body.getPosition().y;
        // Example: a bat at (10,5) and a target at (8,2) give an offset of (-2,-3), which
        // normalised and scaled by 3 is about (-1.66,-2.50).
        Vector2 tp = c.getPosition().sub(px, py).nor().scl(3);
        velocity.x = tp.x;
        velocity.y = tp.y;
        // The timer of 10 postpones the next reversal in updatePhysics; with loops set, that timer
        // stops once turned is true.
        timer = 10;
        turned = true;

    }

    @Override
    public boolean canCollide(Body c, World world, Array<Entity> entity) {

        if (dead) return false;

        // turned short-circuits each test, so after the first swoop the bat keeps chasing
        // regardless of distance or side.
        if (Math.abs(body.getPosition().y - c.getPosition().y) < detectRange || turned) {
            if (Math.abs(body.getPosition().x - c.getPosition().x) < 4 || turned) {

                if (((c.getPosition().x < body.getPosition().x) && facingLeft) ||
                        ((c.getPosition().x > body.getPosition().x) && !facingLeft) || turned) {

                    // A flip is only ever needed in the turned case, since otherwise the target
                    // already lies on the facing side.
                    if (c.getPosition().x < body.getPosition().x && !facingLeft) {
                        facingLeft = true;
                        sprite.flipX();
                    }
                    if (c.getPosition().x > body.getPosition().x && facingLeft) {
                        facingLeft = false;
                        sprite.flipX();
                    }

                    swoop(c);

                    return true;
                }

            }
        }

        return false;
    }

    @Override
    void draw(SpriteBatch batch) {

        if (variant >= 0 && variant < 4) createAnimation(batch, "bat", true, variant);
        else createAnimation(batch, "bat", true, 1);

        if (animVariant >= 0 && animVariant < 2)
            playAnimation(animationNames[animVariant][0], new Random().nextInt(6) + 22, true);
        else playAnimation(animationNames[0][0], new Random().nextInt(6) + 22, true);
        sprite.setScale(halfHeight / 680f);
        if (staysPut) wantsAnimation = true;

    }

    @Override
    public void launch(float x, float y, float speed, SpriteBatch batch) {
        super.launch(x, y, speed, batch);
        // Set after super.launch so updatePhysics writes both velocity components and the bat can
        // swoop vertically.
        usesVelocity = true;
    }

}
