/*
 * Parses a transition effect config into an EffectConfig the same way ShaderModelParser does, but
 * with false as UniformParser's fourth argument. It then makes sure a texture of type 1 is
 * present. When none is, it puts new textures named from and to ahead of whatever UniformParser
 * produced.
 */
package vdeg.filter;

import android.text.TextUtils;

import com.syvitia.video.premiere.parse.model.ETextureResource;
import com.syvitia.video.premiere.parse.model.EffectConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionShaderParser extends ConfigLoader {


    public TransitionShaderParser(String name) {
        super(name);
    }

    @Override
    public EffectConfig parseModel() {
        String json = loadConfig();
        // An empty or missing config returns null before any JSON work.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        EffectConfig effectConfig = new EffectConfig();

        try {
            JSONObject jObj = new LenientJsonObject(json);

            // config name
            String name = jObj.optString("name", "");
            effectConfig.setName(name);

            // vertShader
            String vertShaderName = jObj.optString("vertShader");
            if (!TextUtils.isEmpty(vertShaderName)) {
                String vertShader = readConfigFile(vertShaderName);
                if (TextUtils.isEmpty(vertShader)) {
                    return null;
                }
                effectConfig.setFragmentShader(vertShader);
            }

            // fragShader
            String fragShaderName = jObj.optString("fragShader");
            if (!TextUtils.isEmpty(fragShaderName)) {
                String fragShader = readConfigFile(fragShaderName);
                if (TextUtils.isEmpty(fragShader)) {
                    return null;
                }
                effectConfig.setVertexShader(fragShader);
            }

            UniformParser.parse(jObj, effectConfig, directory, false, null);

            ETextureResource[] textures = effectConfig.getTextures();
            boolean hasFrom = false;
            if (textures != null) {
                for (ETextureResource texture : textures) {
                    // One type-1 texture is enough, so the loop stops at the first one.
                    if (texture.getTextureType() == 1) {
                        hasFrom = true;
                        break;
                    }
                }
            }
            // For example, parsed textures [a, b] with no type-1 entry become [from, to, a, b], an
            // array of length 4; a null array becomes just [from, to].
            if (!hasFrom) {
                List<ETextureResource> textureList = new ArrayList<>();
                textureList.add(new ETextureResource("from"));
                textureList.add(new ETextureResource("to"));
                if (textures != null) {
                    Collections.addAll(textureList, textures);
                }
                // toArray fills the presized array in list order before it is stored back.
                textures = new ETextureResource[textureList.size()];
                textureList.toArray(textures);
                effectConfig.setTextures(textures);
            }

        } catch (JSONException e) {
            return null;
        }

        return effectConfig;
    }
}
