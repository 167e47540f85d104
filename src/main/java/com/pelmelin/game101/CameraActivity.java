/*
 * Takes one photo with the system camera and returns it to the caller. onCreate picks a target
 * file under the app's external Pictures directory, exposes it through a FileProvider content URI
 * and launches the TakePicture contract. On success the URI and file path go back as "URI" and
 * "PATH" extras with RESULT_OK; otherwise the activity just finishes. The path survives recreation
 * through the saved-instance bundle.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;

public class CameraActivity extends AppCompatActivity {
    private ActivityResultLauncher<Uri> photoLauncher;
    private String photoPath;

    private Uri createPhotoUri() {
        // The current time in milliseconds names the file, so each capture gets a new
        // "<millis>.jpg".
        String photoTime = String.valueOf(System.currentTimeMillis());
        File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoTime + ".jpg");
        photoPath=photoFile.getPath();
        return FileProvider.getUriForFile(this, "com.pelmelin.game101.provider", photoFile);
    }

    private void returnResult(Uri photoUri, Boolean resultOk) {
        if (resultOk) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("URI", photoUri);
            returnIntent.putExtra("PATH", photoPath);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri photoUri;
        // After recreation the saved path is reused, so the URI handed back still points at the
        // file the camera was writing.
        if (savedInstanceState != null && savedInstanceState.getString("PATH") != null) {
            photoPath = savedInstanceState.getString("PATH");
            photoUri = FileProvider.getUriForFile(this, "com.pelmelin.game101.provider", new File(photoPath));
        } else photoUri = createPhotoUri();
        photoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), (result) -> {
            returnResult(photoUri,result);
        });
        // The camera is launched only on first creation. After recreation, the pending result is
        // delivered to the launcher registered again above.
        if (savedInstanceState == null) photoLauncher.launch(photoUri);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", photoPath);
    }
}
