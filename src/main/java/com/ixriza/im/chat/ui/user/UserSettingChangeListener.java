/*
 * Each method receives the new state of its switch, with true meaning on.
 */
package com.ixriza.im.chat.ui.user;

/**
 * Told when the user switches auto-translate or voice auto-play in the settings.
 */
public interface UserSettingChangeListener {
    void changeAutoTranslate(boolean autoTranslate);

    void changeAutoPlay(boolean autoPlay);
}
