/*
 * Fills an EffectConfig from one effect's JSON: the strength, then each uniform as keyframes or a
 * single value, then the texture list. Each uniform key is read once: from overrides when that
 * object has the key, and from uniforms otherwise. Keys found only in overrides are ignored.
 */
package vdeg.filter;

import com.syvitia.video.premiere.parse.model.ETextureResource;
import com.syvitia.video.premiere.parse.model.EffectConfig;
import com.syvitia.video.premiere.parse.model.UniformValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the "uniforms" and "textures" of an effect config. A uniform is a number, an array of
 * numbers, or an array of keyframes ({"time": ms, "value": number or array}). Textures are file names
 * (or {"name","alias","type"} objects); with resolveFiles they are taken relative to directory.
 * Entries of overrides replace uniforms of the same name.
 */
public class UniformParser {

    public static void parse(JSONObject json, EffectConfig config, String directory, boolean resolveFiles, JSONObject overrides) {
        // A missing strength keeps the config's current value.
        config.setStrength((float) json.optDouble("strength", config.getStrength()));
        JSONObject uniforms = json.optJSONObject("uniforms");
        if (uniforms != null) {
            for (Iterator<String> keys = uniforms.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object raw = overrides != null && overrides.has(key) ? overrides.opt(key) : uniforms.opt(key);
                JSONArray array = raw instanceof JSONArray ? (JSONArray) raw : null;
                // An array counts as keyframes when its first item is an object; each keyframe
                // takes its time in ms and its value as floats.
                if (array != null && array.length() > 0 && array.opt(0) instanceof JSONObject) {
                    UniformValue[] values = new UniformValue[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        JSONObject frame = array.optJSONObject(i);
                        values[i] = new UniformValue(0, frame.optInt("time"), floats(frame.opt("value")));
                    }
                    config.putUniform(key, values);
                } else if (raw instanceof Integer) {
                    config.putUniform(key, new UniformValue[]{new UniformValue((Integer) raw)});
                } else {
                    config.putUniform(key, new UniformValue[]{new UniformValue(floats(raw))});
                }
            }
        }
        JSONArray textures = json.optJSONArray("textures");
        if (textures != null) {
            List<ETextureResource> list = new ArrayList<>();
            for (int i = 0; i < textures.length(); i++) {
                JSONObject texture = textures.optJSONObject(i);
                String name = texture != null ? texture.optString("name") : textures.optString(i);
                if (resolveFiles && directory != null) {
                    // Only with resolveFiles and a non-null directory does the name become an
                    // absolute path; because alias defaults to name afterwards, the alias then
                    // holds that path too.
                    name = new File(directory, name).getAbsolutePath();
                }
                // Plain-string entries use the one-argument constructor; object entries default
                // type to TYPE_MULTI and always get ClampToEdge wrapping.
                list.add(texture == null ? new ETextureResource(name)
                        : new ETextureResource(name, texture.optInt("type", ETextureResource.TYPE_MULTI), texture.optString("alias", name), ETextureResource.ETextureWarpMode.ClampToEdge));
            }
            config.setTextures(list.toArray(new ETextureResource[0]));
        }
    }

    private static float[] floats(Object raw) {
        if (raw instanceof JSONArray) {
            JSONArray array = (JSONArray) raw;
            float[] values = new float[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (float) array.optDouble(i);
            }
            return values;
        }
        // A lone number gives a one-item array, and anything else (a string, null or an object)
        // gives {0}. Inside arrays, items that are not numbers become NaN through optDouble.
        return new float[]{raw instanceof Number ? ((Number) raw).floatValue() : 0f};
    }
}
