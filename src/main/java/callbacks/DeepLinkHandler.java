/*
 * Abstract callback for acting on a link's URI, parameters and data.
 */
package callbacks;

import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

public abstract class DeepLinkHandler {

   public abstract void handle(Uri uri, Map params, JSONObject data);
}
