/*
 * Builds the fixed catalogue of mask entries and turns an entry's asset zip path into an unpacked
 * directory on disk. getList creates new MaskBean objects on every call, with names read from app
 * resources. getResourcePath(Context, int) finds an entry by index in that list and passes its zip
 * path to getResourcePath(Context, String). That method unpacks the asset the first time and
 * reuses the directory on later calls.
 */
package com.cylerix.function.mask.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cylerix.R;
import com.cylerix.core.utils.Resource;
import com.cylerix.core.utils.Unzip;

import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils;
import app.editor.log.FileUtils2;

public class MaskManager {

    /**
     * getList creates entries only for NOTHING through FIVE_POINTED_STAR, so indexes 7 to 9 have
     * no entry and a path lookup by them returns null.
     */
    public static final int NOTHING = 0;
    public static final int LINEAR = 1;
    public static final int MIRROR = 2;
    public static final int CIRCULAR = 3;
    public static final int RECTANGLE = 4;
    public static final int LOVE = 5;
    public static final int FIVE_POINTED_STAR = 6;
    public static final int FLOWER = 7;
    public static final int HEXAGON = 8;
    public static final int FIVE_POINTED_STAR_II = 9;

    public static ArrayList<MaskBean> getList(Context context) {
        ArrayList<MaskBean> list = new ArrayList<>();
        Resources resources = Resource.getInstance().getResources();
        // Falls back to the context's resources when the shared Resource holder has none; if both
        // are missing, getString yields empty names.
        if (null == resources && null != context) {
            resources = context.getResources();
        }
        // The NOTHING entry has no zip path, so getResourcePath returns null for it.
        list.add(new MaskBean(NOTHING, getString(resources, R.string.text_txt_none), R.drawable.svg_editor_disable_24dp, null));
        list.add(new MaskBean(LINEAR, getString(resources, R.string.mask_txt_mask1), R.drawable.ic_mask_line, "mask/linear.zip"));
        list.add(new MaskBean(MIRROR, getString(resources, R.string.mask_txt_mask2), R.drawable.ic_mask_mirror, "mask/mirror.zip"));
        list.add(new MaskBean(CIRCULAR, getString(resources, R.string.mask_txt_mask3), R.drawable.ic_mask_round, "mask/circular.zip"));
        list.add(new MaskBean(RECTANGLE, getString(resources, R.string.mask_txt_mask4), R.drawable.ic_mask_rectangle, "mask/rect.zip"));
        list.add(new MaskBean(LOVE, getString(resources, R.string.mask_txt_mask5), R.drawable.ic_mask_love, "mask/love.zip"));
        list.add(new MaskBean(FIVE_POINTED_STAR, getString(resources, R.string.mask_txt_mask6), R.drawable.ic_mask_star, "mask/star.zip"));
        return list;
    }

    /**
     * Maps indexes 1 to 6 to themselves and everything else, including 7 to 9, to 0. Because list
     * order matches index in getList, the result is a list position; for example, getPosition(8)
     * returns 0.
     */
    public static int getPosition(int index) {
        switch (index) {
            case LINEAR:
                return LINEAR;
            case MIRROR:
                return MIRROR;
            case CIRCULAR:
                return CIRCULAR;
            case RECTANGLE:
                return RECTANGLE;
            case LOVE:
                return LOVE;
            case FIVE_POINTED_STAR:
                return FIVE_POINTED_STAR;

            default:
                return NOTHING;
        }
    }

    private static String getString(Resources resources, int resId) {
        if (null == resources) {
            return "";
        }
        return resources.getString(resId);
    }

    public static String getResourcePath(Context context, String path) {
        // A null or empty path returns null without touching the disk.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String result = null;
        String dstPath = PathUtils.getUnzipPath(path);
        // Any existing directory at the unzip path is taken as already unpacked and reused as it
        // is.
        if (FileUtils2.pathExists(dstPath)) {
            result = dstPath;
        } else {
            try {
                Unzip.unzipAsset(context, path, dstPath);
                result = dstPath;
            } catch (Exception e) {
                // A failed unpack is only printed, and result stays null.
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getResourcePath(Context context, int index) {
        String resId = null;
        try {
            List<MaskBean> list = getList(context);
            for (MaskBean bean : list) {
                // The first entry with a matching index wins; with no match resId stays null, and
                // the call below returns null.
                if (bean.getIndex() == index) {
                    resId = bean.getResourcePath();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResourcePath(context, resId);
    }
}
