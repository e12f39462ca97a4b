/*
 * Draws a media object's texture fitted with KEEP_ASPECTRATIO_EXPANDING, rotated by its current
 * angle and scaled up so the rotated picture still covers the frame. Each draw recomputes the
 * vertices, the texture coordinates and the angle. The angle comes from the first animation group
 * at the frame's time, or else from the object's fixed angle. The shader then gets the resulting
 * transform matrix together with the frame size and the strength.
 */
package vdeg.filter;

import android.content.Context;
import android.opengl.Matrix;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.api.utils.MatrixUtil;
import com.syvitia.video.premiere.api.model.EAnimationGroup;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.utils.MediaTransformUtils;

import java.nio.FloatBuffer;
import java.util.List;

public class TransformShader extends FCommonShader {
    /**
     * Holds the mapped strength, so a value of 0.5 passed to the constructor or to setStrength is
     * stored as 50.
     */
    private float strength = 0;
    private final float[] transformMatrix = new float[16];
    private final EMediaObject mediaObject;

    public TransformShader(EMediaObject mediaObject, float strength) {
        super(new TransformVertexShader(), new TransformFragmentShader());
        this.mediaObject = mediaObject;
        updateStrength(strength);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
        //nothing
    }

    @Override
    public void onRelease(FShaderHelper helper) {
        //nothing
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int width, int height) {
        //nothing
    }

    private void updateStrength(float strength) {
        this.strength = mapRange(strength, 0, 100);
    }

    private void applyStrength(float strength, FShaderHelper helper) {
        updateStrength(strength);
    }

    /**
     * Multiplies input by the width of the range and adds inputMin; for example, 0.25 with 0 and
     * 100 gives 25.
     */
    public float mapRange(float input, float inputMin, float inputMax) {
        float range = inputMax - inputMin;
        return range * input + inputMin;
    }

    /**
     * The new strength takes effect only when runOnDraw runs the action.
     */
    public void setStrength(float strength) {
        runOnDraw(helper -> applyStrength(strength, helper));
    }

    @Override
    public void onAfterDraw(FShaderHelper helper, int textureId, long frameTime) {
        helper.releaseTexture2D();
    }


    @Override
    public void onBeforeDraw(FShaderHelper helper, int textureId, long frameTime) {
        int width = getWorldWidth();
        int height = getWorldHeight();
        float mWidth = mediaObject.getWidth();
        float mHeight = mediaObject.getHeight();
        float[] v = MediaTransformUtils.getAspectFitVertices(width, height, mWidth, mHeight, EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        if (v != null) {
            changeVertexCoord(v);
        }
        float[] t = MediaTransformUtils.getTexCoords(mediaObject);
        if (t != null) {
            changeTextureCoord(t);
        }

        // Reset on every draw so that no rotation from an earlier frame carries over.
        Matrix.setIdentityM(transformMatrix, 0);
        List<EAnimationGroup> animationGroups = mediaObject.getAnimGroupList();
        float angle;

        if (animationGroups != null && animationGroups.size() != 0) {
            // The animation is sampled at the time relative to the object's timeline start, and a
            // null result falls back to the fixed angle.
            Float p = MediaTransformUtils.interpolateRotate(animationGroups.get(0), frameTime - mediaObject.getTimelineFrom(), width, height);
            if (p != null) {
                angle = p;
            } else {
                angle = mediaObject.getShowAngle();
            }
        } else {
            angle = mediaObject.getShowAngle();
        }
        float[] cmValues = new float[9];

        float pX = width * 1.0f / 2;
        float pY = height * 1.0f / 2;
        float halfDiagonal = (float) Math.sqrt(pX * pX + pY * pY);
        // Folds the angle into 0 to 90 because an angle and its mirror need the same zoom; for
        // example, -135 becomes 45.
        float rotateAngle = Math.abs(angle) % 180;
        if (rotateAngle > 90) {
            rotateAngle = 180 - rotateAngle;
        }
        // zoom in so that the rotated image still covers the whole frame
        float scale = (float) (Math.cos(Math.toRadians((float) (90.0 - Math.toDegrees(Math.atan(height * 1.0 / width)) - rotateAngle)))
                * halfDiagonal / (width > height ? (double) pY : pX));

        // For a 1920x1080 frame the half diagonal is about 1101.5 and the diagonal lies about 29.4
        // degrees from the horizontal. At 0 degrees, scale is cos(60.6) times 1101.5 divided by
        // 540, which is 1.0. At 90 degrees it is cos(-29.4) times 1101.5 divided by 540, about
        // 1.78, which is 1920 divided by 1080.
        android.graphics.Matrix rotationMatrix = new android.graphics.Matrix();
        // Scaling happens about the frame centre, then rotation by the angle with no pivot given,
        // and the 3x3 result is turned into the 4x4 transformMatrix.
        rotationMatrix.postScale(scale, scale, pX, pY);
        rotationMatrix.postRotate(angle);
        rotationMatrix.getValues(cmValues);
        MatrixUtil.convertMatrix(cmValues, transformMatrix, width, height, true);
        helper.setUniformMatrix4f("matrix", transformMatrix);
        // The size uniform packs width, height and the mapped strength into one vec3.
        helper.setFloatVec3("size", FloatBuffer.wrap(new float[]{getWorldWidth() * 1f, getWorldHeight() * 1f, strength}));
        // Binds the input texture to unit 0; onAfterDraw releases it after the draw.
        helper.activateTexture2D(textureId, 0, "inputImageTexture");
    }
}
