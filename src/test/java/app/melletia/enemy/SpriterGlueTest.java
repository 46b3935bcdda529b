package app.melletia.enemy;

import animation.AnimationController;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.strict.mkenin.melletia.MelleTiaGame;
import app.game.AssetManager;
import org.junit.Test;
import render.SpriteRenderer;

import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

public class SpriterGlueTest {

    AssetManager.SpriterModel mouse() {
        GdxTestWorld.start();
        return MelleTiaGame.assetManager.getSpriter("mouse");
    }

    /** A listener that reacts only to the end of an animation. */
    abstract static class OnEnd implements Player.PlayerListener {
        public void animationChanged(Animation oldAnim, Animation newAnim) { }
        public void preProcess(Player player) { }
        public void postProcess(Player player) { }
        public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) { }
    }

    @Test
    public void drawsEachObjectAtThePlayersPositionAroundItsPivot() {
        float[] minXY = {Float.MAX_VALUE, Float.MAX_VALUE};
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[] {Batch.class}, (p, m, args) -> {
            if (m.getName().equals("draw") && args[1] instanceof float[]) {
                float[] v = (float[]) args[1];
                for (int i = 0; i < 20; i += 5) {
                    minXY[0] = Math.min(minXY[0], v[i]);
                    minXY[1] = Math.min(minXY[1], v[i + 1]);
                }
            }
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == float.class ? 0f : null;
        });
        AssetManager.SpriterModel model = mouse();
        AnimationController sprite = new AnimationController(model.data.getEntity(0));
        sprite.setAnimation("idle");
        sprite.setPosition(100, 50);
        sprite.update();
        new SpriteRenderer(model.loader, batch, null).draw(sprite);
        assertEquals(100 - 450, minXY[0], 0.5f);
        assertEquals(50, minXY[1], 0.5f);
    }

    @Test
    public void listenersMayBeClearedAndAddedFromInsideACallback() {
        AnimationController sprite = new AnimationController(mouse().data.getEntity(0));
        sprite.setAnimation("walk");
        sprite.speed = 500;
        int[] calls = {0, 0};
        sprite.addListener(new OnEnd() {
            public void animationFinished(Animation animation) {
                calls[0]++;
                sprite.clearListeners();
                sprite.addListener(new OnEnd() {
                    public void animationFinished(Animation animation) { calls[1]++; }
                });
            }
        });
        for (int i = 0; i < 6; i++) sprite.update();
        assertEquals(1, calls[0]);
        assertTrue(calls[1] >= 1);
    }

    @Test
    public void oneShotAnimationHoldsItsLastFrameAndEndsOnce() {
        AnimationController sprite = new AnimationController(mouse().data.getEntity(0));
        sprite.setAnimation("walk");
        sprite.loop = false;
        sprite.speed = 100;
        int[] ends = {0};
        sprite.addListener(new OnEnd() {
            public void animationFinished(Animation animation) { ends[0]++; }
        });
        for (int i = 0; i < 40; i++) sprite.update();
        assertEquals(1, ends[0]);
        assertEquals(sprite.getAnimation().length, sprite.getTime());
    }
}
