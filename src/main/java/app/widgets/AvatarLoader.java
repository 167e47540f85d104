/*
 * Fetches an image for a code and shows it in one scene2d Image, optionally alpha-masked to the
 * shape of a bundled mask. load either rebuilds the picture from the platform's stored copy or
 * sends an HTTP GET to the game's URL for the code, with this object as the response listener. The
 * Image's name works as a tag, so a result is applied only while the name still equals its code
 * and a late answer for an older code is dropped. Texture work is posted to the render thread
 * because the HTTP callback arrives on a network thread.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pelmelin.MainGame;

public class AvatarLoader implements Net.HttpResponseListener {
    Net.HttpRequest request;
	Image image;
	boolean maskAvatar;
	boolean saveToCache;
	MainGame game = (MainGame) Gdx.app.getApplicationListener();
	/**
	 * Holds the code of the latest network request; the response handler reads it for the name
	 * check and for the saved file, so one loader serves one request at a time.
	 */
	String code;

	public AvatarLoader(Image avatar, boolean maskAvatar, boolean saveToCache) {
		image = avatar;
		this.maskAvatar = maskAvatar;
		this.saveToCache = saveToCache;
	}

	public void load(String code) {
        MainGame game = (MainGame) Gdx.app.getApplicationListener();
		if(game.getPlatformHost().hasCachedImage(code, false)) {
			try {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							// Rebuilds the cache entry from the stored pixmap with this loader's
							// mask choice before reading it back as a drawable.
							game.getAvatarCache().put(code, game.getPlatformHost().loadPixmap(code), maskAvatar);
							if(code.equals(image.getName())) {
								image.setDrawable(game.getAvatarCache().get(code, maskAvatar).getDrawable());
								image.setVisible(true);
								Gdx.graphics.requestRendering();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				request = new Net.HttpRequest(Net.HttpMethods.GET);
				this.code = code;
				request.setUrl(game.buildUrl(code));
				request.setContent(null);
				Gdx.net.sendHttpRequest(request, this);
			}
		} else {
			request = new Net.HttpRequest(Net.HttpMethods.GET);
			this.code = code;
			request.setUrl(game.buildUrl(code));
			request.setContent(null);
			request.setTimeOut(5*1000);
			Gdx.net.sendHttpRequest(request, this);
		}
	}

	public static Pixmap applyMask(Pixmap original) {
		Texture maskTexture = new Texture(Gdx.files.internal("data/general_textures/ava_mask_100x100.png"));
		TextureData mTexData = maskTexture.getTextureData();
		mTexData.prepare();
		Pixmap mask = mTexData.consumePixmap();
		mask.setFilter(Pixmap.Filter.BiLinear);

		mask.setBlending(Pixmap.Blending.None);

		// The output always takes the mask's size, whatever the source size; the source is first
		// scaled onto a mask-sized canvas so each x,y reads matching pixels.
		Pixmap result = new Pixmap(mask.getWidth(), mask.getHeight(), Pixmap.Format.RGBA8888);
		Pixmap avatar = new Pixmap(mask.getWidth(), mask.getHeight(), Pixmap.Format.RGBA8888);
		avatar.drawPixmap(original, 0, 0, original.getWidth(), original.getHeight(), 0, 0, avatar.getWidth(), avatar.getHeight());
		Color av, ms;
		for (int x = 0; x < mask.getWidth(); x++) {
			for (int y = 0; y < mask.getHeight(); y++) {
				av = new Color(avatar.getPixel(x,y));
				ms = new Color(mask.getPixel(x, y));
				// Keeps the avatar's colour and takes only alpha from the mask, e.g. a mask pixel
				// with alpha 0 gives a fully transparent result pixel.
				result.drawPixel(x, y, Color.rgba8888(new Color(av.r,av.g,av.b,ms.a)));
			}
		}
		// The intermediates are released here; the caller owns the returned pixmap.
		avatar.dispose();
		mask.dispose();
		maskTexture.dispose();
		return result;
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Any status but 200 is dropped without touching the image.
		if(httpResponse.getStatus().getStatusCode() != 200) return;
		final byte[] bytes = httpResponse.getResult();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
					// Masked textures are built from the mask-sized copy without mipmaps; unmasked
					// ones keep the downloaded size and use mipmaps.
					Texture texture = maskAvatar ? new Texture(applyMask(pixmap)) : new Texture(pixmap, true);
					if(code.equals(image.getName())) {
						image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
						image.setVisible(true);
						Gdx.graphics.requestRendering();
					}
					// Cached loads become the current captcha picture.
					if(saveToCache) {
						((MainGame) Gdx.app.getApplicationListener()).getServerConnector().captchaTexture = texture;
					}
					((MainGame) Gdx.app.getApplicationListener()).getPlatformHost().savePixmap(code, pixmap, false);
				} catch (GdxRuntimeException gre) {
					// A decode failure starts load again for the same code when a stored copy exists.
					if(game.getPlatformHost().hasCachedImage(code, false)) {
						load(code);
					}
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
}
