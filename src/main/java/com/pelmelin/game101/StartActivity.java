/*
 * Hosts the libGDX game on Android and answers its PlatformHost calls for sign-in, purchases,
 * rewarded ads, images, dialogs, web views, permissions and device queries. Game-side calls often
 * arrive off the UI thread, so many public methods only post a private helper through
 * runOnUiThread. Results go back by writing fields on the shared static game and its server
 * connector, or by posting work to the render thread with Gdx.app.postRunnable. Activity and
 * permission results are routed by request code: 9003 for sign-in, 102 for avatar images, 103 for
 * chat images, 203 for storage and 301 for notifications. Shop listeners are registered by
 * loadProducts and removed by closeShop, and the rewarded-ad library is initialized only after the
 * ads consent question has been answered.
 */
package com.pelmelin.game101;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelmelin.MainGame;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.PlatformHost;
import app.support.ProgressScreen;

import app.widgets.ConfirmListener;

import billing.BillingManager;

import app.network.JsonCallback;

import android.media.ExifInterface;

public class StartActivity extends AndroidApplication implements PlatformHost {
	/**
	 * Static so the static helpers (handleFcmToken, handleBack and the integrity token senders)
	 * can reach it; it is replaced in each onCreate.
	 */
	static MainGame game;
	/**
	 * Root view holding the game view and, once createWebView has run, the web view.
	 */
	RelativeLayout rootLayout;
	/**
	 * Display size in pixels measured in onCreate; on tablets the real metrics, including system
	 * decorations, are used instead. requestReview also overwrites the height.
	 */
	int screenHeight;
	int screenWidth;
	BroadcastReceiver networkReceiver;
	/**
	 * Created by createWebView; layoutWebView and hideWebView2 assume it already exists.
	 */
	WebView webView;

	/**
	 * True when a picked avatar is uploaded to the server directly, false when it becomes a local
	 * texture instead; uploadAvatar resets it.
	 */
	boolean isAvatarMode = false;
	/**
	 * Maximum edge in pixels for chat images in scaleBitmap, set by scheduleNotification or
	 * pickAvatar.
	 */
	int imageSize;
	/**
	 * Edge length in pixels of every avatar bitmap and avatar pixmap built here.
	 */
	int imageSizeDefault = 200;
	Image avatarImage;
	/**
	 * Message id sent with the next chat image, set by scheduleNotification.
	 */
	long chatMessageId;
	BillingManager purchaseManager;
	/**
	 * Product link waiting to be bought; payloadCallback launches it and then clears it.
	 */
	String pendingLink = null;
	private final ArrayList pendingItems = new ArrayList<>();
	/**
	 * Id sent with buy_points when a rewarded ad can't be shown; while it is empty, nothing is
	 * sent.
	 */
	private String pendingPurchaseId = "";
	private GoogleSignInClient signInClient;
	private StandardIntegrityManager.StandardIntegrityTokenProvider integrityProvider;
	/**
	 * Created once, after the ad library initializes; while it is non-null, logout returns at
	 * once.
	 */
	LevelPlayRewardedAd rewardedAd = null;
	/**
	 * Set when a rewarded video is asked for before consent, so the ad loads as soon as
	 * initialization succeeds.
	 */
	private boolean loadAdPending = false;

	public enum IMAGE_TYPE { AVATAR, FOR_CHAT }

	/**
	 * Whether a storage rationale was due at the last request; compared with the answer after a
	 * denial, it tells a permanent denial apart from a first one.
	 */
	boolean showRationale = true;
	/**
	 * dialogShowing and currentDialog track the confirm or settings dialog on screen, which is
	 * dismissed before another is shown.
	 */
	boolean dialogShowing = false;
	/**
	 * sourceDialogOpen and listDialog track the open image-source or language list, which is
	 * dismissed before a new list replaces it.
	 */
	boolean sourceDialogOpen = false;
	AlertDialog currentDialog;
	ProgressDialog progressDialog;
	Dialog resumeDialog;
	AlertDialog listDialog;
	/**
	 * Image bytes held while the storage permission is requested; they are saved again from the
	 * permission result.
	 */
	byte[] pendingImageBytes;
	private boolean unusedFlag = false;

	/**
	 * Reply to get_android_purchase_ids. The shop screen gets the shop_ids links only when it is
	 * the current screen, while the billing manager always receives the "ids" array, which is null
	 * when the reply lacks it.
	 */
	JsonCallback shopCallback = new JsonCallback() {
		@Override
		public void onResult(String event, JSONObject data) {
			if (data.has("shop_ids")) {
				if (game != null && game.getScreen() != null && game.getScreen().equals(game.shopScreen)) {
					game.shopScreen.setLinks(data.optJSONArray("shop_ids"));
				}
			}
			JSONArray ids = data.optJSONArray("ids");
			purchaseManager.loadProducts(ids);
		}
	};
	/**
	 * Reply to developer_payload: launches the purchase for pendingLink and clears it, so a second
	 * reply does not launch it again.
	 */
	JsonCallback payloadCallback = new JsonCallback() {
		@Override
		public void onResult(String event, JSONObject data) {
			String payload = data.optString("dp");
			if (pendingLink != null && purchaseManager != null) {
				purchaseManager.launchPurchaseFlow(pendingLink);
				pendingLink = null;
			}
		}
	};
	/**
	 * Reply to verify_purchase_success: consumes the purchase named by order_id, on the UI thread.
	 */
	JsonCallback purchaseVerifyCallback = new JsonCallback() {
		private void verifyResult(JSONObject data) {
			String orderId = data.optString("order_id");
			if (purchaseManager != null) {
				purchaseManager.consumePurchase(orderId);
			}
		}

		@Override
		public void onResult(String event, JSONObject data) {
			runOnUiThread(() -> verifyResult(data));
		}
	};

	/**
	 * Maps a language's own name to its two-letter code. Any name not listed yields "en"; for
	 * example "Deutsch" gives "de" and "Español" gives "es".
	 */
	static java.lang.String languageCode(java.lang.String languageName) {
		java.lang.String languageCode = "en";
		if (!languageName.equals("English")) {
			if (languageName.equals("Русский")) {
				languageCode = "ru";
			}
			else if (languageName.equals("Українська")) {
				languageCode = "uk";
			}
			else if (languageName.equals("Türkçe")) {
				languageCode = "tr";
			}
			else if (languageName.equals("Italiano")) {
				languageCode = "it";
			}
			else if (languageName.equals("Հայերեն")) {
				languageCode = "hy";
			}
			else if (languageName.equals("עברית")) {
				languageCode = "he";
			}
			else if (languageName.equals("Français")) {
				languageCode = "fr";
			} else if (languageName.equals("Español")) {
				languageCode = "es";
			} else if (languageName.equals("Deutsch")) {
				languageCode = "de";
			}
			else if (languageName.equals("Azərbaycanca"))
				languageCode = "az";
		}
		return languageCode;
	}

	/**
	 * Only a successful task reaches handleSignInAccount, and an exception from getResult is just
	 * printed. A failed sign-in on any screen other than the two below is ignored.
	 */
	private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
		if (completedTask.isSuccessful()) {
			try {
				GoogleSignInAccount account = completedTask.getResult(ApiException.class);
				handleSignInAccount(account);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A failed sign-in during the login (progress screen) or on name entry offers a retry,
			// which signs out first, or quitting the app.
			if(game.getScreen() instanceof ProgressScreen || game.getScreen().equals(game.nameEntryScreen)) {
				showConfirmDialog(new ConfirmListener() {
					@Override
					public void onConfirm() {
						game.signInPending = true;
						game.authAccepted = true;
						setVibration(true);
					}

					@Override
					public void onCancel() {
						com.badlogic.gdx.Gdx.app.exit();
					}
				}, game.getLocalization().get("Canceling auth"), game.getLocalization().get("Authorize"), game.getLocalization().get("Quit"), false);
			}
		}
	}

	/**
	 * Runs when the FCM token request started by restart completes, and a failed task is dropped.
	 * A new token is kept in preferences under "fcmToken" and sent as "token" with the payload
	 * {"uid": token, "platform": "101.android.all"}.
	 */
	private static void handleFcmToken(Task<String> task) {
		if (!task.isSuccessful()) {
			return;
		}
		String token = task.getResult();
		// The token is written into connectionMessage before the comparison below, which reads it
		// back from there.
		game.getServerConnector().connectionMessage = token;
		// The token is stored and sent only when it differs from the last one sent (fcmToken), so
		// repeated calls with the same token send nothing.
		if (game.getServerConnector().connectionMessage == null || game.getServerConnector().connectionMessage.equals(game.getServerConnector().fcmToken)) {
			return;
		}
		game.getServerConnector().fcmToken = game.getServerConnector().connectionMessage;
		game.getController().getPreferences().putString("fcmToken", game.getServerConnector().fcmToken).flush();
		JSONObject payload = new JSONObject();
		try {
			payload.put("uid", game.getServerConnector().fcmToken);
			payload.put("platform", "101.android.all");
			game.getServerConnector().send("token", payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void copyToClipboard2(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);
	}

	private void hideWebView2() {
		webView.setVisibility(View.INVISIBLE);
	}

	private void setKeepScreenOn2(boolean keep) {
		if (keep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Runs on the render thread, posted by onBackPressed, and does nothing before a screen exists.
	 */
	private static void handleBack() {
		if (game == null || game.getScreen() == null) {
			return;
		}
		// Both checks run in turn. Leaving the chat overlay can land on the settings screen, which
		// the next check then also leaves. Each goes back where it was opened from.
		if (game.chatOverlay != null && game.getScreen().equals(game.chatOverlay)) {
			game.closeScreen(game.chatOverlay);
		}
		if (game.settingsScreen != null && game.getScreen().equals(game.settingsScreen)) {
			game.closeScreen(game.settingsScreen);
		}
	}

	/**
	 * Clears dialogShowing so later callers no longer treat this dialog as open.
	 */
	private class SettingsCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			dialogShowing = false;
			dialog.cancel();
		}
	}

	/**
	 * Opens the system details page of this package, where the storage permission can be granted
	 * by hand.
	 */
	private class SettingsOpenListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			showRationale = false;
			dialogShowing = false;
			dialog.cancel();
			startActivity(new android.content.Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
		}
	}

	/**
	 * Offered from the storage permission result after a denial for which no rationale is due; it
	 * records itself as the current dialog.
	 */
	private void showSettingsDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(game.getLocalization().get("Go to application settings"))
				.setPositiveButton(game.getLocalization().get("Yes"), new SettingsOpenListener())
				.setNegativeButton(game.getLocalization().get("No"), new SettingsCancelListener())
				.setCancelable(true).create();
		alertDialog.show();
		dialogShowing = true;
		currentDialog = alertDialog;
	}

	/**
	 * Starts the package if it is installed. A NameNotFoundException means it isn't, and then the
	 * store page for that package id opens instead.
	 */
	private void openAppOrStore2(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			startActivity(intent);
		}
	}

	/**
	 * Removes and re-adds the web view so the new layout parameters take effect. The third
	 * argument sets the vertical offset, and the view is made visible again after hideWebView.
	 */
	private void layoutWebView(int width, int height, float xPos) {
		rootLayout.removeView(webView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		webView.setMinimumWidth(width);
		webView.setY(xPos);
		webView.setMinimumHeight(height);
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setLayoutParams(lp);
		rootLayout.addView(webView);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the listener's confirm action and then closes the dialog; with a null listener it only
	 * closes. Both button listeners clear dialogShowing.
	 */
	private class PositiveClickListener implements DialogInterface.OnClickListener {
		ConfirmListener listener;

		PositiveClickListener(ConfirmListener listener) {
			this.listener = listener;
		}

		public void onClick(DialogInterface dialog, int id) {
			if (listener != null) {
				listener.onConfirm();
			}
			dialogShowing = false;
			dialog.cancel();
		}
	}

	/**
	 * Same as the positive listener, but calls onCancel.
	 */
	private class NegativeClickListener implements DialogInterface.OnClickListener {
		ConfirmListener listener;

		NegativeClickListener(ConfirmListener listener) {
			this.listener = listener;
		}

		public void onClick(DialogInterface dialog, int id) {
			if (listener != null) {
				listener.onCancel();
			}
			dialogShowing = false;
			dialog.cancel();
		}
	}

	/**
	 * Matches the tapped row by its text. The first option opens the camera and the second the
	 * gallery, each with request code 102 for avatars or 103 for chat; a row matching neither only
	 * closes the list.
	 */
	private void onSourceSelected(String[] options, IMAGE_TYPE type, android.widget.AdapterView<?> parent, View view, int position, long id) {
		TextView v = (TextView) view;
		String selected = v.getText().toString();
		if (selected.equals(options[0])) {
			if (type.equals(IMAGE_TYPE.AVATAR)) {
				startCameraForAvatar();
			} else {
				startCameraForChat();
			}
		} else if (selected.equals(options[1])) {
			if (type.equals(IMAGE_TYPE.AVATAR)) {
				startGalleryForAvatar();
			} else {
				startGalleryForChat();
			}
		}
		listDialog.dismiss();
		sourceDialogOpen = false;
	}

	/**
	 * A list that is already open is dismissed before listDialog is replaced, so the field always
	 * refers to the newest list.
	 */
	private void showImageSourceDialog(IMAGE_TYPE type) {
		final String[] options = new String[]{getResources().getString(R.string.camera), getResources().getString(R.string.gallery)};
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		View view = StartActivity.this.getLayoutInflater().inflate(R.layout.custom, rootLayout, false);
		builder.setView(view);
		builder.setTitle(getResources().getText(R.string.select_source));
		final ListView listView = view.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(StartActivity.this, android.R.layout.simple_list_item_1, options);
		listView.setAdapter(adapter);
		if (sourceDialogOpen) {
			listDialog.dismiss();
		}
		listDialog = builder.create();
		sourceDialogOpen = true;
		listView.setOnItemClickListener((parent, view1, position, id) -> onSourceSelected(options, type, parent, view1, position, id));
		listDialog.show();
	}

	/**
	 * Prefills a support mail with the player name, RID, device name, Android release and API
	 * level, app version and language; without a mail app, a toast says so.
	 */
	private void sendSupportEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new java.lang.String[]{game.getLocalization().get("email address")});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "101Online android " + game.currentRid);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, game.getLocalization().get("User: ")  + game.getServerConnector().playerName +
				"\nRID: " + game.currentRid +
				"\n" + game.getLocalization().get("Device: ") + "android" +
				"\n" + game.getLocalization().get("Model Identifier: ") + getDeviceName() +
				"\n" + game.getLocalization().get("Android: ") + Build.VERSION.RELEASE +
				"(" + Build.VERSION.SDK_INT + ")" +
				"\n" + game.getLocalization().get("App version: ") + getAppVersion() +
				"\n" + game.getLocalization().get("Lang: ") + game.getLocalization().getLanguage() + "\n\n");
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(StartActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the classic integrity token as {"it": token} under play_integrity, and rethrows a JSON
	 * failure unchecked.
	 */
	private static void submitClassicToken(@NonNull IntegrityTokenResponse response) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("it", response.token());
			game.getServerConnector().send("play_integrity", payload);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void ignoreError(@NonNull Exception error) {
	}

	/**
	 * Sends the same play_integrity message for a token from the standard flow.
	 */
	private static void submitStandardToken(@NonNull StandardIntegrityManager.StandardIntegrityToken token) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("it", token.token());
			game.getServerConnector().send("play_integrity", payload);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void ignoreError2(@NonNull Exception error) {
	}

	/**
	 * Second step of the standard flow: asks the prepared provider for a token bound to the
	 * request hash. Failures are dropped.
	 */
	private void requestIntegrityWithProvider(String nonce, StandardIntegrityManager.StandardIntegrityTokenProvider provider) {
		integrityProvider = provider;
		provider.request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
				.setRequestHash(nonce).build())
				.addOnSuccessListener(response -> submitStandardToken(response))
				.addOnFailureListener(exception -> ignoreError2(exception));
	}

	private static void ignoreError3(@NonNull Exception error) {
	}

	/**
	 * Runs on the render thread because it builds a GL texture. It turns the bitmap into a
	 * mipmapped texture, shows it on avatarImage if one is set, and stores the texture, the
	 * custom-avatar flag and the JPEG base64 payload on the server connector before clearing
	 * imageBusy.
	 */
	private void applyAvatarTexture(Bitmap bmp) {
		try {
			Pixmap pixmap = bitmapToPixmap(bmp);
			Texture texture = new Texture(pixmap, true);
			texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
			if (avatarImage != null) {
				avatarImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
			}
			game.getServerConnector().avatarTexture = texture;
			game.getServerConnector().customAvatar = true;
			game.getServerConnector().avatarPayload = encodeBitmapBase64(bmp);
			game.imageBusy = false;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private class AlertDismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a one-button alert unless the activity is finishing.
	 */
	private void showAlert2(String message) {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(StartActivity.this).create();
			alertDialog.setMessage(message);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AlertDismissListener());
			alertDialog.show();
		}
	}

	/**
	 * OK handler for showAlertWithScreen. With a null screen it only closes the alert; otherwise
	 * it sets noCharge from force, prepares the target screen and switches to it.
	 */
	private class AlertScreenListener implements DialogInterface.OnClickListener {
		Screen screenNoCharge;
		boolean force;
		String reason;

		AlertScreenListener(Screen screenNoCharge, boolean force, String reason) {
			this.screenNoCharge = screenNoCharge;
			this.force = force;
			this.reason = reason;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (screenNoCharge != null) {
				game.noCharge = force;
				// For the help screen, a non-empty reason becomes the page query, so reason
				// "limits" opens "index.html?limits", and going back leads to the start screen.
				if (screenNoCharge.equals(game.helpScreen) && !reason.isEmpty()) {
					String helpUrl = String.format("index.html?%s", reason);
					game.helpScreen.setReturnScreen(game.startScreen);
					game.helpScreen.setUrl(helpUrl);
				}
				// A request for the main menu is sent to the start screen instead.
				if (screenNoCharge.equals(game.mainMenuScreen)) {
					screenNoCharge = game.startScreen;
				}
				if (screenNoCharge.equals(game.shopScreen)) {
					game.shopScreen.requestRefresh();
				}
				// The home screen sets noCharge to true whatever force was.
				if (screenNoCharge.equals(game.homeScreen)) {
					game.noCharge = true;
				}
				game.setScreen(screenNoCharge);
			}
		}
	}

	/**
	 * title adds the localized "Oops" heading. The message is centred only after show, because the
	 * dialog's message view is created when it is first shown.
	 */
	private void showAlertWithScreen(String message, boolean title, Screen screen, boolean force, String reason) {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(StartActivity.this).create();
			alertDialog.setMessage(message);
			if (title) {
				alertDialog.setTitle(game.getLocalization().get("Oops"));
			}
			alertDialog.setButton("OK", new AlertScreenListener(screen, force, reason));
			alertDialog.show();
			TextView textView = alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Builds the confirm dialog with the caller's texts and records it in dialogShowing and
	 * currentDialog. Only the public overload calls it, passing the same values in a different
	 * order.
	 */
	private void showConfirmDialog(String text, String ok, ConfirmListener listener, String cancel, boolean cancelable) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("")
				.setMessage(text)
				.setPositiveButton(ok, new PositiveClickListener(listener))
				.setNegativeButton(cancel, new NegativeClickListener(listener))
				.setCancelable(cancelable).create();
		alertDialog.show();
		dialogShowing = true;
		currentDialog = alertDialog;
	}

	/**
	 * Applies the picked language in three places: the Android resource locale, the game's
	 * localization and the "language" preference. The last two are skipped while the game has no
	 * localization, and a toast echoes the name.
	 */
	private class LanguageClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			TextView v = (TextView) view;
			String selected = v.getText().toString();
			setLocale(languageCode(selected));
			if (game.getLocalization() != null) {
				game.getLocalization().setLanguage(languageCode(selected));
				game.getController().getPreferences().putString("language", languageCode(selected)).flush();
			}
			showToast(selected, true);
			listDialog.dismiss();
			sourceDialogOpen = false;
		}
	}

	/**
	 * Offers only English and Русский, though languageCode knows more names.
	 */
	private void showLanguageChooser() {
		final String[] options = new String[]{"English", "Русский"};
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		View view = StartActivity.this.getLayoutInflater().inflate(R.layout.custom, rootLayout, false);
		builder.setView(view);
		builder.setTitle(game.getLocalization().get("Choose language"));
		final ListView listView = view.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(StartActivity.this, android.R.layout.simple_list_item_1, options);
		listView.setAdapter(adapter);
		if (sourceDialogOpen) {
			listDialog.dismiss();
		}
		listDialog = builder.create();
		sourceDialogOpen = true;
		listView.setOnItemClickListener(new LanguageClickListener());
		listDialog.show();
	}

	/**
	 * Non-cancelable spinner kept in progressDialog so that hideBanner can close it; a failure to
	 * show it is ignored.
	 */
	private void showProgressDialog(String message) {
		try {
			ProgressDialog progress = new ProgressDialog(StartActivity.this);
			progress.setMessage(message);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCancelable(false);
			progress.show();
			progressDialog = progress;
		} catch (Exception e) {
		}
	}

	/**
	 * Centred toast; longLen selects the long duration.
	 */
	private void makeToast(boolean longLen, String analytics) {
		Toast toast = Toast.makeText(getApplicationContext(), analytics, longLen ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Creates a new web view as wide as the game controller reports, with a transparent
	 * background, and adds it to the root layout.
	 */
	private void createWebView(int height, float yPos, String url) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) game.getController().getWidth(), height);
		webView = new WebView(StartActivity.this);
		webView.setMinimumWidth((int) game.getController().getWidth());
		webView.setY(yPos);
		webView.setMinimumHeight(height);
		webView.setBackgroundColor(0x00000000);
		// Any URL containing '#' is replaced by the rules page for the current language plus
		// "#premium".
		if (url.contains("#")) {
			webView.loadUrl(game.getServerManager().config.getRulesUrl(game.getLocalization().getLanguage()) + "?" + TimeUtils.millis() + "#premium");
		} else {
			// The current time in milliseconds is appended as the query string, so the same page
			// gives a different URL on each call.
			webView.loadUrl(url + "?" + TimeUtils.millis());
		}
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setLayoutParams(lp);
		webView.setVisibility(View.VISIBLE);
		rootLayout.addView(webView);
	}

	/**
	 * Records whether a rationale is due, then either explains first and requests on OK, or
	 * requests at once. Both paths use request code 203.
	 */
	private void requestStoragePermission() {
		showRationale = ActivityCompat.shouldShowRequestPermissionRationale(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (showRationale) {
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
					builder.setMessage(game.getLocalization().get("Requires access"))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(StartActivity.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											203);
								}
							})
							.setCancelable(false);
					builder.create().show();
				}
			});
		} else {
			ActivityCompat.requestPermissions(StartActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					203);
		}
	}

	/**
	 * An empty or missing ID token restarts the sign-in intent. Otherwise the token goes to the
	 * server connector, which authenticates, and a loading spinner is shown.
	 */
	private void handleSignInAccount(GoogleSignInAccount account) {
		String idToken = account.getIdToken();
		if (Objects.equals(idToken, "") || idToken == null) {
			launchSignInIntent();
		} else {
			game.getServerConnector().googleIdToken = idToken;
			game.getServerConnector().authenticate(true);
			showLoading(game.getLocalization().get("Authorization"));
		}
	}

	/**
	 * Deletes children before their directory, since a directory must be empty to be deleted;
	 * missing files are skipped and errors printed.
	 */
	static void deleteRecursively(java.io.File file) {
		try {
			if (file.exists()) {
				if (file.isDirectory()) {
					java.io.File[] files = file.listFiles();
					for (java.io.File child : files) {
						deleteRecursively(child);
					}
				}
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the file can't be read, has no orientation tag, or has a code other than
	 * those below.
	 */
	public static int getExifRotation(String imagePath) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (exif != null) {
			// EXIF orientation codes: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation == 6) {
				return 90;

			} else if (orientation == 3) {
				return 180;

			} else if (orientation == 8) {
				return 270;
			}
		}
		return 0;
	}

	/**
	 * Reads a cached pixmap named by the hash code of the filename, the naming savePixmap uses
	 * when saveToExternal is false; for example "abc" maps to "96354.cim".
	 */
	@Override
	public Pixmap loadPixmap(String filename) {
		File rootPath = new File(getExternalFilesDir(null) + File.separator + "game101" + File.separator);
		File path = new File(rootPath, String.valueOf(filename.hashCode()) + ".cim");
		return PixmapIO.readCIM(new FileHandle(path));
	}

	/**
	 * Dismisses the loading spinner from showLoading; errors while dismissing are printed.
	 */
	@Override
	public void hideBanner() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result of CameraActivity or ImagesActivity. It reads the image URI and file path extras,
	 * undoes the EXIF rotation, crops the centre square and scales it to imageSizeDefault pixels.
	 * The temporary file at the path is deleted afterwards, and any failure is printed.
	 */
	void handleAvatarImage(Intent data) {
		try {
			Matrix matrix = new Matrix();
			Bitmap scaledBitmap;
			Uri imageUri = data.getParcelableExtra("URI");
			String picturePath = data.getStringExtra("PATH");
			int imageRotation = StartActivity.getExifRotation(picturePath);
			Bitmap source = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
			if (imageRotation != 0) {
				matrix.postRotate(imageRotation);
				source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			}
			Bitmap result = cropSquare(source);
			scaledBitmap = Bitmap.createScaledBitmap(result, imageSizeDefault, imageSizeDefault, true);
			// Upload mode sends the image to the server at once; otherwise it becomes a local
			// texture on the render thread.
			if (isAvatarMode) {
				uploadAvatar(scaledBitmap);
			} else {
				processAvatarBitmap(scaledBitmap);
			}
			deleteRecursively(new File(picturePath));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Encodes the pixmap as PNG, which disposes it. Up to API 28 the file goes to the public
	 * Pictures folder, which needs the storage permission; later versions save through MediaStore.
	 */
	@Override
	public void setAvatar(Pixmap pixmap) {
		byte[] imageBytes = pixmapToPng(pixmap);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) saveImageBytes(imageBytes);
		else saveImageToMediaStore(imageBytes);
	}

	/**
	 * Chat-image result: rotates by EXIF, scales to fit imageSize and sends the image
	 * base64-encoded as img_msg with chatMessageId, showing the chat's sending indicator first.
	 * imageBusy is cleared and the temporary file removed afterwards.
	 */
	void handleChatImage(Intent data) {
		String imagePath = "";
		try {
			Matrix matrix = new Matrix();
			Bitmap scaledBitmap;
			Uri imageUri = data.getParcelableExtra("URI");
			imagePath = data.getStringExtra("PATH");
			int imageRotation = StartActivity.getExifRotation(imagePath);
			Bitmap source = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
			if (imageRotation != 0) {
				matrix.postRotate(imageRotation);
				source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			}
			Bitmap result = scaleBitmap(source);
			scaledBitmap = result;
			try {
				String base64 = encodeBitmapBase64(scaledBitmap);
				JSONObject payload = new JSONObject();
				payload.put("id", chatMessageId);
				payload.put("payload", base64);
				if (game.chatOverlay != null && game.chatOverlay.sendingIndicator != null) {
					game.chatOverlay.sendingIndicator.setVisible(true);
				}
				if (game.getServerConnector() != null) {
					game.getServerConnector().send("img_msg", payload);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			game.imageBusy = false;
			deleteRecursively(new File(imagePath));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the app's game101 folder under external files; the key is not used.
	 */
	@Override
	public String getImageCacheDir(java.lang.String key) {
		java.lang.String path = getExternalFilesDir(null) + File.separator + "game101" + File.separator;
		return path;
	}

	/**
	 * Reads the isTablet boolean resource, and a missing resource counts as not a tablet.
	 */
	@Override
	public boolean isTablet() {
		boolean isTablet = false;
		try {
			isTablet = getResources().getBoolean(R.bool.isTablet);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return isTablet;
	}

	/**
	 * JPEG at quality 100, then Base64 with default flags, which break lines every 76 characters;
	 * removing "\n" leaves one unbroken line for JSON payloads.
	 */
	public java.lang.String encodeBitmapBase64(android.graphics.Bitmap image) {
		android.graphics.Bitmap bitmap = image;
		java.io.ByteArrayOutputStream byteArrayOS = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
		byte[] byteArray = byteArrayOS.toByteArray();
		java.lang.String imageB64 = android.util.Base64.encodeToString(byteArray, 0).replace("\n", "");
		return imageB64;
	}

	/**
	 * value true looks for "<key>.cim" and false for "<hash code of key>.cim", matching the two
	 * namings used by savePixmap.
	 */
	@Override
	public boolean hasCachedImage(java.lang.String key, boolean value) {
		java.lang.String path = getExternalFilesDir(null) + File.separator + "game101" + File.separator;
		java.io.File file;
		if (value) {
			file = new java.io.File(path + key + ".cim");
		} else {
			file = new java.io.File(path + String.valueOf(key.hashCode()) + ".cim");
		}
		return file.exists();
	}


	/**
	 * True only for a non-null PRODUCT that is "windroye", "arc" or "sdk", or that contains "_sdk"
	 * or "sdk_"; "sdk_phone_x86" counts. onCreate closes the activity when this is true.
	 */
	public boolean isEmulator() {
		java.lang.String model = android.os.Build.MODEL;
		java.lang.String brand = android.os.Build.BRAND;
		java.lang.String prod = android.os.Build.PRODUCT;
		if (prod == null || (!prod.equals("windroye") && !prod.equals("arc") &&
				!prod.equals("sdk") && !prod.contains("_sdk") && !prod.contains("sdk_"))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the height the soft keyboard covers, or 0 while it is hidden. From API 30 it is the
	 * IME bottom inset minus the navigation bar inset. Earlier, the gap below the visible frame
	 * counts only above 15 percent of the root height: with height 2000 and visible bottom 1200,
	 * 800 exceeds 300 and is returned.
	 */
	@Override
	public float getVolume() {
		float y = 0;
		if (android.os.Build.VERSION.SDK_INT >= 30) {
			WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
			WindowInsets windowInsets = windowMetrics.getWindowInsets();
			final Insets imeInsets = windowInsets.getInsets(WindowInsets.Type.ime());
			if (imeInsets.bottom != 0) {
				Insets navigationBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
				y = imeInsets.bottom - navigationBar.bottom;
			}
			return y;
		}
		final View activityRootView = this.getWindow().getDecorView().getRootView();
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		int screenHeight = activityRootView.getHeight();
		int keypadHeight = screenHeight - r.bottom;
		if (keypadHeight > screenHeight * 0.15) {
			y = keypadHeight;
		}
		return y;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null;
		if (isConnected) {
			isConnected = activeNetwork.isConnected();
		}
		return isConnected;
	}

	/**
	 * Stores the link and starts the billing flow at once when a billing manager exists; the link
	 * stays set until payloadCallback uses it.
	 */
	@Override
	public void purchase(java.lang.String analytics) {
		pendingLink = analytics;
		if (pendingLink != null && purchaseManager != null) {
			purchaseManager.launchPurchaseFlow(pendingLink);
		}
	}

	/**
	 * The width and height arrive in the opposite order from layoutWebView's parameters.
	 */
	@Override
	public void resizeWebView(int height, int width, float xPos) {
		runOnUiThread(() -> layoutWebView(width, height, xPos));
	}

	/**
	 * Mode "st" uses the standard integrity API: it prepares a provider with the cloud project
	 * number, parsed as decimal, and then requests a token for requestHash. Mode "cl" asks the
	 * classic API with requestHash as nonce. Any other mode does nothing, and failures are
	 * dropped.
	 */
	@Override
	public void trackEvent(String requestHash, String mode) {
		final String projectNumber = getResources().getString(R.string.cloud_project_number);
		if (mode.equals("st")) {
			IntegrityManagerFactory.createStandard(getApplicationContext())
					.prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
							.setCloudProjectNumber(Long.parseLong(projectNumber, 10)).build())
					.addOnSuccessListener(provider -> requestIntegrityWithProvider(requestHash, provider))
					.addOnFailureListener(exception -> ignoreError3(exception));
		} else if (mode.equals("cl")) {
			IntegrityManagerFactory.create(getApplicationContext())
					.requestIntegrityToken(
							IntegrityTokenRequest.builder()
									.setNonce(requestHash)
									.build())
					.addOnSuccessListener(response -> submitClassicToken(response))
					.addOnFailureListener(exception -> ignoreError(exception));
		}
	}

	/**
	 * A null actor keeps the previous avatarImage. imageSize is stored, but the avatar path sizes
	 * images by imageSizeDefault.
	 */
	@Override
	public void pickAvatar(Image actor, boolean isAvatar, int imageSize) {
		this.imageSize = imageSize;
		if (actor != null) {
			avatarImage = actor;
		}
		isAvatarMode = isAvatar;

		pickImage(IMAGE_TYPE.AVATAR);
	}

	@Override
	public void showAlert(java.lang.String url) {
		runOnUiThread(() -> showAlert2(url));
	}

	/**
	 * Only refreshes screenHeight from the default display.
	 */
	@Override
	public void requestReview() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
	}

	@Override
	public void copyToClipboard(java.lang.String text) {
		runOnUiThread(() -> copyToClipboard2(text));
	}

	/**
	 * Initializes the rewarded-ad library once, with the server user id, and returns at once while
	 * rewardedAd exists. Consent comes from the consent_type preference, and do_not_sell is set to
	 * its inverse.
	 */
	@Override
	public void logout() {
		if (rewardedAd != null) return;
		LevelPlayInitRequest initRequest =
				new LevelPlayInitRequest.Builder(getString(R.string.ads_app_key)).withUserId(String.valueOf(game.getServerConnector().userId)).build();
		LevelPlayInitListener initListener = new LevelPlayInitListener() {
			@Override
			public void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration) {
				rewardedAd = new LevelPlayRewardedAd(getString(R.string.ads_unit_id));
				LevelPlayRewardedAdListener rewardedAdListener = new LevelPlayRewardedAdListener() {
					@Override
					public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
						// A loaded ad is shown if it is ready; otherwise buy_points is sent, as on
						// a load or display failure.
						hideBanner();
						if (rewardedAd.isAdReady()) rewardedAd.showAd(StartActivity.this);
						else sendBuyPoints();
					}
					@Override
					public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
						hideBanner();
						sendBuyPoints();
					}
					@Override
					public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

					}
					@Override
					public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
						hideBanner();
						sendBuyPoints();
					}
					@Override
					public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {

					}
					@Override
					public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

					}
					@Override
					public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

					}
					@Override
					public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {

					}
				};
				rewardedAd.setListener(rewardedAdListener);
				// A video requested before consent is loaded as soon as the ad object exists.
				if (loadAdPending) {
					showLoading(game.getLocalization().get("Loading"));
					rewardedAd.loadAd();
				}
			}

			@Override
			public void onInitFailed(@NonNull LevelPlayInitError initError) {

			}
		};
		LevelPlay.setConsent(game.getController().getPreferences().getBoolean("consent_type", false));
		LevelPlay.setMetaData("do_not_sell", game.getController().getPreferences().getBoolean("consent_type", false) ? "false" : "true");
		LevelPlay.setMetaData("Yandex_COPPA", "false");
		LevelPlay.init(getContext(), initRequest, initListener);
	}

	/**
	 * A confirm dialog that is already open is dismissed before the new one is built on the UI
	 * thread.
	 */
	@Override
	public void showConfirmDialog(ConfirmListener c, java.lang.String text, java.lang.String ok, java.lang.String cancel, boolean cancelable) {
		if (dialogShowing) {
			currentDialog.dismiss();
		}
		runOnUiThread(() -> showConfirmDialog(text, ok, c, cancel, cancelable));
	}

	@Override
	public void setKeepScreenOn(boolean keepScreenOn) {
		runOnUiThread(() -> setKeepScreenOn2(keepScreenOn));
	}

	@Override
	public java.lang.String getLocale() {
		return game.getLocalization().getLanguage();
	}

	@Override
	public void openLanguageMenu() {
		runOnUiThread(() -> showLanguageChooser());
	}

	/**
	 * An empty string opens this app's store page through a market URI; any other string is opened
	 * with a view intent.
	 */
	@Override
	public void openUrl(java.lang.String logLevel) {
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(logLevel));
		if (logLevel.equals("")) {
			viewIntent.setData(Uri.parse("market://details?id=com.pelmelin.game101"));
		}
		startActivity(viewIntent);
	}

	/**
	 * getScreenOrientation reports the device's natural orientation. On a natural-landscape
	 * device, rotation 0 or 180 means landscape; on a natural-portrait device, rotation 90 or 270
	 * does.
	 */
	@Override
	public boolean isLandscape() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
		} else {
			return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
		}
	}

	@Override
	public void loadProducts() {
		// Handlers are registered before get_android_purchase_ids is requested, so the reply is
		// not missed. closeShop removes them again.
		purchaseManager = new BillingManager(this);
		game.getServerConnector().setListener("android_purchase_ids", shopCallback);
		game.getServerConnector().setListener("developer_payload", payloadCallback);
		game.getServerConnector().setListener("verify_purchase_success", purchaseVerifyCallback);
		game.getServerConnector().sendText("get_android_purchase_ids");
	}

	@Override
	public int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Asks the player to share or review: confirm opens the share chooser and the other button
	 * opens the store page.
	 */
	@Override
	public void resume() {
		showConfirmDialog(new ConfirmListener() {
			@Override
			public void onConfirm() {
				inviteFriends();
			}

			@Override
			public void onCancel() {
				openUrl("");
			}
		}, game.getLocalization().get("Review or share"), game.getLocalization().get("Share"), game.getLocalization().get("Review"), true);
	}

	/**
	 * Phones are locked to portrait, and tablets keep their orientation.
	 */
	@Override
	public void pause() {
		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Lifts the orientation lock when the flag is true, or on tablets.
	 */
	@Override
	public void setMuted(boolean isMuted) {
		if (isMuted || isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Without the storage permission, the bytes wait in pendingImageBytes while the request runs,
	 * and the permission result calls this again.
	 */
	void saveImageBytes(byte[] imageBytes) {
		if (hasStoragePermission()) {
			saveImageToExternal(imageBytes);
		} else {
			pendingImageBytes = imageBytes;
			requestStoragePermission();
		}
	}

	@Override
	public void showToast(java.lang.String analytics, boolean type) {
		runOnUiThread(() -> makeToast(type, analytics));
	}

	/**
	 * Inserts a pending entry in Pictures named by the current time, writes the bytes, then clears
	 * IS_PENDING so other apps see the finished file. A null URI logs an error and stops before
	 * the toast.
	 */
	void saveImageToMediaStore(byte[] buffer) {
		android.content.ContentResolver resolver = getApplicationContext().getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".png");
		cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		if (uri == null) {
			game.logger.error("Uri null. Image not saved");
			return;
		}
		OutputStream os = null;
		try {
			os = resolver.openOutputStream(uri);
			os.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		cv.clear();
		cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
		resolver.update(uri, cv, null, null);
		this.showToast(game.getLocalization().get("Image saved"), false);
	}

	/**
	 * Starts sign-in when online, and signOut true first signs out and revokes access. A
	 * remembered account goes straight to handleSignInAccount, otherwise the sign-in intent opens;
	 * offline, the "Unable to connect" message is shown.
	 */
	@Override
	public void setVibration(boolean signOut) {
		if (isNetworkConnected()) {
			game.signInPending = true;
			if (signOut) {
				signInClient.signOut();
				signInClient.revokeAccess();
			}
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account == null) {
				launchSignInIntent();
			} else {
				handleSignInAccount(account);
			}
		} else {
			showMessage(game.getLocalization().get("Unable to connect"), null, false, false, "");
		}
	}

	/**
	 * Writes a PNG into memory and disposes both the encoder and the caller's pixmap, so the
	 * pixmap can't be used after this call. Closing a ByteArrayOutputStream has no effect, so
	 * toByteArray still returns the bytes, which may be partial or empty after a write failure.
	 */
	byte[] pixmapToPng(Pixmap pixmap) {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		PixmapIO.PNG png = new com.badlogic.gdx.graphics.PixmapIO.PNG((int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f));
		png.setFlipY(false);
		try {
			png.write(buffer, pixmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(buffer);
			png.dispose();
			pixmap.dispose();
		}
		byte[] imageBytes = buffer.toByteArray();
		return imageBytes;
	}

	/**
	 * Requests the current FCM token, and handleFcmToken sends it when it has changed.
	 */
	@Override
	public void restart() {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleFcmToken(task));
	}

	/**
	 * Asks the server to grant points for pendingPurchaseId when a rewarded ad can't be shown; an
	 * empty id sends nothing.
	 */
	void sendBuyPoints() {
		hideBanner();
		if (!pendingPurchaseId.isEmpty()) {
			try {
				JSONObject payload = new JSONObject();
				payload.put("id", pendingPurchaseId);
				game.getServerConnector().send("buy_points", payload);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void openAppOrStore(java.lang.String text) {
		runOnUiThread(() -> openAppOrStore2(text));
	}

	/**
	 * Deletes the regular files in the game101 cache folder and leaves subfolders; nothing happens
	 * without external files storage.
	 */
	@Override
	public void resetCaches() {
		if (getExternalFilesDir(null) != null) {
			try {
				File dir = new File(getExternalFilesDir(null) + File.separator + "game101" + File.separator);
				for (File f : dir.listFiles()) {
					if (f.exists() && !f.isDirectory()) {
						deleteRecursively(f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shrinks the bitmap to fit within imageSize on both edges, keeping the aspect ratio and never
	 * enlarging it. With imageSize 400 and 800x1200, the first step gives 400x600 and the second
	 * 266x400. Each edge is at least 1.
	 */
	Bitmap scaleBitmap(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		float scale = Math.min(1.f, imageSize / (float) w);
		float scaledW = w * scale;
		float scaledH = h * scale;
		scale = Math.min(1.f, imageSize / scaledH);
		scaledW *= scale;
		scaledH *= scale;
		return Bitmap.createScaledBitmap(src, (int) Math.max(scaledW, 1), (int) Math.max(scaledH, 1), true);
	}

	/**
	 * Returns the device's current UTC offset as "+hh:mm". The formatter uses the default time
	 * zone, not the GMT calendar, so "+0300" becomes "+03:00".
	 */
	@Override
	public java.lang.String getTimeZone() {
		String version;
		java.util.TimeZone tz = java.util.TimeZone.getTimeZone("GMT");
		java.util.Calendar c = java.util.Calendar.getInstance(tz, java.util.Locale.getDefault());
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("Z", getResources().getConfiguration().locale);
		java.util.Date date = c.getTime();
		version = fmt.format(date);
		version = version.substring(0, 3) + ":" + version.substring(3, 5);
		return version;
	}

	/**
	 * Writes a time-named PNG under Pictures/game101 and asks the media scanner to index it; an
	 * IOException shows "No memory card".
	 */
	public void saveImageToExternal(byte[] buffer) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File appDir = new File(path, "game101");
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(appDir, System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			fos.close();
			MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
			this.showToast(game.getLocalization().get("Image saved"), false);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			this.showToast(game.getLocalization().get("No memory card"), false);
		}
	}

	/**
	 * Asks for the notification permission on API 33 and later, and only while NOTIFICATION_ASKED
	 * is unset and the permission is missing.
	 */
	@Override
	public void requestPermissions2() {
		com.badlogic.gdx.Preferences preferences = com.badlogic.gdx.Gdx.app.getPreferences("PELMELIN_G101");
		boolean asked = preferences.getBoolean("NOTIFICATION_ASKED", false);
		if (!asked) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 301);
				}
			}
		}
	}

	void startCameraForAvatar() {
		Intent intent = new Intent(StartActivity.this, CameraActivity.class);
		startActivityForResult(intent, 102);
	}

	@Override
	public void sendEmail() {
		runOnUiThread(() -> sendSupportEmail());
	}

	void startGalleryForAvatar() {
		Intent intent = new Intent(StartActivity.this, ImagesActivity.class);
		startActivityForResult(intent, 102);
	}

	/**
	 * 9003 is the sign-in result. 103 handles chat images only for RESULT_OK and otherwise clears
	 * imageBusy. 102 handles avatars whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9003) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		} else if (requestCode == 103) {
			if (resultCode == Activity.RESULT_OK) {
				handleChatImage(data);
			} else {
				game.imageBusy = false;
			}
		} else if (requestCode == 102) {
			handleAvatarImage(data);
		}
	}

	/**
	 * Back is passed to the render thread instead of the default handling, so it never finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		try {
			com.badlogic.gdx.Gdx.app.postRunnable(() -> handleBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the window and the game. Tablets lock their current rotation and phones lock
	 * portrait; the screen counts as small below 780 pixels wide, and emulators are closed. A
	 * notification's NOTIFY_ID becomes a start type with details for MainGame, and then sign-in,
	 * Firebase and the game view are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useImmersiveMode = false;
		if (isTablet()) {
			keepAwake();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		rootLayout = new RelativeLayout(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		final Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;
		if (isTablet()){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getRealMetrics(displayMetrics);
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;
		}
		final boolean isSmallScreen = screenWidth < 780;
		if (isEmulator()) {
			finish();
			return;
		}
		Intent intent = this.getIntent();
		int type = intent.getIntExtra("NOTIFY_ID", -1);
		JSONObject notInfo = null;
		// Notification ids map to start types. 11011 gives 3 with the game id, an optional
		// password and the server; 11012 gives 1; 11013 gives 2 with a player's id, name, avatar,
		// score and dtp; 11014 gives 6. Anything else, or no extra at all, gives -1 with no
		// details.
		switch (type) {
			case 11011: {
				type = 3;
				notInfo = new JSONObject();
				try {
					notInfo.put("game_id", intent.getLongExtra("GAMEID", -1));
					if (intent.hasExtra("PASSWORD")) {
						notInfo.put("password", intent.getStringExtra("PASSWORD"));
					}
					notInfo.put("server", intent.getStringExtra("SERVER"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case 11012: {
				type = 1;
			}
			break;
			case 11013: {
				type = 2;
				notInfo = new JSONObject();
				try {
					notInfo.put("id", intent.getLongExtra("ID", -1));
					notInfo.put("name", intent.getStringExtra("NAME"));
					notInfo.put("avatar", intent.getStringExtra("AVATAR"));
					notInfo.put("score", intent.getLongExtra("SCORE", -1));
					notInfo.put("dtp", intent.getStringExtra("DTP"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case 11014: {
				type = 6;
			}
			break;
			default: {
				type = -1;
			}
		}
		game = new MainGame(this, isSmallScreen, type, notInfo);
		final java.lang.String GOOGLE_TOKEN = getString(R.string.server_client_id);
		// The ID token requested here with the server client id is what handleSignInAccount later
		// forwards to the server.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(GOOGLE_TOKEN)
				.requestEmail()
				.build();
		signInClient = GoogleSignIn.getClient(this, gso);
		FirebaseApp.initializeApp(getContext());
		final View gameView = initializeForView(game, config);
		rootLayout.addView(gameView);
		setContentView(rootLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unregisters the receiver registered in onResume; each resume registers a new one.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(networkReceiver);
		networkReceiver = null;
		super.onPause();
	}

	/**
	 * For 203, a granted permission saves the held bytes after 100 ms on a timer thread. A denial
	 * offers the settings dialog only if no rationale is due now and none was due before the
	 * request, which is the state left by "don't ask again". For 301, a denial sets
	 * NOTIFICATION_ASKED so requestPermissions2 stops asking.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 203: {
				if (grantResults.length > 0 && hasStoragePermission()) {
					new Timer().schedule(new java.util.TimerTask() {
						@Override
						public void run() {
							saveImageBytes(pendingImageBytes);
						}
					}, 100);
				} else {
					boolean showRationaleNow = ActivityCompat.shouldShowRequestPermissionRationale(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (!showRationaleNow && !showRationale) {
						if (dialogShowing) {
							currentDialog.dismiss();
						}
						runOnUiThread(() -> showSettingsDialog());
					}
				}
			}
			break;
			case 301: {
				if (grantResults.length > 0 && grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					com.badlogic.gdx.Gdx.app.getPreferences("PELMELIN_G101").putBoolean("NOTIFICATION_ASKED", true).flush();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// On each connectivity change while online, a server connection that isn't authorized is
		// reconnected, but only during the progress screen and not in offline mode.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isNetworkConnected()) {
					if (game != null && game.getScreen() instanceof ProgressScreen) {
						if (!game.offline && game.getServerConnector() != null && !game.getServerConnector().isAuthorized()) {
							game.getServerConnector().reconnect();
						}
					}
				}
			}
		};
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		if (resumeDialog != null && !resumeDialog.isShowing()) {
			resumeDialog.dismiss();
			resumeDialog = null;
			if (game.getServerConnector() != null && game.getServerConnector().isAuthorized()) {
				game.signInPending = true;
				game.authAccepted = true;
				setVibration(false);
			}
		}
		((android.app.NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		super.onResume();
	}

	/**
	 * Activates AppMetrica, with logging, on every start.
	 */
	@Override
	protected void onStart() {
		AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(getString(R.string.APPMETRICA_API_KEY)).withLogs().build();
		AppMetrica.activate(this, config);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * BRAND "brandx" and DEVICE "dev1" give "brandx dev1"; this string also appears in support
	 * mails.
	 */
	@Override
	public java.lang.String getDeviceName() {
		java.lang.String userName = null;
		try {
			java.lang.String DEVICE_NAME = android.os.Build.BRAND + " " + Build.DEVICE;
			userName = DEVICE_NAME;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	void startCameraForChat() {
		Intent intent = new Intent(StartActivity.this, CameraActivity.class);
		startActivityForResult(intent, 103);
	}

	@Override
	public void hideWebView() {
		runOnUiThread(() -> hideWebView2());
	}

	void startGalleryForChat() {
		Intent intent = new Intent(StartActivity.this, ImagesActivity.class);
		startActivityForResult(intent, 103);
	}

	/**
	 * The cancelable argument becomes the title flag, and type becomes force.
	 */
	@Override
	public void showMessage(final java.lang.String analytics, final com.badlogic.gdx.Screen props, final boolean type, final boolean cancelable, final java.lang.String intent) {
		runOnUiThread(() -> showAlertWithScreen(analytics, cancelable, props, type, intent));
	}

	public void pickImage(IMAGE_TYPE type) {
		runOnUiThread(() -> showImageSourceDialog(type));
	}

	@Override
	public void showWebView(java.lang.String analytics, int height, float xPos) {
		runOnUiThread(() -> createWebView(height, xPos, analytics));
	}

	/**
	 * Sends the bitmap as JPEG base64 in update_avatar, then clears imageBusy and the upload mode.
	 */
	void uploadAvatar(Bitmap scaledBitmap) {
		try {
			String base64 = encodeBitmapBase64(scaledBitmap);
			JSONObject payload = new JSONObject();
			payload.put("base64", base64);
			game.getServerConnector().send("update_avatar", payload);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		game.imageBusy = false;
		isAvatarMode = false;
	}

	/**
	 * Fixes the requested orientation at the current rotation, read through the table for the
	 * device's natural orientation; an unknown rotation falls back to portrait.
	 */
	@Override
	public void keepAwake() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			switch (rotation) {
				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				default:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				default:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
			}
		}
	}

	/**
	 * Also disconnects and drops the billing manager and clears pendingItems, and it works when no
	 * billing manager exists.
	 */
	@Override
	public void closeShop() {
		// Passing null removes the listeners registered in loadProducts.
		game.getServerConnector().setListener("developer_payload", null);
		game.getServerConnector().setListener("verify_purchase_success", null);
		game.getServerConnector().setListener("android_purchase_ids", null);
		if (purchaseManager != null) {
			purchaseManager.disconnect();
			purchaseManager = null;
		}
		pendingItems.clear();
	}

	/**
	 * Non-cancelable question whose answer is stored in consent_type, with consent_asked set
	 * either way, before the ad library is initialized.
	 */
	void askAdsConsent(){
		showConfirmDialog(new ConfirmListener() {
			@Override
			public void onConfirm() {
				game.getController().getPreferences().putBoolean("consent_type", true);
				game.getController().getPreferences().putBoolean("consent_asked", true);
				game.getController().getPreferences().flush();
				logout();
			}

			@Override
			public void onCancel() {
				game.getController().getPreferences().putBoolean("consent_type", false);
				game.getController().getPreferences().putBoolean("consent_asked", true);
				game.getController().getPreferences().flush();
				logout();
			}
		}, game.getLocalization().get("Ads confirm"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), false);
	}

	void processAvatarBitmap(final Bitmap bitmap) {
		// Set before posting, so the render thread sees the pick as busy until the texture
		// exists.
		game.imageBusy = true;
		Gdx.app.postRunnable(() -> applyAvatarTexture(bitmap));
	}

	/**
	 * Shares the localized text and the share URL for the current language through a chooser.
	 */
	@Override
	public void inviteFriends() {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, game.getLocalization().get("Share text") + "\n" + game.getServerManager().config.getShareUrl(game.getLocalization().getLanguage()));
		intent.setType("text/plain");
		getContext().startActivity(Intent.createChooser(intent, null));
	}

	boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Changes the locale of this activity's Resources for later string lookups.
	 */
	public void setLocale(String lang) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Returns the versionName, or null if the package info can't be read.
	 */
	@Override
	public java.lang.String getAppVersion() {
		String version = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * The bitmap is first scaled to an imageSizeDefault square, so the crop size equals that edge
	 * and the pixmap is 200x200.
	 */
	Pixmap bitmapToPixmap(Bitmap bitmap) {
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, imageSizeDefault, imageSizeDefault, true);
		int cropSize = Math.min(bmp.getWidth(), bmp.getHeight());
		int w = cropSize;
		int h = cropSize;
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// Android ARGB -> libGDX RGBA
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			// 0xFF112233 becomes 0x11223300 after the shift, then 0x112233FF once the alpha is
			// moved to the low byte.
			pixels[i] = (argb << 8) | ((argb >> 24) & 0xFF);
		}
		pixmap.getPixels().asIntBuffer().put(pixels);
		return pixmap;
	}

	/**
	 * Closes any spinner before posting a new one, so progressDialog refers to the newest spinner.
	 */
	public void showLoading(String message) {
		hideBanner();
		runOnUiThread(() -> showProgressDialog(message));
	}

	/**
	 * saveToExternal true names the file "<type>.cim" and false "<hash code of type>.cim", in the
	 * game101 folder. An old file is deleted first and parent folders are created; write errors
	 * are printed.
	 */
	@Override
	public void savePixmap(java.lang.String type, Pixmap value, boolean saveToExternal) {
		if (getExternalFilesDir(null) != null) {
			try {
				java.lang.String path = getExternalFilesDir(null) + File.separator + "game101" + File.separator + (saveToExternal ? type + ".cim" : String.valueOf(type.hashCode()) + ".cim");
				java.io.File file = new java.io.File(path);
				file.setWritable(true, false);
				if (file.exists()) {
					deleteRecursively(file);
				}
				if (file.isDirectory() || file.isHidden()) {
					return;
				}
				java.io.File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
				try {
					PixmapIO.writeCIM(new com.badlogic.gdx.files.FileHandle(file), value);
				} catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}


	/**
	 * The result comes back through onActivityResult with request code 9003.
	 */
	public void launchSignInIntent() {
		Intent signInIntent = signInClient.getSignInIntent();
		startActivityForResult(signInIntent, 9003);
	}

	/**
	 * Stores the purchase id for a fallback buy_points. Once consent is answered, an existing ad
	 * is loaded behind a spinner, and without one buy_points is sent at once; before consent, the
	 * load waits and the question is asked.
	 */
	@Override
	public void showRewardedVideo(java.lang.String message) {
		pendingPurchaseId = message;
		if (game.getController().getPreferences().getBoolean("consent_asked", false)) {
			if (rewardedAd != null) {
				showLoading(game.getLocalization().get("Loading"));
				rewardedAd.loadAd();
			} else {
				sendBuyPoints();
			}
		} else {
			loadAdPending = true;
			askAdsConsent();
		}
	}


	/**
	 * Reports the natural orientation: landscape when rotation 0 or 180 pairs with a landscape
	 * configuration, or rotation 90 or 270 with a portrait one.
	 */
	public int getScreenOrientation() {
		WindowManager windowManager =  (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
				config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * Centre square: a 300x200 bitmap gives size 200 at x 50, y 0.
	 */
	Bitmap cropSquare(Bitmap scaledBitmap) {
		int originalWidth = scaledBitmap.getWidth();
		int originalHeight = scaledBitmap.getHeight();
		int cropSize = Math.min(originalWidth, originalHeight);
		int x = (int) ((originalWidth - cropSize) * 0.5f);
		int y = (int) ((originalHeight - cropSize) * 0.5f);
		return Bitmap.createBitmap(scaledBitmap, x, y, cropSize, cropSize);
	}

	/**
	 * Opens the image picker for chat, with value as the maximum edge and message as the chat
	 * message id.
	 */
	@Override
	public void scheduleNotification(int value, long message) {
		imageSize = value;
		chatMessageId = message;
		pickImage(IMAGE_TYPE.FOR_CHAT);
	}
}
