package app.support;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.widgets.ConfirmListener;

/**
 * Services the game needs from the platform it runs on, such as sign-in, sharing, ads, dialogs,
 * notifications and analytics. Game code calls only these signatures.
 */
public interface PlatformHost {
	void signIn();

	void logout();

	void keepAwake();

	String getVersion();

	String getAppId();

	String getLocale();

	String getPreference(String key);

	boolean isOnline();

	int getBatteryLevel();

	String getUserName();

	void setAvatar(Pixmap image);

	Pixmap loadPixmap(String resource);

	void openUrl(String url);

	void shareText(String text);

	void shareImage(String text, Pixmap screenshot, boolean deleteAfterShare);

	void trackEvent(String eventName, String properties);

	void log(String message);

	void configureAnalytics(String eventName, boolean enabled);

	void requestReview();

	void playEffect(int animationType, int target, float size);

	void playAnimation(String target, int animationType, float duration);

	void animateImage(Image image, boolean reverse, int steps);

	void copyToClipboard(String text);

	void scheduleNotification(int messageType, long delay);

	float getVolume();

	void showToast(String message);

	void hideSplash();

	void dismissDialog();

	void showDialog(ConfirmListener listener, String title, String message, String type, boolean blocking);

	void showMessage(String text);

	void exitApp();

	void restart();

	void resume();

	void pause();

	void openScreen(String screenId, Screen screen, boolean animated, boolean preventBack, String tag);

	void hideKeyboard();

	void setFullscreen(boolean fullscreen);

	void requestPermissions2();

	void showInterstitial();

	void hideBanner();

	void setMuted(boolean muted);

	boolean storeBoolean(String key, boolean value);

	boolean isSoundEnabled();

	void showRewardedAd();

	void setVibration(boolean enabled);
}
