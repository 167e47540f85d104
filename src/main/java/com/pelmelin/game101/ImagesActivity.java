/*
 * Lets the user pick one image with the system photo picker and returns it to the caller. The
 * picker is launched from onCreate and limited to images. A chosen URI goes back with RESULT_OK as
 * "URI" plus its path component as "PATH". A cancelled pick delivers a null URI and the activity
 * just finishes.
 */
package com.pelmelin.game101;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class ImagesActivity extends AppCompatActivity {
    ActivityResultLauncher imageLauncher;

    private void returnImage(Uri imageUri) {
        if (imageUri != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("URI", imageUri);
            // For a content URI, getPath() gives only the URI's path segment, not a location on
            // the file system.
            returnIntent.putExtra("PATH", imageUri.getPath());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), (result) -> {
                    returnImage(result);
                }
        );
        imageLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }
}
