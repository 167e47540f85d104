/*
 * Shows a scrollable list of another user's collections so one can be sent as a gift. show()
 * builds a new stage, registers two server listeners and then sends the "get_user_coll" request.
 * The "user_coll" reply fills the table with one RSTAssetPosition row per collection, tagged with
 * giftInfo's user id. A "gift_coll_item_success" reply, or the back key, switches to the profile
 * screen. hide() clears the stage and unregisters both listeners.
 */
package app.screens;

import app.data.AssetData;
import app.models.FriendEntry;
import app.network.JsonCallback;
import app.widgets.GiftDialog;
import app.widgets.LoadingRow;
import app.widgets.SidePanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.uicontrollers.AssetsController;
import com.pelmelin.utils.RSTAssetPosition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCollectionScreen implements Screen {
	/**
	 * Must be set through setGiftInfo before the "user_coll" reply arrives, because
	 * collectionListener reads its userId for every row.
	 */
	FriendEntry giftInfo;
	MainGame game;
	LoadingRow titleBar;
	public Label loadingLabel;
	public String statusText = "";
	Table assetTable;

	public SidePanel sidePanel;
	public GiftDialog bottomPanel;

	ScrollPane scrollPane;

	public boolean loaded = false;

	/**
	 * Replaces the whole list on each reply: it hides the loading label, clears the table, then
	 * adds one full-width row per key of the reply object, in the order names() returns them.
	 */
	JsonCallback collectionListener = new JsonCallback() {
		@Override
		public void onResult(String funcName, JSONObject obj) {
			loadingLabel.setVisible(false);
			assetTable.clear();

			JSONArray colls = obj.names();
			JSONObject collection;
			// names() gives null for an empty reply object, so the loop is skipped and the table
			// stays empty with the loading label hidden.
			for (int i = 0; colls != null && i < colls.length(); i++) {
				collection = obj.optJSONObject(colls.optString(i));
				AssetData data = new AssetData(collection.optJSONObject("ass"), game.getLocalization().getLanguage());
				// A collection whose "group" is exactly "smile" becomes COLL_SMILE; any other
				// value, including a missing group, becomes COLL_SHIRT.
				RSTAssetPosition position = new RSTAssetPosition(
						data,
						collection.optString("group").equals("smile") ? AssetsController.ASSET_TYPE.COLL_SMILE : AssetsController.ASSET_TYPE.COLL_SHIRT,
						giftInfo.userId,
						collection.optJSONObject("items")
				);
				position.setState(RSTAssetPosition.ASSET_STATE.GIFT_COLLECTION);
				assetTable.add(position);
				assetTable.row();
			}
		}
	};

	JsonCallback giftSuccessListener = new JsonCallback() {
		@Override
		public void onResult(String funcName, JSONObject obj) {
			game.setScreen(game.profileScreen);
		}
	};

	@Override
	public void show() {
		// Frames are drawn only when rendering is requested or input arrives, not every tick.
		Gdx.graphics.setContinuousRendering(false);

		game.currentScreen = this;

		// Each show() makes a fresh stage; the back and escape keys leave for the profile screen,
		// and the key is still passed to the stage.
		game.stage = new Stage(new ScreenViewport()) {
			@Override
			public boolean keyDown(int keyCode) {
				if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
					game.onBack();
					game.setScreen(game.profileScreen);
				}
				return super.keyDown(keyCode);
			}
		};
		Gdx.input.setInputProcessor(game.stage);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		game.stage.addActor(game.getController().getBackgroundImage());
		game.stage.addActor(game.getController().getOverlayImage());

		titleBar = new LoadingRow(game.getLocalization().get("Send a gift"), 1);

		loadingLabel = new Label(game.getLocalization().get("Loading"),game.getController().getWhiteStyle());
		loadingLabel.setFontScale(game.getController().getZoom() * 0.2f);
		loadingLabel.setPosition((game.getController().getWidth() - loadingLabel.getMinWidth()) * 0.5f, (game.getController().getHeight() - loadingLabel.getMinHeight()) * 0.5f);
		game.stage.addActor(loadingLabel);

		assetTable = new Table();
		scrollPane = new ScrollPane(assetTable);
		scrollPane.setSmoothScrolling(true);
		scrollPane.setScrollingDisabled(true, false);
		// The pane fills the screen below the title bar, so the title bar keeps its own strip at
		// the top.
		scrollPane.setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight() - titleBar.getHeight());
		assetTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
		assetTable.top();
		game.stage.addActor(scrollPane);

		// Both listeners are registered before the request is sent, so a fast reply is not missed.
		game.getServerConnector().setListener("gift_coll_item_success", giftSuccessListener);
		game.getServerConnector().setListener("user_coll", collectionListener);
		game.getServerConnector().sendText("get_user_coll");

		// The title bar and reconnect panel are added after the scroll pane so they are drawn
		// above it.
		game.stage.addActor(titleBar);

		game.stage.addActor(game.reconnectPanel);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		game.stage.act(Gdx.graphics.getDeltaTime());
		game.stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		game.stage.getViewport().update(width, height, true);
		titleBar.resizeRow(width, height);
		if (scrollPane != null && assetTable != null) {
			scrollPane.setSize(width, height - titleBar.getHeight());
			assetTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
			assetTable.top();

			// меняем ширину всех дочерних виджетов нашего цикла
			Array<Actor> actors = assetTable.getChildren();
			actors.ordered = false;
			for (int i = 0; i < actors.size; i++) {
				// Only an exact RSTAssetPosition gets setRowWidth; any other child, including a
				// subclass, gets a plain setWidth.
				if (actors.get(i).getClass().equals(RSTAssetPosition.class)) {
					((RSTAssetPosition) actors.get(i)).setRowWidth(width);
				} else {
					actors.get(i).setWidth(width);
				}
			}
		}
		if (sidePanel != null && sidePanel.isVisible()) {
			sidePanel.resizePanel(width, height);
		}
		if (bottomPanel != null && bottomPanel.isVisible()) {
			bottomPanel.resizeAndCenter(width, height);
		}
		loadingLabel.setPosition((width - loadingLabel.getMinWidth()) * 0.5f, (height - loadingLabel.getMinHeight()) * 0.5f);
	}

	@Override
	public void pause() {

	}

	/**
	 * addActor puts an actor on top, so both images are re-added and pushed back to z-index 0 and
	 * 1 to stay behind everything else.
	 */
	@Override
	public void resume() {
		game.getController().getBackgroundImage().remove();
		game.stage.addActor(game.getController().getBackgroundImage());
		game.getController().getBackgroundImage().setZIndex(0);

		game.getController().getOverlayImage().remove();
		game.stage.addActor(game.getController().getOverlayImage());
		game.getController().getOverlayImage().setZIndex(1);
	}

	@Override
	public void hide() {
		game.stage.clear();
		// Null listeners stop a late reply from writing into this screen's cleared widgets.
		game.getServerConnector().setListener("user_coll", null);
		game.getServerConnector().setListener("gift_coll_item_success", null);
	}

	@Override
	public void dispose() {

	}

	public void setGiftInfo(FriendEntry entry) {
		giftInfo = entry;
	}

	/**
	 * Gets the game from the running application, so it must be built after the application has
	 * started.
	 */
	public GiftCollectionScreen () {
		game = (MainGame)Gdx.app.getApplicationListener();
	}
}
