/*
 * Finds an effect's config.json in a given directory. loadModel checks that the directory and file
 * exist before handing off to the subclass's parseModel. readConfigFile reads a named file in that
 * directory and AES-decrypts its text with the class's fixed key and IV.
 */
package vdeg.filter;

import android.text.TextUtils;

import com.syvitia.video.premiere.parse.model.EffectConfig;
import com.syvitia.video.premiere.utils.AesCipher;
import com.syvitia.video.premiere.utils.FileUtils2;

import java.io.File;

public abstract class ConfigLoader {

    private final static String decryptKey = "AES_KEY_PLACEHOLDER";
    private final static String decryptIv = "AES_IV_PLACEHOLDER";
    public final String className;
    public final String directory;

    public ConfigLoader(String directory) {
        this.className = this.getClass().getSimpleName();
        this.directory = directory;
    }

    public final String loadConfig() {
        return readConfigFile("config.json");
    }

    /**
     * Returns null when the file reads as empty or decryption yields empty text, so callers must
     * check for null.
     */
    public String readConfigFile(String name) {
        File file = new File(directory, name);
        String cipherText = FileUtils2.readFileContent(file.getAbsolutePath());
        if(!TextUtils.isEmpty(cipherText)){
            String content = AesCipher.decrypt(cipherText, decryptKey, decryptIv);
            if(!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        return null;
    }


    public abstract EffectConfig parseModel();

    /**
     * Returns null for a null directory, a missing path, a plain file, or a directory without a
     * regular config.json; parseModel runs only after all these checks pass.
     */
    public final EffectConfig loadModel() {
        if (directory == null) {
            return null;
        }
        File file = new File(directory);
        if (!file.exists()) {
            return null;
        }
        if (file.isDirectory()) {
            File modelFile = new File(file, "config.json");
            if (modelFile.exists() && modelFile.isFile()) {
                return parseModel();
            }
        }
        return null;
    }
}
