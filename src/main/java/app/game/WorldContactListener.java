package app.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.Map;

import com.strict.mkenin.melletia.MelleTiaGame;

import k1.m_2;

import app.melletia.enemy.AnimState;
import app.melletia.enemy.Mousetrap;
import app.melletia.enemy.PlayerBall;
import app.melletia.enemy.SpikeTrap;
import app.melletia.enemy.WalkingEnemy;
import app.melletia.enemy.WaterTile;

/**
 * Contact listener which tracks ground and grass contacts, water overlaps,
 * bodies to destroy, stomped bodies and trigger events.
 **/

public class WorldContactListener implements p1.a_2 {
    // ground sensor
    private int groundContacts = 0;
    /**
     * Counts grass fixtures touched by the player from above; each fixture is counted once through
     * grassFixtures, so isOnGrass holds while the count is above zero.
     */
    private int grassContacts = 0;
    private m_2 grassNormal = new m_2();

    // bounce request
    private boolean bounceRequested = false;
    /**
     * Holds a reference to the vector passed to requestBounce, not a copy, so a caller reusing
     * that vector changes the stored velocity.
     */
    private m_2 bounceVelocity = new m_2(0, 0);

    //data sets
    private v1.a_2<Body> waterBodies = new v1.a_2<Body>();
    /**
     * Bodies queued for removal; some paths check for duplicates before adding and others do not,
     * so a body can appear more than once.
     */
    private v1.a_2<Body> destroyedBodies = new v1.a_2<Body>();
    private v1.a_2<Body> stompedBodies = new v1.a_2<Body>();
    private v1.a_2<Fixture> groundFixtures = new v1.a_2<Fixture>();
    private v1.a_2<Fixture> grassFixtures = new v1.a_2<Fixture>();
    private v1.a_2<TriggerEvent> triggerEvents = new v1.a_2<TriggerEvent>();

    MelleTiaGame game;
    Map<Integer, Body> bodiesById;

    public WorldContactListener(MelleTiaGame game, Map<Integer, Body> bodiesById) {
        super();
        this.game = game;
        this.bodiesById = bodiesById;
    }

    /**
     * Keeps stompedBodies free of duplicates by identity comparison; the scan is linear in the
     * list size.
     */
    private void markStomped(Body body) {
        // adds the body only if it is not in the list yet
        for (Body stomped : stompedBodies) {
            if (stomped == body) {
                return;
            }
        }

        stompedBodies.b(body);
    }

    public static class TriggerEvent {
        public AnimState trigger;
        public Body body;

        TriggerEvent(AnimState trigger, Body body) {
            this.trigger = trigger;
            this.body = body;
        }
    }

    public v1.a_2<Body> getWaterBodies() {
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

    void requestBounce(m_2 velocity) {
        bounceRequested = true;
        bounceVelocity = velocity;
    }

    public boolean isBounceRequested() {
        return bounceRequested;
    }

    /**
     * Runs before the solver: the pair is tried with b first, then with a, and the normal is
     * negated for the second try so it always points as seen from the fixture passed first.
     */
    @Override
    public void a(Contact contact, Manifold manifold) {
        Fixture a = contact.a();
        Fixture b = contact.b();

        // Fixtures without user data take part in no rule, so the contact is left as it is.
        if (a == null || b == null || a.e() == null || b.e() == null) {
            return;
        }

        m_2 collisionVector = contact.c().a();

        if (handleSolidPair(b, a, collisionVector)) {
            // Disabling the contact keeps the solver from pushing the bodies apart; it lasts for
            // this step only, so the check repeats every step.
            contact.d(false);
            return;
        }

        collisionVector = collisionVector.k(-1);

        if (handleSolidPair(a, b, collisionVector)) {
            contact.d(false);
        }
    }

    /**
     * Unlike the other callbacks, this one runs the foot-leave, player-leave and water rules, so
     * it mirrors the end-of-contact handler with the roles swapped.
     */
    @Override
    public void b(Contact contact) {
        Fixture a = contact.a();
        Fixture b = contact.b();

        if (a == null || b == null || a.e() == null || b.e() == null) {
            return;
        }

        // Stops after the first ordering that matches, so a pair matching both orderings is
        // handled only once.
        if (handleBeginPair(b, a)) {
            return;
        }

        handleBeginPair(a, b);
    }

    @Override
    public void c(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Runs the entry rules (triggers, water, player, ammo, enemy, foot) with b as the first
     * fixture, and only if none matched retries with a first and the normal negated.
     */
    @Override
    public void d(Contact contact) {
        Fixture a = contact.a();
        Fixture b = contact.b();

        if (a == null || b == null || a.e() == null || b.e() == null) {
            return;
        }

        m_2 collisionVector = contact.c().a();

        if (handleEndPair(b, a, collisionVector)) {
            return;
        }

        handleEndPair(a, b, collisionVector.k(-1));
    }

    /**
     * Resets grounding in full, for example on respawn, without waiting for the matching leave
     * callbacks.
     */
    public void clearGroundState() {
        groundContacts = 0;
        groundFixtures.clear();
    }

    boolean handleAmmoContact(Fixture ammo, Fixture other, m_2 collisionVector) {
        // Contacts with the foot sensor are ignored, so ammo touching a foot neither bounces nor
        // is destroyed.
        if (!ammo.e().equals("ammo") || other.e().equals("foot")) {
            return false;
        }

        if (other.e().equals("player")) {
            // Bounce at 80% of the normal, in the normal's direction; a normal of (0, 1) gives (0,
            // 0.8). c() is used first so the normal is not scaled in place.
            requestBounce(collisionVector.c().k(0.8f));
        }

        if (!destroyedBodies.g(ammo.a(), true)) {
            destroyedBodies.b(ammo.a());
        }

        return true;
    }

    boolean handleEndPair(Fixture a, Fixture b, m_2 collisionVector) {
        // Order matters: the first handler that accepts the pair wins, so a trigger or water
        // fixture never reaches the player or foot rules.
        if (handleTriggerContact(a, b)) {
            return true;
        }

        if (handleWaterEnd(a, b)) {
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

    boolean handleBeginPair(Fixture a, Fixture b) {
        if (handleWaterBegin(a, b)) {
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
     * A foot only leaves what it entered: the counter drops only for fixtures in groundFixtures,
     * so it cannot go below the number of tracked contacts.
     */
    boolean handleFootLeave(Fixture foot, Fixture other) {
        if (!foot.e().equals("foot")) {
            return false;
        }

        if (other.e().equals("jump")) {
            if (groundFixtures.g(other, true)) {
                groundContacts--;
                groundFixtures.r(other, true);
            }
        } else if (!other.e().equals("trigger") && !other.e().equals("water")) {
            if (groundFixtures.g(other, true)) {
                groundContacts--;
                groundFixtures.r(other, true);
            }
        }

        return true;
    }

    boolean handlePlayerLeave(Fixture player, Fixture other) {
        if (!player.e().equals("player")) {
            return false;
        }

        // Undoes the grass count only for fixtures counted on entry, keeping grassContacts equal
        // to the size of grassFixtures.
        if (grassFixtures.g(other, true)) {
            grassContacts--;
            grassFixtures.r(other, true);
        }

        if (other.e().equals("jump")) {
            if (groundFixtures.g(other, true)) {
                groundFixtures.r(other, true);
            }
        } else if (other.e().equals("water")) {
            waterBodies.r(player.a(), true);
            waterBodies.r(other.a(), true);
        }

        return true;
    }

    boolean handleWaterBegin(Fixture water, Fixture other) {
        if (!water.e().equals("water")) {
            return false;
        }

        // Water overlapping level geometry is not tracked; any other body leaving the water is
        // dropped from waterBodies along with the water body.
        if (!other.e().equals("grass") && !other.e().equals("ground")) {
            waterBodies.r(water.a(), true);
            waterBodies.r(other.a(), true);
        }

        return true;
    }

    boolean handleEnemyContact(Fixture a, Fixture b, m_2 collisionVector) {
        if (a.e().equals("pila") && (b.e().equals("enemy") || b.e().equals("spider"))) {
            WalkingEnemy ball = (WalkingEnemy) b.a().o();

            if (!ball.canBeHit()) {
                destroyedBodies.b(b.a());
            } else if (ball.canAttack(a.a())) {
                destroyedBodies.b(b.a());
            }

            return true;
        }

        if (a.e().equals("enemy")) {
            if (b.e().equals("spike")) {
                SpikeTrap trap = (SpikeTrap) b.a().o();

                if (trap.isExtended()) {
                    // angle between the spike direction and the contact normal, in degrees
                    float angle = (float) Math.atan2(trap.getOffset().d(collisionVector),
                            trap.getOffset().e(collisionVector)) * 57.295776f;

                    // The spike hurts only when the contact is within 60 degrees of the spike's
                    // facing; side contacts are ignored.
                    if (Math.abs(angle) < 60) {
                        if (a.a().o() instanceof WalkingEnemy) {
                            WalkingEnemy ball = (WalkingEnemy) a.a().o();

                            if (!ball.canBeHit()) {
                                destroyedBodies.b(a.a());
                            } else if (ball.canAttack(b.a())) {
                                destroyedBodies.b(a.a());
                            }
                        } else {
                            destroyedBodies.b(a.a());
                        }
                    }
                }
            } else {
                float massA = a.a().k();
                float massB = b.a().k();

                // A dynamic enemy is crushed by a body more than twice its mass; for example, a
                // mass of 1 is destroyed by a mass of 2.5 but not by a mass of 2.
                if (a.a().n() == BodyDef.BodyType.DynamicBody && massB > massA * 2) {
                    if (!destroyedBodies.g(a.a(), true)) {
                        destroyedBodies.b(a.a());
                    }
                }
            }

            return true;
        }

        return false;
    }

    boolean handleFootEnter(Fixture foot, Fixture other) {
        if (!foot.e().equals("foot")) {
            return false;
        }

        if (other.e().equals("jump")) {
            groundContacts++;
            groundFixtures.b(other);

            // The stomp is recorded once per stomping body; later contacts while it is already
            // stomped add nothing.
            if (!stompedBodies.g(foot.a(), true)) {
                markStomped(other.a());
                markStomped(foot.a());
            }
        } else if (!other.e().equals("trigger") && !other.e().equals("water")) {
            if (other.e().equals("mousetrap")) {
                Mousetrap mousetrap = (Mousetrap) other.a().o();

                // A mousetrap fires once: the first foot contact springs it and bounces upward
                // without counting as ground, and after that it counts as ground.
                if (!mousetrap.triggered) {
                    mousetrap.trigger();
                    requestBounce(new m_2(0, 5f));
                    return true;
                }
            }

            groundContacts++;
            groundFixtures.b(other);
        }

        return true;
    }

    /**
     * One-way platform: the contact is dropped unless the player is falling (vertical velocity
     * below zero) and hits from above with a normal y of 0.6 or less. Any non-player body passes
     * through.
     */
    boolean isOnlyUpBlocked(Fixture a, Fixture b, m_2 collisionVector) {
        return a.e() != null && a.e().equals("onlyup")
            && (b.e() == null || !b.e().equals("player") || !(b.a().h().c < 0) || collisionVector.c > 0.6f);
    }

    boolean handlePlayerContact(Fixture player, Fixture other, m_2 collisionVector) {
        if (!player.e().equals("player")) {
            return false;
        }

        if (other.e().equals("jump")) {
            groundFixtures.b(other);

            if (!stompedBodies.g(player.a(), true)) {
                markStomped(other.a());
                markStomped(player.a());
            }

            return true;
        }

        if (other.e().equals("water")) {
            if (!waterBodies.g(player.a(), true)) {
                waterBodies.b(other.a());
                waterBodies.b(player.a());
            }

            return true;
        }

        if (other.e().equals("spike")) {
            SpikeTrap trap = (SpikeTrap) other.a().o();

            if (trap.isExtended()) {
                // angle between the spike direction and the contact normal, in degrees
                float angle = (float) Math.atan2(trap.getOffset().d(collisionVector), trap.getOffset().e(collisionVector))
                    * 57.295776f;

                if (Math.abs(angle) < 60) {
                    requestBounce(collisionVector);
                }
            }

            return true;
        }

        if (other.e().equals("shipi") || other.e().equals("pila")) {
            requestBounce(collisionVector);
            return true;
        }

        if (other.e().equals("ammo")) {
            if (!destroyedBodies.g(other.a(), true)) {
                destroyedBodies.b(other.a());
            }

            requestBounce(collisionVector.c().k(-0.8f));
            return true;
        }

        if (other.e().equals("grass")) {
            // Only fairly flat contacts count as grass, where the normal's y is above 0.6 (about
            // 53 degrees or less from vertical).
            if (collisionVector.c > 0.6f) {
                grassNormal.b = collisionVector.b;
                grassNormal.c = collisionVector.c;

                if (!grassFixtures.g(other, true)) {
                    grassContacts++;
                    grassFixtures.b(other);
                }
            }

            return true;
        }

        if (other.e().equals("ejikboss")) {
            PlayerBall ball = (PlayerBall) player.a().o();

            if (ball != null) {
                if (ball.isTransitioning()) {
                    WalkingEnemy enemy = (WalkingEnemy) other.a().o();

                    if (!enemy.canBeHit()) {
                        requestBounce(collisionVector);
                    } else if (enemy.canAttack(player.a())) {
                        destroyedBodies.b(other.a());
                    }
                } else {
                    WalkingEnemy enemy = (WalkingEnemy) other.a().o();

                    // While not transitioning, the player is bounced off the boss if the boss
                    // cannot be hit or faces right.
                    if (!enemy.canBeHit() || enemy.isFacingRight()) {
                        requestBounce(collisionVector);
                    }
                }
            }

            return true;
        }

        if (other.e().equals("enemy")) {
            PlayerBall ball = (PlayerBall) player.a().o();

            if (ball != null) {
                if (ball.isTransitioning()) {
                    destroyedBodies.b(other.a());
                } else {
                    requestBounce(collisionVector);
                }
            }

            return true;
        }

        if (other.e().equals("zombie") || other.e().equals("spider")) {
            PlayerBall ball = (PlayerBall) player.a().o();
            WalkingEnemy enemy = (WalkingEnemy) other.a().o();

            if (ball != null && enemy.isVisible()) {
                boolean abletorun = true;

                if (ball.isTransitioning()) {
                    // A transitioning player hits a zombie or spider only from above or from
                    // behind it; a head-on hit bounces the player instead.
                    if (!(collisionVector.c > 0.6f
                        || (player.a().l().b < other.a().l().b && !enemy.facingLeft)
                        || (player.a().l().b > other.a().l().b && enemy.facingLeft))) {
                        abletorun = false;
                        requestBounce(collisionVector);
                    }

                    if (abletorun) {
                        if (!enemy.canBeHit()) {
                            destroyedBodies.b(other.a());
                        } else if (enemy.canAttack(player.a())) {
                            destroyedBodies.b(other.a());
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

        // Player contacts with unlisted fixtures are still reported as handled, so the foot and
        // ammo rules never see the player fixture.
        return true;
    }

    boolean handleLampContact(Fixture player, Fixture other) {
        if (player.e().equals("player") && other.e().equals("lamp")) {
            destroyedBodies.b(other.a());
            return true;
        }

        return false;
    }

    boolean handleSolidPair(Fixture player, Fixture other, m_2 collisionVector) {
        if (handleLampContact(player, other)) {
            return true;
        }

        if (isOnlyUpBlocked(player, other, collisionVector)) {
            return true;
        }

        return false;
    }

    boolean handleTriggerContact(Fixture trigger, Fixture other) {
        if (!trigger.e().equals("trigger")) {
            return false;
        }

        if (other.e().equals("foot") || other.e().equals("shipi")) {
            return true;
        }

        AnimState state = (AnimState) trigger.a().o();

        // A priority below zero fires for any body. Zero or above fires only for the body with
        // that id in bodiesById, and zero with no such entry fires for the player ball.
        if (state.priority >= 0) {
            if (bodiesById.containsKey(state.priority)) {
                if (other.a() == bodiesById.get(state.priority)) {
                    triggerEvents.b(new TriggerEvent((AnimState) trigger.a().o(), other.a()));
                }
            } else if (state.priority == 0 && other.a().o() instanceof PlayerBall) {
                triggerEvents.b(new TriggerEvent((AnimState) trigger.a().o(), other.a()));
            }
        } else {
            triggerEvents.b(new TriggerEvent((AnimState) trigger.a().o(), other.a()));
        }

        return true;
    }

    boolean handleWaterEnd(Fixture water, Fixture other) {
        if (!water.e().equals("water")) {
            return false;
        }

        if (!other.e().equals("grass") && !other.e().equals("ground") && !other.e().equals("foot")) {
            WaterTile waterTile = (WaterTile) water.a().o();

            // Each pair is added once per body: the check on the other body stops repeated
            // overlaps from piling up duplicates.
            if (!waterBodies.g(other.a(), true)) {
                waterBodies.b(water.a());
                waterBodies.b(other.a());
            }
        }

        return true;
    }

    public void clearTriggers() {
        triggerEvents.clear();
    }

    public v1.a_2<Body> getDestroyedBodies() {
        return destroyedBodies;
    }

    public v1.a_2<Body> getStompedBodies() {
        return stompedBodies;
    }

    public m_2 getBounceVelocity() {
        return bounceVelocity;
    }

    public m_2 getGrassNormal() {
        return grassNormal;
    }

    public v1.a_2<TriggerEvent> getTriggerEvents() {
        return triggerEvents;
    }
}
