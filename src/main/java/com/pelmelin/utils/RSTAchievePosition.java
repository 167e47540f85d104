/*
 * Builds one row of an achievement list as a scene2d group with these parts: an icon, a spinning
 * placeholder, name and description labels, a choice button and a pressed overlay. The constructor
 * sizes every child from the row height, which is 10% of the controller height. It then sets the
 * row's state by testing the achievement's bit mask against the item and selected mask arrays on
 * the shared achievements screen. refreshState repeats that test after those arrays change.
 * Touching the icon fills and shows the shared view-helper panel, and a click right of the icon on
 * an obtained achievement sends "achieve_select" to the server.
 */
package com.pelmelin.utils;

import app.widgets.AchievePanel;
import app.widgets.ScaledLabel;
import com.pelmelin.MainGame;
import model.AchieveData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSTAchievePosition extends Group {
/*****************************************************************************
*
* Row in achieves list
*
*****************************************************************************/

    enum ACHIEVE_STATE {
        // та облась на которую можно нажать что бы выбрать ачивку - нет такой ачивки, она не получена
        NOT_AVAILABLE,
        // такая ачивка доступна, но не выбрана
        AVAILABLE,
        // такая ачивка выбрана
        SELECTED
    }

    MainGame game;

    AchieveData achieve;
    /**
     * pressedOverlay covers the whole row and is shown only while a touch that began right of the
     * icon is held down.
     */
    Image pressedOverlay, icon, progressImage, choiceButton;
    public Image delimiter;
    ScaledLabel nameLabel, descLabel;

    /**
     * normalDrawable shows an obtained, unselected achievement and pressedDrawable a selected or
     * currently pressed one; both are built once and swapped on choiceButton.
     */
    Drawable normalDrawable, pressedDrawable;

    // Textures currently shown in the shared panel's frame and achieveFrame.
    private static Texture panelFrameTexture, panelAchieveFrameTexture;

    /**
     * The state is set by the mask tests in the constructor and in refreshState. The touch
     * handlers only read it, so press feedback and sending the selection happen only in AVAILABLE.
     */
    ACHIEVE_STATE state;

    public RSTAchievePosition(final AchieveData achieve, long registerDate) {
        game = (MainGame)Gdx.app.getApplicationListener();
        this.achieve = achieve;


        // The row spans the full controller width and is one tenth of its height; every child
        // below is positioned in fractions of this height, so the size must be set first.
        setSize(game.getController().getWidth(), game.getController().getHeight() * 0.1f);

        pressedOverlay = new Image(game.getController().getDrawable());
        pressedOverlay.setSize(getWidth(), getHeight());
        pressedOverlay.setVisible(false);
        addActor(pressedOverlay);

        // The delimiter keeps its default y of 0, so it draws along the bottom edge of the row; it
        // is public so the list owner can reach it.
        delimiter = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        delimiter.setWidth(getWidth());
        addActor(delimiter);

        // The icon starts with a generic atlas region and stays hidden unless the per-achievement
        // icon.png loads. It fills 90% of the row height with a 5% margin; at a height of 100 it
        // gets bounds (5, 5, 90, 90).
        icon = new Image(game.getController().getAtlas8888().findRegion("win_pts_100_small"));
        icon.setBounds(getHeight() * 0.05f, getHeight() * 0.05f, getHeight() * 0.9f, getHeight() * 0.9f);
        icon.setVisible(false);
        try {
            // The texture is created with mipmaps, which the MipMap minifying filter on the next
            // line needs. A missing file throws, the exception is swallowed, and the icon stays
            // hidden.
            Texture t = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + achieve.id + "/icon.png"), true);
            t.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            icon.setDrawable(new TextureRegionDrawable(new TextureRegion(t)));
            icon.setVisible(true);
        } catch (Exception ignored) {}
        // Touching the icon rebuilds the shared panel from the achievements screen's current
        // fields rather than from this row's data. The only exception is the asset frame, which is
        // looked up by this row's achievement id. The panel is added to the stage at the end.
        icon.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // отображение панельки

                // сброс параметров
                game.getController().getViewHelper().resetPanel();

                game.getController().getViewHelper().dimmer.setVisible(false);

                // сет данных

                // set the title
                game.getController().getViewHelper().setTitle(game.achievementsScreen.title);

                // set the player's name as the subtitle
                game.getController().getViewHelper().setSubtitle(game.getServerConnector().playerName);

                // apply actor fields
                game.getController().getViewHelper().applyState(game.achievementsScreen.achieveKey);

                // icon frame
                try {
                    // The new frame texture is assigned first and the previously stored one is
                    // disposed afterwards. If loading throws, the old texture stays both on the
                    // panel and in the static field.
                    Texture t = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + game.achievementsScreen.themeName + "/frame.png"), true);
                    t.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    game.getController().getViewHelper().frame.setDrawable(new TextureRegionDrawable(new TextureRegion(t)));
                    game.getController().getViewHelper().frame.setVisible(true);
                    if (panelFrameTexture != null) panelFrameTexture.dispose();
                    panelFrameTexture = t;
                } catch (Exception ignored) {}

                // assets "frames"
                try {
                    // The same replace-then-dispose order is used for the achievement frame, which
                    // is looked up by this row's id instead of the theme name.
                    Texture t = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + achieve.id + "/frame.png"), true);
                    t.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    game.getController().getViewHelper().achieveFrame.setDrawable(new TextureRegionDrawable(new TextureRegion(t)));
                    game.getController().getViewHelper().achieveFrame.setVisible(true);
                    if (panelAchieveFrameTexture != null) panelAchieveFrameTexture.dispose();
                    panelAchieveFrameTexture = t;
                } catch (Exception ignored) {}

                //текущие и максимальные очки, шаг
                game.getController().getViewHelper().setAchieveInfo(
                        game.achievementsScreen.currentValue,
                        game.achievementsScreen.maxValue,
                        game.achievementsScreen.step,
                        game.achievementsScreen.minValue,
                        game.achievementsScreen.unit,
                        game.achievementsScreen.achieveKey
                );

                // теперь нужно собрать все доступные ассеты
                JSONArray skins = new JSONArray();
                // For each of the smile, shirt and frame categories, an entry's id is added to
                // skins when every bit of its "mask" is set in the unlockedMasks value at its
                // "index". For example, mask 6 with unlocked 7 passes (6 & 7 = 6), but with
                // unlocked 5 it fails (6 & 5 = 4). The loops start at index 1, so entry 0 of each
                // array is never added. Any exception abandons the remaining categories, but the
                // ids already collected stay.
                try {
                    if (game.achievementsScreen.assets.has("smile")) {
                        JSONArray skinArray = game.achievementsScreen.assets.optJSONArray("smile");
                        if (skinArray.length() > 0) {
                            for (int i = 1; i < skinArray.length(); i ++) {
                                if ((skinArray.optJSONObject(i).optInt("mask") & game.achievementsScreen.unlockedMasks.optInt(skinArray.optJSONObject(i).optInt("index"))) ==
                                        skinArray.optJSONObject(i).optInt("mask")) {
                                    skins.put(skinArray.optJSONObject(i).optString("id"));
                                }
                            }
                        }
                    }

                    if (game.achievementsScreen.assets.has("shirt")) {
                        JSONArray feedArray = game.achievementsScreen.assets.optJSONArray("shirt");
                        if (feedArray.length() > 0) {
                            for (int i = 1; i < feedArray.length(); i ++) {
                                if ((feedArray.optJSONObject(i).optInt("mask") & game.achievementsScreen.unlockedMasks.optInt(feedArray.optJSONObject(i).optInt("index"))) ==
                                        feedArray.optJSONObject(i).optInt("mask")) {
                                    skins.put(feedArray.optJSONObject(i).optString("id"));
                                }
                            }
                        }
                    }

                    if (game.achievementsScreen.assets.has("frame")) {
                        JSONArray frameArray = game.achievementsScreen.assets.optJSONArray("frame");
                        if (frameArray.length() > 0) {
                            for (int i = 1; i < frameArray.length(); i ++) {
                                if ((frameArray.optJSONObject(i).optInt("mask") & game.achievementsScreen.unlockedMasks.optInt(frameArray.optJSONObject(i).optInt("index"))) ==
                                        frameArray.optJSONObject(i).optInt("mask")) {
                                    skins.put(frameArray.optJSONObject(i).optString("id"));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) { }

                // Items use the same all-bits mask test as the categories above, but against
                // itemMasks instead of unlockedMasks.
                JSONArray items = new JSONArray();
                try {
                    if (game.achievementsScreen.assets.has("items")) {
                        JSONArray itemArray = game.achievementsScreen.assets.optJSONArray("items");
                        if (itemArray.length() > 0) {
                            for (int i = 1; i < itemArray.length(); i ++) {
                                if ((itemArray.optJSONObject(i).optInt("mask") & game.achievementsScreen.itemMasks.optInt(itemArray.optJSONObject(i).optInt("index"))) ==
                                        itemArray.optJSONObject(i).optInt("mask")) {
                                    items.put(itemArray.optJSONObject(i).optString("id"));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) { }

                game.getController().getViewHelper().setAssets(items, skins, null);

                // теперь варианты цветов
                game.getController().getViewHelper().setColors(
                    game.achievementsScreen.progressValue,
                    game.achievementsScreen.progressMax,
                    game.achievementsScreen.progressStep
                );

                // а теперь нужно поставить все необходимые флаги и кнопки
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                // The selected mark is shown only when the start date is strictly later than the
                // end date. If either string fails to parse, the trace is printed and the mark's
                // visibility is left as it was before.
                try {
                    Date startDate = dateFormat.parse(game.achievementsScreen.startDate);
                    Date endDate = dateFormat.parse(game.achievementsScreen.endDate);

                    if (startDate.after(endDate)) {
                        game.getController().getViewHelper().selectedMark.setVisible(true);
                    } else {
                        game.getController().getViewHelper().selectedMark.setVisible(false);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // отображение
                game.stage.addActor(game.getController().getViewHelper());
                return true;
            }
        });
        addActor(icon);

        // The placeholder is centred on the icon at 30% of its size. Its origin is set to its
        // centre so that it spins in place.
        progressImage = new Image(game.getController().getAtlas4444().findRegion("progress"));
        progressImage.setBounds(
                icon.getX() + icon.getWidth() * 0.35f, icon.getY() + icon.getHeight() * 0.35f,
                icon.getWidth() * 0.3f, icon.getHeight() * 0.3f
        );
        addActor(progressImage);
        progressImage.setOrigin(progressImage.getWidth() * 0.5f, progressImage.getHeight() * 0.5f);
        // A rotation to 432000 degrees over 1200 seconds is 360 degrees per second, which is one
        // full turn each second.
        progressImage.addAction(Actions.rotateTo(36000 * 12, 1200));
        // This depends on the icon load above having already run: the spinner is shown only when
        // the per-achievement icon failed to load.
        if (icon.isVisible()) {
            progressImage.setVisible(false);
        }
        // The toast appears only while the spinner is visible. It uses the localized "Update 101"
        // string.
        progressImage.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (progressImage.isVisible()) {
                    game.getPlatformHost().showToast(game.getLocalization().get("Update 101"), false);
                }
                return true;
            }
        });

        // The button is a square 0.4 of the row height, centred vertically between 0.3h and 0.7h.
        // Its right edge sits 0.2h from the row's right side.
        choiceButton = new Image(game.getController().getAtlas4444().findRegion("button_choise"));
        choiceButton.setBounds(
                getWidth() - getHeight() * 0.6f, getHeight() * 0.3f,
                getHeight() * 0.4f, getHeight() * 0.4f
        );
        addActor(choiceButton);

        // The name label fills the horizontal gap between the icon's right edge and the choice
        // button, in the upper part of the row.
        nameLabel = new ScaledLabel(
                achieve.name,
                game.getController().getWhiteStyle(),
                game.getController().getZoom(),
                Touchable.disabled,
                choiceButton.getX() - icon.getRight(),
                getHeight() * 0.6f,
                12,
                icon.getRight(), getHeight() * 0.4f
        );
        // A name that is too wide is shrunk by the ratio of available width to needed width. For
        // example, with a width of 200 and a minimum width of 250, the scale becomes 0.8 of the
        // current one.
        if (nameLabel.getMinWidth() > nameLabel.getWidth()) {
            nameLabel.setFontScale(
                    nameLabel.getFontScaleX() *
                            (nameLabel.getWidth() / nameLabel.getMinWidth())
            );
            // If that shrink leaves the text shorter than 14 units, the scale is raised back so
            // the height reaches 14 (a height of 10 gives a factor of 1.4). Ellipsis then
            // truncates the text that no longer fits.
            if (nameLabel.getMinHeight() < 14) {
                nameLabel.setFontScale(
                        nameLabel.getFontScaleX() *
                                (14 / nameLabel.getMinHeight())
                );
                nameLabel.setEllipsis(true);
            }
        }

        addActor(nameLabel);

        descLabel = new ScaledLabel(
                achieve.description,
                game.getController().getWhiteSecondaryStyle(),
                0.09f,
                Touchable.disabled,
                getWidth() - choiceButton.getWidth() - icon.getRight(),
                getHeight() * 0.3f,
                10,
                icon.getRight(),
                0
        );
        // The description wraps inside the width from the icon's right edge to the row width minus
        // the button width.
        descLabel.setWrap(true);
        addActor(descLabel);

        normalDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_choise"));
        pressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_choise_press"));

        // The row starts as not obtained and half transparent. The two mask tests below can then
        // upgrade it; refreshState repeats this same sequence.
        choiceButton.setVisible(false);
        state = ACHIEVE_STATE.NOT_AVAILABLE;
        addAction(Actions.alpha(0.5f));

        // если ачивка получена
        if ((achieve.mask &
                game.achievementsScreen.itemMasks.optInt(achieve.index)) == achieve.mask) {
            choiceButton.setDrawable(normalDrawable);
            choiceButton.setVisible(true);
            state = ACHIEVE_STATE.AVAILABLE;
            addAction(Actions.alpha(1f));
        }

        // если ачивка выбрана
        if ((achieve.mask &
                game.achievementsScreen.selectedMasks.optInt(achieve.index)) == achieve.mask) {
            choiceButton.setDrawable(pressedDrawable);
            choiceButton.setVisible(true);
            state = ACHIEVE_STATE.SELECTED;
            addAction(Actions.alpha(1f));
        }

        // Touches on the icon area are ignored here so that they only open the panel. Returning
        // true from touchDown makes the row receive the matching touchUp, which hides the overlay
        // and restores the normal drawable.
        addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x > icon.getRight()) {
                    pressedOverlay.setVisible(true);
                    if (state.equals(ACHIEVE_STATE.AVAILABLE)) {
                        choiceButton.setDrawable(pressedDrawable);
                    }
                }

                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressedOverlay.setVisible(false);
                if (state.equals(ACHIEVE_STATE.AVAILABLE)) {
                    choiceButton.setDrawable(normalDrawable);
                }
            }
        });
        // A click is sent only from AVAILABLE. A selected row does nothing on click, and its state
        // changes only when refreshState runs after the masks are updated.
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (x > icon.getRight()) {
                    if (state.equals(ACHIEVE_STATE.AVAILABLE)) {
                        // send the selection event
                        try {
                            JSONObject data = new JSONObject();
                            data.put("id", achieve.id);
                            game.getServerConnector().send("achieve_select", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /* updates state items according to achieve mask */
    public void refreshState() {
        // This resets the row to not obtained and half transparent, then reapplies the same two
        // mask tests as the constructor, with the selected test still overriding the obtained one.
        choiceButton.setVisible(false);
        state = ACHIEVE_STATE.NOT_AVAILABLE;
        addAction(Actions.alpha(0.5f));

        // если ачивка получена
        if ((achieve.mask &
                game.achievementsScreen.itemMasks.optInt(achieve.index)) == achieve.mask) {
            choiceButton.setDrawable(normalDrawable);
            choiceButton.setVisible(true);
            state = ACHIEVE_STATE.AVAILABLE;
            addAction(Actions.alpha(1f));
        }

        // если ачивка выбрана
        if ((achieve.mask &
                game.achievementsScreen.selectedMasks.optInt(achieve.index)) == achieve.mask) {
            choiceButton.setDrawable(pressedDrawable);
            choiceButton.setVisible(true);
            state = ACHIEVE_STATE.SELECTED;
            addAction(Actions.alpha(1f));
        }
    }
}
