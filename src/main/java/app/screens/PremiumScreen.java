/*
 * Shows a scrollable list of premium packages, each row holding a day count, a coin price and a
 * buy button, and sends a purchase request once the user confirms. On show it builds a fresh stage
 * with the shared background, bottom bar and banner. It then fills the list from the package array
 * cached on the server connector, or, if that is empty, requests the array and fills the list when
 * priceListener gets the reply. Rows follow the cached array's order, and each click reads its id
 * back from that array at confirm time, so the array must stay in place while the screen is open.
 */
package app.screens;

import app.network.JsonCallback;
import app.widgets.ConfirmListener;
import app.widgets.TwoLabelRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumScreen implements Screen {

    MainGame game;
    ScrollPane scrollPane;
    Table priceTable;
    Label loadingLabel;
    TextureRegionDrawable crownIcon;
    TextureRegionDrawable coinIcon;
    TextureRegionDrawable shopIcon;
    TextureRegionDrawable delimiterIcon;

    /**
     * Looks up the shared game and wraps four atlas regions once: the crown comes from the 8888
     * atlas and the rest from the 4444 atlas. Every row built later reuses these same drawables.
     */
    public PremiumScreen() {
        // The game is taken from the running application listener, so the screen can only be
        // constructed after the libGDX application has started.
        game = (MainGame) Gdx.app.getApplicationListener();
        crownIcon = new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("crown_big"));
        coinIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("coin"));
        shopIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_shop"));
        delimiterIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
    }

    /**
     * Builds the table that holds the rows and the scroll pane around it. Only vertical scrolling
     * is allowed, since the first argument of setScrollingDisabled turns off the x axis.
     */
    void createScrollPane() {
        priceTable = new Table();
        scrollPane = new ScrollPane(priceTable);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        // The pane sits just above the bottom bar and is as tall as the controller height minus
        // the reserved height. The table is sized to match and aligned to the top, so a short list
        // starts at the top edge.
        scrollPane.setBounds(0f, game.getController().getBottomBar().getHeight(), game.getController().getWidth(), game.getController().getHeight() - game.getController().getReservedHeight());
        priceTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        priceTable.top();
    }

    /**
     * Hides the loading label and adds one row per entry of the cached package array, in array
     * order. The loop builds all entries but the last; the last is built afterwards the same way
     * but with its background hidden. premiumIds must be filled before this is called.
     */
    void populateList() {
        loadingLabel.setVisible(false);
        // Stops one short of the end so the final entry is left to the code after the loop.
        for (int i = 0; i < game.getServerConnector().premiumIds.length() - 1; i++) {
            long days = game.getServerConnector().premiumIds.optJSONObject(i).optLong("quantity");
            String label = game.formatNumber(String.valueOf(days));
            // Picks the localized unit by count: 1 uses "Day", 2 to 4 use "Day2", and anything
            // else, including 0 and 5 or more, uses "Days". For example, 3 gives the formatted
            // number, a space and the "Day2" text, while 30 gives "Days".
            if (days == 1L) {
                label += " " + game.getLocalization().get("Day");
            } else if (days > 1 && days < 5) {
                label += " " + game.getLocalization().get("Day2");
            } else {
                label += " " + game.getLocalization().get("Days");
            }
            Group crownGroup = new Group();
            Image crownImage = new Image(crownIcon);
            float imageSize = game.getController().getOriginX() * 0.12f;
            if (game.getPlatformHost().isTablet()) {
                imageSize = game.getController().getOriginX() * 0.08f;
            }
            imageSize = imageSize * 0.8f;
            crownImage.setSize(imageSize, imageSize);
            crownGroup.setSize(crownImage.getWidth(), crownImage.getHeight());
            crownGroup.addActor(crownImage);
            // Copied to a final local so the click handler below can capture it and show the same
            // text in the confirm dialog.
            final String title = label;
            // The price is read as a long from the same entry and passed through formatNumber,
            // like the day count.
            TwoLabelRow newRow = new TwoLabelRow(title, crownIcon, game.formatNumber(String.valueOf(game.getServerConnector().premiumIds.optJSONObject(i).optLong("price"))), coinIcon, shopIcon, delimiterIcon, false);
            // The loop index is captured per row, so each row's confirm looks up its own entry
            // rather than the index left when the loop ends.
            final int itemIndex = i;
            newRow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The dialog text is the localized "Buy premium" format string filled with the
                    // row title. Nothing is sent until the user confirms, and cancelling does
                    // nothing.
                    game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            try {
                                JSONObject request = new JSONObject();
                                // Only the package id is sent. It is read from the cached array at
                                // the moment of confirmation, not when the row was built.
                                request.put("id", game.getServerConnector().premiumIds.optJSONObject(itemIndex).optString("id"));
                                game.getServerConnector().send("buy_prem", request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, String.format(game.getLocalization().get("Buy premium"), title), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
                }
            });
            priceTable.add(newRow).colspan(1);
            priceTable.row();
        }
        // The last entry of the array goes through the same steps as the loop body.
        long days = game.getServerConnector().premiumIds.optJSONObject(game.getServerConnector().premiumIds.length() - 1).optLong("quantity");
        String label = game.formatNumber(String.valueOf(days));
        if (days == 1L) {
            label += " " + game.getLocalization().get("Day");
        } else if (days > 1 && days < 5) {
            label += " " + game.getLocalization().get("Day2");
        } else {
            label += " " + game.getLocalization().get("Days");
        }
        Group crownGroup = new Group();
        Image crownImage = new Image(crownIcon);
        float imageSize = game.getController().getOriginX() * 0.12f;
        if (game.getPlatformHost().isTablet()) {
            imageSize = game.getController().getOriginX() * 0.08f;
        }
        imageSize = imageSize * 0.8f;
        crownImage.setSize(imageSize, imageSize);
        crownGroup.setSize(crownImage.getWidth(), crownImage.getHeight());
        crownGroup.addActor(crownImage);
        TwoLabelRow newRow = new TwoLabelRow(label, crownIcon, game.formatNumber(String.valueOf(game.getServerConnector().premiumIds.optJSONObject(game.getServerConnector().premiumIds.length() - 1).optLong("price"))), coinIcon, shopIcon, delimiterIcon, false);
        final String title = label;
        newRow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                try {
                    JSONObject request = new JSONObject();
                    // Reads whichever entry is last in the cached array at the time the user
                    // confirms.
                    request.put("id", game.getServerConnector().premiumIds.optJSONObject(game.getServerConnector().premiumIds.length() - 1).optString("id"));
                    game.getServerConnector().send("buy_prem", request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    }

                    @Override
                    public void onCancel() {
                    }
                }, String.format(game.getLocalization().get("Buy premium"), title), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
            }
        });
        // Only the final row has its background hidden, so it looks different from the rows above
        // it.
        newRow.hideBackground();
        priceTable.add(newRow).colspan(1);
        priceTable.row();
    }

    /**
     * Handles the "prem_price" reply: caches its "ids" array on the server connector so later
     * visits skip the request, then builds the list.
     */
    JsonCallback priceListener = new JsonCallback() {
        @Override
        public void onResult(String result, JSONObject message) {
            game.getServerConnector().premiumIds = message.optJSONArray("ids");
            populateList();
        }
    };

    /**
     * Resizes the pane to the new width and to the new height minus the reserved height, keeping
     * its y position, then sets each row to the full new width. Every child of the table is cast
     * to TwoLabelRow, so only such rows may be added to it.
     */
    void resizeList(float newWidth, float newHeight) {
        scrollPane.setSize(newWidth, newHeight - game.getController().getReservedHeight());
        priceTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        priceTable.top();
        Array<Actor> rows = priceTable.getChildren();
        rows.ordered = false;
        for (int i = 0; i < rows.size; i++) {
            ((TwoLabelRow) rows.get(i)).setRowWidth(newWidth);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {
        // Clears the shared stage when another screen takes over; show builds a new stage on the
        // next visit.
        game.stage.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black before drawing the stage.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Actors are advanced by the graphics delta rather than by the delta parameter.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera, so stage coordinates start at the bottom-left of the
        // new size.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        // The banner is given twice the bottom bar height along with the full window height.
        game.getController().getBanner().resizeBanner(width, game.getController().getBottomBar().getHeight() * 2, height);
        // Re-centres the loading label from its minimum size; show creates the label, so it must
        // run before any resize.
        loadingLabel.setPosition((width - loadingLabel.getMinWidth()) * 0.5f, (height - loadingLabel.getMinHeight()) * 0.5f);
        resizeList(width, height);
    }

    @Override
    public void resume() {
        // Removing and re-adding the background and overlay, then setting z-indexes 0 and 1, keeps
        // them beneath every other actor when the app returns.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        // With continuous rendering off, frames are drawn only on input or on request, so one
        // frame is requested here to paint the screen.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        // A new stage is built on each show. Back or Escape runs the game's back handling and
        // closes this screen before the key goes on to normal stage handling.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(PremiumScreen.this);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching Back keeps the platform from acting on it, so the stage's keyDown receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // The order actors are added sets the draw order: background, overlay, bottom bar and
        // banner first, then the loading label and list, and the reconnect panel last so it draws
        // above everything.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        game.getController().getBanner().prepare();
        game.getController().getBanner().refresh();
        game.stage.addActor(game.getController().getBanner());
        // The label stays visible until populateList hides it. Its font scale is one fifth of the
        // controller zoom, and it is centred from its minimum size.
        loadingLabel = new Label(game.getLocalization().get("Loading"), game.getController().getWhiteStyle());
        loadingLabel.setFontScale(game.getController().getZoom() * 0.2f);
        loadingLabel.setPosition((game.getController().getWidth() - loadingLabel.getMinWidth()) * 0.5f, (game.getController().getHeight() - loadingLabel.getMinHeight()) * 0.5f);
        game.stage.addActor(loadingLabel);
        loadingLabel.setVisible(true);
        createScrollPane();
        game.stage.addActor(scrollPane);
        // Prices are requested from the server only once and cached afterwards
        if (game.getServerConnector().premiumIds == null) {
            // The listener is registered before the request goes out, so the reply is handled
            // however soon it arrives.
            game.getServerConnector().setListener("prem_price", priceListener);
            game.getServerConnector().sendText("get_prem_price");
        } else {
            populateList();
        }
        game.stage.addActor(game.reconnectPanel);
    }
}
