// Stand-in for the device's GPU driver: the GLES20 calls libGDX's Android backend needs answered
// (shader compile/link status, ids, strings). Replaces Robolectric's own ShadowGLES20. Test class path only.
package devicestub;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGdxGLES20 {
    private static final AtomicInteger ids = new AtomicInteger(1);

    @Implementation
    protected static String glGetString(int name) {
        if (name == GLES20.GL_EXTENSIONS) return "";
        if (name == GLES20.GL_VERSION) return "OpenGL ES 2.0 robolectric";
        return "robolectric";
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ids.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return ids.getAndIncrement();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Every shader reads as compiled and every other parameter as 0 in this stub, whereas
        // GLES20 reports GL_FALSE for a shader that failed or was never compiled.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        for (int i = 0; i < n; i++) textures.put(textures.position() + i, ids.getAndIncrement());
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ids.getAndIncrement();
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) buffers.put(buffers.position() + i, ids.getAndIncrement());
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) buffers[offset + i] = ids.getAndIncrement();
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        for (int i = 0; i < n; i++) framebuffers[offset + i] = ids.getAndIncrement();
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        // This stub always answers complete, whereas GLES20 checks the bound framebuffer's
        // attachments.
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }
}
