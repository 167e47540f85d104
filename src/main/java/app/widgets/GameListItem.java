/*
 * Builds one row of the more-games list: a separator, an icon loaded by key, and the app's name in
 * the current language. A tap anywhere on the row plays the button sound if sound is on and asks
 * the platform to open the app or its store page. resize keeps the name to the right of the icon
 * at a new width.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

import app.network.AppEntry;

/** One app of the more-games list: icon and name; a tap opens the app, or its store page. */
public class GameListItem extends Group {
    Image icon;
    ScaledLabel nameLabel;
    public Image separator;

    public GameListItem(final AppEntry entry) {
        final MainGame game = (MainGame) Gdx.app.getApplicationListener();
        // Row height h sets the layout: the icon is 0.8h square with 0.1h margins, and the name
        // starts at 1.1h.
        float h = game.getController().getRowHeight();
        setSize(game.getController().getWidth(), h);
        separator = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        separator.setWidth(getWidth());
        addActor(separator);
        icon = new Image();
        icon.setBounds(h * 0.1f, h * 0.1f, h * 0.8f, h * 0.8f);
        // The icon is named by its key before loading starts.
        icon.setName(entry.getIcon());
        new AvatarLoader(icon, false, false).load(entry.getIcon());
        addActor(icon);
        nameLabel = new ScaledLabel(entry.getName(game.getLocalization().getLanguage()), game.getController().getWhiteStyle(), 0.2f,
                Touchable.disabled, getWidth() - h * 1.1f, h, Align.left, h * 1.1f, 0);
        addActor(nameLabel);
        // The listener is on the whole row; the label takes no touches and everything else falls
        // inside the row, so a tap anywhere on it opens the app.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                game.getPlatformHost().openAppOrStore(entry.getAppId());
            }
        });
    }

    public void resize(float w) {
        setWidth(w);
        separator.setWidth(w);
        // The name keeps starting at 1.1 row heights, so only its width changes.
        nameLabel.setWidth(w - getHeight() * 1.1f);
    }
}
