package com.ixriza.im.entry;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectProxy;
import com.ixriza.im.game.CallGameProxy;

import org.json.JSONObject;

/**
 * The chat's entry for the game bridges: log in, log out, and the game's answers and display
 * settings.
 */
public class OneMTIMSDK {

    private static final ConnectProxy connectProxy = new ConnectProxy();

    public interface IIMInitCallback {
        void onComplete();

        void onFailure(String code, String message);
    }

    public interface IIMCallback {
        void onSuccess();

        void onFailure(String code, String message);
    }

    /** What the chat tells the game (each as JSON, see the bridges). */
    public interface IMCallback {
        /** {message:{targetId,chatUIType,content,name},needClear} */
        void onLatestMessage(JSONObject obj);

        /** {content,messageUid:"<target>_<uid>"}: the game parses a share's text. */
        void onParseMsgContent(JSONObject obj);

        void onMessageItemClick(JSONObject obj);

        /** {count} */
        void onUnreadMessageCount(JSONObject obj);

        /** {gameUid,serverId} */
        void onPortraitClick(JSONObject obj);

        void onUIChanged(boolean isVisible);
    }

    /** Sets the chat up and logs the current player in; the result comes on the main thread. */
    public static void initIM(Application application, IIMInitCallback initCallback, IMCallback callback) {
        connectProxy.initIM(application, initCallback, callback);
    }

    public static void disconnectIM(boolean disconnect) {
        connectProxy.disconnectIM(disconnect);
    }

    /** The player went offline in the game: the chat closes and logs out. */
    public static void offline(FragmentActivity activity) {
        IMIntentUtil.destroyAllUIFragment(activity);
        disconnectIM(true);
    }

    /** The game's parsed text of a share message (asked for by onParseMsgContent). */
    public static void parseMsgContentCallBack(String target, long messageUid, String html) {
        CallGameProxy.getInstance().parseMsgContentCallBack(target, messageUid, html);
    }

    public static void setShowExpandSwitch(boolean show) {
        IMParameter.getInstance().setShowExpandSwitch(show);
    }

    public static void setAlpha(float alpha) {
        IMParameter.getInstance().setAlpha(alpha);
    }

    public static void setBlurRadius(float radius) {
        IMParameter.getInstance().setBlurRadius(radius);
    }

    /** Whether the settings show the blacklist entry. */
    public static void setShowBlackSwitch(boolean show) {
        SwitchManager.getInstance().setBlackSwitch(show);
    }
}
