/*
 * Lists purchasable coin packs and starts a purchase or opens a link when one is chosen. show()
 * sets up the stage, bottom bar, banner and loading label, then asks the platform host to load
 * products. The host later calls showProducts, which stores the list and builds one of two
 * layouts. The gift layout needs setLinks to have been called and the first product to be priced
 * in RUB; every other case gets the plain shop layout. resize rebuilds the same layout from the
 * stored products, and hide drops them.
 */
package app.screens;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopScreen implements Screen {

    /**
     * Set to true only by markLoaded; the back key resets both flags to false.
     */
    public boolean loaded = false;
    public boolean refreshing = false;
    public Screen previousScreen;

    Table listTable;

    MainGame game;

    ScrollPane scrollPane;

    Label loadingLabel;

    /**
     * Kept so that resize can rebuild the list; null before showProducts and again after hide, and
     * in those states resize builds nothing.
     */
    JSONArray products;

    // для подарков
    JSONArray links;
    boolean hasLinks = false;

    /**
     * Taken from the first product's currency code; together with hasLinks it chooses the gift
     * layout.
     */
    boolean priceInRubles = false;

    public ShopScreen() {
        game = (MainGame) Gdx.app.getApplicationListener();
        // Captured at construction and refreshed in hide.
        previousScreen = game.previousScreen;
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        Gdx.graphics.setContinuousRendering(false);
        // Rendering is non-continuous, so one frame is requested explicitly to draw the new stage.
        Gdx.graphics.requestRendering();
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();

                    // The loaded and refreshing flags are cleared after the screen is closed, so
                    // the next visit starts fresh.
                    game.closeScreen(ShopScreen.this);

                    loaded = false;
                    refreshing = false;
                }
                return super.keyDown(keyCode);
            }
        };

        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());

        // The bottom bar is left out while the controller marks it hidden, but resize still
        // resizes it.
        if (!game.getController().bottomBarHidden) game.stage.addActor(game.getController().getBottomBar());

        game.getController().getBanner().prepare();
        game.getController().getBanner().refresh();
        game.stage.addActor(game.getController().getBanner());

        loadingLabel = new Label(game.getLocalization().get("Loading"), game.getController().getWhiteStyle());
        loadingLabel.setFontScale(game.getController().getZoom() * 0.2f);
        loadingLabel.setPosition((game.getController().getWidth() - loadingLabel.getMinWidth()) * 0.5f, (game.getController().getHeight() - loadingLabel.getMinHeight()) * 0.5f);
        game.stage.addActor(loadingLabel);
        loadingLabel.setVisible(true);

        // The table and scroll pane are created here but only added to the stage by the list
        // builders, so showProducts must not run before show().
        listTable = new Table();

        scrollPane = new ScrollPane(listTable);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);

        // Products arrive asynchronously through showProducts; until then only the loading label
        // is visible.
        game.getPlatformHost().loadProducts();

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
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        // The banner is sized with twice the bottom bar's height.
        game.getController().getBanner().resizeBanner(width, 2 * game.getController().getBottomBar().getHeight(), height);
        loadingLabel.setPosition((width - loadingLabel.getMinWidth()) * 0.5f, (height - loadingLabel.getMinHeight()) * 0.5f);
        // Same choice as in showProducts; the builders remove the scroll pane from the stage
        // first, so re-adding it here does not create a second copy.
        if (hasLinks && priceInRubles) {
            if (links != null && products != null)
                game.stage.addActor(buildGiftList(width, height, products));
        } else {
            if (products != null) {
                game.stage.addActor(buildShopList(width, height, products));
            }
        }
        // Keeps the reconnect panel above the newly added list.
        game.reconnectPanel.toFront();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // addActor puts an actor on top, so the background and overlay are re-added and pushed
        // back to z-index 0 and 1.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);

        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void hide() {
        previousScreen = game.previousScreen;
        game.getPlatformHost().closeShop();
        // Clearing the products keeps a later resize from rebuilding a list on the cleared stage.
        products = null;
        game.stage.clear();
    }

    @Override
    public void dispose() {

    }

    public void markLoaded() {
        loaded = true;
    }

    public void requestRefresh() {
        refreshing = true;
    }

    /**
     * Expects productsList to be non-null. Example: if setLinks was called and item 0 has
     * price_currency_code "RUB", the gift layout is built; if its code is "USD", the shop layout
     * is.
     */
    public void showProducts(JSONArray productsList) {
        loadingLabel.setVisible(false);
        products = productsList;
        // An empty list leaves priceInRubles at its previous value and builds an empty table.
        if (productsList.length() > 0) {
            priceInRubles = "RUB".equals(productsList.optJSONObject(0).optString("price_currency_code"));
        }
        if (hasLinks && links != null && priceInRubles) {
            game.stage.addActor(buildGiftList(game.getController().getWidth(), game.getController().getHeight(), productsList));
        } else {
            game.stage.addActor(buildShopList(game.getController().getWidth(), game.getController().getHeight(), productsList));
        }
        game.reconnectPanel.toFront();
        Gdx.graphics.requestRendering();
    }

    /**
     * Rebuilds the plain shop list in place. The pane is removed and the table emptied first, so
     * repeated calls replace the rows instead of stacking them. The pane sits just above the
     * bottom bar and is as tall as the screen minus the reserved height.
     */
    private ScrollPane buildShopList(float width, float height, JSONArray productsList) {
        scrollPane.remove();
        listTable.clear();

        scrollPane.setSize(width, height - game.getController().getReservedHeight());
        scrollPane.setPosition(0, game.getController().getBottomBar().getHeight());

        listTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        listTable.top();

        // Rows are 12.5% of originX on phones and 8% on tablets; with originX 1000 that gives 125
        // or 80 pixels.
        float rowHeight = 0.125f * game.getController().getOriginX();
        if (game.getPlatformHost().isTablet()) rowHeight = 0.08f * game.getController().getOriginX();

        for (int i = 0; i < productsList.length(); i++) {

            final JSONObject item = productsList.optJSONObject(i);

            Group row = new Group();
            row.setSize(width, rowHeight);

            // A full-row highlight, shown only while the row is pressed.
            final Image image = new Image(game.getController().getDrawable());
            image.setSize(width, rowHeight);
            image.setVisible(false);
            row.addActor(image);

            Image button = new Image(game.getController().getAtlas4444().findRegion("button_shop"));
            // A square of half the row height, 0.6 row heights from the right edge and 0.25 up, so
            // it is centred vertically.
            button.setSize(rowHeight * 0.5f, rowHeight * 0.5f);
            button.setPosition(row.getWidth() - rowHeight * 0.6f, rowHeight * 0.25f);
            row.addActor(button);

            Image coinIcon = new Image(game.getController().getAtlas4444().findRegion("coin"));
            float coinSize = 0.8f * rowHeight;
            coinIcon.setSize(coinSize, coinSize);
            // The coin icon's right edge sits at 0.4 × originY; the coin count label below ends
            // exactly where the icon begins.
            coinIcon.setPosition(game.getController().getOriginY() * 0.4f - coinSize, 0.1f * rowHeight);

            row.addActor(coinIcon);

            Label labelFor = new Label(game.getLocalization().get("For") + " ", game.getController().getWhiteStyle());
            labelFor.setFontScale(game.getController().getZoom() * 0.2f);
            labelFor.setPosition(coinIcon.getRight(), (row.getHeight() - labelFor.getHeight()) * 0.5f);
            row.addActor(labelFor);

            // The ruble sign is replaced by the text " руб." so the price shows without that
            // glyph.
            Label labelMoney = new Label(item.optString("price").replaceAll("₽", " руб."), game.getController().getWhiteStyle());
            labelMoney.setFontScale(game.getController().getZoom() * 0.2f);
            labelMoney.setAlignment(Align.left);
            labelMoney.setPosition(coinIcon.getRight() + labelFor.getMinWidth(), (row.getHeight() - labelMoney.getHeight()) * 0.5f);
            row.addActor(labelMoney);

            // Keeps only the digits of the title and parses them, so "1 000 coins" becomes 1000
            // before formatting; a title without digits, or with too many, makes parseInt throw.
            Label labelCoins = new Label(game.formatNumber(String.valueOf(Integer.parseInt(item.optString("title").replaceAll("[\\D]", "")))), game.getController().getWhiteStyle());
            labelCoins.setFontScale(game.getController().getZoom() * 0.2f);
            labelCoins.setWidth(game.getController().getOriginY() * 0.4f - coinSize);
            labelCoins.setPosition(0, (row.getHeight() - labelCoins.getHeight()) * 0.5f);
            labelCoins.setAlignment(Align.right);
            row.addActor(labelCoins);

            Image line = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
            line.setWidth(row.getWidth());
            line.setPosition(0, 0);
            row.addActor(line);

            // The last row gets no bottom delimiter.
            if (i == productsList.length() - 1) line.setVisible(false);

            row.setName(item.optString("productId"));

            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                    // The purchase uses the productId captured for this row, which is also stored
                    // as the row's name.
                    game.getPlatformHost().purchase(item.optString("productId"));
                }
            });

            // A capture listener so the highlight reacts to a press even when it starts on a child
            // image; returning true makes the row receive the matching touchUp.
            row.addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    image.setVisible(true);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    image.setVisible(false);
                }
            });

            listTable.add(row).colspan(1);
            listTable.row();
        }

        return scrollPane;
    }

    /**
     * Builds the gift layout: each row has two buttons. googleBtnGroup starts a platform purchase
     * on click. roboBtnGroup opens the link whose quantity matches the pack. Like buildShopList,
     * it removes and clears before rebuilding. Rows themselves have no click handler, and the
     * highlight image is never shown.
     */
    private ScrollPane buildGiftList(float width, float height, JSONArray productsList) {
        scrollPane.remove();
        listTable.clear();

        scrollPane.setSize(width, height - game.getController().getReservedHeight());
        scrollPane.setPosition(0, game.getController().getBottomBar().getHeight());

        listTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        listTable.top();

        // The row height is 8% of originX on both phones and tablets.
        float rowHeight = 0.08f * game.getController().getOriginX();
        if (game.getPlatformHost().isTablet()) rowHeight = 0.08f * game.getController().getOriginX();

        for (int i = 0; i < productsList.length(); i++) {

            final JSONObject item = productsList.optJSONObject(i);

            Group row = new Group();
            row.setSize(width, rowHeight);

            Image image = new Image(game.getController().getDrawable());
            image.setSize(width, rowHeight);
            image.setVisible(false);
            row.addActor(image);

            Group googleBtnGroup = new Group();
            // Right-aligned with a 2% margin: with width 1000 and originY 1000 the group is 200
            // wide and starts at x = 780.
            googleBtnGroup.setBounds(0.98f * width - game.getController().getOriginY() * 0.2f, 0, game.getController().getOriginY() * 0.2f, rowHeight);

            Image googleBtnBg = new Image(game.getController().getAtlas4444().findRegion("button"));
            googleBtnBg.setSize(googleBtnGroup.getWidth(), 0.6f * rowHeight);
            googleBtnBg.setY((googleBtnGroup.getHeight() - googleBtnBg.getHeight()) * 0.5f);
            googleBtnGroup.addActor(googleBtnBg);

            Image googleBtnLogo = new Image(game.getController().getAtlas4444().findRegion("google-play-button"));
            // The logo is 90% of the background height, with its width kept in the texture's
            // aspect ratio, and centred in the group.
            googleBtnLogo.setSize(googleBtnBg.getHeight() * 0.9f * googleBtnLogo.getWidth() / googleBtnLogo.getHeight(), googleBtnBg.getHeight() * 0.9f);
            googleBtnLogo.setPosition((googleBtnGroup.getWidth() - googleBtnLogo.getWidth()) * 0.5f, (googleBtnGroup.getHeight() - googleBtnLogo.getHeight()) * 0.5f);
            googleBtnGroup.addActor(googleBtnLogo);

            googleBtnGroup.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                    game.getPlatformHost().purchase(item.optString("productId"));
                }
            });

            row.addActor(googleBtnGroup);

            Group roboBtnGroup = new Group();
            // Placed one button width plus a 2% gap to the left: continuing the example, x = 780 −
            // 200 − 20 = 560.
            roboBtnGroup.setBounds(googleBtnGroup.getX() - googleBtnGroup.getWidth() - 0.02f * width, 0, googleBtnGroup.getWidth(), googleBtnGroup.getHeight());

            Image roboBtnBg = new Image(game.getController().getAtlas4444().findRegion("button"));
            roboBtnBg.setSize(googleBtnBg.getWidth(), googleBtnBg.getHeight());
            roboBtnBg.setY((roboBtnGroup.getHeight() - roboBtnBg.getHeight()) * 0.5f);
            roboBtnGroup.addActor(roboBtnBg);

            Image roboBtnLogo = new Image(game.getController().getAtlas4444().findRegion("robo-button"));
            roboBtnLogo.setSize(roboBtnBg.getHeight() * 0.9f * roboBtnLogo.getWidth() / roboBtnLogo.getHeight(), roboBtnBg.getHeight() * 0.9f);
            roboBtnLogo.setPosition((roboBtnGroup.getWidth() - roboBtnLogo.getWidth()) * 0.5f, (roboBtnGroup.getHeight() - roboBtnLogo.getHeight()) * 0.5f);
            roboBtnGroup.addActor(roboBtnLogo);

            // Parsed from the same digits as the coin label, and used to find this pack's link.
            int quantity = Integer.parseInt(item.optString("title").replaceAll("[\\D]", ""));

            String tempLink = "";
            // Every entry is scanned and the last one whose quantity matches wins; with no match
            // the link stays empty.
            for (int j = 0; j < links.length(); j++) {
                JSONObject linkItem = links.optJSONObject(j);
                if (linkItem.optInt("quantity") == quantity) {
                    tempLink = linkItem.optString("link");
                }
            }

            final String finalLink = tempLink;

            // Acts on press rather than release. An empty link shows an error toast instead of
            // opening anything.
            roboBtnGroup.addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (!finalLink.isEmpty()) {
                        if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                        game.getPlatformHost().openUrl(finalLink);
                    } else {
                        game.getPlatformHost().showToast(game.getLocalization().get("Error system"), false);
                    }
                    return true;
                }
            });

            row.addActor(roboBtnGroup);

            Image coinIcon = new Image(game.getController().getAtlas4444().findRegion("coin"));
            float coinSize = 0.8f * rowHeight;
            coinIcon.setSize(coinSize, coinSize);
            coinIcon.setPosition(game.getController().getOriginY() * 0.3f - coinSize, 0.1f * rowHeight);
            row.addActor(coinIcon);

            // Unlike the shop layout, the price starts right after the coin icon, with no "For"
            // label in front.
            ScaledLabel labelMoney = new ScaledLabel(item.optString("price").replaceAll("₽", " руб."), game.getController().getWhiteStyle(), 0.16f, Touchable.disabled, width * 0.25f, rowHeight, Align.left, coinIcon.getRight(), 0);
            row.addActor(labelMoney);

            // Right-aligned in the strip left of the coin icon, which here ends at 0.3 × originY.
            ScaledLabel labelCoins = new ScaledLabel(game.formatNumber(String.valueOf(Integer.parseInt(item.optString("title").replaceAll("[\\D]", "")))), game.getController().getWhiteStyle(), 0.16f, Touchable.disabled, game.getController().getOriginY() * 0.3f - coinSize, rowHeight, Align.right, 0, 0);
            row.addActor(labelCoins);

            Image line = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
            line.setWidth(row.getWidth());
            line.setPosition(0, 0);
            row.addActor(line);

            if (i == productsList.length() - 1) line.setVisible(false);

            row.setName(item.optString("productId"));
            listTable.add(row);
            listTable.row();
        }
        return scrollPane;
    }

    /**
     * Only stores the links and marks them present; the current list is not rebuilt until the next
     * showProducts or resize.
     */
    public void setLinks(JSONArray linksArray) {
        hasLinks = true;
        links = linksArray;
    }
}
