/*
 * Merges the caller's parameters with the app identity, form-encodes them and sends them as a POST
 * to one fixed endpoint on an AsyncTask. doInBackground writes the body, reads the whole answer
 * into memory and parses it as a JSON object. onPostExecute runs on the main thread and hands the
 * object to the callback.
 */
package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.os.AsyncTask;

import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a request's parameters, with the app's identity from AppManager.getAppIdentity, to the
 * API off the main thread and hands the JSON answer to the callback on the main thread. A failed
 * request calls nothing.
 */
public class RunApi {

    public static final String API_URL = "https://learning.example/api/";

    private Context context;

    public RunApi(Context context) {
        this.context = context;
    }

    public void post(Map<String, String> request, ApiCallback apiCallback) {
        // Copies the request so the caller's map stays unchanged. Identity keys are added last, so
        // they replace any request keys with the same names.
        Map<String, String> params = new HashMap<>(request);
        params.putAll(AppManager.getAppIdentity(context));
        new PostTask(params, apiCallback).execute();
    }

    private static class PostTask extends AsyncTask<Void, Void, JSONObject> {
        private Map<String, String> params;
        private ApiCallback apiCallback;

        PostTask(Map<String, String> params, ApiCallback apiCallback) {
            this.params = params;
            this.apiCallback = apiCallback;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                StringBuilder body = new StringBuilder();
                // Entries are joined as key=value pairs with '&', and each side is UTF-8
                // URL-encoded. HashMap order is unspecified, so the order of parameters can vary.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(API_URL).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try {
                    // The body must be fully written and closed before getInputStream, which sends
                    // the request and waits for the answer. An error status makes getInputStream
                    // throw.
                    try (OutputStream os = c.getOutputStream()) {
                        os.write(body.toString().getBytes("UTF-8"));
                    }
                    try (InputStream is = c.getInputStream()) {
                        Util.copy(is, answer);
                    }
                } finally {
                    c.disconnect();
                }
                // An answer that is not a JSON object, such as an array or an HTML error page,
                // throws JSONException and ends as null.
                return new JSONObject(answer.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (response != null) {
                apiCallback.onSuccess(response);
            }
        }
    }
}
