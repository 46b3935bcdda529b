/*
 * Mousetrap is a stationary WalkingEnemy showing the "mousetrap" Spriter model. draw selects the
 * one-shot trap_trigger animation and sets wantsAnimation, so animate never patrols. updateSprite
 * advances the sprite once and then sets trapped, which freezes it at its first pose. trigger
 * marks the trap dead, plays its sound and lets the animation run, and a listener sets trapped
 * again when the animation finishes, holding the last pose.
 */
package app.melletia.enemy;

import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import animation.AnimationController;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.strict.mkenin.melletia.MelleTiaGame;

public class Mousetrap extends WalkingEnemy {

    boolean startsFlipped;
    public Mousetrap(Body b, float hw, float hh, boolean flipped) {
        super(b, hw, hh);
        startsFlipped = flipped;
    }

    @Override
    public void updateSprite(float delta) {

        if (sprite == null || trapped) return;
        sprite.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100)-(halfHeight/2));
        sprite.update();
        if (!attacking) trapped = true;

    }

    public void trigger() {

        attacking = true;
        trapped = false;
        dead = true;
        MelleTiaGame.playSoundByName("mousetrap");
        sprite.addListener(new Player.PlayerListener() {


            @Override
            public void animationFinished(Animation event) {
                wantsAnimation = true;
                trapped = true;
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key entry, Mainline.Key to) {

            }
            @Override
            public void preProcess(Player controller) {

            }
            @Override
            public void animationChanged(Animation oldAnim, Animation newAnim) {}

            @Override
            public void postProcess(Player controller) {}

        });

    }

    public void drop(SpriteBatch batch) {
        // Zero distances give zero velocity, so the period of 1 has no effect on movement.
        super.launch(0, 0, 1, batch);
    }

    @Override
    void draw(SpriteBatch batch) {

        createAnimation(batch, "mousetrap", false, 0);
        if (startsFlipped) sprite.flipX();
        playAnimation("trap_trigger", 20, false);
        sprite.setScale(halfWidth / 250f);
        wantsAnimation = true;
        trapped = false;

    }

}
