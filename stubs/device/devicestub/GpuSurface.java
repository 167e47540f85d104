// Stand-in for the device's display surface: hands libGDX's Android backend the surface callbacks
// and frames a real GL thread would, on the calling (test) thread. Test class path only.
package devicestub;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GpuSurface {
    public final AndroidGraphics graphics;
    /**
     * Only glGetString answers, with fixed strings; every other GL call does nothing, and one
     * returning a primitive throws on the null.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (p, m, a) -> m.getName().equals("glGetString")
                    ? ((Integer) a[0] == GL10.GL_VERSION ? "OpenGL ES 2.0 robolectric"
                    : (Integer) a[0] == GL10.GL_EXTENSIONS ? "" : "robolectric")
                    : null);

    public GpuSurface(AndroidApplication app) {
        graphics = (AndroidGraphics) app.getGraphics();
    }

    /** The surface appears with this size: libGDX then calls create() and resize(). */
    public GpuSurface open(int width, int height) {
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, width, height);
        return this;
    }

    public void resize(int width, int height) {
        graphics.onSurfaceChanged(gl, width, height);
    }

    /** Draws n frames: posted runnables, input events, then render(). */
    public void frames(int n) {
        for (int i = 0; i < n; i++) graphics.onDrawFrame(gl);
    }
}
