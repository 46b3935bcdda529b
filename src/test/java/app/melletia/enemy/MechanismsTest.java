/*
 * Tests of level mechanisms: path platforms and a path-following saw, a resizing sprite, a
 * pressure button, a folding platform, a lever's angle tracker and a one-shot destroy puff. Each
 * test calls the object's animate, update or check methods directly. Positions that matter are set
 * with setTransform, and the assertions read back velocity, state flags or reported changes.
 */
package app.melletia.enemy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import org.junit.Before;
import org.junit.Test;

import static app.melletia.enemy.GdxTestWorld.body;
import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.*;
import static org.junit.Assert.*;

public class MechanismsTest {

    World world;

    @Before
    public void setUp() {
        world = GdxTestWorld.world();
    }

    @Test
    public void platformRunsItsOpenPathAndStopsAtTheEnd() {
        // The path is 1.28 long and setPath gets 1, which gives a velocity of 1.28. Covering the
        // path then takes 1 s (60 frames), so after 70 frames the platform must report it has
        // stopped, with zero velocity.
        Body b = body(world, KinematicBody, 0, 0, 0.5f, 0.1f, "platform", false);
        PathPlatform platform = new PathPlatform(b, 50, 10, null);
        platform.setPath(new Path(new Vector2[] {new Vector2(0, 0), new Vector2(1.28f, 0)}, false), 1, 0, false);
        assertEquals(1.28f, b.getLinearVelocity().x, 0.001f);
        for (int i = 0; i < 70; i++) platform.animate(1 / 60f);
        assertFalse(platform.moving);
        assertEquals(0f, b.getLinearVelocity().x, 0.001f);
    }

    @Test
    public void aPathSetForwardAfterAReversedOneRunsForward() {
        // A looped three-point path with points 1.28 apart. Setting it reversed and then forward
        // must leave motion forward, at +1.28 toward the second point. The same holds for a
        // circular saw mover.
        Path path = new Path(new Vector2[] {new Vector2(0, 0), new Vector2(1.28f, 0), new Vector2(2.56f, 0)}, true);
        Body b = body(world, KinematicBody, 0, 0, 0.5f, 0.1f, "platform", false);
        PathPlatform platform = new PathPlatform(b, 50, 10, null);
        platform.setPath(path, 1, 1, true);
        platform.setPath(path, 1, 1, false);
        assertEquals(1.28f, b.getLinearVelocity().x, 0.001f);
        Body s = body(world, KinematicBody, 0, 0, 0.5f, 0, "pila", false);
        PathMover saw = new PathMover(s, 50, 50, true, false, null);
        saw.setPath(path, 1, 1, true);
        saw.setPath(path, 1, 1, false);
        assertEquals(1.28f, s.getLinearVelocity().x, 0.001f);
    }

    @Test
    public void spriteShrinksToItsTargetSize() {
        // Shrinking 100 to 50 over 0.5: after 0.1 s the width is 90, so it loses 10 per 0.1 s. The
        // five more updates bring the total to 0.6 s, and the width must settle at 50 and not go
        // below it.
        MovingSprite sprite = new MovingSprite(com.strict.mkenin.melletia.MelleTiaGame.assetManager.getTexture("tiles"));
        sprite.setSize(100, 100);
        sprite.growTo(50, 50, 0.5f);
        sprite.update(0.1f);
        assertEquals(90f, sprite.getWidth(), 0.01f);
        for (int i = 0; i < 5; i++) sprite.update(0.1f);
        assertEquals(50f, sprite.getWidth(), 0.01f);
    }

    @Test
    public void buttonReportsPressAndRelease() {
        Body b = body(world, DynamicBody, 0, 0, 0.5f, 0.1f, "box", false);
        // At rest no change is reported. Pressing the box 0.15 down reports one change and nothing
        // more on the next check. Raising it back reports again.
        Button button = new Button(b, 50, 10);
        button.setState(0, false, 10);
        assertFalse(button.checkToggle());
        b.setTransform(0, -0.15f, 0);
        assertTrue(button.checkToggle());
        assertFalse(button.checkToggle());
        b.setTransform(0, 0, 0);
        assertTrue(button.checkToggle());
    }

    @Test
    public void foldPlatformSwitchesItsCollisionOnceTheFoldHasPlayed() {
        // Whatever the body's active state was, refold plus 30 frames (0.5 s) of animation must
        // flip it.
        Body b = body(world, StaticBody, 0, 0, 0.6f, 0.1f, "grass", false);
        FoldPlatform platform = new FoldPlatform(b, 0, 0, 60, 60, FoldPlatform.STATE_NONE);
        platform.setup(false, true, 0, 0);
        boolean before = b.isActive();
        platform.refold();
        for (int i = 0; i < 30; i++) platform.animate(1 / 60f);
        assertNotEquals(before, b.isActive());
    }

    @Test
    public void leverReportsEachCrossingOfItsRangeOnce() {
        Body b = body(world, DynamicBody, 0, 0, 0.1f, 0.5f, "box", false);
        // Range 0 to 40. The body is turned to -45° (setTransform takes radians), which falls
        // outside the range, and the crossing must be reported once. Turning back to 0 must report
        // a crossing again.
        AngleTracker lever = new AngleTracker(b, 0, false, false);
        lever.setRange(0, 40);
        b.setTransform(0, 0, (float) Math.toRadians(-45));
        assertTrue(lever.checkCrossing());
        assertFalse(lever.checkCrossing());
        b.setTransform(0, 0, 0);
        assertTrue(lever.checkCrossing());
    }

    @Test
    public void destroyPuffPlaysOnceThenIsFinished() {
        // render draws into the batch, so the batch is begun first. At 0.02 s the puff is still
        // playing; after 0.07 s in all it must be finished.
        DestroyEffect puff = new DestroyEffect(0, 0, 64, 64);
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        batch.begin();
        puff.animate(0.02f);
        puff.render(batch, -100, 100, -100, 100);
        assertFalse(puff.isFinished());
        puff.animate(0.05f);
        puff.render(batch, -100, 100, -100, 100);
        assertTrue(puff.isFinished());
    }
}
