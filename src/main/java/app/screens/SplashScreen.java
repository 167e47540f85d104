/*
 * Runs the app's first screen, which shows a splash image while it prepares everything the later
 * screens need. show() loads the splash atlas at once and reads preferences to pick a language. It
 * then queues sounds and two texture atlases for background loading, sets up the server connector
 * and its message listeners, and chooses a server. Each render() frame advances the asset manager.
 * The first frame on which all queued assets are loaded builds the shared UI objects and every
 * screen, then hands over to ProgressScreen. hide() unloads the splash atlas and clears the shared
 * stage.
 */
package app.screens;

import app.game.screen.CreateGameScreen;
import app.game.screen.GameScreen;
import app.game.screen.GameSettingsScreen;
import app.game.screen.LobbyScreen;
import app.game.screen.PrivateGamesScreen;
import app.network.ServerManager;
import app.support.Localization;
import app.support.ProgressScreen;
import app.support.SoundAssets;
import app.widgets.AchievePanel;
import app.widgets.BannerView;
import app.widgets.GameWidget;
import app.widgets.ReconnectPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.AppController;
import com.pelmelin.MainGame;
import com.pelmelin.net.GameServerConnector;
import com.pelmelin.uiscreens.MainMenuScreen;
import com.pelmelin.uiscreens.NewsAndRulesScreen;
import com.pelmelin.utils.Rst101BottomBar;

import java.util.Locale;

/**
 * Splash screen whose one-time setup is split between show(), which queues work, and render(),
 * which finishes it once loading is complete.
 */
public class SplashScreen implements Screen {
    TextureRegion splashRegion;
    Image splashImage = new Image();
    /**
     * Guards the build step in render() so it runs once, even though update() keeps returning true
     * on later frames.
     */
    boolean initialized = false;
    MainGame game;
    public SplashScreen(MainGame game) {
        this.game=game;
    }

    @Override
    public void dispose() {
        game.logger.info(this.getClass()+" dispose");
    }

    /**
     * Frees what only the splash needs: the splash atlas is unloaded only if it is still
     * registered, so a second hide() does not fail. Clearing the shared stage removes the splash
     * image before the next screen uses it.
     */
    @Override
    public void hide() {
        game.logger.info(this.getClass()+" hide");
        splashRegion = null;
        if(game.getAssetManager().containsAsset(game.getController().getGameCode()+"splash.pack")) game.getAssetManager().unload(game.getController().getGameCode()+"splash.pack");
        splashImage=null;
        game.getPlatformHost().hideBanner();
        game.stage.clear();
    }

    @Override
    public void pause() {
        game.logger.info(this.getClass()+" pause");
    }

    /**
     * Draws the splash on white each frame while the queued assets load in the background.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.stage.act(Gdx.graphics.getDeltaTime());

		game.stage.draw();

        // AssetManager.update() loads a slice of the queue and returns true once everything queued
        // in show() is ready. Only then are the atlases and sounds fetched, so get() never asks
        // for an asset that is still loading.
        if (game.getAssetManager().update() && !initialized) {
            game.logger.info(this.getClass()+" render update");

            game.getSoundAssets().assignSounds(game.getAssetManager());
            game.getController().setAtlas(game.getAssetManager().get("packs/general_textures/appTexture8888.pack", TextureAtlas.class), AppController.TEXTURE_TYPE.RGBA8888);
            game.getController().setAtlas(game.getAssetManager().get("packs/general_textures/appTexture4444.pack", TextureAtlas.class), AppController.TEXTURE_TYPE.RGBA4444);

            // Label styles are built with a flag that is true only when the stored language is
            // "he".
            game.getController().createLabelStyles(game.getController().getPreferences().getString("language","no").equals("he"));

            // Writes the stored language back, or "no" when none is stored, so the key exists
            // afterwards; it is not flushed here.
            game.getController().getPreferences().putString("language", game.getController().getPreferences().getString("language","no"));

            game.reconnectPanel = new ReconnectPanel();
            // The bottom bar spans the full width, and its height is 5.2% of getOriginX().
            game.getController().setBottomBar(new Rst101BottomBar(game.getController().getWidth(), game.getController().getOriginX() * 0.052f));
            game.getController().setBanner(new BannerView());

            // In landscape, the backgrounds get the same rotation and lift that show() and
            // resize() apply.
            if (game.getController().getWidth() > game.getController().getHeight()) {
                game.getController().getBackgroundImage().setRotation(-90);
                game.getController().getOverlayImage().setRotation(-90);
                game.getController().getBackgroundImage().setY(game.getController().getBackgroundImage().getWidth());
                game.getController().getOverlayImage().setY(game.getController().getOverlayImage().getWidth());}
            game.getController().setDrawable( new TextureRegionDrawable(new TextureRegion(new Texture("data/general_textures/white_alpha_0_5.png"))));
            game.nameEntryScreen = new NameEntryScreen();
            game.gameWidget = new GameWidget();
            game.mainMenuScreen=new MainMenuScreen();
            game.newsScreen=new NewsAndRulesScreen();
            game.privateGamesScreen=new PrivateGamesScreen();
            game.lobbyScreen=new LobbyScreen();
            game.createGameScreen=new CreateGameScreen();
            game.creditsScreen=new CreditsScreen();
            game.shopScreen=new ShopScreen();
            game.premiumScreen=new PremiumScreen();
            game.gameSettingsScreen=new GameSettingsScreen();
            game.friendsScreen=new FriendsScreen();
            game.chatOverlay=new ChatOverlay();
            game.profileScreen=new ProfileScreen();
            game.userSearchScreen= new UserSearchScreen();
            game.leaderboardScreen2=new LeaderboardScreen2();
            game.leaderboardScreen=new LeaderboardScreen();
            game.helpScreen=new HelpScreen();
            game.gameScreen=new GameScreen();
            game.settingsScreen=new SettingsScreen();
            game.achievementsScreen=new AchievementsScreen();
            game.betsScreen = new BetsScreen();
            game.notificationScreen = new NotificationScreen();
            game.giftCollectionScreen = new GiftCollectionScreen();
            game.moreGamesScreen = new MoreGamesScreen();
            game.leaderboardScreen3 = new LeaderboardScreen3();
            game.tourScreen = new TourScreen();
            // The lobby is reused as the home screen and the main menu as the start screen, so no
            // extra instances are made.
            game.homeScreen = game.lobbyScreen;
            game.getController().setViewHelper(new AchievePanel());
            game.startScreen = game.mainMenuScreen;
            // The progress screen comes once the atlases, styles, reconnect panel and screens exist.
            game.setScreen(new ProgressScreen());

            initialized = true;

        }
    }

    /**
     * Rotates the backgrounds in landscape and resets them in portrait. It then fits the splash
     * image to the screen width, keeping its aspect ratio and capping its height at 80% of the
     * screen. For example, a 400x600 image on a 1080x1920 screen would be 1620 tall at full width.
     * That is over the 1536 cap, so it is drawn at 1024x1536 at (28, 192).
     */
    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
        // Rotating by -90 about the image's bottom-left corner swings it below y=0. Setting Y to
        // the image width lifts it back into view.
        if (width > height) {
            game.getController().getBackgroundImage().setRotation(-90);
            game.getController().getOverlayImage().setRotation(-90);
            game.getController().getBackgroundImage().setY(game.getController().getBackgroundImage().getWidth());
            game.getController().getOverlayImage().setY(game.getController().getOverlayImage().getWidth());
        } else {
            game.getController().getBackgroundImage().setRotation(0);
            game.getController().getOverlayImage().setRotation(0);
            game.getController().getBackgroundImage().setPosition(0,0);
            game.getController().getOverlayImage().setPosition(0,0);
        }
        float drawWidth = width;
        float drawHeight = height;
        // This is the height the image would have if it filled the screen width.
        float curWidthToHeight = width*splashImage.getHeight()/splashImage.getWidth();
        float maxHeight = height*0.8f;
        if (curWidthToHeight > maxHeight) {
            drawHeight = maxHeight;
            drawWidth = maxHeight*splashImage.getWidth()/splashImage.getHeight();
        } else {
            // When the height fits, drawWidth stays equal to the full screen width.
            drawHeight = curWidthToHeight;
        }
        // Centers the image both ways using the leftover space.
        splashImage.setBounds((width-drawWidth)*0.5f, (height-drawHeight)*0.5f, drawWidth, drawHeight);
    }

    @Override
    public void resume() {
        game.logger.info(this.getClass()+" resume");
    }

    @Override
    public void show() {
        // The stage is created here and shared through game. Its key handler exits the app on BACK
        // or ESCAPE, then still passes the key on to the normal stage handling.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    Gdx.app.exit();
                }
                return super.keyDown(keyCode);
            }
        };
        game.logger.info(this.getClass()+" show");
        // The splash atlas is loaded synchronously, so its regions can be looked up right away,
        // before the first frame is drawn.
        game.getAssetManager().load(game.getController().getGameCode()+"splash.pack", TextureAtlas.class);
        game.getAssetManager().finishLoadingAsset(game.getController().getGameCode()+"splash.pack");
        game.splashAtlas = game.getAssetManager().get(game.getController().getGameCode()+"splash.pack", TextureAtlas.class);
        game.getController().setBackgroundImage(new Image(game.splashAtlas.findRegion("background")));
        // Width and height come from getOriginY() and getOriginX() in swapped order, 10% larger.
        // This pairs with the -90 rotation used in landscape.
        game.getController().getBackgroundImage().setSize(game.getController().getOriginY() * 1.1f, game.getController().getOriginX() * 1.1f);
        game.getController().setOverlayImage(new Image(game.splashAtlas.findRegion("background_prem")));
        game.getController().getOverlayImage().setSize(game.getController().getOriginY() * 1.1f, game.getController().getOriginX() * 1.1f);
        if (game.getController().getWidth() > game.getController().getHeight()) {
            game.getController().getBackgroundImage().setRotation(-90);
            game.getController().getOverlayImage().setRotation(-90);
            game.getController().getBackgroundImage().setY(game.getController().getBackgroundImage().getWidth());
            game.getController().getOverlayImage().setY(game.getController().getOverlayImage().getWidth());
        }

        splashRegion = game.splashAtlas.findRegion("splash_screen");
        splashImage = new Image(splashRegion);

        game.stage.addActor(splashImage);

        // Preferences are opened under the app key before any of the reads below, which all depend
        // on them.
        game.getController().setPreferences(Gdx.app.getPreferences(game.getController().getAppKey()));
        long currentTime = System.currentTimeMillis();
        // 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int. A missing
        // timestamp defaults to 0, so the first launch always resets the caches and stores the
        // time.
        if (currentTime - game.getController().getPreferences().getLong("previous time",0) > 1000*60*60*24*7)  {//reset caches once a week
            game.getPlatformHost().resetCaches();
            game.getController().getPreferences().putLong("previous time",currentTime);
            game.getController().getPreferences().flush();
        }

        game.setLocalization(Localization.getInstance());
        String language = game.getController().getPreferences().getString("language", "no");
        // The language is chosen in order. The stored language is used if it is not "no" and
        // setLanguage accepts it. Otherwise the device locale string is tried. If both fail, the
        // "english" preference picks "en" or "ru", and it defaults to whether the current language
        // is already "en".
        if (!(language.equals("no") || !game.getLocalization().setLanguage(language))) {

        } else if (game.getLocalization().setLanguage(Locale.getDefault().toString())) {

        } else {
            if (game.getController().getPreferences().getBoolean("english", game.getLocalization().getLanguage().equals("en"))) {
                game.getLocalization().setLanguage("en");
            } else {
                game.getLocalization().setLanguage("ru");
            }
        }

        // Sound and vibration both default to on when their preferences are missing.
        game.setSoundAssets(new SoundAssets(game.getController().getPreferences().getBoolean("soundOn",true), game.getController().getPreferences().getBoolean("vibrationOn", true)));
        // Sounds and both atlases are only queued here. render() fetches them after update()
        // reports that loading is complete.
        game.getSoundAssets().queueLoads(game.getAssetManager());
        game.getAssetManager().load("packs/general_textures/appTexture4444.pack", TextureAtlas.class);
        game.getAssetManager().load("packs/general_textures/appTexture8888.pack", TextureAtlas.class);



        // The connector is registered twice, first from getInstance() and then from
        // reloadInstance().
        game.registerService(GameServerConnector.getInstance());
        game.registerService(GameServerConnector.reloadInstance());
        game.setServerManager(new ServerManager());
        // Each server message type is bound by its string key to a listener held on game. The
        // listeners are in place before any connection attempt below.
        game.getServerConnector().setListener("uu",game.uuListener);
        game.getServerConnector().setListener("err",game.errorListener);
        game.getServerConnector().setListener("fl_update",game.flUpdateListener);
        game.getServerConnector().setListener("fl_delete",game.flDeleteListener);
        game.getServerConnector().setListener("bets",game.betsListener);
        game.getServerConnector().setListener("sign",game.signListener);
        game.getServerConnector().setListener("confirmed",game.confirmedListener);
        game.getServerConnector().setListener("server",game.serverListener);
        game.getServerConnector().setListener("authorized",game.authorizedListener);
        game.getServerConnector().setListener("assets",game.assetsListener);
        game.getServerConnector().setListener("give_asset",game.giveAssetListener);
        game.getServerConnector().setListener("give_achieve",game.giveAchieveListener);
        game.getServerConnector().setListener("give_coll_item",game.giveCollItemListener);
        game.getServerConnector().setListener("users_by_tokens",game.usersByTokensListener);
        game.getServerConnector().setListener("delete_conversation_success",game.deleteConversationSuccessListener);
        game.getServerConnector().setListener("message",game.messageListener);
        game.getServerConnector().setListener("alert",game.alertListener);
        game.getServerConnector().setListener("token",game.tokenListener);
        game.getServerConnector().setListener("lag",game.lagListener);
        game.getServerConnector().setListener("user_info",game.userInfoListener);
        game.getServerConnector().setListener("invite_to_game",game.inviteToGameListener);
        game.getServerConnector().setListener("free",game.freeListener);
        game.getServerConnector().setListener("img_msg_price",game.imgMsgPriceListener);
        game.getServerConnector().setListener("screen_change",game.screenChangeListener);
        game.getServerConnector().setListener("google_need_registration",game.googleNeedRegistrationListener);
        game.getServerConnector().setListener("google_auth_success",game.googleAuthSuccessListener);
        game.getServerConnector().setListener("day_bonus",game.dayBonusListener);
        game.getServerConnector().setListener("buy_points_success",game.buyPointsSuccessListener);

        game.getServerConnector().setListener("tour",game.tourListener);
        game.getServerConnector().setListener("give_tour_reward",game.giveTourRewardListener);
        game.getServerConnector().setListener("change_server",game.changeServerListener);
        game.getServerConnector().setListener("migrate",game.migrateListener);
        game.getServerConnector().setListener("migrate_info",game.migrateInfoListener);
        game.getServerConnector().setListener("ad_nets",game.adNetsListener);
        game.getServerConnector().setListener("functional_is_unavailable",game.functionalUnavailableListener);
        game.getServerConnector().setListener("delete_notice",game.deleteNoticeListener);
        game.getServerConnector().setListener("delete_account",game.deleteAccountListener);
        game.getServerConnector().setListener("remove_deletion",game.removeDeletionListener);
        game.getServerConnector().setListener("get_integrity_token", game.getIntegrityTokenListener);
        // A "server" entry in the launch data replaces serverToConnect.
        if (game.launchData!=null && game.launchData.has("server")) game.serverToConnect = game.launchData.optString("server");
        // Server choice: a requested server is used if selectServer finds it, and otherwise a
        // random one is picked. With no request, a random server is also picked when no last host
        // is stored or the last port is -1 or below. In all other cases the last host and port are
        // restored.
        if (!game.serverToConnect.isEmpty()) {
            if (!game.getServerManager().selectServer(game.serverToConnect)) game.getServerManager().pickRandomServer();
        } else if (game.getServerManager().getLastHost().isEmpty() || game.getServerManager().getLastPort() <= -1) {
            game.getServerManager().pickRandomServer();
        } else {
            // last server data found
            game.getServerConnector().host=game.getServerManager().getLastHost();
            game.getServerConnector().port=game.getServerManager().getLastPort();
            // The server name is looked up from the restored host and port.
            game.getServerConnector().currentServerName = game.getServerManager().findServerKey(game.getServerConnector().host,game.getServerConnector().port);
        }
        // The connector reconnects only if it reports a saved server; otherwise the server manager
        // is set to select a server automatically.
        if (game.getServerConnector().hasSavedServer()) {
            game.getServerConnector().reconnect();
        } else {
            game.getServerManager().setAutoSelect(true);
        }
        // Prefixes the JVM's existing HTTP user agent with the app's version tag.
        System.setProperty("http.agent", "101Android/"+ game.getPlatformHost().getAppVersion() +" " + System.getProperty("http.agent"));

        // Input goes to the new stage, and BACK is caught so the stage's key handler sees it
        // instead of the system.
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK,true);

    }
}
