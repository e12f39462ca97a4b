/*
 * Compiles a vertex and a fragment shader into one program and draws a textured four-vertex strip
 * covering the viewport. init needs a current GL context and must run before any draw, and setSize
 * gives the viewport that each draw uses. Each draw runs, in order: beginDraw (viewport, program,
 * queued runnables), the onPreDraw hook, attribute setup, the quad, the onPostDraw hook, and then
 * attribute disabling. Runnables queued from any thread are drained on the drawing thread, so they
 * can set uniforms on this program.
 */
package vdeg.framework;

import static android.opengl.GLES30.*;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.framework.utils.FloatArrayUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public abstract class GlRendererBase implements GlRenderer {
    /**
     * Vertex i pairs with texture coordinate i of TEXTURE_COORDS. Here the bottom-left corner
     * (-1,-1) gets texture (0,1), so the texture's t=1 row lands at the bottom of the viewport.
     */
    private static final float DEFAULT_VERTEX_COORDS[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Same corners with top and bottom swapped: (-1,1) gets texture (0,1), so t=1 is at the top.
     */
    private static final float FLIPPED_VERTEX_COORDS[] = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    private static final float TEXTURE_COORDS[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private final LinkedList<FDrawRunnable> pendingRunnables = new LinkedList<>();
    private final FShaderScript vertexScript;
    private final FShaderScript fragmentScript;
    private final GlShaderHelper renderHelper = new GlShaderHelper();
    public final String className;
    private FloatBuffer vertexCoordBuffer;
    private FloatBuffer textureCoordBuffer;
    private float vertexCoords[];
    private float textureCoords[];
    private boolean initialized = false;
    private boolean released = false;
    private int width;
    private int height;
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;

    public GlRendererBase(FShaderScript vertexScript, FShaderScript fragmentScript, boolean useFlipped) {
        className = getClass().getSimpleName();

        vertexCoords = useFlipped ? FLIPPED_VERTEX_COORDS : DEFAULT_VERTEX_COORDS;
        textureCoords =  TEXTURE_COORDS;

        vertexCoordBuffer = FloatBufferUtils.toFloatBuffer(vertexCoords);
        textureCoordBuffer = FloatBufferUtils.toFloatBuffer(textureCoords);

        this.vertexScript = vertexScript;
        this.fragmentScript = fragmentScript;
    }

    /**
     * The runnables run after glUseProgram, so their uniform writes go to this program.
     */
    private void beginDraw() {
        glViewport(0, 0, width, height);
        glUseProgram(program);

        runPendingRunnables();
    }

    private void disableVertexAttribs() {
        glDisableVertexAttribArray(positionAttrib);
        glDisableVertexAttribArray(texCoordAttrib);
    }

    private void drawQuad() {
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * glVertexAttribPointer reads from the buffer's current position, so each buffer is rewound to
     * 0 first. Each vertex is two tightly packed floats.
     */
    private void enableVertexAttribs() {
        ((Buffer) vertexCoordBuffer).position(0);
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 0, vertexCoordBuffer);
        glEnableVertexAttribArray(positionAttrib);

        ((Buffer) textureCoordBuffer).position(0);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 0, textureCoordBuffer);
        glEnableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Subclass hooks. onPreDraw runs with the program bound and queued runnables done, before the
     * attributes are enabled, so textures and uniforms can be set there. onPostDraw runs after
     * glDrawArrays and before the attributes are disabled.
     */
    public void onPostDraw(int textureId, long timestampUs) {
    }

    public void onPostDraw(int textureId, int textureUnit, long timestampUs) {
    }

    public void onPreDraw(int textureId, long timestampUs) {
    }

    public void onPreDraw(int textureId, int textureUnit, long timestampUs) {
    }

    /**
     * The lock is held while runnables execute, so a queueRunnable call from another thread waits
     * until the drain ends. A runnable that queues another on this thread re-enters the lock, and
     * the new one runs in the same drain.
     */
    private void runPendingRunnables() {
        synchronized (pendingRunnables) {
            while (!pendingRunnables.isEmpty()) {
                pendingRunnables.removeFirst().run(renderHelper);
            }
        }
    }

    @Override
    public int drawTexture(int textureId, long timestampUs) {
        beginDraw();
        
        onPreDraw(textureId, timestampUs);

        enableVertexAttribs();

        drawQuad();

        onPostDraw(textureId, timestampUs);

        disableVertexAttribs();

        // The quad goes to whichever framebuffer is bound, so there is no texture id to return.
        return -1;
    }
    
    @Override
    public int drawFrame(int textureId, int textureUnit, long timestampUs) {
        beginDraw();
        
        onPreDraw(textureId, textureUnit, timestampUs);

        enableVertexAttribs();

        drawQuad();

        onPostDraw(textureId, textureUnit, timestampUs);

        disableVertexAttribs();

        return -1;
    }

    @Override
    public FShaderHelper getRenderHelper() {
        return renderHelper;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void init(Context context) {
        // After the first successful call, init returns at once, so the program is built a single
        // time.
        if (initialized) {
            return;
        }

        String vertexScriptStr = vertexScript.getScript(context);
        String fragmentScriptStr = fragmentScript.getScript(context);

        int vertexShader = ShaderHelper.compileVertexShader(vertexScriptStr);
        int fragmentShader = ShaderHelper.compileFragmentShader(fragmentScriptStr);

        program = ShaderHelper.linkProgram(vertexShader, fragmentShader);

        // The linked program keeps the compiled code, so the shader objects can be deleted right
        // away.
        ShaderHelper.deleteShaders(vertexShader, fragmentShader);

        renderHelper.setProgram(program);

        // These names must match the vertex script's attributes; a name that is not found yields
        // -1.
        positionAttrib = glGetAttribLocation(program, "position");
        texCoordAttrib = glGetAttribLocation(program, "inputTextureCoordinate");
        
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
    
    @Override
    public void queueRunnable(FDrawRunnable r) {
        synchronized (pendingRunnables) {
            pendingRunnables.addLast(r);
        }
    }

    @Override
    public void setTextureCoords(float[] textureCoords) {
        // The new array is ignored when it is null, is not exactly four x,y pairs, or equals the
        // current values. Otherwise the array reference is kept and a new buffer is built, which
        // the next draw uses.
        if (textureCoords != null && textureCoords.length == 8 && !FloatArrayUtil.arraysEqual(this.textureCoords, textureCoords)) {
            this.textureCoords = textureCoords;

            textureCoordBuffer = FloatBufferUtils.toFloatBuffer(textureCoords);
        }
    }

    @Override
    public void setVertexCoords(float[] vertexCoords) {
        if (vertexCoords != null && vertexCoords.length == 8 && !FloatArrayUtil.arraysEqual(this.vertexCoords, vertexCoords)) {
            this.vertexCoords = vertexCoords;

            vertexCoordBuffer = FloatBufferUtils.toFloatBuffer(vertexCoords);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void release() {
        // Only the first call deletes the program. initialized stays true, so a later init returns
        // without rebuilding it.
        if (released) {
            return;
        }
        
        ShaderHelper.deleteProgram(program);
        renderHelper.setProgram(-1);
        
        released = true;
    }
}
