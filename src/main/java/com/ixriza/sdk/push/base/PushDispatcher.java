/*
 * Routes a push's custom action to one handler. Actions in PushUtil's social list are posted on
 * the default EventBus as a PushHandleEvent. The IM action goes to the IM provider that
 * ARouterUtil looks up. Any other action is parsed into a map and passed to PushManager's
 * registered callback.
 */
package com.ixriza.sdk.push.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.IMProviderService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class PushDispatcher {

    static void dispatch(PushInfo.CustomInfo info) {
        if (PushUtil.isSocialAction(info.getAction())) {
            EventBus.getDefault().post(new PushHandleEvent(info.getAction(), info.getData()));
        } else if (PushUtil.isIMAction(info.getAction())) {
            IMProviderService imProvider = ARouterUtil.navigation(IMProviderService.class);
            // When no IM provider can be resolved, IM pushes are dropped without any notice.
            if (imProvider != null) {
                imProvider.push(info.getData());
            }
        } else {
            PushCallback pushCallback = PushManager.getInstance().getPushCallback();
            if (pushCallback != null) {
                // The data must be a JSON object. Gson stores JSON numbers as Double in an
                // Object-typed map, and a non-object payload throws out of dispatch.
                Map<String, Object> map = new Gson().fromJson(info.getData(), new TypeToken<Map<String, Object>>() {
                }.getType());
                pushCallback.onHandlePush(info.getAction(), map);
            }
        }
    }
}
