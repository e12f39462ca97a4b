/*
 * Audio PCM hooks: a per-chunk transform with a timestamp, resampling, a mute flag and a release
 * call.
 */
package com.syvitia.video.framework.api.listener.audio;

public interface FPcmTransformer {
    public byte[] onRender(byte[] value, long realPtsUs);

    public byte[] onResampling(byte[] pcm, int sampleRateCount);

    public boolean isMute();

    public void onRelease();
}
