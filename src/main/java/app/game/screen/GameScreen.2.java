package app.game.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.widgets.ScaledLabel;
import app.games.BottomBar;
import app.network.JsonCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.controllers.GameController.GAME_STATE;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table screen whose handlers react to server JSON messages. Most handlers set busy to true while
 * they change the view and reset it when done.
 */
public class GameScreen implements Screen {
	public Group dialogGroup;
	boolean cannotLeave;
	public GameController controller;
	public BottomBar actionPanel;

	ScaledLabel headerBar;
	public ScaledLabel messageLabel;
	ScaledLabel bottomLabel,scoreLabel2,bonusLabel,balanceLabel,discardLabel,
	moneyLabel,footerLabel,hintLabel,infoLabel,errorLabelTop,coinIcon;
	Image bottomBar,frameImage, glowImage,directionTop;
	Image[] badges;

	Group handGroup, avatarGroup, cardGroup, bannerGroup,centerGroup;
	Table mainTable;
	Image avatarFrame, avatarImage;
	RSTGamePlace[] places;
	Card deckCard;
	LabelCompositeButton chipView;
	public long gameId = -1;

	boolean busy = false, paused = false,paused2=false,animating=false;
	JSONObject pendingData = null;
	Timer.Task clearTask;
	int turnCount = 1;
	float animationDuration = 3f, animDelay = .5f;
	String selectedShirtId = "shirt_classic";
	boolean autoPlayPending = false;

	MainGame game = (MainGame) Gdx.app.getApplicationListener();
	Timer scheduler = new Timer();
	Timer refreshTimer;
	Timer delayTimer;
	Random random;

	JsonCallback smileHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			// Smiles are shown unless the preference is explicitly set to false.
			if (game.getResources().getPreferences().getBoolean("Show smiles", true)) {

				int rid = json.optInt("p");
				int smileId = json.optInt("id");
				String atlasName = json.optString("a");

				int placeIndex = getPlaceIndex(rid);
				if (places != null) {
					// Any earlier smile from the same player is removed first, so each place shows
					// at most one smile per player.
					if (places[placeIndex].findActor("smile" + rid) != null) {
						places[placeIndex].findActor("smile" + rid).remove();
					}
					TextureRegion tmpRegion = game.getResources().getAtlas().findRegion("smilie_" + smileId + "_");

					String filePath = "smile_" + smileId;
					// Ids below 10 are zero-padded, so 7 becomes "smile_07".
					if (smileId < 10) {
						filePath = "smile_0" + smileId;
					}
					// If the texture file cannot be loaded, the atlas region found above is kept.
					// If that region is null as well, nothing is shown.
					try {
						Texture tmpTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + atlasName + "/" + filePath + ".png"), true);
						tmpTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
						tmpRegion = new TextureRegion(tmpTexture);
					} catch (Exception e) {
					}
					if (places != null && tmpRegion != null && placeIndex > -1 && places[placeIndex].isVisible()) {
						Actor smileActor = new Image(tmpRegion);
						// The smile is 75% of the place width and is inset by 12.5%. Its height is
						// 1.1153846 times its width.
						smileActor.setBounds(places[placeIndex].getWidth() * .125f, places[placeIndex].getWidth() * .125f, places[placeIndex].getWidth() * .75f, places[placeIndex].getWidth() * .75f * 1.1153846f);
						smileActor.setName("smile" + rid);
						smileActor.setZIndex(3000);
						// Scaling grows from the image's bottom-left origin, so the move runs at
						// the same time to keep it centred. With a place width of 100, the image
						// is 75 wide and grows to 120, so it ends at x = (100 - 120) / 2 = -10.
						smileActor.addAction(sequence(parallel(
							scaleTo(1.6f, 1.6f, animationDuration),
							moveTo((places[placeIndex].getWidth() - smileActor.getWidth() * 1.6f) * .5f,
								(places[placeIndex].getWidth() - smileActor.getWidth() * 1.6f) * .5f, animationDuration)),
							new Action() {
								@Override
								public boolean act(float delta) {
									// This runs once the scale and move finish. Returning true
									// ends the sequence.
									smileActor.remove();
									actor = null;
									return true;
								}
							}));
						smileActor.setTouchable(Touchable.disabled);
						places[placeIndex].addActor(smileActor);
					}
				}
			}
		}
	};
	JsonCallback resultsHiddenHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			bannerGroup.setVisible(false);
			controller.isRanked = false;
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	JsonCallback passHiddenHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			cannotLeave = true;
			footerLabel.setVisible(false);
			busy = false;
		}
	};
	JsonCallback roundEndHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			cannotLeave = false;
			busy = false;
		}
	};
	JsonCallback turnTimeoutHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			int timeoutMs = json.optInt("timeout");
			if (places != null) {
				// This loop indexes six places, so places must hold at least six entries.
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					// A playerId of -1 marks an empty seat, which has no timer to reset.
					if (place.playerId != -1) {
						place.greenTimer.stop(place.greenFrame, true);
						places[i].blueTimer.stop(places[i].redFrame, true);
						// The bar gets one frame per whole second of the timeout, so 15500 ms
						// gives 15 frames.
						places[i].greenTimer.setFrameCount(timeoutMs / 1000);
						places[i].greenTimer.start(places[i].greenFrame);
					}
				}
			}
			controller.state = GAME_STATE.READY_GAME;
			if (game.getAudio().soundOn) {
				game.getAudio().alertSound.play(.5f);
			}
			// The delay is an integer division, so fractions of a second are dropped. busy stays
			// true until this delayed action runs, which covers the whole timeout.
			game.stage.addAction(Actions.delay(timeoutMs / 1000, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (game.getAudio().soundOn) {
						game.getAudio().alertSound.play(.5f);
					}
					if (game.getAudio().vibrationOn) {
						Gdx.input.vibrate(500);
					}
					busy = false;
				}
			})));
			reorderLayers();
			Gdx.graphics.requestRendering();
		}
	};
	JsonCallback scoreUpdateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			scoreLabel2.setText(" " + json.optInt("0") +
				" : " + json.optInt("1") + " ");

			bottomLabel.setText(places[getPlaceIndex(0)].nameLabel.getText());
			// A name that fits shrinks its label to its preferred width. The neighbouring labels
			// are placed against that edge, so they sit flush.
			if (bottomLabel.getPrefWidth() > bottomLabel.getWidth()) {
				bottomLabel.setEllipsis(true);
			} else {
				bottomLabel.setWidth(bottomLabel.getPrefWidth());
			}
			coinIcon.setText(places[getPlaceIndex(1)].nameLabel.getText());
			if (coinIcon.getPrefWidth() > coinIcon.getWidth()) {
				coinIcon.setEllipsis(true);
			} else {
				coinIcon.setWidth(coinIcon.getPrefWidth());
			}

			scoreLabel2.setAlignment(game.getLocalization().isRtl() ? Align.right : Align.bottom);
			// In right-to-left layouts the row is built leftward from the header's right edge:
			// coinIcon, then the score, then bottomLabel. Otherwise the score is centred, with
			// bottomLabel on its left and coinIcon on its right.
			if (game.getLocalization().isRtl()) {
				// Every label sits at screen height minus a tenth of the base size.
				coinIcon.setPosition(headerBar.getRight() - coinIcon.getWidth(), game.getResources().getScreenHeight() - game.getResources().getBaseSize() * .1f);
				scoreLabel2.setPosition(coinIcon.getX() - scoreLabel2.getWidth(), coinIcon.getY());
				bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), coinIcon.getY());
			} else {
				scoreLabel2.setPosition((game.getResources().getScreenWidth() - scoreLabel2.getWidth()) * .5f,
					game.getResources().getScreenHeight() - game.getResources().getBaseSize() * .1f);
				bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), scoreLabel2.getY());
				coinIcon.setPosition(scoreLabel2.getRight(), scoreLabel2.getY());
			}
			scoreLabel2.setVisible(true);
			bottomLabel.setVisible(true);
			coinIcon.setVisible(true);

			busy = false;
		}
	};
	JsonCallback turnStartHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			int timeoutMs = json.optInt("timeout");
			if (places != null) {
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					if (place.playerId != -1) {
						place.greenTimer.stop(place.greenFrame, true);
						places[i].blueTimer.stop(places[i].redFrame, true);
						// The bar gets two frames fewer than the whole seconds of the timeout, so
						// 15000 ms gives 13 frames.
						places[i].greenTimer.setFrameCount(timeoutMs / 1000 - 2);
						places[i].greenTimer.start(places[i].greenFrame);
					}
				}
			}
			controller.state = GAME_STATE.READY_GAME;

			// once half of the own turn time has run out, show the wait prompt
			if (refreshTimer == null) {
				refreshTimer = new Timer();
			}
			// Clearing first leaves only this turn's prompt task pending.
			refreshTimer.clear();
			refreshTimer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					try {
						if (places[0].greenTimer.isRunning()) {
							// The prompt shows once the current frame plus one reaches half of
							// frameCount, and not while auto play is pending. With 13 frames it
							// shows from frame 6 on.
							if (places[0].greenTimer.currentFrame + 1 >= places[0].greenTimer.frameCount * .5f && !autoPlayPending) {
								showWait(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, places[0].greenTimer.frameCount * .5f);
			if (chipView != null) {
				chipView.setVisible(false);
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	JsonCallback leaveTableHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			showLoading();
			// The position is cleared and flushed before the screen changes, so the stored game is
			// not resumed.
			game.getResources().getPreferences().putLong("currentGame", -1);
			game.getResources().getPreferences().putInteger("currentPosition", -1);
			game.getResources().getPreferences().putBoolean("inGame", false);
			game.getResources().getPreferences().flush();
			game.setScreen(game.lobbyScreen);
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	JsonCallback readyPromptHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			footerLabel.setVisible(false);
			if (chipView != null) {
				chipView.setVisible(false);
			}
			actionPanel.showAction("Ready");
			showWait(false);
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	JsonCallback waitStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			if (actionPanel != null) {
				actionPanel.reset();
			}
			if (places != null) {
				for (int i = 0; i < 6; i++) {
					places[i].setCheckVisible(false);
				}
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					if (place.playerId != -1) {
						place.greenFrame.setVisible(false);
						places[i].greenTimer.stop(places[i].greenFrame, true);
					}
				}
			}

			if (chipView != null) {
				// The chip is shown only while at least one seat is empty.
				if (countEmptySeats() > 0) {
					chipView.setVisible(true);
				}
			}
			if (controller.isSpectator && countEmptySeats() > 0) {
				footerLabel.setVisible(true);
			}
			controller.state = GAME_STATE.WAIT;
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	JsonCallback playerReadyHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			if (places != null) {
				places[getPlaceIndex(json.optInt("id"))].setCheckVisible(true);
				places[getPlaceIndex(json.optInt("id"))].greenTimer.stop(places[getPlaceIndex(json.optInt("id"))].greenFrame, true);
				if (controller.currentPlayer == json.optInt("id")) {
					controller.state = GAME_STATE.I_READY;
				}
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	JsonCallback playerUnreadyHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			if (places != null) {
				places[getPlaceIndex(json.optInt("id"))].setCheckVisible(false);
			}

			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	JsonCallback newGameHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			setInputLocked(false);

			for (int i = 0; i < 6; i++) {
				badges[i].setVisible(false);
			}
			// Only "shirt_rstyle" loads its own suffixed atlas. Every other shirt uses the default
			// atlas.
			if (selectedShirtId.equals("shirt_rstyle")) {
				controller.loadAtlas("_" + selectedShirtId, true);
			} else {
				controller.loadAtlas("", false);
			}
			updateShirt(false);
			deckCard.setViewType(CARD_VIEW_TYPE.BACKGROUND);
			glowImage.setVisible(false);
			for (int i = 0; i < 6; i++) {
				RSTGamePlace place = places[i];
				if (place.playerId != -1) {
					place.greenTimer.stop(place.greenFrame, true);
				}
			}
			if (controller.isRanked) {
				bannerGroup.setVisible(false);
			}

			if (chipView != null && chipView.isVisible()) {
				chipView.setVisible(false);
			}
			controller.sortByRank = game.getResources().getPreferences().getBoolean("valueSort", false);
			controller.reversed = game.getResources().getPreferences().getBoolean("turnSort", false);
			actionPanel.chipPanel.button.setTouchable(Touchable.enabled);
			controller.state = GAME_STATE.START;
			showDirection(false, 0);
			if (!controller.isSpectator) {
				for (int i = 0; i < controller.playerCount; i++) {
					showDollarBonus(i);
				}
				updateTimer();
			}
			// Clearing drops a clearTask left over from the last round before the new one is
			// scheduled.
			scheduler.clear();
			scheduler.scheduleTask(clearTask, 2f);
		}
	};
	JsonCallback deckStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			// All 52 slots are reset to -1 before refilling, so no stale ids remain past
			// totalCards.
			for (int i = 0; i < 52; i++) {
				controller.slotIndex[i] = -1;
			}
			controller.totalCards = 0;
			JSONArray cardIds = json.optJSONArray("cards");
			// The array is walked from its last entry, so slot 0 gets the final card. Cards
			// already held are skipped and do not advance totalCards.
			for (int i = cardIds.length() - 1; i > -1; i--) {
				int cardId = cardIds.optInt(i);
				if (!controller.hasCard(cardId)) {
					controller.slotIndex[controller.totalCards++] = cardId;
				}
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	JsonCallback playerIdsHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;

			controller.historyJson = (json.optJSONArray("ids"));
			// trickCount follows the length of the ids array, and the deal step reads it.
			controller.trickCount = controller.historyJson.length();

			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	JsonCallback tableStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			controller.roundIndex = json.optInt("deck");
			// Cards are dealt only when at least one id was received.
			if (controller.trickCount > 0) {
				dealCards();
			}
			if (json.has("table")) {
				JSONArray tableCards = json.optJSONArray("table");
				for (int i = 0; i < tableCards.length(); i++) {
					int t = tableCards.optInt(i);
					if (!controller.hasCard(t)) {
						Card tmp = new Card(t, controller);
						tmp.setViewType(CARD_VIEW_TYPE.SIMPLE);
						controller.cardCache.put(t, tmp);
						tmp.state = 2;
						int index = controller.placeCard(t);
						// The angle is 0 to 29 degrees. turnCount flips between 1 and -1, so
						// successive cards tilt in opposite directions.
						int ang = turnCount * random.nextInt(30);
						// The offset runs from -12 to 11.9 and is scaled by baseSize / 480. With a
						// base size of 960 that is about ±24.
						float dx = (random.nextInt(240) / 10f - 12f) * (game.getResources().getBaseSize() / 480f);
						float dy = (random.nextInt(240) / 10f - 12f) * (game.getResources().getBaseSize() / 480f);
						turnCount *= -1;
						// The stored offsets and angle are taken before the rotation correction
						// below.
						controller.placedPositions[index].x = dx;
						controller.placedPositions[index].y = dy;
						controller.placedPositions[index].angle = ang;

						// shift the scaled card so that the rotation turns it around its center
						dx += (float) (tmp.getWidth() * .5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(ang))) + tmp.getHeight() * .5f * controller.sizeRatio * Math.sin(Math.toRadians(ang)));
						dy += (float) (tmp.getHeight() * .5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(ang))) - tmp.getWidth() * .5f * controller.sizeRatio * Math.sin(Math.toRadians(ang)));
						tmp.setScale(controller.sizeRatio);
						tmp.setPosition((centerGroup.getWidth() - tmp.getWidth() * controller.sizeRatio) * .5f + dx,
							(centerGroup.getHeight() - tmp.getHeight() * controller.sizeRatio) * .5f + dy);
						tmp.setRotation(ang);
						centerGroup.addActor(tmp);
					}
				}
			}
			// Clearing drops any earlier pending clearTask, so only the latest one runs.
			scheduler.clear();
			// With trickCount 5 and animDelay .5, clearTask runs after 1.4 s. With trickCount 0 it
			// runs after 0.9 s.
			scheduler.scheduleTask(clearTask, .1f * (controller.trickCount - 1) + animDelay * 2);
		}
	};
	JsonCallback scoreListener = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {

			// The score count is shown unless the preference is explicitly set to false.
			if (game.getResources().getPreferences().getBoolean("Count my score", true)) {
				actionPanel.showCount(json.optInt("s"));
			}

		}
	};
	JsonCallback playSoundHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {

			if (game.getAudio().soundOn) {
				((Sound) game.getAudio().cardSounds.get(game.tools.random.nextInt(3) + 1)).play();
			}
			showDirection(json.optBoolean("r"), .2f);

		}
	};
}
