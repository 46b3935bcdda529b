package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.util.Random;

/**
 * Walking enemy that bites when the target is close, spits web projectiles on a cooldown and
 * chases within range; takes several hits before dying.
 */
public class Spider2 extends WalkingEnemy {

    float attackCooldown = 0f;
    float idleTimer = 0f;
    boolean idling = false;
    boolean shootPending = false;
    public int animSpeed = 1;
    public boolean canHold = false;
    float savedVelocityX = 0.0f;
    float savedSpeed = 0.0f;
    public boolean solid = true;
    float hitCooldown = 0.0f;
    boolean flipPending = false;
    boolean vulnerable = true;
    y0.b_2 texture;

    public Spider2(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        texture = MelleTiaGame.assetManager.getData("spider");
        // Hit counter: canAttack decrements it and only reports a lethal hit once it reaches zero,
        // so five hits kill.
        state = 5;
    }

    @Override
    public void updateSprite(float delta) {
        if (sprite == null) return;
        if (!dead) {
            if (facingLeft) {
                // Physics coordinates are in metres and the sprite in pixels, hence the factor of
                // 100; the sprite is offset by one half-width toward the facing side and lowered
                // by 1.3 half-heights.
                sprite.w(body.l().b * 100 - halfWidth, body.l().c * 100 - halfHeight * 1.3f);
            } else {
                sprite.w(body.l().b * 100 + halfWidth, body.l().c * 100 - halfHeight * 1.3f);
            }
        }
        // Runs even when dead so the death animation keeps advancing.
        sprite.z();
    }

    /**
     * Leaves a static "grass" circle where the spider died, radius halfWidth in metres, set
     * slightly behind the facing direction.
     */
    void spawnGrassBody(World world) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        bodyDef.a = BodyDef.BodyType.StaticBody;
        float spawnX = body.l().b;
        float spawnY = body.l().c;
        if (facingLeft) {
            bodyDef.b.l(spawnX + halfWidth / 3 / 100, spawnY - halfWidth / 1.1f / 100);
        } else {
            bodyDef.b.l(spawnX - halfWidth / 3 / 100, spawnY - halfWidth / 1.1f / 100);
        }

        Shape shape = new CircleShape();
        shape.c(halfWidth / 100);
        fixtureDef.a = shape;
        // Collision category 1024 with mask 72; changing either alters what the grass collides
        // with.
        fixtureDef.f.a = 1024;
        fixtureDef.f.b = 72;
        fixtureDef.d = 0.2f;
        fixtureDef.b = 0.5f;
        world.b(bodyDef).d(fixtureDef).g("grass");
        shape.a();
    }

    /**
     * Fires a web projectile from the spider toward the target body at a fixed speed of 4 metres
     * per second.
     */
    void spawnAmmo(Body who, World world, v1.a_2<Entity> entities) {
        BodyDef bodyDef = new BodyDef();
        p1.c_2 fixtureDef = new p1.c_2();

        bodyDef.a = BodyDef.BodyType.DynamicBody;
        float spawnX = body.l().b;
        float spawnY = body.l().c;
        // Example: halfHeight 60 gives hw = 60 / 0.5 / 1.5 / 2 = 40 and hh = 20, so the web is
        // twice as wide as it is tall.
        float hw = halfHeight / 0.5f / 1.5f / 2f;
        float hh = halfHeight / 1.0f / 1.5f / 2f;
        // The hw offset only applies when facing right; facing left uses a flat 0.3 m.
        bodyDef.b.l(spawnX + (facingLeft ? -0.3f : 0.3f + hw / 100), spawnY - hh / 5 / 100);

        Shape shape = new CircleShape();
        shape.c(hh / 100);
        fixtureDef.a = shape;
        fixtureDef.f.a = 256;
        fixtureDef.d = 0.2f;

        // Predict where the target will be
        float targetX = who.l().b;
        float targetY = who.l().c;

        // Vertical lead is only added for slow vertical movement; e.g. a vertical speed of 0.5
        // with random 3 gives time 2.0 and raises the aim by 1.0 m.
        if (Math.abs(who.h().c) < 1) {
            int random = new Random().nextInt(6);
            float time = 1.7f + random / 10.0f;
            targetY += who.h().c * time;
        }

        k1.m_2 direction = new k1.m_2(
                targetX - spawnX,
                targetY - spawnY
        );
        float speed = 4f;
        // The direction is normalised then scaled, so the projectile speed does not depend on the
        // distance; a target exactly at the spawn point gives a zero-length direction.
        k1.m_2 velocity = direction.g().k(speed);
        bodyDef.d.b = velocity.b;
        bodyDef.d.c = velocity.c;

        Body ammoBody = world.b(bodyDef);
        ammoBody.d(fixtureDef).g("ammo");
        // Zero gravity scale so the web flies straight along the aimed line.
        ammoBody.B(0);
        ammoBody.z(true);
        ammoBody.y(true);
        shape.a();
        d1.i_2 layer = new d1.i_2(MelleTiaGame.assetManager.getTexture("web"));
        if (facingLeft) layer.a(true, false);
        BodySprite ammo = new BodySprite(ammoBody, hw, hh, layer);
        ammo.projectile = true;
        entities.b(ammo);
        // Links the body back to its entity so collision handlers can find the sprite.
        ammoBody.G(ammo);
    }

    /**
     * Horizontal dash toward the target; the current velocity and timer are saved so the bite's
     * end callback can restore the patrol.
     */
    void leapToward(Body who, float power) {
        float myX = body.l().b;
        float myY = body.l().c;

        k1.m_2 direction = who.l().n(myX, myY)
                .g()
                .k(power);
        savedVelocityX = velocity.b;
        savedSpeed = timer;
        velocity.b = direction.b;
        // Vertical speed is zeroed so the leap never lifts the spider.
        velocity.c = 0.0f;
        timer = 5.0f;
        turned = true;
    }

    void playMove(int fps0) {
        playAnimation("move", fps0, true);
    }

    /**
     * Starts the web-spit attack whenever the cooldown has run out; the shot itself is fired later
     * from canCollide via shootPending, because a target body is needed for aiming.
     */
    @Override
    public void update(World world, v1.a_2<Entity> gameObjects) {
        // Reset on every call, so the idle fallback in animate only fires after update stops being
        // called for 20 seconds.
        idleTimer = 20f;
        if (!attacking && !dead && attackCooldown <= 0f) {
            playAnimation("squirt_web", 15, false);
            MelleTiaGame.playSoundByName("changescreen");
            idling = false;
            attackCooldown = 2.0f;
            wantsAnimation = true;
            attacking = true;
            sprite.a(new p5.o_2.d_2() {
                @Override
                public void a(p5.a_2 event) {
                }

                @Override
                public void b(p5.n_2.a_2 from, p5.n_2.a_2 to) {
                }

                @Override
                public void c(p5.o_2 animationController) {
                    // The projectile is released once the animation passes 200 in n(), not at the
                    // start of the spit.
                    if (animationController.n() > 200) {
                        if (attacking && !dead) {
                            shootPending = true;
                            attacking = false;
                        }
                    }
                }

                @Override
                public void d(p5.a_2 lastEvent, p5.a_2 event) {
                }

                @Override
                public void e(p5.o_2 animationController) {
                }
            });
        }
    }

    /**
     * Per-frame AI step against the target body; it returns true only when canHold is set and the
     * target is inside the hold range ahead.
     */
    @Override
    public boolean canCollide(Body who, World world, v1.a_2<Entity> gameObjects) {
        if (dead) {
            return false;
        }
        // After the hurt pause ends, turn to face the target and become vulnerable again; this
        // consumes the frame.
        if (flipPending) {
            flipPending = false;

            if (who.l().b < body.l().b && !facingLeft) {
                facingLeft = true;
                sprite.e();
                velocity.b = -velocity.b;
                // Mirrors the patrol timer inside its cycle so the reversed walk keeps the same
                // turning point.
                timer = speed - timer;
            } else if (who.l().b > body.l().b && facingLeft) {
                facingLeft = false;
                sprite.e();
                velocity.b = -velocity.b;
                timer = speed - timer;
            }
            vulnerable = true;
            return false;
        }

        if (shootPending) {
            spawnAmmo(who, world, gameObjects);
            shootPending = false;
            return false;
        }

        float floorDiff = Math.abs(body.l().c - who.l().c);

        // Target counts as on the same floor within 0.8 m vertically, or up to 2.5 m when the
        // target is higher.
        if (floorDiff < 0.8f || (floorDiff < 2.5f && body.l().c < who.l().c)) {
            float away = Math.abs(body.l().b - who.l().b);
            if (away < 3.3f) {
                if (attacking) return false;
                // Never bites backwards; the target must be on the facing side.
                if (who.l().b < body.l().b && !facingLeft) return false;
                if (who.l().b > body.l().b && facingLeft) return false;


                sprite.b();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                playAnimation("bite", 15, false);
                wantsAnimation = false;
                sprite.a(new p5.o_2.d_2() {
                    @Override
                    public void a(p5.a_2 event) {
                        // When the bite ends, the walk that leapToward saved is restored.
                        velocity.b = savedVelocityX;
                        timer = savedSpeed;
                        attacking = false;
                    }

                    @Override
                    public void b(p5.n_2.a_2 from, p5.n_2.a_2 to) {

                    }

                    @Override
                    public void c(p5.o_2 animationController) {
                        // Idle may resume only after the bite passes 300 in n().
                        if (animationController.n() > 300) {
                            wantsAnimation = true;
                        }
                    }

                    @Override
                    public void d(p5.a_2 lastEvent, p5.a_2 event) {

                    }

                    @Override
                    public void e(p5.o_2 animationController) {

                    }
                });
                leapToward(who, 2.0f);
                idling = false;
                attacking = true;
                attackCooldown = 1.0f;
            } else if (!attacking) {
                // Chase range is 19 m; beyond it the spider drops back to idle.
                away = Math.abs(body.l().b - who.l().b);
                if (away < 19f) {
                    if (turned) {
                        if (who.l().b < body.l().b && !facingLeft) {
                            facingLeft = true;
                            sprite.e();
                            velocity.b = -velocity.b;
                            timer = speed - timer;
                        } else if (who.l().b > body.l().b && facingLeft) {
                            facingLeft = false;
                            sprite.e();
                            velocity.b = -velocity.b;
                            timer = speed - timer;
                        }
                    }

                    if (who.l().b < body.l().b && facingLeft) {
                        // Hold range is asymmetric: 16 m when facing left, 6 m when facing right.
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

                    if (who.l().b > body.l().b && !facingLeft) {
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

        // Falls back to the looping idle animation only when nothing else is in progress.
        if (wantsAnimation && !idling && !attacking && !turned) {
            sprite.b();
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
        // Guard so a repeated kill does not spawn a second grass body or replay the death.
        if (dead) return;
        super.kill();
        spawnGrassBody(body.p());
        playAnimation("die", 15, false);

        sprite.j().h = false;
        sprite.a(new p5.o_2.d_2() {
            @Override
            public void a(p5.a_2 event) {
                // The death animation's end sets trapped.
                trapped = true;
            }

            @Override
            public void b(p5.n_2.a_2 from, p5.n_2.a_2 to) {

            }

            @Override
            public void c(p5.o_2 animationController) {

            }

            @Override
            public void d(p5.a_2 lastEvent, p5.a_2 event) {

            }

            @Override
            public void e(p5.o_2 animationController) {

            }
        });
        if (owner != null)
            owner.onStart();

    }

    @Override
    public y0.b_2 getHitbox() {
        return texture;
    }

    @Override
    public boolean isDestroyed() {
        return solid;
    }

    @Override
    public void animate(float deltaTime) {
        super.animate(deltaTime);

        if (hitCooldown > 0f) {
            hitCooldown -= deltaTime;
            if (hitCooldown <= 0f) {
                flipPending = true;
            }
        }

        attackCooldown -= deltaTime;

        if (idleTimer > 0 && !dead) {
            idleTimer -= deltaTime;
            if (idleTimer <= 0) {
                wantsAnimation = false;
                idling = false;
                turned = false;
                if (velocity.b != 0 && timer != 0) {
                    playMove(7);
                    sprite.j().h = true;
                } else {
                    playAnimation("idle", 10, true);
                    sprite.j().h = true;
                }

                sprite.y(0);
                if (velocity.b > 0 && facingLeft) {
                    sprite.e();
                    facingLeft = false;
                } else if (velocity.b < 0 && !facingLeft) {
                    sprite.e();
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
    void draw(d1.g_2 batch) {
        facingLeft = false;
        createAnimation(batch, "spider", false, animSpeed);

        if (velocity.b != 0) {
            playMove(7);
            sprite.j().h = true;
        } else {
            playAnimation("idle", 10, true);
            sprite.j().h = true;
        }
        // The sprite is scaled relative to a 730-pixel reference, so halfWidth 365 gives scale
        // 0.5.
        sprite.x(halfWidth / 730f);
        if (velocity.b == 0) {
            // A spider spawned standing still gets its direction flipped.
            flipDirection();
        }
    }

    @Override
    public boolean canAttack(Body who) {
        // Each hit costs one point of the counter and makes the spider invulnerable until the hit
        // cooldown expires.
        state--;
        vulnerable = false;
        if (state <= 0)
            return true;

        playAnimation("hurt", 15, false);
        MelleTiaGame.playSoundByName("changescreen");
        idling = false;
        attackCooldown = 2.0f;
        wantsAnimation = true;
        if (owner != null)
            owner.onEnd();
        sprite.a(new p5.o_2.d_2() {
            @Override
            public void a(p5.a_2 event) {
                if (who != null) {
                    // After the hurt animation, a 0.2 s hitCooldown starts; when it expires,
                    // animate sets flipPending, which restores vulnerability.
                    hitCooldown = 0.2f;
                }
            }

            @Override
            public void b(p5.n_2.a_2 from, p5.n_2.a_2 to) {

            }

            @Override
            public void c(p5.o_2 animationController) {

            }

            @Override
            public void d(p5.a_2 lastEvent, p5.a_2 event) {

            }

            @Override
            public void e(p5.o_2 animationController) {

            }
        });
        return false;
    }

    @Override
    public boolean isVisible() {
        return vulnerable;
    }
}
