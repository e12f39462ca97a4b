/*
 * Reads a caption style description from a config.json file into a CaptionStyleInfo. The directory
 * loaders and loadTextSample find the file, parseConfig reads its text, and parseConfigJson does
 * all the mapping. That mapping copies raw sizes and flags, turns padding into clip and crop
 * rectangles as fractions of the style's width and height, places the bounds around the anchor in
 * design-size units, and picks a scale factor. The static design size is shared by every parse, so
 * setDesignSize must run before parsing for its values to apply.
 */
package com.cylerix.core.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.base.lib.utils.FileUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.core.utils.Unzip;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import app.editor.log.FileUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionStyleUtils {

    /**
     * Design canvas size used to turn pixel sizes into fractions. It is public, static and
     * mutable, so a change affects every later parse. It is separate from the same-named fields in
     * StickerParserUtils.
     */
    public static double designWidth = 640;
    public static double designHeight = 640;

    private CaptionStyleUtils() {
    }

    /**
     * 从目录加载，并根据目录名计算哈希值
     *
     * @param dirFile 入口
     * @param info    信息
     * @return true成功，false失败
     */
    public static boolean loadFromDirWithHash(File dirFile, CaptionStyleInfo info) {
        if (!dirFile.isDirectory() && !dirFile.exists()) {
            return false;
        }
        // The directory name only stays in imagePath when the JSON cannot be built;
        // parseConfigJson otherwise overwrites it with the config's name field.
        info.imagePath = dirFile.getName();
        // This line is the only difference from loadFromDir: textColor receives the hash of the
        // directory name, so directories with equal names get equal values.
        info.textColor = dirFile.getName().hashCode();
        File config = new File(dirFile.getAbsolutePath(), "config.json");
        if (config.exists() && config.length() > 0) {
            parseConfig(config, info);
            // True only means a non-empty config.json was found; parse errors are caught inside
            // parseConfigJson and are not reported here.
            return true;
        }
        return false;
    }


    public static boolean loadFromDir(File dirFile, CaptionStyleInfo info) {
        if (!dirFile.isDirectory() && !dirFile.exists()) {
            return false;
        }
        info.imagePath = dirFile.getName();
        File config = new File(dirFile.getAbsolutePath(), "config.json");
        if (config.exists() && config.length() > 0) {
            parseConfig(config, info);
            return true;
        }
        return false;
    }

    public static void parseConfig(File configFile, CaptionStyleInfo info) {
        String json = FileUtils2.readFileToString(configFile);
        parseConfigJson(json, configFile, info);
    }

    public static void parseConfigJson(String json, File configFile, CaptionStyleInfo info) {
        // Empty or null text leaves info untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Text before the first brace is dropped first. centerX and centerY are required keys:
            // if either is missing the parse throws, and the catch below leaves info partly
            // filled.
            JSONObject jsonObject = new JSONObject(StickerParserUtils.stripJsonPrefix(json));
            // type defaults to 2, and only the value 0 enables the textPadding and crop steps
            // below.
            info.lineSpacing = jsonObject.optInt("type", 2);
            info.imagePath = jsonObject.optString("name");
            info.anchor[0] = (float) jsonObject.getDouble("centerX");
            info.anchor[1] = (float) jsonObject.getDouble("centerY");
            // rectW defaults to -1. When hasTimeOffset() reports false, width and height are
            // required keys; otherwise they are optional and keep the current values.
            info.timeOffset = jsonObject.optDouble("rectW", -1);
            if (!info.hasTimeOffset()) {
                info.startTime = jsonObject.getDouble("width");
                info.endTime = jsonObject.getDouble("height");
            } else {
                info.startTime = jsonObject.optDouble("width", info.startTime);
                info.endTime = jsonObject.optDouble("height", info.endTime);
            }
            // The three flags are reset before reading, so a reused info does not keep values from
            // an earlier config.
            info.locked = jsonObject.optInt("vertical", 0) == 1;
            info.visible = false;
            info.flipped = false;
            info.italic = false;
            if (jsonObject.has("shadow")) {
                info.italic = jsonObject.getInt("shadow") == 1;
            }
            // 裁切范围
            if (jsonObject.has("stretchability")) {
                info.visible = jsonObject.getInt("stretchability") == 1;
                if (jsonObject.has("singleLine")) {
                    info.flipped = jsonObject.getInt("singleLine") == 1;
                }
                JSONArray array = jsonObject.optJSONArray("borderPadding");
                Rect outPadding = new Rect();
                if (array != null && array.length() == 4) {
                    outPadding.set(array.getInt(0), array.getInt(1), array.getInt(2),
                            array.getInt(3));
                }
                // Zero insets are raised to 1 before dividing, and a missing or wrong-length
                // borderPadding leaves all four at 0, so all four become 1. Example: width 200,
                // height 100 and padding [10,20,30,40] give the clip (0.05, 0.2, 0.85, 0.6).
                if (outPadding.left == 0) {
                    outPadding.left = 1;
                }
                if (outPadding.top == 0) {
                    outPadding.top = 1;
                }
                if (outPadding.right == 0) {
                    outPadding.right = 1;
                }
                if (outPadding.bottom == 0) {
                    outPadding.bottom = 1;
                }
                RectF clipRect = new RectF((float) (outPadding.left / info.startTime),
                        (float) (outPadding.top / info.endTime),
                        (float) ((info.startTime - outPadding.right) / info.startTime),
                        (float) ((info.endTime - outPadding.bottom) / info.endTime));
                info.setClipRect(clipRect);
            }
            // 边距
            if (info.lineSpacing == 0) {
                // With type 0, textPadding is required. With stretchability it holds four insets,
                // and the box size is what remains, e.g. 200 − 10 − 30 gives strokeColor 160.
                // Without it, indexes 0 and 1 are a point, and textWidth and textHeight give the
                // box size.
                JSONArray array = jsonObject.getJSONArray("textPadding");
                info.fontSize = array.getInt(0);
                info.strokeWidth = array.getInt(1);
                if (info.visible) {
                    info.backgroundColor = array.getInt(2);
                    info.opacity = array.getInt(3);
                    info.strokeColor = (int) (info.startTime - info.fontSize -
                            info.backgroundColor);
                    info.shadowRadius = (int) (info.endTime - info.strokeWidth -
                            info.opacity);
                } else {
                    info.strokeColor = jsonObject.getInt("textWidth");
                    info.shadowRadius = jsonObject.getInt("textHeight");
                }
                info.fontName = jsonObject.optString("textFont", "");
                // Stroke values are read only when textFont is non-empty; a strokeColor array
                // without exactly three entries leaves rotation unchanged.
                if (!TextUtils.isEmpty(info.fontName)) {
                    array = jsonObject.optJSONArray("strokeColor");
                    if (array != null && array.length() == 3) {
                        info.rotation = Color.rgb(array.getInt(0), array.getInt(1), array.getInt(2));
                    }
                    info.layer = jsonObject.optInt("strokeWidth", 0);
                }
            }
            info.scale = jsonObject.optInt("angle", 0);
            // 留空范围
            if (info.lineSpacing == 0) {
                RectF cropRect = new RectF();
                // Both branches give fractions of the style size. Without stretchability the box
                // is centred on the textPadding point: point (100,50) with a box of 80x40 in a
                // 200x100 style gives (0.3, 0.3, 0.7, 0.7). dx and dy use integer halving, so an
                // odd size loses half a pixel.
                if (info.visible) {
                    cropRect.set((float) (info.fontSize / info.startTime),
                            (float) (info.strokeWidth / info.endTime),
                            (float) ((info.startTime - info.backgroundColor) /
                                    info.startTime),
                            (float) ((info.endTime - info.opacity) /
                                    info.endTime));
                } else {
                    int dx = info.strokeColor / 2;
                    int dy = info.shadowRadius / 2;
                    cropRect.set(
                            (float) ((info.fontSize - dx) / info.startTime),
                            (float) ((info.strokeWidth - dy) / info.endTime),
                            (float) ((info.fontSize + dx) / info.startTime),
                            (float) ((info.strokeWidth + dy) / info.endTime));
                }
                info.cropRect = cropRect;
            }
            // Bounds are centred on the anchor in design-size units: anchor 0.5 with width 320 on
            // a 640 design gives left 0.25 and right 0.75.
            float anchorLeft = (float) (info.anchor[0] - info.startTime / 2 /
                    designWidth);
            float anchorTop = (float) (info.anchor[1] - info.endTime / 2 /
                    designHeight);
            info.bounds = new RectF(anchorLeft, anchorTop,
                    (float) (info.startTime / designWidth) + anchorLeft,
                    (float) (info.endTime / designHeight) + anchorTop);
            info.label = jsonObject.optString("textContent");
            String name = jsonObject.optString("name");
            // The preview is the name plus 0.webp beside config.json. It falls back to 0.png when
            // FileUtils.isFileAvailable rejects the webp path, and the png path is kept even if
            // that file is not available either.
            info.text = configFile.getParent() + "/" + name + "0.webp";
            if (!FileUtils.isFileAvailable(info.text)) {
                info.text = configFile.getParent() + "/" + name + "0.png";
            }

            // 自适应分辨率
            if (info.hasTimeOffset()) {
                info.alpha = (float) (designWidth * info.timeOffset / info.startTime);
            } else {
                // 画布缩放范围
                float motionStrength = 1.0F;
                // When the preview exists, the scale shrinks so a 30-unit margin fits between the
                // anchor and its nearest edge. For anchor (0.5, 0.25) on a 640x640 design this
                // gives (320−30)/320 ≈ 0.906 and (160−30)/160 = 0.8125, and the smaller value
                // wins.
                if (FileUtils.isFileAvailable(info.text)) {
                    // 预留宽度
                    int margin = 30;
                    motionStrength = Math.min(info.anchor[0], 1.0F - info.anchor[0]);
                    motionStrength = ((float) (motionStrength * designWidth) - margin) /
                            (float) (motionStrength * designWidth);

                    float motionStrengthY = Math.min(info.anchor[1], 1.0F - info.anchor[1]);
                    motionStrengthY = ((float) (motionStrengthY * designHeight) - margin) /
                            (float) (motionStrengthY * designHeight);
                    motionStrength = Math.min(motionStrength, motionStrengthY);

                }
                // The result is at least 60/height and is then clamped to 0.35..10.8; e.g. 0.8125
                // against 60/100 = 0.6 stays 0.8125. On displays narrower than 720 pixels it is
                // then forced to 0.35.
                info.alpha = Math.max((float) (60 / info.endTime),
                        motionStrength);
                info.alpha = Math.min(10.8F, info.alpha);
                info.alpha = Math.max(0.35F, info.alpha);

                if (CoreUtils.getDisplayMetrics2().widthPixels < 720) {
                    info.alpha = Math.min(info.alpha, 0.35F);
                }

            }

            // bold is set only when every step above ran without a JSONException, so it marks a
            // completed parse.
            info.bold = true;
        } catch (JSONException e) {
            // Parse errors are printed and swallowed; fields set before the failing key keep their
            // new values.
            e.printStackTrace();
        }
    }

    /**
     * Changes the shared design size for every later caption parse; values already derived in
     * existing CaptionStyleInfo objects are not recomputed.
     */
    public static void setDesignSize(double w, double h) {
        designWidth = w;
        designHeight = h;
    }

    /**
     * 复制文字样式示例到特定目录
     */
    public static CaptionStyleInfo loadTextSample(
            Context context,
            String targetPath) {
        //检查更新
        long last = new BigDecimal("1568603370000").longValue();
        // The asset zip is copied when it is missing, or when its modification time is at or
        // before the value in last; otherwise the existing copy is kept.
        File styleZip = new File(targetPath, "text_sample" + ".zip");
        if (styleZip.exists()) {
            if (styleZip.lastModified() <= last) {
                styleZip.delete();
                CoreUtils.copyAssetToFile(context.getAssets(), "text_sample" + ".zip", styleZip.getAbsolutePath());
            }
        } else {
            CoreUtils.copyAssetToFile(context.getAssets(), "text_sample" + ".zip", styleZip.getAbsolutePath());
        }
        // The extracted folder follows the same rule. Unzip.unzipFile returns the extracted path,
        // and if it throws, caption stays at targetPath/text_sample.
        File caption = new File(targetPath, "text_sample");
        if (caption.exists()) {
            //检查更新
            if (caption.lastModified() <= last) {
                caption.delete();
                try {
                    caption = new File(
                            Unzip.unzipFile(styleZip, new File(targetPath).getAbsolutePath(),
                                    false));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                caption = new File(
                        Unzip.unzipFile(styleZip, new File(targetPath).getAbsolutePath(), false));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is returned without checking whether extraction or parsing filled it.
        CaptionStyleInfo info = new CaptionStyleInfo();
        parseConfig(new File(caption, "config.json"), info);
        return info;
    }
}
