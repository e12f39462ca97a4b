/*
 * Parses the top-level composition JSON in the constructor: frame rate, frame range, size and
 * every asset by id, decoding image bitmaps from inline base64 data or from files.
 * CompositionLayer later looks up assets and images here and takes layer ids from nextLayerId
 * while it builds the layer tree, so the ids depend on the order of construction.
 */
package com.cylerix.lottie;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The parsed composition JSON: frame rate, frame range, size, assets (images with their bitmaps and
 * pre-compositions) and the top-level layers.
 */
public class LottieComposition {
    final JSONObject json;
    private final float frameRate;
    final float startFrame;
    final float endFrame;
    private final Rect bounds;
    private final Map<String, LottieImageAsset> images = new HashMap<>();
    /**
     * Every asset object, pre-compositions and images alike, keyed by id; a repeated id keeps the
     * last one.
     */
    private final Map<String, JSONObject> assets = new HashMap<>();
    private final Set<Integer> layerIds = new HashSet<>();

    public LottieComposition(JSONObject json, String imagesPath) {
        this.json = json;
        frameRate = (float) json.optDouble("fr", 30);
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", 0);
        bounds = new Rect(0, 0, json.optInt("w"), json.optInt("h"));
        JSONArray assetsJson = json.optJSONArray("assets");
        for (int i = 0; assetsJson != null && i < assetsJson.length(); i++) {
            JSONObject asset = assetsJson.optJSONObject(i);
            if (asset == null) {
                continue;
            }
            String id = asset.optString("id");
            assets.put(id, asset);
            // Pre-composition assets and assets without a file name stay only in assets, and no
            // image is made for them.
            if (asset.has("layers") || !asset.has("p")) {
                continue;
            }
            String fileName = asset.optString("p");
            LottieImageAsset image = new LottieImageAsset(asset.optInt("w"), asset.optInt("h"), id, fileName, asset.optString("u"));
            // Inline image: the bytes after the first comma are base64-decoded.
            if (fileName.startsWith("data:") && fileName.indexOf("base64,") > 0) {
                byte[] data = Base64.decode(fileName.substring(fileName.indexOf(',') + 1), Base64.DEFAULT);
                image.setBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            } else {
                // Files come from imagesPath when it is given, otherwise from the asset's own u
                // directory.
                File file = imagesPath != null ? new File(imagesPath, fileName) : new File(asset.optString("u"), fileName);
                image.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            // Stored even when decoding returned a null bitmap, which ImageLayer treats as nothing
            // to draw.
            images.put(id, image);
        }
    }

    public float getFrameRate() {
        return frameRate;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Milliseconds.
     */
    public float getDuration() {
        // Example: ip 0, op 60 and fr 30 give 60 / 30 * 1000 = 2000 ms.
        return (endFrame - startFrame) / frameRate * 1000f;
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }

    public JSONObject getAsset(String id) {
        return assets.get(id);
    }

    /**
     * Layer indexes repeat across pre-compositions; a repeated one gets the next free id.
     */
    public int nextLayerId(int index) {
        // Example: root indexes 1 and 2 take ids 1 and 2; a pre-composition layer with index 1
        // then finds 1 and 2 taken and gets 3.
        int id = index;
        while (!layerIds.add(id)) {
            id++;
        }
        return id;
    }
}
