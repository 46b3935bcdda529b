/*
 * Unit checks of enemy behaviour in a Box2D world with gravity turned off. Each test builds one
 * enemy on a box next to a circular player body and starts it. It then drives the enemy through
 * frames(), which copies the level's per-frame loop. Finally it asserts on the enemy's velocity,
 * animation or visibility, or on the bodies the enemy added. JUnit 4 makes a new instance for each
 * test, so entities starts empty every time and holds only what the enemy under test spawns, such
 * as the squirrel's acorn.
 */
package app.melletia.enemy;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import org.junit.Before;
import org.junit.Test;

import static app.melletia.enemy.GdxTestWorld.body;
import static com.badlogic.gdx.physics.box2d.BodyDef.BodyType.*;
import static org.junit.Assert.*;

public class EnemyRulesTest {

    World world;
    Body player;
    final Array<Entity> entities = new Array<>();

    @Before
    public void setUp() {
        world = GdxTestWorld.world();
        // Zero gravity means the velocities asserted below come only from each enemy's own rules
        // and not from falling; the squirrel test turns gravity back on for its acorn.
        world.setGravity(new com.badlogic.gdx.math.Vector2(0, 0));
        // The player is a circle of radius 0.3 (hh is 0) at x = -20, far from every enemy until a
        // test moves it.
        player = body(world, DynamicBody, -20, 0, 0.3f, 0, "player", false);
    }

    /** What the level does every frame: step, animate, and let the object act on the ball. */
    void frames(Entity e, int n) {
        // Each frame is 1/60 s, so n = 60 is one second. The world steps first, then every spawned
        // entity animates, then the enemy itself. update runs only on frames where canCollide with
        // the player returns true.
        for (int i = 0; i < n; i++) {
            world.step(1 / 60f, 6, 2);
            for (Entity o : entities) o.animate(1 / 60f);
            e.animate(1 / 60f);
            if (e.canCollide(player, world, entities)) e.update(world, entities);
        }
    }

    /**
     * Enemy body: a dynamic box with half sizes 0.4 by 0.4, tagged "enemy".
     */
    Body enemyBody(float x, float y) {
        return body(world, DynamicBody, x, y, 0.4f, 0.4f, "enemy", false);
    }

    @Test
    public void patrolReversesEveryPeriod() {
        // After 30 frames (0.5 s) the mouse still moves at +2. After 70 frames (about 1.17 s) it
        // has turned to -2. The player waits 5 units above the enemy's line.
        MouseEnemy mouse = new MouseEnemy(enemyBody(0, 0), 40, 40, 0);
        mouse.spawn(2, 1, null);
        player.setTransform(-20, 5, 0);
        frames(mouse, 30);
        assertEquals(2f, mouse.body.getLinearVelocity().x, 0.01f);
        frames(mouse, 40);
        assertEquals(-2f, mouse.body.getLinearVelocity().x, 0.01f);
    }

    @Test
    public void batSwoopsAtTheBallInRange() {
        // The bat starts at (0, 3) and the ball is at (-3, 0). After two frames its speed must be
        // 3 and both velocity components negative, so it heads down and left toward the ball.
        Bat bat = new Bat(enemyBody(0, 3), 40, 40);
        bat.launch(-2, 0, 1, null);
        player.setTransform(-3, 0, 0);
        frames(bat, 2);
        com.badlogic.gdx.math.Vector2 v = bat.body.getLinearVelocity();
        assertEquals(3f, v.len(), 0.01f);
        assertTrue(v.x < 0 && v.y < 0);
    }

    @Test
    public void squirrelThrowsAnAcornThatFliesAlmostLevel() {
        // Gravity of -10 is restored, but the squirrel and the player have gravity scale 0. So
        // only the thrown acorn can fall. After 60 frames (1 s) there must be exactly one entity,
        // flagged as a projectile, moving left faster than 5 and falling slower than 1.
        Squirrel squirrel = new Squirrel(enemyBody(0, 0), 40, 40);
        squirrel.canThrow = true;
        squirrel.launch(-2, 0, 1, null);
        world.setGravity(new com.badlogic.gdx.math.Vector2(0, -10));
        squirrel.body.setGravityScale(0);
        player.setGravityScale(0);
        player.setTransform(-7, 0, 0);
        frames(squirrel, 60);
        assertEquals(1, entities.size);
        Body acorn = entities.get(0).body;
        assertTrue(entities.get(0).projectile);
        assertTrue(acorn.getLinearVelocity().x < -5);
        assertTrue(acorn.getLinearVelocity().y > -1);
    }

    @Test
    public void zombieDiesLeavingObstacles() {
        // kill() must add exactly 4 bodies to the world and mark the zombie dead.
        Zombie zombie = new Zombie(enemyBody(0, 0), 40, 40, 0, 1);
        zombie.launch(2, 0, 1, null);
        int before = world.getBodyCount();
        zombie.kill();
        assertTrue(zombie.dead);
        assertEquals(before + 4, world.getBodyCount());
    }

    @Test
    public void ghostTriplesItsSpeedWhenItSeesTheBall() {
        // Launched at -3 with the ball 3 units to its left, the ghost must reach -9, which is 3 ×
        // -3.
        HauntedGhost ghost = new HauntedGhost(enemyBody(0, 0), 40, 40);
        ghost.launch(-3, 0, 1, null);
        player.setTransform(-3, 0, 0);
        frames(ghost, 2);
        assertEquals(-9f, ghost.body.getLinearVelocity().x, 0.01f);
    }

    @Test
    public void hedgehogPatrolsBackAndForth() {
        // Same timing as the mouse test: +2 after 30 frames, -2 after 70. Here the player stays
        // far away at x = -20.
        app.melletia.enemy.Hedgehog hedgehog = new app.melletia.enemy.Hedgehog(enemyBody(0, 0), 40, 40);
        hedgehog.launch(2, 1);
        frames(hedgehog, 30);
        assertEquals(2f, hedgehog.body.getLinearVelocity().x, 0.01f);
        frames(hedgehog, 40);
        assertEquals(-2f, hedgehog.body.getLinearVelocity().x, 0.01f);
    }

    @Test
    public void spiderBitesTheBallBesideItAndLeapsAtIt() {
        // The ball sits 1 unit to the spider's right. After 3 frames the animation must be "bite"
        // and the horizontal velocity 1.
        SpiderEnemy spider = new SpiderEnemy(enemyBody(0, 0), 40, 40);
        spider.launch(2, 0, 1, null);
        player.setTransform(1, 0, 0);
        frames(spider, 3);
        assertEquals("bite", spider.sprite.getAnimation().name);
        assertEquals(1f, spider.body.getLinearVelocity().x, 0.01f);
    }

    @Test
    public void bossSpiderHitBesideTheBallRecoversAndCanBeHitAgain() {
        // With the ball 1 unit to its left, the freshly launched boss can't attack and is hidden.
        // It must become visible again within 90 frames (1.5 s).
        SpiderBoss boss = new SpiderBoss(enemyBody(0, 0), 50, 40);
        boss.launch(-8, 0, 5, null);
        player.setTransform(-1, 0, 0);
        assertFalse(boss.canAttack(player));
        assertFalse(boss.isVisible());
        frames(boss, 90);
        assertTrue(boss.isVisible());
    }
}
