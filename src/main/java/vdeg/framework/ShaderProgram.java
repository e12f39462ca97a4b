/*
 * Draws a 2D texture over the full viewport with an OpenGL ES 2.0 program. create() compiles and
 * links the two shader sources, uploads a four-vertex quad and looks up the attribute and sampler
 * locations. drawFrame() then binds the program, buffer and texture, calls onPreDraw() and draws a
 * triangle strip, and release() deletes the GL objects. All GL calls need a current GL context,
 * and create() must run before drawFrame().
 */
package vdeg.framework;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.util.HashMap;

public class ShaderProgram {

  /**
   * Each vertex is five floats (x, y, z, u, v), so the stride is 20 bytes and texture coordinates
   * start 12 bytes in.
   */
  public static final int VERTEX_STRIDE = 5 * 4;
  public static final int POSITION_COMPONENTS = 3;
  public static final int TEXCOORD_COMPONENTS = 2;
  public static final int POSITION_OFFSET = 0 * 4;
  public static final int TEXCOORD_OFFSET = POSITION_OFFSET + POSITION_COMPONENTS * 4;
  public static final String VERTEX_SHADER = "" +
          "attribute highp vec4 aPosition;\n" +
          "attribute highp vec4 aTextureCoord;\n" +
          "varying highp vec2 vTextureCoord;\n" +
          "void main() {\n" +
          "gl_Position = aPosition;\n" +
          "vTextureCoord = aTextureCoord.xy;\n" +
          "}\n";
  public static final String FRAGMENT_SHADER = "" +
          "precision mediump float;\n" +
          "varying highp vec2 vTextureCoord;\n" +
          "uniform lowp sampler2D sTexture;\n" +
          "void main() {\n" +
          "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
          "}\n";
  public static final String TEXTURE_UNIFORM = "sTexture";
  private static final int VERTEX_COUNT = 4;

  /**
   * The strip order top-left, top-right, bottom-left, bottom-right covers the viewport with two
   * triangles, and v is 1 along the top edge.
   */
  private static final float[] VERTICES = {
          -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
          1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
          -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
          1.0f, -1.0f, 0.0f, 1.0f, 0.0f
  };
  private final String vertexSource;
  /**
   * Maps names to locations in the current program. It is cleared on release because those
   * locations belong to the deleted program.
   */
  private final HashMap<String, Integer> locationCache = new HashMap<>();
  private int programId;
  private int vertexShaderId;
  private int fragmentShaderId;
  private int vertexBufferId;
  private float[] backgroundColor = {0.0f, 0.0f, 0.0f, 1.0f};
  private String fragmentSource;

  public ShaderProgram() {
    this(VERTEX_SHADER, FRAGMENT_SHADER);
  }

  public ShaderProgram(final Resources resources,
                       final int vertexShaderResId,
                       final int fragmentShaderResId) {
    this(resources.getString(vertexShaderResId), resources.getString(fragmentShaderResId));
  }

  public ShaderProgram(final String vertexSource, final String fragmentSource) {
    this.vertexSource = vertexSource;
    this.fragmentSource = fragmentSource;
  }

  /**
   * Tries the name as an attribute, then as a uniform. If both return -1, the linked program has
   * no active variable of that name, so it throws instead of caching.
   */
  public final int getLocation(String name) {
    Integer loc = locationCache.get(name);
    if (loc != null) {
      return loc;
    }

    int location = GLES20.glGetAttribLocation(programId, name);
    if (location == -1) {
      location = GLES20.glGetUniformLocation(programId, name);
    }

    if (location == -1) {
      throw new IllegalStateException("Could not get attrib or uniform location for " + name);
    }
    locationCache.put(name, location);
    return location;
  }

  public void setBackgroundColor(float red, float green, float blue, float alpha) {
    backgroundColor = new float[]{red, green, blue, alpha};
  }

  public void onSurfaceChanged(int width, int height) {
  }

  /**
   * Uses texture unit 0 and points sTexture at it. onPreDraw runs after all bindings, so
   * subclasses can set extra uniforms there; afterwards the attributes, texture and buffer are
   * unbound.
   */
  public void drawFrame(int textureId, FrameBuffer fb) {
    useProgram();

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);

    GLES20.glEnableVertexAttribArray(getLocation("aPosition"));
    GLES20.glVertexAttribPointer(getLocation("aPosition"),
            POSITION_COMPONENTS, GLES20.GL_FLOAT, false, VERTEX_STRIDE, POSITION_OFFSET);

    GLES20.glEnableVertexAttribArray(getLocation("aTextureCoord"));
    GLES20.glVertexAttribPointer(getLocation("aTextureCoord"),
            TEXCOORD_COMPONENTS, GLES20.GL_FLOAT, false, VERTEX_STRIDE, TEXCOORD_OFFSET);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glUniform1i(getLocation("sTexture"), 0);

    onPreDraw();
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

    GLES20.glDisableVertexAttribArray(getLocation("aPosition"));
    GLES20.glDisableVertexAttribArray(getLocation("aTextureCoord"));
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
  }

  public float[] getBackgroundColor() {
    return backgroundColor;
  }

  public final int getVertexBufferId() {
    return vertexBufferId;
  }

  /**
   * Takes effect only at the next create().
   */
  public void setFragmentSource(String fragmentSource) {
    this.fragmentSource = fragmentSource;
  }

  public void onPreDraw() {
  }

  /**
   * GL ignores deleting id 0, so this also works before the first create().
   */
  public void release() {
    GLES20.glDeleteProgram(programId);
    programId = 0;
    GLES20.glDeleteShader(vertexShaderId);
    vertexShaderId = 0;
    GLES20.glDeleteShader(fragmentShaderId);
    fragmentShaderId = 0;
    GLES20.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
    vertexBufferId = 0;
    locationCache.clear();
  }

  public final void useProgram() {
    GLES20.glUseProgram(programId);
  }

  public void create() {
    // Releasing first lets create() be called again without leaking the previous program, shaders
    // and buffer.
    release();

    vertexShaderId = GlUtils.loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
    fragmentShaderId = GlUtils.loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
    programId = GlUtils.createProgram(vertexShaderId, fragmentShaderId);
    vertexBufferId = GlUtils.createBuffer(VERTICES);

    // Eager lookups make a missing attribute or uniform fail here rather than at the first draw.
    getLocation("aPosition");
    getLocation("aTextureCoord");
    getLocation("sTexture");
  }
}
