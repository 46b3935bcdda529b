/*
 * Bee is a frame-animated Entity that shuttles back and forth. launch sets a speed that covers sx
 * in st seconds, and animate reverses that speed every st seconds and mirrors the frames to match.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Bee extends Entity {

    Vector2 velocity;
    float flipInterval;
    float flipTimer = 0;

    TextureRegion[] frames;

    public Bee(Body b, float hw, float hh) {

        super(b, hw, hh * 1);

        Texture img = MelleTiaGame.assetManager.getTexture("bee");
        // Uses the top row of 64 by 64 cells as the animation, at 0.04 s per frame.
        TextureRegion[][] cells = TextureRegion.split(img, 64, 64);
        this.frames = cells[0];
        this.setFrames(this.frames, 0.04f);

    }

    @Override
    public void animate(float dt) {
        super.animate(dt);
        // While the body moves vertically faster than 0.04, the patrol neither counts down nor
        // drives the body.
        if (Math.abs(body.getLinearVelocity().y) > 0.04f) return;
        if (velocity != null && flipInterval != 0) {
            flipTimer -= dt;
            if (flipTimer <= 0) {
                velocity.x = -velocity.x;
                velocity.y = -velocity.y;
                flipTimer = flipInterval;
                // Mirrors every frame region to match the reversed heading.
                for (int i = 0; i < frames.length; i++) {
                    frames[i].flip(true, false);
                }
            }
            if (Math.abs(body.getLinearVelocity().y) < 0.05f)
                body.setLinearVelocity(velocity);
        }
    }

    public void launch(float sx, float st) {

        flipInterval = st;
        flipTimer = st;
        velocity = new Vector2();
        if (sx != 0) {
            // Example: sx 3 and st 1.5 give 2 units/s; a negative speed mirrors the frames once,
            // so the bee starts out facing its motion.
            velocity.x = sx / st;
            if (velocity.x < 0) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].flip(true, false);
                }
            }
        }
        body.setLinearVelocity(velocity);

    }

}
