/*
 * Loads an AE fragment from an asset, a file path or a stream and builds an AEFragmentInfo from
 * it, either on a thread pool with a listener or synchronously. Every route ends in buildFragment,
 * which parses the stream with n_2 into a composition. It can retime replaceable text layers so
 * each custom text ends at its requested time and can stretch the frame count, then gathers image
 * layers with their time ranges. Retiming changes the parsed keyframes in place and tracks visited
 * layers in the static processedLayers list. load(InputStream) closes its stream after parsing,
 * while loadSync(InputStream) leaves it to the caller.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.do_.do_.for_.for_.int_;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.AEFragmentData;
import com.alvaza.models.internal.ImageLayer;

import i.i.a.a;
import i.i.a.g.b.o_2;
import i.i.a.g.b.p_2;
import i.i.a.l_2;
import i.i.a.n_2;
import i.i.a.o$e;
import i.i.a.o$g;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {

    /**
     * onEnd calls onLoadComplete when parsing produced a result and onLoadFailed with code -9
     * otherwise.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo fragmentInfo);

        void onLoadFailed(int code, String s);
    }

    /**
     * Shared by every call, so buildFragment is synchronized. Cleared before each text pass in
     * buildFragment, it lists layers already shifted in that pass.
     */
    private static List<int_> processedLayers;

    /**
     * Takes a raw List; null or empty skips text retiming, and a duration of 0 leaves the frame
     * count unchanged unless text end times extend it.
     */
    public static AEFragmentInfo parse(final InputStream stream,List infoList, float duration) {
        return buildFragment(stream,infoList,duration);
    }

    /**
     * An IMAGE layer whose a() contains ReplaceableText, ignoring case, is taken. A PRE_COMP layer
     * is never taken itself, but the children from g().s(f()) are searched depth first in list
     * order.
     */
    private static List<int_> collectTextLayers(final int_ layer) {
        List<int_> layerList = new ArrayList<>();
        if (layer.i() == int_.do_.IMAGE && layer.a().toLowerCase().contains("ReplaceableText".toLowerCase())) {
            layerList.add(layer);
        }
        if (layer.i() == int_.do_.PRE_COMP) {
            final List<int_> layers = layer.g().s(layer.f());
            if (layers != null) {
                for (final int_ l : layers) {
                    layerList.addAll(collectTextLayers(l));
                }
            }
        }
        return layerList;
    }
    /**
     * Produces one timeline per distinct replaceable text layer, in order of when each starts.
     * Start and end both come from the k() key whose b is 1, the last such key when there are
     * several.
     */
    private static List<AETextFocusTimeLine> buildFocusTimeLines(final l_2 composition) {
        List<AETextFocusTimeLine> textFocusTimeLines = new ArrayList<>();
        List<int_> layerList = new ArrayList<>();
        for (final int_ layer : composition.a()) {
            layerList.addAll(collectTextLayers(layer));
        }
        //去重
        for(int i = 0; i < layerList.size()-1; ++ i){
            for(int j = layerList.size()-1; j > i; -- j){
                if(layerList.get(j).a().equals(layerList.get(i).a())){
                    layerList.remove(j);
                }
            }
        }

        //排序
        Collections.sort(layerList, new Comparator() {
            // Layers compare by e of their last k() key with b equal to 1; a layer with no such
            // key sorts as 0.
            @Override
            public int compare(final Object o1, final Object o2) {
                int_ layer1 = (int_) o1;
                int_ layer2 = (int_) o2;
                float startTime1 = 0, startTime2 = 0;
                for (final o$e key : layer1.k()) {
                    if (((Float) key.b).floatValue() == 1f) {
                        startTime1 = key.e;
                    }
                }
                for (final o$e key : layer2.k()) {
                    if (((Float) key.b).floatValue() == 1f) {
                        startTime2 = key.e;
                    }
                }
                return (int) (startTime1 - startTime2);
            }
        });
        for (int i = 0; i < layerList.size(); ++i) {
            final int_ layer = layerList.get(i);

            // Each end is the next layer's matching e, or the last layer's own matching f. With
            // matching e = 10, 40 and 70 and a last f of 95, the ends are 40, 70 and 95.
            float startFrame = findMinKeyFrame(layer), endFrame = 0;
            if (i == layerList.size() - 1) {
                for (final o$e key : layer.k()) {
                    if (((Float) key.b).floatValue() == 1f) {
                        endFrame = key.f;
                    }
                }
            } else {
                for (final o$e key : layerList.get(i+1).k()) {
                    if (((Float) key.b).floatValue() == 1f) {
                        endFrame = key.e;
                    }
                }
            }
            // Only the first timeline takes its start straight from its matching key (10 in the
            // example above); the rest keep the findMinKeyFrame value.
            if (i == 0) {
                for (final o$e key : layer.k()) {
                    if (((Float) key.b).floatValue() == 1f) {
                        startFrame = key.e;
                    }
                }
            }
            textFocusTimeLines.add(new AETextFocusTimeLine(startFrame, endFrame));
        }
        return textFocusTimeLines;
    }

    /**
     * Moves every keyframe boundary strictly after shiftFrame by shiftOffset across k(), the z()
     * lists and, for pre-comps, all children. With shiftFrame 30 and offset 15, a key with e = 30
     * and f = 50 becomes e = 30, f = 65. A layer whose a() matches one already in processedLayers
     * is not shifted again but takes that layer's frames through copyKeyFrames, so layers sharing
     * a() stay aligned. processedLayers must be non-null, which buildFragment ensures.
     */
    private static void shiftLayer(final int_ layer, final float shiftFrame, final float shiftOffset) {
         for(final int_  l : processedLayers) {
             if(l.a().equals(layer.a())){
                 copyKeyFrames(layer,l);
                 return ;
             }
        }
        // Registered before its keys move, so any later layer with the same a() in this pass
        // copies from it.
        processedLayers.add(layer);
        for (final o$e key : layer.k()) {
            if (key.e > shiftFrame) {
                key.e += shiftOffset;
            }
            if (key.f > shiftFrame) {
                key.f += shiftOffset;
            }

        }
        for (final o$e key : layer.z().f().of()) {
            if (key.e > shiftFrame) {
                key.e += shiftOffset;
            }

            if (key.f > shiftFrame) {
                key.f += shiftOffset;
            }
        }

        for (final o$e key : layer.z().c().of()) {
            if (key.e > shiftFrame) {
                key.e += shiftOffset;
            }

            if (key.f > shiftFrame) {
                key.f += shiftOffset;
            }
        }

        // j() and h() can be absent and are skipped then; k() is shifted only when it is an o_2
        // and so exposes of().
        if (layer.z().j()!=null && layer.z().j().of() != null) {
            for (final o$e key : layer.z().j().of()) {
                if (key.e > shiftFrame) {
                    key.e += shiftOffset;
                }

                if (key.f > shiftFrame) {
                    key.f += shiftOffset;
                }
            }
        }
        if (layer.z().h()!=null && layer.z().h().of() != null) {
            for (final o$e key : layer.z().h().of()) {
                if (key.e > shiftFrame) {
                    key.e += shiftOffset;
                }

                if (key.f > shiftFrame) {
                    key.f += shiftOffset;
                }
            }
        }
        if (layer.z().k() instanceof o_2) {
            for (final o$e key : ((o_2) (layer.z().k())).of()) {
                if (key.e > shiftFrame) {
                    key.e += shiftOffset;
                }

                if (key.f > shiftFrame) {
                    key.f += shiftOffset;
                }
            }
        }
        //预合成图层：同样处理其子图层
        if (layer.i() == int_.do_.PRE_COMP) {
            // Children go through the same processedLayers check as top-level layers.
            final List<int_> layers = layer.g().s(layer.f());
            if (layers != null) {
                for (final int_ l : layers) {
                    shiftLayer(l, shiftFrame, shiftOffset);
                }
            }
        }
    }

    /**
     * Records ip and op from m() and c() for each IMAGE layer under this one, shifted by the
     * accumulated shiftFrames, with duration g().n() / 1000. clipCandidate caps op only when
     * positive. It is only lowered while positive, so the 0 passed by buildFragment stays 0
     * throughout the recursion.
     */
    private static void collectImageLayers(int_ layer, float shiftFrames, float clipCandidate, final Map<String, a> assetMap,final List<ImageLayer> list) {
        if (layer.i() == int_.do_.IMAGE) {
            float duration = layer.g().n() / 1000f;
            float ip = layer.m();
            float op = layer.c();
            if(clipCandidate > 0) {
                op = Math.min(clipCandidate, op);
            }
            // ip is held in [0, 1] but op is only capped at 1. With ip 0.2, op 0.9 and shiftFrames
            // -0.3, the range becomes 0 to 0.6.
            ip = Math.max(0f, Math.min(1f, ip + shiftFrames));
            op = Math.min(1f, op + shiftFrames);
            // Ranges are merged into an entry whose getRefId() equals f(); a range whose bounds
            // exactly equal an existing one's is dropped.
            for(ImageLayer imageLayer: list){
                if(imageLayer.getRefId().equals(layer.f())){
                    for(AEFragmentInfo.TimeLine timeLine: imageLayer.getTimeLine()){
                        if(((ImageLayer.TimeRange)timeLine).getStart() == ip && ((ImageLayer.TimeRange)timeLine).getEnd() == op){
                            return ;
                        }
                    }
                    imageLayer.addTimeRange(new ImageLayer.TimeRange(ip, op, duration));
                    return ;
                }
            }
            ImageLayer imageLayer = new ImageLayer(layer.a(), layer.f(), duration);
            imageLayer.addTimeRange(new ImageLayer.TimeRange(ip, op, duration));
            // Bounds come from the asset stored under the same f() key; with no such asset no
            // bounds are set here.
            a asset = assetMap.get(layer.f());
            if (asset != null) {
                imageLayer.setBounds(new RectF(0, 0, asset.b(), asset.e()));
            }
            list.add(imageLayer);
        } else if (layer.i() == int_.do_.PRE_COMP) {
            // u() accumulates across nested pre-comps, so a grandchild sees the sum of both
            // parents' values.
            shiftFrames += layer.u();
            if(clipCandidate > 0) {
                clipCandidate = Math.min(layer.c(), clipCandidate);
            }
            final List<int_> layers = layer.g().s(layer.f());
            if (layers != null) {
                for (final int_ l : layers) {
                    collectImageLayers(l, shiftFrames, clipCandidate, assetMap,list);
                }
            }
        }
    }

    /**
     * Writes into src from dst, despite the names. Lists are paired by index up to the shorter
     * length. j() and h() are copied only when both layers have them.
     */
    private static void copyKeyFrames(final int_  src, final int_  dst){
        int minSize = Math.min(src.k().size(),dst.k().size());
        for(int i = 0; i < minSize; ++i){
            ((o$e) src.k().get(i)).e = ((o$e) dst.k().get(i)).e;
            ((o$e) src.k().get(i)).f = ((o$e) dst.k().get(i)).f;
        }

        List<o$e<PointF>> positions1 = src.z().f().of();
        List<o$e<PointF>> positions2 = dst.z().f().of();

        minSize = Math.min(positions1.size(),positions2.size());
        for(int i = 0; i < minSize; ++i){
            positions1.get(i).e = positions2.get(i).e;
            positions1.get(i).f = positions2.get(i).f;
        }

        List<o$e<Integer>> opacities1 = src.z().c().of();
        List<o$e<Integer>> opacities2 = dst.z().c().of();
        minSize = Math.min(opacities1.size(),opacities2.size());
        for(int i = 0; i < minSize; ++i){
            opacities1.get(i).e = opacities2.get(i).e;
            opacities1.get(i).f = opacities2.get(i).f;
        }

        List<o$e<o$g>> texts1 = src.z().j() != null ? src.z().j().of() : null;
        List<o$e<o$g>> texts2 = dst.z().j() != null ? dst.z().j().of() : null;
        minSize = texts1 == null || texts2 == null ? 0 : Math.min(texts1.size(),texts2.size());
        for(int i = 0; i < minSize; ++i){
            texts1.get(i).e = texts2.get(i).e;
            texts1.get(i).f = texts2.get(i).f;
        }

        List<o$e<Float>> rotations1 = src.z().h() != null ? src.z().h().of() : null;
        List<o$e<Float>> rotations2 = dst.z().h() != null ? dst.z().h().of() : null;
        minSize = rotations1 == null || rotations2 == null ? 0 : Math.min(rotations1.size(),rotations2.size());
        for(int i = 0; i < minSize; ++i){
            rotations1.get(i).e = rotations2.get(i).e;
            rotations1.get(i).f = rotations2.get(i).f;
        }

        p_2<PointF,PointF> path1 = src.z().k();
        p_2<PointF,PointF> path2 = dst.z().k();
        if (path1 instanceof o_2 && path2 instanceof o_2) {
            minSize = Math.min(((o_2)path1).of().size(),((o_2)path2).of().size());
            for(int i = 0; i < minSize; ++i){
                ((o$e) ((o_2) path1).of().get(i)).e = ((o$e) ((o_2) path2).of().get(i)).e;
                ((o$e) ((o_2) path1).of().get(i)).f = ((o$e) ((o_2) path2).of().get(i)).f;
            }
        }
        // Pre-comp children are paired by index up to the shorter child list and copied
        // recursively, in the same direction as the lists above.
        if(src.i() == int_.do_.PRE_COMP){
            List<int_> layers1= src.g().s(src.f());
            List<int_> layers2=dst.g().s(dst.f());
            if(layers1!=null && layers2!=null){
                int num = Math.min(layers1.size(),layers2.size());
                for(int i = 0; i < num; ++i){
                    copyKeyFrames(layers1.get(i),layers2.get(i));
                }
            }
        }
    }
    /**
     * Paths starting with asset are read from the app's assets and need a context; a null context
     * raises IllegalArgumentException rather than InvalidArgumentException. Other paths are opened
     * as files.
     */
    public static void load(final Context context, final String path, final AEFragmentListener listener) throws InvalidArgumentException {
        if (path.startsWith("asset")) {
            if (context == null) {
                throw new IllegalArgumentException("Asset resource need context.");
            }
            final String replace = path.replaceFirst("asset:///", "").replaceFirst("asset://", "");
            try {
                final InputStream open = context.getAssets().open(replace);
                load(open, listener);
            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else {
            load(path, listener);
        }
    }

    public static void load(final InputStream stream, final AEFragmentListener listener) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }

        try {
            // Parsing runs in the background. Its failures reach the listener as code -9; only
            // errors from submitting the task are thrown here. The stream is closed once parsed.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Written in onBackground and read in onEnd; whenever result stays null, errorCode
                // and errorMessage are set to -9 and the message.
                public AEFragmentInfo result;
                private int errorCode;
                private String errorMessage;
                @Override
                public void onBackground() {
                    try {
                        // No text info and zero duration, so buildFragment neither retimes text
                        // nor changes the frame count.
                        result = parse(stream,null,0);
                        if (result == null) {
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        errorCode = -9;
                        errorMessage = "Invalid AE fragment.";
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onEnd() {
                    // With no listener the outcome is discarded.
                    if (listener != null) {
                    	if(result!=null)
	                        listener.onLoadComplete(result);
	                    else
	                        listener.onLoadFailed(errorCode, errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * A missing file raises FileNotFoundException, an IOException, which is rethrown as
     * InvalidArgumentException with the cause kept.
     */
    public static void load(final String path, final AEFragmentListener listener) throws InvalidArgumentException {
        try {
            final FileInputStream st = new FileInputStream(path);
            load(st, listener);
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    public static AEFragmentInfo loadSync(final InputStream stream) throws InvalidArgumentException {
        return loadSync(stream,null, 0);
    }
    /**
     * Parses on the calling thread and leaves the stream open for the caller. A null result or any
     * exception, including the InvalidArgumentException thrown inside the try, ends in a new
     * InvalidArgumentException without the original cause.
     */
    public static AEFragmentInfo loadSync(final InputStream stream,final List<AECustomTextInfo> infoList, float duration) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }

        AEFragmentInfo info = null;
        try {
            info = buildFragment(stream,infoList, duration);
            if (info == null) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }

        return info;
    }

    public static AEFragmentInfo loadSync(final String path) throws InvalidArgumentException {
        return loadSync(path,null, 0);
    }

    /**
     * Owns the stream it opens and closes it in finally, whether parsing succeeded or threw.
     */
    public static AEFragmentInfo loadSync(final String path,final List<AECustomTextInfo> infoList,float duration) throws InvalidArgumentException {
        AEFragmentInfo info = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(path);
            info = loadSync(stream,infoList,duration);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return info;
    }

    /**
     * The threshold is e of the last k() key whose b is 1, or 0 if none. Returns the smallest f
     * above it among the z() keys. When no key qualifies, the threshold itself is returned.
     */
    private static float findMinKeyFrame(final int_ layer) {
        final List<Float> list = new ArrayList<Float>();

        float startFrame = 0;
        for (final o$e key : layer.k()) {
            if (((Float) key.b).floatValue() == 1f) {
                startFrame = key.e;
            }
        }
        final List<o$e<PointF>> positionKeys = layer.z().f().of();
        if (positionKeys != null && positionKeys.size() > 0) {
            for (final o$e key : positionKeys) {
                if (key.f > startFrame) {
                    list.add(key.f);
                }
            }
        }

        final List<o$e<Integer>> opacityKeys = layer.z().c().of();
        if (opacityKeys != null && opacityKeys.size() > 0) {
            for (final o$e key : opacityKeys) {
                if (key.f > startFrame) {
                    list.add(key.f);
                }
            }
        }

        final List<o$e<o$g>> textKeys = layer.z().j() != null ? layer.z().j().of() : null;
        if (textKeys != null && textKeys.size() > 0) {
            for (final o$e key : textKeys) {
                if (key.f > startFrame) {
                    list.add(key.f);
                }
            }
        }
        if (layer.z()!=null && layer.z().h()!=null) {
            final List<o$e<Float>> rotateKeys = layer.z().h().of();
            if (rotateKeys != null && rotateKeys.size() > 0) {
                for (final o$e key : rotateKeys) {
                    if (key.f > startFrame) {
                        list.add(key.f);
                    }
                }
            }
        }
        if (layer.z().k() instanceof o_2) {
            for (final o$e key : ((o_2) (layer.z().k())).of()) {
                if (key.f > startFrame) {
                    list.add(key.f);
                }
            }
        }

        // For a threshold of 20 and qualifying f values 25, 40 and 22, the result is 22; with none
        // above 20 it returns 20.
        float minFrame = list.isEmpty() ? startFrame : Collections.min(list);
        return minFrame;
    }

    /**
     * Returns null when n_2 yields no composition. Otherwise text keys are shifted and the frame
     * count may be set before image layers are collected, so their ranges reflect the retiming.
     */
    private static synchronized AEFragmentInfo buildFragment(final InputStream stream,final List<AECustomTextInfo> infoList, float duration) {
        AEFragmentData info = null;
        final l_2 composition = n_2.c(stream, null).a();
        if (composition != null) {
            info = new AEFragmentData(composition);
            List<ImageLayer> list = new ArrayList<ImageLayer>();

            float maxEndTime = 0;
            // Retiming runs only for a non-empty infoList, pairing the i-th custom text with the
            // i-th timeline up to the shorter list.
            if(infoList!=null&&infoList.size()>0){
                List<AETextFocusTimeLine> textFocusTimeLines = buildFocusTimeLines(composition);
                int count = infoList.size() < textFocusTimeLines.size() ? infoList.size() : textFocusTimeLines.size();
                for (int i = 0; i < count; ++i) {
                    if (processedLayers == null) {
                        processedLayers = new ArrayList<>();
                    }
                    // Each text starts a fresh pass, so a layer shifted for one text can be
                    // shifted again for the next.
                    processedLayers.clear();
                    final AECustomTextInfo textInfo = infoList.get(i);
                    final AETextFocusTimeLine timeLine = textFocusTimeLines.get(i);
                    // shiftOffset moves the timeline's end to one frame past the requested time.
                    // With p() = 30, end time 2 and end frame 45, the target is 60 and the offset
                    // 16, so the end becomes 61; keys at or before the timeline's start frame stay
                    // put.
                    final float shiftOffset = composition.p()* textInfo.getEndTime() - timeLine.getEndFrame() + 1;
                    final float shiftFrame = timeLine.getStartFrame();
                    for (final int_ layer : composition.a()) {
                        shiftLayer(layer, shiftFrame, shiftOffset);
                    }
                    // All timelines are shifted in step so later iterations read positions that
                    // include this move; the current start is not moved because it is not greater
                    // than itself.
                    for (final AETextFocusTimeLine line : textFocusTimeLines) {
                        if (line.getStartFrame() > shiftFrame) {
                            line.setStartFrame(line.getStartFrame() + shiftOffset);
                        }
                        if(line.getEndFrame() > shiftFrame){
                            line.setEndFrame(line.getEndFrame() + shiftOffset);
                        }
                    }
                    maxEndTime = Math.max(maxEndTime,textInfo.getEndTime());
                }
            }

            // b() / o() is applied negated to image ranges, moving them earlier; when b() is not
            // positive no shift is applied.
            float shiftMilliseconds = composition.b() > 0 ? composition.b() / composition.o() : 0;
            // The frame count is only set when positive, so with no text info and duration 0 the
            // composition keeps its own.
            float totalFrames = composition.p() * Math.max(maxEndTime, duration);
            if (totalFrames > 0) {
                composition.g(totalFrames);
            }
            for (final int_ layer : composition.a()) {
                collectImageLayers(layer, -shiftMilliseconds, 0,composition.l(), list);
            }
            info.setLayers(list,composition.e());
        }

        return info;
    }

}
