package render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.FileReference;
import com.brashmonkey.spriter.Loader;

/** Loads each image of a Spriter model as a libGDX Sprite, relative to the model's folder. */
public class SpriteLoader extends Loader<Sprite> {

    public SpriteLoader(Data data) {
        super(data);
    }

    @Override
    protected Sprite loadResource(FileReference ref) {
        String name = data.getFile(ref).name;
        return new Sprite(new Texture(Gdx.files.internal(root.isEmpty() ? name : root + "/" + name)));
    }

    @Override
    public void dispose() {
        for (Sprite sprite : resources.values()) sprite.getTexture().dispose();
        super.dispose();
    }
}
