/*
 * Two static helpers: a connectivity check, and the stream copy that the PDF and API downloads
 * use.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Copies the stream to its end; closes neither.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len1;
        // read returns -1 at the end of the stream. Only the len1 bytes actually read are written,
        // because a read can fill less than the 1024-byte buffer.
        while ((len1 = is.read(buffer)) != -1) {
            os.write(buffer, 0, len1);
        }
    }
}
