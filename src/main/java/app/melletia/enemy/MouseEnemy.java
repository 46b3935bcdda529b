/*
 * MouseEnemy is a WalkingEnemy drawn from the "mouse" Spriter model. Its canCollide reports a
 * target in front of it within 0.8 units vertically and 5 horizontally. A mouse with staysPut sits
 * idle, with wantsAnimation set, until the first such sighting starts its walk loop and lets
 * animate resume patrolling.
 */
package app.melletia.enemy;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public class MouseEnemy extends WalkingEnemy {

    int variant;
    public boolean staysPut = false;
    public boolean flipPending = false;

    public MouseEnemy(Body b, float hw, float hh, int v) {
        super(b, hw, hh);
        variant = v;
    }

    @Override
    public void updateSprite(float delta) {
        if (sprite == null) return;
        // A pending flip mirrors the sprite once, then the flag clears.
        if (flipPending) sprite.flip(true, false);
        flipPending = false;
        sprite.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100)-halfHeight);
        sprite.update();
    }

    public void spawn(float sx, float st, SpriteBatch batch) {
        // Vertical distance is passed as 0 and usesVelocity is then set, so the body's vertical
        // speed is pinned to 0 while it patrols.
        super.launch(sx, 0, st, batch);
        usesVelocity = true;
    }

    @Override
    public boolean canCollide(Body c, World world, Array<Entity> entity) {

        if (dead) return false;

        if (Math.abs(body.getPosition().y - c.getPosition().y) < 40/50f) {
            if (Math.abs(body.getPosition().x - c.getPosition().x) < 500/100f) {

                if ((c.getPosition().x < body.getPosition().x && facingLeft) ||
                    (c.getPosition().x > body.getPosition().x && !facingLeft)) {
                    // Runs once; turned also stops the reversal timer when loops is set.
                    if (!turned) {
                        if (wantsAnimation) playAnimation("walk", 25, true);
                        turned = true;
                        wantsAnimation = false;
                    }
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    void draw(SpriteBatch batch) {

        createAnimation(batch, "mouse", false, variant);
        if (velocity.x != 0 && !staysPut) playAnimation("walk", 15, true);
        else playAnimation("idle", 15, true);
        // Scale is halfWidth/450, so a halfWidth of 45 gives 0.1.
        sprite.setScale(halfWidth / 450f);
        if (staysPut) wantsAnimation = true;

    }

}
