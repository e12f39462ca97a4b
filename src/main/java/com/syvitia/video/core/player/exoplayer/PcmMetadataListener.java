/*
 * Abstract callback for PCM audio, which CustomExoPlayer sends to audio renderers. Subclasses
 * implement the three-argument method, which takes PCM bytes with a time and stream id and returns
 * a byte array.
 */
package com.syvitia.video.core.player.exoplayer;

/**
 * Describe: 音频帧转场监听类
 *
 */
public abstract class PcmMetadataListener {
    private long mPresentationTimeUs;
    private int mSampleStreamId;
    private boolean isOpenTransform = false;

    public abstract byte[] onPcmAboutToBeRendered(byte[] pcmData, long presentationTimeUs, int sampleStreamId);

    public int getSampleStreamId() {
        return mSampleStreamId;
    }

    public void setSampleStreamId(int mSampleStreamId) {
        this.mSampleStreamId = mSampleStreamId;
    }

    public boolean isOpenTransform() {
        return isOpenTransform;
    }

    public void setOpenTransform(boolean openTransform) {
        isOpenTransform = openTransform;
    }

    public void setPresentationTimeUs(long presentationTimeUs) {
        this.mPresentationTimeUs = presentationTimeUs;
    }

    /**
     * Uses the time and stream id last stored through the setters, so they must be set before each
     * call; both are 0 until then.
     */
    public byte[] onPcmAboutToBeRendered(byte[] pcmData) {
        return onPcmAboutToBeRendered(pcmData, mPresentationTimeUs, mSampleStreamId);
    }
}
