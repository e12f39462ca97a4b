// Stand-in for the Facebook SDK (com.facebook.android:facebook-core is not served): kinds of
// SDK logging.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
