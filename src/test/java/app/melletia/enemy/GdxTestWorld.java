/*
 * Sets up, once per JVM, what the enemy tests need: a headless libGDX application, a GL20 proxy
 * standing for a graphics context, Box2D natives, and an AssetManager loaded with the textures and
 * Spriter files the objects use. world() and body() build the physics fixtures the tests work
 * with. start() must run before any test touches assets or Box2D; world() and startScreen() call
 * it first.
 */
package app.melletia.enemy;

import app.game.AssetManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.strict.mkenin.melletia.MelleTiaGame;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** Headless libGDX with a GL that accepts every call, Box2D, and the objects' assets loaded. */
public class GdxTestWorld {

    /**
     * Doubles as the once-only guard: a non-null value means the application, GL and Box2D are
     * already set up.
     */
    static AssetManager assets;

    public static void start() {
        // Later calls only put the cached manager back into MelleTiaGame.assetManager, so a test
        // that replaced it gets the loaded one again, without building a second application.
        if (assets != null) {
            MelleTiaGame.assetManager = assets;
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".prefs-test/";
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        // No real GL context exists here, so every GL20 method is answered by the handler below.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    // For shader compile and program link status queries, writes 1 into the result
                    // buffer at index 0, so shader setup reads success.
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS))
                        ((IntBuffer) args[2]).put(0, 1);
                    // Info logs come back empty.
                    if (name.endsWith("InfoLog")) return "";
                    Class<?> type = method.getReturnType();
                    // Int-returning calls get 1, so a create or gen call gets a non-zero handle.
                    // The exception is glGetError, which gets 0, the GL value for no error.
                    if (type == int.class) return name.equals("glGetError") ? 0 : 1;
                    // Boolean calls answer false; every other return type, void included, gets
                    // null.
                    if (type == boolean.class) return false;
                    return null;
                });
        // Loads the Box2D native library, which must happen before any World is created.
        Box2D.init();
        // Stored both in the cache and in the game's static, which the objects read their assets
        // from.
        assets = MelleTiaGame.assetManager = new AssetManager();
        // Each texture is keyed by its short name, which is how the objects look it up.
        for (String key : new String[] {"tiles", "moneta", "spider", "checkpoint", "finishflag", "spike", "lamp", "lampoff",
                "adsIcon", "destroy", "smoke", "sparkle"})
            assets.loadTexture("images/" + key + ".png", key);
        assets.loadTexture("Monsters/bee.png", "bee");
        assets.loadTexture("Monsters/ejik.png", "ejik");
        assets.loadTexture("Monsters/belka/acorn.png", "acorn");
        assets.loadTexture("Monsters/spider/web_projectile.png", "web");
        assets.loadTexture("extralive.png", "extralive");
        assets.loadSpriter("playerball/playerball.scml", "playerball");
        assets.loadSpriter("Monsters/Bat/bat.scml", "bat");
        assets.loadSpriter("Monsters/belka/belka.scml", "belka");
        assets.loadSpriter("Monsters/spider/spider.scml", "spider");
        assets.loadSpriter("Monsters/zombie/zombie_pack_one.scml", "zombie");
        assets.loadSpriter("Traps/Mousetrap/mousetrap.scml", "mousetrap");
        assets.loadSpriter("Monsters/Mouse/mouse.scml", "mouse");
        assets.loadSpriter("Monsters/ghost/ghost.scml", "ghost");
        assets.loadSpriter("Monsters/butterfly/butterfly.scml", "butterfly");
        assets.loadTexture("images/foldplatform.png", "foldplatform");
        assets.loadTexture("images/button.png", "button");
    }

    /** Also the game's screen: 1280 by 720, at 60 frames a second. */
    public static void startScreen() {
        // start() runs first so that Gdx.gl20 is already the proxy when getGL20 hands it out.
        start();
        // Replaces the headless graphics with fixed values: a 1280 by 720 screen and a delta of
        // 1/60 s.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }

            @Override
            public float getDeltaTime() {
                return 1 / 60f;
            }

            @Override
            public GL20 getGL20() {
                return Gdx.gl20;
            }
        };
    }

    public static World world() {
        start();
        // Gravity is 10 downward and bodies may sleep.
        return new World(new Vector2(0, -10), true);
    }

    /** A body with one box (or circle when hh is 0) fixture tagged with the given user data. */
    public static Body body(World world, BodyDef.BodyType type, float x, float y, float hw, float hh, String tag, boolean sensor) {
        // When hh is 0, hw is used as the circle's radius.
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(x, y);
        Body body = world.createBody(def);
        FixtureDef fixture = new FixtureDef();
        if (hh == 0) {
            fixture.shape = new CircleShape();
            fixture.shape.setRadius(hw);
        } else {
            fixture.shape = new PolygonShape();
            ((PolygonShape) fixture.shape).setAsBox(hw, hh);
        }
        // Density 1 gives dynamic bodies a mass.
        fixture.density = 1;
        fixture.isSensor = sensor;
        // The tag goes on the fixture's user data, not the body's.
        body.createFixture(fixture).setUserData(tag);
        // Box2D copies the shape into the fixture, so the shape can be disposed right away.
        fixture.shape.dispose();
        return body;
    }

    public static void step(World world, int steps) {
        // Same step as EnemyRulesTest.frames: 1/60 s, with 6 velocity and 2 position iterations.
        for (int i = 0; i < steps; i++) world.step(1 / 60f, 6, 2);
    }
}
