/*
 * Shows and hides the policy terms screen for Unity, posting both SDK calls to the main thread
 * through a Handler on the main Looper. Each method returns null before the posted work runs. The
 * user's choice arrives later under callback id 800 as a boolean "isAgree".
 */
package com.ixriza.sdk.unity.bridge;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.terms.IxriZaTerms;
import com.ixriza.sdk.terms.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class IxriZaTermsBridge {

  @SuppressWarnings("unused")
  Object u3d_showPolicyTerms(){

    // Both methods post to the same main-thread queue, so a hide posted after a show runs after
    // it.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {

        IxriZaTerms.showPolicyTerms(OneMTSDKUnityBridge.activity, new ResultCallback() {
          @Override
          public void onAccept() {
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("isAgree", true);
            OneMTSDKUnityBridge.nativeCallbackUnity(
              800,
              map);
          }

          @Override
          public void onRefuse() {
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("isAgree", false);
            OneMTSDKUnityBridge.nativeCallbackUnity(
              800,
              map);
          }
        });
      }
    });


    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_hidePolicyTerms(){
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        IxriZaTerms.hidePolicyTerms();
      }
    });
    return null;
  }
}
