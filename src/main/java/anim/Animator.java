package anim;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Frame animator owned by every Entity: steps through a sequence of regions, forwards or reversed,
 * once or repeating from a given frame, and counts the passes it has completed.
 */
public class Animator {

    TextureRegion[] frames;
    float frameDuration;
    float time;
    int index;
    int loopFrom;
    int completed;
    boolean repeat = true;
    boolean reverse;
    boolean playing;

    /** Loops the frames forever from the first one. */
    public void setFrames(TextureRegion[] f, float duration) {
        setSequence(f, duration, false);
        reset(true, 0);
        playing = true;
    }

    public void reset(boolean repeat, int startFrame) {
        this.repeat = repeat;
        index = startFrame;
        loopFrom = 0;
        time = 0;
        completed = 0;
    }

    /** Shows the start frame and holds it until the sequence is started. */
    public void hold() {
        playing = false;
    }

    public void setSequence(TextureRegion[] f, float duration, boolean reverse) {
        frames = f;
        frameDuration = duration;
        this.reverse = reverse;
    }

    /** Starts the sequence now. */
    public void start(boolean reverse) {
        this.reverse = reverse;
        playing = true;
    }

    /** Starts the sequence again from its first frame. */
    public void stop() {
        index = reverse ? frames.length - 1 : 0;
        time = 0;
        completed = 0;
        playing = true;
    }

    /** After a pass, a repeating sequence goes on from frame loopFrom. */
    public void setPlayback(boolean repeat, int loopFrom) {
        this.repeat = repeat;
        this.loopFrom = loopFrom;
    }

    /** Counts the given passes as done; a count above zero leaves the sequence on its end frame. */
    public void setLoopCount(int count, boolean playing) {
        completed = count;
        this.playing = playing;
        if (count > 0) index = reverse ? 0 : frames.length - 1;
    }

    public void update(float dt) {
        if (!playing || frames == null || frameDuration <= 0) return;
        time += dt;
        while (playing && time >= frameDuration) {
            time -= frameDuration;
            int next = reverse ? index - 1 : index + 1;
            if (next < 0 || next >= frames.length) {
                completed++;
                int from = Math.min(loopFrom, frames.length - 1);
                if (repeat) next = reverse ? frames.length - 1 - from : from;
                else {
                    playing = false;
                    next = index;
                }
            }
            index = next;
        }
    }

    public TextureRegion getFrame() {
        return frames == null ? null : frames[index];
    }

    /** True while a sequence is playing. */
    public boolean isPlaying() {
        return playing;
    }

    /** Passes completed since the sequence started. */
    public int getLoopCount() {
        return completed;
    }

    public int getFrameIndex() {
        return index;
    }
}
