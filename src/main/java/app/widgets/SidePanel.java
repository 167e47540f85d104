/*
 * A bare group whose resizePanel changes only its size, leaving its position and children as they
 * are.
 */
package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;

/** GiftCollectionScreen's side panel, resized with the screen while shown. */
public class SidePanel extends Group {

    public void resizePanel(float w, float h) {
        setSize(w, h);
    }
}
