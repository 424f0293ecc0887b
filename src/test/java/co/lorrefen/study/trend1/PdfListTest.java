/*
 * Checks the PDF list tab. Every title appears in order, and every row but the last has a divider.
 * Search is case-insensitive and goes through the adapter's filter, and empty text restores the
 * list. Running only the background half of filtering leaves the adapter's count unchanged.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfListTest {

    /**
     * Reads titles from the RecyclerView's attached children, so it sees only the rows that are
     * laid out.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.pdfNameTextView)).getText().toString());
        }
        return titles;
    }

    private static int lastDividerVisibility(RecyclerView list) {
        // The divider of the last laid-out row, which must stay hidden after filtering shrinks the
        // list.
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.dividerLine).getVisibility();
    }

    @Test
    public void listShowsEveryTitleAndHidesOnlyTheLastDivider() throws Exception {
        RecyclerView list = AppRun.list(AppRun.start("myCourse", "7"));

        assertEquals(List.of("Algebra Notes", "Practice Sets", "Linear Algebra Summary"), titles(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.dividerLine).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.dividerLine).getVisibility());
        assertEquals(View.GONE, lastDividerVisibility(list));
    }

    @Test
    public void searchFiltersTitlesIgnoringCaseAndEmptyTextRestoresTheList() throws Exception {
        MainActivity activity = AppRun.start("myCourse", "7");
        RecyclerView list = AppRun.list(activity);
        EditText search = (EditText) ((android.view.ViewGroup) list.getParent()).getChildAt(0);

        search.setText("ALGEBRA");
        // Filtering finishes on another thread. Waiting for no pending layout as well makes the
        // children reflect the new data and not the old rows.
        AppRun.waitFor(() -> list.getChildCount() == 2 && !list.isLayoutRequested());
        assertEquals(List.of("Algebra Notes", "Linear Algebra Summary"), titles(list));
        assertEquals(View.GONE, lastDividerVisibility(list));

        search.setText("");
        AppRun.waitFor(() -> list.getChildCount() == 3 && !list.isLayoutRequested());
        assertEquals(List.of("Algebra Notes", "Practice Sets", "Linear Algebra Summary"), titles(list));
    }

    @Test
    public void filteringOffTheMainThreadLeavesTheAdapterAsTheListKnowsIt() throws Exception {
        RecyclerView list = AppRun.list(AppRun.start("myCourse", "7"));
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        // What a phone's Filter thread runs; Robolectric's Filter runs it and the publishing
        // step together.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);

        // Only the matching step runs, so the adapter must still report all three rows. Its list
        // may change only when results are published on the main thread.
        performFiltering.invoke(filter, "ALGEBRA");

        assertEquals(3, list.getAdapter().getItemCount());
    }
}
