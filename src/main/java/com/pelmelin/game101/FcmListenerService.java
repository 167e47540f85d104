/*
 * Receives Firebase Cloud Messaging data messages and turns them into server requests or user
 * notifications. onMessageReceived switches on the "type" field. "present_pin" and "points_code"
 * are answered over the shared GameServerConnector singleton. Invite, friend-request, user-message
 * and tour-start types each build a notification on their own channel with a fixed notification
 * id. Tapping a notification opens a small activity that forwards extras to StartActivity, and a
 * message notification also carries an inline reply action. onNewToken keeps the new registration
 * token and reports it to the server when the user is authorised.
 */
package com.pelmelin.game101;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.badlogic.gdx.Gdx;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmelin.MainGame;
import com.pelmelin.net.GameServerConnector;
import com.pelmelin.net.JsonIpServerConnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * This is the shared connector singleton, also used by NotificationBroadcastReceiver. Every
     * request this service sends goes through it.
     */
    private GameServerConnector serverConnection;
    /**
     * This intent action marks a reply broadcast. NotificationBroadcastReceiver sets it in
     * buildReplyIntent and checks it in onReceive.
     */
    public static String replyAction = "com.pelmelin.game101.REPLY_ACTION";
    /**
     * Holds the data payload of the message being handled. It is replaced at the start of each
     * onMessageReceived call and read by showInviteNotification, so that method depends on the
     * field already being set.
     */
    Map messageData;
    /**
     * notificationId and messageId are set at the top of showMessageNotification, just before
     * createReplyIntent reads them.
     */
    private int notificationId;
    private String messageId;
    /**
     * This RemoteInput result key is shared by the reply button built in showMessageNotification
     * and by getReplyText.
     */
    private static String replyKey = "KEY_REPLY";

    public FcmListenerService() {
        serverConnection = GameServerConnector.getInstance();
    }

    /**
     * Shows the friend-request notification, with id 11012 on channel 02. Tapping it opens
     * FriendRequestActivity, which forwards NOTIFY_ID 11012 to StartActivity.
     */
    private void showFriendRequestNotification(String message) {
        Intent intent = new Intent(FcmListenerService.this, FriendRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, so the tap intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives it the latest notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmListenerService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        //Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on. The channel is created on every call, and
            // creating it again with the same id keeps any settings the user has changed.
            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_02";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.friend_request_tittle), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            // The vibration pattern is read as delay, on, off in milliseconds: start immediately
            // (0), vibrate 500 ms, then pause 500 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 500, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Icons
        Resources res = getResources();
        int smallIcon = R.drawable.icon_notification;
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        // The small notification drawable is decoded and stretched to the platform's large-icon
        // dimensions. With filter false the scaling is unfiltered.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), smallIcon);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int NOTIFICATION_ID = 11012;
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131623943");

        //Build Notification
        String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_02";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(FcmListenerService.this, CHANNEL_ID);
        // Priority 0 is the default priority and applies before API 26; from API 26 the channel's
        // IMPORTANCE_HIGH applies instead. Auto-cancel removes the notification once it is tapped.
        notification.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_action_bar)
                .setTicker(getString(R.string.friend_request_ticker))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.friend_request_tittle))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(0)
                .setLargeIcon(bitmap)
                .setSound(soundUri);
        Notification n = notification.build();
        // The legacy defaults and flags fields are or-ed in after build() to ask for default
        // lights where channels do not control them.
        n.defaults|=Notification.DEFAULT_LIGHTS;
        n.flags|=Notification.FLAG_SHOW_LIGHTS;
        // Because the id is fixed, a newer friend request replaces the previous notification
        // instead of adding a second one.
        notificationManager.notify(NOTIFICATION_ID,n);
    }

    /**
     * Returns the text typed into the notification's reply field, or null when the intent carries
     * no RemoteInput results. NotificationBroadcastReceiver casts the result to String.
     */
    public static CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(replyKey);
        }
        return null;
    }

    /**
     * From API 24 the reply goes as a broadcast to NotificationBroadcastReceiver; on older
     * versions it opens ReplyActivity, which needs FLAG_ACTIVITY_NEW_TASK when started from this
     * service. Both paths use request code 0 with FLAG_UPDATE_CURRENT, so the latest message's ids
     * replace the extras of any earlier reply intent. FLAG_MUTABLE lets the system add the typed
     * RemoteInput results to the intent.
     */
    private PendingIntent createReplyIntent() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = NotificationBroadcastReceiver.buildReplyIntent(FcmListenerService.this, notificationId, messageId);
            return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent = ReplyActivity.createIntent(FcmListenerService.this, notificationId, messageId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(FcmListenerService.this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Builds the game-invite notification, with id 11011 on channel 01. The tap intent carries
     * game_id parsed to a long as GAMEID, server as SERVER and password as PASSWORD.
     * InviteToGameActivity forwards these to StartActivity.
     */
    private void showInviteNotification(String message) {
        Intent intent = new Intent(FcmListenerService.this, InviteToGameActivity.class);
        // game_id must be a decimal string; for example "42" becomes 42L, and a non-numeric value
        // makes Long.parseLong throw.
        intent.putExtra("GAMEID", Long.parseLong((String) messageData.get("game_id")));
        // A password equal to the text "null" counts as none. The PASSWORD extra is then omitted,
        // so InviteToGameActivity's hasExtra check finds no password.
        if (!((String) messageData.get("password")).equals("null")) {
            intent.putExtra("PASSWORD", (String) messageData.get("password"));
        }
        intent.putExtra("SERVER", (String) messageData.get("server"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap intent is one-shot and updated in place, so the newest invite's game id, server
        // and password replace those of an older pending invite.
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmListenerService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        //Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.invite_to_game_tittle), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Icons
        Resources res = getResources();
        int smallIcon = R.drawable.icon_notification;
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), smallIcon);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Id 11011 matches the NOTIFY_ID that InviteToGameActivity passes on.
        int NOTIFICATION_ID = 11011;
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131623943");

        //Build Notification
        String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_01";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(FcmListenerService.this, CHANNEL_ID);
        notification.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_action_bar)
                .setTicker(getString(R.string.invite_to_game_ticker))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.invite_to_game_tittle))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(0)
                .setLargeIcon(bitmap)
                .setSound(soundUri);
        Notification n = notification.build();
        n.defaults|=Notification.DEFAULT_LIGHTS;
        n.flags|=Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFICATION_ID,n);
    }

    /**
     * Shows the tour-start notification, with id 11014 on channel 04, and tapping it opens
     * TourActivity. Unlike the other notifications it sets no title or ticker, so the message text
     * is its only content.
     */
    private void showTourNotification(String message) {
        Intent intent = new Intent(FcmListenerService.this, TourActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmListenerService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        //Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_04";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.tour_tittle), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Icons
        Resources res = getResources();
        int smallIcon = R.drawable.icon_notification;
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), smallIcon);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Using a fixed id means a newer tour notification replaces the previous one.
        int NOTIFICATION_ID = 11014;
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131623943");

        //Build Notification
        String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_04";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(FcmListenerService.this, CHANNEL_ID);
        notification.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_action_bar)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(0)
                .setLargeIcon(bitmap)
                .setSound(soundUri);
        Notification n = notification.build();
        n.defaults|=Notification.DEFAULT_LIGHTS;
        n.flags|=Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFICATION_ID,n);
    }

    /**
     * Builds the chat-message notification with an inline reply. It first stores id 11013 and the
     * message code in fields for createReplyIntent, then tries to download the sender's avatar.
     * The tap intent passes sender id, name, avatar path, score and DTP to MessageActivity.
     */
    private void showMessageNotification(String message, String execId, long senderId, String senderName, String senderAvatarPath, long userPts, String dtp) {
        notificationId = 11013;
        messageId = execId;
        //Get bitmap
        Bitmap icon = null;
        // The avatar is fetched with a blocking HTTP request inside this call. An IOException is
        // only printed, and both that and undecodable data (decodeStream returns null) leave icon
        // null, which later selects the default avatar.
        if (!senderAvatarPath.equals("null")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(senderAvatarPath).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                icon = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(FcmListenerService.this, MessageActivity.class);
        intent.putExtra("ID", senderId);
        intent.putExtra("NAME", senderName);
        intent.putExtra("AVATAR", senderAvatarPath);
        intent.putExtra("SCORE", userPts);
        intent.putExtra("DTP", dtp);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmListenerService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

        //Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_03";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.new_msg_tittle), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Icons
        Resources res = getResources();
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap largeIcon;
        // The chosen bitmap, downloaded or default, is scaled to the platform's large-icon width
        // and height whatever its original size.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ava_default);
            largeIcon = Bitmap.createScaledBitmap(icon, width, height, false);
        } else {
            largeIcon = Bitmap.createScaledBitmap(icon, width, height, false);
        }
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131623943");

        //Build Notification
        String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_03";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(FcmListenerService.this, CHANNEL_ID);
        notification.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_action_bar)
                .setTicker(getString(R.string.new_msg_ticker))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.new_msg_tittle))
                .setContentText(message)
                .setLargeIcon(largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(0)
                .setSound(soundUri);

        //Reply button
        RemoteInput remoteInput = new RemoteInput.Builder(replyKey).setLabel(getString(R.string.type_message)).build();
        // The action's RemoteInput uses replyKey, the same key getReplyText reads back. Its
        // PendingIntent comes from createReplyIntent, which relies on notificationId and messageId
        // already being set at the top of this method.
        NotificationCompat.Action replyButton = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send, getString(R.string.reply), createReplyIntent()).addRemoteInput(remoteInput).build();
        notification.addAction(replyButton);

        Notification n = notification.build();
        n.defaults|=Notification.DEFAULT_LIGHTS;
        n.flags|=Notification.FLAG_SHOW_LIGHTS;
        // Posting under notificationId (11013) lets NotificationBroadcastReceiver replace this
        // notification with its "sent" status and then cancel it after a reply.
        notificationManager.notify(notificationId,n);
    }

    /**
     * Messages without a "type" key, or with a type not matched below, only reach the super call.
     * Each handled type reads its own payload keys.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        messageData = remoteMessage.getData();
        if (messageData.containsKey("type")) {
            if (((String) messageData.get("type")).equals("present_pin")) {
                // For "present_pin", the pin is returned with the connector's session key as
                // verify_code in a "present_confirm" request. If a put fails, the JSONException is
                // only printed and nothing is sent.
                String pinCode = (String) messageData.get("pin");
                JSONObject pinConfirm = new JSONObject();
                try {
                    pinConfirm.put("pin", pinCode);
                    pinConfirm.put("verify_code", serverConnection.sessionKey);
                    serverConnection.send("present_confirm", pinConfirm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (((String) messageData.get("type")).equals("points_code")) {
                // For "points_code", the code is forwarded as free_points_code in a
                // "free_points_confirm" request.
                String pointsCodeAd = (String) messageData.get("code");
                JSONObject pointsCodeConfirm = new JSONObject();
                try {
                    pointsCodeConfirm.put("free_points_code", pointsCodeAd);
                    serverConnection.send("free_points_confirm", pointsCodeConfirm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (((String) messageData.get("type")).equals("invite_to_game")) {
                String messageText = (String) messageData.get("alert");
                showInviteNotification(messageText);
            } else if (((String) messageData.get("type")).equals("friendship_request")) {
                String messageText = (String) messageData.get("alert");
                showFriendRequestNotification(messageText);
            } else if (((String) messageData.get("type")).equals("user_msg")) {
                String messageText = (String) messageData.get("alert");
                String messageCode = (String) messageData.get("code");
                String senderName = (String) messageData.get("from_name");
                String senderAvatar = (String) messageData.get("from_avatar");
                // from_id must be a decimal string; for example "7" gives 7L, and a non-numeric
                // value makes Long.parseLong throw.
                long senderId = Long.parseLong((String) messageData.get("from_id"));
                // The payload provides no score or DTP, so -1 and an empty string fill those
                // extras.
                showMessageNotification(messageText, messageCode, senderId, senderName, senderAvatar, -1, "");
            } else if (((String) messageData.get("type")).equals("tour_start_not")) {
                String startTourMsg = (String) messageData.get("alert");
                showTourNotification(startTourMsg);
            }
        }
        super.onMessageReceived(remoteMessage);
    }

    /**
     * The new token is always kept in connectionMessage. It is saved as "fcmToken" and sent in a
     * "token" request only when the user status is AUTORIZED and the token differs from the stored
     * fcmToken. Before authorisation, or when the same token arrives again, nothing is sent.
     */
    @Override
    public void onNewToken(String s) {
        serverConnection.connectionMessage = s;
        if (serverConnection.userStatus != null && serverConnection.userStatus.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED) && !serverConnection.connectionMessage.equals(serverConnection.fcmToken)) {
            // fcmToken is updated before sending, so a repeated token with the same value skips
            // this block next time.
            serverConnection.fcmToken = serverConnection.connectionMessage;
            ((MainGame) Gdx.app.getApplicationListener()).getController().getPreferences().putString("fcmToken", serverConnection.connectionMessage).flush();
            JSONObject tokenMessage = new JSONObject();
            try {
                tokenMessage.put("uid", serverConnection.connectionMessage);
                tokenMessage.put("platform", "101.android.all");
                serverConnection.send("token", tokenMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onNewToken(s);
    }
}
