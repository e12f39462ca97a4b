// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve:
// told of the playing position while a video plays.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    /** progress: percent played; secProgress: percent buffered; positions in milliseconds. */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
