/*
 * Opened when the chat-message notification is tapped. It restarts StartActivity in a fresh,
 * cleared task with NOTIFY_ID 11013. It copies the sender's ID and SCORE, both defaulting to -1
 * when absent, plus NAME, AVATAR and DTP, then finishes immediately.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.putExtra("NOTIFY_ID", 11013);
        intent.putExtra("ID", getIntent().getLongExtra("ID",-1));
        intent.putExtra("NAME", getIntent().getStringExtra("NAME"));
        intent.putExtra("AVATAR", getIntent().getStringExtra("AVATAR"));
        intent.putExtra("SCORE", getIntent().getLongExtra("SCORE",-1));
        intent.putExtra("DTP", getIntent().getStringExtra("DTP"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
