/*
 * Caches libGDX textures, sounds and Spriter models under string keys and splits them into
 * game-wide and per-level sets. Each load method returns the cached object when its key is already
 * present; otherwise it loads from an internal file, stores it and records it in levelAssets.
 * keepLoaded promotes every key loaded so far to the global sets and empties levelAssets, so
 * unloadLevelAssets later disposes only what was loaded after that call and drops those keys.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.SCMLReader;

/**
 * Textures, sounds and Spriter models by key, one map per kind (a key may name one of each).
 * Loading is synchronous; what is loaded after keepLoaded() belongs to the level and goes with
 * unloadLevelAssets().
 */
public class AssetManager {

    /** A Spriter model: its data and the sprites of its images. */
    public static class SpriterModel {
        public final Data data;
        public final Loader<Sprite> loader;

        SpriterModel(String path) {
            data = new SCMLReader(Gdx.files.internal(path).read()).getData();
            // Each image file the SCML data references becomes a sprite on its own new Texture,
            // read relative to the loader's root folder.
            loader = new Loader<Sprite>(data) {
                @Override
                protected Sprite loadResource(FileReference ref) {
                    String file = data.getFile(ref).name;
                    return new Sprite(new Texture(Gdx.files.internal(root + "/" + file)));
                }

                @Override
                public void dispose() {
                    // These textures are created by this loader, so they are freed here before the
                    // base dispose.
                    for (Sprite sprite : resources.values())
                        sprite.getTexture().dispose();
                    super.dispose();
                }
            };
            // The root is the folder holding the SCML file, so image names resolve next to it.
            loader.load(Gdx.files.internal(path).parent().path());
        }
    }

    private final Map<String, Texture> textures = new HashMap<>();
    private final Map<String, Sound> sounds = new HashMap<>();
    private final Map<String, SpriterModel> models = new HashMap<>();
    private final Set<String> globalTextures = new HashSet<>(), globalSounds = new HashSet<>();
    /**
     * Everything loaded since the last keepLoaded or unload, in load order; unloadLevelAssets
     * disposes exactly these objects.
     */
    private final List<Object> levelAssets = new ArrayList<>();
    private final Set<String> globalModels = new HashSet<>();

    public Texture loadTexture(String path, String key) {
        // A hit on the key returns the cached texture and ignores path, so a second file under the
        // same key is never loaded.
        Texture texture = textures.get(key);
        if (texture == null) {
            texture = new Texture(Gdx.files.internal(path));
            textures.put(key, texture);
            levelAssets.add(texture);
        }
        return texture;
    }

    public Sound loadSound(String path, String key) {
        Sound sound = sounds.get(key);
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal(path));
            sounds.put(key, sound);
            levelAssets.add(sound);
        }
        return sound;
    }

    public SpriterModel loadSpriter(String path, String key) {
        SpriterModel model = models.get(key);
        if (model == null) {
            model = new SpriterModel(path);
            models.put(key, model);
            levelAssets.add(model);
        }
        return model;
    }

    /** Keeps everything loaded so far for the whole game. */
    public void keepLoaded() {
        globalTextures.addAll(textures.keySet());
        globalSounds.addAll(sounds.keySet());
        globalModels.addAll(models.keySet());
        levelAssets.clear();
    }

    public Texture getTexture(String key) {
        return textures.get(key);
    }

    public TextureRegion getRegion(String key) {
        Texture texture = textures.get(key);
        // Each call builds a new region covering the whole texture; an unknown key gives null.
        return texture == null ? null : new TextureRegion(texture);
    }

    public Sound getSound(String key) {
        return sounds.get(key);
    }

    public SpriterModel getSpriter(String key) {
        return models.get(key);
    }

    /** Frees what the level loaded; the global assets stay. */
    public void unloadLevelAssets() {
        for (Object asset : levelAssets) {
            // SpriterModel is not Disposable, so its loader is disposed instead; textures and
            // sounds go through the cast.
            if (asset instanceof SpriterModel)
                ((SpriterModel) asset).loader.dispose();
            else
                ((Disposable) asset).dispose();
        }
        levelAssets.clear();
        // Dropping the map entries after disposal stops the getters from handing out freed
        // objects; global keys stay.
        textures.keySet().retainAll(globalTextures);
        sounds.keySet().retainAll(globalSounds);
        models.keySet().retainAll(globalModels);
    }
}
