/*
 * Opened when the game-invite notification is tapped. It copies GAMEID (default -1), SERVER and an
 * optional PASSWORD into a new StartActivity launch in a cleared task, tagged NOTIFY_ID 11011,
 * then finishes.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InviteToGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.putExtra("NOTIFY_ID", 11011);
        intent.putExtra("GAMEID", getIntent().getLongExtra("GAMEID",-1));
        // PASSWORD is copied only if present, so StartActivity sees the same presence or absence
        // that FcmListenerService chose.
        if (getIntent().hasExtra("PASSWORD")) {
            intent.putExtra("PASSWORD", getIntent().getStringExtra("PASSWORD"));
        }
        intent.putExtra("SERVER", getIntent().getStringExtra("SERVER"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
