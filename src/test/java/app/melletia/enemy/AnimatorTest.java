package app.melletia.enemy;

import anim.Animator;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import org.junit.Test;

import static org.junit.Assert.*;

public class AnimatorTest {

    final TextureRegion[] frames = {new TextureRegion(), new TextureRegion(), new TextureRegion()};

    @Test
    public void setFramesLoopsForever() {
        Animator a = new Animator();
        a.setFrames(frames, 0.1f);
        a.update(0.35f);
        assertSame(frames[0], a.getFrame());
        assertEquals(1, a.getLoopCount());
        assertTrue(a.isHolding());
    }

    @Test
    public void armedSequenceHoldsItsFirstFrameUntilStarted() {
        Entity e = new Entity(null, 1, 1);
        e.playFrames(frames, 0.1f, false, false);
        e.animate(1f);
        assertSame(frames[0], e.animator.getFrame());
        e.stopAnimation();
        e.animate(0.15f);
        assertSame(frames[1], e.animator.getFrame());
    }

    @Test
    public void oneShotStopsOnItsEndFrame() {
        Entity e = new Entity(null, 1, 1);
        e.playFramesWithOptions(frames, 0.1f, false, true, true);
        e.animate(1f);
        assertSame(frames[0], e.animator.getFrame());
        assertEquals(1, e.animator.getLoopCount());
        assertFalse(e.animator.isHolding());
    }

    @Test
    public void repeatResumesFromTheLoopFrame() {
        Animator a = new Animator();
        a.setFrames(frames, 0.1f);
        a.setPlayback(true, 2);
        a.update(0.31f);
        assertSame(frames[2], a.getFrame());
        a.update(0.1f);
        assertSame(frames[2], a.getFrame());
    }
}
