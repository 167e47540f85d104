/*
 * Shows a panel listing one collection's cards, four per row, so cards can be given to another
 * user. The full-screen group catches every tap: a tap outside the panel, or on the cancel icon,
 * removes the dialog and disposes the card atlas. That atlas is assigned only in populateCards,
 * which the constructor calls. A card is bright and shows its count when coll holds its id, and
 * faint otherwise. Taps on cards send a gift_coll_item request only when the shown userId is not
 * the local player's id.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

import com.pelmelin.MainGame;

public class GiftDialog extends Group {

    MainGame game;

    Image background;
    Group panel;
    ScrollPane scrollPane;
    Table cardTable;
    Image scrollDownArrow;
    Image scrollUpArrow;
    TextureAtlas atlas;

    public GiftDialog(float x, float y, float width, float height, final String collection, final JSONObject coll, final long userId) {

        // Cast requires the running application listener to be MainGame.
        game = (MainGame) Gdx.app.getApplicationListener();

        // Covers the whole screen, not just the panel, so taps outside the panel still reach this
        // group's listener and can close it.
        setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());

        panel = new Group();
        panel.setBounds(x, y, width, height);

        // A nine-patch, so the overlay stretches to any panel size without distorting its borders.
        background = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        background.setSize(width, height);

        cardTable = new Table();
        scrollPane = new ScrollPane(cardTable);
        scrollPane.setSmoothScrolling(true);
        // First flag turns off horizontal scrolling; vertical scrolling stays on for the card
        // rows.
        scrollPane.setScrollingDisabled(true, false);
        // A 65-unit margin on every side: a 1000×800 background gives an 870×670 viewport at (65,
        // 65).
        scrollPane.setSize(background.getWidth() - 130.0f, background.getHeight() - 130.0f);
        scrollPane.setPosition(65.0f, 65.0f);
        cardTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());

        panel.addActor(background);
        panel.addActor(scrollPane);

        addActor(panel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Gdx.input y counts from the top, so it is flipped with the controller height
                // before being compared with the panel's bottom-up edges; any edge exceeded means
                // the tap is outside.
                if (Gdx.input.getX() < panel.getX() || Gdx.input.getX() > panel.getRight() || game.getController().getHeight() - Gdx.input.getY() < panel.getY() || game.getController().getHeight() -Gdx.input.getY() > panel.getTop()) {
                    remove();
                    // Disposed after removal, as no actor of this dialog draws from it afterwards.
                    atlas.dispose();
                }
            }
        });

        // Normal and pressed looks, swapped by the touch listener below.
        final Drawable cancelDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
        final Drawable pressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
        final Image cancelIcon = new Image(cancelDrawable);
        // Square at 7% of the panel width, 40 units in from the top-left: width 1000 gives a
        // 70-unit icon at y = height − 110.
        cancelIcon.setSize(background.getWidth()*0.07f, background.getWidth()*0.07f);
        cancelIcon.setPosition(40, panel.getHeight() - background.getWidth()*0.07f - 40.0f);
        cancelIcon.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                cancelIcon.setDrawable(pressedDrawable);
                // Returning true claims the touch so touchUp arrives and the normal look is
                // restored.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                cancelIcon.setDrawable(cancelDrawable);
            }
        });
        cancelIcon.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                remove();
                atlas.dispose();
            }
        });
        panel.addActor(cancelIcon);

        // Needs panel and cardTable already built, since card width comes from the panel width.
        populateCards(collection, coll, userId);

        scrollDownArrow = new Image(game.getController().getAtlas4444().findRegion("scroll_down"));
        // Fixed 30-unit height, width scaled to keep the region's aspect: a 60×40 region becomes
        // 45×30.
        scrollDownArrow.setSize(scrollDownArrow.getWidth() * 30.0f / scrollDownArrow.getHeight(), 30.0f);
        // Centred horizontally under the scroll viewport, 35 units from the bottom.
        scrollDownArrow.setPosition(scrollPane.getX() + (scrollPane.getWidth() - scrollDownArrow.getWidth()) * 0.50f, 35.0f);
        panel.addActor(scrollDownArrow);

        scrollUpArrow = new Image(game.getController().getAtlas4444().findRegion("scroll_up"));
        // Same x and size as the down arrow, placed 65 units below the panel's top.
        scrollUpArrow.setBounds(scrollDownArrow.getX(), background.getHeight() - 65.0f, scrollDownArrow.getWidth(), scrollDownArrow.getHeight());
        panel.addActor(scrollUpArrow);
    }

    public void populateCards(final String collection, final JSONObject coll, final long userId) {

        // One atlas per collection name; this dialog owns it and disposes it on close.
        atlas = new TextureAtlas("packs/small_textures/cards_" + collection + ".pack");

        Image templateImg = new Image(atlas.findRegion("shirt_standard"));
        // Four cards take 80% of the panel width: a 1000-wide panel gives 200 per card, and a
        // 100×150 card back makes each card 300 tall.
        float origWidth = panel.getWidth()*0.8f/4.0f;
        float cardHeight = templateImg.getHeight()*origWidth/templateImg.getWidth();

        //Rows of four cards, from the last row down to the first
        for (int i = 12; i > -1; i--) {
            for (int k = 0; k < 4; k++) {

                Group cardGroup = new Group();
                cardGroup.setSize(origWidth, cardHeight);

                //Getting card name
                final int cardId = k + i*4;
                String cardName = "c";
                // Pads to two digits: id 5 gives "c05", id 12 gives "c12".
                if (cardId > 9) {
                    cardName += cardId;
                } else {
                    cardName += "0" + cardId;
                }
                Image cardImg = new Image(atlas.findRegion(cardName));
                cardImg.setName(cardName);
                cardImg.setBounds(0,0,origWidth, cardHeight);

                ScaledLabel countShadow;
                ScaledLabel count;

                // Collection keys are card ids written as strings.
                if (coll.has("" + cardId)) {
                    cardImg.setColor(Color.WHITE);

                    // Black copy offset 3 units right and down, added before the white one so it
                    // shows as a shadow.
                    countShadow = new ScaledLabel("" + coll.optInt("" + cardId), game.getController().getBlackStyle(), 0.2f, Touchable.disabled, cardImg.getWidth(), cardImg.getHeight(), Align.bottom, cardImg.getX() + 3, cardImg.getY() - cardImg.getHeight()*0.05f - 3);

                    count = new ScaledLabel("" + coll.optInt("" + cardId), game.getController().getWhiteStyle(), 0.2f, Touchable.disabled, cardImg.getWidth(), cardImg.getHeight(), Align.bottom, cardImg.getX(), cardImg.getY() - cardImg.getHeight()*0.05f);
                } else {
                    // Cards not in the collection stay in the grid at 10% opacity.
                    cardImg.setColor(new Color(1.0f, 1.0f, 1.0f, 0.1f));

                    countShadow = new ScaledLabel("" + coll.optInt("0"), game.getController().getBlackStyle(), 0.2f, Touchable.disabled, cardImg.getWidth(), cardImg.getHeight(), Align.bottom, cardImg.getX() + 3, cardImg.getY() - cardImg.getHeight()*0.05f - 3);

                    count = new ScaledLabel("" + coll.optInt("0"), game.getController().getWhiteStyle(), 0.2f, Touchable.disabled, cardImg.getWidth(), cardImg.getHeight(), Align.bottom, cardImg.getX(), cardImg.getY() - cardImg.getHeight()*0.05f);

                    // Labels are still added but hidden, so every cell has the same children.
                    countShadow.setVisible(false);
                    count.setVisible(false);
                }

                // No gift handler is attached when the dialog shows the local player's own
                // collection.
                if (userId != game.getServerConnector().userId) {
                    cardGroup.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            try {
                                // Only spare copies are sent, so one copy always stays: a count
                                // above 1 sends the gift, exactly 1 shows a toast, and 0 or a
                                // missing id does nothing.
                                if (coll.optInt("" + cardId) > 1) {
                                    JSONObject opt = new JSONObject();
                                    opt.put("coll_id", collection);
                                    opt.put("item_id", cardId);
                                    opt.put("to_id", userId);
                                    game.getServerConnector().send("gift_coll_item", opt);
                                } else if (coll.optInt("" + cardId) == 1) {
                                    game.getPlatformHost().showToast(game.getLocalization().get("Last element"), false);
                                }
                            } catch (Throwable t) {
                                // rethrow never returns, so the outer throw only ends the
                                // statement; any Throwable from building or sending the request
                                // leaves clicked as it is.
                                throw GiftDialog.<RuntimeException>rethrow(t);
                            }
                        }
                    });
                }

                cardGroup.addActor(cardImg);
                cardGroup.addActor(countShadow);
                cardGroup.addActor(count);

                cardTable.add(cardGroup);
            }
            // Ends the current table row after its four cells.
            cardTable.row();
        }
    }

    // Passes any throwable on unchanged without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, this cast performs no type check, so checked exceptions pass
        // without being declared.
        throw (T) thrown;
    }

    /**
     * Called with new screen sizes: the group fills them and the panel is centred, e.g. width 1280
     * and panel 1000 give x = 140.
     */
    public void resizeAndCenter(float width, float height) {
        setSize(width, height);
        panel.setPosition((width - panel.getWidth())*0.5f, (height - panel.getHeight())*0.5f);
    }
}
