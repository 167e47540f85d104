/*
 * Builds one chat row for a message the user sent: a nine-patch bubble pushed to the right edge,
 * with the text inside, a date line above it and a delete badge on its top-left corner. The
 * bubble's content depends on the message's "kind": plain text, an image shown first as a spinning
 * placeholder, or a present icon with an asset or collection item drawn inside it. Both a tap on
 * the badge and a long press on the bubble ask for confirmation and then send "delete_msg" with
 * the id stored in the content group's name. Image rows get their picture through setImage, either
 * straight from the on-disk cache or after a "get_img" request. Tapping the picture opens a
 * full-screen overlay on the game's reconnect panel, and relayout rebuilds that overlay when the
 * row is resized.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmelin.MainGame;
import app.widgets.ConfirmListener;

/**
 * A Group sized to the full controller width. Its contentGroup is placed at x = width - content
 * width, which keeps the bubble right-aligned.
 */
public class RSTChatMyMessage extends Group {

    /**
     * The full-screen view of the picture. It is null until the picture is first tapped, and it is
     * replaced on every tap and on every relayout while expanded.
     */
    Group overlay;
    Image overlayBackground;
    /**
     * True while the overlay is on screen. relayout rebuilds the overlay only when this is set,
     * and tapping the overlay clears it.
     */
    boolean expanded;
    /**
     * Set by a long press on the picture so that the click ending the same touch does not open the
     * overlay. That click clears the flag again.
     */
    boolean longPressed;

    /**
     * Read once at construction. The application listener must be a MainGame, or this cast throws
     * ClassCastException.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    MESSAGE_TYPE type;
    JSONObject message;

    Label messageLabel;
    Image bubble;
    /**
     * The nine-patch's own size before the bubble is resized. Image rows use 1.5 times these
     * values as the placeholder size.
     */
    float bubbleWidth;
    float bubbleHeight;
    Label dateLabel;
    Group contentGroup;
    Image deleteButton;

    /**
     * Only image rows create this. It stays null otherwise, which is why setImage checks it before
     * removing it.
     */
    public Image progressImage;
    /**
     * Set by setImage, or by the asset branch to show the asset icon. The overlay code copies its
     * drawable.
     */
    Image imageView;
    // The picture that setImage loaded, freed by disposeImage.
    Texture imageTexture;

    public RSTChatMyMessage(MESSAGE_TYPE type, final JSONObject message, final TextureRegionDrawable normal, final TextureRegionDrawable pressed) {
        this.type = type;
        this.message = message;
        // optString returns an empty string when "msg" is absent, so the label still gets built.
        messageLabel = new Label(message.optString("msg"), game.getController().getBlackStyle());
        messageLabel.setFontScale(0.19f * game.getController().getZoom());
        messageLabel.setTouchable(Touchable.disabled);
        if (message.optString("kind").equals("present")) {
            messageLabel.setStyle(game.getController().getAmberStyle());
        }
        if (messageLabel.getMinWidth() > 0.85f * game.getController().getOriginY()) {
            messageLabel.setWidth(0.85f * game.getController().getOriginY());
        } else {
            messageLabel.setWidth(messageLabel.getPrefWidth());
        }
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.bottomLeft);
        bubble = new Image(game.getController().getAtlas8888().createPatch("message_my"));
        bubbleWidth = bubble.getWidth();
        bubbleHeight = bubble.getHeight();
        // getMinHeight is read after setWrap, so it measures the wrapped height at the width just
        // chosen. Example: with a 300-wide label and originY 1000, the bubble is 300 + 7 + 16 =
        // 323 wide.
        bubble.setSize(messageLabel.getWidth() + 7f + 0.016f * game.getController().getOriginY(), messageLabel.getMinHeight() + 0.013f * game.getController().getOriginY());
        // Image rows ignore the text size here. setImage later resizes the bubble to the real
        // picture.
        if (message.optString("kind").equals("image")) {
            bubble.setWidth(bubbleWidth * 1.5f);
            bubble.setHeight(bubbleHeight * 1.5f);
        }
        dateLabel = new Label(game.formatDate(message.optString("dtc")), game.getController().getGraySecondaryStyle());
        dateLabel.setFontScale(0.12f * game.getController().getZoom());
        dateLabel.setTouchable(Touchable.disabled);
        // The label spans the whole row and is aligned bottom-right, so the date ends at the right
        // edge above the bubble.
        dateLabel.setWidth(game.getController().getWidth());
        dateLabel.setAlignment(Align.bottomRight);

        contentGroup = new Group();
        contentGroup.setHeight(bubble.getHeight());
        contentGroup.setWidth(bubble.getWidth());
        // The bubble starts at x = controller width - bubble width. relayout repeats this for a
        // new width.
        contentGroup.setPosition(game.getController().getWidth() - contentGroup.getWidth(), 0);
        // The numeric id is kept as text in the group's name. Both delete handlers parse it back
        // with Integer.parseInt, so an id outside int range raises NumberFormatException, which is
        // caught and printed without sending anything.
        contentGroup.setName("" + message.optLong("id"));
        // An inset of 0.8% of originY on both axes. It matches the padding that was added to the
        // bubble size.
        messageLabel.setPosition(0.008f * game.getController().getOriginY(), 0.008f * game.getController().getOriginY());
        contentGroup.addActor(bubble);
        contentGroup.addActor(messageLabel);

        deleteButton = new Image(normal);
        deleteButton.setSize(0.032f * game.getController().getOriginX(), 0.032f * game.getController().getOriginX());
        // Centres the badge on the bubble's top-left corner, so half of it lies outside the
        // bubble.
        deleteButton.setPosition(bubble.getX() - deleteButton.getWidth() * 0.5f, bubble.getTop() - deleteButton.getHeight() * 0.5f);
        // touchDown returns true so this listener also receives touchUp, which puts the normal
        // drawable back. The confirm dialog opens on touch down, not on release.
        deleteButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                deleteButton.setDrawable(pressed);
                try {
                    game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            JSONObject data = new JSONObject();
                            try {
                                // Reads the id from contentGroup's name rather than from the
                                // message object.
                                data.put("msg_id", Integer.parseInt(contentGroup.getName()));
                                game.getServerConnector().send("delete_msg", data);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, game.getLocalization().get("Delete message?"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);

                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                deleteButton.setDrawable(normal);
            }
        });
        contentGroup.addActor(deleteButton);
        // ActorGestureListener passes the actor this listener is attached to, which is
        // contentGroup. The name parsed below is therefore the message id.
        contentGroup.addCaptureListener(new ActorGestureListener() {
            @Override
            public boolean longPress(final Actor actor, float x, float y) {
                try {
                    game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("msg_id", Integer.parseInt(actor.getName()));
                                game.getServerConnector().send("delete_msg", data);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, game.getLocalization().get("Delete message?"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
                } catch (Exception e) {
                }
                return true;
            }
        });
        // Leaves room above the bubble for the date, which sits 0.2 of its height above the
        // content's top.
        setHeight(contentGroup.getHeight() + dateLabel.getMinHeight() * 1.5f);
        setWidth(game.getController().getWidth());
        addActor(contentGroup);

        // Records the payload key against this message's id in the chat overlay's pendingImages
        // map before the picture is requested.
        if (message.optString("kind").equals("image")) {
            game.chatOverlay.pendingImages.put(message.optString("payload"), message.optLong("id"));
            progressImage = new Image(game.getController().getAtlas4444().findRegion("progress"));
            progressImage.setSize(0.7f * bubble.getWidth(), 0.7f * bubble.getWidth());
            progressImage.setPosition(bubble.getX(), bubble.getY() + (bubble.getHeight() - 0.7f * bubble.getWidth()) * 0.5f);
            contentGroup.addActor(progressImage);
            progressImage.setOrigin(progressImage.getWidth() * 0.5f, progressImage.getHeight() * 0.5f);
            // 432000 degrees over 1200 seconds is 360 degrees per second, so the spinner makes one
            // turn a second for twenty minutes. setImage clears this action.
            progressImage.addAction(Actions.rotateTo(432000, 20 * 60));
            // If the picture is cached, it is decoded on the render thread. Otherwise the server
            // is asked for it with the payload as "id".
            if (game.getPlatformHost().hasCachedImage(message.optString("payload"), false)) {
                // load the cached image on the render thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File imageFile = new File(game.getPlatformHost().getImageCacheDir(message.optString("payload")));
                            // The cache file is named after the payload's String hashCode with a
                            // ".cim" extension, inside the directory the host returns for that
                            // payload.
                            File cimFile = new File(imageFile, message.optString("payload").hashCode() + ".cim");
                            Pixmap pixmap = PixmapIO.readCIM(new FileHandle(cimFile));
                            float t_height = pixmap.getHeight();
                            float t_width = pixmap.getWidth();
                            // Caps the width at 0.75 of originY and keeps the aspect ratio.
                            // Example: a 1500x1000 pixmap with originY 1000 becomes 750x500.
                            if (t_width > game.getController().getOriginY() * 0.75f) {
                                t_height = t_height * (game.getController().getOriginY() * 0.75f / t_width);
                                t_width = game.getController().getOriginY() * 0.75f;
                            }
                            // These values become the bubble size. setImage subtracts 15 and 12
                            // from them to leave a margin around the picture.
                            setImage(t_width, t_height, pixmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", message.optString("payload"));
                    game.getServerConnector().send("get_img", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (message.optString("kind").equals("asset")) {
            // The text is hidden and a present icon with the asset's icon takes its place. If
            // anything here throws, the text is shown again.
            messageLabel.setVisible(false);
            try {
                Image present = new Image(game.getController().getAtlas4444().findRegion("present_chat"));
                present.setSize(game.getController().getOriginY() * 0.25f, game.getController().getOriginY() * 0.25f);

                // The texture is built with mipmaps, which the MipMap minification filter needs.
                Texture pT = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + message.optString("payload") + "/icon.png"), true);
                pT.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                imageView = new Image(pT);
                imageView.setSize(present.getWidth() * 0.704f, present.getHeight() * 0.704f);

                // The 15 and 12 px padding matches the margins setImage uses for pictures.
                contentGroup.setHeight(present.getHeight() + 12);
                contentGroup.setWidth(present.getWidth() + 15);
                setHeight(contentGroup.getHeight() + dateLabel.getMinHeight() * 1.5f);
                bubble.setSize(contentGroup.getWidth(), contentGroup.getHeight());
                deleteButton.setPosition(bubble.getX() - deleteButton.getWidth() * 0.5f, bubble.getTop() - deleteButton.getHeight() * 0.5f);
                present.setPosition(4, 7);
                contentGroup.addActor(present);
                imageView.setPosition(present.getX() + (present.getWidth() - imageView.getWidth()) * 0.5f, present.getY());
                contentGroup.addActor(imageView);
                contentGroup.setPosition(game.getController().getWidth() - contentGroup.getWidth(), 0);
                dateLabel.setPosition(0, contentGroup.getTop() + dateLabel.getMinHeight() * 0.2f);
                // keep the chat scrolled to the bottom if it already was
                boolean atTheBottom = (game.chatOverlay.messageScroll.getScrollPercentY() == 1);
                game.chatOverlay.messageTable.invalidate();
                game.chatOverlay.messageScroll.validate();
                if (atTheBottom)
                    game.chatOverlay.messageScroll.setScrollPercentY(1);
                game.chatOverlay.messageScroll.invalidate();
            } catch (Exception e) {
                messageLabel.setVisible(true);
            }
        } else if (message.optString("kind").equals("coll_item")) {
            messageLabel.setVisible(false);
            try {
                Image present = new Image(game.getController().getAtlas4444().findRegion("present_chat"));
                present.setSize(game.getController().getOriginY() * 0.25f, game.getController().getOriginY() * 0.25f);

                // The payload is itself JSON with "coll_id", "item_id" and an optional "group".
                // When "group" is missing, it defaults to the first five characters of coll_id.
                JSONObject msg = new JSONObject(message.optString("payload"));
                Texture pT;
                Group collGroup = new Group();
                collGroup.setSize(present.getWidth() * 0.704f, present.getHeight() * 0.704f);

                if (msg.optString("group", msg.optString("coll_id").substring(0, 5)).equals("shirt")) {
                    // Item ids below 10 get a leading zero: item 7 loads c07.png and item 12 loads
                    // c12.png. The item image is drawn over the collection's shirt.png.
                    pT = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + msg.optString("coll_id") + "/c" + (msg.optInt("item_id") > 9 ? "" : "0") + msg.optInt("item_id") + ".png"), true);
                    pT.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    Image image = new Image(pT);

                    pT = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + msg.optString("coll_id") + "/shirt.png"), true);
                    pT.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    Image shirt = new Image(pT);
                    // The shirt takes 0.8 of the group's height, and its width follows the item
                    // image's aspect ratio. The two images share that size and are offset left and
                    // right of centre so they overlap.
                    shirt.setSize(collGroup.getHeight() * 0.8f * image.getWidth() / image.getHeight(), collGroup.getHeight() * 0.8f);
                    image.setSize(shirt.getWidth(), shirt.getHeight());
                    shirt.setPosition(collGroup.getWidth() * 0.5f - shirt.getWidth() * 0.65f, collGroup.getHeight() * 0.5f - shirt.getHeight() * 0.40f);
                    image.setPosition(collGroup.getWidth() * 0.5f - image.getWidth() * 0.35f, collGroup.getHeight() * 0.5f - image.getHeight() * 0.6f);
                    collGroup.addActor(shirt);
                    collGroup.addActor(image);
                } else if (msg.optString("group", msg.optString("coll_id").substring(0, 5)).equals("smile")) {
                    // Example: group "smile" with item 3 gives "smile_03.png".
                    String name = msg.optString("group", msg.optString("coll_id").substring(0, 5)) + (msg.optInt("item_id") < 10 ? "_0" : "_") + msg.optInt("item_id") + ".png";
                    pT = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + msg.optString("coll_id") + "/" + name), true);
                    pT.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    Image image = new Image(pT);
                    // Fitted to the group's height with its aspect ratio kept, then centred. Any
                    // other group adds nothing, which leaves only the present icon.
                    image.setSize(collGroup.getHeight() * image.getWidth() / image.getHeight(), collGroup.getHeight());
                    image.setPosition((collGroup.getWidth() - image.getWidth()) * 0.5f, (collGroup.getHeight() - image.getHeight()) * 0.5f);
                    collGroup.addActor(image);
                }


                contentGroup.setHeight(present.getHeight() + 12);
                contentGroup.setWidth(present.getWidth() + 15);
                setHeight(contentGroup.getHeight() + dateLabel.getMinHeight() * 1.5f);
                bubble.setSize(contentGroup.getWidth(), contentGroup.getHeight());
                deleteButton.setPosition(bubble.getX() - deleteButton.getWidth() * 0.5f, bubble.getTop() - deleteButton.getHeight() * 0.5f);
                present.setPosition(4, 7);
                contentGroup.addActor(present);
                collGroup.setPosition(present.getX() + (present.getWidth() - collGroup.getWidth()) * 0.5f, present.getY());
                contentGroup.addActor(collGroup);
                contentGroup.setPosition(game.getController().getWidth() - contentGroup.getWidth(), 0);
                dateLabel.setPosition(0, contentGroup.getTop() + dateLabel.getMinHeight() * 0.2f);
                // keep the chat scrolled to the bottom if it already was
                boolean atTheBottom = (game.chatOverlay.messageScroll.getScrollPercentY() == 1);
                game.chatOverlay.messageTable.invalidate();
                game.chatOverlay.messageScroll.validate();
                if (atTheBottom)
                    game.chatOverlay.messageScroll.setScrollPercentY(1);
                game.chatOverlay.messageScroll.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
                messageLabel.setVisible(true);
            }

        }



        // Placed again after the branches because they may have resized contentGroup. setImage
        // repeats this once the picture arrives.
        dateLabel.setPosition(0, contentGroup.getTop() + dateLabel.getMinHeight() * 0.2f);
        dateLabel.setName("date" + message.optLong("id"));
        // Names are built from the id. Example: id 42 gives "date42" and "cell42".
        setName("cell" + message.optLong("id"));
        addActor(dateLabel);
    }

    /**
     * Re-anchors the row to width w. If the overlay is open, it is rebuilt at w by h. expanded is
     * only set by a tap on imageView, so overlay and imageView are non-null whenever this branch
     * runs.
     */
    public void relayout(float w, float h) {
        contentGroup.setPosition(w - contentGroup.getWidth(), 0);
        setWidth(w);
        dateLabel.setWidth(w);
        dateLabel.setPosition(0, contentGroup.getTop() + dateLabel.getMinHeight() * 0.2f);
        if (expanded) {
            overlay.remove();
            overlay = new Group();
            overlay.setSize(w, h);
            overlayBackground = new Image(game.getController().getAtlas8888().findRegion("background_reconnect_layer"));
            overlayBackground.setSize(overlay.getWidth(), overlay.getHeight());
            overlay.addActor(overlayBackground);
            Image imageView = new Image(this.imageView.getDrawable());
            // Fits the picture to 90% of h first, then shrinks it to 90% of w if needed. Example:
            // a 400x300 picture in 1000x800 gives 960x720 first, then 900x675.
            float h_ = h * 0.9f;
            float w_ = imageView.getWidth() * (h_ / imageView.getHeight());
            if (w_ > w * 0.9f) {
                h_ *= ((1.0f * w * 0.9f) / w_);
                w_ = w * 0.9f;
            }
            // Tapping anywhere on the overlay closes it and clears expanded.
            overlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    expanded = false;
                    overlay.remove();
                }
            });
            imageView.setSize(w_, h_);
            imageView.setPosition((overlay.getWidth() - imageView.getWidth()) * 0.5f, (overlay.getHeight() - imageView.getHeight()) * 0.5f);
            overlay.addActor(imageView);
            game.reconnectPanel.addActor(overlay);
        }
    }

    /**
     * Replaces the spinner with the picture. The row then owns the texture, and disposeImage frees
     * it. w and h are the full bubble size: the picture is drawn 15 px narrower and 12 px shorter,
     * at (4, 7).
     */
    public void setImage(float w, float h, Pixmap pixmap) {
        if (progressImage != null) {
            progressImage.clearActions();
            progressImage.remove();
        }
        Texture t = new Texture(pixmap);
        // The texture holds the picture now, so the pixmap is freed.
        pixmap.dispose();
        imageTexture = t;
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        imageView = new Image(t);
        imageView.setHeight(h - 12);
        imageView.setWidth(w - 15);
        imageView.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click that ends a long press only resets the flag, so the overlay opens only
                // on a plain tap.
                if (!longPressed) {

                    expanded = true;
                    overlay = new Group();
                    overlay.setSize(game.getController().getWidth(), game.getController().getHeight());
                    overlayBackground = new Image(game.getController().getAtlas8888().findRegion("background_reconnect_layer"));
                    overlayBackground.setSize(overlay.getWidth(), overlay.getHeight());
                    overlay.addActor(overlayBackground);
                    // A new Image shares the row's drawable, so the overlay shows the same texture
                    // without loading it again.
                    Image imageView = new Image(RSTChatMyMessage.this.imageView.getDrawable());
                    float h_, w_;
                    h_ = game.getController().getHeight() * 0.9f;
                    w_ = imageView.getWidth() * (h_ / imageView.getHeight());
                    if (w_ > game.getController().getWidth() * 0.9f) {
                        h_ *= ((1.0f * game.getController().getWidth() * 0.9f) / w_);
                        w_ = game.getController().getWidth() * 0.9f;
                    }
                    overlay.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            expanded = false;
                            overlay.remove();
                        }
                    });
                    imageView.setSize(w_, h_);
                    imageView.setPosition((overlay.getWidth() - imageView.getWidth()) * 0.5f, (overlay.getHeight() - imageView.getHeight()) * 0.5f);
                    overlay.addActor(imageView);
                    game.reconnectPanel.addActor(overlay);
                } else
                    longPressed = false;
            }
        });
        imageView.addCaptureListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                longPressed = true;
                return true;
            }


        });
        // The bubble and contentGroup take the full size, and the delete badge is re-centred on
        // the new top-left corner.
        contentGroup.setHeight(h);
        contentGroup.setWidth(w);
        bubble.setSize(w, h);
        deleteButton.setPosition(bubble.getX() - deleteButton.getWidth() * 0.5f, bubble.getTop() - deleteButton.getHeight() * 0.5f);
        imageView.setPosition(4, 7);
        contentGroup.addActor(imageView);
        contentGroup.setPosition(game.getController().getWidth() - contentGroup.getWidth(), 0);
        dateLabel.setPosition(0, contentGroup.getTop() + dateLabel.getMinHeight() * 0.2f);
        setHeight(contentGroup.getHeight() + dateLabel.getMinHeight() * 1.5f);
        // The message table is packed and validated before scrolling, so the new row height counts
        // toward the scroll range. The view then always jumps to the bottom, unlike the asset
        // branches, which only stay there if already there.
        game.chatOverlay.messageTable.pack();
        game.chatOverlay.messageTable.invalidate();
        game.chatOverlay.messageTable.validate();
        game.chatOverlay.messageScroll.invalidate();
        game.chatOverlay.messageScroll.validate();
        game.chatOverlay.messageScroll.setScrollPercentY(1);
    }

    /**
     * Frees the loaded picture and closes its full-size view if that is open. The chat calls this
     * for each row it drops.
     */
    public void disposeImage() {
        if (overlay != null) overlay.remove();
        if (imageTexture != null) imageTexture.dispose();
    }

    public enum MESSAGE_TYPE {
        TEXT, IMAGE
    }

}
