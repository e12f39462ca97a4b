/*
 * Builds StickerParserInfo objects for stickers from a config.json and image files, found in a
 * directory or in a zip that is extracted first. parseConfig maps the JSON onto the info: bounds
 * centred on the anchor in design-size units, play ranges in milliseconds, and a frame list. The
 * frames come either from an animated PNG through loadApngFrames or from numbered webp/png files.
 * It then replaces width and height with the first frame's pixel size and calls updateFrameLayout.
 * The static design size is shared across calls and must be set before parsing.
 */
package com.cylerix.core.parser;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cylerix.core.models.media.FrameInfo;
import com.cylerix.core.models.media.TimeArray;
import com.cylerix.core.parser.models.StickerParserInfo;
import com.cylerix.core.utils.Unzip;
import com.cylerix.core.utils.apng.ApngExtractFrames;
import com.cylerix.core.utils.apng.ApngInfo;

import java.io.File;
import java.io.IOException;

import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerParserUtils {

    /**
     * Shared design canvas size, separate from the CaptionStyleUtils copy and changed through
     * setDesignSize.
     */
    public static double designWidth = 640;
    public static double designHeight = 640;

    /**
     * Drops every character before the first '{' or '[', e.g. xx{"a":1} becomes {"a":1}. If
     * neither character occurs, the result is empty and JSONObject parsing throws.
     */
    public static String stripJsonPrefix(String json) {
        if (!TextUtils.isEmpty(json)) {
            int j = 0;
            while (j < json.length() && json.charAt(j) != '{' && json.charAt(j) != '[') {
                ++j;
            }
            if (j > 0) {
                return json.substring(j);
            }
        }
        return json;
    }

    public static StickerParserInfo loadFromDir(File dirFile) {
        if (!dirFile.isDirectory() && !dirFile.exists()) {
            return null;
        }
        File config = new File(dirFile.getAbsolutePath(), "config.json");
        if (config.exists() && config.length() > 0) {
            StickerParserInfo info = new StickerParserInfo();
            // The directory-name hash is only a starting id; parseConfig replaces it with the
            // image path hash when it finds an image.
            info.type = dirFile.getName().hashCode();
            if (parseConfig(config, info)) {
                return info;
            }
        }
        return null;
    }

    public static void setDesignSize(double w, double h) {
        designWidth = w;
        designHeight = h;
    }

    public static void loadApngFrames(String text, File file, StickerParserInfo info) {
        // Looks for name.png, then name.apng; with neither, frames are left as they were.
        File dir = new File(file, text + ".png");
        if (!dir.exists()) {
            dir = new File(file, text + ".apng");
        }
        if (!dir.exists()) {
            return;
        }
        info.frames.clear();
        // An animated file becomes one frame per extracted path, spaced by the frame duration in
        // milliseconds: 10 frames of 0.05 give times 0..450 and a total of 500.
        if (ApngExtractFrames.getFrameCount(dir) > 0) {
            ApngInfo apngInfo = ApngInfo.load(dir, text);
            int count = apngInfo.getFramePaths().size();
            int interval = (int) (apngInfo.getFrameDuration() * 1000);
            for (int j = 0; j < count; j++) {
                FrameInfo frame = new FrameInfo();
                frame.time = interval * j;
                frame.path = apngInfo.getFramePaths().get(j);
                info.frames.add(frame);
            }
            info.frameInterval = interval * count;
        } else {
            // A non-animated file is copied to name0.png and used as a single frame with a 200 ms
            // total.
            File copy = new File(file, text + "0.png");
            FileUtils2.copyFile(dir, copy);
            FrameInfo frame = new FrameInfo();
            frame.time = 0;
            frame.path = copy.getAbsolutePath();
            info.frames.add(frame);
            info.frameInterval = 200;
        }
        // parseConfig always fills times before calling here, so on that path this default is
        // never added.
        if (info.times.isEmpty()) {
            info.times.add(new TimeArray(0, info.frameInterval));
        }
    }

    public static boolean parseConfig(File configFile, StickerParserInfo info) {
        String json = FileUtils2.readFileToString(configFile);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(stripJsonPrefix(json));
            // The apng flag chooses the frame source below. centerX and centerY are required, and
            // rotation is computed only when rectW is present, using the config width before
            // readImageSize replaces it.
            info.flipped = jsonObject.optInt("apng", 0) == 1;
            info.anchor[0] = (float) jsonObject.getDouble("centerX");
            info.anchor[1] = (float) jsonObject.getDouble("centerY");
            info.timeOffset = jsonObject.optDouble("rectW", -1);
            if (!info.hasTimeOffset()) {
                info.width = jsonObject.getDouble("width");
                info.height = jsonObject.getDouble("height");
                UiLogger.logLink("info.w " + info.width + " info.h " + info.height);
            } else {
                info.width = jsonObject.optDouble("width", info.width);
                info.height = jsonObject.optDouble("height", info.height);
                info.rotation = (float) (designWidth * info.timeOffset / info.width);
            }
            info.alpha = jsonObject.optInt("angle", 0);
            info.text = jsonObject.optString("name");
            // The image path prefers name.png over name.apng; if neither exists, name keeps its
            // previous value and type is not changed.
            File png = new File(configFile.getParentFile(), info.text + ".png");
            if (!png.exists()) {
                File apng = new File(configFile.getParentFile(), info.text + ".apng");
                if (apng.exists()) {
                    info.name = apng.getAbsolutePath();
                }
            } else {
                info.name = png.getAbsolutePath();
            }
            // 以图片路径的哈希值作为标识
            if (info.name != null) {
                info.type = info.name.hashCode();
            }
            // duration is read in seconds and defaults to 1, which gives 1000.
            info.frameInterval = (int) (jsonObject.optDouble("duration", 1) * 1000);
            // Bounds use the config width and height, not the decoded image size: anchor 0.5 with
            // width 320 on a 640 design gives 0.25..0.75.
            float left = (float) (info.anchor[0] - info.width / 2 / designWidth);
            float top = (float) (info.anchor[1] - info.height / 2 / designHeight);
            info.bounds = new RectF(left, top, (float) (info.width / designWidth) + left,
                    (float) (info.height / designHeight) + top);

            info.times.clear();
            // Each beginTime/endTime pair is converted from seconds to milliseconds, e.g. 0.5..2
            // becomes 500..2000. With no array, a single 0..100 range is used. A missing key in
            // any entry throws and fails the whole parse.
            JSONArray array = jsonObject.optJSONArray("timeArray");
            if (array != null && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    info.times.add(new TimeArray((int) (obj.getDouble("beginTime") * 1000),
                            (int) (obj.getDouble("endTime") * 1000)));
                }
            } else {
                info.times.add(new TimeArray(0, 100));
            }
            info.frames.clear();
            info.visible = jsonObject.optInt("unLoop", 0) == 1;
            if (info.flipped) {
                if (configFile != null) {
                    loadApngFrames(info.text, configFile.getParentFile(), info);
                }
            } else {
                // Frame paths are the name plus the pic number beside config.json. For example,
                // name star with pic 3 gives star3.webp, or star3.png when the webp does not
                // exist. With no frameArray, a single frame star0 at time 0 is used.
                array = jsonObject.optJSONArray("frameArray");
                if (configFile != null) {
                    String dir = configFile.getParent() + "/" + info.text;
                    if (array != null && array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            FrameInfo frame = new FrameInfo();
                            frame.time = (int) (obj.getDouble("time") * 1000);
                            frame.path = dir + obj.getInt("pic") + ".webp";
                            if (!FileUtils2.pathExists(frame.path)) {
                                frame.path = dir + obj.getInt("pic") + ".png";
                            }
                            info.frames.add(frame);
                        }
                    } else {
                        FrameInfo frame = new FrameInfo();
                        frame.time = 0;
                        frame.path = dir + "0.webp";
                        if (!FileUtils2.pathExists(frame.path)) {
                            frame.path = dir + "0.png";
                        }
                        info.frames.add(frame);
                    }
                }
            }
            // Frames must be filled first, since width and height are read from the first frame;
            // updateFrameLayout then sees that pixel size.
            readImageSize(info);
            info.updateFrameLayout();
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning false leaves info partly updated.
            return false;
        }
        return true;
    }

    /**
     * 从zip文件中加载动态贴纸
     */
    public static StickerParserInfo loadFromZip(String zipPath, String destDir) {
        if (!FileUtils2.pathExists(zipPath)) {
            return null;
        }
        File zipFile = new File(zipPath);
        String name = zipFile.getName();
        String zipDir;
        try {
            // Extracts into destDir plus the file name without its last extension, e.g. /d and
            // fire.zip give /d/fire.
            zipDir = Unzip.unzipFile(zipFile,
                    name.contains(".") ? (destDir + "/" + name.substring(0, name.lastIndexOf("."))) :
                            (destDir + "/" + name), false);
        } catch (IOException e) {
            return null;
        }
        if (!FileUtils2.pathExists(zipDir)) {
            return null;
        }
        StickerParserInfo info = new StickerParserInfo();
        File config = new File(zipDir, "config.json");
        // resourcePath points at the extracted folder even when parsing then fails and null is
        // returned.
        info.resourcePath = config.getParent();
        if (parseConfig(config, info)) {
            return info;
        }
        return null;
    }

    public static void readImageSize(StickerParserInfo info) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is decoded, so no bitmap is allocated. Width and height change
        // only when the first frame file exists.
        options.inJustDecodeBounds = true;
        if (info.frames.size() > 0) {
            String first = info.frames.get(0).path;
            if (FileUtils2.pathExists(first)) {
                BitmapFactory.decodeFile(first, options);
                info.width = options.outWidth;
                info.height = options.outHeight;
            }
        }
    }

}
