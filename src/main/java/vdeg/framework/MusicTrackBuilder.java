/*
 * Spreads music layers over as few non-overlapping tracks as a first-fit pass allows, then turns
 * each track into a list of MediaSegments. Each layer goes into the first track with a free gap
 * that holds its timeline span, and a new track opens only when none fits. build clears and
 * refills both the track lists and the segment lists, so getSegmentLists is empty until build
 * runs, and each build replaces the previous result.
 */
package vdeg.framework;

import android.util.Pair;

import com.syvitia.video.framework.api.layer.FMusicLayer;

import java.util.ArrayList;
import java.util.LinkedList;

public class MusicTrackBuilder {
    private static final String TAG = "OooO0o";

    private final ArrayList<FMusicLayer> musicLayers;
    /**
     * Each list stays sorted by timeline position, because layers are only inserted at the index
     * findInsertIndex returns.
     */
    private final ArrayList<LinkedList<FMusicLayer>> musicTracks = new ArrayList<>();
    private final ArrayList<ArrayList<MediaSegment>> segmentLists = new ArrayList<>();

    public MusicTrackBuilder(ArrayList<FMusicLayer> musicLayers) {
        this.musicLayers = musicLayers;
    }

    /**
     * Returns the index where the candidate fits without overlapping, or -1 if no gap is large
     * enough. Touching edges count as fitting. Example: for a track [1000–2000, 3000–4000], a
     * candidate 2000–3000 passes the middle check at i = 1. A slot before the first layer is
     * offered only when that layer starts after 0.
     */
    private int findInsertIndex(LinkedList<FMusicLayer> musicTrack, FMusicLayer candidate) {

        if (musicTrack.size() == 0) {
            return 0;
        }

        long csP = candidate.getTimelineFrom();
        long ceP = candidate.getTimelineTo();

        for (int i = 0; i <= musicTrack.size(); i++) {
            if (i == 0) {
                FMusicLayer existed = musicTrack.get(i);
                if (existed.getTimelineFrom() > 0 && ceP <= existed.getTimelineFrom()) {
                    return i;
                }
            } else if (i == musicTrack.size()) {
                // last
                FMusicLayer last = musicTrack.get(i - 1);
                if (csP >= last.getTimelineTo()) {
                    return i;
                }
            } else {
                FMusicLayer left = musicTrack.get(i - 1);
                FMusicLayer right = musicTrack.get(i);
                if (left.getTimelineTo() <= csP && ceP <= right.getTimelineFrom()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The returned track number is 1-based and the second value is the insert position. A new
     * empty track always accepts the layer at position 0.
     */
    private Pair<Integer, Integer> placeLayer(FMusicLayer layer) {
        for (int i = 0; i < musicTracks.size(); i++) {
            LinkedList<FMusicLayer> videoTrack = musicTracks.get(i);
            int insertIndex = findInsertIndex(videoTrack, layer);
            if (insertIndex >= 0) {
                return Pair.create(i + 1, insertIndex);
            }
        }
        musicTracks.add(new LinkedList<FMusicLayer>());
        return Pair.create(musicTracks.size(), 0);
    }

    /**
     * Iterates the constructor's list in its order; that order decides which track each layer
     * lands in.
     */
    private void collectMusicLayers(ArrayList<FMusicLayer> layers) {
        for (int i = 0; i < musicLayers.size(); i++) {
            FMusicLayer layer = musicLayers.get(i);
            addLayer(layer);
        }
    }

    /**
     * Timeline values are in milliseconds and are multiplied by 1000 into microseconds. A gap
     * before a layer becomes a music segment with an empty path spanning 0 to the gap length.
     * Example: a first layer from 500 ms yields a gap segment 0–500,000 µs. No trailing gap is
     * added after the last layer.
     */
    private void fillSegments(ArrayList<MediaSegment> musicMediaInfoList, LinkedList<FMusicLayer> musicPcmProviderList) {
        long timelineFrom = 0;

        for (int i = 0; i < musicPcmProviderList.size(); i++) {
            FMusicLayer layer = musicPcmProviderList.get(i);
            long s = layer.getTimelineFrom();
            long e = layer.getTimelineTo();
            if (s > timelineFrom) {
                long duration = s - timelineFrom;
                // Stream ids follow list position, so a track's ids run 1, 2, 3 and so on in
                // order.
                musicMediaInfoList.add(new MediaSegment(MediaSegment.TYPE_MUSIC, "", musicMediaInfoList.size() + 1, 0, duration * 1000));
            }

            ArrayList<Pair<Long, Long>> ranges = TimelineUtils.getMusicPlaybackRanges(layer);

            for (Pair<Long/*ms*/, Long/*ms*/> range : ranges) {
                MediaSegment mediaInfo = new MediaSegment(MediaSegment.TYPE_MUSIC, layer.getMusicPath(), musicMediaInfoList.size() + 1,
                        range.first * 1000,
                        range.second * 1000,
                        layer.getSpeed());
                mediaInfo.setPcmTransformer(layer.getPcmTransformer());
                musicMediaInfoList.add(mediaInfo);
            }

            // The next gap is measured from this layer's timeline end, not from the end of its
            // playback ranges.
            timelineFrom = e;
        }
    }

    private void addLayer(FMusicLayer layer) {
        Pair<Integer, Integer> pair = placeLayer(layer);
        int index = pair.first;
        int position = pair.second;

        // Converts the 1-based track number back to a list index.
        LinkedList<FMusicLayer> videoTrack = musicTracks.get(index - 1);
        videoTrack.add(position, layer);
    }

    public ArrayList<ArrayList<MediaSegment>> getSegmentLists() {
        return segmentLists;
    }

    public void build() {
        musicTracks.clear();
        segmentLists.clear();

        collectMusicLayers(musicLayers);
        for (int index = 0; index < musicTracks.size(); index++) {
            LinkedList<FMusicLayer> musicTrack = musicTracks.get(index);
            ArrayList<MediaSegment> segments = new ArrayList<>();
            segmentLists.add(segments);

            fillSegments(segments, musicTrack);
        }
    }
}
