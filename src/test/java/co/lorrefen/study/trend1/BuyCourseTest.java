/*
 * Drives the purchase flow. Tapping a locked row posts a courseInfo request, and the answer fills
 * a dialog with the course, its image and a table of plans. The selected plan sets the price and
 * the order that Buy sends. Free or bought rows open PDF_View, and no dialog appears.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.LearningServer;
import stubs.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class BuyCourseTest {

    /**
     * Starts a fresh activity for the course and taps one button of one row. It then runs the
     * queued request and its main-thread answer, and returns the newest dialog, or null if none
     * was shown.
     */
    private static Dialog tap(String courseId, int row, int button) throws Exception {
        AppRun.tap(AppRun.start("allCourse", courseId), row, button);
        AppRun.runTasks();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int marker(TableLayout table, int plan) {
        ImageView imageView = table.getChildAt(plan).findViewById(R.id.selectedPlanImageView);
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockedRowShowsTheCourseAndItsPlansAndBuyHandsTheOrderToPayment() throws Exception {
        Dialog dialog = tap("7", 1, R.id.viewPdfRelativeLayout);

        // The keys from UserFunction.courseInfo, plus the two identity keys that RunApi.post adds
        // from AppManager.
        assertEquals(Map.of("tag", "courseInfo", "courseId", "7", "ktx", "co.lorrefen.study.trend1", "ktxx", "3.0"),
                LearningServer.lastRequest);
        assertTrue(dialog.isShowing());
        assertEquals("Algebra Basics", text(dialog, R.id.courseName));
        // Picasso loads the course image on its own threads, so the test polls the server's record
        // of requested paths.
        AppRun.waitFor(() -> LearningServer.filesAsked.contains("/adminImage/course/algebra.png"));
        assertTrue(LearningServer.filesAsked.contains("/adminImage/course/algebra.png"));
        TableLayout table = dialog.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        // Of the three plans, the last one starts selected, and the amount shows its price.
        assertEquals(R.drawable.ic_double_arrow, marker(table, 0));
        assertEquals(R.drawable.ic_double_arrow_selected, marker(table, 2));
        assertEquals("\u20b9 1999", text(dialog, R.id.courseAmount));

        // Tapping a plan row moves the marker to it and rewrites the amount.
        table.getChildAt(0).performClick();
        assertEquals(R.drawable.ic_double_arrow_selected, marker(table, 0));
        assertEquals(R.drawable.ic_double_arrow, marker(table, 2));
        assertEquals("\u20b9 299", text(dialog, R.id.courseAmount));

        dialog.findViewById(R.id.buyButton).performClick();
        assertFalse(dialog.isShowing());
        // The order holds the course id, the course name, the chosen plan's amount and its package
        // id, in the order of callPayment's parameters. The payment reports failure, which gives
        // the toast.
        assertArrayEquals(new String[]{"7", "Algebra Basics", "299", "71"}, PaymentService.lastOrder);
        assertEquals("Payment not completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDialogFollowsTheCourseIdAndAnUnknownIdShowsNone() throws Exception {
        Dialog dialog = tap("8", 1, R.id.downloadPdfRelativeLayout);
        assertEquals("Physics for Beginners", text(dialog, R.id.courseName));
        assertEquals("\u20b9 1299", text(dialog, R.id.courseAmount));

        // Clears the dialog left by the previous tap, so the null check sees only the unknown
        // course's result.
        ShadowDialog.reset();
        assertNull(tap("99", 1, R.id.viewPdfRelativeLayout));
    }

    @Test
    public void freeAndPurchasedRowsOpenThePdfInstead() throws Exception {
        MainActivity activity = AppRun.start("allCourse", "7");
        // Rows 0 and 2 open; row 1 is the locked one. Both open rows start PDF_View with the same
        // file URL.
        for (int row : new int[]{0, 2}) {
            AppRun.tap(activity, row, R.id.viewPdfRelativeLayout);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PDF_View.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://learning.example/adminImage/pdfFile/algebra-notes.pdf", intent.getStringExtra("pdf"));
        }
        AppRun.runTasks();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
