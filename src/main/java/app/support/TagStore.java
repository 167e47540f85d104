/*
 * Keeps per-user tags, each a JSON object with id, color and text, in a JSON array stored under
 * the current user's id in the Tags preferences. load must run before the other methods, since
 * tags stays null until load reads the array. setTag rewrites and flushes the whole array after
 * each change.
 */
package app.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmelin.MainGame;

public class TagStore {

        MainGame game;
        JSONArray tags;

        public TagStore() {
                // Requires the running application listener to be a MainGame, which supplies the
                // user id used as the preferences key.
                game = (MainGame) Gdx.app.getApplicationListener();
        }

        public String getText(long id) {
                String s = "";
                for (int i = 0; i < tags.length(); i++) {
                        JSONObject jo = tags.optJSONObject(i);
                        // There is no early exit, so if several entries share the id the last one
                        // wins; no match returns the empty string.
                        if (jo.optLong("id") == id) {
                                s = jo.optString("text");
                        }
                }
                return s;
        }

        public String getColor(long id) {
                // Returned when no entry has the id.
                String s = "RED";
                for (int i = 0; i < tags.length(); i++) {
                        JSONObject jo = tags.optJSONObject(i);
                        if (jo.optLong("id") == id) {
                                s = jo.optString("color");
                        }
                }
                return s;
        }

        public void setTag(long id, String s, String c) throws JSONException {
                boolean b = false;
                for (int i = 0; i < tags.length(); i++) {
                        JSONObject jo = tags.optJSONObject(i);
                        // Every entry with the id is updated; a new entry is appended only when
                        // none matched.
                        if (jo.optLong("id") == id) {
                                jo.put("color", c);
                                jo.put("text", s);
                                b = true;
                        }
                }
                if (!b) {
                        JSONObject jo = new JSONObject();
                        jo.put("id", id);
                        jo.put("color", c);
                        jo.put("text", s);
                        tags.put(jo);
                }
                Preferences pref = Gdx.app.getPreferences("Tags");
                pref.putString(game.getServerConnector().userId + "", tags.toString());
                pref.flush();
        }

        public void load() throws JSONException {
                Preferences pref = Gdx.app.getPreferences("Tags");
                // A user with nothing stored starts with an empty array.
                tags = new JSONArray(pref.getString(game.getServerConnector().userId + "", "[]"));
        }

}
