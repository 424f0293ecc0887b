/*
 * Covers the download button. With permission and a network, it shows a progress dialog, saves the
 * file and posts a notification that opens it. A missing file, or a name that leaves the folder,
 * fails with a toast and no notification. Without permission, it asks for permission; offline, it
 * starts nothing.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import co.lorrefen.study.trend1.util.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String PDF_URL = "https://learning.example/adminImage/pdfFile/";
    /**
     * The two permissions that are requested together, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static MainActivity startGranted() throws Exception {
        MainActivity activity = AppRun.start("myCourse", "7");
        // Granted after the activity starts but before any tap, because the tap is where
        // permission is checked.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        return activity;
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void downloadButtonSavesThePdfUnderExamHubAndNotifies() throws Exception {
        MainActivity activity = startGranted();
        AppRun.tap(activity, 0, R.id.downloadPdfRelativeLayout);
        // The progress dialog appears as soon as the row is tapped, before the queued download
        // runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.runTasks();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Downloaded Successfully.", ShadowToast.getTextOfLatestToast());
        // The file name is the row's title plus .pdf, inside the named folder of the activity's
        // external files directory.
        File saved = new File(activity.getExternalFilesDir("Exam Hub"), "Algebra Notes.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pdfFile/algebra-notes.pdf")), Files.readAllBytes(saved.toPath()));
        // Notification id 0. Its content intent is a chooser wrapping a view intent for the PDF,
        // with a URI under the app's provider authority and a read grant so the chosen app can
        // open it.
        Notification notification = shadowOf(notifications(activity)).getNotification(0);
        assertEquals("Download Completed", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        Intent chooser = shadowOf(notification.contentIntent).getSavedIntent();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("co.lorrefen.study.trend1.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMissingFileOrANameOutsideTheFolderFails() throws Exception {
        MainActivity activity = startGranted();
        // The constructor alone queues the work; no execute call follows, yet runTasks runs it.
        new DownloadTask(activity, PDF_URL + "missing.pdf", "missing.pdf");
        AppRun.runTasks();
        assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());

        // A name starting with ../ would land outside the folder; the test expects a failure and
        // no such file.
        new DownloadTask(activity, PDF_URL + "algebra-notes.pdf", "../outside.pdf");
        AppRun.runTasks();
        assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getExternalFilesDir(null), "outside.pdf").exists());
        assertEquals(0, shadowOf(notifications(activity)).size());
    }

    @Test
    public void withoutStoragePermissionTheFragmentAsksAndOfflineNothingStarts() throws Exception {
        MainActivity activity = AppRun.start("myCourse", "7");
        AppRun.tap(activity, 0, R.id.downloadPdfRelativeLayout);
        // The permission request goes out as an activity started for a result, with request code 5
        // and the permission names under the platform's extra key.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        assertArrayEquals(STORAGE, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With no active network, Util.isInternetConnected returns false, so the tap opens no
        // progress dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.tap(activity, 0, R.id.downloadPdfRelativeLayout);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
