package com.cylerix.api;

import android.content.Context;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.AlvaZa;
import com.cylerix.core.AppCore;
import com.cylerix.draft.data.IShortVideoInfo;

import java.util.ArrayList;

import app.draft.save.DraftSaveManager;
import draft.cache.DraftStore;

/**
 * The editor SDK as the home, works and media screens reach it: whether it is started (App.initCore
 * starts it), the engine's app-key check, the stored drafts, and the export and UI configuration
 * that the editor screens share.
 */
public final class SdkEntry {
    private static final SdkService sdkService = new SdkService();

    public static boolean isInitialized() {
        return AppCore.getInstance().isStarted();
    }

    public static boolean appKeyIsInvalid(Context context) {
        return !AlvaZa.checkAppKey(context);
    }

    /** Newest first; empty before the draft store is set up. */
    public static ArrayList<IShortVideoInfo> getDraftList(Context context) {
        DraftStore.getInstance().init(context);
        return DraftStore.getInstance().getAll();
    }

    public static void deleteDraft(Context context, IShortVideoInfo info) {
        DraftStore.getInstance().init(context);
        DraftStore.getInstance().deleteById(info.getId());
    }

    /** Stops pending draft saves and closes the draft store. */
    public static void onExitApp(Context context) {
        DraftSaveManager.getInstance().shutdown();
    }

    public static SdkService getSdkService() {
        return sdkService;
    }

    public static final class SdkService {
        private ExportConfiguration exportConfig = new ExportConfiguration.Builder().get();
        private UIConfiguration uiConfig = new UIConfiguration.Builder().get();

        public void initConfiguration(ExportConfiguration exportConfig, UIConfiguration uiConfig) {
            this.exportConfig = exportConfig;
            this.uiConfig = uiConfig;
        }

        public ExportConfiguration getExportConfig() {
            return exportConfig;
        }

        public UIConfiguration getUIConfig() {
            return uiConfig;
        }
    }
}
