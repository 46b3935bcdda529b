package app.melletia.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

public class BossEnemy extends WalkingEnemy {

    public BossEnemy(Body body, float radius, float homeX, float homeY) {
        super(body, radius, radius);
        this.homePosition = new Vector2(homeX, homeY);
        // hitPoints is the hit counter, so the boss takes 5 hits; canAttack reports the killing hit
        // when it reaches 0.
        this.hitPoints = 5;
    }

    /**
     * When true, wantsAnimation is set again after the boss is drawn.
     */
    public boolean keepMoving = false;

    /**
     * Horizontal velocity saved when the boss is drawn, restored by reverseRoll()
     */
    float savedVelocityX;

    /**
     * Whether the rolling animation has been started.
     */
    boolean rolling = false;

    /**
     * Whether the boss was just hit and is still recovering.
     */
    boolean recovering = false;

    /**
     * Countdown after opening up before the boss goes back to the ball or rolls again.
     */
    float openDelay = 0f;

    /**
     * Position the boss is moved back to when it opens up
     */
    Vector2 homePosition;

    /**
     * @inheritDoc
     */
    @Override
    public void updateSprite(float deltaTime) {
        if (this.sprite != null) {
            if (!this.dead) {
                // When stopped, the sprite stays upright and is lifted by 0.65 of its half height;
                // when rolling, it turns with the body and the offset follows that rotation.
                if (this.velocity.x == 0) {
                    double rotation = Math.toDegrees(this.body.getAngle());
                    this.sprite.setAngle(0f);
                    Vector2 offset = new Vector2(0, halfWidth).rotateDeg((float) rotation).nor();
                    float x = this.body.getPosition().x * 100f - offset.x * halfWidth;
                    float y = this.body.getPosition().y * 100f - halfHeight * 0.65f;
                    this.sprite.setPosition(x, y);
                } else {
                    double rotation = Math.toDegrees(this.body.getAngle());
                    this.sprite.setAngle((float) rotation);
                    Vector2 offset = new Vector2(0, halfWidth).rotateDeg((float) rotation).nor();
                    float x = this.body.getPosition().x * 100f - offset.x * halfWidth;
                    float y = this.body.getPosition().y * 100f - offset.y * halfHeight + halfHeight * 0.3f;
                    this.sprite.setPosition(x, y);
                }
            }
            // Once the death animation has finished, trapped is set and the sprite stops
            // advancing.
            if (!this.trapped) {
                this.sprite.update();
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    void updatePhysics(float deltaTime) {
            if (this.velocity.x != 0f || this.velocity.y != 0f) {
                // The timer only runs while the boss is not locked in a loop; each time it expires
                // the velocity reverses.
                if (!this.loops || !this.turned) {
                    this.timer -= deltaTime;
                    if (this.timer <= 0) {
                        this.velocity.x = -this.velocity.x;
                        this.velocity.y = -this.velocity.y;
                        this.timer = this.period;
                        if (this.velocity.x != 0f) {
                            this.sprite.flipX();
                            this.facingLeft = this.velocity.x < 0;

                            // A turn to the right opens the boss up at home instead of rolling on;
                            // a turn to the left reverses its spin.
                            if (!this.facingLeft) {
                                openUp();
                            } else {
                                float av = this.body.getAngularVelocity();
                                this.body.setAngularVelocity(-av);
                            }
                        }
                    }
                }

                if (!this.usesVelocity) {
                    this.body.setLinearVelocity(this.velocity.x, this.body.getLinearVelocity().y);
                } else {
                    this.body.setLinearVelocity(this.velocity);
                }
            }
            updateSprite(deltaTime);
    }

    /**
     * Adds a grass body at the boss's position.
     *
     * @param world The game world.
     */
    void addGrassBody(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        float x = this.body.getPosition().x;
        float y = this.body.getPosition().y;
        float radius = this.halfWidth * 0.8f;

        bodyDef.position.set(x, y);

        CircleShape shape = new CircleShape();
        shape.setRadius(radius / 100f);

        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 1024;
        fixtureDef.filter.maskBits = 72;
        fixtureDef.density = 0.2f;
        fixtureDef.friction = 0.5f;

        world.createBody(bodyDef).createFixture(fixtureDef).setUserData("grass");
        shape.dispose();
    }

    /**
     * Plays the go_to_ball animation. Past time 400 it may start rolling again,
     * past time 750 it switches to the rolling animation once.
     *
     * @param reverse When true, reverseRoll() is called past time 400 while wantsAnimation is set.
     */
    void goToBall(boolean reverse) {
        playAnimation("go_to_ball", 22, false);

        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {}
            @Override
            public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

            @Override
            public void preProcess(Player cont) {
                // This listener fires every frame, so past time 400 reverseRoll keeps running
                // until it clears wantsAnimation.
                if (cont.getTime() > 400 && reverse && wantsAnimation) {
                    reverseRoll();
                }
                // The rolling flag ensures rolling starts only once per closing, and also blocks
                // hits through canBeHit.
                if (cont.getTime() > 750 && !rolling) {
                    playRolling();
                    rolling = true;
                    sprite.clearListeners();
                }
            }
            @Override
            public void animationChanged(Animation e, Animation ev) {}
            @Override
            public void postProcess(Player c) {}
        });
    }

    /**
     * Plays the open_up animation, stops the boss and moves it back to its home position.
     */
    void openUp() {
        playAnimation("open_up", 20, false);
        this.rolling = false;
        this.openDelay = 3f;
        this.wantsAnimation = true;
        this.recovering = false;
        this.velocity.x = 0f;
        this.body.setLinearVelocity(0f, 0f);
        // The boss is moved back to its home position with rotation zeroed, so each open_up starts
        // from the same place.
        this.body.setTransform(homePosition.x, homePosition.y, 0f);
        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {
                playAnimation("idle", 20, true);
                sprite.clearListeners();
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

            @Override
            public void preProcess(Player cont) {}
            @Override
            public void animationChanged(Animation e, Animation ev) {}
            @Override
            public void postProcess(Player c) {}
        });
        this.body.setAngularVelocity(0);
    }

    /**
     * Switches the boss to its rolling animation.
     */
    void playRolling() {
        playAnimation("rolling", 15, true);
    }

    /**
     * Restores the boss's stored velocity and sets it spinning.
     */
    void reverseRoll() {
        this.body.setAngularVelocity(-10f);
        this.velocity.x = savedVelocityX;
        this.timer = this.period;
        this.wantsAnimation = false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean canCollide(Body b, World world, Array<Entity> bodies) {
        return false;
    }

    /**
     * Plays the death animation, leaves a grass body behind and notifies the owner.
     */
    @Override
    public void kill() {
        if (this.dead) return;
        super.kill();
        addGrassBody(this.body.getWorld());
        playAnimation("die", 15, false);
        this.sprite.loop = false;

        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {
                trapped = true;
                sprite.clearListeners();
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

       if(owner != null) owner.onDefeated();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isDestroyed() {
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean canBeHit() {
        return !rolling;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void animate(float deltaTime) {
        // openDelay only counts down while the boss is stopped; when it expires the boss either
        // closes again or rolls on.
        if (velocity.x == 0 && openDelay > 0f && !this.dead) {
            openDelay -= deltaTime;
            if (openDelay <= 0f) {
                if(!this.rolling) {
                    goToBall(true);
                } else {
                    reverseRoll();
                }
            }
        }

        // While wantsAnimation is clear the boss runs its own physics and skips the velocity reset
        // below.
        if (this.velocity != null && !this.dead && !this.wantsAnimation) {
            updatePhysics(deltaTime);
            return;
        }

        if (this.dead && !this.trapped) {
            updateSprite(deltaTime);
        } else if (!this.dead){
            updateSprite(deltaTime);
        }

        if (!this.dead) {
            if (!this.usesVelocity) {
                this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
            } else {
                this.body.setLinearVelocity(0, 0);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    void draw(SpriteBatch batch) {
        createAnimation(batch, "ejikboss", true, 0);
        // The roll velocity is saved before it is zeroed, so reverseRoll can restore it after
        // go_to_ball.
        this.savedVelocityX = this.velocity.x;
        this.wantsAnimation = true;
        this.velocity.x = 0f;
        goToBall(true);
        this.sprite.setScale(this.halfWidth / 570f);

        if(keepMoving)
            this.wantsAnimation = true;
    }

    /**
     * Registers a hit. Hits while the boss is still recovering are ignored.
     *
     * @param b The hitting body.
     * @return  true once the boss has no hits left
     */
    @Override
    public boolean canAttack(Body b) {
        // While recovering is set, further hits are ignored until openUp clears it.
        if (recovering) return false;

        hitPoints -= 1;
        this.sprite.clearListeners();

        // The killing hit returns before the whacked animation, so the caller handles the death.
        if(hitPoints <= 0)
            return true;

        openDelay = 0f;
        recovering = true;
        playAnimation("whacked", 25, false);
        MelleTiaGame.playSoundByName("changescreen");
        wantsAnimation = true;

        if(owner != null) owner.onHurt();

        this.sprite.addListener(new Player.PlayerListener() {
            @Override
            public void animationFinished(Animation e) {
                sprite.clearListeners();
                goToBall(true);
            }
            @Override
            public void mainlineKeyChanged(Mainline.Key c, Mainline.Key n) {}

            @Override
            public void preProcess(Player cont) {}
            @Override
            public void animationChanged(Animation e, Animation ev) {}

            @Override
            public void postProcess(Player c) {}
        });

        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void launch(float sx, float sy, float st, SpriteBatch batch) {
        super.launch(sx, sy, st, batch);
        // After launch, updatePhysics sets the full velocity vector rather than only the x part.
        this.usesVelocity = true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isFacingRight() {
        return !recovering;
    }
}
