/*
 * Boss enemy built on WalkingEnemy and a Spriter player, with five hit points. update starts a
 * web-spit whenever the attack cooldown has run out; a player listener raises shootPending partway
 * through, and the next canCollide call, which receives the target body, fires the web. canCollide
 * also turns the spider after a hurt, bites a target it faces within 3.3 m, leaps toward one
 * within 19 m, or falls back to idle. animate counts down the cooldowns, canAttack applies damage
 * and the hurt animation, and kill spawns a static "grass" body and plays the death.
 */
package app.melletia.enemy;

import animation.AnimationController;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.Random;

public class SpiderBoss extends WalkingEnemy {

    /**
     * Seconds until update may start another spit; animate lowers it without a floor, so it can go
     * negative.
     */
    float attackCooldown = 0f;
    /**
     * Counts down in animate; when it expires the animation is reset to move or idle to match the
     * current velocity.
     */
    float idleTimer = 0f;
    boolean idling = false;
    boolean shootPending = false;
    public int variant = 1;
    public boolean canHold = false;
    /**
     * Velocity and timer saved by leapToward and restored when the bite animation finishes.
     */
    float savedVelocityX = 0.0f;
    float savedTimer = 0.0f;
    public boolean solid = true;
    /**
     * Set to 0.2 s when the hurt animation ends; its expiry raises flipPending.
     */
    float hitCooldown = 0.0f;
    boolean flipPending = false;
    /**
     * Cleared by canAttack and restored by the turn in canCollide; while false it blocks bites and
     * the idle fallback, and isVisible reports it.
     */
    boolean vulnerable = true;
    Sound sound;

    public SpiderBoss(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        sound = MelleTiaGame.assetManager.getSound("spider");
        hitPoints = 5;
    }

    @Override
    public void updateSprite(float delta) {
        if (sprite == null) return;
        if (!dead) {
            // The sprite anchor sits half a width to the facing side of the body and 1.3
            // half-heights below its centre, in pixels; a dead spider keeps its last position.
            if (facingLeft) {
                sprite.setPosition(body.getPosition().x * 100 - halfWidth, body.getPosition().y * 100 - halfHeight * 1.3f);
            } else {
                sprite.setPosition(body.getPosition().x * 100 + halfWidth, body.getPosition().y * 100 - halfHeight * 1.3f);
            }
        }
        sprite.update();
    }

    void spawnGrassBody(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;
        float spawnX = body.getPosition().x;
        float spawnY = body.getPosition().y;
        if (facingLeft) {
            // The grass circle sits a third of halfWidth behind the facing side and about 0.91
            // half-widths below the body; dividing by 100 turns pixels into metres.
            bodyDef.position.set(spawnX + halfWidth / 3 / 100, spawnY - halfWidth / 1.1f / 100);
        } else {
            bodyDef.position.set(spawnX - halfWidth / 3 / 100, spawnY - halfWidth / 1.1f / 100);
        }

        Shape shape = new CircleShape();
        shape.setRadius(halfWidth / 100);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 1024;
        fixtureDef.filter.maskBits = 72;
        fixtureDef.density = 0.2f;
        fixtureDef.friction = 0.5f;
        world.createBody(bodyDef).createFixture(fixtureDef).setUserData("grass");
        // createFixture copies the shape, so the shape is disposed right after to free its native
        // memory.
        shape.dispose();
    }

    void spawnAmmo(Body who, World world, Array<Entity> entities) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float spawnX = body.getPosition().x;
        float spawnY = body.getPosition().y;
        // Web size comes from halfHeight: hw is two thirds and hh one third of it, e.g. halfHeight
        // 90 gives hw 60 and hh 30 pixels, a 0.3 m radius and a spawn point 0.9 m out.
        float hw = halfHeight / 0.5f / 1.5f / 2f;
        float hh = halfHeight / 1.0f / 1.5f / 2f;
        // The web spawns 0.3 m plus its half-width out on the facing side.
        bodyDef.position.set(spawnX + (facingLeft ? -0.3f - hw / 100 : 0.3f + hw / 100), spawnY - hh / 5 / 100);

        Shape shape = new CircleShape();
        shape.setRadius(hh / 100);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 256;
        fixtureDef.density = 0.2f;

        // Predict where the target will be
        float targetX = who.getPosition().x;
        float targetY = who.getPosition().y;

        // Only a target whose vertical speed is under 1 m/s gets a lead: its y advances by vy
        // times 1.7 to 2.2 s, picked in tenths; x is never led.
        if (Math.abs(who.getLinearVelocity().y) < 1) {
            int random = new Random().nextInt(6);
            float time = 1.7f + random / 10.0f;
            targetY += who.getLinearVelocity().y * time;
        }

        Vector2 direction = new Vector2(
                targetX - spawnX,
                targetY - spawnY
        );
        // nor makes the direction unit length and scl sets 4 m/s; a zero direction stays zero, so
        // a web spawned on the target would not move.
        float speed = 4f;
        Vector2 velocity = direction.nor().scl(speed);
        bodyDef.linearVelocity.x = velocity.x;
        bodyDef.linearVelocity.y = velocity.y;

        Body ammoBody = world.createBody(bodyDef);
        ammoBody.createFixture(fixtureDef).setUserData("ammo");
        // Zero gravity keeps the web on a straight line, and bullet mode gives it continuous
        // collision checks.
        ammoBody.setGravityScale(0);
        ammoBody.setBullet(true);
        ammoBody.setAwake(true);
        shape.dispose();
        TextureRegion region = new TextureRegion(MelleTiaGame.assetManager.getTexture("web"));
        if (facingLeft) region.flip(true, false);
        BodySprite ammo = new BodySprite(ammoBody, hw, hh, region);
        ammo.projectile = true;
        entities.add(ammo);
        ammoBody.setUserData(ammo);
    }

    void leapToward(Body who, float power) {
        float myX = body.getPosition().x;
        float myY = body.getPosition().y;

        // Only the x part of the unit direction is used, so a target at 45 degrees with power 2
        // gives velocity.x about 1.41 and the leap stays horizontal.
        Vector2 direction = who.getPosition().sub(myX, myY)
                .nor()
                .scl(power);
        // The previous velocity and timer are saved first so a bite's finish listener can restore
        // them; timer is then set to 5 and turned is raised.
        savedVelocityX = velocity.x;
        savedTimer = timer;
        velocity.x = direction.x;
        velocity.y = 0.0f;
        timer = 5.0f;
        turned = true;
    }

    void playMove(int fps) {
        playAnimation("move", fps, true);
    }

    @Override
    public void update(World world, Array<Entity> gameObjects) {
        // Every call restarts idleTimer at 20, which also overrides the 5 set when idle starts.
        idleTimer = 20f;
        // A spit starts only while not attacking, alive and with the cooldown spent; the 2 s
        // cooldown then spaces spits out.
        if (!attacking && !dead && attackCooldown <= 0f) {
            playAnimation("squirt_web", 15, false);
            MelleTiaGame.playSoundByName("changescreen");
            idling = false;
            attackCooldown = 2.0f;
            wantsAnimation = true;
            attacking = true;
            sprite.addListener(new Player.PlayerListener() {
                @Override
                public void animationFinished(Animation event) {
                }

                @Override
                public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {
                }

                @Override
                public void preProcess(Player animationController) {
                    // The projectile is released once the animation passes 200 in getTime(), not at the
                    // start of the spit.
                    if (animationController.getTime() > 200) {
                        // Clearing attacking here makes later preProcess calls of this listener do
                        // nothing until another attack sets it again.
                        if (attacking && !dead) {
                            shootPending = true;
                            attacking = false;
                        }
                    }
                }

                @Override
                public void animationChanged(Animation lastEvent, Animation event) {
                }

                @Override
                public void postProcess(Player animationController) {
                }
            });
        }
    }

    @Override
    public boolean canCollide(Body who, World world, Array<Entity> gameObjects) {
        if (dead) {
            return false;
        }
        // Raised after a hurt ends: the spider faces the target, reverses its walk and becomes
        // vulnerable again, and this call does nothing else.
        if (flipPending) {
            flipPending = false;

            if (who.getPosition().x < body.getPosition().x && !facingLeft) {
                facingLeft = true;
                sprite.flipX();
                velocity.x = -velocity.x;
                // The timer is mirrored inside period, e.g. period 4 and timer 1 give 3.
                timer = period - timer;
            } else if (who.getPosition().x > body.getPosition().x && facingLeft) {
                facingLeft = false;
                sprite.flipX();
                velocity.x = -velocity.x;
                timer = period - timer;
            }
            vulnerable = true;
            return false;
        }

        // The web is fired here rather than in the listener because this method receives the
        // target body and the world.
        if (shootPending) {
            spawnAmmo(who, world, gameObjects);
            shootPending = false;
            return false;
        }

        // The target counts as on the same floor within 0.8 m vertically, or within 2.5 m when it
        // is above; e.g. spider at y 2 and target at y 4 passes, target at y 0 does not.
        float floorDiff = Math.abs(body.getPosition().y - who.getPosition().y);

        if (floorDiff < 0.8f || (floorDiff < 2.5f && body.getPosition().y < who.getPosition().y)) {
            float away = Math.abs(body.getPosition().x - who.getPosition().x);
            if (away < 3.3f) {
                // No bite while hurt: its clearListeners would drop the hurt's end listener, and
                // the spider would never turn vulnerable again.
                if (attacking || !vulnerable) return false;
                // A bite also needs the spider to be facing the target already.
                if (who.getPosition().x < body.getPosition().x && !facingLeft) return false;
                if (who.getPosition().x > body.getPosition().x && facingLeft) return false;


                // Listeners are cleared first so a leftover spit listener cannot fire during the
                // bite.
                sprite.clearListeners();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                playAnimation("bite", 15, false);
                wantsAnimation = false;
                sprite.addListener(new Player.PlayerListener() {
                    @Override
                    public void animationFinished(Animation event) {
                        velocity.x = savedVelocityX;
                        timer = savedTimer;
                        attacking = false;
                    }

                    @Override
                    public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {

                    }

                    @Override
                    public void preProcess(Player animationController) {
                        // Idle may resume only after the bite passes 300 in getTime().
                        if (animationController.getTime() > 300) {
                            wantsAnimation = true;
                        }
                    }

                    @Override
                    public void animationChanged(Animation lastEvent, Animation event) {

                    }

                    @Override
                    public void postProcess(Player animationController) {

                    }
                });
                // The bite lunges at power 2; attacking stays true until the bite animation
                // finishes and restores the saved velocity and timer.
                leapToward(who, 2.0f);
                idling = false;
                attacking = true;
                attackCooldown = 1.0f;
            } else if (!attacking) {
                away = Math.abs(body.getPosition().x - who.getPosition().x);
                // Within 19 m the spider turns toward the target if turned is set, then leaps at
                // power 1.8 when loops is set; canHold stops it at 16 m on the left and 6 m on the
                // right and is the only way this method returns true.
                if (away < 19f) {
                    if (turned) {
                        if (who.getPosition().x < body.getPosition().x && !facingLeft) {
                            facingLeft = true;
                            sprite.flipX();
                            velocity.x = -velocity.x;
                            timer = period - timer;
                        } else if (who.getPosition().x > body.getPosition().x && facingLeft) {
                            facingLeft = false;
                            sprite.flipX();
                            velocity.x = -velocity.x;
                            timer = period - timer;
                        }
                    }

                    if (who.getPosition().x < body.getPosition().x && facingLeft) {
                        if (canHold && away < 16f) {
                            return true;
                        }
                        if (loops) {
                            wantsAnimation = false;
                            idling = false;
                            leapToward(who, 1.8f);
                            playMove(20);
                        }
                    }

                    if (who.getPosition().x > body.getPosition().x && !facingLeft) {
                        if (canHold && away < 6f) {
                            return true;
                        }
                        if (loops) {
                            wantsAnimation = false;
                            idling = false;
                            leapToward(who, 1.8f);
                            playMove(20);
                        }
                    }
                } else {
                    // Out of chase range a turned spider is flagged for idle, so the fallback
                    // below can play it in this same call.
                    if (turned) {
                        wantsAnimation = true;
                        idling = false;
                        turned = false;
                    }
                }
            }
        } else {
            if (turned) {
                wantsAnimation = true;
                idling = false;
                turned = false;
            }
        }

        // Falls back to the looping idle animation only when nothing else is in progress, the
        // hurt included.
        if (wantsAnimation && !idling && !attacking && !turned && vulnerable) {
            sprite.clearListeners();
            playAnimation("idle", 10, true);
            idleTimer = 5f;
            turned = false;
            idling = true;
            attacking = false;
        }

        return false;
    }

    @Override
    public void kill() {
        // The dead check keeps a second kill from spawning another grass body or calling
        // onDefeated again.
        if (dead) return;
        super.kill();
        spawnGrassBody(body.getWorld());
        playAnimation("die", 15, false);

        sprite.loop = false;
        sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation event) {
                // trapped is raised only once the death animation has played out.
                trapped = true;
            }

            @Override
            public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {

            }

            @Override
            public void preProcess(Player animationController) {

            }

            @Override
            public void animationChanged(Animation lastEvent, Animation event) {

            }

            @Override
            public void postProcess(Player animationController) {

            }
        });
        // The owner, when set, is told of the defeat right away, without waiting for the
        // animation.
        if (owner != null)
            owner.onDefeated();

    }

    @Override
    public Sound getSound() {
        return sound;
    }

    @Override
    public boolean isDestroyed() {
        // Reports the solid flag, which starts true.
        return solid;
    }

    @Override
    public void animate(float deltaTime) {
        super.animate(deltaTime);

        // hitCooldown only runs after a hurt; when it expires the turn is left to the next
        // canCollide, which has the target body.
        if (hitCooldown > 0f) {
            hitCooldown -= deltaTime;
            if (hitCooldown <= 0f) {
                flipPending = true;
            }
        }

        attackCooldown -= deltaTime;

        if (idleTimer > 0 && !dead) {
            idleTimer -= deltaTime;
            // On expiry the animation is reset to move or idle depending on whether velocity.x and
            // timer are both non-zero, restarted from time 0, and the facing is matched to the
            // sign of velocity.x.
            if (idleTimer <= 0) {
                wantsAnimation = false;
                idling = false;
                turned = false;
                if (velocity.x != 0 && timer != 0) {
                    playMove(7);
                    sprite.loop = true;
                } else {
                    playAnimation("idle", 10, true);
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
    public boolean canBeHit() {
        return true;
    }

    @Override
    void draw(SpriteBatch batch) {
        // Builds the Spriter animation facing right, then picks move or idle from the initial
        // velocity.
        facingLeft = false;
        createAnimation(batch, "spider", false, variant);

        if (velocity.x != 0) {
            playMove(7);
            sprite.loop = true;
        } else {
            playAnimation("idle", 10, true);
            sprite.loop = true;
        }
        // Scale is halfWidth relative to 730, e.g. halfWidth 73 gives 0.1.
        sprite.setScale(halfWidth / 730f);
        if (velocity.x == 0) {
            flipDirection();
        }
    }

    @Override
    public boolean canAttack(Body who) {
        // Each call costs one hit point and makes the spider invulnerable; from the starting 5,
        // the fifth call returns true and no hurt is played.
        hitPoints--;
        vulnerable = false;
        if (hitPoints <= 0)
            return true;

        playAnimation("hurt", 15, false);
        MelleTiaGame.playSoundByName("changescreen");
        idling = false;
        attackCooldown = 2.0f;
        wantsAnimation = true;
        if (owner != null)
            owner.onHurt();
        sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation event) {
                // With a target, the end of the hurt starts the 0.2 s hitCooldown that leads to
                // the turn and the return of vulnerability.
                if (who != null) {
                    hitCooldown = 0.2f;
                }
            }

            @Override
            public void mainlineKeyChanged(Mainline.Key from, Mainline.Key to) {

            }

            @Override
            public void preProcess(Player animationController) {

            }

            @Override
            public void animationChanged(Animation lastEvent, Animation event) {

            }

            @Override
            public void postProcess(Player animationController) {

            }
        });
        return false;
    }

    @Override
    public boolean isVisible() {
        // Visibility follows vulnerable, so it is false from a hit until the turn after the hurt.
        return vulnerable;
    }
}
