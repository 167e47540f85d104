/*
 * Builds the tournament screen from the server's tour data. show() creates a fresh stage with the
 * shared background, bottom bar, loading row and a root group, then showTourState compares the
 * current time with the tour dates and picks a finished, active or no-tournament layout. The
 * active and finished layouts both start with buildTourInfo, which lays out the name, parameters,
 * dates and awards. The active layout then adds a countdown, registration widgets, status labels,
 * a stage bracket and a play button, and reveals a subset of them by tourPlayerStatus. A libGDX
 * Timer started in show calls updateTimers each second; updateTimers rewrites the timer labels and
 * then rebuilds root through refresh. hide cancels that timer, and resize runs hide and then show.
 */
package app.screens;

import app.widgets.LoadingRow;
import app.widgets.StageNode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTCompositeButton;
import com.pelmelin.utils.Rst101BottomBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.screen.GameScreen;
import app.widgets.ConfirmListener;
import app.widgets.ScaledLabel;

/**
 * libGDX drives this screen through show, render, resize and hide. The fields below are shared
 * between the layout builders and updateTimers, so a rebuild replaces what the timer reads.
 */
public class TourScreen implements Screen {


    /**
     * Set once in the constructor; every builder and listener reaches the server connector,
     * localization and controller through it.
     */
    MainGame game;

    /**
     * root is the content area between the bottom bar and the loading row, and refresh empties it.
     * The two groups are recreated each time showActiveTour runs.
     */
    Group root, registrationGroup, bracketGroup;
    /**
     * timerLabel and timerValueLabel stay null until an active tour has been built with parsable
     * dates, which keeps updateTimers inert before then.
     */
    ScaledLabel timerLabel, timerValueLabel, loseLabel;
    ScaledLabel  notRegisteredLabel, registeredLabel;
    /**
     * now is the server clock when one is known, otherwise the device clock. startDate holds the
     * "dts" value and finishDate the "dtf" value; only showTourState sets them, and updateTimers
     * compares against them.
     */
    Date now, startDate, finishDate;
    LoadingRow loadingRow;
    Image championImage;
    /**
     * Created in show and cleared in hide, so it exists only while the screen is shown.
     */
    Timer countdown;

    public TourScreen() {
        // The cast requires the running application listener to be a MainGame, so construction
        // must happen after libGDX has started.
        game = (MainGame) Gdx.app.getApplicationListener();
    }

    private void showNoTournaments(){
        float msgTextFontCoefficient = 0.2f;

        // The message spans 90% of root's width from x 5% and 40% from y 40%, with the text
        // hanging from the top edge; wrapping lets long translations break across lines.
        ScaledLabel textLabel = new ScaledLabel(game.getLocalization().get("No active tournaments"), game.getController().getWhiteStyle(), msgTextFontCoefficient, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.5f, Align.top, root.getWidth() * 0.05f, root.getHeight() * 0.4f);
        textLabel.setWrap(true);
        root.addActor(textLabel);
    }

    private void showTourState(){
        // An empty "data" object means no tournament. Any non-empty object goes through the date
        // checks below.
        JSONObject data = game.getServerConnector().tourData.optJSONObject("data");
        if (data.length() > 0) {
            try {
                // This pattern has no milliseconds or zone, so parsing uses the device's default
                // zone. DateFormat.parse(String) stops at the end of the pattern and ignores any
                // trailing text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                if (game.getServerConnector().serverDate != null){
                    now = game.getServerConnector().serverDate;
                }else {
                    now = new Date();
                }
                // The local startDate parsed from "dta" shadows the field and is used only for the
                // branch choice below. The field startDate is filled from "dts" for the timers.
                String startDateStr = data.optString("dta");
                Date startDate = dateFormat.parse(startDateStr);
                String registerDateStr = data.optString("dts");
                this.startDate = dateFormat.parse(registerDateStr);
                String finishDateStr = data.optString("dtf");
                this.finishDate = dateFormat.parse(finishDateStr);
                // The finished check runs first, so a time at or after "dtf" always shows results.
                // Example: with "dta" one hour before now and "dtf" one hour after, the active
                // branch runs. With "dta" equal to now, after() is false and the no-tournament
                // text shows.
                if (now.compareTo(finishDate) >= 0){ //now >= finishDate
                    showFinishedTour(startDateStr, registerDateStr, finishDateStr);
                }else
                if (now.after(startDate) && now.before(finishDate)) { //now > startDate && now < finishDate
                    showActiveTour(startDateStr, registerDateStr, finishDateStr);
                }else{
                    showNoTournaments();
                }
            } catch (Exception e) {
                // malformed tour data is ignored
            }
        }else{
            showNoTournaments();
        }
    }

    /**
     * Every widget of the active layout is created here, most of them hidden. The switch at the
     * end reveals the subset that matches tourPlayerStatus. JSONException can come from the
     * getJSONObject calls.
     */
    private void showActiveTour(final String startDateStr, final String registerDateStr, final String finishDateStr) throws JSONException {
        buildTourInfo(startDateStr, registerDateStr, finishDateStr);
        // Tablets get 0.7 of each font coefficient, the same rule that buildTourInfo applies.
        float screenFontScaleK = 1.0f;
        if (game.getPlatformHost().isTablet()) {
            screenFontScaleK = 0.7f;
        }

         //just init variable
        Date registerStartDate = new Date(), registerFinishDate = new Date();

        //timer
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            // now is read again here, so the timer and the switch below use the time of this
            // build.
            if (game.getServerConnector().serverDate != null) {
                now = game.getServerConnector().serverDate;
            } else {
                now = new Date();
            }
            // The countdown targets "dts" while it lies ahead and "dtf" afterwards.
            // registerStartDate also decides between the before and after branches of the switch.
            registerStartDate = dateFormat.parse(registerDateStr);
            registerFinishDate = dateFormat.parse(finishDateStr);

            // The caption sits above the value label. The placeholder value is overwritten by the
            // branch below before anything is drawn.
            timerLabel = new ScaledLabel("", game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.03f, Align.center, root.getWidth() * 0.05f, root.getHeight() * 0.2f);
            timerValueLabel = new ScaledLabel("00:00:00", game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.05f, Align.top, root.getWidth() * 0.05f, root.getHeight() * 0.145f);
            // Example: with "dts" 90 minutes ahead the difference is 5400000 ms, which
            // formatDuration renders as "1 h. 30 m. 00 s. " with localized units.
            if (now.before(registerStartDate)) {
                timerLabel.setText(game.getLocalization().get("Timer before start"));
                timerValueLabel.setText(formatDuration(registerStartDate.getTime() - now.getTime()));
            }else{
                timerLabel.setText(game.getLocalization().get("Timer before finish"));
                timerValueLabel.setText(formatDuration(registerFinishDate.getTime() - now.getTime()));
            }

            root.addActor(timerLabel);
            root.addActor(timerValueLabel);
        } catch (ParseException e) {
            // If a parse fails, the timer labels are neither built nor added. registerStartDate
            // keeps the value it was initialized with, and the switch still uses it.
            e.printStackTrace();
        }

        // Hidden here; only the before-registration branches of cases 1 and 2 show it.
        ScaledLabel registrationInProgressLabel = new ScaledLabel(game.getLocalization().get("Registration in progress"), game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.05f, Align.center, root.getWidth() * 0.05f, root.getHeight() * 0.3f);
        root.addActor(registrationInProgressLabel);
        registrationInProgressLabel.setVisible(false);

        //registration

        registrationGroup = new Group();
        // registrationGroup and, later, bracketGroup share this lower origin. childrenOnly lets
        // touches reach the buttons while the group itself never takes a hit.
        registrationGroup.setBounds(root.getWidth() * 0.05f, root.getHeight() * 0.03f, root.getWidth() * 0.9f, root.getHeight() * 0.1f);
        registrationGroup.setTouchable(Touchable.childrenOnly);
        root.addActor(registrationGroup);

        final RSTCompositeButton registerButton = new RSTCompositeButton(root.getWidth()  * 0.8f, root.getHeight() * 0.1f, root.getWidth() * 0.05f, 0, RSTCompositeButton.BUTTON_TYPE.WITHOUT_OUTLINE, game.getController().getAtlas4444());
        registrationGroup.addActor(registerButton);
        // The caption appends the "price" value; optInt yields 0 when the key is missing.
        final ScaledLabel label = new ScaledLabel(game.getLocalization().get("Registration") + "  " + game.getServerConnector().tourData.optJSONObject("data").optInt("price"), game.getController().getWhiteStyle(), screenFontScaleK  * 0.35f, Touchable.disabled,  registerButton.getWidth(), registerButton.getHeight(), Align.center, 0, 0);
        label.setWidth(label.getPrefWidth());
        // The label is shrunk to its text and shifted left by a quarter of the button height to
        // leave room for the coin. Example: button 400x100 and text 200 wide gives x = 100 - 25 =
        // 75, the coin spans 275 to 325, and the pair is centred on 200.
        label.setX((registerButton.getWidth() - label.getWidth()) * 0.5f - registerButton.getHeight() * 0.25f);
        registerButton.addActor(label);
        final Actor iconCoin = new Image(game.getController().getAtlas4444().findRegion("coin"));
        // The coin is a square half the button's height, vertically centred and placed right after
        // the label's right edge.
        iconCoin.setBounds(label.getRight(), registerButton.getHeight() * 0.25f, registerButton.getHeight() * 0.5f, registerButton.getHeight() * 0.5f);
        registerButton.addActor(iconCoin);
        // A click only opens a confirm dialog. "tour_register" is sent only on confirm, cancelling
        // does nothing, and no local state changes here.
        registerButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            game.getServerConnector().sendText("tour_register");
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, game.getLocalization().get("Registration text"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
                }
            });

        // The capture listener runs before the click listener. Returning true from touchDown makes
        // the stage route the matching touchUp here, which restores the normal look and white
        // text.
        registerButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                registerButton.showPressed();
                label.setStyle(game.getController().getGrayStyle());
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                registerButton.showReleased();
                label.setStyle(game.getController().getWhiteStyle());
            }
        });
        registrationGroup.setVisible(false);

        // The registered and not-registered labels share the same bounds; the switch makes at most
        // one of them visible.
        registeredLabel = new ScaledLabel(game.getLocalization().get("Registered"), game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.1f, Align.center, root.getWidth() * 0.05f, root.getHeight() * 0.05f);
        registeredLabel.setWrap(true);
        root.addActor(registeredLabel);
        registeredLabel.setVisible(false);

        notRegisteredLabel = new ScaledLabel(game.getLocalization().get("Not registered"), game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.1f, Align.center, root.getWidth() * 0.05f, root.getHeight() * 0.05f);
        notRegisteredLabel.setWrap(true);
        root.addActor(notRegisteredLabel);
        notRegisteredLabel.setVisible(false);

        // The text stays empty unless the status is 5 to 8. Bottom alignment keeps short and
        // wrapped texts on the same baseline area.
        loseLabel = new ScaledLabel("", game.getController().getWhiteStyle(), screenFontScaleK * 0.2f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.1f, Align.bottom, root.getWidth() * 0.05f, root.getHeight() * 0.1f);
        loseLabel.setWrap(true);
        root.addActor(loseLabel);
        championImage = new Image();
        // A square of 10% of root's height, centred horizontally near the bottom. It is never
        // hidden, so it shows as soon as one of the medal branches adds it to root.
        championImage.setBounds((root.getWidth() - root.getHeight() * 0.1f) * 0.5f, root.getHeight() * 0.01f, root.getHeight() * 0.1f, root.getHeight() * 0.1f);
        // Only statuses 5 to 8 set a text here. The three medal cases also attach the matching
        // champion image.
        if (game.getServerConnector().tourPlayerStatus == 5){
            loseLabel.setText(game.getLocalization().get("Lose"));
        }else
        //bronze
        if (game.getServerConnector().tourPlayerStatus == 6) {
            loseLabel.setText(game.getLocalization().get("Bronze winner"));
            championImage.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("champ_bronze")));
            root.addActor(championImage);
        }else
        //silver
        if (game.getServerConnector().tourPlayerStatus == 7) {
            loseLabel.setText(game.getLocalization().get("Silver winner"));
            championImage.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("champ_silver")));
            root.addActor(championImage);
        }else
        //gold
        if (game.getServerConnector().tourPlayerStatus == 8) {
            loseLabel.setText(game.getLocalization().get("Gold winner"));
            championImage.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("champ_gold")));
            root.addActor(championImage);
        }
        loseLabel.setVisible(false);

        //bracket
        bracketGroup = new Group();
        // The bracket area is taller than the registration area, with room for the play button at
        // the bottom and the stage path above it.
        bracketGroup.setBounds(root.getWidth() * 0.05f, root.getHeight() * 0.03f, root.getWidth() * 0.9f, root.getHeight() * 0.37f);
        bracketGroup.setTouchable(Touchable.childrenOnly);
        root.addActor(bracketGroup);

        final RSTCompositeButton playButton = new RSTCompositeButton(root.getWidth()  * 0.8f, root.getHeight() * 0.1f, root.getWidth() * 0.05f, 0, RSTCompositeButton.BUTTON_TYPE.WITHOUT_OUTLINE, game.getController().getAtlas4444());
        bracketGroup.addActor(playButton);
        // The label is sized from registerButton, which has the same dimensions as playButton.
        final ScaledLabel playLabel = new ScaledLabel(game.getLocalization().get("Play"), game.getController().getWhiteStyle(), screenFontScaleK  * 0.35f, Touchable.disabled,  registerButton.getWidth(), registerButton.getHeight(), Align.center, 0, 0);
        playButton.addActor(playLabel);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    game.getServerManager().refresh();
                    // server_id defaults to the current server name, so a tour without server_id
                    // counts as being on the same server. The logged boolean is the same test as
                    // the branch below.
                    game.logger.info("Create tour game. Current serverName " + game.getServerConnector().currentServerName + ". Tour server name " + game.getServerConnector().tourData.getJSONObject("data").optString("server_id", game.getServerConnector().currentServerName) +  ". " +game.getServerConnector().currentServerName.equals(game.getServerConnector().tourData.getJSONObject("data").optString("server_id",game.getServerConnector().currentServerName)));
                    //Is tour on the same server
                    if (game.getServerConnector().currentServerName.equals(game.getServerConnector().tourData.getJSONObject("data").optString("server_id",game.getServerConnector().currentServerName))) {
                        // Same server: a new GameScreen replaces any previous one and becomes
                        // current before "tour_create" is sent.
                        game.gameScreen = null;
                        game.gameScreen = new GameScreen();
                        game.gameScreen.cameFromLobby = true;
                        game.setScreen(game.gameScreen);
                        game.getServerConnector().sendText("tour_create");
                    }else{
                        // Other server: the pending action and an empty launchData are stored on
                        // the game, the current connection's selector is closed, and the connector
                        // connects to the tour's server.
                        game.pendingAction = 5;
                        game.launchData = new JSONObject();

                        if (game.getServerConnector() != null) {
                            game.getServerConnector().closeSelector();
                        }

                        game.serverToConnect = game.getServerConnector().tourData.getJSONObject("data").optString("server_id");

                        //if tour data failed
                        if (!game.getServerManager().selectServer(game.serverToConnect)){
                            game.logger.info("Tour data failed. SetRandomServer");
                            game.getServerManager().pickRandomServer();
                        }

                        game.getServerConnector().connect();
                    }


                } catch (JSONException e) {
                    // rethrow the checked exception unchanged
                    throw this.<RuntimeException>rethrow(e);
                }
            }

            // T is inferred as RuntimeException at the call site, so the compiler accepts throwing
            // the checked JSONException from clicked. The cast is erased at runtime, so the
            // original exception propagates. The RuntimeException return type lets the caller
            // write throw, ending the catch branch.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });

        // Same pressed and released pattern as the register button.
        playButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                playButton.showPressed();
                playLabel.setStyle(game.getController().getGrayStyle());
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                playButton.showReleased();
                playLabel.setStyle(game.getController().getWhiteStyle());
            }
        });

        Image pathImage = new Image(game.getController().getAtlas4444().findRegion("icon_tour_stage_path"));
        // The horizontal path is inset by 5% of root's height on each side. The stage nodes are
        // spread along it.
        pathImage.setBounds(root.getHeight() * 0.05f, root.getHeight() * 0.28f, bracketGroup.getWidth() - root.getHeight() * 0.1f, root.getHeight() * 0.05f);
        bracketGroup.addActor(pathImage);

        // start_stage defaults to 1. The array holds one node per round plus one for the Final, so
        // start_stage 3 gives four nodes.
        int startStage = game.getServerConnector().tourData.getJSONObject("data").optInt("start_stage",1);
        StageNode[] stages = new StageNode[startStage + 1];
        String stageName;
        int stageState;
        // For index i the round level is startStage - i. Example with startStage 3: i = 0..2 are
        // labelled "1/8", "1/4" and "1/2", and i = 3 is "Final".
        for (int i = 0; i < stages.length; i++) {
            if (i == startStage)
                stageName = game.getLocalization().get("Final");
            else
                stageName = "1/" + (int)Math.pow(2, stages.length - i -1);
            stageState = 2;
            // A node whose level equals tourStage gets state 0, levels above tourStage get 1, and
            // the rest get 2. Example: tourStage 1 with startStage 3 gives states 1, 1, 0, 2.
            if (stages.length - i -1 == game.getServerConnector().tourStage)
                stageState = 0;
            if (stages.length - i -1 > game.getServerConnector().tourStage)
                stageState = 1;
            stages[i] = new StageNode(root.getHeight() * 0.05f, stageName, stageState, 4, false);
            // Each node is centred on a point of the path, spaced pathWidth / startStage apart.
            // The first node sits on the left end and the last on the right end.
            stages[i].setPosition(pathImage.getX() - stages[i].getWidth() * 0.5f + i * ((pathImage.getWidth() / startStage)), pathImage.getY());
            bracketGroup.addActor(stages[i]);
        }

        Image pathImage2  = new Image(game.getController().getAtlas4444().findRegion("icon_tour_stage_path_v"));
        // A vertical segment hangs below the second-to-last node. Indexing startStage - 1 needs
        // start_stage to be at least 1.
        pathImage2.setBounds(stages[startStage - 1].getX(), pathImage.getY() - root.getHeight() * 0.04f, stages[startStage-1].getWidth(), root.getHeight() * 0.05f);
        bracketGroup.addActor(pathImage2);
        // Dropping the segment one z-level below the horizontal path makes the path draw over the
        // joint.
        pathImage2.setZIndex(pathImage.getZIndex() - 1);
        Image pathImageCorner = new Image(game.getController().getAtlas4444().findRegion("icon_tour_stage_path_corner"));
        // The corner is a square as wide as the vertical segment, placed directly under it.
        pathImageCorner.setBounds(pathImage2.getX(), pathImage2.getY() - pathImage2.getWidth(), pathImage2.getWidth(), pathImage2.getWidth());
        bracketGroup.addActor(pathImageCorner);

        Image pathImage3 = new Image(game.getController().getAtlas4444().findRegion("icon_tour_stage_path"));
        // This second horizontal run starts at the corner's right edge, which equals pathImage2's
        // right edge, and ends where the main path ends.
        pathImage3.setBounds(pathImageCorner.getRight(), pathImageCorner.getY(), pathImage.getRight() - pathImage2.getRight(), pathImageCorner.getHeight());
        bracketGroup.addActor(pathImage3);

        StageNode finalNode;
        // The third-place node sits on the lower run, under the Final node's x position, and
        // starts in state 2.
        finalNode = new StageNode(root.getHeight() * 0.05f, game.getLocalization().get("3d place game"), 2, game.getPlatformHost().isTablet() ? 20: 4, !game.getPlatformHost().isTablet());
        finalNode.setPosition(stages[startStage].getX(), pathImage3.getY());
        bracketGroup.addActor(finalNode);

        // For tourStage -2 the Final node is set to state 2 and the third-place node to state 0.
        if (game.getServerConnector().tourStage == -2){
            stages[startStage].setState(2);
            finalNode.setState(0);
        }

        // The bracket starts hidden; only cases 2 and 3 reveal it. A status outside 1 to 8 reveals
        // none of the hidden widgets.
        bracketGroup.setVisible(false);
        switch (game.getServerConnector().tourPlayerStatus){
            case 1:
                // not registered
                if (now.after(registerStartDate)) {
                    // Once registration time has passed an unregistered player only sees the
                    // not-registered text; before it the registration button is offered.
                    notRegisteredLabel.setVisible(true);
                }else{
                    registrationInProgressLabel.setVisible(true);
                    registrationGroup.setVisible(true);
                }
                break;
            case 2:
                //registered
                if (now.after(registerStartDate)) {
                    // A registered player after registration opened gets every node reset to state
                    // 2 and the first node set to 0, overriding the states computed in the loop.
                    for (int i = 0; i < stages.length; i++) {
                        stages[i].setState(2);
                    }
                    stages[0].setState(0);
                    bracketGroup.setVisible(true);
                }else{
                    registrationInProgressLabel.setVisible(true);
                    registeredLabel.setVisible(true);
                }
                break;
            case 3:
                //playing
                bracketGroup.setVisible(true);
                break;
            case 4:
                //not registered
                notRegisteredLabel.setVisible(true);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                loseLabel.setVisible(true);
                break;
        }
    }

    /**
     * Builds the shared tour info, then adds a large "Finished" caption and a Results button that
     * switches to leaderboardScreen3.
     */
    void showFinishedTour(String startDateStr, String registerDateStr, String finishDateStr) throws JSONException {
        buildTourInfo(startDateStr, registerDateStr, finishDateStr);

        final ScaledLabel finishedLabel = new ScaledLabel(game.getLocalization().get("Finished"), game.getController().getWhiteStyle(), 0.3f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.27f, Align.center, root.getWidth() * 0.05f, root.getHeight() * 0.13f);
        root.addActor(finishedLabel);

        final Label resultsLabel = new Label(game.getLocalization().get("Results"),game.getController().getWhiteStyle());
        // A plain Label scaled by the controller's zoom, since LabelCompositeButton takes a
        // ready-made Label.
        resultsLabel.setFontScale(game.getController().getZoom() * 0.3f);
        resultsLabel.setTouchable(Touchable.disabled);
        final LabelCompositeButton resultsButton = new LabelCompositeButton(root.getWidth()  * 0.8f, root.getHeight() * 0.1f, root.getWidth() * 0.1f, root.getHeight() * 0.03f, RSTCompositeButton.BUTTON_TYPE.WITHOUT_OUTLINE, game.getController().getAtlas4444(),resultsLabel);
        root.addActor(resultsButton);
        resultsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.leaderboardScreen3);
            }
        });
        // Same pressed and released pattern as the other buttons on this screen.
        resultsButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                resultsButton.showPressed();
                resultsLabel.setStyle(game.getController().getGrayStyle());
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                resultsButton.showReleased();
                resultsLabel.setStyle(game.getController().getWhiteStyle());
            }
        });
    }

    /**
     * Lays out the header and rules from the top of root downwards: name at 93%, description at
     * 86%, parameter rows from 80% down, dates, then the awards block at 52% and below. It is used
     * by both the active and the finished layouts.
     */
    void buildTourInfo(String startDateStr, String registerDateStr, String finishDateStr) throws JSONException {
        float screenFontScaleK = 1.0f;
        if (game.getPlatformHost().isTablet()) {
            screenFontScaleK = 0.7f;
        }
        // The name comes from a map keyed by the current language code; optString yields an empty
        // string when that language is missing.
        Label tourNameLabel = new ScaledLabel(game.getServerConnector().tourData.optJSONObject("data").optJSONObject("name").optString(game.getLocalization().getLanguage()), game.getController().getWhiteStyle(), screenFontScaleK * 0.3f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.07f, Align.bottom, root.getWidth() * 0.05f, root.getHeight() * 0.93f);
        root.addActor(tourNameLabel);
        Label tourDescLabel = new ScaledLabel(game.getServerConnector().tourData.optJSONObject("data").optJSONObject("description").optString(game.getLocalization().getLanguage()), game.getController().getWhiteStyle(), screenFontScaleK * 0.3f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.07f, Align.bottom, root.getWidth() * 0.05f, root.getHeight() * 0.86f);
        tourDescLabel.setWrap(true);
        // The wrapped description is shrunk to fit its box. Example: box height 70 with preferred
        // height 140 sets the font scale to 0.5.
        if (tourDescLabel.getPrefHeight() > tourDescLabel.getHeight()){
            tourDescLabel.setFontScale(tourDescLabel.getHeight() / tourDescLabel.getPrefHeight());
        }
        root.addActor(tourDescLabel);

        Image iconPlayers = new Image(game.getController().getAtlas4444().findRegion("game_icon_hand"));
        // The icon keeps its region's aspect ratio at 3.5% of root's height. Example: a 64x32
        // region at height 35 becomes 70 wide.
        iconPlayers.setBounds(root.getWidth() * 0.1f, root.getHeight() * 0.8f, root.getHeight() * 0.035f * iconPlayers.getWidth() / iconPlayers.getHeight(), root.getHeight() * 0.035f);
        root.addActor(iconPlayers);

        // The count is right-aligned in a strip that ends at the icon's left edge. Because the
        // icon sits at 10% of the width, the strip starts at x 0.
        Label playersCountLabel = new ScaledLabel("" + game.getServerConnector().tourData.optJSONObject("data").optJSONObject("params").optInt("hand"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.1f, iconPlayers.getHeight(), Align.right, iconPlayers.getX() - root.getWidth() * 0.1f, iconPlayers.getY());
        root.addActor(playersCountLabel);
        Label playersLabel = new ScaledLabel(" - "+ game.getLocalization().get("Hand size") , game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, iconPlayers.getHeight(), Align.left, iconPlayers.getRight(), iconPlayers.getY());
        root.addActor(playersLabel);

        //36 cards deck else 52
        Image iconDeck;
        // Only a "deck" value of 36 picks the 36-card icon; any other value, including a missing
        // one (0), shows the 52-card icon.
        if(game.getServerConnector().tourData.optJSONObject("data").optJSONObject("params").optInt("deck") == 36) {
            iconDeck = new Image(game.getController().getAtlas4444().findRegion("game_icon_36_"));
        }else{
            iconDeck = new Image(game.getController().getAtlas4444().findRegion("game_icon_52_"));
        }
        // Each parameter row sits one icon height below the previous one and uses the same
        // aspect-ratio sizing.
        iconDeck.setSize(iconPlayers.getHeight() * iconDeck.getWidth() / iconDeck.getHeight(), iconPlayers.getHeight());
        iconDeck.setPosition(iconPlayers.getX(),iconPlayers.getY() - iconPlayers.getHeight());
        root.addActor(iconDeck);
        Actor decksLabel = new ScaledLabel(" - " + game.getLocalization().get("Deck"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, iconDeck.getHeight(), Align.left, playersLabel.getX(), iconDeck.getY());
        root.addActor(decksLabel);

        Image iconSpeed;
        // "fast" defaults to false, which selects the normal-speed icon.
        iconSpeed = new Image(game.getController().getAtlas4444().findRegion(game.getServerConnector().tourData.optJSONObject("data").optJSONObject("params").optBoolean("fast") ? "game_icon_speed_fast" : "game_icon_speed_normal"));
        iconSpeed.setBounds(iconDeck.getX(), iconDeck.getY() - iconPlayers.getHeight(), iconPlayers.getHeight() * iconSpeed.getWidth() / iconSpeed.getHeight(), iconPlayers.getHeight());
        root.addActor(iconSpeed);
        Label speedLabel = new ScaledLabel(" - " + game.getLocalization().get("Speed"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, iconSpeed.getHeight(), Align.left, playersLabel.getX(), iconSpeed.getY());
        root.addActor(speedLabel);

        // The start round is 1/2^start_stage and the wins word follows wins_count. Example:
        // start_stage 3 and wins_count 2 read "… 1/8, … 2 t_wins" with localized words.
        Label startLabel = new ScaledLabel(game.getLocalization().get("Starting with") + " 1/" + (int) Math.pow(2, game.getServerConnector().tourData.getJSONObject("data").optInt("start_stage",1)) + ", " + game.getLocalization().get("Wins count text") + " " + game.getServerConnector().tourData.getJSONObject("data").optInt("wins_count", 1) + " " + (game.getServerConnector().tourData.getJSONObject("data").optInt("wins_count", 1) == 1 ? game.getLocalization().get("t_win") : game.getLocalization().get("t_wins")), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.035f, Align.left, root.getWidth() * 0.1f, iconSpeed.getY() - root.getHeight() * 0.035f);
        root.addActor(startLabel);

        // This is the only touchable label in the info block, so it alone reacts to touches.
        Label tourRulesLabel = new ScaledLabel(game.getLocalization().get("Rules"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.enabled, root.getWidth() * 0.9f, root.getHeight() * 0.035f, Align.left, root.getWidth() * 0.1f, startLabel.getY() - root.getHeight() * 0.04f);
        root.addActor(tourRulesLabel);
        // A touch shows the rules in the current language, falling back to "en". It does nothing
        // without a "rules" key, and it consumes the touch either way.
        tourRulesLabel.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (game.getServerConnector().tourData.optJSONObject("data").has("rules")) {
                    String rules;
                    if (game.getServerConnector().tourData.optJSONObject("data").optJSONObject("rules").has(game.getLocalization().getLanguage())){
                        rules = game.getServerConnector().tourData.optJSONObject("data").optJSONObject("rules").optString(game.getLocalization().getLanguage());
                    }else{
                        rules = game.getServerConnector().tourData.optJSONObject("data").optJSONObject("rules").optString("en");
                    }
                    game.getPlatformHost().showMessage(rules, null, false,false, "");
                }
                return true;
            }
        });
        Image rulesLabelLine = new Image(game.getController().getAtlas8888().findRegion("white"));
        // The 3-pixel underline sits at the bottom of the vertically centred text, (height -
        // prefHeight)/2 above the label's y, and is as wide as the text.
        rulesLabelLine.setBounds(tourRulesLabel.getX(),tourRulesLabel.getY() + (tourRulesLabel.getHeight() - tourRulesLabel.getPrefHeight()) * 0.5f, tourRulesLabel.getPrefWidth(),3);
        root.addActor(rulesLabelLine);

        try {

            // These strings are read as UTC with milliseconds and a literal Z, then printed in the
            // device's zone as day.month.year hours:minutes.
            SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat dateFormatTo = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm");
            // All three strings are parsed before either label is built, so a failure in any one
            // of them skips both date lines.
            Date  from_date = dateFormatFrom.parse(startDateStr);
            String date =  dateFormatTo.format(dateFormatFrom.parse(registerDateStr));
            String date2 = dateFormatTo.format(dateFormatFrom.parse(finishDateStr));

            // The start line shows the "dts" date, placed about three rows below the speed row.
            Label startTime = new ScaledLabel(date + " " + game.getLocalization().get("Start tour"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.035f, Align.left, root.getWidth() * 0.1f, iconSpeed.getY() - root.getHeight() * 0.12f);
            root.addActor(startTime);
            Label finishTime = new ScaledLabel( date2 + " " + game.getLocalization().get("Finish tour"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.035f, Align.left, root.getWidth() * 0.1f, startTime.getY() - root.getHeight() * 0.035f);
            root.addActor(finishTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Label decksCountLabel = new ScaledLabel(game.getLocalization().get("Awards")+":" , game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, root.getHeight() * 0.04f, Align.left, root.getWidth() * 0.1f, root.getHeight() * 0.52f);
        root.addActor(decksCountLabel);

        Image prize1Image = new Image(game.getController().getAtlas8888().findRegion("champ_gold"));
        // Each award row is 4% of root's height, and the medal keeps its region's aspect ratio.
        prize1Image.setBounds(root.getWidth() * 0.1f, root.getHeight() * 0.48f, root.getHeight() * 0.04f * prize1Image.getWidth() / prize1Image.getHeight(), root.getHeight() * 0.04f);
        root.addActor(prize1Image);
        Label prize1PlaceText = new ScaledLabel(game.getLocalization().get("First place"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize1Image.getHeight(), Align.left, prize1Image.getRight(), prize1Image.getY());
        // Widening the first-place text by 30% sets the coin column; the rows below reuse this
        // coin x, so all three amounts line up.
        prize1PlaceText.setWidth(prize1PlaceText.getPrefWidth() * 1.3f);
        root.addActor(prize1PlaceText);
        Image prize1ImageCoin = new Image(game.getController().getAtlas4444().findRegion("coin"));
        prize1ImageCoin.setBounds(prize1PlaceText.getRight(), prize1Image.getY(), prize1Image.getHeight(), prize1Image.getHeight());
        root.addActor(prize1ImageCoin);
        // Reward amounts are read with optLong and show 0 when a key is missing.
        Label prize1CoinsText = new ScaledLabel("" + game.getServerConnector().tourData.optJSONObject("data").optJSONObject("reward").optLong("gold"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize1Image.getHeight(), Align.left, prize1ImageCoin.getRight(), prize1Image.getY());
        root.addActor(prize1CoinsText);

        Image prize2Image = new Image(game.getController().getAtlas8888().findRegion("champ_silver"));
        prize2Image.setBounds(prize1Image.getX(), prize1Image.getY() - prize1Image.getHeight(), prize1Image.getHeight() * prize2Image.getWidth() / prize2Image.getHeight(), prize1Image.getHeight());
        root.addActor(prize2Image);
        Label prize2PlaceText = new ScaledLabel(game.getLocalization().get("Second place"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize2Image.getHeight(), Align.left, prize2Image.getRight(), prize2Image.getY());
        prize2PlaceText.setWidth(prize2PlaceText.getPrefWidth());
        root.addActor(prize2PlaceText);
        Image prize2ImageCoin = new Image(game.getController().getAtlas4444().findRegion("coin"));
        prize2ImageCoin.setBounds(prize1ImageCoin.getX(), prize2Image.getY(), prize2Image.getHeight(), prize2Image.getHeight());
        root.addActor(prize2ImageCoin);
        Label prize2CoinsText = new ScaledLabel("" + game.getServerConnector().tourData.optJSONObject("data").optJSONObject("reward").optLong("silver"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize2Image.getHeight(), Align.left, prize2ImageCoin.getRight(), prize2Image.getY());
        root.addActor(prize2CoinsText);

        Image prize3Image = new Image(game.getController().getAtlas8888().findRegion("champ_bronze"));
        prize3Image.setBounds(prize1Image.getX(), prize2Image.getY() - prize1Image.getHeight(), prize1Image.getHeight() * prize3Image.getWidth() / prize3Image.getHeight(), prize1Image.getHeight());
        root.addActor(prize3Image);
        Label prize3PlaceText = new ScaledLabel(game.getLocalization().get("Third place"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize3Image.getHeight(), Align.left, prize3Image.getRight(), prize3Image.getY());
        prize3PlaceText.setWidth(prize3PlaceText.getPrefWidth());
        root.addActor(prize3PlaceText);
        Image prize3ImageCoin = new Image(game.getController().getAtlas4444().findRegion("coin"));
        prize3ImageCoin.setBounds(prize2ImageCoin.getX(), prize3Image.getY(), prize3Image.getHeight(), prize3Image.getHeight());
        root.addActor(prize3ImageCoin);
        Label prize3CoinsText = new ScaledLabel("" + game.getServerConnector().tourData.optJSONObject("data").optJSONObject("reward").optLong("bronze"), game.getController().getWhiteStyle(), screenFontScaleK * 0.15f, Touchable.disabled, root.getWidth() * 0.9f, prize3Image.getHeight(), Align.left, prize3ImageCoin.getRight(), prize3Image.getY());
        root.addActor(prize3CoinsText);
    }

    @Override
    public void show() {
        game.tourScreen = this;
        // Rendering becomes on-demand. One frame is requested now, and later changes must request
        // their own.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        // Each show creates a new stage. The back handler leaves for the main menu and still
        // passes the key on to the stage.
        game.stage = new Stage(new ScreenViewport()) {

            //handle "back" action for android
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.setScreen(game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK stops Android from handling the key itself, so the handler above runs
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Actors draw in the order they are added: background, overlay, bottom bar, loading row,
        // root, and the reconnect panel last, on top.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor(game.getController().getBottomBar());

        loadingRow = new LoadingRow(game.getLocalization().get("Tour"),1);
        game.stage.addActor(loadingRow);

        root = new Group();
        // root starts on top of the bottom bar and fills the height left after the bottom bar and
        // the loading row.
        root.setBounds(0, game.getController().getBottomBar().getHeight(), game.getController().getWidth(), game.getController().getHeight() - loadingRow.getHeight() - game.getController().getBottomBar().getHeight());

        game.stage.addActor(root);

        // Without tour data root stays empty and the timer labels stay null, so updateTimers does
        // nothing.
        if (game.getServerConnector().tourData != null) {
            showTourState();
        }
        game.stage.addActor(game.reconnectPanel);
        // The countdown: every second the timers follow the server clock. A tick is skipped while
        // a finger is down, so the rebuild never takes the widget it pressed.
        countdown = new Timer();
        // The first tick comes after one second and then repeats every second until hide clears
        // it.
        countdown.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (!Gdx.input.isTouched()) updateTimers();
            }
        }, 1, 1);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The stage is updated with the frame delta and then drawn; with on-demand rendering this
        // happens only when a frame is requested or input arrives.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Resize your screen here. The parameters represent the new window size.
        game.stage.getViewport().update(width, height, true);
        // hide first clears the old countdown so show does not leave two timers running. show then
        // rebuilds the stage and the layout for the new size.
        hide();
        show();
        // Only the width changes; the bottom bar keeps its current height.
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
    }

    @Override
    public void pause() {
        // Invoked when your application is paused.
    }

    @Override
    public void resume() {
        // Invoked when your application is resumed after pause.
    }

    /**
     * Clearing the countdown stops updateTimers from rebuilding a screen that is no longer shown.
     * show must have run first, because it creates countdown.
     */
    @Override
    public void hide() {
        // This method is called when another screen replaces this one.
        countdown.clear();
    }

    @Override
    public void dispose() {
    }

    /**
     * Durations of zero or less give an empty string. Otherwise whole seconds are split into days,
     * hours, minutes and seconds, each with a localized unit and a trailing space.
     */
    String formatDuration(long millisDuration) {
        String formatedDuration = "";
        if (millisDuration > 0) {
            long seconds = millisDuration / 1000;
            // 86400 seconds per day and 3600 per hour. Example: 90061000 ms is 90061 s, which
            // gives 1 day, 1 hour, 1 minute and 1 second.
            long days = seconds / 86400;
            long subDaysSeconds = seconds - 86400 * days;
            long hours = subDaysSeconds / 3600;
            long subHoursSeconds = subDaysSeconds - 3600 * hours;
            long minutes = subHoursSeconds / 60;
            long subMinutesSeconds = subHoursSeconds - 60 * minutes;

            String days_txt = days > 0 ? days + " " + game.getLocalization().get("d.") + " " : "";
            // A part is zero-padded only when a larger unit is present, and a zero part shows "00"
            // only below a non-zero larger unit. Example: 65000 ms gives "1 m. 05 s. ", while
            // 90061000 ms gives "1 d. 01 h. 01 m. 01 s. ".
            String hours_txt = hours > 0 ? ("" + (hours > 9 || days <= 0 ? hours : "0" + hours)) : (days > 0 ? "00" : "");
            hours_txt = hours_txt + (hours_txt.isEmpty() ? "" : " " + game.getLocalization().get("h.") + " ");
            String minutes_txt = minutes > 0 ? "" + (minutes > 9 || (hours <= 0 && days <= 0) ? minutes : "0" + minutes) : (days > 0 || hours > 0 ? "00" : "");
            minutes_txt = minutes_txt + (minutes_txt.isEmpty() ? "" : " " + game.getLocalization().get("m.") + " ");
            String seconds_txt = subMinutesSeconds > 0 ? "" + (subMinutesSeconds > 9 || (minutes <= 0 && hours <= 0 && days <= 0) ? subMinutesSeconds : "0" + subMinutesSeconds) : (days > 0 || hours > 0 || minutes > 0 ? "00" : "");
            seconds_txt = seconds_txt + (seconds_txt.isEmpty() ? "" : " " + game.getLocalization().get("s.") + " ");

            // The result keeps the trailing space added after its last unit.
            formatedDuration = days_txt + hours_txt + minutes_txt + seconds_txt;
        }
        return formatedDuration;
    }

    public void refresh(){
        // Removes every actor from root and rebuilds from the current tour data. This requires
        // show to have created root and tourData to be set.
        root.clear();
        showTourState();
    }

    /**
     * Does nothing until showActiveTour has built the timer labels and the dates have parsed.
     * Called every second by the countdown; serverDate is the server clock MainGame keeps running.
     */
    public void updateTimers(){
        // At or after "dtf" both labels are hidden. Before "dts" they count down to it, and in
        // between they count down to "dtf".
        if (timerValueLabel != null && finishDate != null && startDate != null) {
            if (game.getServerConnector().serverDate.compareTo(finishDate) >= 0){ //now >= finishDate
                timerLabel.setVisible(false);
                timerValueLabel.setVisible(false);
            }else {
                if (game.getServerConnector().serverDate.before(startDate)) {
                    timerLabel.setText(game.getLocalization().get("Timer before start"));
                    timerValueLabel.setText(formatDuration(startDate.getTime() - game.getServerConnector().serverDate.getTime()));
                } else {
                    timerLabel.setText(game.getLocalization().get("Timer before finish"));
                    timerValueLabel.setText(formatDuration(finishDate.getTime() - game.getServerConnector().serverDate.getTime()));
                }
                timerLabel.setVisible(true);
                timerValueLabel.setVisible(true);
            }
            // The rebuild replaces the timer labels with new ones whose text showActiveTour
            // computes. A frame is requested because continuous rendering is off.
            refresh();
            Gdx.graphics.requestRendering();
        }
    }
}
