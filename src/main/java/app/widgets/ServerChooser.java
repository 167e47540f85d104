/*
 * Shows a dark panel near the top of the screen for choosing which server the game's server
 * connector uses. Three preset buttons connect to fixed hosts, a host field and a digits-only port
 * field feed the OK button, and Cancel only closes the panel. Every connect path first moves the
 * current session key into previousSession and clears it, then calls connect, which closes the
 * connector's selector, sets host and port and connects again, and then removes the panel. All
 * sizes are fractions of the screen size read once in the constructor.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class ServerChooser extends Group {

    MainGame game;

    public ServerChooser() {

        // Layout uses the raw screen size from Gdx.graphics, not the controller's size that the
        // other widgets use.
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();

        // Panel spans 98% of the width with 1% side margins and 34% of the height starting 65% up;
        // e.g. a 1000 by 2000 screen gives a 980 by 680 panel at (10, 1300).
        this.setBounds(w * 0.01f, 0.65f * h, 0.98f * w, 0.34f * h);
        game = (MainGame) (Gdx.app.getApplicationListener());

        Image background = new Image(game.getController().getAtlas8888().findRegion("white"));
        background.setBounds(0, 0, this.getWidth(), this.getHeight());
        background.setColor(Color.DARK_GRAY);
        this.addActor(background);

        Group show = new Group();
        // Top row: three equal buttons, each a third of the panel width, placed at 0, 1/3 and 2/3
        // of it.
        show.setBounds(0, 0.23f * h, 0.98f * w / 3f, h * 0.1f);
        Image imgShow = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgShow.setBounds(0, 0, show.getWidth(), show.getHeight());
        show.addActor(imgShow);
        ScaledLabel lShow = new ScaledLabel("main", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, show.getWidth(), show.getHeight(), Align.center, 0, 0);
        show.addActor(lShow);
        show.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The old key is kept in previousSession and sessionKey is emptied before
                // connecting, so the new connection starts without it.
                game.getServerConnector().previousSession = game.getServerConnector().sessionKey;
                game.getServerConnector().sessionKey = "";
                connect("main.server.example", 10001);
                // Detaches the panel from its parent once the connection has been started.
                remove();
            }
        });
        this.addActor(show);

        Group live = new Group();
        live.setBounds(0.98f * w / 3f, 0.23f * h, 0.98f * w / 3f, h * 0.1f);
        Image imgLive = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgLive.setBounds(0, 0, live.getWidth(), live.getHeight());
        live.addActor(imgLive);
        ScaledLabel lLive = new ScaledLabel("test", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, live.getWidth(), live.getHeight(), Align.center, 0, 0);
        live.addActor(lLive);
        live.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getServerConnector().previousSession = game.getServerConnector().sessionKey;
                game.getServerConnector().sessionKey = "";
                connect("test.server.example", 10001);
                remove();
            }
        });
        this.addActor(live);

        Group dev = new Group();
        // w * 1.96 / 3 is two thirds of the 0.98 panel width, so this is the third slot.
        dev.setBounds(w * 1.96f / 3f, 0.23f * h, 0.98f * w / 3f, h * 0.1f);
        Image imgDev = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgDev.setBounds(0, 0, dev.getWidth(), dev.getHeight());
        dev.addActor(imgDev);
        ScaledLabel lDev = new ScaledLabel("vsm", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, dev.getWidth(), dev.getHeight(), Align.center, 0, 0);
        dev.addActor(lDev);
        dev.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getServerConnector().previousSession = game.getServerConnector().sessionKey;
                game.getServerConnector().sessionKey = "";
                connect("192.168.0.10", 10001);
                remove();
            }
        });
        this.addActor(dev);

        Color textColor = Color.BLACK;

        Group ip = new Group();
        // Middle row: the host field takes the left two thirds of the panel and the port field the
        // right third.
        ip.setBounds(0, h * 0.12f, w * 1.96f / 3f, h * 0.1f);
        Image imgIP = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgIP.setBounds(0, 0, ip.getWidth(), ip.getHeight());
        ip.addActor(imgIP);
        TextField ipField = new TextField("192.168.0.10", new TextField.TextFieldStyle(game.getFonts().primaryFont, textColor, new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor_write_msg")), null, null));
        // The text sits 60 pixels in from each side of its frame, hence the width minus 120.
        ipField.setBounds(60, 0, w * 1.96f / 3f - 120, h * 0.1f);
        ipField.setAlignment(Align.right);
        ip.addActor(ipField);
        this.addActor(ip);

        Group port = new Group();
        port.setBounds(w * 1.96f / 3, h * 0.12f, 0.98f * w / 3f, h * 0.1f);
        Image imgPort = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgPort.setBounds(0, 0, port.getWidth(), port.getHeight());
        port.addActor(imgPort);
        TextField portField = new TextField("10001", new TextField.TextFieldStyle(game.getFonts().primaryFont, textColor, new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor_write_msg")), null, null));
        portField.setBounds(60, 0, 0.98f * w / 3f - 120, h * 0.1f);
        // Rejects any non-digit key, which keeps signs and letters out of the text parsed on OK.
        portField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        port.addActor(portField);
        this.addActor(port);

        Group btCancel = new Group();
        // Bottom row: Cancel and OK each take half of the panel width.
        btCancel.setBounds(0, h * 0.01f, 0.98f * w / 2f, h * 0.1f);
        Image imgCancel = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgCancel.setBounds(0, 0, btCancel.getWidth(), btCancel.getHeight());
        btCancel.addActor(imgCancel);
        ScaledLabel lCancel = new ScaledLabel("Cancel", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, btCancel.getWidth(), btCancel.getHeight(), Align.center, 0, 0);
        btCancel.addActor(lCancel);
        btCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes without touching the session key or the connection.
                remove();
            }
        });
        this.addActor(btCancel);

        Group btConnect = new Group();
        btConnect.setBounds(0.98f * w / 2f, h * 0.01f, 0.98f * w / 2f, h * 0.1f);
        Image imgConnect = new Image(game.getController().getAtlas8888().createPatch("overlay_9slice"));
        imgConnect.setBounds(0, 0, btConnect.getWidth(), btConnect.getHeight());
        btConnect.addActor(imgConnect);
        ScaledLabel lConnect = new ScaledLabel("OK", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, btConnect.getWidth(), btConnect.getHeight(), Align.center, 0, 0);
        btConnect.addActor(lConnect);
        btConnect.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // An empty or too long port field is not a valid number, so nothing changes and the
                // panel stays open.
                int portNumber;
                try {
                    portNumber = Integer.parseInt(portField.getText());
                } catch (NumberFormatException e) {
                    return;
                }
                game.getServerConnector().previousSession = game.getServerConnector().sessionKey;
                game.getServerConnector().sessionKey = "";
                // The host text is passed as typed; only the port is parsed.
                connect(ipField.getText(), portNumber);
                remove();
            }
        });
        this.addActor(btConnect);

    }

    void connect(String ip, int port) {
        // Nothing happens when there is no server connector.
        if (game.getServerConnector() != null) {
            // closeSelector runs before host and port change, and connect runs only after both are
            // set, so it sees the new target.
            game.getServerConnector().closeSelector();
            game.getServerConnector().host = ip;
            game.getServerConnector().port = port;
            game.getServerConnector().connect();
        }
    }
}
