/*
 * Spider moves like Bee. launch sets a speed that covers sx in st seconds, and animate reverses
 * that speed every st seconds and mirrors the frames, pausing while the body moves vertically.
 */
package app.melletia.enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Spider extends Entity {

    Vector2 velocity;
    float flipInterval;
    float flipTimer = 0;

    TextureRegion[] frames;

    public Spider(Body b, float hw, float hh) {

        super(b, hw, hh * 1);

        Texture img = MelleTiaGame.assetManager.getTexture("spider");
        // 25 frames: two rows of ten and one row of five, each 96 by 44, starting at y 0, 48 and
        // 96, so a 4-pixel strip below each row is left out.
        this.frames = new TextureRegion[25];
        for (int i = 0; i < 10; i++) {
            this.frames[i] = new TextureRegion(img, i * 96, 0, 96, 44);
        }
        for (int i = 0; i < 10; i++) {
            this.frames[i+10] = new TextureRegion(img, i * 96, 48, 96, 44);
        }
        for (int i = 0; i < 5; i++) {
            this.frames[i+20] = new TextureRegion(img, i * 96, 96, 96, 44);
        }
        this.setFrames(this.frames, 0.04f);

    }

    @Override
    public void animate(float dt) {
        super.animate(dt);
        if (Math.abs(body.getLinearVelocity().y) > 0.04f) return;
        // velocity stays null until launch, so an unlaunched spider only animates.
        if (velocity != null) {
            flipTimer -= dt;
            if (flipTimer <= 0) {
                velocity.x = -velocity.x;
                velocity.y = -velocity.y;
                flipTimer = flipInterval;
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
            // Example: sx -4 and st 2 give -2 units/s and mirror the frames once up front.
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
