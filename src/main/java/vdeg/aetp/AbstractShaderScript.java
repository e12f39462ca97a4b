/*
 * Supplies shader source text to the framework by decrypting an encrypted string from each
 * subclass with AesCrypto, using a key built at runtime. Subclasses provide only the encrypted
 * text and a file name.
 */
package vdeg.aetp;

import android.content.Context;

import com.syvitia.video.ae.template.utils.AesCrypto;
import com.syvitia.video.framework.api.listener.FShaderScript;

public abstract class AbstractShaderScript implements FShaderScript {
    private static final boolean DEBUG = false;

    public abstract String getSource();

    public abstract String getFileName();

    @Override
    public String getScript(final Context context) {
        // The context argument is ignored, so the result depends only on getSource, and it is
        // decrypted again on every call.
        return applyTemplate(getSource());
    }

    private String applyTemplate(final String script) {
        String key = buildKey();
        return AesCrypto.decrypt(script, key, key);
    }

    // Builds the 16-digit key from two nested counters
    private String buildKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            for (int j = 1; j <= 4; j++) {
                sb.append((i + j * 2) % 10);
            }
        }
        return sb.toString();
    }
}
