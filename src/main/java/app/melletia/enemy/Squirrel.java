/*
 * Squirrel is a WalkingEnemy drawn from the "belka" Spriter model. It patrols, idles for 1 or 2 s
 * at each turn and, with canThrow set, throws acorns. A throw spans several calls: update starts
 * the throw animation and its listener, preProcess sets throwPending once the animation time
 * passes 500, and the next canCollide spawns the acorn body. Afterwards canCollide idles facing
 * the target for 5 s, and animate resumes the run when idleTimer expires.
 */
package app.melletia.enemy;

import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import animation.AnimationController;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.Random;

public class Squirrel extends WalkingEnemy {

    /**
     * Must be set for canCollide to do anything, including releasing a pending acorn.
     */
    public boolean canThrow = false;
    float throwCooldown = 0;
    float idleTimer = 0;
    boolean throwPending = false;
    boolean pausing = false;
    boolean hasStopped = false;
    public float throwDelay = 2;
    /**
     * Serves as the horizontal detection range and, divided by 1.5, as the acorn's speed: 8 gives
     * about 5.33.
     */
    public float throwRange = 8;
    public int variant = 0;

    public Squirrel(Body b, float hw, float hh) {
        super(b, hw, hh);
    }

    @Override
    void updatePhysics(float delta) {

        if (velocity.x != 0 || velocity.y != 0) {

            // walking=false marks the frame where the timer expired. The squirrel then idles for 1 or
            // 2 s instead of moving.
            boolean walking = true;
            if (!loops || !turned) {

                timer -= delta;
                if (timer <= 0) {

                    walking = false;
                    velocity.x = -velocity.x;
                    velocity.y = -velocity.y;
                    timer = period;

                }

            }

            if (walking) {

                if (!usesVelocity) body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
                else body.setLinearVelocity(velocity);
                pausing = false;

            } else {

                // Unlike the base class, the sprite is not mirrored at the turn; animate faces it
                // to the already reversed velocity when idleTimer runs out.
                sprite.clearListeners();
                playAnimation("idle", 10, true);
                wantsAnimation = true;
                // wantsAnimation makes animate skip updatePhysics and zero the body's speed for
                // this pause.
                idleTimer = new Random().nextInt(2) + 1;
                pausing = true;

            }

        }

        updateSprite(delta);

    }

    void throwAcorn(World world, Array<Entity> entities) {

        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        def.type = BodyDef.BodyType.DynamicBody;

        float px = body.getPosition().x;
        float py = body.getPosition().y;
        // Example: halfHeight 60, facing left at (10,2), gives hw = hh = 20, a box with
        // half-extents 0.2, and a spawn point of (9.2, 2.3).
        float hw = halfHeight / 3;
        float hh = halfHeight / 3;
        float gap = 0.6f;
        // The acorn spawns 0.6 plus its half-width out on the facing side.
        px += facingLeft ? -gap - (hw / 100f) : gap + (hw / 100f);
        py += (halfHeight / 2f) / 100;
        def.position.set(px, py);

        fixtureDef.shape = new PolygonShape();
        ((PolygonShape) fixtureDef.shape).setAsBox(hw / 100f, hh / 100f);
        fixtureDef.filter.categoryBits = 256;
        fixtureDef.density = 0.6f;

        TextureRegion region = new TextureRegion(MelleTiaGame.assetManager.getTexture("acorn"));
        Body b = world.createBody(def);
        b.createFixture(fixtureDef).setUserData("ammo");
        b.setAwake(true);
        // Spins at 5 rad/s, flies level at throwRange/1.5 toward the facing side, feels 6% of
        // gravity, and uses bullet mode for continuous collision.
        b.setAngularVelocity(5);
        b.setLinearVelocity((facingLeft ? -throwRange : throwRange) / 1.5f, 0);
        b.setGravityScale(0.06f);
        b.setBullet(true);

        // The shape can be disposed once createFixture has run, because Box2D copies it into the
        // fixture.
        fixtureDef.shape.dispose();

        Entity object = new BodySprite(b, hw, hh, region);
        object.projectile = true;
        entities.add(object);
        // The body's user data points back to its entity.
        b.setUserData(object);

    }

    @Override
    public void update(World world, Array<Entity> entities) {

        // This is set before the guard, so each call pushes the idle countdown to 100 s, even when
        // no throw starts.
        idleTimer = 100;
        if (attacking || throwCooldown > 0 || dead) return;

        playAnimation("throw", 20, false);
        MelleTiaGame.playSoundByName("changescreen");
        throwCooldown = throwDelay;
        hasStopped = false;
        wantsAnimation = true;
        attacking = true;
        // The last throw's listener goes, so listeners do not pile up over the throws.
        sprite.clearListeners();
        sprite.addListener(new Player.PlayerListener() {

            @Override
            public void animationFinished(Animation event) {

            }
            @Override
            public void mainlineKeyChanged(Mainline.Key entry, Mainline.Key to) {

            }
            @Override
            public void preProcess(Player player) {
                // Release the acorn partway through the throw animation
                if (player.getTime() > 500 && attacking && !dead) {
                    // Acorn creation waits for canCollide, which receives the world and the entity
                    // list.
                    throwPending = true;
                    attacking = false;
                }
            }
            @Override
            public void animationChanged(Animation oldAnim, Animation newAnim) {}

            @Override
            public void postProcess(Player player) {}

        });

    }

    @Override
    public boolean canCollide(Body c, World world, Array<Entity> entity) {

        if (dead || !canThrow) return false;

        if (throwPending) {
            throwAcorn(world, entity);
            throwPending = false;
            return false;
        }

        // True for a target within 0.8 units vertically and throwRange horizontally on the facing
        // side; an equal x counts as neither side.
        if (Math.abs(body.getPosition().y - c.getPosition().y) < 40/50f) {
            if (Math.abs(body.getPosition().x - c.getPosition().x) < throwRange) {

                if (c.getPosition().x < body.getPosition().x) {
                    if (facingLeft) return true;
                } else if (c.getPosition().x > body.getPosition().x) {
                    if (!facingLeft) return true;
                }

            }
        }

        // Reached after a throw releases its acorn while wantsAnimation is still set: the squirrel
        // turns to the target and idles for 5 s, and hasStopped keeps this from repeating.
        if (wantsAnimation && !hasStopped && !attacking && !turned) {
            if (!pausing) {
                if (c.getPosition().x < body.getPosition().x && !facingLeft) {
                    facingLeft = true;
                    sprite.flipX();
                }
                if (c.getPosition().x > body.getPosition().x && facingLeft) {
                    facingLeft = false;
                    sprite.flipX();
                }
                sprite.clearListeners();
                playAnimation("idle", 10, true);
                idleTimer = 5;
                turned = false;
                hasStopped = true;
                attacking = false;
            }
        } else if (hasStopped) {
            // While stopped, it keeps turning toward the target on each call.
            if (c.getPosition().x < body.getPosition().x && !facingLeft) {
                facingLeft = true;
                sprite.flipX();
            }
            if (c.getPosition().x > body.getPosition().x && facingLeft) {
                facingLeft = false;
                sprite.flipX();
            }
        }

        return false;
    }

    @Override
    public void kill() {

        // The guard makes kill run once; clearing the listeners stops a running throw's callbacks.
        if (dead) return;
        super.kill();
        sprite.clearListeners();

    }

    @Override
    public void animate(float dt) {

        super.animate(dt);
        // Keeps falling past zero; update only tests for a value above 0.
        throwCooldown -= dt;
        if (idleTimer > 0 && !dead) {
            idleTimer -= dt;
            // The pause is over: clearing wantsAnimation and hasStopped lets animate patrol again,
            // and the sprite is mirrored to match the reversed velocity.
            if (idleTimer <= 0) {
                idleTimer = 0;
                hasStopped = false;
                wantsAnimation = false;
                if (velocity.x != 0) {
                    playAnimation("run", 20, true);
                    sprite.loop = true;
                }
                sprite.setTime(0);
                if (velocity.x > 0 && facingLeft) {
                    sprite.flipX();
                    facingLeft = false;
                } else if (velocity.x < 0 && !facingLeft) {
                    sprite.flipX();
                    facingLeft = true;
                }
            }
        }

    }

    @Override
    void draw(SpriteBatch batch) {

        createAnimation(batch, "belka", true, variant);
        if (velocity.x != 0) {
            playAnimation("run", 20, true);
            sprite.loop = true;
        }
        else {
            playAnimation("idle", 20, true);
            sprite.loop = true;
        }
        sprite.setScale(halfWidth / 700f);

    }

}
