package anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.SCMLReader;
import render.SpriteLoader;

/** Spriter models the game loads. */
public class AssetSet {

    /** One Spriter model (.scml): the loader of its images and its first entities, one per colour variant or skin. */
    public static class Entry {
        public final SpriteLoader atlas;
        public final Array<Entity> skeletons = new Array<>();

        public Entry(String path, int count) {
            FileHandle file = Gdx.files.internal(path);
            Data data = new SCMLReader(file.read()).getData();
            atlas = new SpriteLoader(data);
            atlas.load(file.parent().path());
            for (int i = 0; i < count; i++) {
                try {
                    skeletons.add(data.getEntity(i));
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
        }
    }
}
