/*
 * Tests of a timed spike trap, the player ball's spike transition, and a butterfly pushing off the
 * ball. Each is driven by calling the object's own per-frame or action method and then asserting
 * on its state, animation name or velocity.
 */
package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import org.junit.Before;
import org.junit.Test;

import static app.melletia.enemy.GdxTestWorld.body;
import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.*;
import static org.junit.Assert.*;

public class TrapsAndPickupsTest {

    World world;

    @Before
    public void setUp() {
        world = GdxTestWorld.world();
    }

    @Test
    public void spikesExtendAndRetractOnTheirTimer() {
        Body b = body(world, KinematicBody, 0, 0, 0.3f, 0.6f, "spike", false);
        // Set up with 1 and 0.5: after 120 frames (2 s) the spikes must be out, and after 60 more
        // frames (1 s) they must be in.
        SpikeTrap spike = new SpikeTrap(b, -30, -60, 30, 60, 0);
        spike.setup(false, false, 1, 0.5f);
        for (int i = 0; i < 120; i++) spike.animate(1 / 60f);
        assertTrue(spike.isExtended());
        for (int i = 0; i < 60; i++) spike.animate(1 / 60f);
        assertFalse(spike.isExtended());
    }

    @Test
    public void ballSpikeAttackLastsUntilItsAnimationEndsOrTheBallIsReset() {
        Body ballBody = body(world, DynamicBody, 0, 0, 0.3f, 0, "player", false);
        // The second body is a circular foot sensor 1 unit below the ball. The transition must
        // still run after 40 frames and be done by 60 (1 s), ending on "idle_no_spikes". A reset
        // in the middle of a transition must let the next one start again from its first
        // animation.
        PlayerBall ball = new PlayerBall(ballBody, body(world, KinematicBody, 0, -1, 0.1f, 0, "foot", true), 30, 60, 0, null);
        ball.startSpikeTransition();
        for (int i = 0; i < 40; i++) ball.updatePosition(1 / 60f);
        assertTrue(ball.isTransitioning());
        for (int i = 0; i < 20; i++) ball.updatePosition(1 / 60f);
        assertFalse(ball.isTransitioning());
        assertEquals("idle_no_spikes", ball.animator.getAnimation().name);
        ball.startSpikeTransition();
        ball.reset(0, null);
        ball.startSpikeTransition();
        assertEquals("spikes_in_spikes_out_transition", ball.animator.getAnimation().name);
    }

    @Test
    public void butterflyFliesToANearbyBall() {
        // Ball 2 units to the right of the butterfly at the origin. pushOff must give the
        // butterfly an x velocity of 6.
        Body ballBody = body(world, DynamicBody, 2, 0, 0.3f, 0, "player", false);
        Butterfly butterfly = new Butterfly(body(world, KinematicBody, 0, 0, 0.3f, 0.3f, "lamp", false), 30, 30);
        butterfly.launch(0, 0, 1, null);
        butterfly.pushOff(ballBody);
        assertEquals(6f, butterfly.body.getLinearVelocity().x, 0.01f);
    }
}
