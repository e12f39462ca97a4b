/*
 * Holds timeline helpers shared by the track builders and frame grabbing. They measure a
 * composition's total length from nested media layers and music layers. They split a looping video
 * or music layer into source playback ranges and build segment lists through VideoTrackBuilder and
 * MusicTrackBuilder. They map a time to a position across a segment list and find the layer shown
 * at a time. Layer searches recurse depth-first through nested composition layers.
 */
package vdeg.framework;

import android.util.Pair;

import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FMediaLayer;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;

import java.util.ArrayList;
import java.util.List;

public class TimelineUtils {
    private static final String TAG = "OooO00o";

    /**
     * Only media layers count toward the maximum; other non-composition layers are ignored, and
     * nested compositions are searched recursively.
     */
    private static long findMaxTimelineTo(FCompositionLayer compositionLayer, long maxTimelineTo) {
        ArrayList<FLayer> olayer = compositionLayer.getLayers();
        for (int i = 0; i < olayer.size(); i++) {
            FLayer layer = olayer.get(i);
            if (layer instanceof FCompositionLayer) {
                maxTimelineTo = findMaxTimelineTo((FCompositionLayer) layer, maxTimelineTo);
            } else {
                if (layer instanceof FMediaLayer) {
                    maxTimelineTo = Math.max(layer.getTimelineTo(), maxTimelineTo);
                }
            }
        }
        return maxTimelineTo;
    }

    /**
     * Returns 0 for a null composition. Otherwise it returns the larger of the latest media layer
     * end and the latest music layer end, so music can stretch the total past the video.
     */
    public static long getTotalDuration(FCompositionLayer compositionLayer, ArrayList<FMusicLayer> fMusicLayers) {
        if (compositionLayer == null) {
            return 0;
        }
        long maxTimelineTo = findMaxTimelineTo(compositionLayer, 0);
        if (fMusicLayers == null || fMusicLayers.size() == 0) {
            return maxTimelineTo;
        }
        return findMaxMusicEnd(fMusicLayers, maxTimelineTo);
    }

    private static long findMaxMusicEnd(ArrayList<FMusicLayer> fMusicLayers, long maxTimelineTo) {
        for (int i = 0; i < fMusicLayers.size(); i++) {
            FMusicLayer layer = fMusicLayers.get(i);
            maxTimelineTo = Math.max(layer.getTimelineTo(), maxTimelineTo);
        }
        return maxTimelineTo;
    }

    /**
     * Adds the durations of all segments before the one whose stream id matches, then adds that
     * segment's offset divided by its speed. Example: preceding durations 2,000,000 and 3,000,000,
     * and a target with start 1,000,000, speed 2 and timeUs 3,000,000, give 5,000,000 + 1,000,000
     * = 6,000,000. Returns -1 when no segment has the id.
     */
    public static long locateInStream(List<MediaSegment> videoMediaInfoList, long timeUs, int sampleStreamId) {
        long duration = 0;
        for (int i = 0; i < videoMediaInfoList.size(); i++) {
            MediaSegment mediaInfo = videoMediaInfoList.get(i);
            if (mediaInfo.getSampleStreamId() == sampleStreamId) {
                return duration + (long) ((timeUs - mediaInfo.getStartPositionUs()) / mediaInfo.getSpeed());
            } else {
                duration += mediaInfo.getDurationUs();
            }
        }
        return -1;
    }

    public static ArrayList<ArrayList<MediaSegment>> buildVideoSegments(FCompositionLayer compositionLayer, ArrayList<FMusicLayer> fMusicLayers, boolean mergeSegments) {
        if (compositionLayer == null) {
            return new ArrayList<>();
        }

        // Including music here lets the trailing blank segments of video tracks extend to the
        // longest music end.
        long totalDuration = getTotalDuration(compositionLayer, fMusicLayers);

        VideoTrackBuilder builder = new VideoTrackBuilder(compositionLayer, totalDuration, mergeSegments);
        builder.build();

        ArrayList<ArrayList<MediaSegment>> segmentLists = builder.getSegmentLists();

        if (segmentLists != null) {
            for (ArrayList<MediaSegment> segments : segmentLists) {
            }
        }

        return segmentLists;
    }

    /**
     * Values are in milliseconds. The first range starts at startTime modulo the intrinsic
     * duration, and later ranges restart at 0 to loop the source. Example: intrinsic 10000, actual
     * 15000, start 4000, speed 1 gives (4000, 10000) and then (0, 9000). Each end is start plus
     * canPlay divided by speed. The do-while always adds at least one range. An intrinsic duration
     * of 0 makes the modulo throw ArithmeticException.
     */
    public static ArrayList<Pair<Long, Long>> getVideoPlaybackRanges(FMediaLayer layer) {
        ArrayList<Pair<Long, Long>> ranges = new ArrayList<>();

        if (layer instanceof FVideoLayer) {
            FVideoLayer videoLayer = (FVideoLayer) layer;
            long videoDurationMs = videoLayer.getIntrinsicDuration();
            long duration = videoLayer.getActualDuration();
            long actualToBeSpeedPlayMs = videoLayer.getStartTime() % videoDurationMs;
            long canPlay;

            do {
                canPlay = Math.min(duration, videoDurationMs - actualToBeSpeedPlayMs);
                duration -= canPlay;
                float sp = videoLayer.getSpeed();
                long realCanPlayMs = (long) (canPlay / sp);
                long start = actualToBeSpeedPlayMs;
                long end = actualToBeSpeedPlayMs + realCanPlayMs;
                ranges.add(new Pair(start, end));
                actualToBeSpeedPlayMs = 0;
            } while (duration > 0);
        } else {
            // Non-video media layers get a single range from 0 to their duration.
            ranges.add(new Pair(0L, (long) layer.getDuration()));
        }
        return ranges;
    }

    /**
     * Splits the layer the same way as video: the first range starts at the start-time remainder,
     * and each later loop is capped at the intrinsic duration and starts at 0. The first range is
     * added even when the actual duration is 0.
     */
    public static ArrayList<Pair<Long, Long>> getMusicPlaybackRanges(FMusicLayer layer) {
        ArrayList<Pair<Long, Long>> ranges = new ArrayList<>();

        long videoDurationMs = layer.getIntrinsicDuration();
        long duration = layer.getActualDuration();
        long actualToBeSpeedPlayMs = layer.getStartTime() % videoDurationMs;

        long canPlay = Math.min(duration, videoDurationMs - actualToBeSpeedPlayMs);

        long start = actualToBeSpeedPlayMs;
        float sp = layer.getSpeed();
        long realCanPlayMs = (long) (canPlay / sp);
        long end = start + realCanPlayMs;

        ranges.add(Pair.create(start, end));

        long played = 0;
        played += canPlay;

        while (played < duration) {
            canPlay = Math.min(duration - played, videoDurationMs);
            // Only the end is divided by speed here, while played advances by the unscaled
            // canPlay.
            ranges.add(Pair.create(0L, (long) (canPlay / layer.getSpeed())));

            played += canPlay;
        }

        return ranges;
    }

    /**
     * A null list gives an empty result; an empty list still runs the builder and returns no
     * tracks.
     */
    public static ArrayList<ArrayList<MediaSegment>> buildMusicSegments(ArrayList<FMusicLayer> fMusicLayers) {
        if (fMusicLayers == null) {
            return new ArrayList<>();
        }

        MusicTrackBuilder builder = new MusicTrackBuilder(fMusicLayers);
        builder.build();

        ArrayList<ArrayList<MediaSegment>> segmentLists = builder.getSegmentLists();

        if (segmentLists != null) {
            for (ArrayList<MediaSegment> segments : segmentLists) {
            }
        }

        return segmentLists;
    }

    /**
     * Describes the composition at the given depth and each child at depth + 1, recursing into
     * nested compositions.
     */
    public static void dumpLayerTree(FCompositionLayer compositionLayer, int depth) {
        describeLayer(compositionLayer, depth);

        ArrayList<FLayer> layers = compositionLayer.getLayers();
        for (FLayer layer : layers) {
            if (layer instanceof FCompositionLayer) {
                dumpLayerTree((FCompositionLayer) layer, depth + 1);
            } else {
                describeLayer(layer, depth + 1);
            }
        }
    }

    /**
     * Prepends depth − 1 runs of five dashes, then the depth and a dot. Example: depth 3 gives
     * "----------3." followed by describe(). Depth 0 or 1 gives no dashes.
     */
    private static void describeLayer(FLayer layer, int depth) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 1; i < depth; i++) {
            prefix.append("-----");
        }

        String desc = prefix.append(depth)
                .append(".").append(layer.describe()).toString();
    }

    /**
     * Returns the first matching video, image or canvas layer in list order, searching nested
     * compositions in place. A layer matches on the half-open interval from timelineFrom to
     * timelineTo, so a time equal to timelineTo does not match. Returns null when nothing covers
     * the time.
     */
    public static FLayer findLayerAt(FCompositionLayer compositionLayer, long time) {
        ArrayList<FLayer> layers = compositionLayer.getLayers();
        for (FLayer layer : layers) {
            if (layer instanceof FCompositionLayer) {
                FLayer subLayer = findLayerAt((FCompositionLayer) layer, time);
                if (subLayer != null) {
                    return subLayer;
                }
            } else if (layer instanceof FVideoLayer || layer instanceof FImageLayer || layer instanceof FCanvasLayer) {
                if (time >= layer.getTimelineFrom() && time < layer.getTimelineTo()) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Works like findLayerAt but matches only video layers.
     */
    public static FVideoLayer findVideoLayerAt(FCompositionLayer compositionLayer, long time) {
        ArrayList<FLayer> layers = compositionLayer.getLayers();
        for (FLayer layer : layers) {
            if (layer instanceof FCompositionLayer) {
                FVideoLayer subLayer = findVideoLayerAt((FCompositionLayer) layer, time);
                if (subLayer != null) {
                    return subLayer;
                }
            } else if (layer instanceof FVideoLayer) {
                if (time >= layer.getTimelineFrom() && time < layer.getTimelineTo()) {
                    return (FVideoLayer) layer;
                }
            }
        }
        return null;
    }
}
