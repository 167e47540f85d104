/*
 * Shows the conversation with one user and keeps its messages in a JSONArray that outlives the
 * screen, so show() can rebuild one RSTChatMyMessage row per stored message. addMessage and
 * clearMessages change that array at any time, but they touch the widgets only while this is the
 * game's current screen. While shown, the screen registers two server listeners: one turns a
 * base64 picture into a pixmap for the row waiting on it, and one drops a deleted message from
 * both the array and the table. hide() removes those listeners and frees each row's image, and
 * resize() must run after all actors exist because it places them relative to the header and
 * message bar.
 */
package app.screens;

import app.widgets.LoadingRow;
import app.widgets.MessageBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.RSTChatMyMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat with one user (setUser): the messages of MainGame's message listener
 * {id, msg, kind: text|image|asset|coll_item|present, payload, dtc}, one RSTChatMyMessage each,
 * and a MessageBar to write (send_user_msg) or pick an image (img_msg). An image not cached is
 * asked for with get_img {id: payload} and comes back as img {id, payload: base64}; a deleted
 * message (delete_msg) comes back as delete_msg_success {msg_id}.
 */
public class ChatOverlay implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    long userId;
    String userName = "";
    JSONArray messages = new JSONArray();
    /** The unsent text of the message bar, kept while the bar is rebuilt. */
    public String draftText = "";
    /** Image payload -> the id of its message, until get_img brings the picture. */
    public HashMap<String, Long> pendingImages = new HashMap<>();
    public Actor header, sendingIndicator, spinner;
    public Table messageTable;
    public ScrollPane messageScroll;
    MessageBar messageBar;
    TextureRegionDrawable deleteIcon, deletePressedIcon;

    /**
     * The history is dropped only when the id changes, so reopening the same user keeps the
     * earlier messages.
     */
    public void setUser(long id, String name) {
        if (id != userId) messages = new JSONArray();
        userId = id;
        userName = name;
    }

    /** A message of the conversation: kept, and shown when the chat is open. */
    public void addMessage(JSONObject message) {
        // The message is stored even when the chat is closed, so the next show() rebuilds its row.
        messages.put(message);
        if (game.getScreen() != this) return;
        sendingIndicator.setVisible(false);
        addRow(message);
        // Layout comes first so the new row's height is counted; setScrollPercentY(1) then scrolls
        // to the bottom, where the newest message is.
        messageScroll.layout();
        messageScroll.setScrollPercentY(1);
    }

    /** delete_conversation_success: the conversation is gone. */
    public void clearMessages() {
        messages = new JSONArray();
        if (game.getScreen() == this) {
            // Images are disposed before clearChildren, which drops the rows and with them any way
            // to free their pictures.
            for (Actor row : messageTable.getChildren()) ((RSTChatMyMessage) row).disposeImage();
            messageTable.clearChildren();
        }
    }

    void addRow(JSONObject message) {
        // Only the kind "image" becomes IMAGE; text, asset, coll_item, present and a missing kind
        // (optString gives "") all become TEXT.
        RSTChatMyMessage.MESSAGE_TYPE type = message.optString("kind").equals("image") ? RSTChatMyMessage.MESSAGE_TYPE.IMAGE : RSTChatMyMessage.MESSAGE_TYPE.TEXT;
        messageTable.add(new RSTChatMyMessage(type, message, deleteIcon, deletePressedIcon));
        messageTable.row();
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        // The stage is created first because every later step adds actors to it; BACK and ESCAPE
        // close the chat and are still passed on to the stage.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(ChatOverlay.this);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Added first, the background is drawn beneath everything else.
        game.stage.addActor(game.getController().getBackgroundImage());
        deleteIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel"));
        deletePressedIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel_press"));
        header = new LoadingRow(userName, Align.center);
        messageTable = new Table();
        messageTable.top();
        messageScroll = new ScrollPane(messageTable);
        messageScroll.setScrollingDisabled(true, false);
        // Rows are rebuilt from the kept array, so messages that arrived while the chat was closed
        // appear now.
        for (int i = 0; i < messages.length(); i++) addRow(messages.optJSONObject(i));
        messageBar = new MessageBar(userId);
        Image progress = new Image(game.getController().getAtlas4444().findRegion("progress"));
        // One actor serves as both the sending indicator and the spinner.
        sendingIndicator = spinner = progress;
        progress.setVisible(false);
        game.getServerConnector().setListener("img", (cmd, data) -> {
            // The payload id leads back to the message that asked for it; the picture is saved
            // under that id even when no waiting row is found.
            Long id = pendingImages.remove(data.optString("id"));
            byte[] bytes = Base64Coder.decode(data.optString("payload"));
            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
            game.getPlatformHost().savePixmap(data.optString("id"), pixmap, false);
            Actor row = id == null ? null : messageTable.findActor("cell" + id);
            if (row == null) return;
            // A picture wider than 0.75 of getOriginY is scaled to that width at the same aspect:
            // with a limit of 300, a 600 x 400 picture becomes 300 x 200.
            float w = pixmap.getWidth(), h = pixmap.getHeight(), max = game.getController().getOriginY() * 0.75f;
            if (w > max) {
                h = h * max / w;
                w = max;
            }
            ((RSTChatMyMessage) row).setImage(w, h, pixmap);
        });
        game.getServerConnector().setListener("delete_msg_success", (cmd, data) -> {
            // The loop walks backwards so removing an entry does not shift the indexes still to be
            // checked.
            for (int i = messages.length() - 1; i >= 0; i--) if (messages.optJSONObject(i).optLong("id") == data.optLong("msg_id")) messages.remove(i);
            Actor row = messageTable.findActor("cell" + data.optLong("msg_id"));
            if (row != null) {
                ((RSTChatMyMessage) row).disposeImage();
                messageTable.removeActor(row);
            }
        });
        game.stage.addActor(messageScroll);
        game.stage.addActor(header);
        game.stage.addActor(messageBar);
        game.stage.addActor(progress);
        // resize runs once all the actors exist, since it positions them against the header and
        // message bar.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Added last, the reconnect panel is drawn over the chat.
        game.stage.addActor(game.reconnectPanel);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The stage advances by Gdx.graphics.getDeltaTime() rather than the delta argument.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The header is sized before the scroll pane because the pane's height depends on
        // header.getY().
        game.stage.getViewport().update(width, height, true);
        ((LoadingRow) header).resizeRow(width, height);
        messageBar.setWidthAndRelayout(width);
        // The list starts 20% of the bar's height above the bar's top: a bar with top 100 and
        // height 80 gives a bottom of 116.
        float bottom = messageBar.getTop() + messageBar.getHeight() * 0.2f;
        messageScroll.setBounds(0, bottom, width, header.getY() - bottom);
        for (Actor row : messageTable.getChildren()) ((RSTChatMyMessage) row).relayout(width, height);
        // A square 0.8 of the header's height sits at the right edge, level with the header's
        // bottom.
        sendingIndicator.setBounds(width - header.getHeight(), header.getY(), header.getHeight() * 0.8f, header.getHeight() * 0.8f);
        sendingIndicator.setOrigin(Align.center);
    }

    @Override
    public void hide() {
        // Removing the listeners means an img or delete_msg_success that arrives later is no
        // longer applied to the hidden table; the messages array is kept for the next show().
        MessageBar.timer.cancel();
        game.getServerConnector().removeListener("img");
        game.getServerConnector().removeListener("delete_msg_success");
        for (Actor row : messageTable.getChildren()) ((RSTChatMyMessage) row).disposeImage();
        game.stage.clear();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Nothing is freed here; hide() releases the row images and clears the stage.
     */
    @Override
    public void dispose() {
    }
}
