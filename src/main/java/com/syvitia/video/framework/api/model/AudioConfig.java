/*
 * Audio encoding settings accessors: each getter returns -1, and the setter returns this same
 * instance so calls can be chained.
 */
package com.syvitia.video.framework.api.model;

public class AudioConfig {

    public final int getAudioSampleRate() {
        return -1;
    }

    public final int getAudioNumChannels() {
        return -1;
    }

    public final int getAudioBitrate() {
        return -1;
    }

    public final AudioConfig setAudioEncodingParameters(int sampleRate, int numChannels, int bitrate) {
        return this;
    }

}
