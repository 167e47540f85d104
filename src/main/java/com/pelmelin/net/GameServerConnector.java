/*
 * Adds the game's session logic on top of the socket connector: one shared instance, whose
 * loadUserData reads the player's stored values from preferences and binds the running MainGame.
 * connect, onConnected and sendClientInfo open the session, then authenticate sends "auth" or
 * "google_auth". Every outgoing command goes through send, which waits errorCode ms and then drops
 * the command unless the current userStatus allows it. A static reconnectTimer is re-armed on
 * connect, on every dispatched message and on every heartbeat; if it ever fires, ReconnectTask
 * picks a host and calls reconnect. In userMsgMode the connection only delivers one user message
 * code and then closes itself.
 */
package com.pelmelin.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pelmelin.MainGame;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerConnector extends JsonIpServerConnector {
    /**
     * Set by bindGame from the libGDX application listener; dispatch and onHeartbeat pass straight
     * to the base class while it is still null.
     */
    MainGame game;

    public String authToken;
    public String statusText;

    public Date serverDate;
    /** The server's clock, "yyyy-MM-dd'T'HH:mm:ss"; serverDate is it parsed. */
    public String serverTime;
    /** Cached replies: points_price ids (CreditsScreen), prem_price ids (PremiumScreen). */
    public JSONArray pointsPrices, premiumIds;
    public String playerName;

    public boolean gcmRegistered;
    public int userAchievementCount;
    public String locale;
    public int totalAchievements;

    public String captcha;
    /** The captcha picture (AvatarLoader with saveToCache), kept for a rebuilt CaptchaField; null until loaded. */
    public com.badlogic.gdx.graphics.Texture captchaTexture;
    public String googleIdToken;
    public String userEmail;
    public String pushRegistrationId;

    public String connectionMessage = null;

    public String currentServerName = "";
    public String lastError;

    /**
     * Created lazily by getInstance; reloadInstance sets it back to null when loadUserData fails,
     * so the next getInstance builds a fresh one.
     */
    protected static GameServerConnector instance;
    protected boolean isConnected;

    public String userMsgCode;
    public String userMsgText;
    /** A notice came (alert) that the notifications screen has not shown yet: the Profile tab's badge. */
    public boolean hasNotification;
    public long userId;

    /**
     * The stored "dtp" string from loadUserData; serverAhead is true when it parses to a time
     * later than serverDate.
     */
    public String lastDtpValue;
    public boolean serverAhead;
    public int pingCount;
    /**
     * Set by onAuthorized when an "authorized" message arrives; read through isAuthorized.
     */
    protected boolean authorized;
    public JSONArray savedGames;
    public long lastPosition;
    public long lastGameId;
    public JSONArray friendList;
    public JSONArray inviteList;
    public JSONArray pendingInvites;
    public JSONArray blockedUsers;
    public String pendingName = "";
    /** users_by_tokens: the stored accounts, {token: {rid, name, avatar, score, dtp, ...}} (SettingsScreen). */
    public JSONObject usersByTokens;
    public long sessionStart;
    public long points;
    public long coins;
    /** "bets": the bet levels, ascending (MainGame.betsListener). */
    public JSONArray betLevels;
    /** The points a player short of a bet may take, and per how many seconds (CreateGameScreen). */
    public long loanAmount, loanSeconds;
    public String avatarUrl;
    /** The smile set the player uses (an asset folder name); "" = the default smiles. */
    public String smileSet = "";
    /** The avatar the player picked (StartActivity.pickAvatar with isAvatar false): its texture and JPEG base64. */
    public boolean customAvatar;
    public com.badlogic.gdx.graphics.Texture avatarTexture;
    public String avatarPayload;
    public JSONArray achievements;
    public long lastAchievementTime;
    public int tourStage;
    public int tourPlayerStatus;
    /** The last "tour" message: {data:{dta, dts, dtf, price, server_id, ...}, status, stage} (TourScreen). */
    public JSONObject tourData;
    /** News not read yet: opening the news sends news_readed. */
    public boolean newsUnread;
    /** FriendsScreen starts the avatar loader on each row once this many friends are listed. */
    public int avatarLoadThreshold;
    public int tourBronze;
    public int tourSilver;
    public int tourGold;
    public long lastLoginTime;
    public long lastSyncTime;
    public JSONObject pendingParams;
    public String appVersion;
    public long score;
    public long lastSaveTime;
    public boolean confirmed;
    public boolean reconnecting;
    /**
     * Static, so there is one pending timeout across the process; every re-arm in this class
     * cancels the old Timer first, so at most one ReconnectTask from here is waiting.
     */
    public static Timer reconnectTimer;
    public int retryDelay;
    public int retryCount;
    public long lastPingTime;
    public long lastMessageTime;
    public String sessionKey;
    /** The sessionKey before a switch of server blanked it (ServerChooser). */
    public String previousSession;
    public String fcmToken;

    boolean waitingForServer;
    Timer timeoutTimer = new Timer();

    /**
     * Reruns loadUserData on the existing instance. Any exception, including a stored "dtp" that
     * fails to parse or a null instance, is caught, the instance is dropped and null is returned.
     */
    public static GameServerConnector reloadInstance() {
        try {
            instance.loadUserData();
        } catch (Exception e) {
            instance = null;
            e.printStackTrace();
            return null;
        }
        return instance;
    }

    public static GameServerConnector getInstance() {
        if (instance == null) {
            instance = new GameServerConnector();
        }
        return instance;
    }

    /**
     * The order matters: closeSelector first ends the running I/O loop, cancels the pending
     * timeout and resets userStatus, because connect returns false while the selector is still
     * open. connect then re-arms the timer and starts a new I/O thread.
     */
    public void reconnect() {
        connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.DISCONNECTED;
        try {
            game.onReconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeSelector();
        if (game.reconnectPanel != null) {
            game.reconnectPanel.show();
        }
        connect();
    }

    /**
     * Sent through send, so it only goes out while userStatus is CONFIRMED. "gavatar" is true only
     * when the player has not picked a custom avatar, and the captcha is added only once one has
     * been entered.
     */
    public void registerWithGoogle() {

        JSONObject params = new JSONObject();
        try {
            params.put("name", playerName);
            if (captcha != null) {
                params.put("captcha", captcha);
            }
            params.put("gavatar", !customAvatar);
            params.put("id_token", googleIdToken);
            send("google_register", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * bindGame must run first, because every value below is read through game. On a first run, the
     * defaults give points, coins and score of 0, 55 achievements in all and tour stage -1.
     */
    public void loadUserData() throws ParseException {
        bindGame();

        connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.DISCONNECTED;

        authToken = null;

        try {
            // If the controller throws, authToken stays null and loading carries on.
            authToken = game.getController().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerName = game.getController().getPreferences().getString("name", game.getLocalization().get("Your name"));
        points = game.getController().getPreferences().getLong("points", 0);
        coins = game.getController().getPreferences().getLong("coins", 0);
        score = game.getController().getPreferences().getLong("score", 0);
        gcmRegistered = game.getController().getPreferences().getBoolean("isGcmRegistred", false);
        fcmToken = game.getController().getPreferences().getString("fcmToken", "");
        userAchievementCount = game.getController().getPreferences().getInteger("userAchc", 0);
        totalAchievements = game.getController().getPreferences().getInteger("numOfAchs", 55);
        DateFormat sdft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Reads serverTime through game.getServerConnector(); a null or malformed value falls
            // back to the current time.
            serverDate = sdft.parse(game.getServerConnector().serverTime);
        } catch (Exception e) {
            serverDate = new Date();
        }
        // With no stored "dtp", the default is serverDate itself, so d equals serverDate and
        // serverAhead is false. A stored value that does not parse throws ParseException out of
        // this method, which reloadInstance catches.
        lastDtpValue = game.getController().getPreferences().getString("dtp", sdft.format(serverDate));
        Date d = sdft.parse(lastDtpValue);
        serverAhead = d.after(serverDate);

        // -1 means no current game or position.
        lastPosition = -1;
        lastGameId = -1;
        savedGames = null;

        tourStage = game.getController().getPreferences().getInteger("tTourStage", -1);
        tourPlayerStatus = game.getController().getPreferences().getInteger("tPlayerStatus", 0);
        tourBronze = game.getController().getPreferences().getInteger("tBronze", 0);
        tourSilver = game.getController().getPreferences().getInteger("tSilver", 0);
        tourGold = game.getController().getPreferences().getInteger("tGold", 0);
        userMsgMode = false;
        userStatus = JsonIpServerConnector.USER_STATUS.NOT_CONFIRMED;
    }

    /**
     * Kept in the "SERVERS_GAME101" preferences, where ReconnectTask and onAuthorized read
     * lastHost and lastPort back as the server to return to.
     */
    void saveLastServer() {
        Preferences pref = Gdx.app.getPreferences("SERVERS_GAME101");
        pref.putString("lastServName", currentServerName);
        pref.putString("lastHost", host);
        pref.putInteger("lastPort", port);
        pref.flush();
    }

    public void bindGame() {
        game = (MainGame) Gdx.app.getApplicationListener();
    }

    @Override
    public void closeSelector() {

        // Cancelling here stops a pending ReconnectTask from firing after a deliberate close.
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        googleIdToken = null;
        userStatus = JsonIpServerConnector.USER_STATUS.NOT_CONFIRMED;
        super.closeSelector();
    }

    @Override
    public boolean connect() {
        // No timer in userMsgMode, so a user-message connection is never retried, and the game (absent
        // when a reply is sent from a notification with no game running) is left alone. Otherwise the
        // timer is armed before the I/O thread starts, so a connect that never completes also
        // leads to ReconnectTask. It is armed even when super.connect() returns false.
        if (!userMsgMode) {

            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }

            reconnectTimer = new Timer();
            reconnectTimer.schedule(new ReconnectTask(),
                    game.getServerManager().config.getTimeout());

            // Cleared again in onConnected once the socket is up.
            game.connecting = true;
            game.logger.info("Try connect to " + game.getServerManager().findServerKey(host, port)
                    + " " + host + ":" + port);
        }
        return super.connect();
    }

    @Override
    protected synchronized void dispatch(String name, final JSONObject params) {
        // Runs on the I/O thread, because processLine calls it from runConnectLoop. Without a
        // bound game, no rendering, timer or logging work is done.
        if (game == null) {
            super.dispatch(name, params);
            return;
        }
        // Outside the name entry screen (it renders continuously), rendering is on demand, so each
        // message requests one frame.
        if (!game.getScreen().equals(game.nameEntryScreen)) {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
        }

        // every received message restarts the reconnect timeout
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        reconnectTimer = new Timer();
        reconnectTimer.schedule(new ReconnectTask(),
                game.getServerManager().config.getTimeout());

        if (params != null) {
            // For "gd" and "g" messages, params are not logged.
            if (!name.equals("gd") && !name.equals("g")) {
                game.logger
                        .info("new message recieved: " + name + ", params: "
                                + params.toString());
            }
        } else {
            game.logger.info("new message recieved: " + name);
        }

        // onAuthorized runs before the base dispatch posts listeners or queues handler messages,
        // so authorized and userId are already set when those callbacks see "authorized".
        if (name.equals("authorized")) {
            onAuthorized(params);
        }

        super.dispatch(name, params);
    }


    /**
     * In userMsgMode this runs directly on the I/O thread; otherwise runConnectLoop posts it to
     * the libGDX render thread.
     */
    protected void onConnected() {

        if (userMsgMode) {
            isConnected = true;
            connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.CONNECTED;
            userStatus = JsonIpServerConnector.USER_STATUS.NOT_CONFIRMED;
            JSONObject params = new JSONObject();
            try {
                params.put("code", userMsgCode);
                params.put("msg", userMsgText);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // send handles this command specially: it skips the status filter and closes the
            // connection 500 ms later.
            send("send_user_msg_code", params);
        } else {
            game.connectionLost = false;
            isConnected = true;
            connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.CONNECTED;
            // The server list's key for the host and port that were actually reached;
            // saveLastServer stores it as the server to return to.
            currentServerName = game.getServerManager().findServerKey(host, port);
            saveLastServer();

            // A specific server was asked for but a different one answered: the error is shown,
            // the request is cleared and pending action 3 is dropped.
            if (!game.serverToConnect.isEmpty()
                    && !currentServerName.equals(game.serverToConnect)) {
                game.logger.info("Show error message. Current server "
                        + currentServerName + ". ServerToConnect "
                        + game.serverToConnect);

                game.showErrorMessage();
                game.serverToConnect = "";

                if(game.pendingAction == 3){
                    game.pendingAction = -1;
                }
            }
            // Sends "c", which is one of the two commands send lets through while userStatus is
            // still NOT_CONFIRMED.
            sendClientInfo();


            if (game.reconnectPanel != null) {
                game.reconnectPanel.hide();
            }

            if (!game.getScreen().equals(game.nameEntryScreen)) {
                Gdx.graphics.setContinuousRendering(false);
                Gdx.graphics.requestRendering();
            }

            game.connecting = false;
            waitingForServer = false;

            game.onServerConnected();

            game.logger.info("Connected to "
                    + currentServerName
                    + " "
                    + host + ":" + port);
        }
        super.onConnected();
    }

    @Override
    protected void onHeartbeat() {
        if (game == null) {
            super.onHeartbeat();
            return;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        reconnectTimer = new Timer();
        reconnectTimer.schedule(new ReconnectTask(),
                game.getServerManager().config.getTimeout());

        super.onHeartbeat();
    }

    // Commands go out only when the current user status allows them; the send is delayed by errorCode ms.
    @Override
    public synchronized void send(final String command, final JSONObject params) {
        // Sent at once, without the delay or the status filter. The 500 ms timer gives the I/O
        // loop time to write the queued line before closeSelector ends it.
        if (command.equals("send_user_msg_code")) {
            super.send(command, params);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    closeSelector();
                }
            }, 500);
        } else {

            // Each call creates its own Timer, so commands are sent from timer threads after a
            // delay of errorCode ms, not from the caller's thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // Example: with status CONFIRMED, "auth" passes but "join" is
                                   // refused. With NOT_CONFIRMED, only "c" and "sign" pass. With
                                   // AUTORIZED, every command passes.
                                   if ((userStatus.equals(JsonIpServerConnector.USER_STATUS.NOT_CONFIRMED) && (command
                                           .equals("c") || command
                                           .equals("sign")))
                                           ||
                                           (userStatus.equals(JsonIpServerConnector.USER_STATUS.CONFIRMED) && (command
                                                   .equals("get_captcha")
                                                   || command
                                                   .equals("google_register")
                                                   || command
                                                   .equals("google_auth")
                                                   || command
                                                   .equals("get_users_by_tokens")
                                                   || command.equals("auth") || command
                                                   .equals("remove_deletion")))
                                           || userStatus.equals(USER_STATUS.AUTORIZED)) {

                                       game.logger.info(userStatus
                                               + " send message: "
                                               + command
                                               + ", params: "
                                               + params);
                                       GameServerConnector.super.send(command, params);

                                       // A successful send resets the delay, so after a connection
                                       // error has set errorCode to 5, only the next allowed
                                       // command waits 5 ms.
                                       errorCode = 0;
                                   } else {
                                       // A refused command is dropped; for "lookup_stop" and
                                       // "join", the screen is also brought back to match.
                                       // Exceptions here are ignored.
                                       try {
                                           if (command.equals("lookup_stop")) {
                                               if (game.getScreen().equals(
                                                       game.lobbyScreen)) {
                                                   game.lobbyScreen.stopLookup();
                                               } else if (game.getScreen()
                                                       .equals(game.lobbyScreen)) {
                                                   game.lobbyScreen.stopLookup();
                                               }
                                           } else if (command
                                                   .equals("join")
                                                   && game.getScreen().equals(
                                                   game.gameScreen)) {
                                               game.setScreen(game.lobbyScreen);
                                           }
                                       } catch (Exception e) {
                                       }
                                   }
                               }
                           }

                    , errorCode);
        }
    }

    // Runs when no message arrived from the server in time.
    public class ReconnectTask extends TimerTask {
        /**
         * Runs on the reconnectTimer thread once the timeout has passed without a message, a
         * heartbeat or a fresh connect.
         */
        @Override
        public void run() {
            Preferences pref = Gdx.app.getPreferences("SERVERS_GAME101");
            String lastHost = pref.getString("lastHost", "");
            int lastPort = pref.getInteger("lastPort", -1);

            // If a last server is saved, it is tried again. Otherwise the server list is
            // refreshed, the silent host is disabled and a random server is picked, which also
            // drops any server that was asked for.
            if (lastPort > 0 && !lastHost.isEmpty()) {
                host = lastHost;
                port = lastPort;

            } else {
                game.getServerManager().refresh();
                game.getServerManager().disableHost(host, port);
                game.getServerManager().pickRandomServer();
                game.serverToConnect = "";
            }

            reconnect();

            // Outside a game, the saved server is cleared after this attempt, so a second timeout
            // falls through to a random server. If "inGame" is set but the game screen is not
            // showing, the flag is cleared instead, so the next timeout clears the saved server.
            if (!game.getController().getPreferences().getBoolean("inGame", false)) {
                pref.putString("lastHost", "");
                pref.putInteger("lastPort", -1);
                pref.flush();
            }else{
                if(game.getScreen()!=null && !game.getScreen().equals(game.gameScreen)){
                    game.getController().getPreferences().putBoolean("inGame", false);
                    game.getController().getPreferences().flush();
                }
            }
        }
    }

    /**
     * Both paths go through send, so the request is only sent while userStatus is CONFIRMED.
     */
    public void authenticate(boolean isGoogle) {
        if (isGoogle) {
            JSONObject params = new JSONObject();
            try {
                params.put("id_token", googleIdToken);
                send("google_auth", params);
                game.googleAuthRequested = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("token", authToken);
                send("auth", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onAuthorized(JSONObject params) {
        authorized = true;
        // optLong gives 0 when the message has no "id".
        userId = params.optLong("id");

        long cGame = game.getController().getPreferences().getLong("currentGame", -1);
        int cPos = game.getController().getPreferences().getInteger("currentPosition", -1);
        // A stored current game and position mean a game was interrupted: pending action 4 is set.
        // If the server list knows the last saved host and port, host and port are switched to
        // them; this takes effect on the next connect, since nothing reconnects here.
        if (cGame != -1 && cPos != -1) {
            game.pendingAction = 4;
            if (game.getServerManager() != null) {
                Preferences pref = Gdx.app.getPreferences("SERVERS_GAME101");
                String lastHost = pref.getString("lastHost", "");
                int lastPort = pref.getInteger("lastPort", -1);
                String servName = game.getServerManager().findServerKey(lastHost, lastPort);
                if (!servName.isEmpty()) {
                    host = lastHost;
                    port = lastPort;
                    currentServerName = servName;
                }
            }
        }
    }

    /**
     * Does nothing during a game, on the lobby or table screens, or with no screen.
     * Otherwise it forgets the saved server and reconnects to a random one.
     */
    public void resetStoredServer() {
        Preferences pref = Gdx.app.getPreferences("SERVERS_GAME101");
        if (game.getController().getPreferences().getBoolean("inGame", false)) {
            return;
        }
        if (game.getScreen() == null || game.getScreen().equals(game.lobbyScreen)
                || game.getScreen().equals(game.lobbyScreen) || game.getScreen()
                .equals(game.gameScreen)) {
            return;
        }
        // Clearing the saved server makes a later ReconnectTask pick a random server as well.
        pref.putString("lastHost", "");
        pref.putInteger("lastPort", -1);
        pref.flush();


        game.getServerManager().pickRandomServer();
        reconnect();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * ServerManager loaded a newer server list. Without an open connection, a server is picked
     * from it and connected.
     */
    public void onServersUpdated() {
        if (!isOpen()) {
            game.getServerManager().pickRandomServer();
            connect();
        }
    }

    /**
     * Reads the host and port of game.getServerConnector(), not of this object; port 0 counts as
     * saved, and -1 does not.
     */
    public boolean hasSavedServer() {
        return !game.getServerConnector().host.isEmpty()
                && game.getServerConnector().port > -1;
    }

    public void sendClientInfo() {
        // Blocks until the asset manager has finished loading, before the platform details are
        // read.
        game.getAssetManager().finishLoading();
        String version = game.getPlatformHost().getAppVersion();
        String locale = game.getPlatformHost().getLocale();
        String devname = game.getPlatformHost().getDeviceName();
        String tzCode = game.getPlatformHost().getTimeZone();
        int apiVersion = game.getPlatformHost().getApiLevel();
        JSONObject params = new JSONObject();
        try {
            params.put("pl", "android");
            params.put("p", 14);
            params.put("n", "101.android");
            params.put("v", version);
            params.put("l", locale);
            // A null device name leaves out the "d" key altogether.
            if (devname != null) {
                params.put("d", devname);
            }
            params.put("tz", tzCode);
            params.put("and", apiVersion);
            this.send("c", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
