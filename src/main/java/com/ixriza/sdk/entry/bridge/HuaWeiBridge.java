/*
 * Routes HuaWei login, bind, register and activity-result forwarding to the HuaWeiManager
 * singleton. Every Throwable is caught, so failures reach only the console or IxriZaLogger. Login,
 * bind and register report their outcome solely through the UserApiActionCallback. If the call
 * itself throws, this bridge does not invoke that callback.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.huawei.HuaWeiManager;

// Calls into the optional HuaWei module; a missing module is tolerated.
public class HuaWeiBridge {
    public static void loginWithHuaWei2(Activity activity, UserApiActionCallback callback) {
        try {
            HuaWeiManager.getInstance().loginWithHuaWei(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * forceBindToThisUserAccount is forwarded unchanged; this class does not interpret it.
     */
    public static void bindWithHuaWei2(Activity activity,boolean forceBindToThisUserAccount,UserApiActionCallback callback){
        try {
            HuaWeiManager.getInstance().bindWithHuaWei(activity, forceBindToThisUserAccount, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void registerWithHuaWei2(Activity activity,UserApiActionCallback callback){
        try {
            HuaWeiManager.getInstance().registerWithHuaWei(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Hosting activities pass their onActivityResult arguments here. This bridge does no
     * request-code filtering, so all results reach HuaWeiManager.
     */
    public static void forwardActivityResult(int requestCode,int resultCode,Intent data){
        try {
            HuaWeiManager.getInstance().onActivityResult(requestCode,resultCode,data);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
