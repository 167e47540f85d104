/*
 * Declares the operations the shared game code asks of the host platform. These cover device and
 * app information, sharing and clipboard, web views, dialogs and toasts, purchases and rewarded
 * video, notifications, image caching, audio, vibration, screen settings, and lifecycle calls such
 * as pause, resume and restart. The interface holds no state or default methods, so a platform
 * class must implement every method, and callers depend only on these signatures.
 */
package app.support;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.widgets.ConfirmListener;

public interface PlatformHost {
	void inviteFriends();

	void logout();

	void keepAwake();

	String getTimeZone();

	String getAppVersion();

	String getLocale();

	String getImageCacheDir(String key);

	boolean isTablet();

	int getApiLevel();

	String getDeviceName();

	void setAvatar(Pixmap image);

	Pixmap loadPixmap(String resource);

	void showAlert(String url);

	void copyToClipboard(String text);

	void savePixmap(String text, Pixmap screenshot, boolean deleteAfterShare);

	void trackEvent(String eventName, String properties);

	void openUrl(String message);

	void showToast(String eventName, boolean enabled);

	void requestReview();

	void resizeWebView(int animationType, int target, float size);

	void showWebView(String target, int animationType, float duration);

	void pickAvatar(Image image, boolean reverse, int steps);

	void openAppOrStore(String text);

	void scheduleNotification(int messageType, long delay);

	float getVolume();

	void purchase(String message);

	void hideWebView();

	void closeShop();

	/**
	 * Takes a ConfirmListener from app.widgets, the only project type this interface refers to.
	 */
	void showConfirmDialog(ConfirmListener listener, String title, String message, String type, boolean blocking);

	void showRewardedVideo(String text);

	void openLanguageMenu();

	void restart();

	void resume();

	void pause();

	void showMessage(String screenId, Screen screen, boolean animated, boolean preventBack, String tag);

	void loadProducts();

	void setKeepScreenOn(boolean fullscreen);

	void requestPermissions2();

	void resetCaches();

	void hideBanner();

	void setMuted(boolean muted);

	boolean hasCachedImage(String key, boolean value);

	boolean isLandscape();

	void sendEmail();

	void setVibration(boolean enabled);
}
