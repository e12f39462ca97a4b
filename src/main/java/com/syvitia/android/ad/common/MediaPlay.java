package com.syvitia.android.ad.common;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * Plays an ad video (HLS or a plain file, from the preload cache when it is there) in a PlayerView.
 */
public class MediaPlay {
    public static SimpleExoPlayer playM3u8(Context context, PlayerView playerView, Uri uri, Player.EventListener listener) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        if (listener != null) {
            player.addListener(listener);
        }
        File cached = MediaPreloadUtils.videoFile(context, uri.toString());
        player.setMediaItem(MediaItem.fromUri(cached.isFile() ? Uri.fromFile(cached) : uri));
        player.prepare();
        player.setPlayWhenReady(true);
        return player;
    }
}
