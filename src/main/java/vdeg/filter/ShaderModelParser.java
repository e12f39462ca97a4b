/*
 * Builds an EffectConfig from a JSON config loaded by ConfigLoader. It reads the name, loads each
 * shader file named under vertShader and fragShader, then hands the object to UniformParser. An
 * empty config, a named shader file that reads empty, or malformed JSON makes it return null
 * instead of a partly filled config.
 */
package vdeg.filter;

import android.text.TextUtils;

import com.syvitia.video.premiere.parse.model.EffectConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaderModelParser extends ConfigLoader {


    public ShaderModelParser(String name) {
        super(name);
    }

    @Override
    public EffectConfig parseModel() {
        String json = loadConfig();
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
            // A missing key gives an empty string from optString and is skipped, but a key naming
            // a file that reads empty aborts the whole parse.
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


            UniformParser.parse(jObj, effectConfig, directory, true, null);

        } catch (JSONException e) {
            return null;
        }

        return effectConfig;
    }

}
