package app.sticker;

import com.cylerix.core.dao.model.TextStyleDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;

import java.io.File;
import java.util.ArrayList;

import android.text.TextUtils;

import app.media.FileCheckUtils;

/**
 * The caption styles the editor knows: the downloaded ones read from the database (load) and the
 * ones the style lists register (addCustomStyle). EditorUtils parses both again when the preview
 * size changes.
 */
public class CaptionStyleManager {

    /**
     * The style id of an item with no style picked yet.
     */
    public static final int styleSeed = -1;

    private static CaptionStyleManager instance;

    private final ArrayList<CaptionStyleInfo> cachedStyles = new ArrayList<>();
    private final ArrayList<CaptionStyleInfo> customStyles = new ArrayList<>();

    public static synchronized CaptionStyleManager getInstance() {
        if (instance == null) {
            instance = new CaptionStyleManager();
        }
        return instance;
    }

    /**
     * Reads the downloaded styles with the field mapping of the style list: name in imagePath, url
     * in outlineColor, icon in text, the local folder in fontFamily and whether it parsed in bold.
     */
    public synchronized void load() {
        cachedStyles.clear();
        for (TextStyleDBInfo style : CoreService.getInstance().getTextModule().listDownloadedStyles()) {
            CaptionStyleInfo info = new CaptionStyleInfo();
            info.imagePath = style.getName();
            info.outlineColor = style.getUrl();
            info.text = style.getIcon();
            info.textColor = info.imagePath == null ? 0 : info.imagePath.hashCode();
            info.alignment = info.outlineColor == null ? 0 : info.outlineColor.hashCode();
            if (FileCheckUtils.isValidPath(style.getLocalPath())) {
                info.fontFamily = style.getLocalPath();
                info.bold = CaptionStyleUtils.loadFromDir(new File(info.fontFamily), info);
            }
            cachedStyles.add(info);
        }
    }

    /**
     * A style with the same url replaces the one registered before.
     */
    public synchronized void addCustomStyle(CaptionStyleInfo style) {
        for (int i = 0; i < customStyles.size(); i++) {
            if (TextUtils.equals(customStyles.get(i).outlineColor, style.outlineColor)) {
                customStyles.set(i, style);
                return;
            }
        }
        customStyles.add(style);
    }

    /**
     * Empties both registries; load() fills the downloaded styles again.
     */
    public synchronized void clear() {
        cachedStyles.clear();
        customStyles.clear();
    }

    /**
     * The style whose id is styleId; the style lists key a style by the hash of its name, which
     * they keep in textColor. Downloaded styles are searched first; null when none matches.
     */
    public synchronized CaptionStyleInfo findStyle(int styleId) {
        for (CaptionStyleInfo style : cachedStyles) {
            if (style.textColor == styleId) {
                return style;
            }
        }
        for (CaptionStyleInfo style : customStyles) {
            if (style.textColor == styleId) {
                return style;
            }
        }
        return null;
    }

        public ArrayList<CaptionStyleInfo> getCachedStyles() {
        return cachedStyles;
    }

    public ArrayList<CaptionStyleInfo> getCustomStyles() {
        return customStyles;
    }
}
