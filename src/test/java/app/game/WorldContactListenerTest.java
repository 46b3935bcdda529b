/*
 * Checks how WorldContactListener sorts Box2D contacts by the user data of bodies and fixtures.
 * Each test builds a small world with the GdxTestWorld helpers, sets the listener on it, steps the
 * simulation and reads the listener's flags and queues: ground, water, bounce, destroyed, stomped
 * and trigger events. Player bodies come from ball, which adds a "foot" sensor, and from
 * ballEntity when a test needs PlayerBall state such as a spike transition. Several tests call
 * setUp again midway to get an empty world and a fresh listener. Some create a body after the
 * ball, which changes which fixture Box2D passes to the listener first.
 */
package app.game;

import app.melletia.enemy.Trigger;
import app.melletia.enemy.Bee;
import app.melletia.enemy.Mousetrap;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.SpikeTrap;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

import static app.melletia.enemy.GdxTestWorld.body;
import static app.melletia.enemy.GdxTestWorld.step;
import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.*;
import static org.junit.Assert.*;

public class WorldContactListenerTest {

    World world;
    WorldContactListener contacts;
    Body player;

    @Before
    public void setUp() {
        world = app.melletia.enemy.GdxTestWorld.world();
        // A new listener for each world, so flags and queues from one scene never carry into the
        // next.
        contacts = new WorldContactListener(null, new HashMap<>());
        world.setContactListener(contacts);
    }

    /** The ball: a "player" circle with a "foot" sensor below it, dropped from the given height. */
    Body ball(float y) {
        // Sets the player field as a side effect, so later moves always act on the last ball made.
        player = body(world, DynamicBody, 0, y, 0.3f, 0, "player", false);
        FixtureDef foot = new FixtureDef();
        foot.shape = new CircleShape();
        foot.shape.setRadius(0.1f);
        ((CircleShape) foot.shape).setPosition(new com.badlogic.gdx.math.Vector2(0, -0.3f));
        foot.isSensor = true;
        player.createFixture(foot).setUserData("foot");
        return player;
    }

    PlayerBall ballEntity(Body b) {
        // The PlayerBall gets a separate kinematic sensor body far below at y = -5 and becomes the
        // ball body's user data. Only the tests that need spiking or other PlayerBall state use
        // it.
        PlayerBall ball = new PlayerBall(b, body(world, KinematicBody, 0, -5, 0.1f, 0, "tail", true), 30, 60, 0, null);
        b.setUserData(ball);
        return ball;
    }

    @Test
    public void footOnGroundCountsUntilItLeaves() {
        body(world, StaticBody, 0, 0, 5, 0.1f, "ground", false);
        ball(0.6f);
        // 60 steps give the ball dropped from 0.6 time to fall and settle on the ground.
        step(world, 60);
        assertTrue(contacts.isOnGround());
        // Box2D does not simulate a sleeping body, and a ball at rest may be asleep, so it is
        // woken after the teleport; otherwise the next steps would not report the contact ending.
        player.setTransform(0, 5, 0);
        player.setAwake(true);
        step(world, 2);
        assertFalse(contacts.isOnGround());
    }

    @Test
    public void waterHoldsThePlayerWhileItIsInside() {
        Body water = body(world, StaticBody, 0, 0, 2, 2, "water", true);
        ball(0);
        step(world, 1);
        // The pool is a sensor that overlaps the ball from the start, so one step is enough for
        // the begin-contact.
        assertTrue(contacts.getWaterBodies().contains(water, true));
        player.setTransform(0, 10, 0);
        player.setAwake(true);
        step(world, 2);
        assertEquals(0, contacts.getWaterBodies().size);

        // the foot leaves a round pool, passed first to the listener, while the ball is still in it
        setUp();
        ball(-0.5f);
        body(world, StaticBody, 0, 0, 1, 0, "water", true);
        step(world, 1);
        // At y = -1 the foot, 0.3 below the centre, is at -1.3, further from the pool's centre
        // than the ball body at -1. So the foot can leave while the body still overlaps, and the
        // player must still be listed.
        player.setTransform(0, -1, 0);
        step(world, 1);
        assertTrue(contacts.getWaterBodies().contains(player, true));
    }

    @Test
    public void extendedSpikeBouncesAlongItsNormalEvenAfterOtherContacts() {
        Body spikeBody = body(world, KinematicBody, 0, 0, 0.3f, 0.6f, "spike", false);
        SpikeTrap spike = new SpikeTrap(spikeBody, -30, -60, 30, 60, 0);
        spike.setup(false, true, 0, 0);
        spikeBody.setUserData(spike);
        ball(1.2f);
        step(world, 30);
        // The ball dropped from 1.2 lands on the extended spike within 30 steps, and a bounce is
        // stored.
        assertTrue(contacts.isBounceRequested());
        // a later sideways contact must not change the stored bounce
        body(world, StaticBody, 10, 1, 0.1f, 2, "box", false);
        // This box is driven sideways into a wall far from the ball and makes new contacts during
        // the next steps. The stored bounce must keep its vertical component of 1 despite them.
        body(world, DynamicBody, 9.5f, 1, 0.3f, 0.3f, "box", false).setLinearVelocity(5, 0);
        step(world, 20);
        assertEquals(1f, contacts.getBounceVelocity().y, 0.01f);
    }

    @Test
    public void spikingBallKillsAnEnemyAndAPlainBallBounces() {
        body(world, StaticBody, 0, 0, 5, 0.1f, "ground", false);
        Body enemy = body(world, StaticBody, 0, 0.4f, 0.3f, 0.3f, "enemy", false);
        PlayerBall ball = ballEntity(ball(1.3f));
        // With the spike transition started before the first step, the ball lands spiked on the
        // enemy resting on the ground.
        ball.startSpikeTransition();
        step(world, 30);
        assertTrue(contacts.getDestroyedBodies().contains(enemy, true));

        setUp();
        Body enemy2 = body(world, StaticBody, 0, 0.4f, 0.3f, 0.3f, "enemy", false);
        // The same fall without startSpikeTransition leaves the enemy alive and only requests a
        // bounce.
        ballEntity(ball(1.3f));
        step(world, 30);
        assertFalse(contacts.getDestroyedBodies().contains(enemy2, true));
        assertTrue(contacts.isBounceRequested());

        // a round enemy made after the ball is passed first to the listener
        setUp();
        ballEntity(ball(1.3f)).startSpikeTransition();
        Body enemy3 = body(world, StaticBody, 0, 0.4f, 0.3f, 0, "enemy", false);
        step(world, 30);
        assertTrue(contacts.getDestroyedBodies().contains(enemy3, true));
    }

    @Test
    public void sawKillsASpriteSheetEnemy() {
        body(world, StaticBody, 0, 0, 0.5f, 0, "pila", false);
        Body bee = body(world, DynamicBody, 0, 1, 0.3f, 0.3f, "enemy", false);
        // At x 0 the saw is round and the enemy square; at x 3 the shapes are the other way round.
        // Both enemies carry a Bee and must be queued after 30 steps.
        bee.setUserData(new Bee(bee, 32, 32));
        // a round enemy on a square saw is passed first to the listener
        body(world, StaticBody, 3, 0, 0.5f, 0.1f, "pila", false);
        Body round = body(world, DynamicBody, 3, 1, 0.3f, 0, "enemy", false);
        round.setUserData(new Bee(round, 32, 32));
        step(world, 30);
        assertTrue(contacts.getDestroyedBodies().contains(bee, true));
        assertTrue(contacts.getDestroyedBodies().contains(round, true));
    }

    @Test
    public void lampIsQueuedAndLetsTheBallThrough() {
        Body lamp = body(world, StaticBody, 0, 0, 0.46f, 0.46f, "lamp", false);
        ball(1.2f);
        step(world, 40);
        // The lamp is queued for destruction and does not hold the ball. After 40 steps the ball
        // from 1.2 is below y 0, where the lamp stood.
        assertTrue(contacts.getDestroyedBodies().contains(lamp, true));
        assertTrue(player.getPosition().y < 0);
    }

    @Test
    public void coinIsPickedUp() {
        Body coin = body(world, StaticBody, 0, 0, 0.32f, 0, "moneta", true);
        ball(0.8f);
        step(world, 30);
        // The coin is a sensor, so it is queued on overlap without blocking the ball.
        assertTrue(contacts.getDestroyedBodies().contains(coin, true));
    }

    @Test
    public void mousetrapSpringsOnceThenCountsAsGround() {
        Body trapBody = body(world, StaticBody, 0, 0, 1, 0.1f, "mousetrap", false);
        Mousetrap trap = new Mousetrap(trapBody, 100, 10, false);
        // drop(null) runs before the trap becomes user data and before any step. The first landing
        // must spring the trap, mark it dead, store a bounce of exactly 5 and count the ball as
        // off the ground.
        trap.drop(null);
        trapBody.setUserData(trap);
        ball(0.6f);
        step(world, 30);
        assertTrue(trap.dead);
        assertEquals(5f, contacts.getBounceVelocity().y, 0f);
        assertFalse(contacts.isOnGround());
        player.setTransform(0, 0.6f, 0);
        player.setAwake(true);
        // Put back on the sprung trap, the ball now counts as standing on ground.
        step(world, 30);
        assertTrue(contacts.isOnGround());
    }

    @Test
    public void unfilteredTriggerFiresForAnyBody() {
        Body trigger = body(world, StaticBody, 0, 0, 1, 1, "trigger", true);
        // The box is created inside the trigger sensor, so a single step yields exactly one event,
        // and it names a plain box rather than the player.
        Trigger state = new Trigger(3, false, false, -1);
        trigger.setUserData(state);
        Body box = body(world, DynamicBody, 0, 0.5f, 0.2f, 0.2f, "box", false);
        step(world, 1);
        assertEquals(1, contacts.getTriggerEvents().size);
        assertSame(box, contacts.getTriggerEvents().get(0).body);
    }

    @Test
    public void springStompRecordsBallAndSpring() {
        Body spring = body(world, StaticBody, 0, 0, 1, 0.1f, "jump", false);
        ball(0.6f);
        step(world, 30);
        // Landing on the "jump" body records both the spring and the player body as stomped.
        assertTrue(contacts.getStompedBodies().contains(spring, true));
        assertTrue(contacts.getStompedBodies().contains(player, true));
    }

    @Test
    public void ammoHittingThePlayerIsDestroyedAndBouncesIt() {
        body(world, StaticBody, 0, 0, 5, 0.1f, "ground", false);
        ball(0.5f);
        Body ammo = body(world, DynamicBody, 0, 2, 0.1f, 0.1f, "ammo", false);
        // The ammo falls from 2 onto the ball resting on the ground. Within 60 steps it is queued
        // for destruction and a bounce is requested.
        step(world, 60);
        assertTrue(contacts.getDestroyedBodies().contains(ammo, true));
        assertTrue(contacts.isBounceRequested());
    }

    @Test
    public void enemyIsCrushedByABodyOfMoreThanTwiceItsMass() {
        body(world, StaticBody, 0, 0, 5, 0.1f, "ground", false);
        Body enemy = body(world, DynamicBody, 0, 0.3f, 0.2f, 0.2f, "enemy", false);
        // The box's two size figures are 2.5 times the enemy's (0.5 against 0.2). It falls onto
        // the enemy, which must be queued as destroyed.
        body(world, DynamicBody, 0, 1.5f, 0.5f, 0.5f, "box", false);
        step(world, 60);
        assertTrue(contacts.getDestroyedBodies().contains(enemy, true));
    }

    @Test
    public void oneWayPlatformHoldsAFallingBallAndLetsARisingOneThrough() {
        body(world, StaticBody, 0, 0, 2, 0.1f, "onlyup", false);
        ball(0.6f);
        step(world, 60);
        // A ball dropped from 0.6 must rest on the one-way platform, with its centre staying above
        // 0.3.
        assertTrue(player.getPosition().y > 0.3f);

        setUp();
        body(world, StaticBody, 0, 0, 2, 0.1f, "onlyup", false);
        // Started 0.6 below the platform with an upward speed of 8, the ball passes through and
        // ends above 0.5.
        ball(-0.6f).setLinearVelocity(0, 8);
        step(world, 20);
        assertTrue(player.getPosition().y > 0.5f);
    }

    @Test
    public void grassUnderTheBallIsReportedWithItsNormal() {
        body(world, StaticBody, 0, 0, 5, 0.1f, "grass", false);
        ball(0.6f);
        step(world, 60);
        assertTrue(contacts.isOnGrass());
        // For a ball at rest on flat grass, the reported normal points straight up, with y about
        // 1.
        assertEquals(1f, contacts.getGrassNormal().y, 0.01f);
    }

    @Test
    public void zombieDiesToASpikingBallFromAbove() {
        Body zombieBody = body(world, StaticBody, 0, 0, 0.4f, 0.4f, "zombie", false);
        app.melletia.enemy.Zombie zombie = new app.melletia.enemy.Zombie(zombieBody, 40, 40, 0, 1);
        // The zombie is launched before it becomes user data, and a spiking ball dropped from 1.2
        // must get its body queued as destroyed.
        zombie.launch(0, 0, 1, null);
        zombieBody.setUserData(zombie);
        ballEntity(ball(1.2f)).startSpikeTransition();
        step(world, 30);
        assertTrue(contacts.getDestroyedBodies().contains(zombieBody, true));
    }
}
