/*
 * Plain holder for the parsed config. The no-arg constructor gives empty maps and a 10 s reconnect
 * interval for use before a config arrives. The full constructor stores the objects it is given by
 * reference. The link getters share one lookup that falls back from the asked language to English
 * to an empty string.
 */
package app.network;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * The server list config as ServerManager parsed it: servers by key, the more-games apps, the
 * help, terms, news and share links per language, sizes and cache times (seconds).
 */
public class ServerConfig {
    /**
     * LinkedHashMap keeps the servers in the order the config listed them.
     */
    LinkedHashMap<String, HostEntry> servers = new LinkedHashMap<>();
    LinkedHashMap<Integer, AppEntry> apps = new LinkedHashMap<>();
    boolean appsEnabled;
    LinkedHashMap<String, String> help = new LinkedHashMap<>();
    LinkedHashMap<String, String> tos = new LinkedHashMap<>();
    LinkedHashMap<String, String> news = new LinkedHashMap<>();
    LinkedHashMap<String, String> share = new LinkedHashMap<>();
    int avatarSize;
    int shuffle;
    int chatImgSize;
    /** Silence in ms after which the connector reconnects; 10 s until a config is loaded. */
    int reconnectInterval = 10000;
    long cacheConfig;
    long cacheStatic;
    String staticTest = "";
    JSONArray staticUrls = new JSONArray();

    public ServerConfig() {
    }

    public ServerConfig(LinkedHashMap<String, HostEntry> servers, LinkedHashMap<Integer, AppEntry> apps, boolean appsEnabled,
                        LinkedHashMap<String, String> help, LinkedHashMap<String, String> tos, LinkedHashMap<String, String> news,
                        LinkedHashMap<String, String> share, int avatarSize, int shuffle, int chatImgSize, int reconnectInterval,
                        long cacheConfig, long cacheStatic, String staticTest, JSONArray staticUrls) {
        this.servers = servers;
        this.apps = apps;
        this.appsEnabled = appsEnabled;
        this.help = help;
        this.tos = tos;
        this.news = news;
        this.share = share;
        this.avatarSize = avatarSize;
        this.shuffle = shuffle;
        this.chatImgSize = chatImgSize;
        this.reconnectInterval = reconnectInterval;
        this.cacheConfig = cacheConfig;
        this.cacheStatic = cacheStatic;
        this.staticTest = staticTest;
        this.staticUrls = staticUrls;
    }

    public LinkedHashMap<String, HostEntry> getServers() {
        return servers;
    }

    /**
     * Declared as HashMap, but this returns the same LinkedHashMap, so iteration still follows
     * insertion order.
     */
    public HashMap<Integer, AppEntry> getApps() {
        return apps;
    }

    /** The reconnect timeout in ms (reconnect_interval). */
    public long getTimeout() {
        // Widens the int to long without changing it, for example 10000 becomes 10000L ms.
        return reconnectInterval;
    }

    public long getCacheStatic() {
        return cacheStatic;
    }

    public String getStaticTest() {
        return staticTest;
    }

    public JSONArray getStaticUrls() {
        return staticUrls;
    }

    /** The rules (help) page for the language, else the English one, else "". */
    public String getRulesUrl(String lang) {
        return link(help, lang);
    }

    /**
     * Uses the same language and English fallback as getRulesUrl.
     */
    public String getNewsUrl(String lang) {
        return link(news, lang);
    }

    public String getShareUrl(String lang) {
        return link(share, lang);
    }

    /** The license agreement (terms) page for the language (NameEntryScreen). */
    public String getTosUrl(String lang) {
        return link(tos, lang);
    }

    /** The largest side of a chat image in pixels (MessageBar's image pick). */
    public int getChatImgSize() {
        return chatImgSize;
    }

    String link(LinkedHashMap<String, String> links, String lang) {
        // Example with links {en: A, ru: B}: "ru" gives B, "de" gives A, and a map without "en" or
        // "de" gives "". containsKey is used, so a key present with a null value returns null.
        if (links.containsKey(lang)) return links.get(lang);
        return links.containsKey("en") ? links.get("en") : "";
    }
}
