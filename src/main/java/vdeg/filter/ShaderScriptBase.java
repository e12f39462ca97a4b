/*
 * Turns a subclass's encoded script back into source. getScript fetches getEncodedSource and
 * decrypts it with AesCipher, using a key built by nested loops that is identical for every
 * subclass.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;
import com.syvitia.video.premiere.utils.AesCipher;

public abstract class ShaderScriptBase implements FShaderScript {

    private static final boolean DEBUG = false;

    public abstract String getEncodedSource();

    public abstract String getFileName();

    @Override
    public String getScript(Context context) {
        String encodedSource = getEncodedSource();
        return decryptSource(encodedSource);
    }

    private String decryptSource(String encodedSource) {
        String key = buildKey();
        return AesCipher.decrypt(encodedSource, key, key);
    }

    private String buildKey() {
        StringBuilder keyBuilder = new StringBuilder();
        for (int row = 1; row <= 4; row++) {
            for (int column = 1; column <= 4; column++) {
                // Each digit is (2*column + row) mod 10, giving 16 digits; for row 4, column 3
                // that is (6 + 4) % 10 = 0.
                int value = (2 * column + row) % 10;
                keyBuilder.append(value);
            }
        }
        return keyBuilder.toString();
    }


}
