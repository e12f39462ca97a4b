/*
 * Builds a map from layer id to that layer's span on the project timeline, all in the constructor,
 * and then answers lookups by id. Each span is offset by the template's timeline start. When
 * merging is on, a layer joins the first earlier span that has its name and overlaps it, and that
 * span widens to cover both.
 */
package com.syvitia.video.ae.template;

import com.cylerix.lottie.model.layer.CompositionLayer;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import java.util.ArrayList;
import java.util.HashMap;

import vdeg.aetp.LayerTimeline;
import vdeg.aetp.NamedTimeline;

/**
 * Places the template on the project timeline and gives each replaceable layer its span there
 * (template start plus the layer's in/out time). With combine on, overlapping spans of layers with
 * the same name merge into one, so those layers share one media layer.
 */
public class TemplateTimeline {
    private final long timelineFrom;
    private final long timelineTo;
    private final HashMap<Integer, LayerTimeline> layers = new HashMap<>();

    public TemplateTimeline(CompositionLayer compositionLayer, ETemplateInfo templateInfo, boolean sameMediaTimelineCombine) {
        timelineFrom = templateInfo.getTimelineFrom();
        timelineTo = templateInfo.getTimelineTo();
        ArrayList<NamedTimeline> named = new ArrayList<>();
        HashMap<Integer, NamedTimeline> byId = new HashMap<>();
        for (ETemplateInfo.ELayerInfo info : templateInfo.getLayers()) {
            // Example: with the template at 1000, layer "a" at 0..100 gives 1000..1100; another
            // "a" at 50..200 overlaps it and widens it to 1000..1200.
            long from = timelineFrom + info.getStartTime();
            long to = timelineFrom + info.getEndTime();
            NamedTimeline timeline = null;
            if (sameMediaTimelineCombine) {
                for (NamedTimeline t : named) {
                    if (t.getName().equals(info.getName()) && t.overlaps(from, to)) {
                        timeline = t;
                        // Only the first matching span is widened, and spans are not merged with
                        // each other afterwards.
                        t.setTimeline(Math.min(from, t.getTimelineFrom()), Math.max(to, t.getTimelineTo()));
                        break;
                    }
                }
            }
            if (timeline == null) {
                timeline = new NamedTimeline(info.getName(), from, to);
                named.add(timeline);
            }
            // Merged layers share one NamedTimeline object; a repeated id keeps only its last
            // span.
            byId.put(info.getId(), timeline);
        }
        // Built after the loop so that every layer gets the final, fully widened bounds of its
        // span.
        for (java.util.Map.Entry<Integer, NamedTimeline> entry : byId.entrySet()) {
            NamedTimeline t = entry.getValue();
            layers.put(entry.getKey(), new LayerTimeline(entry.getKey(), t.getName(), t.getTimelineFrom(), t.getTimelineTo()));
        }
    }

    public long getTimelineFrom() {
        return timelineFrom;
    }

    public long getTimelineTo() {
        return timelineTo;
    }

    /**
     * Null for an id that was not among the template's layers.
     */
    public LayerTimeline getLayer(int layerId) {
        return layers.get(layerId);
    }
}
