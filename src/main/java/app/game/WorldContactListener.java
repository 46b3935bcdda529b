/*
 * Box2D contact listener that sorts fixtures by their string user data and turns contacts into
 * state for other code to read. That state is the ground and grass contact counts, one pending
 * bounce velocity, and lists of bodies in water, bodies to destroy, stomped bodies and trigger
 * events. beginContact, preSolve and endContact each try their rules with fixture B first and,
 * only if no rule claims the pair, again with A first; for the A-first try the normal is negated,
 * so it always points from the second fixture toward the first. The destroyed, stomped and trigger
 * lists only grow here and are emptied through the clear methods. preSolve disables contacts with
 * lamps and one-way platforms.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.Map;

import com.strict.mkenin.melletia.MelleTiaGame;

import app.melletia.enemy.Trigger;
import app.melletia.enemy.Mousetrap;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.WalkingEnemy;
import app.melletia.enemy.WaterTile;

/**
 * Contact listener which tracks ground and grass contacts, water overlaps,
 * bodies to destroy, stomped bodies and trigger events.
 **/

public class WorldContactListener implements ContactListener {
    // ground sensor
    private int groundContacts = 0;
    /**
     * Counts the grass fixtures the player touches from above and is kept in step with
     * grassFixtures, so each fixture is counted once.
     */
    private int grassContacts = 0;
    /**
     * Normal of the latest grass contact that was counted, copied by component rather than kept as
     * a reference to the contact's vector.
     */
    private Vector2 grassNormal = new Vector2();

    // bounce request
    private boolean bounceRequested = false;
    /**
     * Holds a copy of the latest requested bounce; a later request before clearBounceRequest
     * overwrites it.
     */
    private Vector2 bounceVelocity = new Vector2(0, 0);

    //data sets
    private Array<Body> waterBodies = new Array<Body>();
    /**
     * Box2D does not allow bodies to be destroyed inside a contact callback while the world steps,
     * so they are collected here instead.
     */
    private Array<Body> destroyedBodies = new Array<Body>();
    private Array<Body> stompedBodies = new Array<Body>();
    /**
     * A leave decrements groundContacts only when its fixture is listed here, so contacts that
     * began before clearGroundState cannot push the count below zero.
     */
    private Array<Fixture> groundFixtures = new Array<Fixture>();
    private Array<Fixture> grassFixtures = new Array<Fixture>();
    private Array<TriggerEvent> triggerEvents = new Array<TriggerEvent>();

    MelleTiaGame game;
    /**
     * Read only by the trigger rule, to find the one body a trigger waits for.
     */
    Map<Integer, Body> bodiesById;

    public WorldContactListener(MelleTiaGame game, Map<Integer, Body> bodiesById) {
        super();
        this.game = game;
        this.bodiesById = bodiesById;
    }

    /**
     * Scans by identity, so a body stomped through several contacts is listed once.
     */
    private void markStomped(Body body) {
        // adds the body only if it is not in the list yet
        for (Body stomped : stompedBodies) {
            if (stomped == body) {
                return;
            }
        }

        stompedBodies.add(body);
    }

    public static class TriggerEvent {
        public Trigger trigger;
        public Body body;

        TriggerEvent(Trigger trigger, Body body) {
            this.trigger = trigger;
            this.body = body;
        }
    }

    public Array<Body> getWaterBodies() {
        return waterBodies;
    }

    public boolean isOnGround() {
        return groundContacts > 0;
    }

    public boolean isOnGrass() {
        return grassContacts > 0;
    }

    public void clearBounceRequest() {
        bounceRequested = false;
    }

    /**
     * set copies the values, so negating or scaling the contact normal afterwards leaves the
     * stored bounce unchanged.
     */
    void requestBounce(Vector2 velocity) {
        bounceRequested = true;
        bounceVelocity.set(velocity);
    }

    public boolean isBounceRequested() {
        return bounceRequested;
    }

    /**
     * Box2D enables contacts again at each step, so disabling one here lasts only for the current
     * step and is repeated while the fixtures touch.
     */
    @Override
    public void preSolve(Contact contact, Manifold manifold) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null) {
            return;
        }

        // Box2D's world normal points from fixture A to fixture B, so for the B-first try it
        // points from the second argument toward the first.
        Vector2 collisionVector = contact.getWorldManifold().getNormal();

        if (handleSolidPair(b, a, collisionVector)) {
            contact.setEnabled(false);
            return;
        }

        // scl negates the vector in place, so the A-first try also gets a normal that points from
        // its second argument toward its first.
        collisionVector = collisionVector.scl(-1);

        if (handleSolidPair(a, b, collisionVector)) {
            contact.setEnabled(false);
        }
    }

    /**
     * Runs the leave rules (water, foot, player) with b as the first fixture, and only if none
     * matched retries with a first.
     */
    @Override
    public void endContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null) {
            return;
        }

        // If the B-first try claims the pair, the A-first try is skipped, so a pair such as water
        // and foot is handled from one side only.
        if (handleLeavePair(b, a)) {
            return;
        }

        handleLeavePair(a, b);
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    @Override
    public void beginContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null) {
            return;
        }

        Vector2 collisionVector = contact.getWorldManifold().getNormal();

        if (handleEnterPair(b, a, collisionVector)) {
            return;
        }

        // scl(-1) flips the manifold normal in place before the A-first try.
        handleEnterPair(a, b, collisionVector.scl(-1));
    }

    /**
     * Forgets every counted ground contact; the later endContact calls for those fixtures find
     * nothing listed and leave the count at zero.
     */
    public void clearGroundState() {
        groundContacts = 0;
        groundFixtures.clear();
    }

    boolean handleAmmoContact(Fixture ammo, Fixture other, Vector2 collisionVector) {
        if (!ammo.getUserData().equals("ammo") || other.getUserData().equals("foot")) {
            return false;
        }

        // Together with the -0.8 factor in handlePlayerContact, this gives the same bounce, 0.8 of
        // the normal pointing from the player toward the ammo, whichever fixture comes first.
        if (other.getUserData().equals("player")) {
            // Bounce at 80% of the normal, in the normal's direction; a normal of (0, 1) gives (0,
            // 0.8). cpy() is used first so the normal is not scaled in place.
            requestBounce(collisionVector.cpy().scl(0.8f));
        }

        if (!destroyedBodies.contains(ammo.getBody(), true)) {
            destroyedBodies.add(ammo.getBody());
        }

        return true;
    }

    /**
     * Order matters: a pair whose first fixture is a trigger stops at the trigger rule, and
     * handlePlayerContact claims every player-first pair except those with a trigger, so the ammo,
     * enemy and foot rules only see pairs whose first fixture is not the player.
     */
    boolean handleEnterPair(Fixture a, Fixture b, Vector2 collisionVector) {
        if (handleTriggerContact(a, b)) {
            return true;
        }

        if (handleWaterEnter(a, b)) {
            return true;
        }

        if (handlePlayerContact(a, b, collisionVector)) {
            return true;
        }

        if (handleAmmoContact(a, b, collisionVector)) {
            return true;
        }

        if (handleEnemyContact(a, b, collisionVector)) {
            return true;
        }

        if (handleFootEnter(a, b)) {
            return true;
        }

        return false;
    }

    /**
     * A pair no rule claims, such as two plain solid fixtures, makes endContact run the rules
     * again with the fixtures swapped.
     */
    boolean handleLeavePair(Fixture a, Fixture b) {
        if (handleWaterLeave(a, b)) {
            return true;
        }

        if (handleFootLeave(a, b)) {
            return true;
        }

        if (handlePlayerLeave(a, b)) {
            return true;
        }

        return false;
    }

    /**
     * Claims every pair whose first fixture is the foot, even when nothing changes, so the swapped
     * try never runs for it.
     */
    boolean handleFootLeave(Fixture foot, Fixture other) {
        if (!foot.getUserData().equals("foot")) {
            return false;
        }

        if (other.getUserData().equals("jump")) {
            // Only listed fixtures are decremented, which skips trigger and water contacts that
            // were never counted on enter.
            if (groundFixtures.contains(other, true)) {
                groundContacts--;
                groundFixtures.removeValue(other, true);
            }
        } else if (!other.getUserData().equals("trigger") && !other.getUserData().equals("water")) {
            if (groundFixtures.contains(other, true)) {
                groundContacts--;
                groundFixtures.removeValue(other, true);
            }
        }

        return true;
    }

    boolean handlePlayerLeave(Fixture player, Fixture other) {
        if (!player.getUserData().equals("player")) {
            return false;
        }

        // Grass is looked up by fixture rather than by tag, so only grass contacts that were
        // counted on enter, from above, are undone.
        if (grassFixtures.contains(other, true)) {
            grassContacts--;
            grassFixtures.removeValue(other, true);
        }

        // The player's jump contact was listed without raising groundContacts, so leaving it only
        // removes it from the list.
        if (other.getUserData().equals("jump")) {
            if (groundFixtures.contains(other, true)) {
                groundFixtures.removeValue(other, true);
            }
        } else if (other.getUserData().equals("water")) {
            // removeValue drops one occurrence of each body, undoing the pair of entries that the
            // enter rule added.
            waterBodies.removeValue(player.getBody(), true);
            waterBodies.removeValue(other.getBody(), true);
        }

        return true;
    }

    boolean handleWaterLeave(Fixture water, Fixture other) {
        if (!water.getUserData().equals("water")) {
            return false;
        }

        // Water overlapping level geometry or the foot sensor is not tracked; any other body
        // leaving the water is dropped from waterBodies along with the water body.
        if (!other.getUserData().equals("grass") && !other.getUserData().equals("ground") && !other.getUserData().equals("foot")) {
            waterBodies.removeValue(water.getBody(), true);
            waterBodies.removeValue(other.getBody(), true);
        }

        return true;
    }

    boolean handleEnemyContact(Fixture a, Fixture b, Vector2 collisionVector) {
        // A saw touching an enemy or spider destroys the other body outright when its user data is
        // not a WalkingEnemy; a WalkingEnemy is destroyed if it cannot be hit or if canAttack
        // accepts the saw's body.
        if (a.getUserData().equals("pila") && (b.getUserData().equals("enemy") || b.getUserData().equals("spider"))) {
            if (!(b.getBody().getUserData() instanceof WalkingEnemy)) {
                destroyedBodies.add(b.getBody());
                return true;
            }
            WalkingEnemy enemy = (WalkingEnemy) b.getBody().getUserData();

            if (!enemy.canBeHit()) {
                destroyedBodies.add(b.getBody());
            } else if (enemy.canAttack(a.getBody())) {
                destroyedBodies.add(b.getBody());
            }

            return true;
        }

        // A player or a saw is left to its own rule, which beginContact tries with the pair swapped.
        if (a.getUserData().equals("enemy") && !b.getUserData().equals("player") && !b.getUserData().equals("pila")) {
            if (b.getUserData().equals("spike")) {
                SpikeTrap trap = (SpikeTrap) b.getBody().getUserData();

                if (trap.isExtended()) {
                    // angle between the spike direction and the contact normal, in degrees
                    float angle = (float) Math.atan2(trap.getOffset().crs(collisionVector),
                            trap.getOffset().dot(collisionVector)) * MathUtils.radiansToDegrees;

                    // The normal points from the spike toward the enemy. With an offset of (0, 1),
                    // a normal of (0, 1) gives cross 0, dot 1 and 0 degrees, which kills; a normal
                    // of (1, 0) gives cross -1, dot 0 and -90 degrees, which does not.
                    if (Math.abs(angle) < 60) {
                        if (a.getBody().getUserData() instanceof WalkingEnemy) {
                            WalkingEnemy enemy = (WalkingEnemy) a.getBody().getUserData();

                            if (!enemy.canBeHit()) {
                                destroyedBodies.add(a.getBody());
                            } else if (enemy.canAttack(b.getBody())) {
                                destroyedBodies.add(a.getBody());
                            }
                        } else {
                            destroyedBodies.add(a.getBody());
                        }
                    }
                }
            } else {
                float massA = a.getBody().getMass();
                float massB = b.getBody().getMass();

                // A dynamic enemy is crushed by a body of more than twice its mass: mass 1 against
                // 2.5 dies, against exactly 2 it does not. Box2D static bodies report zero mass,
                // so static geometry never crushes.
                if (a.getBody().getType() == BodyDef.BodyType.DynamicBody && massB > massA * 2) {
                    if (!destroyedBodies.contains(a.getBody(), true)) {
                        destroyedBodies.add(a.getBody());
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A mousetrap that is not dead springs when the foot touches it and requests an upward bounce
     * of (0, 5) instead of counting as ground.
     */
    boolean handleFootEnter(Fixture foot, Fixture other) {
        if (!foot.getUserData().equals("foot")) {
            return false;
        }

        // Landing on a jump fixture counts as ground and marks both bodies stomped, unless the
        // foot's body is already listed from an earlier stomp.
        if (other.getUserData().equals("jump")) {
            groundContacts++;
            groundFixtures.add(other);

            if (!stompedBodies.contains(foot.getBody(), true)) {
                markStomped(other.getBody());
                markStomped(foot.getBody());
            }
        } else if (!other.getUserData().equals("trigger") && !other.getUserData().equals("water")) {
            if (other.getUserData().equals("mousetrap")) {
                Mousetrap mousetrap = (Mousetrap) other.getBody().getUserData();

                if (!mousetrap.dead) {
                    mousetrap.trigger();
                    requestBounce(new Vector2(0, 5f));
                    return true;
                }
            }

            // Every other tag except trigger and water counts as ground, a dead mousetrap
            // included.
            groundContacts++;
            groundFixtures.add(other);
        }

        return true;
    }

    /**
     * True disables the contact. It holds for any non-player fixture, for a player that is not
     * falling, and for a normal with y above 0.6, which points from the player up to the platform,
     * meaning the player is below it.
     */
    boolean isOnlyUpBlocked(Fixture a, Fixture b, Vector2 collisionVector) {
        return a.getUserData() != null && a.getUserData().equals("onlyup")
            && (b.getUserData() == null || !b.getUserData().equals("player") || !(b.getBody().getLinearVelocity().y < 0) || collisionVector.y > 0.6f);
    }

    /**
     * Claims every player-first pair except those with a trigger, and returns true even for
     * unknown tags. collisionVector points from the other fixture toward the player.
     */
    boolean handlePlayerContact(Fixture player, Fixture other, Vector2 collisionVector) {
        // A trigger is left to the trigger rule, which beginContact tries with the pair swapped.
        if (!player.getUserData().equals("player") || other.getUserData().equals("trigger")) {
            return false;
        }

        // The jump fixture is listed for handlePlayerLeave, but groundContacts is left to the foot
        // sensor.
        if (other.getUserData().equals("jump")) {
            groundFixtures.add(other);

            if (!stompedBodies.contains(player.getBody(), true)) {
                markStomped(other.getBody());
                markStomped(player.getBody());
            }

            return true;
        }

        if (other.getUserData().equals("water")) {
            // The check is on the player body only, so once the player is listed, another water
            // fixture adds nothing.
            if (!waterBodies.contains(player.getBody(), true)) {
                waterBodies.add(other.getBody());
                waterBodies.add(player.getBody());
            }

            return true;
        }

        if (other.getUserData().equals("spike")) {
            SpikeTrap trap = (SpikeTrap) other.getBody().getUserData();

            if (trap.isExtended()) {
                // angle between the spike direction and the contact normal, in degrees
                float angle = (float) Math.atan2(trap.getOffset().crs(collisionVector), trap.getOffset().dot(collisionVector))
                    * MathUtils.radiansToDegrees;

                if (Math.abs(angle) < 60) {
                    requestBounce(collisionVector);
                }
            }

            return true;
        }

        if (other.getUserData().equals("moneta")) {
            if (!destroyedBodies.contains(other.getBody(), true)) destroyedBodies.add(other.getBody());
            return true;
        }

        // The bounce follows the normal, which points from the hazard toward the player, so it
        // pushes the player away from it.
        if (other.getUserData().equals("shipi") || other.getUserData().equals("pila")) {
            requestBounce(collisionVector);
            return true;
        }

        if (other.getUserData().equals("ammo")) {
            if (!destroyedBodies.contains(other.getBody(), true)) {
                destroyedBodies.add(other.getBody());
            }

            requestBounce(collisionVector.cpy().scl(-0.8f));
            return true;
        }

        if (other.getUserData().equals("grass")) {
            // A y above 0.6 means the player is on top of the grass. A slope normal of (0.5, 0.87)
            // counts, while a wall normal of (1, 0) does not.
            if (collisionVector.y > 0.6f) {
                grassNormal.x = collisionVector.x;
                grassNormal.y = collisionVector.y;

                if (!grassFixtures.contains(other, true)) {
                    grassContacts++;
                    grassFixtures.add(other);
                }
            }

            return true;
        }

        // While the ball is transitioning, a boss that cannot be hit bounces the player and one
        // that can be hit is destroyed if canAttack accepts. Otherwise the player bounces off a
        // boss that cannot be hit or that faces right.
        if (other.getUserData().equals("ejikboss")) {
            PlayerBall ball = (PlayerBall) player.getBody().getUserData();

            if (ball != null) {
                if (ball.isTransitioning()) {
                    WalkingEnemy enemy = (WalkingEnemy) other.getBody().getUserData();

                    if (!enemy.canBeHit()) {
                        requestBounce(collisionVector);
                    } else if (enemy.canAttack(player.getBody())) {
                        destroyedBodies.add(other.getBody());
                    }
                } else {
                    WalkingEnemy enemy = (WalkingEnemy) other.getBody().getUserData();

                    if (!enemy.canBeHit() || enemy.isFacingRight()) {
                        requestBounce(collisionVector);
                    }
                }
            }

            return true;
        }

        if (other.getUserData().equals("enemy")) {
            PlayerBall ball = (PlayerBall) player.getBody().getUserData();

            if (ball != null) {
                if (ball.isTransitioning()) {
                    destroyedBodies.add(other.getBody());
                } else {
                    requestBounce(collisionVector);
                }
            }

            return true;
        }

        if (other.getUserData().equals("zombie") || other.getUserData().equals("spider")) {
            PlayerBall ball = (PlayerBall) player.getBody().getUserData();
            WalkingEnemy enemy = (WalkingEnemy) other.getBody().getUserData();

            // An invisible enemy or a player without a PlayerBall changes nothing, yet the pair is
            // still claimed.
            if (ball != null && enemy.isVisible()) {
                boolean hitLands = true;

                if (ball.isTransitioning()) {
                    // A transitioning hit lands from above (normal y over 0.6) or from behind: the
                    // player left of an enemy not facing left, or right of one facing left. A hit
                    // from the front bounces the player instead.
                    if (!(collisionVector.y > 0.6f
                        || (player.getBody().getPosition().x < other.getBody().getPosition().x && !enemy.facingLeft)
                        || (player.getBody().getPosition().x > other.getBody().getPosition().x && enemy.facingLeft))) {
                        hitLands = false;
                        requestBounce(collisionVector);
                    }

                    if (hitLands) {
                        if (!enemy.canBeHit()) {
                            destroyedBodies.add(other.getBody());
                        } else if (enemy.canAttack(player.getBody())) {
                            destroyedBodies.add(other.getBody());
                        }
                    } else {
                        requestBounce(collisionVector);
                    }
                } else {
                    requestBounce(collisionVector);
                }
            }

            return true;
        }

        return true;
    }

    boolean handleLampContact(Fixture player, Fixture other) {
        if (player.getUserData().equals("player") && other.getUserData().equals("lamp")) {
            destroyedBodies.add(other.getBody());
            return true;
        }

        return false;
    }

    /**
     * Called from preSolve; a true result makes the caller disable the contact for this step.
     */
    boolean handleSolidPair(Fixture player, Fixture other, Vector2 collisionVector) {
        if (handleLampContact(player, other)) {
            return true;
        }

        if (isOnlyUpBlocked(player, other, collisionVector)) {
            return true;
        }

        return false;
    }

    boolean handleTriggerContact(Fixture trigger, Fixture other) {
        if (!trigger.getUserData().equals("trigger")) {
            return false;
        }

        // Foot and shipi fixtures fire no trigger event but still claim the pair, so the swapped
        // try does not run.
        if (other.getUserData().equals("foot") || other.getUserData().equals("shipi")) {
            return true;
        }

        Trigger state = (Trigger) trigger.getBody().getUserData();

        // A contactBodyId below zero fires for any body. Zero or above fires only for the body with
        // that id in bodiesById, and zero with no such entry fires for the player ball.
        if (state.contactBodyId >= 0) {
            if (bodiesById.containsKey(state.contactBodyId)) {
                if (other.getBody() == bodiesById.get(state.contactBodyId)) {
                    triggerEvents.add(new TriggerEvent((Trigger) trigger.getBody().getUserData(), other.getBody()));
                }
            } else if (state.contactBodyId == 0 && other.getBody().getUserData() instanceof PlayerBall) {
                triggerEvents.add(new TriggerEvent((Trigger) trigger.getBody().getUserData(), other.getBody()));
            }
        } else {
            triggerEvents.add(new TriggerEvent((Trigger) trigger.getBody().getUserData(), other.getBody()));
        }

        return true;
    }

    boolean handleWaterEnter(Fixture water, Fixture other) {
        if (!water.getUserData().equals("water")) {
            return false;
        }

        // Grass, ground and foot fixtures overlapping water are not recorded.
        if (!other.getUserData().equals("grass") && !other.getUserData().equals("ground") && !other.getUserData().equals("foot")) {
            WaterTile waterTile = (WaterTile) water.getBody().getUserData();

            // The check is on the other body, so a body is added once even across several water
            // fixtures, and each new body also adds one entry for the water body.
            if (!waterBodies.contains(other.getBody(), true)) {
                waterBodies.add(water.getBody());
                waterBodies.add(other.getBody());
            }
        }

        return true;
    }

    /** Empties everything the listener holds, before its world is disposed. */
    public void clear() {
        clearGroundState();
        grassContacts = 0;
        grassFixtures.clear();
        bounceRequested = false;
        waterBodies.clear();
        destroyedBodies.clear();
        stompedBodies.clear();
        triggerEvents.clear();
    }

    public void clearTriggers() {
        triggerEvents.clear();
    }

    /**
     * Returns the live list, which only clear empties.
     */
    public Array<Body> getDestroyedBodies() {
        return destroyedBodies;
    }

    public Array<Body> getStompedBodies() {
        return stompedBodies;
    }

    public Vector2 getBounceVelocity() {
        return bounceVelocity;
    }

    public Vector2 getGrassNormal() {
        return grassNormal;
    }

    public Array<TriggerEvent> getTriggerEvents() {
        return triggerEvents;
    }
}
