/*
 * Callback that receives a result string together with its parsed JSON object.
 */
package app.network;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(String result, JSONObject jo);
}
