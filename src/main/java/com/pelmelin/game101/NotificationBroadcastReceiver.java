/*
 * Handles inline replies typed into chat-message notifications. FcmListenerService builds the
 * reply PendingIntent with buildReplyIntent, which tags it with replyAction and the notification
 * and message ids. onReceive reads the typed text through FcmListenerService.getReplyText, points
 * the shared GameServerConnector at the last host and port saved in the "SERVERS_GAME101"
 * preferences, and connects in user-message mode. In both outcomes it replaces notification 11013
 * with a short status text and cancels it after 600 ms.
 */
package com.pelmelin.game101;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.pelmelin.net.GameServerConnector;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private GameServerConnector serverConnection;
    /**
     * These extra keys pair what buildReplyIntent writes with what onReceive reads.
     */
    private static String notificationIdKey = "KEY_NOTIFICATION_ID";
    private static String messageIdKey = "KEY_MESSAGE_ID";

    public NotificationBroadcastReceiver() {
        serverConnection = GameServerConnector.getInstance();
    }

    /**
     * Setting replyAction on the intent is what lets onReceive tell a reply apart from other
     * broadcasts.
     */
    public static Intent buildReplyIntent(Context context, int notificationId, String messageId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(FcmListenerService.replyAction);
        intent.putExtra(notificationIdKey, notificationId);
        intent.putExtra(messageIdKey, messageId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (FcmListenerService.replyAction.equals(intent.getAction())) {
            String replyText = (String) FcmListenerService.getReplyText(intent);
            String messageId = intent.getStringExtra(messageIdKey);
            // These preferences supply the server the app last used, so the reply can reach it
            // while the game itself is not running.
            SharedPreferences preferences = context.getSharedPreferences("SERVERS_GAME101", Context.MODE_PRIVATE);
            String host = preferences.getString("lastHost", "");
            int port = preferences.getInt("lastPort", -1);
            // Both a non-empty host and a positive port are required. When either key is missing,
            // the defaults "" and -1 fail this check and the error branch runs.
            if (!host.isEmpty() && port > 0) {
                serverConnection.host = host;
                serverConnection.port = port;
                // User-message mode, the reply code and the text are set before connect(), whose
                // I/O thread sends them once connected.
                serverConnection.userMsgMode = true;
                serverConnection.userMsgCode = messageId;
                serverConnection.userMsgText = replyText;
                serverConnection.connect();
                //Notification
                NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_03";
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
                notification.setSmallIcon(R.drawable.icon_action_bar)
                        .setContentText(context.getString(R.string.sent))
                        .setPriority(-1)
                        .setOnlyAlertOnce(true);
                // Reusing id 11013 replaces the original message notification, including its reply
                // field, with the "sent" text. setOnlyAlertOnce keeps this update from alerting
                // again.
                notificationManager.notify(11013, notification.build());
                //Remove after 600 ms
                final NotificationManager finalNotificationManager = notificationManager;
                // new Handler() binds to the current thread's looper. onReceive runs on the main
                // thread, so the cancel is posted there and fires 600 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalNotificationManager.cancel(11013);
                    }
                }, 600);
            } else {
                //Notification
                NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_03";
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
                notification.setSmallIcon(R.drawable.icon_action_bar)
                        .setContentText(context.getString(R.string.error_try_later))
                        .setPriority(-1)
                        .setOnlyAlertOnce(true);
                // The same id 11013 is used, so the error text also replaces the message
                // notification and is removed 600 ms later.
                notificationManager.notify(11013, notification.build());
                //Remove after 600 ms
                final NotificationManager finalNotificationManager = notificationManager;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalNotificationManager.cancel(11013);
                    }
                }, 600);
            }
        }
    }
}
