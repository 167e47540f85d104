/*
 * Animates an Image by showing, one per second, copies of a source texture with a growing
 * pie-shaped sector made transparent, one full turn over frameCount frames. start schedules one
 * timed action per frame on the Image. Each asks getFrameDrawable, which looks first in the
 * controller's shared cache map, then in the platform host's disk cache, and only then draws the
 * frame with createRotatedDrawable. That method caches the frame in memory and posts a save to
 * disk. stop cancels the actions and shows frame 0 or defaultDrawable.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.util.HashMap;

public class RotatingDrawableAnimation {

    public long frameCount;
    boolean running = false;
    public int currentFrame;
    public long totalTime = 0;
    Drawable defaultDrawable;
    String animationType;
    Texture sourceTexture;
    MainGame app;

    public RotatingDrawableAnimation(MainGame app, Texture sourceTexture, long frameCount, String animationType) {
        this.sourceTexture = sourceTexture;
        this.frameCount = frameCount;
        this.animationType = animationType;
        this.app = app;
    }

    // Clears the sector swept clockwise from the top up to the current angle
    public Drawable createRotatedDrawable(Image image, final String key) {

        TextureData data = sourceTexture.getTextureData();

        // prepare and consumePixmap yield a Pixmap to draw on. Blending.None makes the transparent
        // fill replace pixels rather than blend over them, since an alpha-0 blend would change
        // nothing.
        data.prepare();
        final Pixmap pixmap = data.consumePixmap();
        pixmap.setFilter(Pixmap.Filter.BiLinear);
        pixmap.setBlending(Pixmap.Blending.None);


        float degreeW = computeAngle();
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();

        int hw = width / 2;
        int hh = height / 2;

        pixmap.setColor(0, 0, 0, 0);
        if (degreeW < 45) {
            // tanW equals hh * tan(angle), the offset along the top edge; e.g. 30 degrees on a 100
            // x 100 pixmap gives about 28.9, so the cleared triangle reaches (78, 0).
            float tanW = (height * MathUtils.sinDeg(degreeW)) / (2 * MathUtils.cosDeg(degreeW));
            // 0-45 degrees
            pixmap.fillTriangle(hw, hh, hw, 0, (int) (hw + tanW), 0);
        } else if (degreeW < 90) {
            // 45-90 degrees
            pixmap.fillTriangle(hw, hh, hw, 0, width, 0);
            float tanW = (width * MathUtils.sinDeg(90 - degreeW)) / (2 * MathUtils.cosDeg(90 - degreeW));
            pixmap.fillTriangle(hw, hh, width, 0, width, hh - (int) tanW);
        } else if (degreeW < 135) {
            // 90-135 degrees
            pixmap.fillRectangle(hw, 0, hw, hh);
            int tanW = (int) ((width * MathUtils.sinDeg(degreeW - 90)) / (2 * MathUtils.cosDeg(degreeW - 90)));
            pixmap.fillTriangle(hw, hh, width, hh, width, hh + tanW);
        } else if (degreeW < 180) {
            // 135-180 degrees
            pixmap.fillRectangle(hw, 0, hw, hh);
            pixmap.fillTriangle(hw, hh, width, hh, width, height);
            int tanW = (int) ((height * MathUtils.sinDeg(180 - degreeW)) / (2 * MathUtils.cosDeg(180 - degreeW)));
            pixmap.fillTriangle(hw, hh, width, height, hw + tanW, height);

        } else if (degreeW < 225) {
            // 180-225 degrees
            pixmap.fillRectangle(hw, 0, hw, height);
            int tanW = (int) ((height * MathUtils.sinDeg(degreeW - 180)) / (2 * MathUtils.cosDeg(degreeW - 180)));
            pixmap.fillTriangle(hw, hh, hw, height, hw - tanW, height);
        } else if (degreeW < 270) {
            // 225-270 degrees
            pixmap.fillRectangle(hw, 0, hw, height);
            pixmap.fillTriangle(hw, hh, hw, height, 0, height);
            int tanW = (int) ((width * MathUtils.sinDeg(270 - degreeW)) / (2 * MathUtils.cosDeg(270 - degreeW)));
            pixmap.fillTriangle(hw, hh, 0, height, 0, hh + tanW);
        } else if (degreeW < 315) {
            // 270-315 degrees
            pixmap.fillRectangle(hw, 0, hw, height);
            pixmap.fillRectangle(0, hh, hw, hh);
            int tanW = (int) ((width * MathUtils.sinDeg(degreeW - 270)) / (2 * MathUtils.cosDeg(degreeW - 270)));
            pixmap.fillTriangle(hw, hh, 0, hh, 0, hh - tanW);
        } else {
            // 315-360 degrees
            pixmap.fillRectangle(hw, 0, hw, height);
            pixmap.fillRectangle(0, hh, hw, hh);
            pixmap.fillTriangle(hw, hh, 0, hh, 0, 0);
            int tanW = (int) ((height * MathUtils.sinDeg(360 - degreeW)) / (2 * MathUtils.cosDeg(360 - degreeW)));
            pixmap.fillTriangle(hw, hh, 0, 0, hw - tanW, 0);
        }

        // The save runs later on the render thread, while the Texture below is built at once from
        // the same pixmap.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    app.getPlatformHost().savePixmap(key, pixmap, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final TextureRegion mask = new TextureRegion(new Texture(pixmap));

        TextureRegionDrawable drawable = new TextureRegionDrawable(mask);
        // Stored under key so getFrameDrawable returns it next time without redrawing.
        app.getController().cache.put(key, drawable);

        return drawable;
    }

    public float computeAngle() {
        // For example, frame 3 of 12 gives 90 degrees.
        return currentFrame * 360f / frameCount;
    }

    public Drawable getFrameDrawable(final Image image, boolean background) {

        // The key is plain concatenation; e.g. type "grtim", frame 3 and count 12 give "grtim312".
        final String key = animationType + currentFrame + frameCount;

        if (app.getController().cache == null) app.getController().cache = new HashMap();

        if (app.getController().cache.containsKey(key)) {

            return (Drawable) app.getController().cache.get(key);

        } else if (app.getPlatformHost().hasCachedImage(key, true) && background) {

            // The disk path runs only when background is true. It loads on the render thread and
            // returns null here, so callers keep the current drawable until the runnable sets the
            // loaded one.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {

                        File dir = new File(app.getPlatformHost().getImageCacheDir(key));
                        File file = new File(dir, key + "");

                        Pixmap p = PixmapIO.readCIM(new FileHandle(file));

                        TextureRegionDrawable d = new TextureRegionDrawable(new TextureRegion(new Texture(p)));
                        app.getController().cache.put(key, d);
                        image.setDrawable(d);

                    } catch (GdxRuntimeException e) {
                        // On a read failure this calls again with background false, which skips
                        // the disk branch and rebuilds the frame from the texture into the cache.
                        getFrameDrawable(image, false);
                    }
                }
            });

            return null;

        } else {
            return createRotatedDrawable(image, key);
        }
    }
    public boolean isRunning() {
        return running;
    }
    public void setCurrentFrame(int frame) {
        this.currentFrame = frame;
    }
    public void setFrameCount(long frameCount) {
        // Ignored while running, so the scheduled frames keep the count they were built for.
        if (!isRunning()) this.frameCount = frameCount;
    }

    public void start(final Image image) {

        image.setVisible(true);
        running = true;

        for (int i = 0; i < frameCount; i++) {

            final int frame = (int) (i % frameCount);

            // Frame i fires after i seconds of the Image's act time; a null drawable means an
            // async load is pending, so the image keeps its current one.
            image.addAction(Actions.sequence(Actions.delay(i * 1f), new Action() {
                @Override
                public boolean act(float delta) {
                    setCurrentFrame(frame);

                    Drawable d = getFrameDrawable(image, true);

                    if (d != null) image.setDrawable(d);

                    return true;
                }
            }));
        }

        // After frameCount seconds the image goes back to frame 0: the "grtim" type shows its
        // frame-0 drawable and other types show defaultDrawable.
        image.addAction(Actions.sequence(Actions.delay(frameCount * 1f), new Action() {
            @Override
            public boolean act(float delta) {

                setCurrentFrame(0);

                if (animationType.equals("grtim")) {

                    Drawable drawable = getFrameDrawable(image, true);

                    if (drawable != null) image.setDrawable(drawable);

                } else {
                    image.setDrawable(defaultDrawable);
                }

                return true;
            }

        }));
    }
    public void stop(Image image, boolean hide) {

        // Visibility follows hide on every call; actions and the frame are reset only while
        // running is true.
        if (hide) image.setVisible(false);

        else image.setVisible(true);

        if (isRunning()) {

            running = false;
            // clearActions removes every action on the Image, not just the ones start added.
            image.clearActions();
            setCurrentFrame(0);

            if (animationType.equals("grtim")) {

                Drawable drawable = getFrameDrawable(image, true);

                if (drawable != null) image.setDrawable(drawable);

            } else {

                image.setDrawable(defaultDrawable);

            }
        }
    }
}
