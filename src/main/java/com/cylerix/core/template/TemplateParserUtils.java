/*
 * Turns a template folder into a TemplateInfo and renders text layers as pictures.
 * parseTemplateInfo reads config.json and copies the size and frame rate. It indexes the assets
 * array by id and passes the top-level layers to collectLayers, which walks nested compositions
 * and sorts layers into text entries and default-picture entries. It then scans the folder for
 * music and background files. parseText reads one key from a JSON file, replaceText draws a string
 * into a PNG sized to a text layer, and readText is the UTF-8 reader both parsers share.
 */
package com.cylerix.core.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.cylerix.core.models.media.Music;
import com.cylerix.core.template.model.AETextInfo;
import com.cylerix.core.template.model.BackgroundMedia;
import com.cylerix.core.template.model.DefaultMedia;
import com.cylerix.core.template.model.TemplateInfo;
import com.syvitia.video.ae.template.utils.ReplaceableNames;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a template folder: config.json (the composition: size, frame rate, replaceable layers and
 * their default pictures in images/), the music file (music.*) and background files
 * (background.*); and draws replacement text into a picture.
 */
public class TemplateParserUtils {
    /**
     * Looked up directly inside the template folder passed to parseTemplateInfo.
     */
    private static final String CONFIG = "config.json";

    public static TemplateInfo parseTemplateInfo(String path) {
        File dir = new File(path);
        File config = new File(dir, CONFIG);
        JSONObject json;
        try {
            // A missing file, a read error or malformed JSON all return null rather than a partly
            // filled TemplateInfo.
            json = new JSONObject(readText(config));
        } catch (Exception e) {
            return null;
        }
        TemplateInfo info = new TemplateInfo();
        // The parsed JSON is kept whole, so keys that are not copied below can still be read from
        // it.
        info.mJsonObject = json;
        info.setDataPath(config.getAbsolutePath());
        // optInt gives 0 when w or h is absent.
        info.setWidth(json.optInt("w"));
        info.setHeight(json.optInt("h"));
        // A config without "fr" is treated as 30 frames per second.
        info.setFrameRate(json.optDouble("fr", 30));
        HashMap<String, JSONObject> assets = new HashMap<>();
        JSONArray assetList = json.optJSONArray("assets");
        for (int i = 0; assetList != null && i < assetList.length(); i++) {
            JSONObject asset = assetList.optJSONObject(i);
            // Keyed by the asset's id; if two assets share an id, the later one replaces the
            // earlier.
            assets.put(asset.optString("id"), asset);
        }
        List<AETextInfo> texts = new ArrayList<>();
        List<DefaultMedia> defaults = new ArrayList<>();
        // Default picture paths are resolved against the images folder beside config.json.
        collectLayers(json.optJSONArray("layers"), assets, new File(dir, "images"), texts, defaults);
        info.setAETextList(texts);
        info.setDefaultMedia(defaults);
        ArrayList<BackgroundMedia> backgrounds = new ArrayList<>();
        // listFiles returns null when the folder is missing, which leaves music null and the
        // background list empty.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            // Only the first music.* file in listing order is kept; listFiles does not define that
            // order.
            if (name.startsWith("music.") && info.getMusic() == null) {
                info.setMusic(new Music(files[i].getAbsolutePath()));
            } else if (name.startsWith("background.")) {
                // Every background.* file is added, in listing order.
                backgrounds.add(new BackgroundMedia(files[i].getAbsolutePath()));
            }
        }
        info.setBackground(backgrounds);
        return info;
    }

    /**
     * Walks depth first. A layer whose asset has its own layers is a nested composition: only its
     * children are collected, never the layer itself. Other layers are tested as text layers first
     * and as replaceable picture layers second. Layers whose refId matches no asset are skipped.
     */
    private static void collectLayers(JSONArray layers, HashMap<String, JSONObject> assets, File images,
                                      List<AETextInfo> texts, List<DefaultMedia> defaults) {
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            // A null entry in the layers array gives a null asset and is skipped.
            JSONObject asset = layer == null ? null : assets.get(layer.optString("refId"));
            if (asset == null) {
                continue;
            }
            String name = layer.optString("nm");
            if (asset.has("layers")) {
                collectLayers(asset.optJSONArray("layers"), assets, images, texts, defaults);
            } else if (name.startsWith(ReplaceableNames.TEXT_PREFIX)) {
                // The default text is "" when the layer has none. No font file is set. The picture
                // size comes from the asset's w and h, which are 0 when missing.
                texts.add(new AETextInfo(name, layer.optString("text", ""), null, asset.optInt("w"), asset.optInt("h")));
            } else if (ReplaceableNames.isReplaceableName(name)) {
                // The asset's p is a file name under images. For example, p "img_0.png" becomes
                // the absolute path of images/img_0.png.
                defaults.add(new DefaultMedia(name, new File(images, asset.optString("p")).getAbsolutePath()));
            }
        }
    }

    /**
     * The string under key in the JSON file; empty when the file or the key is missing.
     */
    public static String parseText(String key, File file) {
        try {
            // Any failure, including a missing file or bad JSON, falls to the catch and returns
            // "".
            return new JSONObject(readText(file)).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Draws text, centred and as large as fits, into a transparent PNG of the text layer's size at
     * savePath, with the font file when there is one.
     */
    public static void replaceText(AETextInfo info, String text, String ttfPath, String savePath) {
        // Without a layer or a target path, nothing is drawn or written.
        if (info == null || TextUtils.isEmpty(savePath)) {
            return;
        }
        // Each side is at least 1 pixel, so a layer whose w or h is 0 still yields a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, info.getWidth()), Math.max(1, info.getHeight()), Bitmap.Config.ARGB_8888);
        // Empty text still writes a fully transparent PNG of the layer's size.
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            if (!TextUtils.isEmpty(ttfPath) && new File(ttfPath).exists()) {
                paint.setTypeface(Typeface.createFromFile(ttfPath));
            }
            // The text starts at 80% of the height. For a 400x100 layer that gives size 80.
            paint.setTextSize(bitmap.getHeight() * 0.8f);
            float width = paint.measureText(text);
            if (width > bitmap.getWidth()) {
                // A line wider than the bitmap is scaled down in proportion. If the text measures
                // 600 at size 80, the size becomes 80 * 400 / 600 ≈ 53.3, so the line exactly
                // fills the width.
                paint.setTextSize(paint.getTextSize() * bitmap.getWidth() / width);
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so subtracting the average of ascent and descent lowers the
            // baseline to centre the glyphs vertically. With height 100, ascent -74 and descent
            // 20, the baseline is 50 + 27 = 77.
            new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        }
        File file = new File(savePath);
        // Creates any missing folders on the way to savePath before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frees the pixel memory at once; the bitmap must not be used after this.
        bitmap.recycle();
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8.
     */
    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
