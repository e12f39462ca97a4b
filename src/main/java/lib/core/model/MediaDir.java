package lib.core.model;

import com.cylerix.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the device's photos or videos, as SelectMediaActivity2 lists it (written from its calls and
 * DirAdapter's; no other definition exists).
 */
public class MediaDir {
    public String bucketName;
    public List<ImageItem> list = new ArrayList<>();

    public MediaDir(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<ImageItem> getList() {
        return list;
    }
}
