/*
 * Skeleton enemy that walks, rests, sits, laughs and throws bones, using Spriter animations,
 * timers and flags. update starts a throw once throwCooldown has run out. A listener marks the
 * bone ready partway through the throw, and the next canCollide call, with the skeleton active,
 * spawns the bone as a physics projectile. canCollide also wakes a sitting skeleton, turns it
 * toward the target, rests and laughs. animate ticks the timers, and sitting swaps physics from
 * body to body2.
 */
package app.melletia.enemy;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;
import animation.AnimationController;

public class SkeletonEnemy extends WalkingEnemy {
	/**
	 * Second body used while sitting. sitDown, standUp and kill use it without a null check, while
	 * animate and draw check it first.
	 */
	public Body body2;

	/**
	 * Counts down in animate with no floor. It is reset to minThrowDelay when a throw starts, and
	 * update starts a throw only at or below 0.
	 */
	float throwCooldown = 0;
	/**
	 * When it runs out in animate, laughPending is set, and the resting branch of canCollide turns
	 * that into the laugh.
	 */
	float delayTimer = 0;
	/**
	 * When it expires, the flags clear and an idle animation is chosen. update sets it to 100 on
	 * every call, and the end of the laugh sets it to 1.5.
	 */
	float actionTimer = 0;

	boolean resting = false;
	boolean boneReady = false;

	public float minThrowDelay = 2;
	public float attackRange = 8;
	public float maxThrowDelay = 3;

	boolean laughPending = false;
	boolean awaitingThrow = false;

	Sound deathSound =
		MelleTiaGame.assetManager.getSound("skeletdead");

	public boolean active = false;

	public boolean canSit = false;
	public boolean sitting = false;
	public boolean throwing = false;

	public SkeletonEnemy(Body body, float width, float height)
	{
		super(body, width, height);
	}

	void spawnBone(World world, Array<Entity> entities)
	{
		BodyDef boneDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		boneDef.type = BodyDef.BodyType.DynamicBody;

		float x = body.getPosition().x;
		float y = body.getPosition().y;

		float boneWidth = halfHeight / 3;
		float boneHeight = halfHeight / 8;

		boolean left = false;
		if (facingLeft) {
			left = true;
		}
		// setAsBox below takes half extents, so boneWidth / 100 is the bone's half-width. The bone
		// starts 0.6 units beyond that, on the side the skeleton faces.
		boneDef.position.set(x + (left ? -0.6f - boneWidth / 100 : 0.6f + boneWidth / 100), y + (halfHeight / 2) / 100);

		PolygonShape shape = new PolygonShape();
		shape.setAsBox(boneWidth / 100, boneHeight / 100);

		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 0x0100;
		fixtureDef.density = 0.2f;

		Body bone = world.createBody(boneDef);

		bone.createFixture(fixtureDef).setUserData("ammo");
		bone.setAwake(true);
		bone.setAngularVelocity(5);

		float vel = attackRange;

		if (left) vel = -attackRange;

		// Speed is half of attackRange toward the facing side, so the default of 8 gives 4 units
		// per second. The low gravity scale keeps the flight nearly flat, and bullet mode turns on
		// continuous collision checks.
		bone.setLinearVelocity(vel / 2, 0);

		bone.setGravityScale(0.04f);
		bone.setBullet(true);

		// Box2D copies the shape into the fixture, so the shape can be disposed once the fixture
		// exists.
		shape.dispose();

		TextureRegion region = new TextureRegion(MelleTiaGame.
			assetManager.getTexture("bone"));

		Entity entity = new BodySprite(bone,
			boneWidth, boneHeight, region);

		entity.projectile = true;
		entities.add(entity);

		bone.setUserData(entity);
	}

	void createGrassPatch(World world)
	{
		BodyDef def = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();

		def.type = BodyDef.BodyType.StaticBody;

		float x = body.getPosition().x;
		// The patch sits halfWidth * 2 / 100 below the skeleton's centre, with a radius of 0.7 *
		// halfWidth / 100. Only kill creates it.
		float y = body.getPosition().y - (halfWidth * 2) / 100;

		def.position.set(x, y);

		Shape shape = new CircleShape();

		shape.setRadius(halfWidth * 0.7f / 100);

		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 0x0002;
		fixtureDef.density = 0.2f;
		fixtureDef.friction = 0.5f;

		world.createBody(def).createFixture(fixtureDef).setUserData("grass");

		shape.dispose();
	}

	public void resetAnimation()
	{
		sprite.flipX();
	}

	void sitDown()
	{
		playAnimation("sitdown", 45, false);

		sprite.addListener(
			new Player.PlayerListener()
			{
				@Override
				public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {}
				@Override
				public void preProcess(Player player) {}
				@Override
				public void animationChanged(Animation previous, Animation next) {}
				@Override
				public void postProcess(Player player) {}

				@Override
				public void animationFinished(Animation animation)
				{
					sprite.clearListeners();
					playAnimation("sitidle", 15, true);
				}

			});

		// Physics switches to body2 at once, and sitting is set before the sitdown animation
		// finishes.
		body.setActive(false);
		body2.setActive(true);

		sitting = true;
	}

	void standUp()
	{
		// Returns while standup or sitdown is playing, so a stand-up can neither restart nor cut
		// into sitting down.
		if (sprite.getAnimation().name.equals("standup")||
			sprite.getAnimation().name.equals("sitdown")) {
			return;
		}

		playAnimation("standup", 45, false);

		sprite.addListener(
			new Player.PlayerListener()
			{
				@Override
				public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {}
				@Override
				public void preProcess(Player player) {}
				@Override
				public void animationChanged(Animation previous, Animation next) {}
				@Override
				public void postProcess(Player player) {}

				@Override
				public void animationFinished(Animation animation)
				{
					sprite.clearListeners();
					// sitting clears only when standup finishes, so canCollide keeps returning
					// false until then.
					sitting = false;
				}
			});

		body.setActive(true);
		body2.setActive(false);
	}

	@Override
	public void update(World world, Array<Entity> entities)
	{
		actionTimer = 100;

		// Starts a throw. The bone itself is spawned later, by canCollide, once the listener sets
		// boneReady.
		if (!attacking&&throwCooldown<=0&&!dead){
			playAnimation("throw-bone", 25, false);

			throwing = false;

			MelleTiaGame.playSoundByName("changescreen");

			wantsAnimation = true;
			resting = awaitingThrow = false;

			throwCooldown = minThrowDelay;

			// With the defaults (min 2, max 3), the cooldown of 2 is below 3, so delayTimer
			// becomes 3. A minThrowDelay of 4 would give 5.
			if (throwCooldown<maxThrowDelay)
				delayTimer = maxThrowDelay;
			else delayTimer = minThrowDelay+1;

			attacking = true;

			sprite.addListener(new Player.PlayerListener(){
				@Override
				public void preProcess(Player player)
				{
					// the bone is released partway through the throw animation
					if (player.getTime()>600&&
						attacking&&!dead)
					{
						// Clearing attacking lets a later update start the next throw once
						// throwCooldown allows it.
						boneReady = true;
						attacking = false;
					}
				}
				@Override
				public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {}
				@Override
				public void postProcess(Player player) {}
				@Override
				public void animationFinished(Animation animation) {}
				@Override
				public void animationChanged(Animation previous, Animation next) {}
			});
		}
	}

	@Override
	public boolean canCollide(Body target, World world, Array<Entity> entities)
	{
		// Returns true only when the target is within 0.8 vertically and attackRange horizontally,
		// on the side the skeleton faces, while it is not sitting. Every other path returns false.
		if (!dead && active)
		{
			if (boneReady)
			{
				spawnBone(world, entities);

				boneReady = false;
				return false;
			}

			else if (Math.abs(body.getPosition().y -
				target.getPosition().y)<1.2f&&

			body.getPosition().y<target.getPosition().y)
			{
				if (Math.abs(body.getPosition().x-
					target.getPosition().x)<1&&sitting)
				{
					throwing = false;
					resting = awaitingThrow = false;

					if (throwCooldown<maxThrowDelay)
						delayTimer = maxThrowDelay;
					else delayTimer = minThrowDelay+1;

					wantsAnimation = true;
					actionTimer = 100;

					standUp();
					return false;
				}
			}

			if (Math.abs(body.getPosition().y -
				target.getPosition().y)<0.8f)
			{
				if (Math.abs(body.getPosition().x-
					target.getPosition().x)<attackRange)
				{

					if (target.getPosition().x<body.getPosition().x&&
						facingLeft)
					{

						if (sitting)
						{
							throwing = false;
							resting = awaitingThrow = false;

							if (throwCooldown<maxThrowDelay)
								delayTimer = maxThrowDelay;
							else delayTimer = minThrowDelay+1;

							actionTimer = 100;
							wantsAnimation = true;
							standUp();
							return false;
						}

						else return true;
					}

					else if (target.getPosition().x>body.getPosition().x&&
						!facingLeft)
					{
						// Unlike the left-hand case, this stand-up leaves the timers and flags
						// unchanged.
						if (sitting)
						{
							standUp();
							return false;
						}

						else return true;
					}

				}
			}

			if (sitting) return false;

			// Enters rest once per throw cycle and turns to face a target within 1.2 vertically.
			// From then on, resting keeps this branch from running until the flags are cleared.
			if (wantsAnimation&&!resting&&!attacking&&!awaitingThrow)
			{
				if (Math.abs(body.getPosition().y-
					target.getPosition().y)<1.2f)
				{
					if (target.getPosition().x<body.getPosition().x&&!facingLeft)
					{
						facingLeft = true;
						sprite.flipX();
					}

					if (target.getPosition().x>body.getPosition().x&&facingLeft)
					{
						facingLeft = false;
						sprite.flipX();
					}
				}

				sprite.clearListeners();

				playAnimation("rest", 20, true);

				resting = true;
				attacking = false;
			}

			else if (resting)
			{
				if (Math.abs(body.getPosition().y-
					target.getPosition().y)<1.2f)
				{
					if (target.getPosition().x<body.getPosition().x&&!facingLeft)
					{
						facingLeft = true;
						sprite.flipX();
					}

					if (target.getPosition().x>body.getPosition().x&&facingLeft)
					{
						facingLeft = false;
						sprite.flipX();
					}
				}

				// awaitingThrow stays true until the laugh finishes. Meanwhile it keeps both this
				// branch and the rest branch from running again.
				if (laughPending)
				{
					sprite.clearListeners();

					playAnimation("laugh", 10, false);

					MelleTiaGame.playSoundByNameWithVolume("lauch", 0.6f);

					sprite.addListener(new Player.PlayerListener(){
						@Override
						public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {}
						@Override
						public void preProcess(Player player) {}
						@Override
						public void animationChanged(Animation previous, Animation next) {}
						@Override
						public void postProcess(Player player) {}
						@Override
						public void animationFinished(Animation animation)
						{
							awaitingThrow = false;
							actionTimer = 1.5f;
						}
					});

					resting = false;
					attacking = false;
					awaitingThrow = true;
					laughPending = false;
				}
			}
		}

		return false;
	}

	@Override
	public void kill()
	{
		// The dead check makes a second kill do nothing, so the grass patch and the death
		// animation are created only once.
		if (dead) return;
		super.kill();

		body2.setActive(false);

		createGrassPatch(body.getWorld());

		sprite.clearListeners();

		if (sitting)
			playAnimation("sitdie", 35, false);

		else playAnimation("die", 20, false);

		sprite.loop = false;

		sprite.addListener(
			new Player.PlayerListener()
			{
				@Override
				public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key next) {}
				@Override
				public void preProcess(Player player) {}
				@Override
				public void animationChanged(Animation previous, Animation next) {}
				@Override
				public void postProcess(Player player) {}
				@Override
				public void animationFinished(Animation animation)
				{
					trapped = true;
				}
			});
	}

    @Override
    public Sound getSound() {return deathSound;}

	@Override
	public boolean isDestroyed()
	{
		return true;
	}

	@Override
	public void animate(float delta)
	{
		super.animate(delta);

		if (body2 != null) {
			// Keeps body2 at body's position with zero angle, so switching between the two bodies
			// on sit or stand does not move the skeleton.
			body2.setTransform(body.getPosition().x,
				body.getPosition().y, 0);
		}

		throwCooldown -= delta;

		if (delayTimer>0)
		{
			delayTimer -= delta;

			if (delayTimer<=0)
			{
				delayTimer = 0;
				laughPending = true;
			}
		}

		if (actionTimer>0&&!dead)
		{
			actionTimer -= delta;

			if (actionTimer<=0)
			{
				actionTimer = 0;

				// Expiry returns to idle: walk if moving, plain rest if canSit is false, otherwise
				// sit down unless already sitting. Facing then follows the sign of velocity.x.
				wantsAnimation = resting = awaitingThrow = laughPending = false;

				delayTimer = 0;

				if (velocity.x!=0) {
					playAnimation("walk", 25, true);
					sprite.loop = true;
				}

				else if (!canSit) {
					playAnimation("rest", 20, true);
					sprite.loop = true;
				}

				else if (!sitting) sitDown();

				sprite.setTime(0);

				if (velocity.x>0&&facingLeft)
				{
					sprite.flipX();
					facingLeft = false;
				}

				else if (velocity.x<0&&!facingLeft)
				{
					sprite.flipX();
					facingLeft = true;
				}
			}
		}
	}

	@Override
	void draw(SpriteBatch batch)
	{
		// Sets the starting pose: walk if velocity.x is non-zero. Otherwise it uses sitidle with
		// body2 active when canSit is set, or rest, and sitting is made to match canSit.
		createAnimation(batch, "skeleton", true, 0);

		if (velocity.x != 0) {
			playAnimation("walk", 25, true);
			sprite.loop = true;
		}

		else {
			if (canSit)
			{
				playAnimation("sitidle", 15, true);

				body.setActive(false);

				if (body2 != null)
					body2.setActive(true);
			}

			else playAnimation("rest", 20, true);

			sitting = canSit;

			sprite.loop = true;
		}

		sprite.setScale(halfHeight / 300);
	}
}
