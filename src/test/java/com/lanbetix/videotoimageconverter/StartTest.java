/*
 * Runs the app's start under Robolectric, with a fake media provider that answers the launcher's
 * query with one file path. The tests follow the pick request, its result, the start of HomeTab
 * and its two tabs, and a cancelled pick. One test also recreates HomeTab from saved state after
 * the static path has been cleared.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;
import com.lanbetix.videotoimageconverter.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import unnamed.ProjectState;
import unnamed.VideoSnapFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The device's video gallery, holding one video. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any URI and projection with a single DATA column holding one row, the path
            // that MainActivity then stores.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/clip.mp4"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chosenVideoOpensHomeTabWithBothTabs() {
        // Registered under the media authority, so MainActivity's query for the picked content URI
        // reaches this provider.
        ShadowContentResolver.registerProviderInternal("media", new GalleryProvider());
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // The launcher asks for the pick in onCreate, so after setup that request is already
        // recorded.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals("/sdcard/DCIM/clip.mp4", ProjectState.selectedVideoPath);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Starts HomeTab with the exact intent the launcher sent.
        HomeTab home = Robolectric.buildActivity(HomeTab.class, next).setup().get();
        SlidingTabLayout tabs = home.findViewById(R.id.sliding_tabs);
        // Child 0 of the tab layout holds the tab titles as TextViews, in order.
        TextView first = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        TextView second = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals("SNAP AT TIME INTERVAL", first.getText().toString());
        assertEquals("SNAP AT TIME IMAGE", second.getText().toString());
        assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(VideoSnapFragment.videoView).getVideoPath());
        // A height above 0 shows that the video view was laid out.
        assertTrue(VideoSnapFragment.videoView.getHeight() > 0);
    }

    @Test
    public void homeTabOpensANameWithoutExtensionAndKeepsItWhenRecreated() {
        // This path has no extension, and HomeTab must still open it as given.
        ProjectState.selectedVideoPath = "/sdcard/DCIM/clip";
        ActivityController<HomeTab> before = Robolectric.buildActivity(HomeTab.class).setup();
        Bundle state = new Bundle();
        // Saves the state and tears down the first HomeTab before the second one is built.
        before.saveInstanceState(state).pause().stop().destroy();
        // The system recreates the screen in a new process, where no static state survives
        ProjectState.selectedVideoPath = null;
        // setup(state) passes the saved bundle to the new HomeTab, which must restore the path
        // from it.
        Robolectric.buildActivity(HomeTab.class).setup(state);
        assertEquals("/sdcard/DCIM/clip", shadowOf(VideoSnapFragment.videoView).getVideoPath());
    }

    @Test
    public void cancelledChoiceJustFinishes() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Empties the record of started activities, so the pick intent cannot affect the null
        // check below.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }
}
