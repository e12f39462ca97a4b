/*
 * Bottom-sheet base for the export resolution dialogs. It keeps the package's ExportCallback from
 * the constructor and, separately, a presenter of the app.export.callback ExportCallback type;
 * subclasses call the presenter, so setPresenter must fill it before their handlers run. It
 * decides from the tools config whether 720p is free, and it sizes the window when shown.
 */
package app.export.resolution;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.R;
import com.cylerix.core.module.ConfigService;

import app.dialog2.AppDialog;

public class BaseResolutionDialog extends AppDialog {
    public app.export.callback.ExportCallback presenter;
    public ExportCallback callback;

    public BaseResolutionDialog(Context context, ExportCallback callback) {
        super(context, R.style.DialogVipContent);
        this.callback = callback;
    }

    /**
     * True when all functions are free or the "720p_free" switch is exactly 1; any other value
     * gates 720p.
     */
    public boolean is720pAvailable() {
        if (ConfigService.getInstance().getToolsModule().isAllFuncFree()) {
            return true;
        }

        return ConfigService.getInstance().getToolsModule().getFunctionSwitchValue("720p_free") == 1;
    }

    public void setPresenter(app.export.callback.ExportCallback presenter) {
        this.presenter = presenter;
    }

    public void showExpanded(boolean expanded) {
        // After showing, the window is stretched to full width, given the height from
        // getDialogHeight, pinned to the bottom and stripped of decor padding.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = getDialogHeight();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(params);
        // Open the "more settings" panel if requested and currently collapsed
        if (expanded && findViewById(R.id.ll_more_set) != null
                && findViewById(R.id.ll_more_set).getVisibility() == View.GONE) {
            findViewById(R.id.ll_more_set).setVisibility(View.VISIBLE);
            findViewById(R.id.ivMore).animate().setDuration(200).rotation(180);
        }
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Empty default; subclasses override it to handle activity results.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
