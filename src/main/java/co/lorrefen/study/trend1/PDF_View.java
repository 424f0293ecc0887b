/*
 * onCreate builds an empty vertical layout inside a scroll view and starts LoadingTask. Its
 * background step copies the HTTP body into one cache file and returns that file, or null on any
 * I/O failure. The main-thread step then turns each page into a bitmap in an appended ImageView,
 * or shows a toast when the fetch or the parse fails.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import co.lorrefen.study.trend1.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the PDF at the intent's "pdf" URL: fetches it into the cache off the main thread, then
 * renders every page, one image below the other.
 */
public class PDF_View extends Activity {

    /**
     * Filled only by LoadingTask.onPostExecute, with one child per page in page order.
     */
    private LinearLayout pagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagesLayout = new LinearLayout(this);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pagesLayout);
        setContentView(scrollView);
        new LoadingTask(getIntent().getStringExtra("pdf")).execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, File> {
        private String pdfUrl;

        LoadingTask(String pdfUrl) {
            this.pdfUrl = pdfUrl;
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(pdfUrl).openConnection();
                // The name never changes, so each load overwrites the previous download.
                File file = new File(getCacheDir(), "view.pdf");
                // The input stream opens first, and an error status such as 404 makes
                // getInputStream throw, so the output file is never opened and null is returned.
                try (InputStream is = c.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    Util.copy(is, fos);
                } finally {
                    c.disconnect();
                }
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                // A null from the fetch becomes an IOException, so a failed download and an
                // unreadable file lead to the same toast.
                if (file == null) {
                    throw new IOException("The PDF was not fetched");
                }
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next one is opened.
                    PdfRenderer.Page page = renderer.openPage(i);
                    // The bitmap takes the page's own size: a 300 by 400 page gives a 300 by 400
                    // image.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ImageView imageView = new ImageView(PDF_View.this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pagesLayout.addView(imageView);
                }
                renderer.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(PDF_View.this, "Could not open the PDF.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
