/*
 * Shows the server's private game tables in a scrollable list and keeps it current from server
 * events. show builds the stage, header and list, then subscribe registers handlers for "gl"
 * (whole list), "g" (one table added or changed) and "gd" (one table removed) and sends
 * lookup_start. Each frame, render drains the connector's receiveQueue through dispatchPending,
 * which calls those handlers. While a row is pressed, touchActive is true: update and remove
 * events are parked in pendingCommands and replayed on touch up. Rows are found by actor name,
 * which is the game id; hide and pause unregister the handlers and send lookup_stop.
 */
package app.game.screen;

import app.widgets.PasswordDialog;
import app.widgets.LoadingRow;
import app.widgets.AvatarLoader;
import app.games.ServerListDialog;
import app.games.TableSeat;
import app.network.JsonCallback;

import com.pelmelin.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateGamesScreen implements Screen {
	

	public LoadingRow header;
	
	TextureRegionDrawable nextDrawable;
	TextureRegionDrawable nextPressedDrawable;
	
    VerticalGroup gamesList;

    ScrollPane scrollPane;
    /**
     * Row height, set in show to 10% of the controller's origin X, or 6% on tablets.
     */
    float itemSize;
    /**
     * Default row scale; show lowers it to 0.1 on tablets.
     */
    float itemScale = 0.19f;

    PasswordDialog joinPanel;
    
    ServerListDialog detailsPopup;

    MainGame app;

    /**
     * True from touchDown to touchUp on any row; while set, updateHandler and removeHandler queue
     * their events instead of changing the list.
     */
    boolean touchActive = false;
    
    // Server events received while a row is being touched, replayed on touch up
    public Queue<JSONObject> pendingCommands = new LinkedBlockingQueue<JSONObject>();

    public PrivateGamesScreen() {
        app = (MainGame) Gdx.app.getApplicationListener();
    }

    /**
     * Rebuilds the list from a full "gl" payload. It does not check touchActive, so it applies
     * even while a row is pressed.
     */
    JsonCallback listHandler = new JsonCallback() {
    	public void onResult(String cmd, JSONObject data) {
    		
			JSONArray allgames = data.optJSONArray("g");
			
			// Clearing first means the payload alone decides which rows exist afterwards.
			gamesList.clear();
			for (int i = 0; i < allgames.length(); i++) {
				final JSONObject game = allgames.optJSONObject(i);
				// Only entries with "pr" true become rows; others are skipped.
				if (game.optBoolean("pr")) {
					// The search covers the whole stage tree, not just gamesList, with the id
					// turned into a string.
					if (app.stage.getRoot().findActor(game.optLong("id") + "") == null) {
						Actor g = new TableSeat(app.getController().getWidth(), itemSize, itemScale, game, true, nextDrawable, nextPressedDrawable, new ClickListener() {
							public void clicked(InputEvent event, float x, float y) {
								joinPanel.setJoinTarget(game.optLong("id"));
								app.stage.addActor(joinPanel);
							}
						});
						// A capture listener sees the touch before the row's children do, so
						// pressing anywhere on the row, including its button, sets touchActive.
						// touchDown must return true, or scene2d will not deliver the touchUp that
						// clears the flag and replays pendingCommands.
						g.addCaptureListener(new InputListener() {
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {				
								touchActive = true;
								return true;
							}
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								touchActive = false;
								dispatchPending(pendingCommands);
							}
	                    });
						// The name is how later "g" and "gd" events find this row.
						g.setName(game.optLong("id")+"");
						gamesList.addActor(g);
					}
					else {
						TableSeat target = (TableSeat)app.stage.getRoot().findActor(game.optLong("id") + "");
						// "p" is total games, "cp" games in progress (0 when absent), "pc" player
						// count.
						int totalGames = game.optInt("p");
						int gamesInProgress = 0;
						if (game.has("cp")) {
							gamesInProgress = game.optInt("cp");
						}
						int totalPlayers = game.optInt("pc");
						if (target != null) target.update(gamesInProgress, totalGames, totalPlayers, game.optString("name"));
					}
				}

			}	
			// After a rebuild the last row never shows its divider.
			deselectLastGame();
    	}
    };
    

    /**
     * Adds or refreshes one row for a private game; events without "pr" true are ignored. While a
     * row is pressed, the event is queued for replay instead.
     */
    JsonCallback updateHandler = new JsonCallback() {
    	public void onResult(String cmd, final JSONObject data) {
    		if (data.optBoolean("pr")) {
	    		if (!touchActive) {
	    			
	    			Actor g = app.stage.getRoot().findActor(data.optLong("id") + "");
		            if (g == null) {
		            	
		            	// The current last row gets its divider before the new row is appended;
		            	// the new row then hides its own (see setDividerVisible(false) below), so
		            	// only the bottom row lacks one.
		            	selectLastGame();
		                
		    			TableSeat ng = new TableSeat(app.getController().getWidth(), itemSize, itemScale, data, true, nextDrawable, nextPressedDrawable, new ClickListener() {
		    				public void clicked(InputEvent event, float x, float y) {
		    					joinPanel.setJoinTarget(data.optLong("id"));
		    					app.stage.addActor(joinPanel);
		    				}
		    			});
		    			
		    			ng.addCaptureListener(new InputListener() {
		                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {				
		                        touchActive = true;
		                        return true;
		                    }
		                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		                        touchActive = false;
		                        dispatchPending(pendingCommands);
		                    }
		                });
		    			ng.setName(data.optLong("id") + "");
		                
		                gamesList.addActor(ng);
		                ng.setDividerVisible(false);
		            }
		            else {
		            	TableSeat target = (TableSeat)app.stage.getRoot().findActor(data.optLong("id") + "");
						int totalGames = data.optInt("p");
						int gamesInProgress = 0;
						if (data.has("cp")) {
							gamesInProgress = data.optInt("cp");
						}
						int totalPlayers = data.optInt("pc");
						if (target != null) target.update(gamesInProgress, totalGames, totalPlayers, data.optString("name"));
		            }
	    		}
	    		else {
		    		// Stored as {"cmd": ..., "params": ...}, the shape dispatchPending reads back.
		    		JSONObject newCmd = new JSONObject();
		    			
		    		try {
						newCmd.put("cmd", cmd);
			    		newCmd.put("params", data);
			    		pendingCommands.offer(newCmd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
    		}
    	}
    };


    /**
     * Removes the row whose name matches the event's id, or queues the event while a row is
     * pressed. Unlike updateHandler, it does not check "pr".
     */
    JsonCallback removeHandler = new JsonCallback() {
    	public void onResult(String cmd, JSONObject data) {
	    		if (!touchActive) {
				
		            Array<Actor> array = gamesList.getChildren();
		            array.ordered = false;
		            int itemIndex = -1;
		            // The loop does not break, so if two rows shared a name the last match would
		            // be removed.
		            for (int i = 0; i < array.size; i++) {
		            	if (array.get(i).getName().equals(data.optLong("id") + "")) {
		            		itemIndex = i;
		            	}
		            }
		            // An id with no matching row changes nothing.
		            if (itemIndex != -1) {
			            removeGameAt(itemIndex);
			            // The row that is now last loses its divider.
			            deselectLastGame();
		            }
		            
		        }
		        else {
		        	JSONObject newCmd = new JSONObject();
		    			
		    		try {
						newCmd.put("cmd", cmd);
			    		newCmd.put("params", data);
			    		pendingCommands.offer(newCmd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		
				}
    	}

    };
    
    
    /**
     * Show the divider on the last game
     */
    void selectLastGame() {
    	// The cast assumes every child of gamesList is a TableSeat, which holds for the rows this
    	// screen adds.
    	Array<Actor> array = gamesList.getChildren();
        array.ordered = false;
        int total = array.size;
        if (total > 0) {
        	TableSeat ts = (TableSeat) array.get(total - 1);
        	ts.setDividerVisible(true);
        }
        // show turns off continuous rendering, so a frame must be requested for the divider change
        // to appear.
        Gdx.graphics.requestRendering();
    }


    /**
     * Each queued command (each frame the connector's receiveQueue, on touch up the commands held
     * while a row was touched) is routed through the handler table as it stands at that time. A
     * command whose handler has been unset by unsubscribe is dropped.
     */
    void dispatchPending(Queue queue) {
        while(!queue.isEmpty()) {
        	
        	// Polls until empty. During replay on touch up, touchActive is already false, so the
        	// handlers apply events instead of queueing them again.
        	JSONObject newCmd = (JSONObject) queue.poll();
        	
        	String cmd = newCmd.optString("cmd");
        	JSONObject data = newCmd.optJSONObject("params");
        	
	    	if (app.getServerConnector().getHandlers().get(cmd) != null) ((JsonCallback) app.getServerConnector().getHandlers().get(cmd)).onResult(cmd, data);
	    	
        }
    }

    @Override
    public void dispose() {

    }
    
    
    /**
     * Create the scrollable games list
     */
    void buildList() {

    	// Uses header's height, so show must create header before calling this.
    	gamesList = new VerticalGroup();

        scrollPane = new ScrollPane(gamesList);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is off; only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        // The pane fills the space between the bottom bar and the header. Example: height 1000,
        // bar 100, header 80 puts the pane at y=100 with height 820.
        scrollPane.setBounds(0, app.getController().getBottomBar().getHeight(), app.getController().getWidth(), app.getController().getHeight() - app.getController().getBottomBar().getHeight() - header.getHeight());

        gamesList.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        // Rows stack from the top of the group.
        gamesList.top();
    }
    
    

    /**
     * Hide the divider on the last game
     */
    void deselectLastGame() {
    	Array<Actor> array = gamesList.getChildren();
        array.ordered = false;
        int total = array.size;
        if (total > 0) {
        	TableSeat ts = (TableSeat) array.get(total - 1);
        	ts.setDividerVisible(false);
        }
        Gdx.graphics.requestRendering();
    }


    /**
     * Remove a single game at a specific location
     * @param index
     */
    public void removeGameAt(int index) {
    	SnapshotArray<Actor> array = gamesList.getChildren();
        // The swaps below bubble the target to the end. Example: [A,B,C,D] with index 1 becomes
        // [A,C,B,D], then [A,C,D,B]. Removing the last element then leaves [A,C,D], keeping the
        // order of the remaining rows.
        array.ordered = false;
        for (int i = index; i < array.size - 1; i++) {
			array.swap(i, i + 1);
		}
        gamesList.removeActor(array.get(array.size - 1));
    }

    
    /**
     * Resize layout
     * @param width
     * @param height
     */
    void resizeLayout(float width, float height) {
    	// Only the size changes; the pane's y position set in buildList is kept. Each row is then
    	// resized to the new width.
    	scrollPane.setSize(width, height - app.getController().getBottomBar().getHeight() - header.getHeight());
    	gamesList.setSize(scrollPane.getWidth(), scrollPane.getHeight());
		gamesList.top();
		
		Array<Actor> array = gamesList.getChildren();
        array.ordered = false;
        for (int i = 0; i < array.size; i++) {
	        TableSeat ts = (TableSeat) array.get(i);
	    	ts.resize(width);
        }
    }


	/**
     * Clear screen and remove listeners
     */
    @Override
    public void hide() {
    	// Handlers are unset before the list is cleared, so late events are dropped instead of
    	// reaching emptied widgets.
    	unsubscribe();
    	app.stage.clear();
        scrollPane.clear();
        gamesList.clear();
        joinPanel.clear();
        // Events held during a press are discarded so they are not replayed on a later screen
        // visit.
        pendingCommands.clear();
    }
    
    
    public void refreshHeader() {
    	
    	// Only shows the spinner; setupHeader hides it again.
    	header.showSpinner();
    }
    
    
    /**
     * Subscribe to events from the server
     */
    public void subscribe() {
    	app.getServerConnector().setHandler("gl", listHandler);
    	app.getServerConnector().setHandler("g", updateHandler);
    	app.getServerConnector().setHandler("gd", removeHandler);
    	
        JSONObject msg = new JSONObject();
    	try {
			// Sends {"pr":[true]} with lookup_start.
			JSONArray priv = new JSONArray();
			priv.put(true);
			msg.put("pr", priv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	app.getServerConnector().send("lookup_start", msg);
    }
    
    
    /**
     * Unlike reset and hide, this also clears touchActive, so new events are applied at once and
     * not queued.
     */
    public void clearGames() {

    	scrollPane.clear();
        gamesList.clear();
    	
    	touchActive = false;
        pendingCommands.clear();
    }
    
    
    /**
     * Same clearing as hide, but the handlers stay registered and lookup_stop is not sent.
     */
    public void reset() {
    	app.stage.clear();
        scrollPane.clear();
        gamesList.clear();
        joinPanel.clear();
        pendingCommands.clear();
    }
    
    
   /**
     * Unsubscribe event handlers
     */
    public void unsubscribe() {
    	// With the handlers unset, dispatchPending drops any "gl", "g" or "gd" events still
    	// queued.
    	app.getServerConnector().setHandler("gl", null);
    	app.getServerConnector().setHandler("g", null);
    	app.getServerConnector().setHandler("gd", null);
    	
    	app.getServerConnector().sendText("lookup_stop");
    }
    
    
    /**
     * Setup header with user details
     */
    public void setupHeader() {
    	app.getServerManager().refresh();
    	
    	header.hideSpinner();
    	
    	// Only with more than one server do the current server's image and the server list popup
    	// appear. Otherwise the icon is blank with no listeners.
    	if (app.getServerManager().getServerCount() > 1) {
    		
    		//Load the current server's image
    		String u = app.getServerManager().getCurrentName();
    		// An empty current name skips loading an image.
    		if (!u.isEmpty()) {
    			AvatarLoader avatarLoader = new AvatarLoader(header.icon, false, false);
	    		header.icon.setName(u);
	    		avatarLoader.load(u);
    		}
    		
    		// Old listeners are removed first, so calling setupHeader again does not stack click
    		// handlers.
    		header.icon.clearListeners();
    		header.icon.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	            	// The server list does not open while the app is connecting. Each click builds
	            	// a new dialog sized from the controller's origin Y (0.75 and 0.9 of it).
	            	if (!app.connecting) {
						
	            		detailsPopup = new ServerListDialog(app.getController().getOriginY() * 0.75f, app.getController().getOriginY() * 0.9f);
	            		app.stage.addActor(detailsPopup);
	            		detailsPopup.populateServers(app.getServerManager().config.getServers());
	            		
	            	}
	            }
	        });    
    	}
    	else {
    		header.icon.clearListeners();
    		header.icon.setDrawable(null);
    	}
    }
    

    @Override
    public void pause() {
        unsubscribe();
    }

    @Override
    public void render(float delta) {
        // Server events are applied before act and draw, so their changes appear in this frame.
        dispatchPending(app.getServerConnector().receiveQueue);
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        app.stage.act(Gdx.graphics.getDeltaTime());
        app.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
    	
    	// The true argument centers the camera on the new viewport.
    	app.stage.getViewport().update(width, height, true);
    	resizeLayout(width, height);
    	
    	// The bottom bar follows the new width and keeps its height.
    	app.getController().getBottomBar().resize(width, app.getController().getBottomBar().getHeight());
    	header.resizeRow(width, height);
    	
    	joinPanel.resize(width, height);
     }

    @Override
    public void resume() {
    	// The background and overlay are re-attached at z-index 0 and 1 so they sit behind
    	// everything else. Handlers are then registered again, since pause unregistered them.
    	app.getController().getBackgroundImage().remove();
    	app.stage.addActor(app.getController().getBackgroundImage());
    	app.getController().getBackgroundImage().setZIndex(0);
    	
    	app.getController().getOverlayImage().remove();
    	app.stage.addActor(app.getController().getOverlayImage());
    	app.getController().getOverlayImage().setZIndex(1);
    	
        subscribe();
    }

    @Override
    public void show() {
    	Gdx.graphics.setContinuousRendering(false);
    	Gdx.graphics.requestRendering();
    	
    	// A new Stage each time the screen is shown. Back or Escape calls app.onBack and closes
    	// the join dialog if it is open (remove returns true). If the dialog was not attached, the
    	// app returns to the main menu.
    	app.stage = new Stage(new ScreenViewport()) {
			@Override
			public boolean keyDown(int keyCode) {
				if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
					app.onBack();
					boolean away = joinPanel.remove();
					if(!away){
						app.setScreen(app.mainMenuScreen);
					}
				}
				return super.keyDown(keyCode);
			}
		};
        Gdx.input.setInputProcessor(app.stage);
        // Catching Back stops the system from handling it, so the stage's keyDown receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        
        app.stage.addActor(app.getController().getBackgroundImage());
        app.stage.addActor(app.getController().getOverlayImage());
    	app.stage.addActor(app.getController().getBottomBar());
    	
    	// header must exist before setupHeader and buildList use it.
    	header = new LoadingRow(app.getLocalization().get("Private games"), 1);
    	
    	// While connecting, the header only shows a spinner and setupHeader is skipped.
    	if (!app.connecting) setupHeader();
    	else header.showSpinner();
    	
    	itemSize = app.getController().getOriginX() * 0.1f;
        if (app.getPlatformHost().isTablet()) {
        	itemSize = app.getController().getOriginX() * 0.06f;
        	itemScale = 0.1f;
        }
		nextDrawable = new TextureRegionDrawable(
				app.getController().getAtlas4444().findRegion("button_next"));
		nextPressedDrawable = new TextureRegionDrawable(
				app.getController().getAtlas4444().findRegion("button_next_press"));
			

    	// Created before any row exists, since row click listeners add it to the stage.
    	joinPanel = new PasswordDialog();
    	
        buildList();
    	
    	app.stage.addActor(scrollPane);
    	app.stage.addActor(header);
    	
        // Handlers are registered only after gamesList exists, because they write into it.
        subscribe();
        // Added last, so the reconnect panel is drawn above the list and header.
        app.stage.addActor(app.reconnectPanel);
    }
}
