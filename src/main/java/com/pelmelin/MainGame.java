/*
 * The libGDX Game that holds the services every screen reaches. create builds the asset manager
 * and default fonts, sets the game code and opens the splash screen. The connector, localization,
 * sounds and server list arrive later through registerService and the setters, so their getters
 * return null until then. Server messages come in as JsonCallback fields that update the
 * connector's state, save parts of it in the preferences and refresh only the screen being shown,
 * checked by identity against getScreen(). Navigation goes through the overridden setScreen, which
 * records previousScreen; registerScreen maps a screen to its caller and closeScreen follows that
 * map back.
 */
package com.pelmelin;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Logger;
import com.pelmelin.net.GameServerConnector;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.uiscreens.MainMenuScreen;
import com.pelmelin.uiscreens.NewsAndRulesScreen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.game.screen.CreateGameScreen;
import app.game.screen.GameScreen;
import app.game.screen.GameSettingsScreen;
import app.game.screen.LobbyScreen;
import app.game.screen.PrivateGamesScreen;
import app.games.GameSettings;
import app.network.JsonCallback;
import app.network.ServerManager;
import app.screens.AchievementsScreen;
import app.screens.BetsScreen;
import app.screens.ChatOverlay;
import app.screens.CreditsScreen;
import app.screens.FriendsScreen;
import app.screens.GiftCollectionScreen;
import app.screens.HelpScreen;
import app.screens.LeaderboardScreen;
import app.screens.LeaderboardScreen2;
import app.screens.LeaderboardScreen3;
import app.screens.MoreGamesScreen;
import app.screens.NameEntryScreen;
import app.screens.NotificationScreen;
import app.screens.PremiumScreen;
import app.screens.ProfileScreen;
import app.screens.SettingsScreen;
import app.screens.ShopScreen;
import app.screens.SplashScreen;
import app.screens.TourScreen;
import app.screens.UserSearchScreen;
import app.support.AvatarCache;
import app.support.AvatarLoader;
import app.support.Localization;
import app.support.PlatformHost;
import app.support.SoundAssets;
import app.support.TextHolder;
import app.widgets.GameWidget;
import app.widgets.ReconnectPanel;
import app.models.FriendEntry;
import com.badlogic.gdx.Gdx;
import com.pelmelin.utils.RSTUserGroup;
import org.json.JSONArray;
import java.util.Date;

/**
 * The game: holds the services every screen reaches (UI holder, connection, platform, strings,
 * sounds, server list, assets, avatar cache), the screens and the server listeners.
 */
public class MainGame extends Game {

    /** The fonts the label styles are made from: libGDX's own default font. */
    public static class Fonts {
        public BitmapFont primaryFont;
        public BitmapFont secondaryFont;
        public BitmapFont alternateFont;
    }

    public Stage stage;
    public Logger logger = new Logger("Game101", Logger.INFO);

    private final PlatformHost platformHost;
    /**
     * Created with the game object, so getController() works even before create() runs.
     */
    private final AppController controller = new AppController();
    private final Fonts fonts = new Fonts();
    private GameServerConnector serverConnector;
    private Localization localization;
    private SoundAssets soundAssets;
    private ServerManager serverManager;
    private AssetManager assetManager;
    private AvatarCache avatarCache;
    private AvatarLoader avatarLoader;
    private final TextHolder nameInput = new TextHolder();
    private final GameSettings gameSettings = new GameSettings();

    public final boolean isSmallScreen;
    /** What the launch or a server switch asks for once connected (3 join a game, 4 back to a table...). */
    public int pendingAction;
    /** The data of pendingAction, e.g. {game_id, password, server}. */
    public JSONObject launchData;
    /** The server a launch or an invite asked for; "" when any server will do. */
    public String serverToConnect = "";
    /** The rid of the account logged in (accounts list, support e-mail). */
    public String currentRid = "";

    public boolean connecting;
    public boolean connectionLost;
    public boolean googleAuthRequested;
    public boolean signInPending;
    public boolean authAccepted;
    public boolean imageBusy;
    public boolean noCharge;
    public boolean offline;
    public boolean paused;

    public TextureAtlas splashAtlas;
    public ReconnectPanel reconnectPanel;
    public GameWidget gameWidget;

    public Screen currentScreen;
    public Screen previousScreen;
    /**
     * Maps each screen to the screen it was opened from. An entry is used once by closeScreen and
     * is overwritten when the same screen registers again.
     */
    private final HashMap<Screen, Screen> returnScreens = new HashMap<>();

    public NameEntryScreen nameEntryScreen;
    public MainMenuScreen mainMenuScreen;
    public NewsAndRulesScreen newsScreen;
    public PrivateGamesScreen privateGamesScreen;
    public LobbyScreen lobbyScreen;
    public CreateGameScreen createGameScreen;
    public CreditsScreen creditsScreen;
    public ShopScreen shopScreen;
    public PremiumScreen premiumScreen;
    public GameSettingsScreen gameSettingsScreen;
    public FriendsScreen friendsScreen;
    public ChatOverlay chatOverlay;
    public ProfileScreen profileScreen;
    public UserSearchScreen userSearchScreen;
    public LeaderboardScreen2 leaderboardScreen2;
    public LeaderboardScreen leaderboardScreen;
    public HelpScreen helpScreen;
    public GameScreen gameScreen;
    public SettingsScreen settingsScreen;
    public AchievementsScreen achievementsScreen;
    public BetsScreen betsScreen;
    public NotificationScreen notificationScreen;
    public GiftCollectionScreen giftCollectionScreen;
    public MoreGamesScreen moreGamesScreen;
    public LeaderboardScreen3 leaderboardScreen3;
    public TourScreen tourScreen;
    /** The same object as lobbyScreen. */
    public Screen homeScreen;
    /** The same object as mainMenuScreen. */
    public Screen startScreen;

    // Server listeners, registered by SplashScreen.
    /** A user update: the own name, points, coins and score, kept in the preferences too; the banner and the menu header show them. */
    public JsonCallback uuListener = (cmd, data) -> {
        GameServerConnector c = getServerConnector();
        // Each field falls back to the value already held, so a partial update leaves the missing
        // fields unchanged.
        c.playerName = data.optString("name", c.playerName);
        c.points = data.optLong("points", c.points);
        c.coins = data.optLong("coins", c.coins);
        c.score = data.optLong("score", c.score);
        // Saved and flushed at once, so the stored values always match the connector after an
        // update.
        getController().getPreferences().putString("name", c.playerName).putLong("points", c.points)
                .putLong("coins", c.coins).putLong("score", c.score).flush();
        getController().getBanner().refresh();
        // Only the header of a menu being shown is changed here.
        if (getScreen() == mainMenuScreen) mainMenuScreen.header.label.setText(c.playerName);
    };
    /** A server error or a migration notice: its text ("msg", a localization key) in an alert. */
    public JsonCallback errorListener = (cmd, data) -> getPlatformHost().showAlert(getLocalization().get(data.optString("msg")));
    /**
     * fl_update {users:[{id, name, avatar, frame, achieve, score, pw, dtp, type (USER_TYPE name), requested}]}:
     * each user goes into the friends map (FriendsScreen.friendsById); the friends, search or table invite list shown updates its row.
     */
    public JsonCallback flUpdateListener = (cmd, data) -> {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            long id = u.optLong("id");
            // Missing fields default to score −1, pw 0 and type FRIEND; a type string that is not
            // a USER_TYPE constant name makes valueOf throw.
            FriendEntry entry = new FriendEntry(id, u.optString("name"), u.optString("avatar"), u.optString("frame"),
                    u.optString("achieve"), u.optLong("score", -1), u.optInt("pw", 0), u.optString("dtp"),
                    RSTUserGroup.USER_TYPE.valueOf(u.optString("type", "FRIEND")), u.optBoolean("requested"));
            // put returns the entry it replaced, so friendCount changes only when the friend state
            // flips. E.g. a FRIEND entry followed by a NOT_FRIEND one lowers the count once, and a
            // second NOT_FRIEND update for the same id changes nothing.
            FriendEntry old = (FriendEntry) friendsScreen.friendsById.put(id, entry);
            boolean wasFriend = old != null && old.userType != RSTUserGroup.USER_TYPE.NOT_FRIEND;
            if (getScreen() == userSearchScreen) userSearchScreen.updateUserType(id, entry.userType, entry.requested);
            // A NOT_FRIEND entry stays in the map but leaves the shown friends list; continue
            // skips the adds below for it.
            if (entry.userType == RSTUserGroup.USER_TYPE.NOT_FRIEND) {
                if (wasFriend) friendsScreen.friendCount--;
                if (wasFriend && getScreen() == friendsScreen) friendsScreen.removeFriend(id);
                continue;
            }
            // A new friend, or an entry that was NOT_FRIEND before, raises the count; an update to
            // an existing friend does not.
            if (!wasFriend) friendsScreen.friendCount++;
            if (getScreen() == friendsScreen) friendsScreen.addOrUpdateFriend(id);
            if (getScreen() == gameScreen) gameScreen.refreshFriendList(id);
        }
    };
    /** fl_delete {id}: the user leaves the friends map and the list shown. */
    public JsonCallback flDeleteListener = (cmd, data) -> {
        long id = data.optLong("id");
        // The count drops only when the removed entry was a friend, so deleting an unknown or
        // NOT_FRIEND id leaves friendCount unchanged.
        FriendEntry old = (FriendEntry) friendsScreen.friendsById.remove(id);
        if (old != null && old.userType != RSTUserGroup.USER_TYPE.NOT_FRIEND) friendsScreen.friendCount--;
        if (getScreen() == friendsScreen) friendsScreen.removeFriend(id);
        if (getScreen() == userSearchScreen) userSearchScreen.updateUserType(id, RSTUserGroup.USER_TYPE.NOT_FRIEND, false);
    };
    /** "bets": the server's bet levels, ascending; the first and last are the bet bounds. */
    public JsonCallback betsListener = (cmd, data) -> {
        serverConnector.betLevels = data.optJSONArray("bets");
        // The array must be ascending: element 0 becomes the minimum and the last element the
        // maximum. E.g. [10, 50, 100] gives bounds 10 and 100, and an empty array gives optLong's
        // default 0 for both.
        gameSettings.setMinBet(serverConnector.betLevels.optLong(0));
        gameSettings.setMaxBet(serverConnector.betLevels.optLong(serverConnector.betLevels.length() - 1));
        if (getScreen() == createGameScreen) createGameScreen.updateSlider();
        if (getScreen() == gameSettingsScreen) gameSettingsScreen.refreshCards();
    };
    /** The server waits for the login: the stored token (auth), else the Google token (google_auth), else Google sign-in. */
    public JsonCallback signListener = (cmd, data) -> {
        GameServerConnector c = getServerConnector();
        // The stored game token wins over the Google id token. With neither, no login is sent;
        // only googleAuthRequested is set and vibration is turned off.
        c.userStatus = JsonIpServerConnector.USER_STATUS.CONFIRMED;
        if (c.authToken != null) c.authenticate(false);
        else if (c.googleIdToken != null) c.authenticate(true);
        else {
            googleAuthRequested = true;
            getPlatformHost().setVibration(false);
        }
    };
    /**
     * A confirmed message starts the same login as sign.
     */
    public JsonCallback confirmedListener = signListener;
    /** The server's clock ("time", yyyy-MM-dd'T'HH:mm:ss), also as serverDate, which render() keeps running. */
    public JsonCallback serverListener = (cmd, data) -> {
        // A message without time keeps the old string, which is then parsed again; a failed parse
        // leaves the previous serverDate in place.
        getServerConnector().serverTime = data.optString("time", getServerConnector().serverTime);
        try {
            getServerConnector().serverDate = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(getServerConnector().serverTime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    };
    /**
     * Logged in (GameServerConnector.onAuthorized has taken the id): every command may go out now
     * (ProgressScreen goes on to the main menu). The push token is registered once per account, and
     * a join waiting for this server (pendingAction 3: an invite or its notification) is made.
     */
    public JsonCallback authorizedListener = (cmd, data) -> {
        // Set before anything else runs, so commands sent from the steps below already go out as
        // authorized.
        getServerConnector().userStatus = JsonIpServerConnector.USER_STATUS.AUTORIZED;
        notes = null; // the notes of the account now logged in load on next use
        getPlatformHost().hideBanner();
        if (!getServerConnector().gcmRegistered) getPlatformHost().restart();
        // A shown games list looks up again on the server now logged in (a reconnect or a server change).
        if (getScreen() == lobbyScreen) lobbyScreen.startLookup();
        else if (getScreen() == privateGamesScreen) privateGamesScreen.subscribe();
        // pendingAction 3 outlives onServerConnected only on the server asked for.
        if (pendingAction == 3 && launchData != null) {
            // Set to −1 first, so after the join the chain below finds no action and returns.
            pendingAction = -1;
            try {
                // The join data gets the name of the server now connected before the switch
                // callback confirms it.
                launchData.put("server", getServerConnector().currentServerName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ServerSwitchCallback((GameInviteListener) this.inviteToGameListener, launchData).onConfirm();
        }
        // Other notification launches (StartActivity's NOTIFY_ID): 1 friends list, 2 chat with the sender, 6 tournament.
        if (pendingAction == 1) setScreen(friendsScreen);
        else if (pendingAction == 2 && launchData != null) {
            chatOverlay.setUser(launchData.optLong("id"), launchData.optString("name"));
            setScreen(chatOverlay);
        } else if (pendingAction == 6) setScreen(tourScreen);
        else if (pendingAction == 5) {
            // TourScreen's Play switched to the tournament's server: the tour game starts here.
            gameScreen = new GameScreen();
            gameScreen.cameFromLobby = true;
            setScreen(gameScreen);
            getServerConnector().sendText("tour_create");
        } else return;
        // Reached only when one of the actions above ran; the else return keeps any other
        // pendingAction for a later authorization.
        pendingAction = -1;
    };
    /** The player's achievements and assets (AchievementsScreen). */
    public JsonCallback assetsListener = (cmd, data) -> achievementsScreen.setAssets(data);
    /** An asset {index, mask} unlocked. */
    public JsonCallback giveAssetListener = (cmd, data) -> achievementsScreen.give(achievementsScreen.unlockedMasks, data);
    /** An achievement {index, mask} given. */
    public JsonCallback giveAchieveListener = (cmd, data) -> achievementsScreen.give(achievementsScreen.itemMasks, data);
    public JsonCallback giveCollItemListener;
    /** The stored accounts {token: user}: the settings' accounts list; the entry of the account logged in gives currentRid. */
    public JsonCallback usersByTokensListener = (cmd, data) -> {
        // The whole object replaces the old list. currentRid keeps its old value when the stored
        // token is not one of the keys.
        getServerConnector().usersByTokens = data;
        JSONObject current = data.optJSONObject(getServerConnector().authToken);
        if (current != null) currentRid = current.optString("rid");
        if (getScreen() == settingsScreen) settingsScreen.reloadEntries();
    };
    public JsonCallback deleteConversationSuccessListener = (cmd, data) -> chatOverlay.clearMessages();
    /** A chat message, with the new-message sound. */
    public JsonCallback messageListener = (cmd, data) -> {
        chatOverlay.addMessage(data);
        // soundOn is checked on every message, so turning the sound off affects the next message.
        if (soundAssets.soundOn) soundAssets.newMessage.play();
    };
    /** A notice from the server, shown in a NoticeDialog and kept on the notifications screen. */
    public JsonCallback alertListener = (cmd, data) -> notificationScreen.addNotice(data);
    /** The server took the push token (token{uid, platform}): not sent again for this account. */
    public JsonCallback tokenListener = (cmd, data) -> {
        getServerConnector().gcmRegistered = true;
        // Stored and flushed under "isGcmRegistred", so the flag is kept on disk next to the
        // in-memory one.
        getController().getPreferences().putBoolean("isGcmRegistred", true).flush();
    };
    public JsonCallback lagListener = (cmd, data) -> getServerConnector().connectionStatus = JsonIpServerConnector.CONNECTION_STATUS.SLOW_CONNECTION;
    /**
     * A player's info (get_user_info): the profile; the player panel waiting for it gives way to it,
     * except at the table, where the panel shows the name and score and the user stays.
     */
    public JsonCallback userInfoListener = (cmd, data) -> {
        profileScreen.setUserInfo(data);
        // At the table the panel is filled in place and stays open. Elsewhere an open panel is
        // removed and the profile opens, and with no panel open only the profile data changes.
        if (getScreen() == gameScreen) {
            getController().getViewHelper().setTitle(data.optString("name"));
            getController().getViewHelper().setSubtitle(formatNumber(data.optLong("score")));
        } else if (getController().getViewHelper().hasParent()) {
            getController().getViewHelper().remove();
            setScreen(profileScreen);
        }
    };
    public JsonCallback inviteToGameListener = new GameInviteListener(this);
    public JsonCallback freeListener;
    /** The price of an image message in the chat (MessageBar's coin box); -1 = not known, box hidden. */
    public long coins = -1;
    /**
     * A reply without price sets −1 again, which hides the box.
     */
    public JsonCallback imgMsgPriceListener = (cmd, data) -> coins = data.optLong("price", -1);
    public JsonCallback screenChangeListener;
    /**
     * The Google account has no game account yet (google_need_registration {captcha: picture path},
     * also the answer to get_captcha): registration starts on the name entry screen, with the captcha.
     */
    public JsonCallback googleNeedRegistrationListener = (cmd, data) -> {
        getPlatformHost().hideBanner();
        getServerConnector().captcha = "";
        // The screen is switched only when another one is shown, so a repeated captcha reply keeps
        // the name entry screen and just loads the new picture into the captcha field's avatar.
        if (getScreen() != nameEntryScreen) setScreen(nameEntryScreen);
        nameEntryScreen.captchaField.avatar.setName(data.optString("captcha"));
        new app.widgets.AvatarLoader(nameEntryScreen.captchaField.avatar, false, true).load(data.optString("captcha"));
    };
    /** Google login or registration done: the game token is kept for the next login (auth). */
    public JsonCallback googleAuthSuccessListener = (cmd, data) -> {
        // A reply without token leaves both the connector's token and the saved one as they were.
        if (data.has("token")) {
            getServerConnector().authToken = data.optString("token");
            getController().setToken(getServerConnector().authToken);
        }
    };
    public JsonCallback dayBonusListener;
    public JsonCallback buyPointsSuccessListener;
    /** tour {data:{...}, status (1..8), stage}: the tournament and the user's place in it; TourScreen shown is rebuilt. */
    public JsonCallback tourListener = (cmd, data) -> {
        GameServerConnector c = getServerConnector();
        c.tourData = data;
        // Status and stage fall back to their current values and are saved as tPlayerStatus and
        // tTourStage, while the full message is kept in tourData.
        c.tourPlayerStatus = data.optInt("status", c.tourPlayerStatus);
        c.tourStage = data.optInt("stage", c.tourStage);
        getController().getPreferences().putInteger("tPlayerStatus", c.tourPlayerStatus).putInteger("tTourStage", c.tourStage).flush();
        if (getScreen() == tourScreen) tourScreen.refresh();
    };
    public JsonCallback giveTourRewardListener;
    /** The server sends the user to another server ("server", its key in the server list). */
    public JsonCallback changeServerListener = (cmd, data) -> {
        // The server is selected before reconnect is called, so the reconnect follows the new
        // selection.
        serverToConnect = data.optString("server");
        getServerManager().selectServer(serverToConnect);
        getServerConnector().reconnect();
    };
    /**
     * Migration uses the handlers above: migrateListener switches server like
     * changeServerListener, and migrateInfoListener shows an alert like errorListener.
     */
    public JsonCallback migrateListener = changeServerListener;
    public JsonCallback migrateInfoListener = errorListener;
    /** Ads are set up at login once the user has answered the ads consent (else after the answer). */
    public JsonCallback adNetsListener = (cmd, data) -> {
        if (getController().getPreferences().getBoolean("consent_asked", false)) getPlatformHost().logout();
    };
    public JsonCallback functionalUnavailableListener = (cmd, data) -> getPlatformHost().showToast(getLocalization().get("Functional is unavailable"), true);
    public JsonCallback deleteNoticeListener = (cmd, data) -> notificationScreen.deleteNotice(data.optString("id"));
    /** delete_account {token, dtdel}: that stored account shows its pending deletion. */
    public JsonCallback deleteAccountListener = (cmd, data) -> {
        try {
            // The dtdel mark is written into the stored entry itself, so reloadEntries shows it
            // without asking the server again.
            getServerConnector().usersByTokens.optJSONObject(data.optString("token")).put("dtdel", data.optString("dtdel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getScreen() == settingsScreen) settingsScreen.reloadEntries();
    };
    /** remove_deletion {token}: that stored account is no longer to be deleted. */
    public JsonCallback removeDeletionListener = (cmd, data) -> {
        // Removing dtdel from the stored entry clears the pending-deletion mark in the reloaded
        // list.
        getServerConnector().usersByTokens.optJSONObject(data.optString("token")).remove("dtdel");
        if (getScreen() == settingsScreen) settingsScreen.reloadEntries();
    };
    /** Play Integrity: the token for the request hash, standard ("st") or classic ("cl") API, goes back as play_integrity. */
    public JsonCallback getIntegrityTokenListener = (cmd, data) -> getPlatformHost().trackEvent(data.optString("hash"), data.optString("mode"));

    public MainGame(PlatformHost platformHost, boolean isSmallScreen, int pendingAction, JSONObject launchData) {
        // Only stores the launch arguments; the assets, fonts and screens are built in create().
        this.platformHost = platformHost;
        this.isSmallScreen = isSmallScreen;
        this.pendingAction = pendingAction;
        this.launchData = launchData;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();
        // Three separate default BitmapFont objects, so each one can be scaled on its own.
        fonts.primaryFont = new BitmapFont();
        fonts.secondaryFont = new BitmapFont();
        fonts.alternateFont = new BitmapFont();
        // The splash atlas is "<game code>splash.pack".
        controller.setGameCode("101");
        setScreen(new SplashScreen(this));
    }

    /** The connection is given up and made again (GameServerConnector.reconnect). */
    public void onReconnect() {
        connectionLost = true;
    }

    /** Called by the connector once connected, after "c" went out; the login follows on sign/confirmed. The shown lobby header takes the server. */
    public void onServerConnected() {
        if (getScreen() == lobbyScreen) lobbyScreen.setupHeader();
        else if (getScreen() == privateGamesScreen) privateGamesScreen.setupHeader();
        else if (getScreen() == createGameScreen) createGameScreen.setupPopupButton();
    }

    /** A server was asked for (serverToConnect) but another one answered. */
    public void showErrorMessage() {
        getPlatformHost().showToast(getLocalization().get("Unable to connect"), true);
    }

    /** Keeps the server clock (serverDate) running between the server's time messages. */
    @Override
    public void render() {
        if (serverConnector != null && serverConnector.serverDate != null)
            serverConnector.serverDate = new Date(serverConnector.serverDate.getTime() + (long) (Gdx.graphics.getDeltaTime() * 1000));
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        // Metrics are updated before the screen's own resize, so the screen reads the new sizes.
        controller.updateMetrics(width, height);
        super.resize(width, height);
    }

    /** Remembers the screen being left in previousScreen, then shows the new one. */
    @Override
    public void setScreen(Screen screen) {
        // Read before super.setScreen, while getScreen() still returns the screen being left.
        previousScreen = getScreen();
        super.setScreen(screen);
    }

    /** Called by a screen in show(): closeScreen returns to the screen it was opened from. */
    public void registerScreen(Screen screen) {
        // The check skips a screen shown again from itself, which would otherwise map back to
        // itself.
        if (previousScreen != screen) returnScreens.put(screen, previousScreen);
    }

    /** Leaves the screen for the one it was opened from, or the main menu. */
    public void closeScreen(Screen screen) {
        // remove makes each mapping single-use; with no entry the main menu is shown.
        Screen back = returnScreens.remove(screen);
        setScreen(back != null ? back : mainMenuScreen);
    }

    /** The back key on any screen: the button sound, as for any button. */
    public void onBack() {
        // The null checks let the back key work before the sounds are loaded.
        if (soundAssets != null && soundAssets.soundOn && soundAssets.button != null) soundAssets.button.play();
    }

    public AppController getController() {
        return controller;
    }

    public Fonts getFonts() {
        return fonts;
    }

    public PlatformHost getPlatformHost() {
        return platformHost;
    }

    public GameServerConnector getServerConnector() {
        return serverConnector;
    }

    public void registerService(GameServerConnector connector) {
        serverConnector = connector;
    }

    public Localization getLocalization() {
        return localization;
    }

    public void setLocalization(Localization localization) {
        this.localization = localization;
    }

    public SoundAssets getSoundAssets() {
        return soundAssets;
    }

    public void setSoundAssets(SoundAssets soundAssets) {
        this.soundAssets = soundAssets;
    }

    public ServerManager getServerManager() {
        return serverManager;
    }

    public void setServerManager(ServerManager serverManager) {
        this.serverManager = serverManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public AvatarCache getAvatarCache() {
        // Created on first use; getAvatarLoader builds on this same cache.
        if (avatarCache == null) avatarCache = new AvatarCache();
        return avatarCache;
    }

    /** The filter and create-game choices (preferences) and the bet bounds. */
    public GameSettings getGameSettings() {
        return gameSettings;
    }

    public AvatarLoader getAvatarLoader() {
        if (avatarLoader == null) avatarLoader = new AvatarLoader(getAvatarCache(), true, true);
        return avatarLoader;
    }

    /** A link from the server as it is when absolute, else a path on the static server (avatars). */
    public String buildUrl(String link) {
        // Any link starting with "http", https included, is kept as it is; e.g. "/a.png" becomes
        // the static URL followed by "/a.png".
        return link.startsWith("http") ? link : getServerManager().getStaticUrl() + link;
    }

    /** Thousands grouped with spaces: 1234567 -> "1 234 567". */
    public String formatNumber(long value) {
        // Locale.US fixes the grouping character as a comma, which is then swapped for a space;
        // the sign is kept, e.g. −1234 gives "-1 234".
        return String.format(java.util.Locale.US, "%,d", value).replace(',', ' ');
    }

    public String formatNumber(String value) {
        try {
            // The text is trimmed first; text that is not a long, such as "12k", comes back
            // unchanged.
            return formatNumber(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** A server time "yyyy-MM-dd'T'HH:mm:ss" as "dd.MM.yyyy HH:mm" (chat messages); as it is if unreadable. */
    public String formatDate(String time) {
        try {
            // Both formats use the default time zone, so the clock time is reformatted without
            // being shifted.
            return new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time));
        } catch (java.text.ParseException e) {
            return time;
        }
    }

    /** The name typed on the name entry screen, kept while that screen is rebuilt. */
    public TextHolder getNameInput() {
        return nameInput;
    }

    /** Asks the server to delete the stored account with this token (settings' accounts list). */
    public void deleteAccount(String token) {
        try {
            // A JSONException here is only printed, while recoverAccount passes it on to its
            // caller.
            getServerConnector().send("delete_account", new JSONObject().put("token", token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Asks the server to cancel the pending deletion of the account with this token. */
    public void recoverAccount(String token) throws JSONException {
        getServerConnector().send("remove_deletion", new JSONObject().put("token", token));
    }

    /** Users shown without avatar and name at the table. */
    public final java.util.HashSet<Long> hiddenIds = new java.util.HashSet<>();
    /** The table's bonus info was put away for this session. */
    public boolean infoHidden;
    private app.support.TagStore notes;

    public void setInfoShown(boolean shown, boolean forSession) {
        // Only a session-wide choice changes infoHidden; with forSession false the flag stays as
        // it was.
        if (forSession) infoHidden = !shown;
    }

    /** The notes (tags) kept per user; loaded for the logged-in user on first use. */
    public app.support.TagStore getNotes() {
        // notes is set to null at each authorization, so the first call afterwards loads the notes
        // of the account now logged in. A failed load is printed and the store is still kept.
        if (notes == null) {
            notes = new app.support.TagStore();
            try {
                notes.load();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notes;
    }

    /** A premium user (crown): dtp, the premium's end (yyyy-MM-dd'T'HH:mm:ss), is after the server clock. */
    public boolean hasCrown(String dtp) {
        try {
            // Compared with the running serverDate; a dtp that cannot be parsed means no crown.
            return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dtp).after(serverConnector.serverDate);
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** The score badge in an avatar's top-right corner. */
    public com.badlogic.gdx.scenes.scene2d.Group createBadge(long score, com.badlogic.gdx.scenes.scene2d.ui.Image avatar) {
        com.badlogic.gdx.scenes.scene2d.Group badge = new com.badlogic.gdx.scenes.scene2d.Group();
        // Half the avatar's width and 22% of its height, with its top-right corner on the
        // avatar's; e.g. a 100×100 avatar at (0, 0) gives a 50×22 badge at (50, 78). The position
        // is in the avatar's own coordinates, so the badge belongs in the avatar's parent.
        badge.setSize(avatar.getWidth() * 0.5f, avatar.getHeight() * 0.22f);
        badge.setPosition(avatar.getRight() - badge.getWidth(), avatar.getTop() - badge.getHeight());
        badge.addActor(new app.widgets.ScaledLabel(formatNumber(score), controller.getWhiteStyle(), 0.1f,
                com.badlogic.gdx.scenes.scene2d.Touchable.disabled, badge.getWidth(), badge.getHeight(),
                com.badlogic.gdx.utils.Align.center, 0, 0));
        return badge;
    }
}
