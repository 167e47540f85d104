/*
 * Fetches the server configuration from several mirror URLs, keeps the copy with the highest
 * shuffle_android number in preferences, and turns it into a ServerConfig plus a map of hosts open
 * to random selection. The constructor loads any saved copy, then refresh sends one request per
 * mirror. Each answer replaces the config, only renews the cache timestamp, or, with auto-select
 * on, picks a weighted random host and connects. Failed rounds go through retryRefresh, and
 * getStaticUrl probes static mirrors so the first to answer wins.
 */
package app.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelmelin.MainGame;

import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {
    /**
     * Preference key for the raw config JSON; loadSavedServers and saveServers use the same
     * literal.
     */
    final String serversKey = "servers";
    /**
     * When true, a mirror serving a config older than the current one makes fetchServers pick a
     * random host and connect.
     */
    boolean autoSelect = false;

    /** The config mirrors; the system property game101.serverList (comma-separated URLs) replaces them. */
    String[] urls = System.getProperty("game101.serverList") != null ? System.getProperty("game101.serverList").split(",") : new String[] {
        "https://static.games-studio.example/config/servers.json",
        "https://static.games-studio-mirror.example/config/servers.json",
        "https://bucket.storage-mirror.example/public/servers.json",
        "https://storage.cloud-mirror.example/config/servers.json"
    };
    /**
     * Starts at 0 so the first refresh passes the cache check; set only when a fetched config is
     * at least as new as the current one.
     */
    long lastCheckTime = 0;
    /**
     * Requests still in flight; refresh starts no new round and retryRefresh does nothing while it
     * is above zero.
     */
    int pendingRequests = 0;
    /**
     * shuffle_android of the config in use; -1 means none loaded, and a fetched config replaces it
     * only when its number is strictly higher.
     */
    long shuffleVersion = -1;
    long remoteShuffle = -1;

    /**
     * Hosts open to random selection, in config order; disabled keys are removed after each parse.
     */
    LinkedHashMap<String, HostEntry> hosts = new LinkedHashMap<>();
    /**
     * Hosts taken out by disableHost; they remain in config.servers, so selectServer can still
     * choose them.
     */
    LinkedHashMap<String, HostEntry> disabledHosts = new LinkedHashMap<>();
    /**
     * Static mirror base that answered first in the latest probe round; empty until one answers.
     */
    String staticUrl = "";
    long staticUrlTime = 0;
    int pendingStaticRequests = 0;
    boolean staticUrlSet = false;
    /**
     * Set once any mirror answers 2xx in the current round, before its body is parsed, so even an
     * unparsable 2xx body stops retryRefresh for that round.
     */
    boolean responded = false;
    public String controller = "";
    public String rstga = "";
    public String card = "";
    public String rstgam = "";
    public String atlas = "";
    public String pelmelin = "";

    MainGame game;
    Preferences prefs;
    public ServerConfig config;
    JSONObject rawConfig;

    /**
     * Loading the saved config before refresh means refresh uses its cache_config and shuffle
     * number; with nothing saved, config keeps its defaults and shuffleVersion stays -1.
     */
    public ServerManager() {
        game = ((MainGame) Gdx.app.getApplicationListener());
        prefs = Gdx.app.getPreferences("SERVERS_GAME101");
        config = new ServerConfig();
        if (prefs.contains(serversKey)) {
            try {
                loadSavedServers();
            } catch (JSONException e) {
                rawConfig = null;
            }
        }
        refresh();
    }

    /**
     * Sends a round only when more than cacheConfig seconds have passed since lastCheckTime and
     * nothing is pending; e.g. with cacheConfig 300 and the last check 120 s ago, nothing is sent.
     */
    public void refresh() {
        game.logger.info("Check cacheConfig");
        if (((System.currentTimeMillis() - lastCheckTime) / 1000f > config.cacheConfig) && (pendingRequests == 0)) {
            responded = false;
            for (String url : urls) {
                fetchServers(url);
                // Counted per mirror so the round ends only after every listener has decremented.
                pendingRequests++;
            }
        }
    }

    void fetchServers(final String url) {
        Net.HttpRequest request = new Net.HttpRequest("GET");
        // The current millisecond value as query string makes each request URL differ, so a cache
        // keyed by URL does not return an earlier copy.
        request.setUrl(url + "?" + TimeUtils.millis());
        request.setContent(null);
        request.setTimeOut(10*1000); // 10s
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Each of the three listener paths decrements first, so the count stays right
                // whatever the outcome.
                pendingRequests--;
                int status = httpResponse.getStatus().getStatusCode();
                game.logger.info(url + " " + status);
                if (status >= 200 && status < 300) {
                    responded = true;
                    final String jsonString = httpResponse.getResultAsString();
                    JSONObject serversJson;

                    try {
                        serversJson = new JSONObject(jsonString);

                        // A missing shuffle_android reads as -1, equal to the initial
                        // shuffleVersion, so while shuffleVersion is still -1 such a config is not
                        // stored.
                        long newShuffle = serversJson.optLong("shuffle_android", -1L);
                        game.logger.info("New shuffle = " + newShuffle + ", old shuffle = " + shuffleVersion);
                        // Example: current shuffle 5; a mirror sending 6 replaces the config, a
                        // second sending 6 only renews lastCheckTime, and one sending 4 only
                        // matters when autoSelect is on.
                        if (newShuffle >= shuffleVersion) {
                            lastCheckTime = System.currentTimeMillis();
                            if (newShuffle > shuffleVersion) {
                                game.logger.info(url + " New shuffle = " + newShuffle + ", old shuffle = " + shuffleVersion);
                                shuffleVersion = newShuffle;
                                // The JSON is stored and read back through loadSavedServers, so
                                // the live config is the one just saved.
                                saveServers(jsonString);
                                loadSavedServers();
                                game.getServerConnector().onServersUpdated();
                                // Screen work is posted with postRunnable because the HTTP
                                // listener may run off the render thread.
                                if (game.getScreen() == game.moreGamesScreen) Gdx.app.postRunnable(() -> game.moreGamesScreen.loadGameGroups());
                            }
                        } else if (autoSelect) {
                            pickRandomServer();
                            game.getServerConnector().connect();
                        }
                    } catch (JSONException e) {
                        game.logger.info("failed to create json " + jsonString + " " + e.getMessage());
                        retryRefresh();
                    }
                } else {
                    game.logger.info("status code " + status);
                    retryRefresh();
                }
            }

            @Override
            public void failed(Throwable t) {
                pendingRequests--;
                // Only failures and non-2xx answers try a new round; a cancelled request just
                // drops the count.
                retryRefresh();
            }

            @Override
            public void cancelled() {
                pendingRequests--;
            }
        });
    }

    void fetchStaticUrl(final String url) {
        Net.HttpRequest request = new Net.HttpRequest("GET");
        // The probe path from config.getStaticTest is appended to each mirror base; staticUrl
        // keeps the base without it.
        request.setUrl(url + config.getStaticTest());
        request.setContent(null);
        request.setTimeOut(10*1000); // 10s
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                pendingStaticRequests--;
                int status = httpResponse.getStatus().getStatusCode();
                game.logger.info(url + " " + status);
                if (status >= 200 && status < 300) {
                    // Only the first 2xx answer in a round is kept, so the quickest responding
                    // mirror becomes the static host.
                    if (!staticUrlSet) {
                        staticUrlSet = true;
                        staticUrl = url;
                        staticUrlTime = System.currentTimeMillis();
                        game.logger.info("static url setted " + url);
                    }
                } else {
                    game.logger.info("status code " + status);
                }
            }

            @Override
            public void failed(Throwable t) {
                pendingStaticRequests--;
            }

            @Override
            public void cancelled() {
               pendingStaticRequests--;
            }
        });
    }

    /**
     * Looks up the connector's current server key in config.servers and returns that entry's image
     * string for the current language; empty when no server is chosen.
     */
    public String getCurrentName() {
        if (!game.getServerConnector().currentServerName.isEmpty()) {
            return config.servers.get(game.getServerConnector().currentServerName).getImage(game.getLocalization().getLanguage());
        }
        return "";
    }

    public String getLastHost() {
        return prefs.getString("lastHost", "");
    }

    public int getLastPort() {
        return prefs.getInteger("lastPort", -1);
    }

    /**
     * Searches only enabled hosts and compares the raw port field, so a stored -1 matches -1
     * rather than the value getPort substitutes; null when nothing matches.
     */
    HostEntry findHostEntry(String host, int port) {
        for (String key : hosts.keySet()) {
            if (hosts.get(key).host.equals(host) && hosts.get(key).port == port) {
                return hosts.get(key);
            }
        }
        return null;
    }

    /**
     * Unlike findHostEntry, searches config.servers, which keeps disabled hosts, and returns an
     * empty string rather than null when nothing matches.
     */
    public String findServerKey(String host, int port) {
        for (String key : config.servers.keySet()) {
            if (host.equals(config.servers.get(key).host) && port == config.servers.get(key).port) {
                return key;
            }
        }
        return "";
    }

    public int getServerCount() {
        if (config.getServers() == null) {
            return 0;
        }
        return config.getServers().size();
    }

    public long getRemoteShuffle() {
        return remoteShuffle;
    }

    /**
     * Returns the current value at once; probes started here finish later, so early calls may get
     * an empty or older URL. While staticUrl is empty the pending count is not checked, so each
     * call sends a new probe round.
     */
    public String getStaticUrl() {
        long curTime = System.currentTimeMillis();
        if (staticUrl.isEmpty() || (((curTime - staticUrlTime) / 1000f > config.getCacheStatic()) && (pendingStaticRequests == 0))) {
            // Clearing the flag lets the next successful probe replace the old staticUrl.
            staticUrlSet = false;
            for (int i=0; i<config.getStaticUrls().length(); i++) {
                fetchStaticUrl(config.getStaticUrls().optString(i));
                pendingStaticRequests++;
            }
        }
        return staticUrl;
    }

    /**
     * Throws JSONException when the stored text is not JSON; the constructor catches it, and
     * inside fetchServers the surrounding catch logs it.
     */
    void loadSavedServers() throws JSONException {
        rawConfig = new JSONObject(prefs.getString("servers"));
        shuffleVersion = rawConfig.optLong("shuffle_android", -1L);
        parseServers(rawConfig);
        // The static mirrors are probed once the config names them, so the first link has a host.
        getStaticUrl();
    }

    /**
     * Rebuilds hosts and config from one config object; host names come from each user entry's
     * name object, and images are read under those same language keys.
     */
    void parseServers(JSONObject servers) {
        LinkedHashMap<String, HostEntry> tmpHosts = new LinkedHashMap<>();
        LinkedHashMap<Integer, AppEntry> appHosts = new LinkedHashMap<>();
        LinkedHashMap<String, String> help = new LinkedHashMap<>();
        LinkedHashMap<String, String> tos = new LinkedHashMap<>();
        LinkedHashMap<String, String> news = new LinkedHashMap<>();
        LinkedHashMap<String, String> share = new LinkedHashMap<>();
        // Clearing first drops keys no longer in the config; tmpHosts, which keeps disabled hosts
        // too, becomes config.servers.
        hosts.clear();
        JSONObject userJson = servers.optJSONObject("user");
        JSONArray usersKeys = userJson.names();
        for (int i=0; i<userJson.length(); i++) {
            String key = usersKeys.optString(i);
            JSONObject userDataJson = userJson.optJSONObject(key);
            JSONObject userNamesJson = userDataJson.optJSONObject("name");
            JSONObject userImagesJson = userDataJson.optJSONObject("image");
            JSONArray keys = userNamesJson.names();
            LinkedHashMap<String, String> tmpNames = new LinkedHashMap<>();
            LinkedHashMap<String, String> tmpImages = new LinkedHashMap<>();
            for (int j=0; j<keys.length(); j++) {
                tmpNames.put(keys.optString(j), userNamesJson.optString(keys.optString(j)));
                tmpImages.put(keys.optString(j), userImagesJson.optString(keys.optString(j)));
            }
            String host = userDataJson.optString("host");
            // A missing port reads as 0 and a missing host as an empty string, which
            // HostEntry.getHost replaces with its default.
            int port = userDataJson.optInt("port");
            float weight = (float) userDataJson.optDouble("weight");
            HostEntry entry = new HostEntry(tmpNames, tmpImages, host, port, weight, key);
            tmpHosts.put(key, entry);
            hosts.put(key, entry);
        }

        // Runs after the refill so hosts disabled earlier stay out of random selection across
        // reloads.
        removeDisabledHosts();

        boolean status_android = false;
        // Exceptions in the games section are swallowed; apps parsed before the failure are kept
        // and the rest of the config still loads.
        try {
            if (servers.has("games")) {
                JSONObject gamesJson = servers.optJSONObject("games");
                if (gamesJson.has("status_android")) {
                    status_android = gamesJson.optBoolean("status_android");
                }
                JSONArray appsKeys;
                try {
                    remoteShuffle = gamesJson.optInt("shuffle_android");
                    JSONObject appsJson = gamesJson.optJSONObject("apps");
                    JSONObject appJson;
                    appsKeys = appsJson.names();
                    if (appsKeys != null) {
                        for (int i=0; i<appsJson.length(); i++) {
                            String appkey = appsKeys.optString(i);
                            appJson = appsJson.optJSONObject(appkey);
                            JSONObject appNameJson = appJson.optJSONObject("name");
                            JSONArray apptNameLang = appNameJson.names();
                            LinkedHashMap<String, String> appNames = new LinkedHashMap<>();
                            for (int j=0; j<apptNameLang.length(); j++) {
                                appNames.put(apptNameLang.optString(j), appNameJson.optString(apptNameLang.optString(j)));
                            }
                            String appId = "";
                            if (appJson.optJSONObject("app").has("android")) {
                                appId = appJson.optJSONObject("app").optString("android");
                            }
                            AppEntry entry = new AppEntry(
                                appJson.optInt("sort"),
                                appId,
                                appNames,
                                appJson.optJSONObject("icon").optString("android")
                            );
                            // Apps are keyed by sort, so two apps with sort 3 leave only the later
                            // one.
                            appHosts.put(entry.getSort(), entry);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // Each section keeps only its android object, copied key by key into a string map.
        JSONObject helpJson = servers.optJSONObject("help").optJSONObject("android");
        JSONArray helpKeys = helpJson.names();
        for (int i=0; i<helpKeys.length(); i++) {
            help.put(helpKeys.optString(i), helpJson.optString(helpKeys.optString(i)));
        }
        JSONObject tosJson = servers.optJSONObject("tos").optJSONObject("android");
        JSONArray tosKeys = tosJson.names();
        for (int i=0; i<tosKeys.length(); i++) {
            tos.put(tosKeys.optString(i), tosJson.optString(tosKeys.optString(i)));
        }
        JSONObject newsJson = servers.optJSONObject("news").optJSONObject("android");
        JSONArray newsKeys = newsJson.names();
        for (int i=0; i<newsKeys.length(); i++) {
            news.put(newsKeys.optString(i), newsJson.optString(newsKeys.optString(i)));
        }
        JSONObject shareJson = servers.optJSONObject("share").optJSONObject("android");
        JSONArray shareKeys = shareJson.names();
        for (int i=0; i<shareKeys.length(); i++) {
            share.put(shareKeys.optString(i), shareJson.optString(shareKeys.optString(i)));
        }

        int avatar = 0;
        int chatImg = 0;
        if (servers.has("avatar_size")) {
            avatar = servers.optInt("avatar_size");
        }
        if (servers.has("chat_img_size")) {
            chatImg = servers.optInt("chat_img_size");
        }

        // Absent numeric fields read as 0 and static_test as an empty string; an absent static
        // array gives null.
        int shuffleAndroid = servers.optInt("shuffle_android");
        int reconnectInterval = servers.optInt("reconnect_interval");
        long cacheConfig = servers.optLong("cache_config");
        long cacheStatic = servers.optLong("cache_static");
        String staticTest = servers.optString("static_test");
        JSONArray staticArray = servers.optJSONArray("static");

        // config is replaced only after every section is read, and loadSavedServers probes the
        // static mirrors right after, using the new list.
        config = new ServerConfig(tmpHosts, appHosts, status_android, help, tos, news, share, avatar, shuffleAndroid, chatImg, reconnectInterval, cacheConfig, cacheStatic, staticTest, staticArray);

        // The total is also kept in preferences as numOfAchs, and the label shows the user's count
        // over the total, e.g. "4/20", only on the screen currently shown.
        if (servers.has("achieves_count")) {
            game.getServerConnector().totalAchievements = servers.optInt("achieves_count");
            game.getController().getPreferences().putInteger("numOfAchs", game.getServerConnector().totalAchievements);
            game.getController().getPreferences().flush();
            Gdx.app.postRunnable(() -> {
                if (game.getScreen().equals(game.mainMenuScreen)) {
                    game.mainMenuScreen.achievesLabel.setText(game.getServerConnector().userAchievementCount + "/" + game.getServerConnector().totalAchievements);
                    game.mainMenuScreen.achievesLabel.setVisible(true);
                }
                if (game.getScreen().equals(game.achievementsScreen)) {
                    game.achievementsScreen.achievesLabel.setText(game.getServerConnector().userAchievementCount + "/" + game.getServerConnector().totalAchievements);
                }
            });
        }
    }

    /**
     * Starts a new round only when the game is not paused, every request has finished, none
     * answered 2xx, and the connector is not connected; refresh still applies its cache_config
     * check.
     */
    void retryRefresh() {
        if (!game.paused && (pendingRequests == 0) && !responded && !game.getServerConnector().isConnected()) {
            refresh();
        }
    }

    /**
     * Moves a matching enabled host into disabledHosts; an unknown host and port pair is ignored.
     */
    public void disableHost(String host, int port) {
        HostEntry entry = findHostEntry(host, port);
        if (entry != null) {
            disabledHosts.put(entry.key, entry);
            hosts.remove(entry.key);
        }
    }

    void removeDisabledHosts() {
        for (String key : disabledHosts.keySet()) {
            if (hosts.containsKey(key)) {
                hosts.remove(key);
            }
        }
    }

    void saveServers(String servers) {
        prefs.putString("servers", servers);
        prefs.flush();
    }

    public void setAutoSelect(boolean b) {
        autoSelect = b;
    }

    /**
     * Running sums of the weights are divided by their total, and the first bucket whose bound
     * reaches a uniform random number wins. Example: weights 1 and 3 give bounds 0.25 and 1.0; a
     * draw of 0.6 selects index 1, a draw of 0.1 keeps index 0.
     */
    public void pickRandomServer() {
        int nHosts = hosts.size();
        game.logger.info("Servers size = " + nHosts);
        if (nHosts > 0) {
            // cumulative weights, normalized to 0..1
            float[] weights = new float[nHosts];
            float sum = 0f;
            int k = 0;
            Set<String> currHosts = hosts.keySet();
            for (String key : currHosts) {
                HostEntry entry = hosts.get(key);
                sum += entry.weight;
                weights[k++] = sum;
            }
            // With all weights 0 the bounds stay 0, no bucket matches, and index 0 is chosen.
            if (sum != 0) {
                for (int i = 0; i < weights.length; i++) {
                    weights[i] /= sum;
                }
            }
            int selected = 0;
            Random rnd = new Random();
            float ran = rnd.nextFloat();
            if (ran > weights[0]) {
                selected = 0;
                for (int i = 1; i < weights.length; i++) {
                    if ((ran > weights[i - 1]) && (ran <= weights[i])) {
                        selected = i;
                    }
                }
            }

            // The index maps back to a key by walking hosts in the order used for the sums; host
            // and port are then read from config.servers under that key.
            int index = 0;
            for (String key : hosts.keySet()) {
                if (index == selected) {
                    game.getServerConnector().host = config.servers.get(key).host;
                    game.getServerConnector().port = config.servers.get(key).port;
                    game.getServerConnector().currentServerName = key;
                    game.logger.info("Host: " + game.getServerConnector().host + " port: " + game.getServerConnector().port + " " + key);
                }
                index++;
            }
        }
    }

    /**
     * Chooses by key from config.servers, disabled hosts included; returns false and leaves the
     * connector unchanged for an unknown key.
     */
    public boolean selectServer(String key) {
        if (config.servers.containsKey(key)) {
            game.getServerConnector().host = config.servers.get(key).host;
            game.getServerConnector().port = config.servers.get(key).port;
            game.getServerConnector().currentServerName = key;
            return true;
        }
        return false;
    }

}
