/*
 * Holds server-driven feature switches in memory only, inside a holder-class singleton. Nothing is
 * persisted, so every value returns to its initial state when the process restarts.
 */
package com.ixriza.im.chat.cache;

public class SwitchManager {

    private static final class SingletonHolder {
        private static final SwitchManager INSTANCE = new SwitchManager();
    }

    public static SwitchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SwitchManager() {}

    private boolean langChannelSwitch;

    public void setLangChannelSwitch(boolean value) {
        langChannelSwitch = value;
    }

    public boolean isLangChannelSwitch() {
        return langChannelSwitch;
    }

    private boolean blackSwitch;

    public void setBlackSwitch(boolean value) {
        blackSwitch = value;
    }

    private int black = 0;

    public void setBlack(int value) {
        // blackSwitch() reflects whichever of setBlack or setBlackSwitch ran last; here it is true
        // only when value is exactly 1.
        black = value;
        blackSwitch = value == 1;
    }

    public boolean blackSwitch() {
        return blackSwitch;
    }

    private int msgReport = 0;

    public void setMsgReport(int value) {
        msgReport = value;
    }

    public boolean getMsgReport() {
        // Any non-zero value counts as on, unlike imSwitch and privateChatPreview, which are on
        // only when exactly 1 (so 2 reads as off).
        return msgReport != 0;
    }

    public int imSwitch = 1;

    public void setIMSwitch(int value) {
        imSwitch = value;
    }

    public boolean isImSwitch() {
        return imSwitch == 1;
    }

    public int privateChatPreview = 1;

    public void setPrivateChatPreview(int value) {
        privateChatPreview = value;
    }

    public boolean getPrivateChatPreview() {
        return privateChatPreview == 1;
    }
}
