/*
 * Reads one asset object from server JSON, keeping its id and the name text under the given
 * language key.
 */
package app.data;

import org.json.JSONObject;

/** An asset (a card or smile collection) as the server describes it, named in one language. */
public class AssetData {
    public String id;
    public String name;

    /** ass: {id, name:{lang:text}}. */
    public AssetData(JSONObject ass, String lang) {
        id = ass.optString("id");
        name = ass.optJSONObject("name").optString(lang);
    }
}
