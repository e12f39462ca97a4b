/*
 * The first successful show adds a ProgressBar to the root, and later calls only toggle its
 * visibility; hide before any show does nothing.
 */
package lib.app.base.widget.loading;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page-loading spinner laid over the centre of a fragment's root; created on the first show.
 */
public class LoadingView {
    private final View root;
    private ProgressBar progress;

    public LoadingView(View root) {
        this.root = root;
    }

    public void show() {
        if (progress == null) {
            // A root that is not a ViewGroup cannot hold the spinner, so progress stays null and
            // each later show checks again.
            if (!(root instanceof ViewGroup)) {
                return;
            }
            progress = new ProgressBar(root.getContext());
            ((ViewGroup) root).addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progress.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (progress != null) {
            // GONE rather than INVISIBLE, so the hidden spinner takes no space in the root's
            // layout.
            progress.setVisibility(View.GONE);
        }
    }
}
