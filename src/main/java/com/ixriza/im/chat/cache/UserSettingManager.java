/*
 * Tracks six user chat settings as ints cached in memory, where -1 means not yet known and 1 means
 * on. Values arrive from the server config through updateUserSetting or from a single toggle
 * through setUpdateTypeStatus, and both also write preferences through SpManager. Each getter
 * loads its value lazily from SpManager on first use and falls back to a fixed default when
 * nothing is stored. A separate bit mask from updateVipSetting decides which VIP options are
 * shown.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.remote.ChatManager;

public class UserSettingManager {

    private static final class SingletonHolder {
        private static final UserSettingManager INSTANCE = new UserSettingManager();
    }

    public static UserSettingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserSettingManager() {
    }

    /**
     * Bit masks tested against vipFlag in updateVipSetting.
     */
    private static final int VIP_LEVEL = 4;

    private static final int VIP_AVATAR = 2;
    private static final int VIP_CHAT_BOX = 1;

    public void updateUserSetting(ConfigResult.UserSetting userSetting){
        // A null setting leaves both memory and preferences as they were.
        if(userSetting == null){
            return;
        }
        setAutoTransation(userSetting.transaction);
        setAutoPlayAudio(userSetting.voice);
        setPush(userSetting.push);
        setVipNumber(userSetting.vipLevel);
        setVipPortratiBox(userSetting.avatarTheme);
        setVipChat(userSetting.chatTheme);
        // Memory keeps the default for a negative input, while preferences get the raw value. Push
        // is not written here, so after a restart isPush reads whatever setUpdateTypeStatus last
        // stored, or defaults to 1.
        SpManager.getInstance().putIntUserSetting(userSetting.transaction, userSetting.voice,userSetting.vipLevel,userSetting.avatarTheme, userSetting.chatTheme);
    }

    public void updateVipSetting(int vipFlag){
        // Example: vipFlag 5 (binary 101) shows the level and chat box settings and hides the
        // avatar frame setting.
        showVipLevelSetting = (vipFlag & VIP_LEVEL) == VIP_LEVEL;
        showVipAvatarFrameSetting = (vipFlag & VIP_AVATAR) == VIP_AVATAR;
        showVipChatBoxSetting= (vipFlag & VIP_CHAT_BOX) == VIP_CHAT_BOX;
    }


    private boolean showVipLevelSetting;

    private boolean showVipAvatarFrameSetting;

    private boolean showVipChatBoxSetting;

    public boolean isShowVipLevelSetting() {
        return showVipLevelSetting;
    }

    public boolean isShowVipAvatarFrameSetting() {
        return showVipAvatarFrameSetting;
    }

    public boolean isShowVipChatBoxSetting() {
        return showVipChatBoxSetting;
    }

    /**
     * -1 marks a value not yet read; the is* getters load it from preferences the first time they
     * are called.
     */
    private int mAutoTransation = -1;
    private int mAutoPlayAudio = -1;
    private int mPush = -1;
    private int mVipNumber = -1;
    private int mVipPortratiBox = -1;
    private int mVipChat = -1;

    /**
     * Used when neither the server nor preferences supply a non-negative value: translation and
     * audio default to off, the rest to on.
     */
    private int defalutAutoTransation = 0;
    private int defalutAutoPlayAudio = 0;
    private int defalutPush = 1;
    private int defalutVipNumber = 1;
    private int defalutVipPortratiBox = 1;
    private int defalutVipChat = 1;


    /**
     * A negative input falls back to the default, so once a setter has run, the getter never reads
     * preferences.
     */
    public void setAutoTransation(int value){
        mAutoTransation = value;
        if(mAutoTransation < 0){
            mAutoTransation = defalutAutoTransation;
        }
    }

    public boolean isAutoTransation() {
        // getIntValue returns -1 for a missing key, which the inner check turns into the default.
        // Any stored value other than 1, such as 2, reads as off.
        if(mAutoTransation < 0){
            mAutoTransation = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_TRANSACTION);
            if(mAutoTransation < 0){
                mAutoTransation = defalutAutoTransation;
            }
        }
        return mAutoTransation == 1;
    }

    public void setAutoPlayAudio(int value){
        mAutoPlayAudio = value;
        if(mAutoPlayAudio < 0){
            mAutoPlayAudio = defalutAutoPlayAudio;
        }
    }

    public boolean isAutoPlayAudio() {
        if(mAutoPlayAudio < 0){
            mAutoPlayAudio = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_AUDIO);
            if(mAutoPlayAudio < 0){
                mAutoPlayAudio = defalutAutoPlayAudio;
            }
        }
        return mAutoPlayAudio == 1;
    }

    public void setPush(int value){
        mPush = value;
        if(mPush < 0){
            mPush = defalutPush;
        }
    }

    public boolean isPush() {
        // Same lazy load as isAutoTransation; with nothing stored, push defaults to on.
        if(mPush < 0){
            mPush = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_PUSH);
            if(mPush < 0){
                mPush = defalutPush;
            }
        }
        return mPush == 1;
    }

    public void setVipNumber(int value){
        mVipNumber = value;
        if(mVipNumber < 0){
            mVipNumber = defalutVipNumber;
        }
    }

    public boolean isVipNumber() {
        if(mVipNumber < 0){
            mVipNumber = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_LEVEL);
            if(mVipNumber < 0){
                mVipNumber = defalutVipNumber;
            }
        }
        return mVipNumber == 1;
    }

    public void setVipChat(int value){
        mVipChat = value;
        if(mVipChat < 0){
            mVipChat = defalutVipChat;
        }
    }

    public boolean isVipChat() {
        if(mVipChat < 0){
            mVipChat = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_CHAT_THEME);
            if(mVipChat < 0){
                mVipChat = defalutVipChat;
            }
        }
        return mVipChat == 1;
    }

    public void setVipPortratiBox(int value){
        mVipPortratiBox = value;
        if(mVipPortratiBox < 0){
            mVipPortratiBox = defalutVipPortratiBox;
        }
    }

    public boolean isVipPortratiBox() {
        if(mVipPortratiBox < 0){
            mVipPortratiBox = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME);
            if(mVipPortratiBox < 0){
                mVipPortratiBox = defalutVipPortratiBox;
            }
        }
        return mVipPortratiBox == 1;
    }




    public void setUpdateTypeStatus(int updateType, boolean status){

        // Updates memory and preferences together so the getter and the next process start agree;
        // an updateType outside 1 to 6 changes nothing.
        switch (updateType){
            case 1:// 是否开启会话自动翻译
                mAutoTransation = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_TRANSACTION,status ? 1 : 0);
                break;
            case 2: //是否开启私聊自动播放语音
                mAutoPlayAudio = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_AUDIO,status ? 1 : 0);
                break;
            case 3://是否开启消息推送
                mPush = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_PUSH,status ? 1 : 0);
                break;
            case 4: //是否开启VIP特权-显示VIP标识
                mVipNumber = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_LEVEL,status ? 1 : 0);
                break;
            case 5: //是否开启VIP特权-显示VIP头像框
                mVipPortratiBox = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME,status ? 1 : 0);
                break;
            case 6: //是否开启VIP特权-显示VIP聊天框
                mVipChat = status ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_CHAT_THEME,status ? 1 : 0);
                break;
        }

        // Runs for every updateType, including ones the switch ignores, and reports status as 1 or
        // 0.
        DataReportUtil.reportUserSettingClick(ChatManager.Instance().getUserId(), updateType, status ? 1 : 0);
    }


}
