/*
 * Caches each avatar's texture by key in one of two maps, a round-masked one and a plain one. The
 * same key can be cached both ways, and contains, get and put always pick the map by the mask
 * flag. put builds the texture, so it must run on the render thread.
 */
package app.support;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.HashMap;

/**
 * The avatars loaded this session, by key, once masked (round, app.widgets.AvatarLoader.applyMask)
 * and once as they are. put must run on the render thread, since it makes a texture.
 */
public class AvatarCache {
    final HashMap<String, Texture> masked = new HashMap<>();
    final HashMap<String, Texture> plain = new HashMap<>();

    public boolean contains(String key, boolean mask) {
        return (mask ? masked : plain).containsKey(key);
    }

    /** A new Image of the cached texture; contains(key, mask) must be true. */
    public Image get(String key, boolean mask) {
        return new Image((mask ? masked : plain).get(key));
    }

    public void put(String key, Pixmap pixmap, boolean mask) {
        // Masked textures come from applyMask's result; plain ones are built with mipmaps from the
        // pixmap as given. A key already present is replaced.
        if (mask) masked.put(key, new Texture(app.widgets.AvatarLoader.applyMask(pixmap)));
        else plain.put(key, new Texture(pixmap, true));
    }
}
