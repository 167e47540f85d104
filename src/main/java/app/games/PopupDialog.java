/*
 * Base for modal dialogs: a full-screen group with a centred panel that holds a stretched
 * background, a close button in its top-left corner, and a vertically scrolling list for
 * subclasses to fill. The constructor must create the panel before addCloseButton and
 * setupScrollPane, since both size and place their actors from the panel's dimensions.
 */
package app.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public abstract class PopupDialog extends Group {
    com.pelmelin.MainGame app;
    Group panel;
    Image background;
    VerticalGroup list;
    ScrollPane scrollPane;
    
    /**
     * Delegates to the three-argument constructor with an empty title.
     */
    public PopupDialog(float width, float height) {
		this(width, height, "");
	}
	
	void addCloseButton() {
		final Drawable cancelDrawable = new TextureRegionDrawable(app.getController().getAtlas4444().findRegion("round_button_cancel"));
		final Drawable redDrawable = new TextureRegionDrawable(app.getController().getAtlas4444().findRegion("red circle"));
		final Image closeButton = new Image(cancelDrawable);
		// The button side is 8% of the panel width and the margin is 4% of the panel height. For a
		// 500 by 400 panel, the button is 40 wide at x 24 and y 400 - 16 - 40 = 344.
		closeButton.setSize(panel.getWidth() * 0.08f, panel.getWidth() * 0.08f);
		float margin = panel.getHeight() * 0.04f;
		closeButton.setPosition(margin * 1.5f, panel.getHeight() - margin - closeButton.getHeight());
		closeButton.addListener(new InputListener(){
			// Returning true claims the touch, so touchUp is delivered and the red pressed image
			// is swapped back.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setDrawable(redDrawable);
                return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			    closeButton.setDrawable(cancelDrawable);
			}
		});
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(app.getSoundAssets().soundOn) app.getSoundAssets().button.play();
                // Removes the whole dialog, not just the button, because remove here resolves to
                // the enclosing group.
                remove();
            }
        });
		panel.addActor(closeButton);
	}

    void setupScrollPane() {
        list = new VerticalGroup();
        scrollPane = new ScrollPane(list);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is off and vertical scrolling is on.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(panel.getWidth()*0.86f, panel.getHeight()*0.75f);
        // Margins of 7% on each side centre the 86%-wide pane. The pane spans 10% to 85% of the
        // panel height, leaving the top band for the close button.
        scrollPane.setPosition(panel.getWidth()*0.07f, panel.getHeight()*0.1f);
        list.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        // Stacks rows from the top of the list instead of centring them vertically.
        list.top();
        panel.addActor(scrollPane);
    }
	
	public PopupDialog(float width, float height, String title) {
		super();
        app = (com.pelmelin.MainGame)Gdx.app.getApplicationListener();
		// Covers the whole controller area so the dialog layer spans the screen; the panel is then
		// centred inside it.
		setBounds(0, 0, app.getController().getWidth(), app.getController().getHeight());

		panel = new Group();
		panel.setBounds((getWidth() - width)*0.5f, (getHeight() - height)*0.5f, width, height);
		addActor(panel);

		background = new Image(app.getController().getAtlas8888().findRegion("overlay_smilie"));
		background.setBounds(0, 0, panel.getWidth(), panel.getHeight());
		panel.addActor(background);

		addCloseButton();

        setupScrollPane();
		
	}
}
