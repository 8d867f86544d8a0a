/*
 * Builds the Retrofit clients for billing calls and for event reports. createBillingService takes
 * a base URL from the first of three sources that gives one: the URL manager, then the SDK
 * config's host list, then a fixed host for the current HTTP environment. It registers that URL
 * for monitoring, then builds the client on the caller's OkHttpClient with a Gson converter and an
 * RxJava2 call adapter. It throws IllegalArgumentException if no application is set yet.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiServiceFactory {

  /**
   * Compared with each host entry's name in loadBillingBaseUrl.
   */
  private static final String SERVICE_NAME = "billing";

  static BillingApiService createBillingService(OkHttpClient client) {
    String baseUrl = SdkHttpUrlManager.getBaseUrl("billing");
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = loadBillingBaseUrl();
    }
    // Only reached when both lookups gave null or empty. BETA maps to DEV_HOST, DEBUG maps to
    // DEBUG_HOST, and any other environment maps to PROD_HOST.
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = BillingApi.PROD_HOST;
      if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
        baseUrl = BillingApi.DEV_HOST;
      } else if (IxriZaCore.getHttpEnvironment() == com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment.DEBUG) {
        baseUrl = BillingApi.DEBUG_HOST;
      }
    }
    // The chosen URL is registered under the "pay" key, not "billing".
    SdkHttpUrlManager.setMonitorUrl("pay", baseUrl);
    if (IxriZaCore.getApplication() == null) {
      throw new IllegalArgumentException("需要在SDK初始化完成后调用");
    }
    // Dates use "HH", the 24-hour clock, so 13:05 and 01:05 are written apart.
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson));
    retrofitBuilder.client(client).baseUrl(baseUrl);
    Retrofit retrofit = retrofitBuilder.build();
    return retrofit.create(BillingApiService.class);
  }

  /**
   * Returns the environment-matching URL of the host entry named "billing". The loop does not stop
   * at a match, so if two entries share that name, the later one wins. Any exception, such as a
   * null config, is printed, and the URL found so far (often "") is returned.
   */
  private static String loadBillingBaseUrl() {
    String url = "";
    try {
      SDKConfig config = SDKConfigManager.getSDKConfig();
      List<SDKConfig.UrlHostConfig> configs = config.urlHosts;
      if (configs != null) {
        for (SDKConfig.UrlHostConfig urlHostConfig : configs) {
          if (TextUtils.equals(urlHostConfig.name, SERVICE_NAME)) {
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
              url = urlHostConfig.betaUrl;
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
              url = urlHostConfig.debugUrl;
            } else {
              url = urlHostConfig.url;
            }

          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * There is no fallback here: it uses whatever base URL is registered as "kafkaReport".
   */
  static BillingReportService createReportService() {
    String url = SdkHttpUrlManager.getBaseUrl("kafkaReport");
    return IxriZaHttp.getApiService(url, BillingReportService.class);
  }

}
