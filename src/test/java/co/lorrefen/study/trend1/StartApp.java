package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start (not one of the tests): the app's launcher activity under Robolectric, given
 * course 7's PDF list from stubs/, against the learning.example stand-in. It prints the rows the
 * screen shows, then taps the locked row and prints the buy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRun.start("allCourse", "7");
        RecyclerView list = AppRun.list(activity);
        System.out.println("\nThe PDF tab of course 7 shows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + text(list.getChildAt(i), R.id.pdfNameTextView));
        }

        AppRun.tap(activity, 1, R.id.viewPdfRelativeLayout);
        AppRun.runTasks();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Tapping the locked row \"" + text(list.getChildAt(1), R.id.pdfNameTextView) + "\" shows the buy dialog:");
        System.out.println("  " + text(dialog.getWindow().getDecorView(), R.id.courseName));
        ViewGroup table = dialog.findViewById(R.id.table);
        for (int i = 0; i < table.getChildCount(); i++) {
            System.out.println("  plan " + text(table.getChildAt(i), R.id.selectedAmountText) + text(table.getChildAt(i), R.id.selectedMonthText));
        }
        System.out.println("  selected: " + text(dialog.getWindow().getDecorView(), R.id.courseAmount) + "\n");
    }
}
