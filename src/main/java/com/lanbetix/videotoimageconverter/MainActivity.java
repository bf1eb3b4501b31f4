/*
 * Asks the system picker for a video from the external video collection and reads the returned
 * content URI's DATA column to get a file path. It stores that path in
 * ProjectState.selectedVideoPath and starts HomeTab. The activity finishes on every result,
 * whether a video was picked or the pick was cancelled.
 */
package com.lanbetix.videotoimageconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;

import unnamed.ProjectState;

/**
 * The launcher: asks the video gallery for a video, then opens HomeTab on the chosen file. Either
 * way it finishes.
 */
public class MainActivity extends Activity {
    /**
     * Request code for the pick; onActivityResult does not compare it, because this is the only
     * request this activity makes.
     */
    static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // A missing row or a null path leaves HomeTab unstarted, so the launcher only closes.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                ProjectState.selectedVideoPath = cursor.getString(0);
                startActivity(new Intent(this, HomeTab.class));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        finish();
    }
}
