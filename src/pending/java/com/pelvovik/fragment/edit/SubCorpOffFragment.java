/*
 * Lets the user pick a span of a clip to cut off. A range seek bar and a thumbnail strip drive a
 * working media copy whose time range holds that span, while the host CropActionListener supplies
 * the player and the current and original media and receives change callbacks. The host pushes
 * state in through updateTrimState, which builds thumbnails, copies the media, sets the span to
 * its middle third and lays out the bar. It also calls setCurrentPosition, which mirrors playback
 * and jumps past the span. The bar listener turns drags into player seeks and into range commits
 * through applyTimeRange; bar values are milliseconds, media and player times are seconds.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimCropOffSeekbarPlus;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import app.base.log.Logger;
import app.core.common.mvp.presenter.BasePresenter;
import app.core.common.util.TimeFormatUtil;
import app.editor.listener.CropActionListener;
import app.editor.listener.EditSubFragment;
import app.editor.util.TimeUtils;

import java.util.HashMap;

import kotlin.ranges.RangesKt;

/**
 * 裁剪
 */
public final class SubCorpOffFragment extends BaseFragment<BasePresenter> implements EditSubFragment, View.OnClickListener {

    /**
     * Shared factory instance behind newInstance.
     */
    public static final Companion companion = new Companion();
    /**
     * Host callback; seekPlayer, setCurrentPosition and updateTrimState do nothing while it is
     * null, so setListener has to be called before the host feeds positions or trim state.
     */
    public CropActionListener listener;
    public VideoThumbNailAlterView thumbnailView;
    public TrimCropOffSeekbarPlus rangeSeekBar;
    /**
     * Working media set in updateTrimState from copy() of the host's original or current media;
     * its trim start and end, in seconds, mark the span to cut off.
     */
    public MediaObject mediaObject;
    /**
     * True when the media's VideoOb tag reports a split segment; then the total length comes from
     * the bar instead of the media's intrinsic duration. It is only reassigned on an
     * updateTrimState pass that rebuilds the thumbnails, so later passes reuse the last value.
     */
    public boolean split;
    /**
     * View id to View cache for _$_findCachedViewById, created on first lookup and emptied in
     * onDestroyView.
     */
    public HashMap cachedViews;

    /**
     * Last known playback position in milliseconds; -1 means not yet known and is clamped to 0 by
     * updateTrimState.
     */
    public long currentPosition = -1;
    /**
     * Stops the first updateTrimState pass from seeking the player or notifying the host; later
     * passes restore the position and reapply the range.
     */
    public boolean firstLoad = true;

    /**
     * Turns bar gestures into player seeks and range changes. The touch type saved in beginTouch
     * decides the handling: types 1 and 2 are treated as edits of the range ends, 3 as moving the
     * playback position, and 0 as no gesture at all.
     */
    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        public int touchType;

        @Override
        public boolean beginTouch(int touchType) {
            // Saved because the changing and changed callbacks carry no type and must know which
            // gesture is in progress.
            this.touchType = touchType;
            // The return value tells the bar whether to follow this touch: type 0 is refused, any
            // other type is accepted unless the case below applies.
            boolean result = true;
            if (touchType != 0) {
                CropActionListener actionListener = listener;
                if ((actionListener != null ? actionListener.getMediaPlayer() : null) != null) {
                    Boolean playing = null;
                    CropActionListener playerListener = listener;
                    if (playerListener != null) {
                        VirtualVideoView mediaPlayer = playerListener.getMediaPlayer();
                        if (mediaPlayer != null) {
                            playing = mediaPlayer.isPlaying();
                        }
                    }

                    // A playing player is paused first; a position drag (type 3) that interrupted
                    // playback is then refused, so that touch only pauses, while range edits carry
                    // on. With no player, or one not playing, the touch is accepted without
                    // pausing.
                    if (playing) {
                        CropActionListener pauseListener = listener;
                        if (pauseListener != null) {
                            pauseListener.onVideoPause();
                        }

                        return this.touchType == 3 ? false : result;
                    }
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public String getCurrentTime(int currentPlayProgress) {
            return null;
        }

        @Override
        public void onLimitOut(boolean limitOut) {

        }

        @Override
        public void rangeSeekBarValuesChanged(long minValue, long maxValue, long position) {
            // Called when a gesture ends.
            int type = touchType;
            if (type != 1 && type != 2) {
                if (type == 3) {
                    // fromStart is true, so the bar value is used as an absolute time; it is
                    // remembered so a later range edit returns the player here.
                    seekPlayer(position, true);
                    currentPosition = position;
                }
            } else {
                // A range edit reads both ends back from the bar instead of using minValue and
                // maxValue, commits them to the media and the host, then puts the player back at
                // the remembered position.
                TrimCropOffSeekbarPlus minBar = rangeSeekBar;
                Long selectedMin;
                if (minBar != null) {
                    selectedMin = minBar.getSelectedMinValue();
                } else {
                    selectedMin = null;
                }

                long min = selectedMin;
                TrimCropOffSeekbarPlus maxBar = rangeSeekBar;
                Long selectedMax = null;
                if (maxBar != null) {
                    selectedMax = maxBar.getSelectedMaxValue();
                }

                applyTimeRange(min, selectedMax);
                seekPlayer(currentPosition, true);
            }

            // Cleared so a change event that arrives without a new beginTouch is ignored by both
            // callbacks.
            touchType = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(long value, boolean fromMin) {
            // Called during a drag: the player follows the dragged value as a preview, and for
            // range edits only the remaining-duration text changes; the media range is not
            // committed until the gesture ends.
            int type = touchType;
            if (type != 1 && type != 2) {
                if (type == 3) {
                    seekPlayer(value, true);
                }
            } else {
                TrimCropOffSeekbarPlus minBar = rangeSeekBar;
                Long selectedMin;
                if (minBar != null) {
                    selectedMin = minBar.getSelectedMinValue();
                } else {
                    selectedMin = null;
                }

                long min = selectedMin;
                TrimCropOffSeekbarPlus maxBar = rangeSeekBar;
                Long selectedMax = null;
                if (maxBar != null) {
                    selectedMax = maxBar.getSelectedMaxValue();
                }

                long max = selectedMax;
                seekPlayer(value, true);
                // Example: on a 9000 ms bar with ends at 2000 and 5000, the text shows 6000 ms
                // left while the media still holds its earlier range.
                updateRemainDuration(min, max);
            }
        }
    };

    public static final SubCorpOffFragment newInstance() {
        return companion.create();
    }

    /**
     * Negative values, such as a remainder when the selection is longer than the total, are
     * clamped to 0 before formatting; callers narrow their long milliseconds to int.
     */
    public final String formatTime(int duration) {
        return TimeFormatUtil.formatDuration(RangesKt.coerceAtLeast(0, duration), true, true);
    }

    @Override
    public void resetHand() {
        TrimCropOffSeekbarPlus seekBar = rangeSeekBar;
        if (seekBar != null) {
            seekBar.setIsHideHand(false);

            View view = rangeSeekBar;
            if (view != null) {
                view.invalidate();
            }
        }

    }

    public final void setupPlayer() {
    }

    /**
     * Shows how much of the clip remains after cutting off startTime to endTime (milliseconds).
     * The total is the bar duration when split, otherwise the intrinsic duration in seconds
     * converted to milliseconds. Example: total 9000, range 3000 to 6000, so selected is 3000 and
     * remain is 6000, which is formatted into the label. Nothing happens until mediaObject is set.
     */
    public final void updateRemainDuration(long startTime, long endTime) {
        MediaObject media = mediaObject;
        if (media != null) {
            long duration;
            if (split) {
                TrimCropOffSeekbarPlus seekBar = rangeSeekBar;
                Long seekBarDuration = null;
                if (seekBar != null) {
                    seekBarDuration = seekBar.getDuration();
                }

                duration = seekBarDuration;
            } else {
                Float intrinsicDuration = null;
                if (media != null) {
                    intrinsicDuration = media.getIntrinsicDuration();
                }

                duration = TimeUtils.secondsToMillis(intrinsicDuration);
            }

            // The selected span is the part that will be removed, so it is subtracted from the
            // total.
            long selected = endTime - startTime;
            long remain = duration - selected;
            Logger.e("#################### onTrimText：(max - min)：" + selected + "," + remain + ",dun:" + duration);
            // Looks the label up through the view cache, so this must run while the fragment's
            // view exists.
            TextView remainView = (TextView) this._$_findCachedViewById(R.id.tvRemainDuration);
            remainView.setText(this.getResources().getString(R.string.index_txt_selected1, formatTime((int) remain)));
        }

    }

    /**
     * Commits a span given in milliseconds: stores it in seconds on the working media, refreshes
     * the remaining-duration text, then passes the same media object to the host. Does nothing
     * before updateTrimState has set mediaObject.
     */
    public final void applyTimeRange(long startTime, long endTime) {
        MediaObject media = mediaObject;
        if (media != null) {
            if (media != null) {
                media.setTimeRange(TimeUtils.millisToSeconds(startTime), TimeUtils.millisToSeconds(endTime));
            }

            this.updateRemainDuration(startTime, endTime);
            CropActionListener actionListener = listener;
            if (actionListener != null) {
                actionListener.onMediaChanged(mediaObject);
            }

        }
    }

    /**
     * Seeks the host player to a millisecond position converted to seconds. With fromStart true
     * the position is used as is; otherwise the media's trim start is subtracted, e.g. 4500 ms
     * with trim start 2.0 s seeks to 2.5 s. Needs a listener, a player and the working media.
     */
    public final void seekPlayer(long currentPosition, boolean fromStart) {
        CropActionListener actionListener = listener;
        if (actionListener != null) {
            Float trimStart = null;
            if ((actionListener != null ? actionListener.getMediaPlayer() : null) != null) {
                MediaObject media = mediaObject;
                if (media != null) {
                    // The position is narrowed to int before the seconds conversion.
                    int position = (int) currentPosition;
                    float offset;
                    if (fromStart) {
                        offset = 0.0F;
                    } else {
                        if (media != null) {
                            trimStart = media.getTrimStart();
                        }

                        offset = trimStart;
                    }

                    CropActionListener playerListener = listener;
                    if (playerListener != null) {
                        VirtualVideoView mediaPlayer = playerListener.getMediaPlayer();
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(TimeUtils.intMillisToSeconds(position) - offset);
                        }
                    }
                }
            }
        }

    }

    public final void setListener(CropActionListener listener) {
        // Must be set before the host starts calling setCurrentPosition or updateTrimState.
        this.listener = listener;
    }

    public void _$_clearFindViewByIdCache() {
        // Only empties an existing map; the cache is created lazily on lookup.
        HashMap views = cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    /**
     * Returns the cached view, or finds it in the fragment's root and stores it; returns null when
     * the fragment has no view yet or any more.
     */
    public View _$_findCachedViewById(int viewId) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }

        View view = (View) cachedViews.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            cachedViews.put(viewId, view);
        }

        return view;
    }

    /**
     * The host reports the playback position in seconds. The handle is hidden while playing, the
     * bar progress mirrors the position in milliseconds, and two rules follow: playback inside the
     * cut span jumps to its end, and playback near the end pauses and pins to the end.
     */
    @Override
    public void setCurrentPosition(float currentPosition) {
        if (listener != null) {
            TrimCropOffSeekbarPlus seekBar = rangeSeekBar;
            if (seekBar != null) {
                seekBar.setIsHideHand(true);
                StringBuilder builder = (new StringBuilder()).append("################ setCurrentPosition:").append(currentPosition).append(",mRangeSeekBar?.duration:");
                TrimCropOffSeekbarPlus durationBar = rangeSeekBar;
                Long lastDuration = null;
                Logger.e(builder.append(durationBar != null ? Long.valueOf(durationBar.getDuration()) : null).toString());
                // Stored in milliseconds so a finished range edit seeks back to this point.
                long progress = this.currentPosition = TimeUtils.secondsToMillis(currentPosition);
                TrimCropOffSeekbarPlus progressBar = rangeSeekBar;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

                MediaObject media = mediaObject;
                Float trimStart;
                if (media != null) {
                    trimStart = media.getTrimStart();
                } else {
                    trimStart = null;
                }

                // Playback inside the removed range jumps to its end
                if (currentPosition >= trimStart) {
                    MediaObject endMedia = mediaObject;
                    Float trimEnd;
                    if (endMedia != null) {
                        trimEnd = endMedia.getTrimEnd();
                    } else {
                        trimEnd = null;
                    }

                    // Example: trim 3.0 to 6.0 s and a position of 4.2 s makes the player seek to
                    // 6.0 s and the bar show 6000.
                    if (currentPosition < trimEnd) {
                        CropActionListener actionListener = listener;
                        if (actionListener != null) {
                            VirtualVideoView mediaPlayer = actionListener.getMediaPlayer();
                            if (mediaPlayer != null) {
                                MediaObject seekMedia = mediaObject;
                                Float seekEnd;
                                if (seekMedia != null) {
                                    seekEnd = seekMedia.getTrimEnd();
                                } else {
                                    seekEnd = null;
                                }

                                mediaPlayer.seekTo(seekEnd.floatValue());
                            }
                        }

                        TrimCropOffSeekbarPlus endBar = rangeSeekBar;
                        if (endBar != null) {
                            MediaObject seekMedia = mediaObject;
                            Float seekEnd;
                            if (seekMedia != null) {
                                seekEnd = seekMedia.getTrimEnd();
                            } else {
                                seekEnd = null;
                            }

                            endBar.setProgress(TimeUtils.secondsToMillis(seekEnd));
                        }
                    }
                }

                // The test uses the reported position, not the jump target. Within 100 ms of the
                // bar's end counts as finished: with duration 9000, a position of 8.95 s gives
                // 8950 ≥ 8900, so the host pauses, the player seeks to 9.0 s and the bar shows
                // 9000.
                long position = this.currentPosition;
                TrimCropOffSeekbarPlus lengthBar = rangeSeekBar;
                Long duration;
                if (lengthBar != null) {
                    duration = lengthBar.getDuration();
                } else {
                    duration = null;
                }

                if (position >= duration - 100) {
                    CropActionListener pauseListener = listener;
                    if (pauseListener != null) {
                        pauseListener.onVideoPause();
                    }

                    CropActionListener playerListener = listener;
                    if (playerListener != null) {
                        VirtualVideoView mediaPlayer = playerListener.getMediaPlayer();
                        if (mediaPlayer != null) {
                            TrimCropOffSeekbarPlus totalBar = rangeSeekBar;
                            Long total;
                            if (totalBar != null) {
                                total = totalBar.getDuration();
                            } else {
                                total = null;
                            }

                            mediaPlayer.seekTo(TimeUtils.millisToSeconds(total.longValue()));
                        }
                    }

                    TrimCropOffSeekbarPlus endBar = rangeSeekBar;
                    if (endBar != null) {
                        if (endBar != null) {
                            lastDuration = endBar.getDuration();
                        }

                        endBar.setProgress(lastDuration);
                    }
                }
            }
        }

    }

    /**
     * The host pushes its media state here; what and data are not read. Nothing happens while the
     * bar is focused, so a host refresh cannot override a drag in progress, and a listener and
     * thumbnail view are required.
     */
    @Override
    public void updateTrimState(int what, Object data) {
        TrimCropOffSeekbarPlus seekBar = rangeSeekBar;
        Float trimEnd = null;
        if (seekBar != null) {
            Boolean focusing;
            if (seekBar != null) {
                focusing = seekBar.getIsFocusing();
            } else {
                focusing = null;
            }

            if (focusing) {
                return;
            }
        }

        if (listener != null) {
            VideoThumbNailAlterView thumbView = thumbnailView;
            if (thumbView != null) {
                Boolean thumbLoaded;
                if (thumbView != null) {
                    thumbLoaded = thumbView.getIsLoadThumb();
                } else {
                    thumbLoaded = null;
                }

                // Thumbnails are built only while the view reports them unloaded: a one-scene
                // video is made from a copy of the current media with its animations removed.
                if (!thumbLoaded) {
                    VirtualVideo video = new VirtualVideo();
                    Scene scene = VirtualVideo.createScene();
                    CropActionListener actionListener = listener;
                    MediaObject source;
                    MediaObject media;
                    if (actionListener != null && (source = actionListener.getCurrentMedia()) != null) {
                        media = source.copy();
                    } else {
                        media = null;
                    }

                    if (media != null) {
                        media.setAnimationList(null);
                    }

                    VideoOb videoOb;
                    // Split details come from the media's VideoOb tag, or from a new VideoOb
                    // wrapping the media when there is no tag.
                    if ((media != null ? media.getTag() : null) != null) {
                        videoOb = (VideoOb) (media != null ? media.getTag() : null);
                    } else {
                        videoOb = new VideoOb(media);
                    }

                    // For a split segment the thumbnails show the original media limited to
                    // spStart through spEnd; otherwise the full intrinsic range is set so the
                    // strip covers the whole clip.
                    if (this.split = videoOb.isSplit()) {
                        CropActionListener originalListener = listener;
                        MediaObject original;
                        if (originalListener != null && (original = originalListener.getOriginalMedia()) != null) {
                            media = original.copy();
                        } else {
                            media = null;
                        }

                        if (media != null) {
                            media.setTimeRange(videoOb.getSpStart(), videoOb.getSpEnd());
                        }
                    } else if (media != null) {
                        media.setTimeRange(0.0F, media.getIntrinsicDuration());
                    }

                    scene.addMedia(media);
                    video.addScene(scene);
                    VideoThumbNailAlterView recycleView = thumbnailView;
                    // Old thumbnails are recycled before the new video is set, then the strip is
                    // moved to its start thumbnail.
                    if (recycleView != null) {
                        recycleView.recycle();
                    }

                    VideoThumbNailAlterView videoView = thumbnailView;
                    if (videoView != null) {
                        CropActionListener ratioListener = listener;
                        Float aspectRatio;
                        if (ratioListener != null) {
                            aspectRatio = ratioListener.getAspectRatio();
                        } else {
                            aspectRatio = null;
                        }

                        videoView.setVirtualVideo(aspectRatio, video);
                    }

                    VideoThumbNailAlterView startView = thumbnailView;
                    if (startView != null) {
                        startView.setStartThumb();
                    }
                }

                // The working copy is replaced on every pass, from the original media when split
                // and from the current media otherwise, so any span the user chose is reset to the
                // middle third below.
                if (split) {
                    CropActionListener actionListener = listener;
                    MediaObject source;
                    MediaObject copy;
                    if (actionListener != null && (source = actionListener.getOriginalMedia()) != null) {
                        copy = source.copy();
                    } else {
                        copy = null;
                    }

                    mediaObject = copy;
                } else {
                    CropActionListener actionListener = listener;
                    MediaObject source;
                    MediaObject copy;
                    if (actionListener != null && (source = actionListener.getCurrentMedia()) != null) {
                        copy = source.copy();
                    } else {
                        copy = null;
                    }

                    mediaObject = copy;
                }

                float duration;
                // Total length in seconds: the split segment's spEnd minus spStart from the copy's
                // VideoOb, otherwise the intrinsic duration.
                if (split) {
                    MediaObject media = mediaObject;
                    VideoOb videoOb;
                    if ((media != null ? media.getTag() : null) != null) {
                        MediaObject tagged = mediaObject;
                        videoOb = (VideoOb) (tagged != null ? tagged.getTag() : null);
                    } else {
                        videoOb = new VideoOb(mediaObject);
                    }

                    duration = videoOb.getSpEnd() - videoOb.getSpStart();
                } else {
                    MediaObject media = mediaObject;
                    Float intrinsicDuration;
                    if (media != null) {
                        intrinsicDuration = media.getIntrinsicDuration();
                    } else {
                        intrinsicDuration = null;
                    }

                    duration = intrinsicDuration;
                }

                // The range to cut off starts as the middle third
                float cutStart = duration / 3.0F;
                // Example: a 9 s total gives a span from 3.0 to 6.0 s.
                float cutEnd = 2.0F * cutStart;
                MediaObject rangeMedia = mediaObject;
                if (rangeMedia != null) {
                    rangeMedia.setTimeRange(cutStart, cutEnd);
                }

                TrimCropOffSeekbarPlus handBar = rangeSeekBar;
                if (handBar != null) {
                    handBar.setIsHideHand(false);
                }

                TrimCropOffSeekbarPlus durationBar = rangeSeekBar;
                if (durationBar != null) {
                    MediaObject speedMedia = mediaObject;
                    Float speed;
                    if (speedMedia != null) {
                        speed = speedMedia.getSpeed();
                    } else {
                        speed = null;
                    }

                    // The bar length is in media time, like the range values and applyTimeRange.
                    // For example, 9 s at speed 2 gives 9000 ms.
                    durationBar.setDuration(TimeUtils.secondsToMillis(duration));
                }

                TrimCropOffSeekbarPlus pressedBar = rangeSeekBar;
                if (pressedBar != null) {
                    Long seekBarDuration;
                    if (pressedBar != null) {
                        seekBarDuration = pressedBar.getDuration();
                    } else {
                        seekBarDuration = null;
                    }

                    // Pressed values cover the whole bar, 0 through its duration.
                    pressedBar.setPressedValues(0L, seekBarDuration);
                }

                TrimCropOffSeekbarPlus rangeBar = rangeSeekBar;
                if (rangeBar != null) {
                    MediaObject startMedia = mediaObject;
                    Float trimStart;
                    if (startMedia != null) {
                        trimStart = startMedia.getTrimStart();
                    } else {
                        trimStart = null;
                    }

                    // The bar's selection mirrors the media span in milliseconds, e.g. 3000 to
                    // 6000.
                    long rangeStart = TimeUtils.secondsToMillis(trimStart);
                    MediaObject endMedia = mediaObject;
                    Float rangeEnd;
                    if (endMedia != null) {
                        rangeEnd = endMedia.getTrimEnd();
                    } else {
                        rangeEnd = null;
                    }

                    rangeBar.setSeekBarRangeValues(rangeStart, TimeUtils.secondsToMillis(rangeEnd));
                }

                // The initial -1 becomes 0 so the progress and seek below start at the beginning.
                if (currentPosition < 0L) {
                    currentPosition = 0L;
                }

                // Later passes put the bar and the player back at the last position and commit the
                // reset span through applyTimeRange so the host receives the new media; the first
                // pass only lays out the bar.
                if (!firstLoad) {
                    TrimCropOffSeekbarPlus progressBar = rangeSeekBar;
                    if (progressBar != null) {
                        progressBar.setProgress(currentPosition);
                    }

                    CropActionListener playerListener = listener;
                    if (playerListener != null) {
                        VirtualVideoView mediaPlayer = playerListener.getMediaPlayer();
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(TimeUtils.millisToSeconds(currentPosition));
                        }
                    }

                    MediaObject startMedia = mediaObject;
                    Float trimStart;
                    if (startMedia != null) {
                        trimStart = startMedia.getTrimStart();
                    } else {
                        trimStart = null;
                    }

                    long start = TimeUtils.secondsToMillis(trimStart);
                    MediaObject endMedia = mediaObject;
                    if (endMedia != null) {
                        trimEnd = endMedia.getTrimEnd();
                    }

                    this.applyTimeRange(start, TimeUtils.secondsToMillis(trimEnd));
                }

                // Cleared after any pass that reached this point, even when thumbnails were
                // already loaded.
                firstLoad = false;
            }
        }

    }

    /**
     * Binds the thumbnail strip and range bar from the inflated layout, so it must run after
     * onCreateView; the bar gets the gesture listener and loses its horizontal fading edge.
     */
    public final void initView() {
        thumbnailView = (VideoThumbNailAlterView) this.findViewById(R.id.split_videoview);
        TrimCropOffSeekbarPlus seekBar = (TrimCropOffSeekbarPlus) this.findViewById(R.id.m_extRangeSeekBar);
        rangeSeekBar = seekBar;
        if (seekBar != null) {
            seekBar.setHorizontalFadingEdgeEnabled(false);
        }

        TrimCropOffSeekbarPlus listenerBar = rangeSeekBar;
        if (listenerBar != null) {
            listenerBar.setOnRangSeekBarChangeListener(rangeChangeListener);
        }

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v != null) {
                v.getId();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework attaches the
        // returned view itself; kept in the inherited mRoot.
        mRoot = inflater.inflate(R.layout.fragment_corpoff_sub, container, false);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing makes lookups search the next
        // one.
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first so setupPlayer runs with them available.
        this.initView();
        this.setupPlayer();
    }

    /**
     * Holds the factory used by newInstance; create returns a fragment without arguments or
     * listener, so the caller still has to call setListener.
     */
    public static final class Companion {
        public Companion() {
        }

        public final SubCorpOffFragment create() {
            return new SubCorpOffFragment();
        }
    }
}
