package vdeg.filter;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * An interface for reading and decoding the GIF format.
 */
public interface GifDecoder {

    /**
     * With SOURCE retention this only guides lint and compile-time checks. At runtime any int
     * passes, so compare results against the four STATUS constants.
     */
    @IntDef({STATUS_OK, STATUS_FORMAT_ERROR, STATUS_OPEN_ERROR, STATUS_PARTIAL_DECODE})
    @Retention(RetentionPolicy.SOURCE)
    @interface DecodeState {
    }

    /**
     * Status Ok.
     */
    int STATUS_OK = 0;

    /**
     * Status Format Error.
     */
    int STATUS_FORMAT_ERROR = 1;

    /**
     * Status Open Error.
     */
    int STATUS_OPEN_ERROR = 2;

    /**
     * Status last frame in GIF could not be decoded.
     */
    int STATUS_PARTIAL_DECODE = 3;

    /**
     * Shares the value 0 with STATUS_OK; the two belong to different getters and must not be
     * compared across them.
     */
    int LOOP_FOREVER = 0;

    /**
     * The number of frames in the GIF.
     */
    int getFrameCount();

    /**
     * The index of the current frame in the sequence of frames (zero based).
     */
    int getCurrentFrameIndex();

    /**
     * Get the delay for the frame with the given index.
     */
    int getDelay(int index);

    /**
     * Read GIF image from stream
     *
     * @param is   containing GIF file.
     * @param size stream size.
     * @return read status code.
     */
    int readStream(@Nullable InputStream is, int size);

    /**
     * Reads GIF image from byte array.
     *
     * @param data containing GIF file.
     * @return read status code.
     */
    int readBytes(@Nullable byte[] data);

    /**
     * Sets the bitmap config used to decode frames in {@link #getNextFrame()}.
     *
     * @param config {@link Bitmap.Config} to use when creating
     *               intermediate {@link Bitmap}s.
     */
    void setConfig(@NonNull Bitmap.Config config);

    /**
     * Sets the frame data that will back {@link #getNextFrame}s.
     */
    void setData(@NonNull LayerConfig header, @NonNull ByteBuffer rawData);

    /**
     * Sets the frame data that will back {@link #getNextFrame}s, decoded with the given sample size.
     *
     * @see #setData(LayerConfig, ByteBuffer)
     */
    void setDataWithSampleSize(@NonNull LayerConfig header, @NonNull ByteBuffer buffer, int sampleSize);

    /**
     * Sets byte array data that will back {@link #getNextFrame}s.
     *
     * @see #setData(LayerConfig, ByteBuffer)
     */
    void setDataBytes(@NonNull LayerConfig header, @NonNull byte[] buffer);

    /**
     * Moves to the next frame.
     */
    void advance();

    /**
     * Clears all data and frees memory associated with all read frames.
     */
    void clear();

    /**
     * Returns the number of times frames in this GIF should be repeated.
     */
    int getLoopCount();

    /**
     * The width (in pixels) of the GIF.
     */
    int getWidth();

    /**
     * The height (in pixels) of the GIF.
     */
    int getHeight();

    int getByteSize();

    int getBufferSize();

    /**
     * Annotated non-null, so callers do not check the result for null.
     */
    @NonNull
    ByteBuffer getData();

    int getNextIndex();

    /**
     * Marked deprecated; getLoopCount is the non-deprecated loop query.
     */
    @Deprecated
    int getLegacyLoopCount();

    void rewind();

    /**
     * DecodeState restricts this to STATUS_OK, STATUS_FORMAT_ERROR, STATUS_OPEN_ERROR or
     * STATUS_PARTIAL_DECODE.
     */
    @DecodeState
    int getStatus();

    /**
     * Returns the next frame in the sequence as a {@link Bitmap}.
     */
    @Nullable
    Bitmap getNextFrame();

    /**
     * Supplies the bitmaps and temporary arrays used to produce frames returned by
     * {@link #getNextFrame()}.
     */
    interface BitmapPool {
        /**
         * Returns a {@link Bitmap} with the given width, height, and config.
         *
         * @param width  The width in pixels of the requested {@link Bitmap}.
         * @param height The height in pixels of the requested {@link Bitmap}.
         * @param config The {@link Bitmap.Config} of the requested {@link Bitmap}.
         */
        @NonNull
        Bitmap getBitmap(int width, int height, @NonNull Bitmap.Config config);

        /**
         * Releases the given Bitmap back to the pool.
         */
        void putBitmap(@NonNull Bitmap bitmap);

        /**
         * Returns a byte array previously obtained via {@link #getByteArray(int)}.
         *
         * @see #getByteArray(int)
         */
        void putByteArray(@NonNull byte[] bytes);

        /**
         * Returns a byte array of the given length.
         *
         * @see #putByteArray(byte[])
         */
        @NonNull
        byte[] getByteArray(int size);

        /**
         * Returns an int array of the given length.
         *
         * @see #putIntArray(int[])
         */
        @NonNull
        int[] getIntArray(int size);

        /**
         * Returns an int array previously obtained via {@link #getIntArray(int)}.
         */
        void putIntArray(@NonNull int[] array);
    }
}
