// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve:
// the player's events with a do-nothing answer each; callers override what they need.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    /** The source is being prepared. */
    public void onStartPrepared(String url, Object... objects) {
    }

    /** The source is ready and playback starts (duration known). */
    public void onPrepared(String url, Object... objects) {
    }

    /** The start button began playback. */
    public void onClickStartIcon(String url, Object... objects) {
    }

    /** The start button paused playback. */
    public void onClickStop(String url, Object... objects) {
    }

    /** The start button resumed playback. */
    public void onClickResume(String url, Object... objects) {
    }

    /** Playback reached the end (not looping). */
    public void onAutoComplete(String url, Object... objects) {
    }

    /** Playback was stopped before the end. */
    public void onComplete(String url, Object... objects) {
    }

    /** The source could not be played. */
    public void onPlayError(String url, Object... objects) {
    }
}
