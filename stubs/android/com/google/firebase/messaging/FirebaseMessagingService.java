// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not served
// here): a plain Service; messages and tokens reach it only through direct calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; the library's service returns one.
        return null;
    }
}
