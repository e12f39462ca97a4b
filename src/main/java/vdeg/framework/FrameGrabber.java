/*
 * Renders one frame of a composition at a chosen time into a Bitmap. grab builds the composition's
 * video segment lists only to count tracks, sizes a multi-surface renderer with that count, draws
 * the frame at seekTime, then takes a snapshot. It creates a pixel buffer renderer of the
 * requested size before the multi-surface renderer and releases it last.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import com.syvitia.video.framework.api.layer.FCompositionLayer;

import java.util.ArrayList;

public class FrameGrabber {
    private FCompositionLayer compositionLayer;
    private Context context;
    private long seekTime;
    private int width;
    private int height;

    public FrameGrabber(FCompositionLayer composition, Context context, long seekTime, int width, int height) {
        this.compositionLayer = composition;
        this.context = context;
        this.seekTime = seekTime;
        this.width = width;
        this.height = height;
    }

    public Bitmap grab() {
        PixelBufferRenderer pixelRenderer = new PixelBufferRenderer(width, height);
        // Only the number of lists is used here; passing null music layers means the total
        // duration comes from the composition's media layers alone.
        final ArrayList<ArrayList<MediaSegment>> videoSegmentLists = TimelineUtils.buildVideoSegments(compositionLayer, null, false);
        final MultiSurfaceRenderer renderer = new MultiSurfaceRenderer(
                context,
                new Size(width, height),
                compositionLayer, videoSegmentLists.size());

        // The returned surfaces are discarded; the call still comes before drawFrame.
        renderer.getSurfaces();

        renderer.drawFrame(seekTime);

        // The snapshot is taken before release, so the Bitmap is returned while both renderers are
        // already released.
        Bitmap bmp = renderer.getSnapshot();
        renderer.release();
        pixelRenderer.release();

        return bmp;
    }
}
