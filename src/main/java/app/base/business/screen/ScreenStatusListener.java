package app.base.business.screen;

/** What ScreenStatusController reports: the screen turned on or off, or the user unlocked it. */
public interface ScreenStatusListener {
    void onScreenOn();

    void onUserPresent();

    void onScreenOff();
}
