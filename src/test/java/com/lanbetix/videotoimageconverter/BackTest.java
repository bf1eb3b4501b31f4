/*
 * Checks what back does on each HomeTab tab. On the interval tab, the back button finishes HomeTab
 * at once. On the capture tab, after a capture, back asks before deleting the project's images.
 * With nothing captured, back finishes without asking.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import unnamed.ProjectState;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backOnTheIntervalTabFinishes() {
        HomeTab home = TestVideo.openHomeTab();
        home.findViewById(R.id.btn_back).performClick();
        assertTrue(home.isFinishing());
    }

    /** Opens the capture tab with one capture, presses back and answers the dialog. */
    private static HomeTab backAfterCapture(int button) {
        HomeTab home = TestVideo.openHomeTab();
        TestVideo.selectTab(home, 1);
        TestVideo.addFrames(5000000L);
        TestVideo.capture(5000);
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this images ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        TestVideo.idle();
        assertTrue(home.isFinishing());
        return home;
    }

    @Test
    public void backOnTheCaptureTabAsksBeforeDeleting() {
        backAfterCapture(DialogInterface.BUTTON_POSITIVE);
        // Answering yes removes the whole project folder, not only the captured image.
        assertFalse(TestVideo.projectDir(ProjectState.projectName).exists());

        // Answering no keeps the capture on disk, but HomeTab still closes.
        backAfterCapture(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(TestVideo.projectDir(ProjectState.projectName), "IMG0.jpg").exists());

        HomeTab home = TestVideo.openHomeTab();
        TestVideo.selectTab(home, 1);
        // Clears the dialogs left by the two earlier rounds, so the null check below sees only
        // this back press.
        ShadowAlertDialog.reset();
        home.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.isFinishing());
    }
}
