/*
 * Answers Unity's device and tool queries by returning the value from OMTToolKit or AppUtil
 * directly, so each result is synchronous; u3d_platfom returns the constant "android" without
 * consulting the device.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.component.toolkit.OMTToolKit;
import com.ixriza.sdk.component.util.AppUtil;

import org.json.JSONObject;

/**
 * Device and tool queries; all read the activity set by IxriZaUnityActivity, so they need that
 * activity created first.
 */
public class IxriZaToolBridge {

  @SuppressWarnings("unused")
  Object u3d_carrier() {
    return OMTToolKit.getCarrier(OneMTSDKUnityBridge.activity);
  }

  @SuppressWarnings("unused")
  Object u3d_carrierName() {
    return OMTToolKit.getCarrierName(OneMTSDKUnityBridge.activity);
  }

  /**
   * OS version, device model and language are read without passing the activity.
   */
  @SuppressWarnings("unused")
  Object u3d_OSVersion() {
    return OMTToolKit.getOsVersion();
  }

  @SuppressWarnings("unused")
  Object u3d_deviceModel() {
    return OMTToolKit.getDeviceModel();
  }

  @SuppressWarnings("unused")
  Object u3d_deviceLanguage() {
    return OMTToolKit.getDeviceLanguage();
  }

  @SuppressWarnings("unused")
  Object u3d_openAppStore(JSONObject jsonObject) {
    try {
      String url = jsonObject.getString("url");
      AppUtil.goToGooglePlayByLink(OneMTSDKUnityBridge.activity, url);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return true;
  }

  @SuppressWarnings("unused")
  Object u3d_getAvailableMemory(){
    return OMTToolKit.getAvailableMemory(OneMTSDKUnityBridge.activity);
  }

  @SuppressWarnings("unused")
  Object u3d_getUsedMemory(){
    return OMTToolKit.getUsedMemory(OneMTSDKUnityBridge.activity);
  }

  @SuppressWarnings("unused")
  Object u3d_getTotalMemory(){
    return OMTToolKit.getTotalMemory(OneMTSDKUnityBridge.activity);
  }

  @SuppressWarnings("unused")
  Object u3d_platfom(){
    return "android";
  }
}
