/*
 * Reads a text asset line by line into one string, joining lines with '\n'. On any failure the
 * error is printed and whatever was read so far is returned, which is "" if the asset cannot be
 * opened.
 */
package com.syvitia.video.ae.template.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {
    public static String readAsset(Context context, String fileName) {
        StringBuilder json = new StringBuilder();
        AssetManager am = context.getResources().getAssets();
        BufferedReader reader = null;
        try {
            InputStream is = am.open(fileName);
            String next = "";
            reader = new BufferedReader(new InputStreamReader(is));
            while (null != (next = reader.readLine())) {
                json.append(next).append('\n');
            }
            // Every line gets a trailing '\n', so the last one is dropped: an asset "a\nb\n" reads
            // as "a\nb".
            if (json.length() > 0) {
                return json.substring(0, json.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }
}
