/*
 * Spreads every video layer of a composition, including those in nested compositions, over as few
 * non-overlapping tracks as first-fit allows, and builds one segment list per track. Each list
 * starts at 0 and has blank segments for the gaps, then runs to the total duration. It can
 * optionally merge consecutive ranges of the same file into one segment. The merged segment's PCM
 * transformer routes each audio call to the member segment covering that time. build must run
 * before getSegmentLists returns anything; it clears and rebuilds all state.
 */
package vdeg.framework;

import android.util.Pair;

import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;
import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class VideoTrackBuilder {
    private static final String TAG = "OooO0O0";

    private final FCompositionLayer compositionLayer;
    /**
     * In milliseconds, like the layers' timeline values; it is multiplied by 1000 wherever a
     * segment is made.
     */
    private final long totalDuration;
    private final boolean mergeAdjacent;
    /**
     * Each track stays sorted by timeline because layers are inserted only at positions from
     * findInsertIndex.
     */
    private final ArrayList<LinkedList<FVideoLayer>> videoTracks = new ArrayList<>();
    private final ArrayList<ArrayList<MediaSegment>> segmentLists = new ArrayList<>();

    public VideoTrackBuilder(FCompositionLayer compositionLayer, long duration, boolean mergeAdjacent) {
        this.compositionLayer = compositionLayer;
        this.totalDuration = duration;
        this.mergeAdjacent = mergeAdjacent;
    }

    /**
     * Returns the index that keeps the track free of overlaps, or -1. Equal edges count as
     * fitting. Example: for a track [0–3000], a candidate 3000–5000 fails the i = 0 check, because
     * that layer starts at 0, and passes the last check at index 1.
     */
    private int findInsertIndex(LinkedList<FVideoLayer> videoTrack, FVideoLayer candidate) {
        if (videoTrack.size() == 0) {
            return 0;
        }

        long cs = candidate.getTimelineFrom();
        long ce = candidate.getTimelineTo();

        for (int i = 0; i <= videoTrack.size(); i++) {
            if (i == 0) {
                FVideoLayer existed = (FVideoLayer) videoTrack.get(i);
                if (existed.getTimelineFrom() > 0 && ce <= existed.getTimelineFrom()) {
                    return i;
                }
            } else if (i == videoTrack.size()) {
                // last
                FVideoLayer last = (FVideoLayer) videoTrack.get(i - 1);
                if (cs >= last.getTimelineTo()) {
                    return i;
                }
            } else {
                FVideoLayer left = (FVideoLayer) videoTrack.get(i - 1);
                FVideoLayer right = (FVideoLayer) videoTrack.get(i);
                if (left.getTimelineTo() <= cs && ce <= right.getTimelineFrom()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * First-fit search over existing tracks. The returned track number is 1-based, and a fresh
     * track is created only when no track has room.
     */
    private Pair<Integer, Integer> placeLayer(FVideoLayer layer) {
        for (int i = 0; i < videoTracks.size(); i++) {
            LinkedList<FVideoLayer> videoTrack = videoTracks.get(i);
            int insertIndex = findInsertIndex(videoTrack, layer);
            if (insertIndex >= 0) {
                return Pair.create(i + 1, insertIndex);
            }
        }
        videoTracks.add(new LinkedList<>());
        return Pair.create(videoTracks.size(), 0);
    }

    /**
     * Builds one segment spanning the first member's start to the last member's end, taking type,
     * path, stream id and speed from the last member. The group must be non-empty. The stream id
     * is not renumbered, so ids in a merged list can skip values.
     */
    private MediaSegment mergeSegmentGroup(final ArrayList<MediaSegment> group) {
        final MediaSegment last = group.get(group.size() - 1);
        MediaSegment mergedMedia = new MediaSegment(last.getType(), last.getMediaPath(), last.getSampleStreamId(),
                group.get(0).getStartPositionUs(),
                last.getEndPositionUs(),
                last.getSpeed());
        mergedMedia.setPcmTransformer(new FPcmTransformer() {
            @Override
            public boolean isMute() {
                return false;
            }

            @Override
            public byte[] onRender(byte[] data, long timeUs) {
                // Members share one speed, as the merge condition requires, so scaling by the
                // first member's speed maps the time onto every member's positions.
                long scaledTimeUs = (long) (timeUs / group.get(0).getSpeed());
                for (MediaSegment mediaSegment : group) {
                    // The first member whose half-open span holds the time applies its own
                    // transformer; a time outside every member leaves the data unchanged.
                    if (mediaSegment.getStartPositionUs() <= scaledTimeUs && scaledTimeUs < mediaSegment.getEndPositionUs()) {
                        FPcmTransformer transformer = mediaSegment.getPcmTransformer();
                        if (transformer != null) {
                            data = transformer.onRender(data, timeUs);
                        }
                        break;
                    }
                }
                return data;
            }

            @Override
            public byte[] onResampling(byte[] input, int sampleRate) {
                return input;
            }

            // Releasing the merged transformer releases every member's non-null transformer.
            @Override
            public void onRelease() {
                for (MediaSegment mediaSegment : group) {
                    FPcmTransformer transformer = mediaSegment.getPcmTransformer();
                    if (transformer != null) {
                        transformer.onRelease();
                    }
                }
            }
        });
        return mergedMedia;
    }

    /**
     * Visits layers depth-first in list order; that order decides track placement and, through
     * addLayer, each layer's recorded track number.
     */
    private void collectVideoLayers(FCompositionLayer compositionLayer) {
        ArrayList<FLayer> layers = compositionLayer.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            FLayer layer = layers.get(i);
            if (layer instanceof FCompositionLayer) {
                collectVideoLayers((FCompositionLayer) layer);
            } else if (layer instanceof FVideoLayer) {
                addLayer((FVideoLayer) layer);
            }
        }
    }

    /**
     * Gaps before each layer become blank segments from 0 to the gap length, and a final blank
     * segment fills up to totalDuration. Example: total 10000 ms and one layer at 2000–5000 give
     * blank 0–2,000,000 µs, the layer's ranges, then blank 0–5,000,000 µs. Stream ids follow list
     * position.
     */
    private void fillSegments(ArrayList<MediaSegment> videoMediaInfoList, LinkedList<FVideoLayer> videoLayerList) {
        long timelineFrom = 0;

        for (int i = 0; i < videoLayerList.size(); i++) {
            FVideoLayer layer = videoLayerList.get(i);
            long s = layer.getTimelineFrom();
            long e = layer.getTimelineTo();
            if (s > timelineFrom) {
                long duration = s - timelineFrom;
                videoMediaInfoList.add(new MediaSegment(MediaSegment.TYPE_BLANK, "", videoMediaInfoList.size() + 1, 0, duration * 1000));
            }

            ArrayList<Pair<Long, Long>> ranges = TimelineUtils.getVideoPlaybackRanges(layer);

            for (Pair<Long/*ms*/, Long/*ms*/> range : ranges) {
                MediaSegment mediaInfo = new MediaSegment(MediaSegment.TYPE_VIDEO, layer.getMediaPath(), videoMediaInfoList.size() + 1,
                        range.first * 1000,
                        range.second * 1000,
                        layer.getSpeed());
                mediaInfo.setPcmTransformer(layer.getPcmTransformer());
                videoMediaInfoList.add(mediaInfo);
            }

            // The next gap is measured from the layer's timeline end rather than from its scaled
            // playback ranges.
            timelineFrom = e;
        }

        if (timelineFrom < totalDuration) {
            long duration = totalDuration - timelineFrom;
            videoMediaInfoList.add(new MediaSegment(MediaSegment.TYPE_BLANK, "", videoMediaInfoList.size() + 1,
                    0, duration * 1000));
        }
    }

    public ArrayList<ArrayList<MediaSegment>> getSegmentLists() {
        return segmentLists;
    }

    private void addLayer(FVideoLayer layer) {
        Pair<Integer, Integer> pair = placeLayer(layer);
        int index = pair.first;
        int position = pair.second;

        LinkedList<FVideoLayer> videoTrack = videoTracks.get(index - 1);
        videoTrack.add(position, layer);

        // Records on the layer the same 1-based track number placeLayer returned.
        layer.setLoopCount(index);
    }

    public void build() {
        videoTracks.clear();
        segmentLists.clear();

        collectVideoLayers(compositionLayer);
        // With no video layers there is still one list: a single blank segment covering the whole
        // duration, so callers always get at least one track.
        if (videoTracks.size() == 0) {
            ArrayList<MediaSegment> videoMediaInfoList = new ArrayList<>();
            videoMediaInfoList.add(new MediaSegment(MediaSegment.TYPE_BLANK, "", videoMediaInfoList.size() + 1, 0, totalDuration * 1000));
            segmentLists.add(videoMediaInfoList);
        } else {
            for (int index = 0; index < videoTracks.size(); index++) {
                LinkedList<FVideoLayer> videoTrack = videoTracks.get(index);
                ArrayList<MediaSegment> videoMediaInfoList = new ArrayList<>();
                segmentLists.add(videoMediaInfoList);

                fillSegments(videoMediaInfoList, videoTrack);
                // Merging runs per track after filling, so segments never merge across tracks.
                mergeAdjacentSegments(videoMediaInfoList);
            }
        }
    }

    /**
     * Walks the list with a one-step lookahead. A video segment continues the previous one when
     * both have the same path and speed and the next start equals the previous end. Each run is
     * collected into a group and replaced by one merged segment. Example: A 0–2 s and B 2–4 s from
     * the same file, then a blank, become one 0–4 s segment and the blank. Lists shorter than two,
     * or a false flag, are left untouched.
     */
    private void mergeAdjacentSegments(ArrayList<MediaSegment> segments) {
        if (!mergeAdjacent || segments.size() < 2) {
            return;
        }

        ListIterator<MediaSegment> listIterator = segments.listIterator();
        ArrayList<MediaSegment> group = null;
        MediaSegment current = listIterator.next();

        ArrayList<MediaSegment> newSegments = new ArrayList<>();

        // One extra pass with current set to null flushes the last segment or the last open group.
        while (listIterator.hasNext() || current != null) {
            MediaSegment prev = current;
            if (listIterator.hasNext()) {
                current = listIterator.next();
            } else {
                current = null;
            }

            if (current != null
                    && current.getType() == MediaSegment.TYPE_VIDEO && current.getType() == prev.getType()
                    && current.getMediaPath().equals(prev.getMediaPath())
                    && current.getStartPositionUs() == prev.getEndPositionUs()
                    && current.getSpeed() == prev.getSpeed()) {

                if (group == null) {
                    group = new ArrayList<>();
                }
                group.add(prev);
                continue;
            }

            if (group != null) {
                group.add(prev);
                MediaSegment merged = mergeSegmentGroup(group);
                newSegments.add(merged);
                group = null;
            } else {
                newSegments.add(prev);
            }
        }
        // The list object is refilled in place, so the reference held in segmentLists stays valid.
        segments.clear();
        segments.addAll(newSegments);
    }
}
