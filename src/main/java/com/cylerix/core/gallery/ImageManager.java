/*
 * Builds query parameter objects for the media picker and turns them into image lists read through
 * a ContentResolver. The create* factories fill an ImageListParam, either with a location, a
 * media-type bitmask and a sort value or as an empty-only marker. queryImages reads those fields
 * and opens one list per matching content URI. Lists that turn out empty are closed and dropped
 * unless keepEmpty is set. What remains is returned as the single surviving list or wrapped in a
 * CompositeImageList, and ImageListParam is Parcelable so it can pass between components.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageManager {
    public static final Uri EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNAL_VIDEO_URI = Uri.parse("content://media/external/video/media");

    /**
     * The argument is ignored and the result is true in every case, so in queryImages only the
     * location decides whether the external branch runs.
     */
    public static boolean isMediaAvailable(boolean includeInternal) {
        return true;
    }

    public static ImageListParam createImageListDefault(boolean hasImages, boolean deleted) {

        return createImageList(hasImages, 2, false, deleted);
    }

    /**
     * With hasImages false the result is the empty-only marker and the other arguments have no
     * effect. Otherwise mediaTypes 13 has the 1 and 4 bits set (13 & 1 = 1, 13 & 4 = 4) and the 2
     * bit clear, so queryImages opens the external image and video lists.
     */
    public static ImageListParam createImageList(boolean hasImages, int sort, boolean keepEmpty, boolean deleted) {
        if (!hasImages) return createEmptyParam();
        ImageListParam param = createParam(
                DataLocation.EXTERNAL, 13, sort, null);
        param.keepEmpty = keepEmpty;

        return param;
    }


    public static ImageListParam createDefaultList(boolean hasImages) {
        return createVideoListDefault(hasImages, false);
    }

    public static ImageListParam createVideoListDefault(boolean hasVideos, boolean keepEmpty) {

        return createVideoList(hasVideos, 2, keepEmpty);
    }

    /**
     * Same shape as createImageList: false yields the empty-only marker, otherwise an external
     * param whose keepEmpty decides whether empty lists survive the query.
     */
    public static ImageListParam createVideoList(boolean hasVideos, int sort, boolean keepEmpty) {

        if (!hasVideos) return createEmptyParam();
        ImageListParam param = createParam(
                DataLocation.EXTERNAL, 1, sort,  null);
        param.keepEmpty = keepEmpty;

        return param;
    }

    public static ImageListParam createDrmListDefault(boolean hasImages, boolean isHide) {
        return createDrmList(hasImages, 2, isHide);
    }

    public static ImageListParam createDrmList(boolean hasImages, int sort, boolean isHide) {
        if (!hasImages) return createEmptyParam();
        return createParam(DataLocation.EXTERNAL, 12, sort, null);
    }


    /**
     * Ordinals are what writeToParcel stores, so reordering or inserting constants changes the
     * meaning of values already in a parcel.
     */
    public static enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }
    public static class ImageListParam implements Parcelable {
        public DataLocation location;
        public int mediaTypes;
        /**
         * ascending reaches CompositeImageList only when more than one list results; none of the
         * factories here set it, so it stays false unless a caller assigns it.
         */
        public int sortOrder;        public boolean ascending;
        public String bucketId;
        /**
         * When true, queryImages returns an EmptyImageQuery before looking at any other field.
         */
        public boolean emptyOnly;

        public boolean keepEmpty;

        public ImageListParam() {}

        /**
         * Fields must be read in exactly the order writeToParcel writes them; keepEmpty and
         * ascending are not in the parcel and come back false.
         */
        public ImageListParam(Parcel in) {
            location = DataLocation.values()[in.readInt()];
            mediaTypes = in.readInt();
            sortOrder = in.readInt();
            bucketId = in.readString();
            emptyOnly = in.readInt() != 0;
        }

        @Override
        public String toString() {
            return String.format("ImageListParam{loc=%s,inc=%d,sort=%d,bucket=%s,empty=%b}",
                    location, mediaTypes, sortOrder, bucketId, emptyOnly);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(location.ordinal());
            dest.writeInt(mediaTypes);
            dest.writeInt(sortOrder);
            dest.writeString(bucketId);
            dest.writeInt(emptyOnly ? 1 : 0);
        }

        public static final Parcelable.Creator<ImageListParam> CREATOR =
                new Parcelable.Creator<ImageListParam>() {
                    @Override
                    public ImageListParam createFromParcel(Parcel in) {
                        return new ImageListParam(in);
                    }

                    @Override
                    public ImageListParam[] newArray(int size) {
                        return new ImageListParam[size];
                    }
                };
    }
    /**
     * Only emptyOnly is set and location stays null, which queryImages never reads because it
     * returns early for emptyOnly.
     */
    public static ImageListParam createEmptyParam() {
        ImageListParam param = new ImageListParam();
        param.emptyOnly = true;
        return param;
    }


    public static ImageListParam createParam(DataLocation location, int mediaTypes,
                                              int sort,
                                              String bucketId) {
        ImageListParam param = new ImageListParam();
        param.location = location;
        param.mediaTypes = mediaTypes;
        param.sortOrder = sort;
        param.bucketId = bucketId;
        return param;
    }

    /**
     * List with no entries: zero count, empty bucket maps, null for every index, and close does
     * nothing.
     */
    public static class EmptyImageQuery implements IImageList {
        public EmptyImageQuery() {
        }

        @Override
        public void close() {
        }

        @Override
        public HashMap<String, String> getBuckets() {
            return new HashMap<>();
        }

        @Override
        public HashMap<String, String> getDcimBuckets() {
            return new HashMap<>();
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public IImage getImage(int index) {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }
    /** The query under the name most of the picker's screens call. */
    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        return queryImages(cr, param);
    }

    /**
     * Returns an EmptyImageQuery when the param is empty-only or there is no resolver. Each
     * requested type bit adds one list per location branch: ALL runs both branches, while NONE and
     * EXTERNAL run only the external one, and the DRM bit is checked only in the internal branch.
     * Example: createImageList(true, 2, false, false) gives EXTERNAL and 13, opening an external
     * ImageList and VideoList; if the video list is empty it is closed and dropped, and the image
     * list is returned on its own.
     */
    public static IImageList queryImages(ContentResolver cr,
                                              ImageListParam param) {
        DataLocation location = param.location;
        int mediaTypes = param.mediaTypes;
        int sort = param.sortOrder;
        String bucketId = param.bucketId;
        boolean emptyOnly = param.emptyOnly;
        boolean keepEmpty = param.keepEmpty;
        boolean ascending = param.ascending;

        if (emptyOnly || cr == null) {
            return new ImageManager.EmptyImageQuery();
        }

        boolean available = isMediaAvailable(false);
        ArrayList<IImageList> imageSetList = new ArrayList<IImageList>();

        // mediaTypes bits: 1 = images, 2 = DRM images, 4 = videos
        if (available && location != DataLocation.INTERNAL) {
            if ((mediaTypes & 1) != 0){

                imageSetList.add(new ImageList(cr,
                        EXTERNAL_IMAGE_URI, sort, bucketId, false));
            }
            if ((mediaTypes & 4) != 0){

                imageSetList.add(new VideoList(cr,
                        EXTERNAL_VIDEO_URI, sort, bucketId, false));
            }
        }
        if (location == DataLocation.INTERNAL || location == DataLocation.ALL) {
            if ((mediaTypes & 1) != 0){

                imageSetList.add(new ImageList(
                        cr, MediaStore.Images.Media.INTERNAL_CONTENT_URI, sort, bucketId, false));
            }
            if ((mediaTypes & 4) != 0){

                imageSetList.add(new VideoList(
                        cr, MediaStore.Video.Media.INTERNAL_CONTENT_URI, sort, bucketId, false));
            }if ((mediaTypes & 2) != 0){

                imageSetList.add(new ImageList(
                        cr, Uri.parse("content://drm/images"), sort, bucketId, false));
            }
        }

        // Empty lists are closed before removal so their resources are released; the cast requires
        // every list added above to be a BaseImageList.
        if (!keepEmpty) {
            Iterator iter = imageSetList.iterator();
            while (iter.hasNext()) {
                BaseImageList imageSet = (BaseImageList) iter.next();
                if (imageSet.isEmpty()) {
                    imageSet.close();
                    iter.remove();
                }
            }
        }
        // Zero lists, or two or more, go through CompositeImageList, so even when every list was
        // dropped the caller gets a list object rather than null.
        if (imageSetList.size() == 1) {
            return (BaseImageList) imageSetList.get(0);
        } else {
            return new CompositeImageList(imageSetList.toArray(new IImageList[imageSetList.size()])
                    , sort, ascending);
        }
    }

}
