// Stand-in for NotchLib (com.smarx.notchlib), which Maven Central does not serve: what the
// notch lookup reports (whether the screen has a cutout and its rects) and the callback it
// reports through.
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo info);
    }
}
