package com.cylerix.videoeditor.ui.setting.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "new message" hint on the home screen: shown next to an anchor view, hidden again by
 * dismiss() or by a touch anywhere outside it.
 */
public class SettingNewMsgView extends AppCompatTextView {

    public SettingNewMsgView(Context context) {
        super(context);
    }

    public SettingNewMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the hint at the anchor's position in the same window, moved by the offsets. */
    public void showAt(View anchor, float offsetX, float offsetY) {
        int[] anchorPos = new int[2];
        int[] parentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        ((View) getParent()).getLocationInWindow(parentPos);
        setX(anchorPos[0] - parentPos[0] + offsetX);
        setY(anchorPos[1] - parentPos[1] + anchor.getHeight() + offsetY);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /** A touch that starts outside the hint hides it. */
    public void onParentTouch(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        Rect bounds = new Rect();
        getGlobalVisibleRect(bounds);
        if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            dismiss();
        }
    }
}
