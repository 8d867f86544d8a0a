/*
 * Sends one user setting, given as an int type and an int status, through a signed post and
 * returns the server's raw answer body. Success delivers the URL-decoded body string without
 * parsing it. Failures keep the same split between onFailure and onServerFailure that the
 * transport reported, unlike the other APIs here that fold server failures into onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserSettingApi {
    public static void updateUserSetting(Context context, int type, int status, final Callback callback){
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("status", status);
        String paraString = RequestMapFactory.genMap(context, map);
        OKHttpHelper.post(ApiConstants.API_UPDATE_USER_SETTING, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                // decodeData stays null only when UTF-8 decoding throws; an empty body yields "".
                // The result's success flag is not checked, so any answer the transport counted as
                // a success reaches onSuccess whatever its return code.
                String decodeData = null;
                try {
                    String rspData = httpResult.getRspData();
                    if (TextUtils.isEmpty(rspData)) {
                        decodeData = "";
                    } else {
                        decodeData = URLDecoder.decode(rspData, "UTF-8");
                    }
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                if(IMLogUtil.DEBUG){
                    Log.e("OneMTIM","OneMTIM:rspData="+decodeData);
                }
                if(callback != null){
                    callback.onSuccess(decodeData);
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if(IMLogUtil.DEBUG){
                    Log.e("OneMTIM","onFailure:code="+errorCode+"&message="+message);
                }
                if(callback != null){
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onServerFailure(String errorCode, String errorMessage) {
                if(IMLogUtil.DEBUG){
                    Log.e("OneMTIM","onServerFailure:code="+errorCode+"&message="+errorMessage);
                }
                if(callback != null){
                    callback.onServerFailure(errorCode, errorMessage);
                }
            }
        });
    }
}
