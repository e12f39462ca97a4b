/*
 * Reads one layer object once, in the constructor. It builds fixed fields, static mask paths,
 * optional effects, one transform or opacity animation per property, and in/out keyframes shifted
 * into root frames by frameOffset. computeMatrix and opacityAt set each animation's frame before
 * reading it, so no frame carries over between calls, though the animations keep it as state.
 * Missing transform properties fall back to identity: anchor and position 0, scale 100, rotation
 * 0, opacity 100.
 */
package com.cylerix.lottie.model.layer;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.cylerix.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.cylerix.lottie.model.animatable.AnimatableEffect;
import com.cylerix.lottie.model.animatable.AnimatableValueParser;
import com.cylerix.lottie.value.Keyframe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of the composition JSON: identity, type, in/out frames (in the root composition's
 * frames), transform, masks and effects. Property animations take the frame in the containing
 * composition as their progress.
 */
public class Layer {
    /**
     * CompositionLayer checks only 0 and 2; any other ty, 1 included, becomes a solid.
     */
    public static final int TYPE_PRE_COMP = 0;
    public static final int TYPE_SOLID = 1;
    public static final int TYPE_IMAGE = 2;

    final String name;
    final int layerId;
    final int index;
    /**
     * -1 when there is no parent; CompositionLayer compares it with the siblings' index.
     */
    final int parentIndex;
    final int type;
    final String refId;
    /**
     * BaseLayer.draw compares these with the frame of the containing composition; a layer draws
     * while in <= frame < out.
     */
    final float inFrame;
    final float outFrame;
    /**
     * Subtracted from the frame handed to a pre-composition's children and added to their frame
     * offset.
     */
    final float startFrame;
    /**
     * Divides a pre-composition's child frame: sr 2 plays its children at half speed.
     */
    final float timeStretch;
    /**
     * The layer's own w, else sw, else the passed size, which for image layers is the asset's
     * size.
     */
    final int width;
    final int height;
    final int solidColor;
    final int matteType;
    /**
     * td 1 marks a layer drawn only as another layer's matte; BaseLayer.draw skips it.
     */
    final boolean matteSource;
    final List<Path> masks = new ArrayList<>();
    final AnimatableEffect effect;
    private final List<Keyframe<Float>> inOutKeyframes = new ArrayList<>();
    private final BaseKeyframeAnimation<PointF, PointF> anchor;
    private final BaseKeyframeAnimation<PointF, PointF> position;
    /**
     * Non-null only for a split position, and then used instead of position.
     */
    private final BaseKeyframeAnimation<Float, Float> positionX;
    private final BaseKeyframeAnimation<Float, Float> positionY;
    private final BaseKeyframeAnimation<PointF, PointF> scale;
    private final BaseKeyframeAnimation<Float, Float> rotation;
    private final BaseKeyframeAnimation<Float, Float> opacity;

    /**
     * frameOffset is where the containing composition's frame 0 lies in the root composition.
     */
    public Layer(JSONObject json, int layerId, int width, int height, float frameOffset) {
        // Start 0 and duration 1 make setProgress(frame) set the animation frame to the frame
        // itself, so 12 stays 12.
        AnimatableValueParser parser = new AnimatableValueParser(0f, 1f);
        this.layerId = layerId;
        name = json.optString("nm");
        index = json.optInt("ind");
        parentIndex = json.optInt("parent", -1);
        type = json.optInt("ty", -1);
        refId = json.optString("refId");
        timeStretch = (float) json.optDouble("sr", 1);
        startFrame = (float) json.optDouble("st", 0);
        inFrame = (float) json.optDouble("ip", 0);
        outFrame = (float) json.optDouble("op", 0);
        this.width = json.has("w") ? json.optInt("w") : json.optInt("sw", width);
        this.height = json.has("h") ? json.optInt("h") : json.optInt("sh", height);
        int color = 0;
        try {
            color = android.graphics.Color.parseColor(json.optString("sc", "#00000000"));
        } catch (IllegalArgumentException ignored) {
        }
        solidColor = color;
        matteType = json.optInt("tt");
        matteSource = json.optInt("td") == 1;
        // A missing ks becomes an empty object, so every transform property takes its default.
        JSONObject ks = json.optJSONObject("ks");
        if (ks == null) {
            ks = new JSONObject();
        }
        anchor = parser.parsePoint(ks.optJSONObject("a"), 0f).createAnimation();
        JSONObject p = ks.optJSONObject("p");
        boolean split = p != null && p.optBoolean("s");
        // When split, position is parsed from null and stays a static (0, 0) that computeMatrix
        // never reads.
        position = parser.parsePoint(split ? null : p, 0f).createAnimation();
        positionX = split ? parser.parseFloat(p.optJSONObject("x"), 0f).createAnimation() : null;
        positionY = split ? parser.parseFloat(p.optJSONObject("y"), 0f).createAnimation() : null;
        scale = parser.parsePoint(ks.optJSONObject("s"), 100f).createAnimation();
        rotation = parser.parseFloat(ks.has("r") ? ks.optJSONObject("r") : ks.optJSONObject("rz"), 0f).createAnimation();
        opacity = parser.parseFloat(ks.optJSONObject("o"), 100f).createAnimation();
        JSONArray masksJson = json.optJSONArray("masksProperties");
        for (int i = 0; masksJson != null && i < masksJson.length(); i++) {
            JSONObject mask = masksJson.optJSONObject(i);
            JSONObject pt = mask == null ? null : mask.optJSONObject("pt");
            Object k = pt == null ? null : pt.opt("k");
            // An animated mask path keeps only the first keyframe's first shape, so the masks do
            // not animate; masks without a readable shape are dropped.
            if (k instanceof JSONArray) {
                JSONObject first = ((JSONArray) k).optJSONObject(0);
                JSONArray s = first == null ? null : first.optJSONArray("s");
                k = s == null ? null : s.optJSONObject(0);
            }
            if (k instanceof JSONObject) {
                masks.add(toPath((JSONObject) k));
            }
        }
        JSONArray ef = json.optJSONArray("ef");
        effect = ef != null && ef.length() > 0 ? new AnimatableEffect(ef, parser) : null;
        // Visible (1) between in and out, hidden (0) before and after, in root frames.
        float in = frameOffset + inFrame;
        float out = frameOffset + outFrame;
        // Example: offset 10, ip 5 and op 20 give hidden over 0..15, visible over 15..30 and
        // hidden from 30. With in at 0 or less, the list starts visible.
        if (in > 0) {
            inOutKeyframes.add(new Keyframe<>(0f, 0f, 0f, in, true));
        }
        inOutKeyframes.add(new Keyframe<>(1f, 1f, in, out, true));
        inOutKeyframes.add(new Keyframe<>(0f, 0f, out, Float.MAX_VALUE, true));
    }

    /**
     * Vertices v have tangents i and o given relative to their vertex. A single vertex gives only
     * a moveTo, and c closes the shape back to the first vertex.
     */
    private static Path toPath(JSONObject shape) {
        Path path = new Path();
        JSONArray v = shape.optJSONArray("v");
        JSONArray in = shape.optJSONArray("i");
        JSONArray out = shape.optJSONArray("o");
        int n = v == null ? 0 : v.length();
        for (int i = 0; i < n; i++) {
            float x = (float) v.optJSONArray(i).optDouble(0);
            float y = (float) v.optJSONArray(i).optDouble(1);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                cubicTo(path, v, in, out, i - 1, i);
            }
        }
        if (n > 1 && shape.optBoolean("c")) {
            cubicTo(path, v, in, out, n - 1, 0);
            path.close();
        }
        return path;
    }

    /**
     * The control points are the start vertex plus its out tangent and the end vertex plus its in
     * tangent; missing tangents give a straight line. Example: (0,0) with out (10,0) to (20,20)
     * with in (0,-10) gives controls (10,0) and (20,10).
     */
    private static void cubicTo(Path path, JSONArray v, JSONArray in, JSONArray out, int from, int to) {
        JSONArray a = v.optJSONArray(from);
        JSONArray b = v.optJSONArray(to);
        JSONArray o = out == null ? null : out.optJSONArray(from);
        JSONArray i = in == null ? null : in.optJSONArray(to);
        path.cubicTo((float) (a.optDouble(0) + (o == null ? 0 : o.optDouble(0))), (float) (a.optDouble(1) + (o == null ? 0 : o.optDouble(1))),
                (float) (b.optDouble(0) + (i == null ? 0 : i.optDouble(0))), (float) (b.optDouble(1) + (i == null ? 0 : i.optDouble(1))),
                (float) b.optDouble(0), (float) b.optDouble(1));
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * The layer's own transform at the given frame of its containing composition: position, then
     * rotation, then scale, then the anchor point.
     */
    void computeMatrix(float frame, Matrix matrix) {
        matrix.reset();
        PointF p;
        if (positionX != null) {
            positionX.setProgress(frame);
            positionY.setProgress(frame);
            p = new PointF(positionX.getValue(), positionY.getValue());
        } else {
            position.setProgress(frame);
            p = position.getValue();
        }
        rotation.setProgress(frame);
        scale.setProgress(frame);
        anchor.setProgress(frame);
        PointF s = scale.getValue();
        PointF a = anchor.getValue();
        // The pre-calls build T(p)·R(r)·S(s/100)·T(-a), so a point is shifted by the anchor first.
        // Example: anchor (50,50), scale 200 and position (100,100) map point (60,50) to (10,0),
        // then (20,0), then (120,100).
        matrix.preTranslate(p.x, p.y);
        matrix.preRotate(rotation.getValue());
        matrix.preScale(s.x / 100f, s.y / 100f);
        matrix.preTranslate(-a.x, -a.y);
    }

    float opacityAt(float frame) {
        opacity.setProgress(frame);
        // Percent to 0..1, clamped: 50 gives 0.5 and 150 gives 1.
        return Math.max(0f, Math.min(1f, opacity.getValue() / 100f));
    }
}
