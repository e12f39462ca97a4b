/*
 * Represents one image row built by ImageList. The constructor passes id, position, URI, path,
 * type, date and title to BaseImage and keeps only orientation here, which getOrientation returns.
 * getId returns the inherited id field.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.net.Uri;

public class Image extends BaseImage implements IImage {

    public int orientation;

    public Image(BaseImageList baseImageList, ContentResolver contentResolver, long id, int index,
          Uri baseUri, String dataPath, String mimeType, long dateTaken, String title, int orientation, double latitude, double longitude) {

        super(baseImageList, contentResolver, id, index, baseUri, dataPath, mimeType, dateTaken, title);

        this.orientation = orientation;
    }

    @Override
    public int getOrientation(){
        return this.orientation;
    }

    @Override
    public long getId() {
        return id;
    }

}
