/*
 * Shows a vertically scrolling list of credit offers read from the server connector's pointsPrices
 * array, where an offer is either bought after a confirm dialog or earned by watching a rewarded
 * video. show() builds a fresh stage, adds the shared background, bottom bar, banner and a loading
 * label, and then either requests prices from the server or builds the rows at once from the
 * cached array. When prices arrive, pricesListener stores them and calls populateOffers. Clicking
 * a video offer asks the server for "get_validate_rw", and validateListener then either starts the
 * video for pendingRewardId or reports, through showFreeCreditsInfo and formatCountdown, how many
 * free credits remain and when more arrive. populateOffers reads loadingLabel, so it must run
 * after show() has created it.
 */
package app.screens;

import app.network.JsonCallback;
import app.widgets.ConfirmListener;
import app.widgets.TwoLabelRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.utils.Rst101BottomBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsScreen implements Screen {
	/**
	 * Set to the main menu screen on construction and set to it again on every hide().
	 */
	public Screen previousScreen;
	MainGame game;
	ScrollPane  offersScrollPane;
	Table offersTable;
	Label loadingLabel;
	/**
	 * Id of the offer the rewarded video is played for. It stays empty until populateOffers meets
	 * an offer whose price is zero or less; when there are several such offers, the last one wins.
	 */
	private String pendingRewardId = "";
    /**
     * Raised by requestClose() and lowered again when the back key closes the screen.
     */
    public boolean dismissed = false;
    /**
     * While false, show() selects the menu tab and adds the bottom bar to the new stage. The back
     * key handler resets it to false.
     */
    public boolean bottomBarShown = false;
    
	TextureRegionDrawable dollarIcon;
	TextureRegionDrawable coinIcon;
	TextureRegionDrawable shopButtonIcon;
	TextureRegionDrawable delimiterIcon;
	public Timer timer;
	float spacing;

	/**
	 * Takes the running game from the application listener, so it must be built after the game has
	 * started and its atlas is loaded. The four icons are shared by every offer row.
	 */
	public CreditsScreen() {
		game = (MainGame) Gdx.app.getApplicationListener();
		previousScreen = game.mainMenuScreen;
		 dollarIcon = new TextureRegionDrawable(game.getController().getAtlas4444()
                 .findRegion("dollar"));
		 coinIcon = new TextureRegionDrawable(game.getController().getAtlas4444()
                 .findRegion("coin"));
		 shopButtonIcon = new TextureRegionDrawable(game.getController().getAtlas4444()
                 .findRegion("button_shop"));
		 delimiterIcon = new TextureRegionDrawable(game.getController().getAtlas4444()
        		 .findRegion("delimiter_for_lists"));
		 timer = new Timer();

	}

	/**
	 * Builds the scroll pane that holds one offer row per table row. The pane sits just above the
	 * bottom bar, and its height is the controller height minus the reserved height.
	 */
	void createLayout() {
		offersTable = new Table();
		offersScrollPane = new ScrollPane(
				offersTable);
		offersScrollPane.setSmoothScrolling(true);
		// Only horizontal scrolling is disabled, so the rows scroll vertically.
		offersScrollPane.setScrollingDisabled(true, false);
		offersScrollPane.setBounds(0, game.getController().getBottomBar().getHeight(),
                game.getController().getWidth(),
                (game.getController().getHeight()) - game.getController().getReservedHeight() );
		offersTable.setSize(
				offersScrollPane.getWidth(),
				offersScrollPane.getHeight());
		// Aligns rows to the top so a short list does not float in the middle of the pane.
		offersTable.top();
	}
	/**
	 * Turns the seconds until the next free credits into localized text. Anything under 60,
	 * including negative values, gives the less-than-a-minute text. Example: 3725 seconds gives
	 * hours 1 and remainingMinutes (3725 - 3600) / 60 = 2, so the text reads next-free-credits, 1,
	 * h, 2, m.
	 */
	String formatCountdown(long diffInSeconds) {
	    if (diffInSeconds < 60) {
	        return "" + game.getLocalization().get("Next free credits less minute");
	    }

	    int hours = (int) (diffInSeconds / 3600);
	    int remainingMinutes = (int) ((diffInSeconds - hours * 3600) / 60);

	    return game.getLocalization().get("Next free credits") + hours + game.getLocalization().get("h") + remainingMinutes + game.getLocalization().get("m");
	}
	/**
	 * Hides the loading label and adds one row per pointsPrices entry, in array order. An entry
	 * with a positive price becomes a purchase row showing quantity and price; any other entry
	 * becomes a video row. The table is not cleared first, so each call appends to the rows
	 * already in offersTable.
	 */
	void populateOffers() {
		loadingLabel.setVisible(false);
		TwoLabelRow freeCreditsRow=null;
		for (int i = 0; i < game.getServerConnector().pointsPrices.length(); i++) {
			if ( game.getServerConnector().pointsPrices
					.optJSONObject(i)
					.optLong("price")>0) {
				 String quantity = game.formatNumber(game.getServerConnector().pointsPrices.optJSONObject(i).optLong("quantity") + "");
				freeCreditsRow = new TwoLabelRow(quantity,
						dollarIcon,
						game.formatNumber( game.getServerConnector().pointsPrices
								.optJSONObject(i).optLong("price") + ""),
						coinIcon, shopButtonIcon, delimiterIcon, false);
				offersTable.add(freeCreditsRow)
						.colspan(1);
				 // Captured so the click handler reads the offer id from pointsPrices at confirm
				 // time, not when the row is built.
				 final int offerIndex = i;
		        freeCreditsRow
		                .addListener(new ClickListener() {
		                    @Override
		                    public void clicked(InputEvent event,
		                                        float x, float y) {
		                        game.getPlatformHost()
		                                .showConfirmDialog(
		                                        new ConfirmListener() {
		                                            @Override
		                                            public void onConfirm() {

		                                                try {
		                                                    // The purchase request carries only the offer's id
		                                                    // under the key "id". If building the JSON fails,
		                                                    // the error is printed and nothing is sent.
		                                                    JSONObject j = new JSONObject();
		                                                    j.put( "id",game.getServerConnector().pointsPrices
		                                                            .optJSONObject(offerIndex)
		                                                            .optString("id"));
		                                                    game.getServerConnector().send( "buy_points",j);
		                                                } catch (JSONException e) {
		                                                    e.printStackTrace();
		                                                }
		                                            }

		                                            @Override
		                                            public void onCancel() {
		                                            }
		                                        },
		                                        String.format(
		                                        		game.getLocalization().get(
                                                                "Buy credits"
                                                        ),
                                                        quantity
                                                ),
		                                        game.getLocalization().get("Yes"),
		                                        game.getLocalization().get("No"), true);
		                    }
		                });
				
				offersTable.row();
			} else {
				freeCreditsRow = new TwoLabelRow(
						 game.formatNumber( game.getServerConnector().pointsPrices
								.optJSONObject(i).optLong("quantity") + "")
								,dollarIcon,
								game.getLocalization().get(
										"For video"),
						coinIcon,
						new TextureRegionDrawable(
								game.getController().getAtlas4444()
										.findRegion("video_icon")),
						delimiterIcon,
						true);
				// Every video row overwrites this field, so all video rows share the id of the
				// last one.
				pendingRewardId = game.getServerConnector().pointsPrices
						.optJSONObject(i)
						.optString("id");
		        freeCreditsRow
		                .addListener(new ClickListener() {
		                    @Override
		                    public void clicked(InputEvent event,
		                                        float x,
		                                        float y) {
		        	            // The click only asks the server for the free-credit state;
		        	            // validateListener decides from the reply whether the video plays.
		        	            game.getServerConnector().sendText( "get_validate_rw");
		                        }
		                });
				offersTable.add(freeCreditsRow)
						.colspan(1);
				offersTable.row();
			}

		}
		 // freeCreditsRow holds the last row added, so only the bottom row loses its background.
		 // When pointsPrices is empty the variable stays null and nothing is hidden.
		 if (freeCreditsRow!=null) freeCreditsRow.hideBackground();

	}

	@Override
	public void dispose() {

	}
	/**
	 * Resizes the pane and table to the new screen and sets every row's width. Every child of
	 * offersTable is cast to TwoLabelRow, so only such rows may be added to the table.
	 */
	void relayout(float screenWidth, float screenHeight) {

        offersScrollPane.setSize(
                screenWidth,
                (screenHeight) - game.getController().getReservedHeight() );

        offersTable.setSize(
                offersScrollPane.getWidth(),
                offersScrollPane.getHeight());
        offersTable.top();

        Array<Actor> children = offersTable.getChildren();
        children.ordered = false;
        for (int i = 0; i < children.size; i++) {
            ((TwoLabelRow) children.get(i)).setRowWidth(screenWidth);
        }
    }
	/**
	 * Disposes the stage built in show(), so show() must create a new stage before the screen is
	 * drawn again.
	 */
	@Override
	public void hide() {
        previousScreen = game.mainMenuScreen;
        game.stage.dispose();
        game.getServerConnector().setListener(
				"points_price", null);	}

	@Override
	public void pause() {

	}

	 /**
	  * show() turns continuous rendering off, so this runs only when a frame is requested or input
	  * arrives.
	  */
	 @Override
	    public void render(float delta) {
	        Gdx.gl.glClearColor(0, 0, 0, 0);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        game.stage.act(Gdx.graphics.getDeltaTime());
	        game.stage.draw();
	    }

	@Override
	public void resize(int width, int height) {
		 // Recentres the camera on the new size. The banner is given twice the bottom bar height.
		 game.stage.getViewport().update(width, height, true);
	game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
	game.getController().getBanner().resizeBanner(width, 2*game.getController().getBottomBar().getHeight(), height);

	// Keeps the loading label centred; for example, a width of 800 and a label 200 wide put it at
	// x = 300.
	loadingLabel.setPosition((width-loadingLabel.getMinWidth())*0.5f,
			(height-loadingLabel.getMinHeight())*0.5f
			);
	relayout(width, height);
	}

	@Override
	public void resume() {
		// Re-adds the shared background and overlay and pins them to z-index 0 and 1, so they stay
		// behind every other actor.
		game.getController().getBackgroundImage().remove();
		game.stage.addActor(game.getController().getBackgroundImage());
		game.getController().getBackgroundImage().setZIndex(0);
		game.getController().getOverlayImage().remove();
		game.stage.addActor(game.getController().getOverlayImage());
		game.getController().getOverlayImage().setZIndex(1);
	}
    public void requestClose() {
        dismissed = true;
    }
	@Override
	public void show() {
        // A new stage is built on each show, because hide() disposes the previous one.
        game.currentScreen = this;
		game.registerScreen(this);
		Gdx.graphics.setContinuousRendering(false);
		Gdx.graphics.requestRendering();
		game.stage = new Stage(new ScreenViewport()) {
			@Override
			public boolean keyDown(int keyCode) {
				// Back or Escape closes this screen and resets both flags, so the next show() adds
				// the bottom bar again. The key is still passed on to the stage afterwards.
				if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
					game.onBack();
					game.closeScreen(CreditsScreen.this);
					CreditsScreen.this.dismissed = false;
					CreditsScreen.this.bottomBarShown = false;
				}
				return super.keyDown(keyCode);
			}
		};
		Gdx.input.setInputProcessor(game.stage);
		Gdx.input.setCatchKey(Keys.BACK, true);

		 // Padding is 12% of originX on phones and 8% on tablets, and spacing is set to half of it
		 // whatever the device: originX 1000 gives spacing 60 or 40.
		 float bottomBarInnerPadding = 0.12f*
	            game.getController().getOriginX();
	        if (game.getPlatformHost().isTablet())
	        	bottomBarInnerPadding = 0.08f * game.getController().getOriginX();
	        	spacing = 0.5f*bottomBarInnerPadding;
		   game.stage.addActor(game.getController().getBackgroundImage());
		   game.stage.addActor(game.getController().getOverlayImage());
		   if (!bottomBarShown) {
		   game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
		   game.stage.addActor(game.getController().getBottomBar());
		   }	
			game.getController().getBanner().prepare();
			game.getController().getBanner().refresh();

			game.stage.addActor(game.getController().getBanner());

			// Stays visible until populateOffers hides it. If prices are neither cached nor
			// requested, it never goes away.
			loadingLabel = new Label(game.getLocalization().get("Loading"), game.getController().getWhiteStyle());
			loadingLabel.setFontScale(0.2f* game.getController().getZoom());
		
			loadingLabel.setPosition((game.getController().getWidth()-loadingLabel.getMinWidth())*0.5f,
					(game.getController().getHeight()-loadingLabel.getMinHeight())*0.5f
					);
			game.stage.addActor(loadingLabel);
			loadingLabel.setVisible(true);

		createLayout();
	
		game.stage.addActor(offersScrollPane);
		// The validation listener is registered on every show, before any video row can be
		// clicked.
		game.getServerConnector().setListener(
				"validate_rw", validateListener);
		// Prices are requested only when none are cached and the user is authorized. A cached
		// array is shown at once, while an unauthorized user with no cache sees only the loading
		// label.
		if (game.getServerConnector().pointsPrices == null && game.getServerConnector().userStatus.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED)) {
			game.getServerConnector().setListener(
					"points_price", pricesListener);
			game.getServerConnector().sendText( "get_points_price");
		} else {
			if (game.getServerConnector().pointsPrices != null)
				populateOffers();
		}
        // Added last so the reconnect panel draws above every other actor.
        game.stage.addActor(game.reconnectPanel);

	}
	/**
	 * Plays the rewarded video only when the reply has no next time (missing, empty or the text
	 * "null") and a count of zero. Every other reply is shown as a message instead.
	 */
	JsonCallback validateListener = new JsonCallback() {
		@Override
		public void onResult(String command, JSONObject JSONRet) {
			
			  String nextTime = JSONRet.optString("time", "");
	          int amount = JSONRet.optInt( "count");

			 if ((nextTime.isEmpty() || nextTime.equals("null")) && (amount==0)) {
				    game.getPlatformHost().showRewardedVideo(pendingRewardId);
		        } else {
		            showFreeCreditsInfo(nextTime, amount);
		        }
	       
		}
	};
	/**
	 * Both times are parsed with the same pattern and the default time zone, so the difference is
	 * measured on the server's clock. For example, a next time of 10:00:00 against a server time
	 * of 08:58:30 on the same day gives 3690 seconds, shown as 1 h 1 m. Any parse failure shows
	 * nothing, including an empty next time when the count is negative.
	 */
	void showFreeCreditsInfo(String nextTime, int amount) {
	    if (amount > 0) {
	        // Show how many credits they can get AND countdown
	        if (nextTime.isEmpty() || nextTime.equals("null")) {
	           
                game.getPlatformHost().showMessage(game.getLocalization()
                		.getFormatted("To get free",
										String.valueOf(amount)), null, false, true, "");
	        } else {
	            // There's a countdown + amount
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	            try {
	                Date targetDate = sdf.parse(nextTime);
	                Date now = sdf.parse(game.getServerConnector().serverTime);
	                long diffInSeconds = (targetDate.getTime() - now.getTime()) / 1000;
	             
                	 String message = game.getLocalization().getFormatted("To get free",
 									String.valueOf(amount));
 					message = message
 							+ formatCountdown(diffInSeconds);
 					 game.getPlatformHost().showMessage(message, null, false, true, "");
	            } catch (Exception e) {
	                // parse errors are ignored
	            }
	        }
	    } else {
	        // No free credits left: only the countdown is shown
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	        try {
	            Date targetDate = sdf.parse(nextTime);
	            Date now = sdf.parse(game.getServerConnector().serverTime);
	            long diffInSeconds = (targetDate.getTime() - now.getTime()) / 1000;
	            
	            	game.getPlatformHost().showMessage(formatCountdown(diffInSeconds), null, false, true, "");
	          
	        } catch (Exception e) {
	            // parse errors are ignored
	        }
	    }
	}


	/**
	 * Stores the reply's "ids" array as the cached prices, so later visits to the screen skip the
	 * request, and then builds the rows.
	 */
	JsonCallback pricesListener = new JsonCallback() {
		@Override
		public void onResult(String command, JSONObject JSONRet) {
			game.getServerConnector().pointsPrices  =JSONRet
					.optJSONArray("ids");
			populateOffers();
		}
	};
}
