/*
 * Opens PDF_View with real downloads. It checks that each page becomes one image at the page's
 * size, and that a missing or unparsable file leaves no pages and shows the error toast.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {

    private static ViewGroup pages(Intent intent) {
        // setup runs onCreate, which queues the download. runTasks then runs the download and the
        // rendering it posts to the main thread.
        PDF_View pdfView = Robolectric.buildActivity(PDF_View.class, intent).setup().get();
        AppRun.runTasks();
        ViewGroup content = pdfView.findViewById(android.R.id.content);
        // The content view holds the ScrollView, whose only child is the layout of pages.
        return (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }

    private static ViewGroup pagesOf(String pdfFile) throws Exception {
        // Called for its setup: it starts the local server and installs the paused executor that
        // runTasks drains.
        AppRun.start("myCourse", "7");
        return pages(new Intent().putExtra("pdf", "https://learning.example/adminImage/pdfFile/" + pdfFile));
    }

    @Test
    public void viewButtonShowsEveryPageAtItsSize() throws Exception {
        MainActivity activity = AppRun.start("myCourse", "7");
        AppRun.tap(activity, 0, R.id.viewPdfRelativeLayout);
        ViewGroup pages = pages(shadowOf(activity).getNextStartedActivity());

        // The opened file has two pages, 300 by 400 and 400 by 200, and each bitmap keeps exactly
        // that size.
        assertEquals(2, pages.getChildCount());
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap second = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(300, first.getWidth());
        assertEquals(400, first.getHeight());
        assertEquals(400, second.getWidth());
        assertEquals(200, second.getHeight());
    }

    @Test
    public void aMissingFileOrOneThatIsNotAPdfShowsNoPage() throws Exception {
        for (String pdfFile : new String[]{"missing.pdf", "broken.pdf"}) {
            // Each pass must see its own toast and not the previous file's.
            ShadowToast.reset();
            assertEquals(0, pagesOf(pdfFile).getChildCount());
            assertEquals("Could not open the PDF.", ShadowToast.getTextOfLatestToast());
        }
    }
}
