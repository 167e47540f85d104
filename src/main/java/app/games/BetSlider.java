/*
 * Draws a two-roller bet range slider on a log10 scale, with one label per power of ten from the
 * minimum to the maximum bet. Each roller's x comes from its stored bet. Dragging snaps the roller
 * to one of the bet levels held by the server connector through valueAt, keeps the right bet at
 * least ten times the left, stretches the highlight between the roller centres and shows a value
 * bubble. Releasing stores the bet in the game settings and preferences. minX, maxX, labelCount
 * and levels must stay consistent, so resize and rebuildLabels recompute them together.
 */
package app.games;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

import org.json.JSONArray;
import org.json.JSONException;

public class BetSlider extends Group {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    /**
     * Number of power-of-ten marks and the basis of every x formula here: a bet b sits at minX +
     * (maxX - minX) * (log10 b - log10 minBet) / (labelCount - 1).
     */
    int labelCount = 2;
    /**
     * Current bets; after any drag betRight is at least ten times betLeft, and both are written
     * back only on release.
     */
    long betLeft;
    long betRight;
    Label[] labels;
    Image leftRoller;
    Image rightRoller;
    Image bubble;
    Image track;
    Image trackSel;
    ScaledLabel bubbleLabel;
    /**
     * x position of each entry of the server connector's betLevels, in the same order, from the
     * formula above; valueAt compares roller positions against these.
     */
    JSONArray levels;
    /**
     * Leftmost and rightmost roller x (its left edge, not its centre), inset a small fraction of
     * the track width from each track end and shifted back by half a roller so the roller centre
     * lands on the inset point.
     */
    int minX;
    int maxX;
    public BetSlider(float xPos, float yPos, float width, float height){
        setBounds(xPos,yPos,width,height);
        betLeft = game.getGameSettings().getLeftBet();
        betRight = game.getGameSettings().getRightBet();
        // Counts powers of ten from minimum to maximum bet inclusive: min 100 and max 100000 give
        // a ratio of 1000, log10 3, so four labels for 100, 1000, 10000 and 100000.
        labelCount = (int)Math.log10(game.getGameSettings().getMaxBet() / game.getGameSettings().getMinBet())+1;
        // At least two, so the divisor labelCount - 1 in every position formula is never zero.
        if(labelCount<2) labelCount = 2;
        track = new Image(game.getController().getAtlas4444().findRegion("bet_line"));
        track.setBounds(getWidth() * 0.05f,getHeight()*0.25f,getWidth() * 0.9f,height * 0.3f);
        addActor(track);
        // A roller is three track heights wide, so track height * 3 / 2 is half a roller, giving
        // the same bounds that are recomputed from the roller itself further down.
        minX = (int)(track.getX() + track.getWidth() * 0.02310231f - track.getHeight() * 3 / 2);
        maxX = (int)(track.getX() + track.getWidth() - track.getWidth() * 0.02310231f - track.getHeight() * 3 / 2);
        trackSel = new Image(game.getController().getAtlas4444().findRegion("bet_line_sel"));
        trackSel.setSize(track.getWidth() * 0.5f,track.getHeight() * 0.4f);
        trackSel.setPosition(track.getWidth() * 0.25f,track.getY() + (track.getHeight() - trackSel.getHeight()) * 0.5f);
        addActor(trackSel);
        labels = new Label[labelCount];
        for(int i = 0; i< labelCount; i++){
            // Label i shows 10^(i + log10 minBet), i.e. minBet times 10^i, cast to long.
            labels[i] = new Label(game.formatNumber((long)Math.pow(10,i+Math.log10(game.getGameSettings().getMinBet()))),game.getController().getGraySecondaryStyle());
            labels[i].setTouchable(Touchable.disabled);
            labels[i].setFontScale(game.getController().getZoom()*0.12f);
            labels[i].setHeight(height * 0.25f);
            // Labels are spread evenly over maxX - minX from the track's left edge, hung just
            // below the track.
            labels[i].setPosition(track.getX() + (maxX - minX) * i / (labelCount-1),track.getY()-labels[i].getHeight());
            addActor(labels[i]);
        }

        // x positions of the bet levels along the logarithmic track
        levels = new JSONArray();
        // Without levels from the server connector, asks for them with "gb" and seeds four
        // defaults so the level loop below and valueAt have entries to work with.
        if(game.getServerConnector().betLevels == null){
            game.getServerConnector().sendText("gb");
            levels = new JSONArray();
            game.getServerConnector().betLevels = new JSONArray();
            game.getServerConnector().betLevels.put(100);
            game.getServerConnector().betLevels.put(250);
            game.getServerConnector().betLevels.put(500);
            game.getServerConnector().betLevels.put(1000);
            for(int i = 0; i<4; i++){
                try{
                    levels.put((maxX - minX) * (Math.log10(game.getServerConnector().betLevels.optDouble(i)) - 2) / 4 + minX);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        levels = new JSONArray();
        for(int i = 0; i< game.getServerConnector().betLevels.length(); i++){
            try{
                // Worked: minBet 100, labelCount 4, minX 0, maxX 300 give 100 at 0, 250 at about
                // 39.8, 500 at about 69.9 and 1000 at 100.
                levels.put((maxX - minX) * (Math.log10(game.getServerConnector().betLevels.optDouble(i)) - Math.log10(game.getGameSettings().getMinBet())) / (labelCount-1)  + minX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        leftRoller = new Image(game.getController().getAtlas4444().findRegion("roller_in_square"));
        leftRoller.setSize(track.getHeight() * 3,track.getHeight() * 3);
        // Recomputed from the roller's actual width; the right roller reuses this minX and sets
        // its own maxX, the two rollers being the same size.
        minX = (int)(track.getX() + track.getWidth() * 0.02310231f - leftRoller.getWidth()/2);
        maxX = (int)(track.getX() + track.getWidth() - track.getWidth() * 0.02310231f - leftRoller.getWidth()/2);
        // Puts the roller's left edge at its bet's log position; y centres the square roller on
        // the track.
        leftRoller.setPosition((float) ((maxX-minX)*(Math.log10(betLeft)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX),
                track.getY() + track.getHeight() / 2 - leftRoller.getWidth() / 2);
        addActor(leftRoller);
        rightRoller = new Image(game.getController().getAtlas4444().findRegion("roller_in_square"));
        rightRoller.setSize(track.getHeight() * 3,track.getHeight() * 3);
        maxX = (int)(track.getX() + track.getWidth() - track.getWidth() * 0.02310231f - rightRoller.getWidth()/2);
        rightRoller.setPosition((float) ((maxX-minX)*(Math.log10(betRight)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX),
                track.getY() + track.getHeight() / 2 - rightRoller.getWidth() / 2);
        addActor(rightRoller);
        bubble = new Image(game.getController().getAtlas4444().findRegion("slider_bubble"));
        bubble.setSize(leftRoller.getWidth() * 0.85087717f,leftRoller.getHeight() * 0.48245615f);
        bubble.setVisible(false);
        // Bubble y is set once here; the drag handlers move only its x.
        bubble.setY(leftRoller.getY() + leftRoller.getHeight() * 0.71929824f);
        addActor(bubble);
        // Placeholder text only sizes the label; each drag replaces it before the bubble is shown.
        bubbleLabel = new ScaledLabel("5.55K",game.getController().getWhiteStyle(),1f,Touchable.disabled,bubble.getWidth()*0.98f,height*0.2f,
                Align.center, bubble.getWidth() * 0.01f,bubble.getY()+bubble.getHeight()*0.3f);
        if(game.getPlatformHost().isTablet()){
            bubbleLabel.setFontScale(game.getController().getZoom() * 0.15f);
        } else {
            bubbleLabel.setFontScale(game.getController().getZoom() * 0.2f);
        }
        bubbleLabel.setVisible(false);
        addActor(bubbleLabel);
        // Highlight runs from the left roller's centre to the right roller's centre; the width is
        // the gap between the left edges, which equals the centre distance for equal-width
        // rollers.
        trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
        trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);
        leftRoller.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Pointer x in the group's coordinates, shifted by half a roller so the roller
                // centres under it, then clamped to [minX, maxX].
                float xD = leftRoller.getX() + x - leftRoller.getWidth()/2;
                if(xD<minX) xD = minX;
                else if(xD>maxX) xD = maxX;
                // moveLeft true makes valueAt pick the higher level of the gap the roller is in.
                long val = valueAt(xD,true);
                // Accepted while ten times the new left bet stays within the right bet, e.g. a
                // right bet of 1000 allows a left bet up to 100.
                if(val*10<=betRight) {
                    leftRoller.setX(xD);
                    trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
                    trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);
                    bubble.setX(xD + leftRoller.getWidth() / 2 - bubble.getWidth() / 2);
                    bubbleLabel.setText("" + game.formatNumber(val));
                    bubbleLabel.setPosition(bubble.getX() + bubble.getWidth() / 2 - bubbleLabel.getWidth() / 2, bubble.getY() + bubble.getHeight() * 0.6f - bubbleLabel.getHeight() / 2);
                    bubble.setVisible(true);
                    bubbleLabel.setVisible(true);
                    betLeft = val;
                } else {
                    // the left bet may be at most a tenth of the right bet
                    xD = (float) ((maxX-minX)*(Math.log10(betRight/10)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX);
                    // Example: right 1000 and a dragged value of 250 give 2500 > 1000, so the
                    // roller snaps to the position of 100 and betLeft becomes 100; betRight / 10
                    // is integer division.
                    leftRoller.setX(xD);
                    trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
                    trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);
                    bubble.setX(xD + leftRoller.getWidth() / 2 - bubble.getWidth() / 2);
                    bubbleLabel.setText("" + game.formatNumber(betRight/10));
                    bubbleLabel.setPosition(bubble.getX() + bubble.getWidth() / 2 - bubbleLabel.getWidth() / 2, bubble.getY() + bubble.getHeight() * 0.6f - bubbleLabel.getHeight() / 2);
                    bubble.setVisible(true);
                    bubbleLabel.setVisible(true);
                    betLeft = betRight/10;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Saving on release writes settings and preferences once per gesture; flush
                // commits the preference to storage.
                game.getGameSettings().setLeftBet(betLeft);
                game.getController().getPreferences().putLong("betLeft",betLeft);
                game.getController().getPreferences().flush();
                bubble.setVisible(false);
                bubbleLabel.setVisible(false);
            }
        });
        rightRoller.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float xD = rightRoller.getX() + x - rightRoller.getWidth()/2;
                if(xD<minX) xD = minX;
                else if(xD>maxX) xD = maxX;
                // moveLeft false makes valueAt pick the lower level of the gap.
                long val = valueAt(xD,false);
                // val / 10 is integer division: with a left bet of 100, a dragged 500 gives 50 <
                // 100 and is refused, while 1000 gives 100 and is kept.
                if(val/10>=betLeft) {
                    rightRoller.setX(xD);
                    trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
                    trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);
                    bubble.setX(xD + rightRoller.getWidth() / 2 - bubble.getWidth() / 2);
                    bubbleLabel.setText("" + game.formatNumber(val));
                    bubbleLabel.setPosition(bubble.getX() + bubble.getWidth() / 2 - bubbleLabel.getWidth() / 2, bubble.getY() + bubble.getHeight() * 0.6f - bubbleLabel.getHeight() / 2);
                    bubble.setVisible(true);
                    bubbleLabel.setVisible(true);
                    betRight = val;
                } else {
                    // the right bet must be at least ten times the left bet
                    xD = (float) ((maxX-minX)*(Math.log10(betLeft*10)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX);
                    // Example: a left bet of 100 pins the right roller at the position of 1000 and
                    // sets betRight to 1000.
                    rightRoller.setX(xD);
                    trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
                    trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);
                    bubble.setX(xD + rightRoller.getWidth() / 2 - bubble.getWidth() / 2);
                    bubbleLabel.setText("" + game.formatNumber(betLeft*10));
                    bubbleLabel.setPosition(bubble.getX() + bubble.getWidth() / 2 - bubbleLabel.getWidth() / 2, bubble.getY() + bubble.getHeight() * 0.6f - bubbleLabel.getHeight() / 2);
                    bubble.setVisible(true);
                    bubbleLabel.setVisible(true);
                    betRight = betLeft*10;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                game.getGameSettings().setRightBet(betRight);
                game.getController().getPreferences().putLong("betRight",betRight);
                game.getController().getPreferences().flush();
                bubble.setVisible(false);
                bubbleLabel.setVisible(false);
            }
        });
    }

    // Maps a roller x position to one of the bet levels
    private long valueAt(float xD, boolean moveLeft){
        // Starts at the first level, which is what an x at or left of the first level's position
        // returns.
        long val = game.getServerConnector().betLevels.optLong(0);
        for(int i = 0; i<levels.length()-1; i++){
            // Each gap is open on the left and closed on the right; with positions 0, 39.8, 69.9
            // and 100, an x of 50 falls in the second gap and gives 500 for the left roller and
            // 250 for the right.
            if(xD > levels.optDouble(i) && xD <= levels.optDouble(i+1)){
                if(moveLeft)
                    val = game.getServerConnector().betLevels.optLong(i+1);
                else
                    val = game.getServerConnector().betLevels.optLong(i);
            }
        }
        // Exact match with the clamp bound, so a roller dragged to the end always yields the last
        // level.
        if(xD == maxX) val = game.getServerConnector().betLevels.optLong(game.getServerConnector().betLevels.length()-1);
        return val;
    }

    /**
     * Takes a new width and y; height, track height and roller sizes stay as built. Bounds and
     * roller positions are rederived from the stored bets, then rebuildLabels repeats the
     * positioning and rebuilds labels and levels for the new bounds.
     */
    public void resize(float width, float yPos){
        setWidth(width);
        setY(yPos);
        track.setWidth(width * 0.9f);
        track.setX(width * 0.05f);
        minX = (int)(track.getX() + track.getWidth() * 0.02310231f - leftRoller.getWidth()/2);
        maxX = (int)(track.getX() + track.getWidth() - track.getWidth() * 0.02310231f - rightRoller.getWidth()/2);
        leftRoller.setPosition((float)((maxX - minX) * (Math.log10(betLeft) - Math.log10(game.getGameSettings().getMinBet())) / (labelCount - 1) + minX),
                track.getY() + track.getHeight() / 2 - leftRoller.getWidth() / 2);
        rightRoller.setPosition((float)((maxX - minX) * (Math.log10(betRight) - Math.log10(game.getGameSettings().getMinBet())) / (labelCount - 1) + minX),
                track.getY() + track.getHeight() / 2 - rightRoller.getWidth() / 2);
        trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
        trackSel.setX(leftRoller.getX() + leftRoller.getWidth() * 0.5f);
        rebuildLabels();
    }

    /**
     * Rederives labelCount from the current min and max bet and recalculates everything that
     * depends on it. Needs betLevels to be non-null, which the constructor sets when it is
     * missing.
     */
    public void rebuildLabels(){
        if(labels!=null)
        for(int i = 0; i<labels.length; i++){
            // Old labels are detached from the group before the array is replaced.
            labels[i].remove();
        }
        labelCount = (int)Math.log10(game.getGameSettings().getMaxBet() / game.getGameSettings().getMinBet())+1;
        if(labelCount<2) labelCount = 2;
        labels = new Label[labelCount];
        for(int i = 0; i< labelCount; i++){
            labels[i] = new Label(game.formatNumber((long)Math.pow(10,i+Math.log10(game.getGameSettings().getMinBet()))),game.getController().getGraySecondaryStyle());
            labels[i].setTouchable(Touchable.disabled);
            labels[i].setFontScale(game.getController().getZoom()*0.12f);
            labels[i].setHeight(getHeight() * 0.25f);
            labels[i].setPosition(track.getX() + (maxX - minX) * i / (labelCount-1),track.getY()-labels[i].getHeight());
            addActor(labels[i]);
        }

        leftRoller.setPosition((float) ((maxX-minX)*(Math.log10(betLeft)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX),
                track.getY() + track.getHeight() / 2 - leftRoller.getWidth() / 2);
        // The new labels are added after the rollers and would draw over them; a large z-index
        // moves each roller back to the end of the child list.
        leftRoller.setZIndex(100);
        rightRoller.setPosition((float) ((maxX-minX)*(Math.log10(betRight)-Math.log10(game.getGameSettings().getMinBet()))/(labelCount-1) +minX),
                track.getY() + track.getHeight() / 2 - rightRoller.getWidth() / 2);
        rightRoller.setZIndex(100);
        trackSel.setWidth(rightRoller.getX() - leftRoller.getX());
        trackSel.setX(leftRoller.getX() + leftRoller.getWidth() / 2);

        // Level positions must follow the new bounds and labelCount, or valueAt would snap to the
        // wrong levels.
        levels = new JSONArray();
        for(int i = 0; i< game.getServerConnector().betLevels.length(); i++){
            try{
                levels.put((maxX - minX) * (Math.log10(game.getServerConnector().betLevels.optDouble(i)) - Math.log10(game.getGameSettings().getMinBet())) / (labelCount-1)  + minX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
