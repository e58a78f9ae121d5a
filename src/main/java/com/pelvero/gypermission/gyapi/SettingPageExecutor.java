package com.pelvero.gypermission.gyapi;

/** The two answers of the settings dialog: open the app's settings page, or give up. */
public interface SettingPageExecutor {
    void resume();

    void cancel();
}
