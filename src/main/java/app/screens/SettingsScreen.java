/*
 * Builds and runs a libGDX scene2d settings screen on the game's shared stage, which is rebuilt on
 * every show. The stage is created there and holds the shared background, overlay, bottom bar and
 * banner, plus a vertical scroll pane. The pane's table is filled top-down with the name field,
 * the avatar button, twelve preference toggles, account info and one PlayerCard per stored
 * account. Each toggle is an Image named after its setting, whose state is which shared drawable
 * it holds. Any tap flips one image, then saveToggleSettings looks up every named image on the
 * stage and writes all preferences. Rendering is on demand except while an avatar pick is pending.
 */
package app.screens;

import app.widgets.NameInputField;
import app.widgets.PlayerCard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.Rst101BottomBar;
import com.pelmelin.utils.TextImageButton;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A libGDX Screen whose actors all live on game.stage, so anything built in show is discarded by
 * the stage.clear call in hide.
 */
public class SettingsScreen implements Screen {

    Image iconImage;
    public NameInputField nameField;
    public Table table;

    ScrollPane scrollPane;
    TextImageButton avatarButton;
    /**
     * Created once, lazily, by the first createToggleRow call and then shared by every toggle
     * image. A toggle is on exactly when its image holds checkedDrawable, so replacing these
     * instances after rows exist would make every row read as off.
     */
    Drawable checkedDrawable,uncheckedDrawable;
    /**
     * Scratch flag the toggle listeners overwrite. The saved state is read from the images, not
     * from this field.
     */
    boolean checked = false;

     /**
      * Resolved when the screen object is constructed, so Gdx.app must already be running with the
      * game as its listener.
      */
     MainGame game = (MainGame) Gdx.app.getApplicationListener();

    public SettingsScreen() {
    }

    /**
     * Builds one toggle row: a Group getOriginY wide and 0.06 × getOriginX tall, holding a square
     * image and a wrapping label. With getOriginX = 1000, the row is 60 high, the image is 50 × 50
     * at y = 10, and the label starts just past the image's right edge plus 0.01 × getOriginY. The
     * name argument becomes the image's actor name, which saveToggleSettings uses for lookup, so
     * it must match one of the names queried there.
     */
    public Group createToggleRow(String text, boolean on, final String name){
        Group group = new Group();
        group.setSize(game.getController().getOriginY(),game.getController().getOriginX()*0.06f);
        if (checkedDrawable == null) {
            checkedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_check"));
            uncheckedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_checkbox"));
        }
        final Image toggleImage;
        if(on){
            toggleImage = new Image(checkedDrawable);
        }else{
            toggleImage = new Image(uncheckedDrawable);
        }

        toggleImage.setSize(game.getController().getOriginX()*0.05f,
                game.getController().getOriginX()*0.05f);
        toggleImage.setPosition(game.getController().getOriginY()*0.05f,game.getController().getOriginX()*0.01f);
        toggleImage.setName(name);
        group.addActor(toggleImage);
        
        Label desc = new Label(text,game.getController().getWhiteStyle());
        desc.setFontScale(game.getController().getZoom() *0.18f);
        // The label takes the rest of 0.99 × getOriginY after the image's right edge and the same
        // height as the image. Long text wraps inside that box.
        desc.setSize(0.99f * game.getController().getOriginY() - toggleImage.getRight(), toggleImage.getHeight());
        desc.setWrap(true);
        desc.setPosition(toggleImage.getRight() + game.getController().getOriginY()*0.01f,game.getController().getOriginX()*0.01f);
        desc.setAlignment(Align.left);
        group.addActor(desc);

        toggleImage.addListener(new InputListener(){
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
                // The current state comes from the image's drawable, not a stored field, because
                // the one checked field is shared by every row on the screen.
                checked = toggleImage.getDrawable().equals(checkedDrawable);


                if (checked) {
                    toggleImage.setDrawable(uncheckedDrawable);
                    checked = false;
                } else {
                    toggleImage.setDrawable(checkedDrawable);
                    checked = true;
                }

                // The sound toggle itself never clicks. Other toggles click only while the runtime
                // sound flag is on, and that flag changes only inside saveToggleSettings, after
                // this.
                if (!name.equals("soundOn")){
                    if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                }
                // Saves every toggle, not just this one. The stage must already hold all twelve
                // named images, otherwise findActor returns null and the cast call throws.
                saveToggleSettings();
                // Returning true claims the touch, so the image receives the rest of this touch's
                // events.
                return true;
            }
        });

        // The label repeats the image's flip, so tapping the text also works. ClickListener fires
        // clicked on release inside the label, whereas the image reacts on touch down.
        desc.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                checked = toggleImage.getDrawable().equals(checkedDrawable);

                if (checked) {
                    toggleImage.setDrawable(uncheckedDrawable);
                    checked = false;
                } else {
                    toggleImage.setDrawable(checkedDrawable);
                    checked = true;
                }

                if (!name.equals("soundOn")){
                    if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                }
                saveToggleSettings();
            }

        });
        return group;
    }

    /**
     * Stacks twelve rows in one group 0.72 × getOriginX tall, from y = 0.66 down to 0 in steps of
     * 0.06 × getOriginX. The top row therefore ends exactly at the group's top edge (0.66 + 0.06 =
     * 0.72). Adding a row means raising the group height and shifting the offsets.
     */
    public void addOptionToggles(){

        Group group = new Group();
        group.setSize(game.getController().getOriginY(),game.getController().getOriginX()*0.72f);

        Group toggleRow;

        // The second argument of getBoolean is the default, used only when the key has never been
        // stored. That default is also what the row shows first.
        boolean soundsOn = game.getController().getPreferences().getBoolean("soundOn", true);
        toggleRow = createToggleRow(game.getLocalization().get("Sounds on"),soundsOn,"soundOn");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.66f);
        group.addActor(toggleRow);

        boolean vibrateOn = game.getController().getPreferences().getBoolean("vibrationOn", true);
        toggleRow = createToggleRow(game.getLocalization().get("Vibration on"),vibrateOn,"vibrationOn");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.6f);
        group.addActor(toggleRow);

        boolean actionButtonOn = game.getController().getPreferences().getBoolean("actionButton", false);
        toggleRow = createToggleRow(game.getLocalization().get("Right action button"),actionButtonOn,"actionButton");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.54f);
        group.addActor(toggleRow);

        // Here the stored key ("Double tap action") differs from the actor name ("doubleTap").
        // saveToggleSettings maps the name back to this key, and both sides must change together.
        // The same split applies to the last four rows.
        boolean doubleTapOn = game.getController().getPreferences().getBoolean("Double tap action", false);
        toggleRow = createToggleRow(game.getLocalization().get("Double tap action"),doubleTapOn,"doubleTap");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.48f);
        group.addActor(toggleRow);


        boolean valueSortingOn = game.getController().getPreferences().getBoolean("valueSort", false);
        toggleRow = createToggleRow(game.getLocalization().get("Sort by value"),valueSortingOn,"valueSort");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.42f);
        group.addActor(toggleRow);

        boolean turnSortingOn = game.getController().getPreferences().getBoolean("turnSort", false);
        toggleRow = createToggleRow(game.getLocalization().get("Turn sorting"),turnSortingOn,"turnSort");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.36f);
        group.addActor(toggleRow);

        boolean showHintsOn = game.getController().getPreferences().getBoolean("showHints", true);
        toggleRow = createToggleRow(game.getLocalization().get("Show hints"),showHintsOn,"showHints");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.3f);
        group.addActor(toggleRow);

        boolean showHandsOn = game.getController().getPreferences().getBoolean("showHands", true);
        toggleRow = createToggleRow(game.getLocalization().get("Show hands"),showHandsOn,"showHands");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.24f);
        group.addActor(toggleRow);

        boolean myShirtOn = game.getController().getPreferences().getBoolean("Always my shirt", false);
        toggleRow = createToggleRow(game.getLocalization().get("Always my shirt"),myShirtOn,"alwaysMyShirt");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.18f);
        group.addActor(toggleRow);

        boolean countMyScoreOn = game.getController().getPreferences().getBoolean("Count my score", true);
        toggleRow = createToggleRow(game.getLocalization().get("Count my score"),countMyScoreOn,"countMyScore");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.12f);
        group.addActor(toggleRow);

        boolean showSmilesOn = game.getController().getPreferences().getBoolean("Show smiles", true);
        toggleRow = createToggleRow(game.getLocalization().get("Show smiles"),showSmilesOn,"showSmiles");
        toggleRow.setPosition(0,game.getController().getOriginX()*0.06f);
        group.addActor(toggleRow);

        boolean animateRewardsOn = game.getController().getPreferences().getBoolean("Animate rewards", true);
        toggleRow = createToggleRow(game.getLocalization().get("Animate rewards"),animateRewardsOn,"animateRewards");
        toggleRow.setPosition(0,0);
        group.addActor(toggleRow);


        // The whole block goes in as a single table cell and row, after the name field and avatar
        // button and before the account info.
        table.add(group).colspan(1);
        table.row();

    }

    /**
     * Adds two rows: the user id label with a copy button and a "Copy" caption, then an
     * app-version line. The font scale zoom × 0.025 / 0.15 is about zoom × 0.167. The id label
     * spans x 0.05 to 0.6 of getOriginY, so the button starts where the label ends.
     */
    public void addAccountInfo(){


        Group group = new Group();
        group.setSize(game.getController().getOriginY(),game.getController().getOriginX()*0.06f);

        Label desc = new Label(game.getLocalization().get("Your id") + game.getServerConnector().userId + "  ",game.getController().getWhiteStyle());
        desc.setFontScale(game.getController().getZoom()*0.025f/0.15f);
        desc.setHeight(group.getHeight());
        desc.setWidth(game.getController().getOriginY()*0.55f);
        desc.setAlignment(Align.center);
        desc.setX(game.getController().getOriginY()*0.05f);
        // Both labels in this row ignore input, leaving the copy button as the only touch target
        // here.
        desc.setTouchable(Touchable.disabled);
        group.addActor(desc);

        Button.ButtonStyle bstyle = new Button.ButtonStyle(
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_copy")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_copy_press")),null);
        Button copyButton = new Button(bstyle);
        copyButton.setSize(group.getHeight(), group.getHeight());
        copyButton.setX(game.getController().getOriginY()*0.6f);
        copyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                // The id is copied as its String.valueOf text, followed by a toast confirming the
                // copy.
                game.getPlatformHost().copyToClipboard(String.valueOf(game.getServerConnector().userId));
                game.getPlatformHost().showToast(game.getLocalization().get("Your id copied"), false);
            }
        });
        group.addActor(copyButton);


        Label description = new Label("  " + game.getLocalization().get("Copy"),game.getController().getWhiteStyle());
        description.setFontScale(game.getController().getZoom()*0.025f/0.15f);
        description.setHeight(group.getHeight());
        description.setWidth(game.getController().getOriginY()*0.4f - copyButton.getWidth());
        description.setAlignment(Align.left);
        description.setX(copyButton.getRight());
        description.setTouchable(Touchable.disabled);
        group.addActor(description);


        table.add(group).colspan(1);
        table.row();

        Group group2 = new Group();
        group2.setSize(game.getController().getOriginY(), game.getController().getOriginX() * 0.04f);

        desc = new Label(game.getLocalization().get("App version") + " "+game.getPlatformHost().getAppVersion(),game.getController().getWhiteStyle());
        desc.setFontScale(game.getController().getZoom()*0.025f/0.15f);
        desc.setWidth(group2.getWidth());
        // Align.bottom anchors the version text to the bottom of the 0.04 × getOriginX row.
        desc.setAlignment(Align.bottom);
        desc.setTouchable(Touchable.disabled);
        group2.addActor(desc);
        table.add(group2).colspan(1);
        table.row();
    }
    /**
     * Called from resize. The scroll pane keeps the full width but loses the reserved height, and
     * the table is matched to it and re-anchored at the top. Cards are matched by exact class, so
     * a PlayerCard subclass would not be resized.
     */
    void resizeContent(float w,float h){

        scrollPane.setSize(w, h- game.getController().getReservedHeight());
        table.setSize(scrollPane.getWidth(),scrollPane.getHeight());
        table.top();

        nameField.resize(game.getController().getBanner().getY(),w,h);

        Array<Actor> actors = table.getChildren();

        for(int i = 0; i < actors.size; i++){
            if (actors.get(i).getClass().equals(PlayerCard.class))
                ((PlayerCard)(actors.get(i))).resizeContent(w);
        }
    }

    @Override
    public void dispose() {
    }

    // Reads each toggle's state from its image (looked up by actor name) and stores it in the preferences
    public void saveToggleSettings(){
        // Every block follows one pattern: checked means true, anything else means false. The
        // sound block also updates the runtime flag, so later click sounds follow the new choice
        // right away.
        if(((Image)game.stage.getRoot().findActor("soundOn")).getDrawable().equals(checkedDrawable)){
            game.getSoundAssets().soundOn = true;
            game.getController().getPreferences().putBoolean("soundOn",true);
        }else{
            game.getSoundAssets().soundOn = false;
            game.getController().getPreferences().putBoolean("soundOn",false);
        }
        
        // The vibration toggle also copies its value into the sound assets' musicOn flag, besides
        // storing "vibrationOn".
        if(((Image)game.stage.getRoot().findActor("vibrationOn")).getDrawable().equals(checkedDrawable)){
            game.getSoundAssets().musicOn = true;
            game.getController().getPreferences().putBoolean("vibrationOn",true);
        }else{
            game.getSoundAssets().musicOn = false;
            game.getController().getPreferences().putBoolean("vibrationOn",false);
        }
        
        if(((Image)game.stage.getRoot().findActor("actionButton")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("actionButton",true);
        }else{
            game.getController().getPreferences().putBoolean("actionButton",false);
        }

        if(((Image)game.stage.getRoot().findActor("valueSort")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("valueSort",true);
        }else{
            game.getController().getPreferences().putBoolean("valueSort",false);
        }

        if(((Image)game.stage.getRoot().findActor("turnSort")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("turnSort",true);
        }else{
            game.getController().getPreferences().putBoolean("turnSort",false);
        }

        // The "doubleTap" image is stored under the key "Double tap action", the same key
        // addOptionToggles reads.
        if(((Image)game.stage.getRoot().findActor("doubleTap")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("Double tap action",true);
        }else{
            game.getController().getPreferences().putBoolean("Double tap action",false);
        }

        if(((Image)game.stage.getRoot().findActor("showHints")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("showHints",true);
        }else{
            game.getController().getPreferences().putBoolean("showHints",false);
        }

        if(((Image)game.stage.getRoot().findActor("showHands")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("showHands",true);
        }else{
            game.getController().getPreferences().putBoolean("showHands",false);
        }

        if(((Image)game.stage.getRoot().findActor("alwaysMyShirt")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("Always my shirt",true);
        }else{
            game.getController().getPreferences().putBoolean("Always my shirt",false);
        }

        if(((Image)game.stage.getRoot().findActor("countMyScore")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("Count my score",true);
        }else{
            game.getController().getPreferences().putBoolean("Count my score",false);
        }

        if(((Image)game.stage.getRoot().findActor("showSmiles")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("Show smiles",true);
        }else{
            game.getController().getPreferences().putBoolean("Show smiles",false);
        }

        if(((Image)game.stage.getRoot().findActor("animateRewards")).getDrawable().equals(checkedDrawable)){
            game.getController().getPreferences().putBoolean("Animate rewards",true);
        }else{
            game.getController().getPreferences().putBoolean("Animate rewards",false);
        }
        
        // Writes the preferences to storage. Until this runs, the puts above live only in memory.
        game.getController().getPreferences().flush();
    }
        
    public void submitName(){

        // Empty raw text is ignored. The space-trimmed text is written back to the field with the
        // cursor at its end, and it is sent only when non-empty and different from the current
        // name.
        if (!nameField.getText().equals("")){

            String name = NameEntryScreen.trim(nameField.getText());

            nameField.setText(name);
            nameField.textField.setCursorPosition(name.length());

            // The null check guards only this send. The comparison with playerName avoids sending
            // a name that has not changed.
            if (game.getServerConnector() != null && !name.equals("") && !name.equals(game.getServerConnector().playerName)){
                JSONObject value = new JSONObject();

                // A failed put is only printed, and the send still goes out with whatever the
                // object holds.
                try {
                    value.put("value", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                game.getServerConnector().send("update_name", value);
            }
        }
    }

    /**
     * Rebuilds the account cards at the end of the table. Existing PlayerCards are removed by
     * walking backward, because each removal shrinks the children array and a forward loop would
     * skip the next element. Each card's timer is cancelled before it leaves the stage.
     */
    public void reloadEntries(){
        Array<Actor> actors = table.getChildren();

        for (int i = actors.size - 1; i >= 0; i --){

            if (actors.get(i).getClass().equals(PlayerCard.class)){

                ((PlayerCard) actors.get(i)).cancelTimer();
                actors.get(i).remove();
            }
        }

        if (game.getServerConnector().usersByTokens != null){

            // The raw iterator yields the object's keys, and each key is used as a token string.
            Iterator keysItr = game.getServerConnector().usersByTokens.keys();
            while(keysItr.hasNext()) {
                String key = (String) keysItr.next();
                PlayerCard card = new PlayerCard(key, game.getServerConnector().usersByTokens.optJSONObject(key), table.getWidth(), game.getController().getRowHeight());

                // Naming each card by its "rid" value lets it be found later through findActor.
                // optString yields an empty string when the field is absent.
                card.setName(game.getServerConnector().usersByTokens.optJSONObject(key).optString("rid"));

                // Only the last card hides its delimiter, so no separator line follows the final
                // entry.
                if (!keysItr.hasNext())
                    card.delimiter.setVisible(false);

                // This needs a non-null client. The card whose key is the current auth token is
                // shown as chosen.
                if (key.equals(game.getServerConnector().authToken)) {
                    card.setChoicePressed(true);
                }

                table.add(card);
                table.row();
            }
        }
    }

    @Override
    public void hide() {
        // Clearing removes every actor, including the shared background, overlay, bar and banner.
        // show adds them back when the screen returns.
        game.stage.clear();
        
        
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black each frame. act uses Gdx.graphics.getDeltaTime rather
        // than the delta argument, and the two normally carry the same value.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument centres the camera, so stage coordinates start at the bottom-left of
        // the new window size.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        // The banner receives twice the bottom bar's height along with the window width and
        // height.
        game.getController().getBanner().resizeBanner(width, game.getController().getBottomBar().getHeight()*2, height);
        
        resizeContent(width, height);
        
        
        // Keeps the language flag pinned to the top-right corner at its current size.
        iconImage.setPosition(width-iconImage.getWidth(),height - iconImage.getHeight());
    }

    @Override
    public void resume() {
        // Detaching and re-adding the background and overlay, then setting z-index 0 and 1, puts
        // them back under every other actor.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);

        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);

    }

    @Override
    public void show() {

        // The screen is marked current and registered before its stage exists. Nothing in this
        // method reads the stage until it is created below.
        game.currentScreen = this;
        game.registerScreen(this);

        // With continuous rendering off, frames are drawn only on input or on request. The
        // explicit request draws the first frame of the new stage.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        // A fresh Stage on each show, with Enter submitting the name and Back or Escape leaving.
        // super.keyDown still runs, so a focused text field keeps getting its keys.
        game.stage = new Stage(new ScreenViewport()){

            @Override
            public boolean keyDown(int keyCode) {

                if (keyCode == Input.Keys.ENTER) {
                    submitName();
                }

                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE){
                    game.onBack();
                    game.closeScreen(SettingsScreen.this);
                }
                return super.keyDown(keyCode);
            }
        };

        Gdx.input.setInputProcessor(game.stage);
        // Catching the back key makes it arrive at keyDown above instead of being handled by the
        // system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        game.stage.addActor(game.getController().getBackgroundImage());

        game.stage.addActor(game.getController().getOverlayImage());

        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor(game.getController().getBottomBar());

        game.getController().getBanner().prepare();
        game.stage.addActor(game.getController().getBanner());
        game.getController().getBanner().refresh();

        table = new Table();
        scrollPane = new ScrollPane(table);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is disabled and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true,false);
        // The pane sits directly above the bottom bar, with a height of the full height minus the
        // reserved height.
        scrollPane.setBounds(0,game.getController().getBottomBar().getHeight(), game.getController().getWidth(),game.getController().getHeight()-game.getController().getReservedHeight());
        table.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        table.top();
        game.stage.addActor(scrollPane);

        // The name field takes the banner's y and the stage. Its text is set and then update is
        // called before it joins the table.
        nameField = new NameInputField(game.getServerConnector().playerName,0,game.getController().getBanner().getY(),game.stage, false, true);
        nameField.setText(game.getServerConnector().playerName);
        nameField.update();
        table.add(nameField).colspan(1).padBottom(game.getController().getOriginX() * 0.01f).padTop(game.getController().getOriginX() * 0.01f);
        table.row();

        avatarButton = new TextImageButton(game.getController().getOriginY() * 0.8f, game.getController().getOriginX() * 0.08f,
                game.getController().getAtlas4444().findRegion("icon_photo"), game.getLocalization().get("Load avatar"));

        avatarButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){

                // Continuous rendering keeps frames coming while imageBusy is set and the
                // picker result is pending.
                Gdx.graphics.setContinuousRendering(true);
                game.imageBusy = true;
                game.getAvatarLoader().reset();
                game.getPlatformHost().pickAvatar(null,true,200);
            }
        });

        table.add(avatarButton).colspan(1).padBottom(game.getController().getOriginX() * 0.01f);
        table.row();

        // These fill the table created above, so the order matters: toggles, then account info,
        // then the cards from the stored account map.
        addOptionToggles();
        addAccountInfo();
        // The stored accounts (users_by_tokens), one PlayerCard each, asked for again with the stored token.
        reloadEntries();
        try {
            // Request body is {"tokens":[token]}, using the token stored by the controller. A JSON
            // failure is only printed, and then nothing is sent.
            game.getServerConnector().send("get_users_by_tokens", new JSONObject().put("tokens", new JSONArray().put(game.getController().getToken())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        game.getController().getBottomBar().refreshLabels();

        // The flag region is looked up as "flag_" plus the current language code.
        iconImage = new Image(game.getController().getAtlas4444().findRegion("flag_" + game.getLocalization().getLanguage()));


        float h = game.getController().getBanner().titleBar.getHeight();

        // Scales the flag to the title bar's height and keeps its aspect ratio: a 64 × 48 region
        // with h = 96 becomes 128 × 96, placed at width − 128 and height − 96.
        iconImage.setBounds(game.getController().getWidth() - iconImage.getWidth() * h / iconImage.getHeight(), game.getController().getHeight() - h,
                iconImage.getWidth() * h / iconImage.getHeight(), h);

        iconImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getPlatformHost().openLanguageMenu();
            }
        });
        game.stage.addActor(iconImage);

        // Added last, so the reconnect panel draws above every other actor on this stage.
        game.stage.addActor(game.reconnectPanel);
    }
}
