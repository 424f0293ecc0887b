/*
 * Downloads one URL into an "Exam Hub" folder on external storage, then posts a notification that
 * offers to open the file as a PDF. Building a DownloadTask starts the inner AsyncTask at once.
 * onPreExecute shows a progress dialog on the main thread. doInBackground connects, picks the
 * folder by Android version, refuses a file name that resolves outside that folder, and streams
 * the response into the file. onPostExecute dismisses the dialog, shows a toast and, on success,
 * builds the notification. The outer fields progressDialog and outputFile carry state between
 * these steps.
 */
package co.lorrefen.study.trend1.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import co.lorrefen.study.trend1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask {

    private static final String TAG = "DownloadTask";

    Context context;

    private String downloadUrl = "", downloadFileName = "";

    private ProgressDialog progressDialog;
    File outputFile = null;

    /**
     * Construction alone starts the download, and AsyncTask.execute has to be called on the main
     * thread, so callers must create this object there and keep no reference.
     */
    public DownloadTask(Context context, String downloadUrl, String fileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = fileName;
        new DownloadingTask().execute();
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so a name such as "../x.pdf" gives
     * a path outside the folder and the method returns false. The separator is appended so that a
     * sibling folder such as "Exam Hub2" does not pass as a prefix match for "Exam Hub".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Boolean> {
        File downloadFolder = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            // Cancelling only closes the dialog; the background transfer keeps running and
            // onPostExecute still shows its toast.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                //set the path where we want to save the file


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the file goes into the app-specific external directory; on
                    // older versions it goes to a folder at the external storage root.
                    downloadFolder = context.getExternalFilesDir("Exam Hub");
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdirs();
                    }
                    outputFile = new File(downloadFolder, downloadFileName);
                    // A rejected name disconnects and returns false before any file is created, so
                    // the user sees the failure toast.
                    if (!isInsideFolder(downloadFolder, outputFile)) {
                        c.disconnect();
                        return false;
                    }
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                } else {
                    downloadFolder = new File(Environment.getExternalStorageDirectory() + "/Exam Hub");
                    if (!downloadFolder.exists()) {
                        // mkdir creates only the last path level, which is enough because the
                        // storage root already exists.
                        downloadFolder.mkdir();
                    }
                    outputFile = new File(downloadFolder, downloadFileName);
                    if (!isInsideFolder(downloadFolder, outputFile)) {
                        c.disconnect();
                        return false;
                    }
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                }


                // The stream is opened without append, so a file left by an earlier download under
                // the same name is overwritten from the start.
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = null;

                try {
                    is = c.getInputStream();
                    //Get InputStream for connection

                    byte[] buffer = new byte[1024];
                    // Each read returns at most 1024 bytes, so a 2,500-byte body needs at least
                    // three reads, for example 1024, 1024 and 452 bytes.
                    int len1 = 0;
                    //Set buffer for stream's data
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                        //Get data from buffer and put it to fos
                    }
                } finally {
                    // Close streams and the connection, also when the status or a read fails
                    fos.close();
                    if (is != null) {
                        is.close();
                    }
                    c.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The null check covers the case where onPreExecute never ran to create the dialog.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null && result) {
                Toast.makeText(context, "Downloaded Successfully.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Download Failed!", Toast.LENGTH_SHORT).show();
            }
            if (result != null && result) {
                try {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
                    } else {
                        uri = Uri.fromFile(outputFile);
                    }

                    Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                    pdfOpenIntent.setDataAndType(uri, "application/pdf");

                    pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Lets whichever viewer the user picks read the content URI without holding a
                    // storage permission.
                    pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 0 and notification id 0 are reused on every download, so a
                    // newer notification replaces the older one, and FLAG_CANCEL_CURRENT drops the
                    // older PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, Intent.createChooser(pdfOpenIntent, "Open With..."), PendingIntent.FLAG_CANCEL_CURRENT);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("Check in your file manager under Exam Hub folder")
                            .setBigContentTitle("Download Completed")
                            .setSummaryText("Check in your file manager under Exam Hub folder"));
                    builder.setAutoCancel(true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(pendingIntent); //set intent
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                    // From Android 8 a notification needs a channel; re-creating an existing
                    // channel id keeps the importance, lights and vibration it already had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        // The pattern alternates wait and vibrate times in milliseconds, starting
                        // with a 100 ms wait.
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                        builder.setChannelId("10001");
                        notificationManager.createNotificationChannel(notificationChannel);

                    }

                    // Any exception thrown while the notification is built skips only the
                    // notification, because the success toast has already been shown.
                    notificationManager.notify(0, builder.build());
                } catch (Exception ex) {

                }
            }
        }
    }


}
