/*
 * Runs a spider enemy that walks, fires web projectiles, bites a nearby body and leaves a static
 * grass body when it dies. Attacks are split across calls: update() starts the squirt animation
 * and a listener sets spawnWebPending, then the next canCollide() call, which is handed the world
 * and the entity list, creates the web. canCollide() also decides each call between biting,
 * turning, chasing and idling, based on the body b that its comments treat as the player.
 * animate() counts down webCooldown and stateTimer and falls back to the walk or idle loop. The
 * attacking, wantsAnimation, turned, idleStarted and facingLeft flags are shared by all of these
 * paths and by the animation listeners.
 */
package app.melletia.enemy;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import animation.AnimationController;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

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
    public int variant = 1;

    /**
     * When true, canCollide returns true once the spider faces the player within 6 units.
     */
    public boolean aggressive = false;

    /**
     * @inheritDoc
     */
    @Override
    public void updateSprite(float deltaTime) {
        // Body positions are scaled by 100 to sprite coordinates, and the x offset switches side
        // with facingLeft. For example, body x 3.0 with halfWidth 50 places the sprite at 250
        // facing left and at 350 facing right.
        if (this.sprite != null) {
            if (!this.dead) {
                if (this.facingLeft) {
                    this.sprite.setPosition( this.body.getPosition().x * 100f - this.halfWidth, this.body.getPosition().y * 100f - this.halfHeight);
                } else {
                    this.sprite.setPosition( this.body.getPosition().x * 100f + this.halfWidth , this.body.getPosition().y * 100f - this.halfHeight);
                }
            }
            // The sprite keeps updating after death, with its position frozen, so the die
            // animation plays to its end and can fire its listener.
            this.sprite.update();
        }
    }
    /**
     * Value returned by isDestroyed().
     */
    public boolean collidable = true;

    /**
     * Asset looked up under "spider", returned by getSound().
     */
     Sound sound = MelleTiaGame.assetManager.getSound("spider");

    /**
     * Adds a static grass body next to the dying spider.
     * @param world The game world.
     */
    void addGrassBody(World world){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        float x = this.body.getPosition().x;
        float y = this.body.getPosition().y;
        float radius = this.halfWidth;

        // The grass body is offset towards the side away from the way the spider faces, and
        // downwards. With halfWidth 60 it moves 0.2 units sideways and 0.4 units down.
        if(facingLeft){
            bodyDef.position.set(x + radius/3 / 100f, y - radius/1.5f / 100f);
        } else  {
            bodyDef.position.set(x - radius/3 / 100f, y - radius/1.5f / 100f);
        }

        CircleShape shape = new CircleShape();
        // The radius is the full halfWidth converted to world units, so halfWidth 60 gives 0.6.
        shape.setRadius((radius) / 100f);

        fixtureDef.shape = shape;

        fixtureDef.filter.categoryBits = 1024;
        fixtureDef.filter.maskBits = 72;
        fixtureDef.density = 0.2f;
        fixtureDef.friction = 0.5f;

        // The fixture is tagged "grass" through its user data, matching the boss's grass bodies.
        world.createBody(bodyDef).createFixture(fixtureDef).setUserData("grass");

        // The shape is only needed to build the fixture, so it is disposed once the fixture
        // exists.
        shape.dispose();
    }

    /**
     * Spawns a web projectile moving in the direction the spider faces. Called once the web animation has set spawnWebPending.
     * @param world  The game world.
     * @param all    All entities in the world.
     */
    void spawnWeb(World world, Array<Entity> all) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;

        float x = this.body.getPosition().x;
        float y = this.body.getPosition().y;
        // Both sizes come from halfHeight. With halfHeight 45, the width is 60 and the height is
        // 30 in sprite units.
        float width = this.halfHeight / 0.5f / 1.5f;
        float height = this.halfHeight / 1.0f / 1.5f;

        // The spawn point is also pushed out by the web width on the facing side, so the
        // projectile starts clear of the spider's own body.
        float spawnX = facingLeft ? x - (0.3f + width / 100f) : x + (0.3f + width / 100f);
        // The web starts slightly below the body centre. With height 30 it is 0.06 units lower.
        float spawnY = y - height / 5 / 100f;
        bodyDef.position.set(spawnX, spawnY);

        CircleShape shape = new CircleShape();
        // The collision circle uses the web height as its radius, so height 30 gives 0.3 world
        // units.
        shape.setRadius(height / 100f);

        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 256;
        fixtureDef.density = 0.2f;

        Body pBody = world.createBody(bodyDef);
        pBody.createFixture(fixtureDef).setUserData("ammo");
        pBody.setAwake(true);
        // The web flies at 4 units per second in the facing direction. Zero gravity keeps its path
        // level, and bullet mode gives it continuous collision checks at that speed.
        pBody.setLinearVelocity(facingLeft ? -4 : 4, 0);
        pBody.setGravityScale(0);
        pBody.setBullet(true);

        shape.dispose();

        TextureRegion region = new TextureRegion(MelleTiaGame.assetManager.getTexture("web"));
        // The texture is mirrored for left-facing shots so the web points the way it travels.
        if (facingLeft) region.flip(true, false);

        // The sprite joins the entity list and becomes the body's user data, so a contact on the
        // body can be traced back to the projectile.
        BodySprite projectile = new BodySprite(pBody, width, height, region);
        projectile.projectile = true;
        all.add(projectile);
        pBody.setUserData(projectile);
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
        float x = this.body.getPosition().x;
        float y = this.body.getPosition().y;
        // Only the x part of the normalised direction is used, so horizontal speed drops when the
        // target is higher or lower. A target offset of (3, 4) at speed 1 gives velocity.x 0.6.
        Vector2 dir = target.getPosition().sub(x, y);
        Vector2 vel = dir.nor().scl(speed);
        // The previous velocity.x is saved so the bite listener can restore the patrol speed when
        // the bite animation finishes.
        savedVelocity = this.velocity.x;
        this.velocity.x = vel.x;
        this.velocity.y = 0f;
        // Setting turned marks a chase. canCollide uses it to re-face the spider towards b and to
        // drop back to idle once b leaves range.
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
    public void update(World world, Array<Entity> all) {
        // stateTimer is reset to 20 on every call, including the early returns. Repeated calls
        // therefore keep pushing back the fallback in animate().
        stateTimer = 20;
        if (attacking) return;
        if(webCooldown > 0) return;
        if(dead) return;
        playAnimation("squirt_web", 15, false);
        MelleTiaGame.playSoundByName("changescreen");
        idleStarted = false;

        // This two-second cooldown is counted down in animate(). Later update() calls are ignored
        // until it drops to zero or below.
        webCooldown = 2f;

        wantsAnimation = true;
        attacking = true;

        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {}

            @Override
            public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

            @Override
            public void preProcess(Player cont) {
                // Once the squirt animation passes time 200, the web is flagged for spawning.
                // Clearing attacking makes this happen only once per squirt.
                if(cont.getTime() > 200) {
                    if (attacking && !dead) {
                        spawnWebPending = true;
                        attacking = false;
                    }
                }
            }

            @Override
            public void animationChanged(Animation e, Animation ev) {}

            @Override
            public void postProcess(Player c) {}
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean canCollide(Body b, World world, Array<Entity> bodies) {
        if(dead) return false;
        // A pending web is spawned here because this method receives the world and the entity
        // list. That call then returns without checking bite or chase.
        if (spawnWebPending) {
            spawnWeb(world, bodies);
            spawnWebPending = false;
            return false;
        }
        // "if the player is level with the spider or a little above it" //
        boolean isBelowPlayer = Math.abs(this.body.getPosition().y - b.getPosition().y) < 0.8f || (Math.abs(this.body.getPosition().y - b.getPosition().y) < 1.5f && this.body.getPosition().y < b.getPosition().y);
        if (isBelowPlayer) {
            // "if spider is at the sides of the player" //
            if (Math.abs(this.body.getPosition().x - b.getPosition().x) < 1.3f) {
                if(attacking) {
                    return false;
                }
                // if player is left of the spider, spider must be facing left to bite //
                if(b.getPosition().x < this.body.getPosition().x && !this.facingLeft) return false;
                // if player is right of the spider, spider must be facing right to bite //
                if(b.getPosition().x > this.body.getPosition().x && this.facingLeft) return false;

                // Clearing listeners drops any pending squirt listener, so an interrupted squirt
                // never sets spawnWebPending.
                this.sprite.clearListeners();
                MelleTiaGame.playSoundByNameWithVolume("changescreen", 0.5f);
                playAnimation("bite", 15, false);
                // wantsAnimation stays false for the first 300 of the bite, and the listener sets
                // it again after that.
                this.wantsAnimation = false;

                this.sprite.addListener(new Player.PlayerListener() {
                    @Override
                    public void animationFinished(Animation e) {
                        velocity.x = savedVelocity;
                        timer = period;
                        attacking = false;
                    }

                    @Override
                    public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

                    @Override
                    public void preProcess(Player cont) {
                        if(cont.getTime() > 300) {
                            wantsAnimation = true;
                        }
                    }

                    @Override
                    public void animationChanged(Animation e, Animation ev) {}

                    @Override
                    public void postProcess(Player c) {}
                });

                // The bite lunges towards b at speed 1. attacking blocks further bites and web
                // squirts until the bite animation finishes, and webCooldown delays the next web
                // by one second.
                launchTowards(b, 1f);
                idleStarted = false;
                this.attacking = true;
                webCooldown = 1f;
                return false;
            } else if (!attacking) {
                float playerDistance = Math.abs(this.body.getPosition().x - b.getPosition().x);
                if (playerDistance < 9f) {
                    // "Turn to face the player, but only if the spider is currently walking" //
                    if(this.turned) {
                        if (b.getPosition().x < this.body.getPosition().x && !this.facingLeft) {
                            this.facingLeft = true;
                            this.sprite.flipX();
                            this.velocity.x = -this.velocity.x;
                            // Turning mirrors the remaining patrol time. With period 4 and timer
                            // 1, the spider has 3 left in the new direction.
                            this.timer = this.period - this.timer;
                        } else if (b.getPosition().x > this.body.getPosition().x && this.facingLeft) {
                            this.facingLeft = false;
                            this.sprite.flipX();
                            this.velocity.x = -this.velocity.x;
                            this.timer = this.period - this.timer;
                        }
                    }
                    if (b.getPosition().x < this.body.getPosition().x && this.facingLeft) {
                        // An aggressive spider facing b within 6 units returns true, and the
                        // caller decides what that contact does.
                        if (aggressive && playerDistance < 6f) return true;
                        // Looping spiders that face b within 9 units chase it at speed 1.8 with
                        // the move animation.
                        if (this.loops) {
                            this.wantsAnimation = false;
                            idleStarted = false;
                            launchTowards(b, 1.8f);
                            playAnimation("move", 20, true);
                            return false;
                        }
                    }
                    if (b.getPosition().x > this.body.getPosition().x && !this.facingLeft) {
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
                    // Once b is 9 or more units away, a running chase ends and the next branch
                    // below enters idle.
                    if(this.turned) {
                        this.wantsAnimation = true;
                        idleStarted = false;
                        this.turned = false;
                    }

                }
            }
        }else {
            // Losing b vertically ends a chase in the same way.
            if(this.turned) {
                this.wantsAnimation = true;
                idleStarted = false;
                this.turned = false;
            }
        }

        // Entering idle faces the spider towards b and sets stateTimer to 5, so animate() returns
        // it to walking or idling after 5 seconds.
        if (wantsAnimation && !idleStarted && !attacking && !this.turned) {
            if (b.getPosition().x < this.body.getPosition().x && !this.facingLeft) {
                this.facingLeft = true;
                this.sprite.flipX();
            }
            if (b.getPosition().x > this.body.getPosition().x && this.facingLeft) {
                this.facingLeft = false;
                this.sprite.flipX();
            }
            this.sprite.clearListeners();
            playAnimation("idle", 10, true);
            stateTimer = 5f;
            turned = false;
            idleStarted = true;
            attacking = false;
            return false;
        } else if (idleStarted) {
            if (b.getPosition().x < this.body.getPosition().x && !this.facingLeft) {
                this.facingLeft = true;
                this.sprite.flipX();
            }
            if (b.getPosition().x > this.body.getPosition().x && this.facingLeft) {
                this.facingLeft = false;
                this.sprite.flipX();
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
        // The guard stops a second kill from adding another grass body or restarting the die
        // animation.
        if (this.dead) return;
        super.kill();
        addGrassBody(this.body.getWorld());
        playAnimation("die", 15, false);
        // Looping is turned off so the die animation ends, and its listener then sets trapped.
        this.sprite.loop = false;

        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {
                trapped = true;
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

            @Override
            public void preProcess(Player cont) {
            }

            @Override
            public void animationChanged(Animation e, Animation ev) {}

            @Override
            public void postProcess(Player c) {}
        });

    }

    /**
     * @inheritDoc
     */
    @Override
    public Sound getSound() {
        return sound;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isDestroyed() {
        // This returns the public collidable flag, so callers can switch the result per spider.
        return collidable;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void animate(float deltaTime) {
        super.animate(deltaTime);
        // webCooldown keeps falling below zero. update() only checks whether it is above zero.
        webCooldown -= deltaTime;

        if(stateTimer > 0 && !this.dead) {
            stateTimer -= deltaTime;
            if(stateTimer <= 0f) {
                this.wantsAnimation = false;
                idleStarted = false;
                this.turned = false;
                // When the timer runs out, all chase and idle flags are reset. The idle loop is
                // chosen when the spider has no horizontal speed or the timer is exactly 0;
                // otherwise the move loop is chosen. setTime(0) restarts the chosen loop.
                if(this.velocity.x == 0 || timer == 0) {
                    playAnimation("idle", 10, true);
                    this.sprite.loop = true;
                } else {
                    playAnimation("move", 10, true);
                    this.sprite.loop = true;
                }
                this.sprite.setTime(0);

                // The sprite is flipped to match the sign of velocity.x, so a restored patrol
                // faces the way it moves.
                if(this.velocity.x > 0 && this.facingLeft){
                    this.sprite.flipX();
                    this.facingLeft = false;
                } else if (this.velocity.x < 0 && !this.facingLeft){
                    this.sprite.flipX();
                    this.facingLeft = true;
                }
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    void draw(SpriteBatch batch) {
        // facingLeft is reset before the sprite is built, so the flag matches the unflipped sprite
        // that createAnimation makes.
        this.facingLeft = false;
        createAnimation(batch, "spider", false, variant);
        if(this.velocity.x != 0) {
            playAnimation("move", 10, true);
            this.sprite.loop = true;
        } else {
            playAnimation("idle", 10, true);
            this.sprite.loop = true;
        }
        // The sprite scale follows body size, so halfWidth 73 gives a scale of 0.1.
        this.sprite.setScale(this.halfWidth / 730f);
    }
}
