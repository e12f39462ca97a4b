package vdeg.framework;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 抓取当前帧数据
 */
public class FrameGrabber2 {
    // Function to capture a Bitmap from the current OpenGL context
    public static Bitmap captureBitmap(int w, int h) {
        long startMS = System.currentTimeMillis();
        // Reads w*h RGBA pixels from the currently bound framebuffer on the thread that has the GL
        // context. At 1920x1080 this is 8,294,400 bytes.
        int bitmapSize = w * h;
        // Direct ByteBuffer to retrieve pixel data from OpenGL
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(bitmapSize * 4)
                .order(ByteOrder.LITTLE_ENDIAN);

        // Read the pixels from the current OpenGL framebuffer
        GLES30.glReadPixels(0, 0, w, h, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuffer);

        ((Buffer) pixelBuffer).rewind();

        // Create an integer array to hold the pixel data
        int[] pixelData = new int[bitmapSize];
        // A little-endian read turns the bytes R, G, B, A into the int 0xAABBGGRR.
        pixelBuffer.asIntBuffer().get(pixelData);

        // Convert RGBA to ARGB format used by Android Bitmap
        for (int i = 0; i < pixelData.length; i++) {
            int pixel = pixelData[i];
            // Swaps red and blue to give 0xAARRGGBB, for example 0x44332211 becomes 0x44112233.
            pixelData[i] = (pixel & 0xff00ff00) | ((pixel & 0x000000ff) << 16) | ((pixel & 0x00ff0000) >> 16);
        }

        // Flip the image (OpenGL's bottom-left to Android's top-left)
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w; x++) {
                // Row y swaps with row h-1-y; with an odd height, the middle row stays in place.
                int flippedIndex = (h - y - 1) * w + x;
                int temp = pixelData[flippedIndex];
                pixelData[flippedIndex] = pixelData[y * w + x];
                pixelData[y * w + x] = temp;
            }
        }
        long endMS = System.currentTimeMillis();
        long duration = endMS - startMS;
        String msg = "Saved duration:" + duration + "ms -> " + w
                + "x" + h;
        // Create the bitmap using the pixel data
        Bitmap bmp = Bitmap.createBitmap(pixelData, w, h, Bitmap.Config.ARGB_8888);
        return bmp;
    }
}
