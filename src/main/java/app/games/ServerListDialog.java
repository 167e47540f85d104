/*
 * Lists selectable servers inside the scrolling popup. populateServers builds one row per map
 * entry with an avatar, a localized name, and a check mark shown only on the server the connector
 * currently uses. Tapping a row logs the change, switches the connector when the host or port
 * differs, and closes the dialog.
 */
package app.games;

import app.widgets.AvatarLoader;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.network.HostEntry;

import java.util.HashMap;
import java.util.Set;

public class ServerListDialog extends PopupDialog {

	public ServerListDialog(float width, float height) {
		super(width, height);
	}
	
	/**
	 * Expects a map from server name to HostEntry; any other value type fails the cast with a
	 * ClassCastException. Row order follows HashMap key iteration, which is unspecified, so the
	 * rows are not sorted.
	 */
	public void populateServers(HashMap servers) {
    	Set<String> serverNames = servers.keySet();
		for(final String key: serverNames) {
    		final HostEntry data = (HostEntry)servers.get(key);
    		Group listItem = new Group();
    		// Row height is 10% of the controller's getOriginY value, and row width matches the
    		// list.
    		listItem.setSize(this.list.getWidth(), app.getController().getOriginY() * 0.1f);

    		Image av = new Image(app.getController().getAtlas8888().findRegion("white"));
    		// The avatar is 90% of the row height with a 140:88 aspect ratio. A 50-high row gives
    		// a 45-high, roughly 71.6-wide image, vertically centred.
    		av.setSize(listItem.getHeight() * 0.9f * 140f / 88f, listItem.getHeight() * 0.9f);
    		av.setPosition(0, (listItem.getHeight() - av.getHeight()) * 0.5f);
    		// The actor's name is set to the localized image key before loading starts.
    		av.setName(data.getImage(app.getLocalization().getLanguage()));
            AvatarLoader loader = new AvatarLoader(av, false, false);
            loader.load(data.getImage(app.getLocalization().getLanguage()));
    		listItem.addActor(av);

    		// The label starts 0.2 avatar widths right of the avatar and is three avatar widths
    		// narrower than the row, leaving room for the check mark.
    		ScaledLabel nameLabel = new ScaledLabel(data.getName(app.getLocalization().getLanguage()), app.getController().getWhiteStyle(), 0.17f, Touchable.disabled, listItem.getWidth()-av.getWidth()*3f, listItem.getHeight()*0.9f, Align.left, av.getRight() + av.getWidth() * 0.2f, listItem.getHeight() * 0.05f);
    		listItem.addActor(nameLabel);

    		Actor check = new Image(app.getController().getAtlas4444().findRegion("game_button_red_check"));
    		check.setSize(av.getHeight(), av.getHeight());
    		// The check mark is a square at the avatar's height, inset half an avatar width from
    		// the row's right edge.
    		check.setPosition(listItem.getWidth() - check.getWidth() - av.getWidth() * 0.5f, (listItem.getHeight() - check.getHeight()) * 0.5f);
    		check.setVisible(key.equals(app.getServerConnector().currentServerName));
    		listItem.addActor(check);

    		listItem.addListener(new ClickListener(){
    			public void clicked(InputEvent event, float x, float y) {
    				// The trailing boolean in the log is the same host-or-port test used just
    				// below.
    				ServerListDialog.this.app.logger.info("Change server from "+app.getServerConnector().currentServerName+" "+app.getServerConnector().host+":"+app.getServerConnector().port+" to "+key+" "+data.getHost()+":"+data.getPort()+" "+(!app.getServerConnector().host.equals(data.getHost()) || app.getServerConnector().port != data.getPort()));
    				// A reconnect happens only when host or port differs. The new target is stored,
    				// and then the connection is closed and reopened so it picks up the new values.
    				// Either way the dialog closes.
    				if(!app.getServerConnector().host.equals(data.getHost()) || app.getServerConnector().port != data.getPort()) {
                        app.getServerConnector().host = data.getHost();
                        app.getServerConnector().port = data.getPort();
                        app.serverToConnect = key;
                        app.getServerConnector().reconnect();
    				}
					remove();
    			}
    		});

    		list.addActor(listItem);
    	}
	}
    
}
