/*
 * Opens StartActivity with the tournament notification id as its only extra, then closes itself
 * without showing anything.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restarts StartActivity in a fresh task with NOTIFY_ID 11014, the tournament start id, then
 * finishes.
 */
public class TourActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.putExtra("NOTIFY_ID", 11014);
        // NEW_TASK with CLEAR_TASK removes the task's existing activities, so StartActivity starts
        // as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
