/*
 * Marks whether a sample belongs to the video or the audio stream.
 */
package com.syvitia.video.framework.composer.model;

public enum  SampleType {
    VIDEO, // 视频
    AUDIO // 音频
}
