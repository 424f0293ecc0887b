/*
 * Receives the parsed answer of a successful RunApi request, on the main thread.
 */
package co.lorrefen.study.trend1.framework;

import org.json.JSONObject;

public interface ApiCallback {
    void onSuccess(JSONObject response);
}
