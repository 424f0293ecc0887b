package co.lorrefen.study.trend1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.LearningServer;

/**
 * Starts the app as its users do, from the launcher activity with course 7's PDF list of the
 * learning.example stand-in, and runs the app's background work when a test asks.
 */
public class AppRun {
    private static PausedExecutorService executor;

    public static MainActivity start(String activityName, String courseId) throws Exception {
        try {
            LearningServer.start();
        } catch (BindException e) {
            // The stand-in already runs on its own (README).
        }
        // A phone creates the declared providers at start; Robolectric leaves that to the run.
        Robolectric.setupContentProvider(PicassoProvider.class);
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pdfList", new String(Files.readAllBytes(Paths.get("stubs/data/pdfs-7.json"))))
                .putExtra("activityName", activityName)
                .putExtra("courseId", courseId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static RecyclerView list(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (RecyclerView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /** Taps a button (view or download) of a row of the list. */
    public static void tap(Activity activity, int row, int button) {
        list(activity).getChildAt(row).findViewById(button).performClick();
    }

    /** Runs the queued AsyncTasks, then what they posted to the main thread. */
    public static void runTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work on threads of its own (a Filter's, Picasso's): waits up to five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
