/*
 * Extends SimpleExoPlayer so that listener objects can be handed to its renderers through player
 * messages. The set methods store the listener and send it to each renderer of the matching track
 * type. The clear methods send a null payload with the same message types, but only when given the
 * listener currently stored. send() queues the message, so a renderer receives it on the playback
 * thread after the call returns, not during it.
 */
package com.syvitia.video.core.player.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Describe: 自定义ExoPlayer，暴露了赋值给render的监听类接口 以及 清理监听的接口
 *
 */
public class CustomExoPlayer extends SimpleExoPlayer {

    public PcmMetadataListener pcmMetadataListener;
    public FrameMetadataListener frameMetadataListener;

    public CustomExoPlayer(Context context) {
        super(new SimpleExoPlayer.Builder(context));
    }

    // track type 2 is video, 1 is audio; message types 1000001..1000003 are custom renderer messages
    public void setFrameMetadataListener(FrameMetadataListener listener) {
        this.frameMetadataListener = listener;
        for (Renderer dataInfo : renderers) {
            if (dataInfo.getTrackType() == 2) {
                createMessage(dataInfo).setType(1000001).setPayload(listener).send();
            }
            if (dataInfo.getTrackType() == 1) {
                createMessage(dataInfo).setType(1000002).setPayload(listener).send();
            }
        }
    }

    public void setPcmMetadataListener(PcmMetadataListener listener) {
        this.pcmMetadataListener = listener;
        for (Renderer dataInfo : renderers) {
            if (dataInfo.getTrackType() == 1) {
                createMessage(dataInfo).setType(1000003).setPayload(listener).send();
            }
        }
    }

    public void clearFrameMetadataListener(FrameMetadataListener listener) {
        // Identity check: clearing with any other listener does nothing. The field keeps its value
        // after clearing, so the same listener can be cleared again.
        if (this.frameMetadataListener != listener) return;
        for (Renderer dataInfo : renderers) {
            if (dataInfo.getTrackType() == 2) {
                createMessage(dataInfo).setType(1000001).setPayload(null).send();
            }
            if (dataInfo.getTrackType() == 1) {
                createMessage(dataInfo).setType(1000002).setPayload(null).send();
            }
        }
    }

    public void clearPcmMetadataListener(PcmMetadataListener listener) {
        if (this.pcmMetadataListener != listener) return;
        for (Renderer dataInfo : renderers) {
            if (dataInfo.getTrackType() == 1) {
                createMessage(dataInfo).setType(1000003).setPayload(null).send();
            }
        }
    }
}
