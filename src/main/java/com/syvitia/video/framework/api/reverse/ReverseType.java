package com.syvitia.video.framework.api.reverse;

/**
 * Chooses what happens to the audio track when the video is reversed.
 */
public enum ReverseType {
    KEEP_AUDIO,
    REMOVE_AUDIO,
    REVERSE_AUDIO,
}
