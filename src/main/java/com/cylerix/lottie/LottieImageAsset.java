package com.cylerix.lottie;

/**
 * An image asset of the composition; its bitmap is loaded from the template's images folder.
 */
public class LottieImageAsset extends com.airbnb.lottie.LottieImageAsset {
    public LottieImageAsset(int width, int height, String id, String fileName, String dirName) {
        super(width, height, id, fileName, dirName);
    }
}
