/*
 * A scene2d group that draws one playing card, using either the face image found in the
 * controller's atlas by card number or the card back when the number is negative. The constructor
 * makes the group smaller than its image by the controller's stack offsets and shifts the image
 * back by the same offsets, so the group's bounds cover only the card's inner area. resizeLayout
 * repeats that sizing after the controller's card dimensions change. setViewType picks the
 * drawable from the current cardId, so when a card is reused, setCardId has to be called before
 * it.
 */
package com.pelmelin.game101.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.game101.controllers.GameController;

public class Card extends Group {
    GameController controller;
    public Image image;
    public int cardId;
    public boolean selected;
    public int state;
    CARD_VIEW_TYPE viewType;

    public enum CARD_VIEW_TYPE {
        BACKGROUND,
        SIMPLE,
        GREY
    };


    public Card(int cardId, GameController c) {
        controller = c;
        this.cardId = cardId;

        // A negative id shows the shared card back and marks the view as BACKGROUND.
        if (cardId < 0) {
            image = new Image(controller.getAtlas().findRegion("shirt_standard"));
            viewType = CARD_VIEW_TYPE.BACKGROUND;
        } else {
            // Region names always have two digits: id 7 looks up "c07", while id 23 looks up
            // "c23".
            if (cardId<10)
                image = new Image(controller.getAtlas().findRegion("c0"+cardId));
            else
                image = new Image(controller.getAtlas().findRegion("c"+cardId));

            viewType = CARD_VIEW_TYPE.SIMPLE;
        }
        selected = false;
        // Width is reduced by stackOffsetY and height by stackOffsetX. For example, cardWidth 100
        // and stackOffsetY 4 give a group 92 wide, with the 100-wide image drawn from x = -4.
        setSize(
                controller.cardWidth - controller.stackOffsetY * 2,
                controller.cardHeight - controller.stackOffsetX * 2
        );
        image.setSize(controller.cardWidth,controller.cardHeight);
        image.setPosition(-controller.stackOffsetY, -controller.stackOffsetX);
        state = 0;
        // The image ignores touches, so hits land on the group and reach listeners added to the
        // card.
        image.setTouchable(Touchable.disabled);
        addActor(image);
    }

    public void resizeLayout() {
        setSize(
                controller.cardWidth - controller.stackOffsetY * 2,
                controller.cardHeight - controller.stackOffsetX * 2
        );
        image.setSize(controller.cardWidth,controller.cardHeight);
        image.setPosition(-controller.stackOffsetY, -controller.stackOffsetX);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void hide(){
        image.setVisible(false);
    }

    public void setCardId(int id) {
        cardId = id;
    }

    public void setViewType(CARD_VIEW_TYPE t) {
        viewType = t;
        image.setVisible(true);
        // GREY keeps whatever drawable is already set and only makes the image visible again.
        // SIMPLE rebuilds the face from cardId with the same two-digit naming as the constructor.
        switch (viewType) {
            case SIMPLE:
                if (cardId<10)
                    image.setDrawable(new TextureRegionDrawable(controller.getAtlas().findRegion("c0"+cardId)));
                else
                    image.setDrawable(new TextureRegionDrawable(controller.getAtlas().findRegion("c"+cardId)));
                break;
            case GREY:
                break;
            case BACKGROUND:
                image.setDrawable(controller.shirtDrawable);
                break;
        }
    }
}
