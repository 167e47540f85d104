/*
 * Collects avatar keys with enqueue, skipping those already cached in this loader's mask variant,
 * and start then loads each one in order. load reads the platform's cached file on the render
 * thread when one exists, and falls back to an HTTP download otherwise or when the read fails.
 * Downloads decode and cache on the render thread through postRunnable. put then hands the texture
 * to the images registered under that key in the game's shared loader's pendingImages, and
 * requests a redraw.
 */
package app.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pelmelin.MainGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a batch of avatars into the avatar cache: enqueue the keys, then start. A key comes from the
 * platform's image cache when it holds it, otherwise over HTTP (MainGame.buildUrl). Each loaded
 * avatar is set on the images waiting for it in the game loader's pendingImages.
 */
public class AvatarLoader {
    /** Images waiting for an avatar, by key (the game's loader; rows add themselves). */
    public final HashMap<String, List<Image>> pendingImages = new HashMap<>();
    final AvatarCache cache;
    final boolean mask;
    final boolean save;
    /**
     * Queued key to its raw flag; a LinkedHashMap keeps enqueue order and holds each key once,
     * with a repeat enqueue overwriting the raw flag.
     */
    final LinkedHashMap<String, Boolean> queue = new LinkedHashMap<>();
    final MainGame game = (MainGame) Gdx.app.getApplicationListener();

    /** mask: cache the masked (round) avatar; save: also write each download to the platform's image cache. */
    public AvatarLoader(AvatarCache cache, boolean mask, boolean save) {
        this.cache = cache;
        this.mask = mask;
        this.save = save;
    }

    /** raw: the platform's cache file is named by the key itself, not its hash (PlatformHost.savePixmap). */
    public void enqueue(String key, boolean raw) {
        if (!cache.contains(key, mask)) queue.put(key, raw);
    }

    public void start() {
        // Loads in enqueue order, then empties the queue; the loads finish later, asynchronously.
        for (Map.Entry<String, Boolean> e : new ArrayList<>(queue.entrySet())) load(e.getKey(), e.getValue());
        queue.clear();
    }

    /** Drops the queued keys and the images waiting (their rows are being cleared). */
    public void reset() {
        queue.clear();
        pendingImages.clear();
    }

    void load(final String key, final boolean raw) {
        // The cached file is read inside postRunnable because put creates a Texture, which needs
        // the render thread. A failed read falls back to downloading.
        if (game.getPlatformHost().hasCachedImage(key, raw)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        put(key, game.getPlatformHost().loadPixmap(key));
                    } catch (Exception e) {
                        download(key, raw);
                    }
                }
            });
        } else {
            download(key, raw);
        }
    }

    void download(final String key, final boolean raw) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(game.buildUrl(key));
        // Five-second timeout. A non-200 status, a failure or a cancel leaves the key uncached,
        // and its waiting images keep their current drawable.
        request.setTimeOut(5 * 1000);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (httpResponse.getStatus().getStatusCode() != 200) return;
                // The response arrives off the render thread; the bytes are taken here, and
                // decoding and texture creation are posted to the render thread.
                final byte[] bytes = httpResponse.getResult();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                            // The pixmap is written to the platform cache only when save is set,
                            // and before put, which reads it to build the texture.
                            if (save) game.getPlatformHost().savePixmap(key, pixmap, raw);
                            put(key, pixmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void cancelled() {
            }
        });
    }

    void put(String key, Pixmap pixmap) {
        cache.put(key, pixmap, mask);
        // The waiting images come from the game's shared loader, not this instance's own map.
        // Removing the entry means each image is set only once.
        List<Image> images = game.getAvatarLoader().pendingImages.remove(key);
        if (images != null) {
            for (Image image : images) image.setDrawable(cache.get(key, mask).getDrawable());
        }
        // Asks for a new frame so the avatar appears even when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }
}
