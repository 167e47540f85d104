/*
 * Holds one game server from the config's user section: host, port, selection weight, its map key,
 * and per-language names and images. The getters turn placeholder values into defaults: an empty
 * host and a port of -1 map to built-in fallbacks, and name and image lookups fall back to
 * English, then to an empty string.
 */
package app.network;

import java.util.HashMap;

public class HostEntry {
    HashMap images;
    HashMap names;
    String host;
    int port;
    float weight;
    String key;

    public HostEntry(HashMap names, HashMap images, String host, int port, float weight, String key) {
        this.images = images;
        this.names = names;
        this.host = host;
        this.port = port;
        this.weight = weight;
        this.key = key;
    }

    public String getHost() {
        if (host.equals("")) {
            return "default.games-studio.example";
        }
        return host;
    }

    public String getImage(String lang) {
        if (images.containsKey(lang)) {
            return (String) images.get(lang);
        } else if (images.containsKey("en")) {
            return (String) images.get("en");
        } else {
            return "";
        }
    }

    public String getName(String lang) {
        if (names.containsKey(lang)) {
            return (String) names.get(lang);
        } else if (names.containsKey("en")) {
            return (String) names.get("en");
        } else {
            return "";
        }
    }

    public int getPort() {
        // -1 is also what ServerManager.getLastPort returns when no port was stored.
        if (port == -1) {
            return 10001;
        }
        return port;
    }
}
