package app.melletia.enemy;

import animation.AnimationController;
import animation.AnimationEvent;
import animation.AnimationTrack;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;
import graphics.Layer;
import util.Bag;

public class SpiderEnemy extends WalkingEnemy {

    public SpiderEnemy(Body body, float width, float height) {
        super(body, width, height);
    }

    /**
     * Cooldown after launching a web shot or a bite before another web can be fired.
     */
    float webCooldown = 0;

    /**
     * Countdown after which the spider returns to its walk or idle animation.
     */
    float stateTimer = 0;

    /**
     * Whether an idle pose has already been entered during the current idle period.
     */
    boolean idleStarted = false;

    /**
     * Whether a web projectile is waiting to be released once the animation reaches its frame.
     */
    boolean spawnWebPending = false;

    /**
     * Value passed to createAnimation when the spider is drawn.
     */
    public int frameIndex = 1;

    /**
     * When true, canCollide returns true once the spider faces the player within 6 units.
     */
    public boolean aggressive = false;

    /**
     * @inheritDoc
     */
    @Override
    public void updateSprite(float deltaTime) {
        if (this.sprite != null) {
            if (!this.dead) {
                if (this.facingLeft) {
                    // Body coordinates are multiplied by 100 to get sprite pixels, and the sprite
                    // is offset by half its width toward the facing side so a mirrored sprite
                    // stays over the body.
                    this.sprite.w( this.body.l().b * 100f - this.halfWidth, this.body.l().c * 100f - this.halfHeight);
                } else {
                    this.sprite.w( this.body.l().b * 100f + this.halfWidth , this.body.l().c * 100f - this.halfHeight);
                }
            }
            // Runs even when dead, so the death animation keeps advancing while the sprite stays
            // where the spider died.
            this.sprite.z();
        }
    }
    /**
     * Value returned by isDestroyed().
     */
    public boolean collidable = true;

    /**
     * Asset looked up under "spider", returned by getHitbox().
     */
     y0.b_2 spiderTexture = MelleTiaGame.assetManager.j("spider");

    /**
     * Adds a static grass body next to the dying spider.
     * @param world The game world.
     */
    void addGrassBody(World world){
        BodyDef grass2BodyDef = new BodyDef();
        FixtureDef grass2FixtureDef = new FixtureDef();
        grass2BodyDef.a = BodyDef.BodyType.StaticBody;

        float x = this.body.l().b;
        float y = this.body.l().c;
        float radius = this.halfWidth;

        if(facingLeft){
            // The grass is offset a third of the radius behind the facing direction and below the
            // centre; the radius is in pixels, so it is divided by 100 to get world units.
            grass2BodyDef.b.l(x + radius/3 / 100f, y - radius/1.5f / 100f);
        } else  {
            grass2BodyDef.b.l(x - radius/3 / 100f, y - radius/1.5f / 100f);
        }

        CircleShape shape = new CircleShape();
        shape.c((radius) / 100f);

        grass2FixtureDef.a = shape;

        grass2FixtureDef.f.a = 1024;
        grass2FixtureDef.f.b = 72;
        grass2FixtureDef.d = 0.2f;
        grass2FixtureDef.b = 0.5f;

        // The fixture and body are tagged "grass" so contact handling can tell them apart from
        // enemies and "ammo".
        world.b(grass2BodyDef).d(grass2FixtureDef).g("grass");

        // The shape can be released here because creating the fixture has already copied it into
        // the body.
        shape.a();
    }

    /**
     * Spawns a web projectile moving in the direction the spider faces. Called once the web animation has set spawnWebPending.
     * @param world  The game world.
     * @param all    All entities in the world.
     */
    void spawnWeb(World world, Bag<Entity> all) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.a = BodyDef.BodyType.DynamicBody;

        float x = this.body.l().b;
        float y = this.body.l().c;
        // Both sizes come from halfHeight alone, so the web is twice as wide as it is tall; for
        // halfHeight 60 that gives width 80 and height 40 pixels.
        float width = this.halfHeight / 0.5f / 1.5f;
        float height = this.halfHeight / 1.0f / 1.5f;

        // Facing right, the spawn point is also pushed out by the web width, so the projectile
        // starts clear of the spider's own body on that side.
        float spawnX = facingLeft ? x - 0.3f : x + (0.3f + width / 100f);
        float spawnY = y - height / 5 / 100f;
        bodyDef.b.l(spawnX, spawnY);

        CircleShape shape = new CircleShape();
        shape.c(height / 100f);

        fixtureDef.a = shape;
        fixtureDef.f.a = 256;
        fixtureDef.d = 0.2f;

        Body pBody = world.b(bodyDef);
        pBody.d(fixtureDef).g("ammo");
        pBody.y(true);
        // The web moves at a fixed 4 units per second horizontally, with its sign set by the
        // facing direction.
        pBody.C(facingLeft ? -4 : 4, 0);
        pBody.B(0);
        pBody.z(true);

        shape.a();

        Layer layer = new Layer(MelleTiaGame.assetManager.k("web"));
        if (facingLeft) layer.a(true, false);

        BodySprite projectile = new BodySprite(pBody, width, height, layer);
        projectile.projectile = true;
        all.b(projectile);
        // The sprite is linked to the body so later contact handling can find the projectile
        // entity from the body.
        pBody.G(projectile);
    }

    /**
     * Saved velocity to restore the spider to its old velocity
     */
    float savedVelocity = 0;

    /**
     * Sets the spider moving horizontally towards a target body.
     * @param target The body to move towards.
     * @param speed  Speed of the movement.
     */
    void launchTowards(Body target, float speed) {
        float x = this.body.l().b;
        float y = this.body.l().c;
        // The direction is only normalized and scaled, so speed is in world units per second and
        // only the x part is kept.
        Vector2 dir = target.l().n(x, y);
        Vector2 vel = dir.g().k(speed);
        // The current x velocity is saved first, so the bite listener can restore the walk speed
        // once the bite ends.
        savedVelocity = this.velocity.b;
        this.velocity.b = vel.b;
        this.velocity.c = 0f;
        // timer is set to 5 so the charge runs for a while before the walk reverses, and turned
        // marks that the spider is locked on the player.
        this.timer = 5;
        this.turned = true;
    }

    /**
     * Starts a web-squirting attack unless one is running or the cooldown is active.
     *
     * @param world  The game world.
     * @param all    All entities in the world.
     */
    @Override
    public void update(World world, Bag<Entity> all) {
        // stateTimer is reset on every call, even when no attack starts, so animate keeps
        // postponing the return to walk or idle.
        stateTimer = 20;
        if (attacking) return;
        if(webCooldown > 0) return;
        if(dead) return;
        playAnimation("squirt_web", 15, false);
        MelleTiaGame.playSoundByName("changescreen");
        idleStarted = false;

        // The 2 second cooldown is counted down in animate, and no new shot can start until it
        // runs out.
        webCooldown = 2f;

        wantsAnimation = true;
        attacking = true;

        this.sprite.a(new AnimationController.AnimationListener() {
            @Override
            public void a(AnimationEvent e) {}

            @Override
            public void b(AnimationTrack.TrackEntry c, AnimationTrack.TrackEntry n) {}

            @Override
            public void c(AnimationController cont) {
                // The web is only queued once the animation passes time 200; the body is created
                // later in canCollide, outside this listener.
                if(cont.n() > 200) {
                    if (attacking && !dead) {
                        spawnWebPending = true;
                        attacking = false;
                    }
                }
            }

            @Override
            public void d(AnimationEvent e, AnimationEvent ev) {}

            @Override
            public void e(AnimationController c) {}
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean canCollide(Body b, World world, Bag<Entity> bodies) {
        if(dead) return false;
        // The pending web is spawned here and this call ends, so the spider neither bites nor
        // turns in the same step.
        if (spawnWebPending) {
            spawnWeb(world, bodies);
            spawnWebPending = false;
            return false;
        }
        // "if the player is level with the spider or a little above it" //
        boolean isBelowPlayer = Math.abs(this.body.l().c - b.l().c) < 0.8f || (Math.abs(this.body.l().c - b.l().c) < 1.5f && this.body.l().c < b.l().c);
        if (isBelowPlayer) {
            // "if spider is at the sides of the player" //
            if (Math.abs(this.body.l().b - b.l().b) < 1.3f) {
                if(attacking) {
                    return false;
                }
                // if player is left of the spider, spider must be facing left to bite //
                if(b.l().b < this.body.l().b && !this.facingLeft) return false;
                // if player is right of the spider, spider must be facing right to bite //
                if(b.l().b > this.body.l().b && this.facingLeft) return false;

                // The sprite is reset before the bite plays; the bite's end listener restores the
                // saved velocity and clears attacking.
                this.sprite.b();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                playAnimation("bite", 15, false);
                this.wantsAnimation = false;

                this.sprite.a(new AnimationController.AnimationListener() {
                    @Override
                    public void a(AnimationEvent e) {
                        velocity.b = savedVelocity;
                        timer = speed;
                        attacking = false;
                    }

                    @Override
                    public void b(AnimationTrack.TrackEntry c, AnimationTrack.TrackEntry n) {}

                    @Override
                    public void c(AnimationController cont) {
                        // Past time 300 of the bite, wantsAnimation is set again so the idle
                        // branch can run after the attack.
                        if(cont.n() > 300) {
                            wantsAnimation = true;
                        }
                    }

                    @Override
                    public void d(AnimationEvent e, AnimationEvent ev) {}

                    @Override
                    public void e(AnimationController c) {}
                });

                launchTowards(b, 1f);
                idleStarted = false;
                this.attacking = true;
                // A bite uses a shorter 1 second cooldown than a web shot.
                webCooldown = 1f;
                return false;
            } else if (!attacking) {
                float playerDistance = Math.abs(this.body.l().b - b.l().b);
                if (playerDistance < 9f) {
                    // "Turn to face the player, but only if the spider is currently walking" //
                    if(this.turned) {
                        if (b.l().b < this.body.l().b && !this.facingLeft) {
                            this.facingLeft = true;
                            this.sprite.e();
                            this.velocity.b = -this.velocity.b;
                            this.timer = this.speed - this.timer;
                        } else if (b.l().b > this.body.l().b && this.facingLeft) {
                            this.facingLeft = false;
                            this.sprite.e();
                            this.velocity.b = -this.velocity.b;
                            this.timer = this.speed - this.timer;
                        }
                    }
                    if (b.l().b < this.body.l().b && this.facingLeft) {
                        // Returns true only when aggressive and the player is within 6 units on
                        // the side the spider faces; otherwise the spider charges only while loops
                        // is set.
                        if (aggressive && playerDistance < 6f) return true;
                        if (this.loops) {
                            this.wantsAnimation = false;
                            idleStarted = false;
                            launchTowards(b, 1.8f);
                            playAnimation("move", 20, true);
                            return false;
                        }
                    }
                    if (b.l().b > this.body.l().b && !this.facingLeft) {
                        if (aggressive && playerDistance < 6f) return true;
                        if (this.loops) {
                            this.wantsAnimation = false;
                            idleStarted = false;
                            launchTowards(b, 1.8f);
                            playAnimation("move", 20, true);
                            return false;
                        }
                    }
                } else {
                    // Once the player is 9 or more units away, the chase ends and the idle branch
                    // below can take over.
                    if(this.turned) {
                        this.wantsAnimation = true;
                        idleStarted = false;
                        this.turned = false;
                    }

                }
            }
        }else {
            if(this.turned) {
                this.wantsAnimation = true;
                idleStarted = false;
                this.turned = false;
            }
        }

        // Idle starts only once per idle period; idleStarted then keeps this branch from replaying
        // the animation, and later calls only turn the spider to face the player.
        if (wantsAnimation && !idleStarted && !attacking && !this.turned) {
            if (b.l().b < this.body.l().b && !this.facingLeft) {
                this.facingLeft = true;
                this.sprite.e();
            }
            if (b.l().b > this.body.l().b && this.facingLeft) {
                this.facingLeft = false;
                this.sprite.e();
            }
            this.sprite.b();
            playAnimation("idle", 10, true);
            stateTimer = 5f;
            turned = false;
            idleStarted = true;
            attacking = false;
            return false;
        } else if (idleStarted) {
            if (b.l().b < this.body.l().b && !this.facingLeft) {
                this.facingLeft = true;
                this.sprite.e();
            }
            if (b.l().b > this.body.l().b && this.facingLeft) {
                this.facingLeft = false;
                this.sprite.e();
            }
            return false;
        }

        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void kill() {
        if (this.dead) return;
        super.kill();
        // The grass body goes into the world that owns this spider's body.
        addGrassBody(this.body.p());
        playAnimation("die", 15, false);
        // Looping is turned off so the death animation plays once, and its end marks the spider as
        // trapped.
        this.sprite.j().h = false;

        this.sprite.a(new AnimationController.AnimationListener() {
            @Override
            public void a(AnimationEvent e) {
                trapped = true;
            }
            @Override
            public void b(AnimationTrack.TrackEntry c, AnimationTrack.TrackEntry n) {}

            @Override
            public void c(AnimationController cont) {
            }

            @Override
            public void d(AnimationEvent e, AnimationEvent ev) {}

            @Override
            public void e(AnimationController c) {}
        });

    }

    /**
     * @inheritDoc
     */
    @Override
    public y0.b_2 getHitbox() {
        return spiderTexture;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isDestroyed() {
        return collidable;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void animate(float deltaTime) {
        super.animate(deltaTime);
        // webCooldown goes negative without bound; only its sign is checked.
        webCooldown -= deltaTime;

        if(stateTimer > 0 && !this.dead) {
            stateTimer -= deltaTime;
            if(stateTimer <= 0f) {
                this.wantsAnimation = false;
                idleStarted = false;
                this.turned = false;
                // With zero speed or an expired timer the spider idles, otherwise it walks; the
                // sprite is then turned to match the sign of the velocity.
                if(this.velocity.b == 0 || timer == 0) {
                    playAnimation("idle", 10, true);
                    this.sprite.j().h = true;
                } else {
                    playAnimation("move", 10, true);
                    this.sprite.j().h = true;
                }
                this.sprite.y(0);

                if(this.velocity.b > 0 && this.facingLeft){
                    this.sprite.e();
                    this.facingLeft = false;
                } else if (this.velocity.b < 0 && !this.facingLeft){
                    this.sprite.e();
                    this.facingLeft = true;
                }
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    void draw(d1.g_2 batch) {
        // facingLeft is reset before creating the animation, because the new sprite starts
        // unflipped.
        this.facingLeft = false;
        createAnimation(batch, "spider", false, frameIndex);
        if(this.velocity.b != 0) {
            playAnimation("move", 10, true);
            this.sprite.j().h = true;
        } else {
            playAnimation("idle", 10, true);
            this.sprite.j().h = true;
        }
        // Scales the skeleton to the body size; 730 matches this asset's reference size in pixels.
        this.sprite.x(this.halfWidth / 730f);
    }
}
