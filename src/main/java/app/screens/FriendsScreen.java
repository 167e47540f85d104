/*
 * Shows the player's friends as rows in a vertically scrolling table under a header with a search
 * button, plus an invite button whose visibility follows whether friendCount is zero. Entries live
 * in friendsById, whose insertion order is the display order. show() either asks the server for
 * "friend_list" once or rebuilds rows from the map. After that, addOrUpdateFriend, removeFriend
 * and promoteFriend patch single rows, which they find by an actor name equal to the user id as
 * text. Requested entries are moved to the top with moveToTop, the last row is the one whose
 * background is hidden, and a one-second timer copies cached avatars into the images waiting in
 * pendingAvatars.
 */
package app.screens;

import app.models.FriendEntry;
import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.game101.utils.RSTIconStretchingButton;
import com.pelmelin.game101.utils.RSTStretchingButton;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.utils.RSTUserGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class FriendsScreen implements Screen {
	MainGame game;
	LoadingRow friendsHeader;
	ScrollPane scrollPane;
	Table friendsTable;
	Image searchButton;
	TextureRegionDrawable delimiterIcon;
	RSTIconStretchingButton inviteButton;
	TextureRegionDrawable cancelIcon;
	TextureRegionDrawable cancelPressIcon;
	TextureRegionDrawable mailIcon;
	TextureRegionDrawable mailPressIcon;
	/**
	 * Raw map from a Long user id to a FriendEntry. rebuildList casts its keys to Long, and its
	 * insertion order decides the row order.
	 */
	public LinkedHashMap friendsById;
	/**
	 * Once true, later show() calls rebuild the rows from friendsById instead of asking the server
	 * again.
	 */
	public boolean friendListRequested = false;
	public int friendCount = 0;
	/**
	 * Maps an avatar key to the Image waiting for it. A value is set to null once the cached
	 * drawable has been applied, so each image is set only once.
	 */
	public HashMap pendingAvatars;
	Timer timer;

	/**
	 * Sets the shared row height from originX: 8% on tablets and 9% otherwise, so originX 1000
	 * gives 80 or 90.
	 */
	public FriendsScreen() {
		game = (MainGame) Gdx.app.getApplicationListener();
		friendsById = new LinkedHashMap();

		if (game.getPlatformHost().isTablet())
			game.getController()
					.setRowHeight(0.08f * game.getController().getOriginX());
		else
			game.getController()
					.setRowHeight(0.09f * game.getController().getOriginX());
		pendingAvatars = new HashMap();
	}

	/**
	 * Shows the background of the current last row. It is called before a row is appended, so the
	 * row that stops being last gets its background back.
	 */
	void markLastSelected() {
		// mark last as selected
		Array<Actor> children = friendsTable.getChildren();
		children.ordered = false;
		if (children.size > 0)
			((RSTUserGroup) children
					.get(children.size - 1))
					.setBackgroundVisible(true);
		Gdx.graphics.requestRendering();
	}

	/**
	 * Moves the row at index to the top by adjacent swaps on a copy, keeping the other rows in
	 * order: [A,B,C,D] with index 2 becomes [C,A,B,D]. The table is then cleared and refilled one
	 * row per actor, because a Table lays out by its cells rather than by its children array. A
	 * list of one row or none is left alone.
	 */
	public void moveToTop(int index) {
		SnapshotArray<Actor> children = new SnapshotArray<Actor>(
				friendsTable.getChildren());
		if (children.size > 1) {
			int i = index;
			while (i > 0) {
				children.swap(i, i - 1);
				i = i - 1;
			}
			friendsTable.clearChildren();
			for (int j = 0; j < children.size; j++) {
				friendsTable.add(children.get(j)).colspan(1);
				friendsTable.row();
			}
		}

		Gdx.graphics.requestRendering();

	}

	/**
	 * Appends a row for every entry whose type is not NOT_FRIEND, in map order, and counts them in
	 * friendCount. It does not clear the table, so it expects an empty one, as after show(). Each
	 * requested entry is moved to the top right after it is added, so later requested entries end
	 * above earlier ones: A (requested), B, C (requested) ends as C, A, B.
	 */
	void rebuildList() {
		Iterator keySetIterator = friendsById.keySet().iterator();
		friendCount = 0;
		while (keySetIterator.hasNext()) {

			Long key = (Long) keySetIterator.next();
			FriendEntry friendEntry = (FriendEntry) friendsById
					.get(key);
			if (!friendEntry.userType.equals(RSTUserGroup.USER_TYPE.NOT_FRIEND)) {
				friendCount++;
				RSTUserGroup jRow = new RSTUserGroup(
						game.getController().getWidth(),
                        game.getController().getRowHeight(),
						friendEntry, delimiterIcon, null,
						null, cancelIcon, cancelPressIcon,
						mailIcon, mailPressIcon);
				// An avatar is queued only for a real key (not empty and not the text "null") that
				// is not yet cached.
				String friendId = friendEntry.avatarUrl;
				if (!friendId.isEmpty()
						&& !friendId.equals("null")
						&& !game.getAvatarCache().contains(
								friendId, true))
				      game.getAvatarLoader().enqueue(friendId, true);
					// This check is not governed by the preceding if. Once friendCount reaches the
					// threshold, start runs for every further friend row.
					if (friendCount>=game.getServerConnector().avatarLoadThreshold)
						game.getAvatarLoader().start();
					
				friendsTable.add(jRow).colspan(1);
				friendsTable.row();
				if (friendEntry.requested)
					moveToTop(friendsTable
							.getChildren().size - 1);

			}
		}
		// Hides the background of the final row, so every row but the last keeps its background.
		clearLastSelected();
		inviteButton.setVisible((friendCount == 0));

	}

	/**
	 * Removes the row whose name is the id as text. If several rows match, the last one is
	 * removed; an unknown id removes nothing.
	 */
	public void removeFriend(long userId) {
		String friendRowUserIdToRemove = "" + userId;
		Array<Actor> children = friendsTable.getChildren();
		children.ordered = false;
		int rowToRemove = -1;
		for (int i = 0; i < children.size; i++) {
			if (children.get(i).getName()
					.equals(friendRowUserIdToRemove))
				rowToRemove = i;
		}
		if (rowToRemove != -1)
			removeRow(rowToRemove);
		clearLastSelected();
		inviteButton.setVisible((friendCount == 0));
		Gdx.graphics.requestRendering();
	}

	@Override
	public void dispose() {

	}

	/**
	 * Adds a row when no actor on the stage has the user id as its name, and otherwise updates
	 * that row in place. The entry must already be in friendsById, because its fields are read
	 * without a null check. A new row is added between markLastSelected and clearLastSelected, so
	 * only the new last row loses its background.
	 */
	public void addOrUpdateFriend(long userId) {
		if ((game.stage.getRoot()
				.findActor("" + userId) == null)) {
			// need to add
			markLastSelected();

			FriendEntry fEntry = (FriendEntry) friendsById
					.get(userId);

			RSTUserGroup jRow = new RSTUserGroup(
					game.getController().getWidth(),
                    game.getController().getRowHeight(),


					fEntry, delimiterIcon, null,
					null, cancelIcon, cancelPressIcon,
					mailIcon, mailPressIcon);
			friendsTable.add(jRow).colspan(1);

			if (fEntry.requested)
				moveToTop(
						friendsTable.getChildren().size - 1);

			friendsTable.row();
			clearLastSelected();
			// The avatar poll is restarted only when friendCount equals the number of rows.
			// timer.clear() drops any earlier task, so only one poll runs at a time.
			if (friendCount==friendsTable.getChildren().size) {
			timer.clear();
	    	Set keySet = pendingAvatars.keySet();
			// Runs after one second and then every second, walking the live key set of
			// pendingAvatars and setting each waiting image whose avatar is now cached.
			timer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					Iterator iterator = keySet.iterator(); 
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
							if ((pendingAvatars.get(key)!=null) && (game.getAvatarCache().contains(key, true))) {
								((Image)pendingAvatars.get(key)).setDrawable(
									game.getAvatarCache().get(key, true).getDrawable());
							pendingAvatars.put(
									key, null);
							}
					}
					Gdx.graphics.requestRendering();
				}
			}, 1, 1);
			}
		} else {
			FriendEntry fEntry = (FriendEntry) friendsById
					.get(userId);
			((RSTUserGroup) game.stage.getRoot()
					.findActor("" + userId))
					.setUserType(
							fEntry.userType,
							fEntry.requested);
			((RSTUserGroup) game.stage.getRoot()
					.findActor("" + userId))
					.updateBadge(
							fEntry.badgeType,
							fEntry.badgeValue);

			((RSTUserGroup) game.stage.getRoot()
					.findActor("" + userId))
					.setNameText(fEntry.name);

			// For a requested friend, the map is rebuilt with this user first. The user is put
			// into an empty LinkedHashMap and then putAll copies the old map; the user keeps the
			// first position because re-putting an existing key does not change insertion order.
			// The row is then moved to the top to match.
			if (fEntry.requested) {
				LinkedHashMap newFriendsById = new LinkedHashMap(
						friendsById);
				friendsById = null;
				friendsById = new LinkedHashMap();
				friendsById.put(userId, fEntry);
				// add old friend list to it
				friendsById.putAll(newFriendsById);

				String friendRowUserIdToRemove = "" + userId;
				Array<Actor> children = friendsTable
						.getChildren();
				children.ordered = false;
				int rowToRemove = -1;
				for (int i = 0; i < children.size; i++) {
					if (children.get(i).getName()
							.equals(friendRowUserIdToRemove))
						rowToRemove = i;
				}
				if (rowToRemove != -1) {
					moveToTop(rowToRemove);
				}
			}
		}
		inviteButton.setVisible((friendCount == 0));
	}

	void clearLastSelected() {
		// mark last as not selected
		Array<Actor> children = friendsTable.getChildren();
		children.ordered = false;
		if (children.size > 0)
			((RSTUserGroup) children
					.get(children.size - 1))
					.setBackgroundVisible(false);
		Gdx.graphics.requestRendering();
	}

	/**
	 * Bubbles the row at index to the end by adjacent swaps and then removes the last child:
	 * [A,B,C] with index 0 becomes [B,C,A], and A is removed.
	 */
	public void removeRow(int index) {
		SnapshotArray<Actor> children = friendsTable
				.getChildren();
		children.ordered = false;
		// move the row to the end, then remove it
		int i = index;
		while (i < (children.size - 1)) {
			children.swap(i, i + 1);
			i = i + 1;
		}
		friendsTable.removeActor(children
				.get(children.size - 1));
	}

	/**
	 * The pane height leaves room for the bottom bar and the header. Every child is cast to
	 * RSTUserGroup, so only such rows may be in the table.
	 */
	void relayout(float screenWidth, float screenHeight) {
		scrollPane.setSize(screenWidth,
				(screenHeight) - game.getController().getBottomBar().getHeight()
						- friendsHeader.getHeight());
		friendsTable.setSize(
				scrollPane.getWidth(),
				scrollPane.getHeight());
		friendsTable.top();

		Array<Actor> children = friendsTable.getChildren();
		children.ordered = false;
		for (int i = 0; i < children.size; i++) {
			((RSTUserGroup) children.get(i)).resizeLayout(screenWidth);
		}
	}

	/**
	 * Stops the avatar poll and removes all actors from the stage. show() replaces the stage
	 * itself next time.
	 */
	@Override
	public void hide() {
		timer.clear();
		game.stage.clear();
	}

	public void promoteFriend(long userId) {
		LinkedHashMap newFriendsById = new LinkedHashMap(
				friendsById);
		friendsById = null;
		friendsById = new LinkedHashMap();
		friendsById.put(userId, friendsById.get(userId));
		// add old friend list to it
		friendsById.putAll(newFriendsById);

		String friendRowUserIdToRemove = "" + userId;
		{
			if (friendsTable != null) {
				Array<Actor> children = friendsTable
						.getChildren();
				children.ordered = false;
				int rowToRemove = -1;
				for (int i = 0; i < children.size; i++) {
					if (children.get(i).getName()
							.equals(friendRowUserIdToRemove))
						rowToRemove = i;
				}
				if (rowToRemove != -1)
					moveToTop(rowToRemove);

			}
		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		// An exception during a frame is printed and the rest of that frame is skipped instead of
		// being passed up.
		try {
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			game.stage.act(Gdx.graphics.getDeltaTime());
			game.stage.draw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resize(int width, int height) {
		game.stage.getViewport().update(width, height, true);
		game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());

		friendsHeader.resizeRow(width, height);
		// Keeps the search button right-aligned with a gap of a fifth of its width: a screen width
		// of 1000 and a button 80 wide give x = 904.
		searchButton.setPosition(
				width - 1.2f
						* searchButton.getWidth(),
				friendsHeader.getY());
		relayout(width, height);

		inviteButton.setPosition(
				(width - inviteButton.getWidth()) * 0.5f, (height - inviteButton.getHeight()) * 0.5f);
	}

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
	public void show() {
		// A new stage is built on each show. The icons are loaded before the friend list is
		// rebuilt, because every row is built with them.
		Gdx.graphics.setContinuousRendering(false);
		Gdx.graphics.requestRendering();
		game.currentScreen = this;
		game.stage = new Stage(new ScreenViewport()) {
			@Override
			public boolean keyDown(int keyCode) {
				// Back or Escape returns to the main menu; the key is still passed on to the stage
				// afterwards.
				if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
					game.onBack();
					game.setScreen(game.mainMenuScreen);
				}
				return super.keyDown(keyCode);
			}
		};
		Gdx.input.setInputProcessor(game.stage);
		Gdx.input.setCatchKey(Keys.BACK, true);

	    game.stage.addActor(game.getController().getBackgroundImage());
	    game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());

		friendsHeader = new LoadingRow(game.getLocalization().get("Friends"), 1);
		game.stage.addActor(friendsHeader);

		searchButton = new Image(game.getController().getAtlas4444().findRegion("button_search_red"));
		// The search button is a square of 0.8 times the header height, right-aligned the same way
		// as in resize().
		searchButton.setBounds(
				game.getController().getWidth()-1.2f* (0.8f* friendsHeader.getHeight()),
				friendsHeader.getY(),
				0.8f * friendsHeader.getHeight(),
                0.8f * friendsHeader.getHeight());
		game.stage.addActor(searchButton);
		searchButton.addListener(new ClickListener() {
			@Override
			public void clicked(
					InputEvent event,
					float x, float y) {
				if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
				// The search screen's query is emptied before switching, so the search screen
				// receives an empty query.
				game.userSearchScreen.query ="";
				game.setScreen(game.userSearchScreen);
			}
		});
		friendsTable = new Table();
		scrollPane = new ScrollPane(friendsTable);
		scrollPane.setSmoothScrolling(true);
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setBounds(
				0,
				game.getController().getBottomBar().getHeight(),
				game.getController().getWidth(),
                (game.getController().getHeight())
						- game.getController().getBottomBar().getHeight()

						- friendsHeader.getHeight());
		friendsTable.setSize(scrollPane.getWidth(),
				scrollPane.getHeight());
		friendsTable.top();

		game.stage.addActor(scrollPane);
		delimiterIcon = new TextureRegionDrawable(
				game.getController().getAtlas4444().findRegion(
						"delimiter_for_lists"));
		cancelIcon = new TextureRegionDrawable(
				game.getController().getAtlas4444().findRegion(
						"button_cancel"));
		cancelPressIcon = new TextureRegionDrawable(
				game.getController().getAtlas4444().findRegion(
						"button_cancel_press"));
		mailIcon = new TextureRegionDrawable(
				game.getController().getAtlas4444().findRegion(
						"button_mail"));
		mailPressIcon = new TextureRegionDrawable(
				game.getController().getAtlas4444().findRegion(
						"button_mail_press"));
		
		
		// Sized from originY as 0.7 by 0.15 of it and centred: originY 1000 gives 700 by 150 at
		// ((width - 700) / 2, (height - 150) / 2).
		inviteButton = new RSTIconStretchingButton(
                (game.getController().getWidth() -game.getController().getOriginY() * 0.70f) * 0.5f, (
                game.getController().getHeight() - game.getController().getOriginY()* 0.15f) * 0.5f,
                (game.getController().getOriginY()* 0.7f),
                game.getController().getOriginY()
                        * 0.15f,
				game.getLocalization().get("Invite friends"), null,
				null,
				RSTStretchingButton.POSITION_TYPE.FULL);
		// A capture listener sees the press before the button's children handle it. touchDown
		// returns true so that touchUp follows and the pressed look is reset.
		inviteButton.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(
					InputEvent event,
					float x, float y, int pointer,
					int button) {
				inviteButton.showOn();
				game.getPlatformHost().inviteFriends();
				return true;
			}

			@Override
			public void touchUp(
					InputEvent event,
					float x,
					float y, int pointer, int button) {
				inviteButton.showOff();
			}
		});
		game.stage.addActor(inviteButton);
		// The server is asked for the list only once, and only for an authorized user; the map and
		// count are emptied first. In every other case the rows come from the current map, which
		// stays empty if nothing has arrived.
		if (!friendListRequested
				&& (game.getServerConnector().userStatus.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED))) {
			friendsById.clear();
			friendsById = new LinkedHashMap();
			friendCount = 0;

			// first time get friendList from server
			game.getServerConnector().sendText( "friend_list");
			friendListRequested = true;
		} else
			rebuildList();
		
		// A new timer is created on each show. As in addOrUpdateFriend, the avatar poll starts
		// only when friendCount equals the number of rows.
		timer = new Timer();
		if (friendCount==friendsTable.getChildren().size) {
		timer.clear();
    	Set keySet = pendingAvatars.keySet();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Iterator iterator = keySet.iterator(); 
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
						if ((pendingAvatars.get(key)!=null) && (game.getAvatarCache().contains(key, true))) {
							((Image)pendingAvatars.get(key)).setDrawable(
								game.getAvatarCache().get(key, true).getDrawable());
						pendingAvatars.put(
								key, null);
						}
				}
				Gdx.graphics.requestRendering();
			}
		}, 1, 1);
		}
        // Added last so the reconnect panel draws above all other actors.
        game.stage.addActor(game.reconnectPanel);

		game.getPlatformHost().requestPermissions2();
	}
}
