/*
 * Drives a split panel for the host's current clip: a thumbnail strip and a TrimSplitSeekbarPlus
 * show the clip, dragging seek bar thumb 3 seeks the player, and the Split button checks the seek
 * bar progress against the clip's trim range before calling setSplitPoint, reporting split points
 * to the PlayerHost when that call returns false. Until setPlayerHost is called, seeks, progress
 * callbacks and refreshes return without effect. onRefresh copies the host's current media into
 * mediaObject, sizes the seek bar, rebuilds thumbnails when needed and clears earlier split
 * points, while onProgress mirrors playback into the seek bar and pauses near the end.
 * currentPosition, in milliseconds, is shared by the touch listener, the player callbacks and the
 * Split button.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimSplitSeekbarPlus;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import app.common.base.mvp.presenter.BasePresenter;
import app.common.base.utils.TimeUtils;
import app.common.base.utils.ToastUtils;
import app.core.utils.DisplayUtils;
import app.editor.listener.IPlayerFragment;
import app.editor.listener.PlayerHost;
import app.editor.utils.TimeConvertUtils;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import n.b0.g_2;

public final class SubSplitFragment extends BaseFragment<BasePresenter> implements IPlayerFragment, View.OnClickListener {
    /**
     * Holds the factory used by newInstance; the marker constructor only forwards to the
     * no-argument one.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Source of the player, the current and source media and the aspect ratio; while it is null,
     * seekPlayer, onProgress and onRefresh return early.
     */
    public PlayerHost playerHost;

    public VideoThumbNailAlterView thumbView;
    public TrimSplitSeekbarPlus seekBar;
    /**
     * Replaced on each onRefresh; its trimStart and trimEnd, in seconds, bound where the Split
     * button accepts a split.
     */
    public MediaObject mediaObject;
    /**
     * Lazy view-id to View cache for _$_findCachedViewById, emptied in onDestroyView so views from
     * a destroyed layout are not reused.
     */
    public HashMap viewCache;
    /**
     * Playhead in milliseconds; -1 marks that it has not yet been read from the player, which
     * onRefresh then does. The Split button sets it to 0 after a split.
     */
    public long currentPosition = -1;
    /**
     * Cleared by the first onRefresh so that only later refreshes push currentPosition back to the
     * seek bar and player.
     */
    public boolean firstLoad = true;
    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeSeekListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // Thumb index reported by the latest beginTouch; only thumb 3 drives seeks, and it is
        // reset to 0 when a drag ends.
        public int touchedThumb;

        @Override
        public boolean beginTouch(int thumb) {
            this.touchedThumb = thumb;
            // Thumb 0 is refused, so the seek bar does not start a drag for it.
            if (thumb == 0) {
                return false;
            }
            // A touch during playback pauses the player first; for thumb 3 the method then returns
            // false while still recording touchedThumb as 3.
            if (SubSplitFragment.this.playerHost != null && SubSplitFragment.this.playerHost.getMediaPlayer() != null && SubSplitFragment.this.playerHost.getMediaPlayer().isPlaying()) {
                SubSplitFragment.this.playerHost.onVideoPause();
                return this.touchedThumb != 3;
            }
            return true;
        }

        @Override
        public String getCurrentTime(int progress) {
            return null;
        }

        @Override
        public void onLimitOut(boolean outOfRange) {
        }

        @Override
        public void rangeSeekBarValuesChanged(long start, long end, long progress) {
            // Only a thumb-3 drag commits its final progress, seeking without trim offset and
            // storing it as currentPosition for later refreshes.
            if (this.touchedThumb == 3) {
                SubSplitFragment.this.seekPlayer(progress, true);
                SubSplitFragment.this.currentPosition = progress;
            }
            // Resetting here means a later value change without a new beginTouch is not treated as
            // a thumb-3 drag.
            this.touchedThumb = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(long progress, boolean touching) {
            // Seeks live while thumb 3 moves, so the preview follows the finger; currentPosition
            // is only updated when the drag ends.
            if (this.touchedThumb == 3) {
                SubSplitFragment.this.seekPlayer(progress, true);
            }
        }
    };

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SubSplitFragment create() {
            return new SubSplitFragment();
        }
    }

    public static final SubSplitFragment newInstance() {
        return companion.create();
    }

    /**
     * Used by updateRemainDuration with a millisecond count; the value passes through g_2.c with 0
     * before TimeUtils.formatDuration formats it.
     */
    public final String formatTime(int time) {
        return TimeUtils.formatDuration(g_2.c(0, time), true, true);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Wires the Reset and Split buttons; the buttons are looked up through getView(), so this must
     * run after the view exists.
     */
    public final void setupButtonListeners() {
        ((TextView) _$_findCachedViewById(R.id.tvSplitReSet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reset disables and greys itself, then clears every split point on the seek bar;
                // the Split handler re-enables it once a split exists.
                TextView tvSplitReSet = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet);
                Intrinsics.checkNotNullExpressionValue(tvSplitReSet, "tvSplitReSet");
                tvSplitReSet.setEnabled(false);
                ((TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet)).setTextColor(SubSplitFragment.this.getResources().getColor(R.color.split_btn_color));
                TrimSplitSeekbarPlus seekBar = SubSplitFragment.this.seekBar;
                if (seekBar != null) {
                    seekBar.reSetSplitPoint();
                }
            }
        });
        ((TextView) _$_findCachedViewById(R.id.tvSplit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both analytics events are reported on every tap, including taps rejected below.
                AgentEvent.report("split_multiple");
                AgentEvent.report("trim_use");
                if (SubSplitFragment.this.seekBar != null && SubSplitFragment.this.mediaObject != null) {
                    TrimSplitSeekbarPlus seekBar = SubSplitFragment.this.seekBar;
                    Long valueOf = seekBar != null ? Long.valueOf(seekBar.getProgree()) : null;
                    Intrinsics.checkNotNull(valueOf);
                    // a split point must keep at least 0.1s to both ends of the clip
                    if (valueOf.longValue() > 99) {
                        TrimSplitSeekbarPlus seekBar3 = SubSplitFragment.this.seekBar;
                        Long valueOf2 = seekBar3 != null ? Long.valueOf(seekBar3.getProgree()) : null;
                        Intrinsics.checkNotNull(valueOf2);
                        long longValue = valueOf2.longValue();
                        MediaObject mediaObject = SubSplitFragment.this.mediaObject;
                        Float trimEnd = mediaObject != null ? mediaObject.getTrimEnd() : null;
                        Intrinsics.checkNotNull(trimEnd);
                        int trimEndMs = TimeConvertUtils.s2ms(trimEnd);
                        MediaObject mediaObject2 = SubSplitFragment.this.mediaObject;
                        Float trimStart = mediaObject2 != null ? mediaObject2.getTrimStart() : null;
                        Intrinsics.checkNotNull(trimStart);
                        // The upper bound uses the trimmed length. Example: trimStart 2.0 s and
                        // trimEnd 7.0 s give 7000 - 2000 = 5000 ms, so progress must fall in
                        // 100..4899; anything outside skips to the tip toast at the end.
                        if (longValue < (trimEndMs - TimeConvertUtils.s2ms(trimStart)) - 100) {
                            TrimSplitSeekbarPlus seekBar4 = SubSplitFragment.this.seekBar;
                            // The split is attempted at the current progress; a true result only
                            // shows the tip, while false is followed by rewinding the playhead and
                            // reporting the split points to the host.
                            Boolean valueOf3 = seekBar4 != null ? Boolean.valueOf(seekBar4.setSplitPoint(Long.valueOf(SubSplitFragment.this.seekBar.getProgree()))) : null;
                            Intrinsics.checkNotNull(valueOf3);
                            if (valueOf3.booleanValue()) {
                                AppCompatActivity safeActivity = SubSplitFragment.this.getSafeActivity();
                                Intrinsics.checkNotNullExpressionValue(safeActivity, "safeActivity");
                                ToastUtils.show(safeActivity.getResources().getString(R.string.index_txt_tips45, "0.1"));
                            } else {
                                // After a split, the seek bar and, when present, the player are
                                // both moved back to position 0.
                                SubSplitFragment.this.currentPosition = 0L;
                                TrimSplitSeekbarPlus seekBar5 = SubSplitFragment.this.seekBar;
                                if (seekBar5 != null) {
                                    SubSplitFragment.this.seekBar.setProgress(SubSplitFragment.this.currentPosition);
                                }
                                if (SubSplitFragment.this.playerHost != null && SubSplitFragment.this.playerHost.getMediaPlayer() != null) {
                                    SubSplitFragment.this.playerHost.getMediaPlayer().seekTo(TimeConvertUtils.ms2sLong(SubSplitFragment.this.currentPosition));
                                }
                                if (SubSplitFragment.this.playerHost != null) {
                                    PlayerHost host = SubSplitFragment.this.playerHost;
                                    TrimSplitSeekbarPlus seekBar6 = SubSplitFragment.this.seekBar;
                                    // The host receives whatever getSplitPoint returns, including
                                    // the point just added.
                                    host.onSplit(seekBar6 != null ? seekBar6.getSplitPoint() : null);
                                }
                            }
                            TrimSplitSeekbarPlus seekBar7 = SubSplitFragment.this.seekBar;
                            Integer valueOf4 = seekBar7 != null ? Integer.valueOf(seekBar7.getSplitPointSize()) : null;
                            Intrinsics.checkNotNull(valueOf4);
                            // Once at least one split point exists, Reset is enabled and
                            // recoloured; both returns keep the handler from reaching the
                            // rejection toast below.
                            if (valueOf4.intValue() > 0) {
                                TextView tvSplitReSet2 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet);
                                Intrinsics.checkNotNullExpressionValue(tvSplitReSet2, "tvSplitReSet");
                                tvSplitReSet2.setEnabled(true);
                                ((TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet)).setTextColor(SubSplitFragment.this.getResources().getColor(R.color.c5));
                                return;
                            }
                            return;
                        }
                    }
                }
                // Reached when the seek bar or media is missing or the progress lies within 0.1 s
                // of either end of the trimmed span.
                AppCompatActivity safeActivity2 = SubSplitFragment.this.getSafeActivity();
                Intrinsics.checkNotNullExpressionValue(safeActivity2, "safeActivity");
                ToastUtils.show(safeActivity2.getResources().getString(R.string.index_txt_tips45, "0.1"));
            }
        });
    }

    /**
     * Shows the untrimmed clip duration, not the trimmed span, in the selected-duration label;
     * does nothing before onRefresh has set mediaObject.
     */
    public final void updateRemainDuration() {
        MediaObject mediaObject = this.mediaObject;
        if (mediaObject != null) {
            Float duration = mediaObject != null ? mediaObject.getDuration() : null;
            Intrinsics.checkNotNull(duration);
            long durationMs = TimeConvertUtils.s2ms(duration);
            TextView tvRemainDuration = (TextView) _$_findCachedViewById(R.id.tvRemainDuration);
            Intrinsics.checkNotNullExpressionValue(tvRemainDuration, "tvRemainDuration");
            tvRemainDuration.setText(getResources().getString(R.string.index_txt_selected1, formatTime((int) durationMs)));
        }
    }

    /**
     * Seeks the player to a millisecond position converted to seconds. With ignoreTrim false the
     * trim start is subtracted, e.g. 3000 ms with trimStart 1.5 s seeks to 1.5 s; that branch
     * needs mediaObject set, since a null trim start fails checkNotNull. Every call in this class
     * passes true.
     */
    public final void seekPlayer(long position, boolean ignoreTrim) {
        if (this.playerHost == null || this.playerHost.getMediaPlayer() == null) {
            return;
        }
        Float trimStart = null;
        float offset;
        if (ignoreTrim) {
            offset = 0.0f;
        } else {
            MediaObject mediaObject = this.mediaObject;
            if (mediaObject != null) {
                trimStart = mediaObject.getTrimStart();
            }
            Intrinsics.checkNotNull(trimStart);
            offset = trimStart;
        }
        PlayerHost host = this.playerHost;
        if (host != null) {
            VirtualVideoView mediaPlayer = host.getMediaPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(TimeConvertUtils.ms2s((int) position) - offset);
            }
        }
    }

    public final void setPlayerHost(PlayerHost listener) {
        // A null listener throws immediately instead of being stored.
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.playerHost = listener;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view for id from the cache, looking it up under getView() on a miss; before the
     * view is created it returns null without caching anything.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null findViewById result is stored too, but get then returns null for it, so later
            // calls look it up again.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Player progress callback in seconds: mirrors the position into currentPosition and the seek
     * bar, and pauses playback when it comes within 50 ms of the end.
     */
    @Override
    public void onProgress(float progress) {
        if (this.playerHost == null || this.mediaObject == null) {
            return;
        }
        long position = TimeConvertUtils.s2ms(progress);
        this.currentPosition = position;
        TrimSplitSeekbarPlus trimSplitSeekbarPlus = this.seekBar;
        if (trimSplitSeekbarPlus != null) {
            trimSplitSeekbarPlus.setProgress(position);
        }
        long current = this.currentPosition;
        MediaObject mediaObject = this.mediaObject;
        Float trimEnd = mediaObject != null ? mediaObject.getTrimEnd() : null;
        Intrinsics.checkNotNull(trimEnd);
        int trimEndMs = TimeConvertUtils.s2ms(trimEnd);
        MediaObject mediaObject2 = this.mediaObject;
        Float trimStart = mediaObject2 != null ? mediaObject2.getTrimStart() : null;
        Intrinsics.checkNotNull(trimStart);
        // Playback continues only while the position is more than 50 ms before both the trimmed
        // length and the seek bar duration. Example: trim 0..5 s and duration 5000 ms; a callback
        // at 4.96 s gives 4960, not below 4950, so the player pauses.
        if (current < (trimEndMs - TimeConvertUtils.s2ms(trimStart)) - 50) {
            long current2 = this.currentPosition;
            TrimSplitSeekbarPlus trimSplitSeekbarPlus2 = this.seekBar;
            Long duration = trimSplitSeekbarPlus2 != null ? trimSplitSeekbarPlus2.getDuration() : null;
            Intrinsics.checkNotNull(duration);
            if (current2 < duration.longValue() - 50) {
                return;
            }
        }
        PlayerHost host = this.playerHost;
        if (host != null) {
            host.onVideoPause();
        }
        TrimSplitSeekbarPlus trimSplitSeekbarPlus3 = this.seekBar;
        if (trimSplitSeekbarPlus3 != null) {
            // Adding 50 ms puts the bar at or beyond the nearer of the two limits, e.g. 4960
            // becomes 5010.
            trimSplitSeekbarPlus3.setProgress(this.currentPosition + 50);
        }
    }

    /**
     * Reloads panel state from the host; type and data are not read. Nothing happens while the
     * seek bar reports focus or before the host and thumbnail view exist.
     */
    @Override
    public void onRefresh(int type, Object data) {
        TrimSplitSeekbarPlus trimSplitSeekbarPlus = this.seekBar;
        if ((trimSplitSeekbarPlus == null || trimSplitSeekbarPlus == null || !trimSplitSeekbarPlus.getIsFocusing()) && this.playerHost != null && this.thumbView != null) {
            VideoThumbNailAlterView videoThumbNailAlterView = this.thumbView;
            Intrinsics.checkNotNull(videoThumbNailAlterView);
            // Thumbnails are built only when the strip has not loaded them: a copy of the source
            // media, with its animation list cleared, goes into a one-scene VirtualVideo that
            // replaces the old thumbnails.
            if (!videoThumbNailAlterView.getIsLoadThumb()) {
                VirtualVideo virtualVideo = new VirtualVideo();
                Scene createScene = VirtualVideo.createScene();
                PlayerHost host = this.playerHost;
                MediaObject sourceMedia = host != null ? host.getSourceMedia() : null;
                MediaObject thumbMedia = sourceMedia != null ? sourceMedia.copy() : null;
                if (thumbMedia != null) {
                    thumbMedia.setAnimationList(null);
                }
                createScene.addMedia(thumbMedia);
                virtualVideo.addScene(createScene);
                VideoThumbNailAlterView videoThumbNailAlterView2 = this.thumbView;
                if (videoThumbNailAlterView2 != null) {
                    videoThumbNailAlterView2.recycle();
                }
                VideoThumbNailAlterView videoThumbNailAlterView3 = this.thumbView;
                if (videoThumbNailAlterView3 != null) {
                    PlayerHost host2 = this.playerHost;
                    Float aspectRatio = host2 != null ? host2.getAspectRatio() : null;
                    // The host must supply an aspect ratio here, or checkNotNull throws.
                    Intrinsics.checkNotNull(aspectRatio);
                    videoThumbNailAlterView3.setVirtualVideo(aspectRatio.floatValue(), virtualVideo);
                }
                VideoThumbNailAlterView videoThumbNailAlterView4 = this.thumbView;
                if (videoThumbNailAlterView4 != null) {
                    videoThumbNailAlterView4.setStartThumb();
                }
            }
            MediaObject currentMedia = this.playerHost.getCurrentMedia();
            // Taken fresh on each refresh, so trim and duration reads in this fragment follow the
            // host's current media as of the last refresh.
            this.mediaObject = currentMedia != null ? currentMedia.copy() : null;
            TrimSplitSeekbarPlus trimSplitSeekbarPlus2 = this.seekBar;
            if (trimSplitSeekbarPlus2 != null) {
                MediaObject mediaObject2 = this.mediaObject;
                Float duration = mediaObject2 != null ? mediaObject2.getDuration() : null;
                Intrinsics.checkNotNull(duration);
                // The seek bar works in milliseconds of the untrimmed duration; a null duration
                // fails checkNotNull.
                trimSplitSeekbarPlus2.setDuration(TimeConvertUtils.s2ms(duration));
            }
            // Only the initial -1 triggers a read from the player; this needs the player present,
            // since a null result fails checkNotNull.
            if (this.currentPosition < 0) {
                PlayerHost host3 = this.playerHost;
                Float valueOf = (host3 == null || host3.getMediaPlayer() == null) ? null : Float.valueOf(this.playerHost.getMediaPlayer().getCurrentPosition());
                Intrinsics.checkNotNull(valueOf);
                this.currentPosition = TimeConvertUtils.s2ms(valueOf.floatValue());
            }
            // On the first refresh the seek bar and player are left where they are; later
            // refreshes restore currentPosition to both.
            if (!this.firstLoad) {
                TrimSplitSeekbarPlus trimSplitSeekbarPlus3 = this.seekBar;
                if (trimSplitSeekbarPlus3 != null) {
                    trimSplitSeekbarPlus3.setProgress(this.currentPosition);
                }
                PlayerHost host4 = this.playerHost;
                if (host4 != null && host4.getMediaPlayer() != null) {
                    this.playerHost.getMediaPlayer().seekTo(TimeConvertUtils.ms2sLong(this.currentPosition));
                }
            }
            this.firstLoad = false;
            // Every refresh drops existing split points and disables Reset, so splits do not carry
            // over to newly loaded media.
            TextView tvSplitReSet = (TextView) _$_findCachedViewById(R.id.tvSplitReSet);
            Intrinsics.checkNotNullExpressionValue(tvSplitReSet, "tvSplitReSet");
            tvSplitReSet.setEnabled(false);
            ((TextView) _$_findCachedViewById(R.id.tvSplitReSet)).setTextColor(getResources().getColor(R.color.split_btn_color));
            TrimSplitSeekbarPlus trimSplitSeekbarPlus4 = this.seekBar;
            if (trimSplitSeekbarPlus4 != null) {
                trimSplitSeekbarPlus4.reSetSplitPoint();
            }
            updateRemainDuration();
        }
    }

    /**
     * Binds the thumbnail strip and seek bar and attaches the touch listener; the seek bar is
     * required, and a missing one fails checkNotNull.
     */
    public final void initView() {
        this.thumbView = (VideoThumbNailAlterView) findViewById(R.id.split_videoview);
        this.seekBar = (TrimSplitSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        TrimSplitSeekbarPlus trimSplitSeekbarPlus = this.seekBar;
        Intrinsics.checkNotNull(trimSplitSeekbarPlus);
        trimSplitSeekbarPlus.setHorizontalFadingEdgeEnabled(false);
        TrimSplitSeekbarPlus trimSplitSeekbarPlus2 = this.seekBar;
        Intrinsics.checkNotNull(trimSplitSeekbarPlus2);
        trimSplitSeekbarPlus2.setOnRangSeekBarChangeListener(this.rangeSeekListener);
        TextView tvSplitReSet = (TextView) _$_findCachedViewById(R.id.tvSplitReSet);
        Intrinsics.checkNotNullExpressionValue(tvSplitReSet, "tvSplitReSet");
        tvSplitReSet.setEnabled(false);
        ((TextView) _$_findCachedViewById(R.id.tvSplitReSet)).setTextColor(getResources().getColor(R.color.split_btn_color));
        ((TextView) _$_findCachedViewById(R.id.tvSplitReSet)).post(new Runnable() {
            @Override
            public final void run() {
                TextView tvSplit = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplit);
                Intrinsics.checkNotNullExpressionValue(tvSplit, "tvSplit");
                // Runs from the post queue rather than during onViewCreated; both buttons get one
                // width, the larger label text width plus 24 dp. Example: labels of 60 px and 80
                // px at 2x density each gain 48 px, so both buttons become 128 px wide.
                float measureText = tvSplit.getPaint().measureText(SubSplitFragment.this.getResources().getString(R.string.index_txt_split1)) + DisplayUtils.dpToPx(24.0f);
                TextView tvSplitReSet2 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet);
                Intrinsics.checkNotNullExpressionValue(tvSplitReSet2, "tvSplitReSet");
                float measureText2 = tvSplitReSet2.getPaint().measureText(SubSplitFragment.this.getResources().getString(R.string.index_txt_reset)) + DisplayUtils.dpToPx(24.0f);
                if (measureText > measureText2) {
                    TextView tvSplit2 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplit);
                    Intrinsics.checkNotNullExpressionValue(tvSplit2, "tvSplit");
                    int width = (int) measureText;
                    tvSplit2.getLayoutParams().width = width;
                    TextView tvSplitReSet3 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet);
                    Intrinsics.checkNotNullExpressionValue(tvSplitReSet3, "tvSplitReSet");
                    tvSplitReSet3.getLayoutParams().width = width;
                    return;
                }
                TextView tvSplit3 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplit);
                Intrinsics.checkNotNullExpressionValue(tvSplit3, "tvSplit");
                int width2 = (int) measureText2;
                tvSplit3.getLayoutParams().width = width2;
                TextView tvSplitReSet4 = (TextView) SubSplitFragment.this._$_findCachedViewById(R.id.tvSplitReSet);
                Intrinsics.checkNotNullExpressionValue(tvSplitReSet4, "tvSplitReSet");
                tvSplitReSet4.getLayoutParams().width = width2;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (this.playerHost == null || view == null) {
            return;
        }
        view.getId();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated without attaching to the container and stored in mRoot for the base class.
        this.mRoot = layoutInflater.inflate(R.layout.fragment_split_sub, viewGroup, false);
        return this.mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps views of the destroyed layout from being returned once a new view is
        // created.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Both need the inflated view, which getView() returns by this point.
        initView();
        setupButtonListeners();
    }
}
