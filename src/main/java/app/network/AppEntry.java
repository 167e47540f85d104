/*
 * Record for one app in the config's apps list: its sort position, platform app id, icon string
 * and per-language names, built by ServerManager.parseServers.
 */
package app.network;

import java.util.HashMap;

public class AppEntry {

    int sort;
    String app;
    HashMap names;
    String icon;

    public AppEntry(int sort, String app, HashMap names, String icon) {
        this.sort = sort;
        this.app = app;
        this.names = names;
        this.icon = icon;
    }

    public String getAppId() {
        return app;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Tries the requested language, then "en", then returns an empty string, so a missing
     * translation still yields a usable value.
     */
    public String getName(String lang) {
        if (names.containsKey(lang)) {
            return (String) names.get(lang);
        } else if (names.containsKey("en")) {
            return (String) names.get("en");
        } else {
            return "";
        }
    }

    public int getSort() {
        return sort;
    }
}
