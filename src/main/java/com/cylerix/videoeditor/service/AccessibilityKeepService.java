/*
 * Declares an accessibility service whose event and interrupt callbacks are both empty, so it
 * reacts to no accessibility events.
 */
package com.cylerix.videoeditor.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityKeepService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
