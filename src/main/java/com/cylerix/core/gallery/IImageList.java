/*
 * Indexed collection of IImage items that also exposes bucket maps, either all buckets or DCIM
 * only.
 */
package com.cylerix.core.gallery;

import java.util.HashMap;

public interface IImageList {
    int getCount();

    IImage getImage(int index);

    boolean isEmpty();

    void close();

    HashMap<String, String> getBuckets();

    HashMap<String, String> getDcimBuckets();
}
