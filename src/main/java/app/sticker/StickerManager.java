package app.sticker;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cylerix.core.dao.model.StickerDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.StickerParserUtils;
import com.cylerix.core.parser.models.StickerParserInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.utils.GiphyParserUtils;

import java.io.File;
import java.util.ArrayList;

import app.media.FileCheckUtils;
import app.media.PathUtils;
import pl.droidsonroids.gif.GifDrawable;

/**
 * The stickers the editor can draw. The sticker lists register every item they show (saveSticker)
 * and the panel every item it applies (addSticker); the downloaded ones stored in the database are
 * read into dbStickers. A placed StickerInfo keeps the mode's pid as its styleId, and findSticker
 * looks it up by that.
 */
public class StickerManager {

    private static StickerManager instance;

    private final ArrayList<StickerMode> stickers = new ArrayList<>();
    private final ArrayList<StickerMode> dbStickers = new ArrayList<>();

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * Turned on when an edit has loaded, so stickers of a draft are found; turned off, both lists
     * are let go.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (enabled) {
            refreshStickers(false);
        } else {
            stickers.clear();
            dbStickers.clear();
        }
    }

    /**
     * Reads the downloaded stickers of the database into dbStickers. Without force a list read
     * before is kept.
     */
    public synchronized void refreshStickers(boolean force) {
        if (!force && !dbStickers.isEmpty()) {
            return;
        }
        dbStickers.clear();
        for (StickerDBInfo info : CoreService.getInstance().getStickerModule().getDownloadedStickers()) {
            // rows of the recent sort keep the sort they came from in subSortId
            String sort = TextUtils.isEmpty(info.getSubSortId()) ? info.getSortId() : info.getSubSortId();
            StickerMode mode;
            if ("10000".equals(sort)) {
                mode = buildGifSticker(info);
            } else if ("10001".equals(sort)) {
                mode = buildLocalSticker(info);
            } else {
                mode = buildSticker(info);
            }
            if (mode != null) {
                dbStickers.add(mode);
            }
        }
    }

    public ArrayList<StickerMode> getStickers() {
        return stickers;
    }

    public ArrayList<StickerMode> getDbStickers() {
        return dbStickers;
    }

    /**
     * Keeps one mode per pid: a mode shown again replaces the one saved before.
     */
    public synchronized void saveSticker(StickerMode mode) {
        if (mode == null) {
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).pid == mode.pid) {
                stickers.set(i, mode);
                return;
            }
        }
        stickers.add(mode);
    }

    public void addSticker(StickerMode mode) {
        saveSticker(mode);
    }

    /**
     * The registered modes come first, then the downloaded ones; null when none has the sticker's
     * styleId.
     */
    public synchronized StickerMode findSticker(StickerInfo info) {
        if (info == null) {
            return null;
        }
        for (StickerMode mode : stickers) {
            if (mode.pid == info.getStyleId()) {
                return mode;
            }
        }
        for (StickerMode mode : dbStickers) {
            if (mode.pid == info.getStyleId()) {
                return mode;
            }
        }
        return null;
    }

    /**
     * A store sticker, built as the store list builds its stored rows: pid is the parsed type once
     * the local folder parses.
     */
    public StickerMode buildSticker(StickerDBInfo info) {
        StickerMode mode = newMode(info, info.getSortId());
        if (FileCheckUtils.isValidPath(info.getLocalPath())) {
            mode.mLocalPath = info.getLocalPath();
            StickerParserInfo parserInfo = StickerParserUtils.loadFromDir(new File(mode.mLocalPath));
            if (parserInfo != null) {
                mode.pid = parserInfo.type;
            }
            mode.isDownloaded = parserInfo != null;
            mode.setStickerParserInfo(parserInfo);
        }
        return mode;
    }

    /**
     * A Giphy sticker: its frames are set up from the gif kept at the stored local path.
     */
    public StickerMode buildGifSticker(StickerDBInfo info) {
        StickerMode mode = newMode(info, "10000");
        mode.mLocalPath = info.getLocalPath();
        File file = mode.mLocalPath == null ? null : new File(mode.mLocalPath);
        mode.isDownloaded = file != null && file.exists();
        if (mode.isDownloaded) {
            int duration = 0;
            try {
                GifDrawable gif = new GifDrawable(file);
                duration = gif.getDuration();
                mode.width = gif.getIntrinsicWidth();
                mode.height = gif.getIntrinsicHeight();
                gif.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GiphyParserUtils.setupGifSticker(PathUtils.getLocalPathForUrl(mode.url), mode, duration);
        }
        return mode;
    }

    /**
     * One of the user's own stickers: a png at the stored local path, shown at its own size.
     */
    public StickerMode buildLocalSticker(StickerDBInfo info) {
        StickerMode mode = newMode(info, "10001");
        mode.mLocalPath = info.getLocalPath();
        mode.localIcon = info.getLocalPath();
        mode.serviceID = String.valueOf(info.getIndex());
        mode.isDownloaded = FileCheckUtils.isValidPath(mode.mLocalPath);
        if (mode.isDownloaded) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mode.mLocalPath, options);
            mode.width = options.outWidth;
            mode.height = options.outHeight;
            GiphyParserUtils.setupPngSticker(mode.mLocalPath, mode);
        }
        return mode;
    }

    private StickerMode newMode(StickerDBInfo info, String category) {
        StickerMode mode = new StickerMode();
        mode.url = info.getUrl();
        mode.icon = info.getIcon();
        mode.staticIcon = info.getStaticIcon();
        mode.pid = mode.url.hashCode();
        mode.index = mode.url.hashCode();
        mode.st = GiphyParserUtils.STYPE.special;
        mode.category = category;
        mode.payStatus = info.getPayStatus() == null ? 0 : info.getPayStatus();
        return mode;
    }
}
