/*
 * A Java implementation of the native GIF handle's methods. openFile decodes a file once with
 * javax.imageio and composites each frame onto a running canvas. It stores full-screen ARGB
 * snapshots with millisecond delays, registered under a new numeric handle in a static map. The
 * other methods look up that handle: size, frame count and total duration read the stored data,
 * while renderFrame and seekToFrame copy one snapshot into the caller's bitmap and record it as
 * the frame shown. free drops an entry, and the resetter empties the map between tests, but
 * lastPointer is not reset, so handles keep rising across tests.
 */
package com.cylerix.media.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * The tests' GIF decoder: android-gif-drawable's native side (the natives of its GifInfoHandle, whose library does not
 * load on the JVM), decoding the file with javax.imageio's GIF reader into whole frames and their delays. GifDrawable
 * itself stays the library's. Needs the package instrumented (robolectric.properties: its loadLibrary then does
 * nothing); use with {@code @Config(shadows = GifDecoderShadow.class)}.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class GifDecoderShadow {
    /** A GIF that openFile has decoded: its logical screen, each frame's pixels and delay (ms), the frame shown. */
    static class Gif {
        /**
         * Logical screen size; every stored frame and each bitmap copy uses it, with width as the
         * row stride.
         */
        int width;
        int height;
        /**
         * Each entry is a width*height array of the whole composited canvas, not just the frame's
         * own rectangle.
         */
        final List<int[]> frames = new ArrayList<>();
        /**
         * Milliseconds, one per frame, kept in the same order as the frames.
         */
        final List<Integer> delays = new ArrayList<>();
        /**
         * Starts at -1 so that the first renderFrame shows frame 0, since (-1 + 1) % n is 0.
         */
        int current = -1;
    }

    /**
     * Handle to decoded GIF; the synchronized static methods all lock on the class.
     */
    private static final Map<Long, Gif> gifs = new HashMap<>();
    /**
     * Pre-incremented before use, so the first handle is 1 and no handle is 0.
     */
    private static long lastPointer;

    @Resetter
    public static synchronized void reset() {
        gifs.clear();
    }

    @Implementation
    protected static synchronized long openFile(String path) throws GifIOException {
        File file = new File(path);
        // An unreadable file fails with OPEN_FAILED before any decoding starts.
        if (!file.canRead()) {
            throw error(GifError.OPEN_FAILED);
        }
        Gif gif = new Gif();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // A file without a GIF signature fails with NOT_GIF_FILE, which the GifIOException
            // catch below rethrows unchanged.
            if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                throw error(GifError.NOT_GIF_FILE);
            }
            reader.setInput(in);
            IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            // A new ARGB image starts fully transparent; frames are drawn over it so that partial
            // frames keep the earlier pixels.
            BufferedImage canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
            // Passing true makes the reader scan the whole stream to count the frames.
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = node(meta, "ImageDescriptor");
                // May be null for a frame without a control extension; such a frame has no
                // disposal and a delay of 100 ms.
                IIOMetadataNode control = node(meta, "GraphicControlExtension");
                int x = Integer.parseInt(place.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(place.getAttribute("imageTopPosition"));
                // Only the frame's own rectangle; it is drawn at its left and top offsets.
                BufferedImage image = reader.read(i);
                String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
                // For restoreToPrevious, the canvas is copied before drawing, so it can be put
                // back after this frame is recorded.
                BufferedImage before = "restoreToPrevious".equals(disposal) ? copy(canvas) : null;
                Graphics2D g = canvas.createGraphics();
                g.drawImage(image, x, y, null);
                g.dispose();
                gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
                // as the library reads a frame's delay: hundredths of a second, 0 or 1 taken as 100 ms
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime"));
                // For example, a delayTime of 25 gives 250 ms, so six such frames total 1500 ms.
                gif.delays.add(delay > 1 ? delay * 10 : 100);
                // Disposal is applied after the snapshot, so it changes only what the next frame
                // is drawn over.
                if (before != null) {
                    canvas = before;
                } else if ("restoreToBackgroundColor".equals(disposal)) {
                    Graphics2D clear = canvas.createGraphics();
                    // restoreToBackgroundColor clears the frame's rectangle to transparent rather
                    // than to a colour.
                    clear.setComposite(AlphaComposite.Clear);
                    clear.fillRect(x, y, image.getWidth(), image.getHeight());
                    clear.dispose();
                }
            }
        } catch (GifIOException e) {
            // GifIOException is an IOException, so it is rethrown here to keep its specific code
            // from becoming READ_FAILED.
            throw e;
        } catch (IOException e) {
            throw error(GifError.READ_FAILED);
        } finally {
            // The reader is disposed whether decoding succeeds or fails.
            reader.dispose();
        }
        // A stream that yields no frames fails with NO_FRAMES, and nothing is registered.
        if (gif.frames.isEmpty()) {
            throw error(GifError.NO_FRAMES);
        }
        gifs.put(++lastPointer, gif);
        return lastPointer;
    }

    private static IIOMetadataNode node(org.w3c.dom.Node tree, String name) {
        // The first element with that tag anywhere in the tree, or null when there is none.
        return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // getData returns a copy of the raster, so the saved canvas does not change when the
        // canvas is drawn on later.
        copy.setData(image.getData());
        return copy;
    }

    private static GifIOException error(GifError reason) {
        // Built through ReflectionHelpers from the error's code and a null message.
        return ReflectionHelpers.callConstructor(GifIOException.class,
                ClassParameter.from(int.class, reason.getErrorCode()), ClassParameter.from(String.class, null));
    }

    private static synchronized Gif gif(long pointer) {
        // Returns null for a handle that was freed or never issued.
        return gifs.get(pointer);
    }

    @Implementation
    protected static synchronized void free(long pointer) {
        gifs.remove(pointer);
    }

    @Implementation
    protected static int getWidth(long pointer) {
        return gif(pointer).width;
    }

    @Implementation
    protected static int getHeight(long pointer) {
        return gif(pointer).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long pointer) {
        return gif(pointer).frames.size();
    }

    @Implementation
    protected static int getDuration(long pointer) {
        // Sums the stored delays; six frames of 250 ms give 1500.
        int duration = 0;
        for (int delay : gif(pointer).delays) {
            duration += delay;
        }
        return duration;
    }

    /** Draws the next frame into the bitmap; returns its delay, or -1 for a still GIF (nothing to animate). */
    @Implementation
    protected static long renderFrame(long pointer, Bitmap bitmap) {
        Gif gif = gif(pointer);
        // Advances cyclically; with six frames, frame 5 is followed by frame 0.
        show(gif, (gif.current + 1) % gif.frames.size(), bitmap);
        return gif.frames.size() > 1 ? gif.delays.get(gif.current) : -1;
    }

    @Implementation
    protected static void seekToFrame(long pointer, int index, Bitmap bitmap) {
        Gif gif = gif(pointer);
        // An index past the end shows the last frame.
        show(gif, Math.min(index, gif.frames.size() - 1), bitmap);
    }

    private static void show(Gif gif, int index, Bitmap bitmap) {
        gif.current = index;
        // Copies the whole stored frame with stride width, so the bitmap must be at least width by
        // height.
        bitmap.setPixels(gif.frames.get(index), 0, gif.width, 0, 0, gif.width, gif.height);
    }
}
