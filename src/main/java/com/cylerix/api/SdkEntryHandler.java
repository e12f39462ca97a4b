package com.cylerix.api;

import android.app.Activity;

import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.event.bean.RefWorksEventBean;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's side of the editor SDK: a finished export is a new work, so the works lists are told to
 * reload (the result path itself goes back through the activity result).
 */
public final class SdkEntryHandler {
    private static final SdkEntryHandler instance = new SdkEntryHandler();

    public static SdkEntryHandler getInstance() {
        return instance;
    }

    public void onExport(Activity activity, String path) {
        EventBus.getDefault().post(GlobalEvent.create(new RefWorksEventBean()));
    }
}
