/*
 * Declares the contract for an animated fragment: its size, frame rate, duration, trim range,
 * layers and render options, plus nested types that describe layers. Each LayerInfo is a TimeLine
 * with its own start and end, and it also carries a list of further spans, a media source and
 * path, an edit type and a drawing callback. FlexibleTimeParam holds one start and end pair with
 * flags that tell whether the pair was set as a fixed clip range or as a trim range.
 */
package com.alvaza.models;

import android.graphics.Paint;

import java.util.List;

/**
 * AEFragmentInfo
 */
public interface AEFragmentInfo {

    AEFragmentInfo copy();

    /**
     * Declared render-type values; setRenderType takes a plain int, so nothing limits it to these
     * two.
     */
    int RENDER_TYPE_AUTO = 0;
    int RENDER_TYPE_SOFT = 1;

    float getDuration();

    float getFPS();

    int getHeight();

    boolean isUseAllScene();

    List<LayerInfo> getLayers();

    float getTrimEnd();

    float getTrimStart();

    int getWidth();

    String getVersion();

    void setRenderType(int renderType);

    void setTrimEnd(float trimEnd);

    void setTrimStart(float trimStart);

    void setImagesFolder(String format);

    /**
     * @param useAllScene true 使用全部场景合成
     */
    AEFragmentInfo setUseAllScene(boolean useAllScene);

    /**
     * Edit type of a layer; UNKNOWN when none was specified.
     */
    enum LayerType {
        /**
         * 未指定
         */
        UNKNOWN,
        /**
         * 不可编辑图层
         */
        NONE_EDIT,
        /**
         *
         * 可编辑图层
         */
        EDIT;
    }

    /**
     * Lets the caller draw a layer; it receives the target CanvasObject, the layer, the image
     * width and height, and the Paint to use.
     */
    interface LayerCallBack {
        /**
         * onDraw:
         * @param canvasObject canvasObject
         * @param layerInfo layerInfo
         * @param width  图片宽
         * @param height  图片高
         * @param mPaint  mPaint
         */
        boolean onDraw(CanvasObject canvasObject, LayerInfo layerInfo, int width, int height,
                              Paint mPaint);
    }

    /**
     * A span with a start and an end time; LayerInfo extends it, and getTimeLine returns a list of
     * them.
     */
    interface TimeLine {

        float getEndTime();

        float getStartTime();
    }

    /***
     * LayerInfo
     *
     */
    interface LayerInfo extends TimeLine {
        /**
         * 复制
         */
        LayerInfo copy();

        /**
         * 编辑类型
         * 
         * @param layerType LayerType
         */
        LayerInfo setLayerType(LayerType layerType);

        LayerType getLayerType();

        /**
         * 获取素材的宽高比
         */
        float getAspectRatio();

        void setMediaObject(MediaObject mediaObject);

        MediaObject getMediaObject();

        void setCallBack(LayerCallBack layerCallBack);

        /**
         * 获取图层的顺序名称
         */
        String getName();

        /**
         * 上/下图层的id
         */
        String getRefId();

        /**
         * 素材地址
         * 
         * @return String
         */
        String getPath();

        void setPath(String path);

        /**
         * Further spans of the layer in addition to its own start and end.
         */
        List<TimeLine> getTimeLine();

        @Override
        float getStartTime();
    }

    /**
     * FlexibleTimeParam
     */
    class FlexibleTimeParam {

        /**
         * @see #getFixedStart()
         * @see #getFixedEnd()
         */
        private void setFixedStart(float fixedStart, boolean fixed) {
            // Private; only setFixedClipTime and setTrimTime call these, always as a start and end
            // pair.
            this.fixedStart = fixedStart;
            this.fixedStartVisibility = fixed;
        }

        /**
         * @see #getFixedStart()
         * @see #getFixedEnd()
         */
        private void setFixedEnd(float fixedEnd, boolean fixed) {
            this.fixedEnd = fixedEnd;
            this.fixedEndVisibility = fixed;
        }

        /**
         * Start, end and both flags are false or 0 until one of the public setters runs.
         */
        private boolean fixedStartVisibility;

        private float fixedStart;

        private float fixedEnd;

        private boolean fixedEndVisibility;

        /**
         * 是否固定结束时间
         * 
         * @see #getFixedEnd()
         */
        public boolean isFixedEndVisibility() {
            return fixedEndVisibility;
        }

        /**
         * 获取固定的结束时间
         * 
         * @see #isFixedEndVisibility()
         */
        public float getFixedEnd() {
            return fixedEnd;
        }

        /**
         * 是否固定开始时间
         * 
         * @see #getFixedStart()
         */
        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }

        /**
         * 获取固定的开始时间
         * 
         * @see #isFixedStartVisibility()
         */
        public float getFixedStart() {
            return fixedStart;
        }

        /**
         * fixedClipTime:片段时间区域固定
         */
        public FlexibleTimeParam setFixedClipTime(float fixedStart, float fixedEnd) {
            // Sets both times and marks them fixed: setFixedClipTime(1, 3) gives getFixedStart 1,
            // getFixedEnd 3 and both flags true.
            setFixedStart(fixedStart, true);
            setFixedEnd(fixedEnd, true);
            return this;
        }

        public FlexibleTimeParam setTrimTime(float fixedStart, float fixedEnd) {
            // Writes the same fields as setFixedClipTime but clears both flags, so whichever
            // method ran last decides both the values and the mode: after setFixedClipTime(1, 3)
            // then setTrimTime(0.5, 2), the start is 0.5 and not fixed.
            setFixedStart(fixedStart, false);
            setFixedEnd(fixedEnd, false);
            return this;
        }
    }
}
