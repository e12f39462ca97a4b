/*
 * Draws an image loaded from assets or from a file path, fitted to cover the world size and passed
 * through a shader with a strength parameter. onInit creates the texture and reads only the image
 * bounds to learn its size. Each draw recomputes the covering vertices from that size, resets
 * texture coordinates and builds a 4x4 matrix from an identity 3x3. It then uploads world size and
 * strength together and binds the loaded image in place of the incoming texture. onRelease deletes
 * the created texture.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.api.utils.MatrixUtil;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class TextureOverlayFilter extends FCommonShader {

    private final boolean fromAssets;
    private final String path;

    private int textureId;
    /**
     * Stored on a 0..100 scale: the given fraction is mapped by interpolate, so 0.25 is stored as
     * 25.
     */
    private float strength = 0.0f;
    /**
     * Starts as identity and is overwritten on every draw by convertMatrix.
     */
    private final float[] matrix = new float[16];
    /**
     * Stays 0 if bounds can't be read, which is the value passed to the fit calculation.
     */
    private float imageWidth = 0.0f;
    private float imageHeight = 0.0f;

    public TextureOverlayFilter(boolean fromAssets, String path, float strength) {
        super(new Base1VertexShader(), new BackgroundBlurShader());
        this.fromAssets = fromAssets;
        this.path = path;
        storeStrength(strength);
        Matrix.setIdentityM(this.matrix, 0);
    }

    private void storeStrength(float strength) {
        this.strength = interpolate(strength, 0.0f, 100.0f);
    }

    private void applyStrength(float strength, FShaderHelper shaderHelper) {
        storeStrength(strength);
    }

    /**
     * Linear interpolation with no clamping, so a fraction of 1.5 with 0..100 gives 150.
     */
    public float interpolate(float fraction, float start, float stop) {
        return start + fraction * (stop - start);
    }

    public void setStrength(float strength) {
        // Strength changes only when the queued runnable runs, not when this method returns.
        runOnDraw((helper) -> applyStrength(strength, helper));
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
        if (this.fromAssets) {
            this.textureId = helper.createTextureFromAssets(context, this.path);
        } else {
            this.textureId = helper.createTextureFromPath(this.path);
        }
        // Read only the image bounds to get its size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are filled in and no pixel data
        // is allocated.
        options.inJustDecodeBounds = true;
        if (this.fromAssets) {
            // An asset that cannot be opened leaves outWidth and outHeight at their defaults, and
            // the texture created above is still used.
            try (InputStream stream = context.getAssets().open(this.path)) {
                BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
                // The size stays unknown if the asset cannot be read
            }
        } else {
            BitmapFactory.decodeFile(this.path, options);
        }
        this.imageWidth = (float) options.outWidth;
        this.imageHeight = (float) options.outHeight;
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        helper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        float width = (float) getWorldWidth();
        float height = (float) getWorldHeight();

        // The expanding fit mode makes the image cover the whole world area, keeping its aspect
        // ratio.
        float[] vertexCoords = MediaTransformUtils.getAspectFitVertices(
                width,
                height,
                this.imageWidth,
                this.imageHeight,
                EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING
        );
        if (vertexCoords != null) {
            changeVertexCoord(vertexCoords);
        }
        changeTextureCoord(MediaTransformUtils.getDefaultTexCoords());

        // An identity 3x3 is expanded into the 4x4 matrix for the current world size, so the
        // overlay has no extra transform.
        MatrixUtil.convertMatrix(
                new float[]{
                        1f, 0f, 0f,
                        0f, 1f, 0f,
                        0f, 0f, 1f,
                },
                this.matrix,
                width,
                height,
                true
        );
        helper.setUniformMatrix4f("matrix", this.matrix);

        // Width, height and strength share one vec3 uniform; the shader reads strength as its
        // third component.
        FloatBuffer floatBuffer = FloatBuffer.wrap(
                new float[]{
                        ((float) getWorldWidth()) * 1.0f,
                        ((float) getWorldHeight()) * 1.0f,
                        this.strength
                }
        );
        helper.setFloatVec3("size", floatBuffer);

        // The loaded image, not inputTextureId, is bound to unit 0, so the incoming frame is not
        // sampled here.
        helper.activateTexture2D(this.textureId, 0, "inputImageTexture");
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void onRelease(FShaderHelper helper) {
        helper.deleteTextureIds(new int[]{this.textureId});
    }
}
