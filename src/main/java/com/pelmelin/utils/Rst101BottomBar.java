/*
 * Bottom navigation bar with four equal-width tabs drawn over one bar image: profile/menu, open
 * games, private games and create game. Each tab is a group whose child 0 is the icon image and
 * child 1 the label. selectTab, resetTabs and layoutTabChildren rely on that order. The four
 * boolean flags record which tab is current, and the click listeners read them to decide whether
 * to change screen. A capture listener gives pressed feedback while a tab is touched. An alert
 * badge on the profile tab starts from the server connector's notification flag and is toggled
 * through setAlertVisible.
 */
package com.pelmelin.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class Rst101BottomBar extends Group {
    /**
     * MENU is the profile tab, SEARCH the open-games tab, SEARCH_PRIVATE the private-games tab and
     * CREATE the create-game tab.
     */
    public enum Tab {
        MENU, SEARCH, SEARCH_PRIVATE, CREATE
    }

    TextureRegionDrawable profileIcon, profilePressedIcon;
    TextureRegionDrawable searchIcon, searchPressedIcon;
    TextureRegionDrawable privateIcon, privatePressedIcon;
    TextureRegionDrawable createIcon, createPressedIcon;
    /**
     * After any selectTab call exactly one of these is true.
     */
    boolean menuSelected, searchSelected, privateSelected, createSelected;
    boolean active = false;
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Image barImage;
    Group profileGroup, searchGroup, privateGroup, createGroup;
    Image alertImage;

    public Rst101BottomBar(float width, float height) {
        setBounds(0, 0, width, height);

        barImage = new Image(game.getController().getAtlas8888().findRegion("bottom_bar"));
        barImage.setBounds(0, 0, width, height);
        addActor(barImage);

        profileGroup = new Group();
        searchGroup = new Group();
        privateGroup = new Group();
        createGroup = new Group();
        // Each tab takes a quarter of the width and 88% of the height from the bottom. For
        // example, an 800 by 100 bar gives 200 by 88 groups at x 0, 200, 400 and 600.
        profileGroup.setBounds(0, 0, width * 0.25f, height * 0.88f);
        searchGroup.setBounds(width * 0.25f, 0, width * 0.25f, height * 0.88f);
        privateGroup.setBounds(width * 0.5f, 0, width * 0.25f, height * 0.88f);
        createGroup.setBounds(width * 0.75f, 0, width * 0.25f, height * 0.88f);

        // Must run before addTabButton, which hands the icon fields to each tab. alertImage must
        // also exist before the profile tab is built, since addTabButton positions it.
        loadIcons();
        alertImage = new Image(game.getController().getAtlas4444().findRegion("icon_alerd"));
        alertImage.setName("alertImage");
        alertImage.setSize(profileGroup.getHeight() * 0.25f, profileGroup.getHeight() * 0.25f);
        addTabButton(profileGroup, "Profile", profileIcon, profilePressedIcon);
        addTabButton(searchGroup, "Opened", searchIcon, searchPressedIcon);
        addTabButton(privateGroup, "Private", privateIcon, privatePressedIcon);
        addTabButton(createGroup, "Create game", createIcon, createPressedIcon);
        alertImage.setVisible(game.getServerConnector().hasNotification);
        // Added after the icon and label, so the badge is child 2 and children 0 and 1 keep the
        // order the casts below expect.
        profileGroup.addActor(alertImage);

        // Needs the icon and label children created above, since it casts children 0 and 1 of
        // every group.
        selectTab(Tab.MENU);

        profileGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // From another tab this goes to the main menu. If the menu tab is already selected
                // while the profile screen shows, the profile screen is disposed before switching.
                // The switch is skipped when the main menu is already current.
                if (!menuSelected) {
                    game.setScreen(game.mainMenuScreen);
                } else {
                    if (game.getScreen().equals(game.profileScreen)) {
                        game.profileScreen.dispose();
                    }
                    if (!game.getScreen().equals(game.mainMenuScreen)) {
                        game.setScreen(game.mainMenuScreen);
                    }
                }
                selectTab(Tab.MENU);
            }
        });
        searchGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A repeat tap returns to the lobby unless it is already shown.
                if (!searchSelected) {
                    game.setScreen(game.lobbyScreen);
                } else if (!game.getScreen().equals(game.lobbyScreen)) {
                    game.setScreen(game.lobbyScreen);
                }
                selectTab(Tab.SEARCH);
            }
        });
        privateGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Private and create tabs change screen only when not yet selected, so a repeat
                // tap just reapplies the selected look.
                if (!privateSelected) {
                    game.setScreen(game.privateGamesScreen);
                }
                selectTab(Tab.SEARCH_PRIVATE);
            }
        });
        createGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!createSelected) {
                    game.setScreen(game.createGameScreen);
                }
                selectTab(Tab.CREATE);
            }
        });

        // The groups are added after barImage, so they draw on top and are hit-tested before it.
        addActor(profileGroup);
        addActor(searchGroup);
        addActor(privateGroup);
        addActor(createGroup);
    }

    /**
     * Adds the icon as the group's first child and the label as its second. Other methods depend
     * on this order.
     */
    void addTabButton(Group tabGroup, String name, TextureRegionDrawable icon, TextureRegionDrawable pressedIcon) {
        /* Button image */
        Image buttonImage = new Image(icon);
        // The icon is a square with side 0.7 of the group height, centered horizontally, with its
        // bottom at 0.25 of the height. In a 200 by 88 group it is 61.6 wide at x 69.2 and y 22.
        buttonImage.setBounds(tabGroup.getWidth() * 0.5f - tabGroup.getHeight() * 0.35f, tabGroup.getHeight() * 0.25f,
                tabGroup.getHeight() * 0.7f, tabGroup.getHeight() * 0.7f);
        // The name embeds the localization key, so the create label is found as
        // "bottomButtonLabelCreate game" in refreshLabels.
        buttonImage.setName("bottomButtonImage" + name);
        tabGroup.addActor(buttonImage);

        if (tabGroup.equals(profileGroup)) {
            // The badge is 0.25 of the group height, so this x puts its right edge on the icon's
            // right edge, with its bottom at 0.65 of the height.
            alertImage.setPosition(buttonImage.getRight() - tabGroup.getHeight() * 0.25f,
                    tabGroup.getHeight() * 0.65f);
        }

        /* Button's label */
        final ScaledLabel labelActor = new ScaledLabel(game.getLocalization().get(name),
                game.getController().getWhiteStyle(), 0.13f, Touchable.disabled, tabGroup.getWidth(),
                tabGroup.getHeight() * 0.15f, Align.center, 0, tabGroup.getHeight() * 0.05f);
        labelActor.setColor(Color.GRAY);
        labelActor.setName("bottomButtonLabel" + name);
        // A label wider than its tab falls back to a fixed scale of zoom times 0.08.
        if (labelActor.getMinWidth() > labelActor.getWidth()) {
            labelActor.setFontScale(game.getController().getZoom() * 0.08f);
        }
        tabGroup.addActor(labelActor);

        // The capture listener sees the touch before the group's ClickListener. touchDown returns
        // true so that touchUp is delivered. On release, touchUp sets the unselected look first,
        // and a completed click then runs selectTab, which restores the selected look.
        tabGroup.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                buttonImage.setDrawable(pressedIcon);
                labelActor.setColor(Color.WHITE);
                labelActor.setColor(Color.RED);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttonImage.setDrawable(icon);
                labelActor.setColor(Color.WHITE);
                labelActor.setColor(Color.GRAY);
            }
        });
    }

    /**
     * Recomputes the tab groups with the same fractions as the constructor, then recenters their
     * children horizontally. Children keep their sizes and y positions.
     */
    public void resize(float width, float height) {
        setBounds(0, 0, width, height);
        barImage.setBounds(0, 0, width, height);
        profileGroup.setBounds(0, 0, width * 0.25f, height * 0.88f);
        searchGroup.setBounds(width * 0.25f, 0, width * 0.25f, height * 0.88f);
        privateGroup.setBounds(width * 0.5f, 0, width * 0.25f, height * 0.88f);
        createGroup.setBounds(width * 0.75f, 0, width * 0.25f, height * 0.88f);
        layoutTabChildren(profileGroup);
        layoutTabChildren(searchGroup);
        layoutTabChildren(privateGroup);
        layoutTabChildren(createGroup);
    }

    /**
     * Clears every tab to its normal icon and gray label, then gives the chosen tab its pressed
     * icon and red label and sets only its flag.
     */
    public void selectTab(Tab tab) {
        resetTabs();
        switch (tab) {
            case MENU:
                ((Image) profileGroup.getChildren().get(0)).setDrawable(profilePressedIcon);
                ((Actor) profileGroup.getChildren().get(1)).setColor(Color.WHITE);
                ((Actor) profileGroup.getChildren().get(1)).setColor(Color.RED);
                menuSelected = true;
                searchSelected = false;
                privateSelected = false;
                createSelected = false;
                break;
            case SEARCH:
                ((Image) searchGroup.getChildren().get(0)).setDrawable(searchPressedIcon);
                ((Actor) searchGroup.getChildren().get(1)).setColor(Color.WHITE);
                ((Actor) searchGroup.getChildren().get(1)).setColor(Color.RED);
                menuSelected = false;
                searchSelected = true;
                privateSelected = false;
                createSelected = false;
                break;
            case SEARCH_PRIVATE:
                ((Image) privateGroup.getChildren().get(0)).setDrawable(privatePressedIcon);
                ((Actor) privateGroup.getChildren().get(1)).setColor(Color.WHITE);
                ((Actor) privateGroup.getChildren().get(1)).setColor(Color.RED);
                menuSelected = false;
                searchSelected = false;
                privateSelected = true;
                createSelected = false;
                break;
            case CREATE:
                ((Image) createGroup.getChildren().get(0)).setDrawable(createPressedIcon);
                ((Actor) createGroup.getChildren().get(1)).setColor(Color.WHITE);
                ((Actor) createGroup.getChildren().get(1)).setColor(Color.RED);
                menuSelected = false;
                searchSelected = false;
                privateSelected = false;
                createSelected = true;
                break;
        }
    }

    /**
     * Relies on child 0 being an Image and child 1 the label in each group. A different child
     * order makes these casts fail.
     */
    void resetTabs() {
        ((Image) profileGroup.getChildren().get(0)).setDrawable(profileIcon);
        ((Image) searchGroup.getChildren().get(0)).setDrawable(searchIcon);
        ((Image) privateGroup.getChildren().get(0)).setDrawable(privateIcon);
        ((Image) createGroup.getChildren().get(0)).setDrawable(createIcon);
        ((Actor) profileGroup.getChildren().get(1)).setColor(Color.WHITE);
        ((Actor) profileGroup.getChildren().get(1)).setColor(Color.GRAY);
        ((Actor) searchGroup.getChildren().get(1)).setColor(Color.WHITE);
        ((Actor) searchGroup.getChildren().get(1)).setColor(Color.GRAY);
        ((Actor) privateGroup.getChildren().get(1)).setColor(Color.WHITE);
        ((Actor) privateGroup.getChildren().get(1)).setColor(Color.GRAY);
        ((Actor) createGroup.getChildren().get(1)).setColor(Color.WHITE);
        ((Actor) createGroup.getChildren().get(1)).setColor(Color.GRAY);
    }

    void loadIcons() {
        profileIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_profile"));
        profilePressedIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_profile_press"));
        searchIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_search_games"));
        searchPressedIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_search_games_press"));
        privateIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_private_games"));
        privatePressedIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_private_games_press"));
        createIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_create_game"));
        createPressedIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_create_game_press"));
    }

    /**
     * Only shows or hides the badge; its position is kept by addTabButton and layoutTabChildren.
     */
    public void setAlertVisible(boolean value) {
        alertImage.setVisible(value);
    }

    /**
     * Centers each child horizontally except the badge, which goes to the icon's right edge as in
     * addTabButton. The icon is child 0, so it is recentered before the badge reads its right
     * edge.
     */
    void layoutTabChildren(Group tabGroup) {
        for (int i = 0; i < tabGroup.getChildren().size; i++) {
            Actor child = (Actor) tabGroup.getChildren().get(i);
            // Every child added by this class has a name, so getName is not null here.
            if (child.getName().equals("alertImage")) {
                child.setX(((Actor) tabGroup.getChildren().get(0)).getRight() - tabGroup.getHeight() * 0.25f);
            } else {
                child.setX((tabGroup.getWidth() - child.getWidth()) * 0.5f);
            }
        }
    }

    /**
     * Reloads the four label texts from the localization. Only the create label is reset to a
     * scale of zoom times 0.13, dropping to 0.08 when the new text is wider than the tab.
     */
    public void refreshLabels() {
        ((Label) findActor("bottomButtonLabelProfile")).setText(game.getLocalization().get("Profile"));
        ((Label) findActor("bottomButtonLabelOpened")).setText(game.getLocalization().get("Opened"));
        ((Label) findActor("bottomButtonLabelPrivate")).setText(game.getLocalization().get("Private"));
        ((Label) findActor("bottomButtonLabelCreate game")).setText(game.getLocalization().get("Create game"));
        ((Label) findActor("bottomButtonLabelCreate game")).setFontScale(game.getController().getZoom() * 0.13f);
        if (((Label) findActor("bottomButtonLabelCreate game")).getMinWidth() > ((Label) findActor("bottomButtonLabelCreate game")).getWidth()) {
            ((Label) findActor("bottomButtonLabelCreate game")).setFontScale(game.getController().getZoom() * 0.08f);
        }
    }
}
