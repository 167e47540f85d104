/*
 * Passes a notification reply on to NotificationBroadcastReceiver by way of an activity.
 * createIntent takes the receiver's reply intent and points it at this activity. onCreate copies
 * the intent it was started with, points the copy back at the receiver, sends it and closes.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The reply action before API 24: hands the reply intent (its extras and RemoteInput results) on
 * to NotificationBroadcastReceiver, which sends it, then finishes.
 */
public class ReplyActivity extends Activity {
    public static Intent createIntent(Context context, int notificationId, String messageId) {
        return NotificationBroadcastReceiver.buildReplyIntent(context, notificationId, messageId).setClass(context, ReplyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy keeps every extra and only changes the target class, so the receiver gets the
        // same ids and reply text.
        sendBroadcast(new Intent(getIntent()).setClass(this, NotificationBroadcastReceiver.class));
        // No view is set, so the activity ends as soon as the broadcast is queued.
        finish();
    }
}
