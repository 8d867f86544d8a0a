/*
 * Forwards Unity billing requests to IxriZaPayment and reports SDK results back through
 * nativeCallbackUnity. u3d_initPayment registers one PurchaseCallback, which carries init,
 * purchase results and business-info requests. Product-list and subscription-status queries each
 * pass their own callback. Product ids are collected by getProductIds, and list results are sent
 * as lists of Gson JSON strings. When the SDK asks for business info, Unity replies through
 * u3d_onBizInfoResponse.
 */
package com.ixriza.sdk.unity.bridge;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.billing.model.SubscriptionInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges Unity billing calls to IxriZaPayment. The results come back asynchronously under codes
 * 1200 to 1204.
 */
public class IxriZaPaymentBridge {

    Object u3d_initPayment(JSONObject jsonObject) {
        try {
            // payChannel defaults to 2 when the key is absent, and u3d_requestSubscriptionStatus
            // uses the same default.
            int payChannel = 2;
            if (jsonObject.has("payChannel")) {
                payChannel = jsonObject.getInt("payChannel");
            }
            // onInit sends isSuccess as a constant true, and this callback has no separate method
            // for an init failure.
            IxriZaPayment.init(payChannel, OneMTSDKUnityBridge.activity, new IxriZaPayment.PurchaseCallback() {
                @Override
                public void onComplete(int state, String purchaseId) {
                    Map<String, Object> args = new HashMap<>(2);
                    args.put("state", state);
                    // The purchase id is sent under the key "message", next to the SDK state code,
                    // as code 1202.
                    args.put("message", purchaseId);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1202, args);
                }

                @Override
                public void onInit() {
                    Map<String, Object> args = new HashMap(1);
                    args.put("isSuccess", true);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1200, args);
                }

                @Override
                public void requestBizInfo() {
                    // An empty map under 1204 asks Unity for business info, and the answer comes
                    // back through u3d_onBizInfoResponse.
                    OneMTSDKUnityBridge.nativeCallbackUnity(1204, new HashMap(0));
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A missing or non-boolean "reviewing" key is swallowed silently, and the SDK is not called.
     */
    Object u3d_setGameReviewing(JSONObject jsonObject) {
        try {
            IxriZaPayment.setGameReviewing(jsonObject.getBoolean("reviewing"));
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Normal and subscription product lists both report through handleGetProductList under code
     * 1201, so Unity gets the same event shape for either request.
     */
    Object u3d_requestProductList(JSONObject jsonObject) {
        try {
            IxriZaPayment.requestProductList(getProductIds(jsonObject), new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> productInfoList) {
                    handleGetProductList(success, productInfoList);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    Object u3d_purchase(JSONObject jsonObject) {
        Type type = new TypeToken<PayInfo>() {
        }.getType();
        // Gson maps the whole argument object onto PayInfo, and with its default mapping any keys
        // that do not match PayInfo's field names are ignored. This call has no try, so a parse
        // error propagates to the caller, unlike in u3d_subscribe.
        PayInfo payInfo = (new Gson()).fromJson(String.valueOf(jsonObject), type);
        IxriZaPayment.purchase(payInfo);
        return null;
    }

    Object u3d_restoreTransaction() {
        IxriZaPayment.restoreTransaction();
        return null;
    }

    Object u3d_onBizInfoResponse(JSONObject jsonObject) {
        try {
            // bizInfo must be a nested JSON object, and it is passed to the SDK re-serialized as a
            // string. A missing or non-object value is logged and dropped.
            JSONObject bizInfo = jsonObject.getJSONObject("bizInfo");
            IxriZaPayment.onBizInfoResponse(bizInfo.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    Object u3d_openSubsProductView() {
        IxriZaPayment.openGooglePlaySubs(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_requestSubscribeProductList(JSONObject jsonObject) {
        try {
            IxriZaPayment.requestSubscriptionProductList(getProductIds(jsonObject), new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> productInfoList) {
                    handleGetProductList(success, productInfoList);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    Object u3d_requestSubscriptionStatus(JSONObject jsonObject) {
        try {
            // The SDK may receive an empty list here, because getProductIds returns an empty list
            // when the input is missing.
            List<String> productIds = getProductIds(jsonObject);
            String gameUserId = null;
            if (jsonObject.has("gameUserId")) {
                gameUserId = jsonObject.getString("gameUserId");
            }
            int payChannel = 2;
            if (jsonObject.has("payChannel")) {
                payChannel = jsonObject.getInt("payChannel");
            }
            IxriZaPayment.requestSubscriptionStatus(productIds, payChannel, new IxriZaPayment.SubscriptionsCallback() {
                @Override
                public void onSubscribedList(boolean success, List<SubscriptionInfo> statusList) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("isSuccess", success);
                    List<String> dataList = new ArrayList<>();
                    if (success && statusList.size() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < statusList.size(); i++) {
                            dataList.add(gson.toJson(statusList.get(i)));
                        }
                        args.put("statusList", dataList);
                    }
                    // statusList is always sent, as a list of Gson JSON strings. It stays empty
                    // when success is false or the SDK returned no entries.
                    args.put("statusList", dataList);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1203, args);
                }
            });

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    Object u3d_subscribe(JSONObject jsonObject) {
        try {
            Type type = new TypeToken<PayInfo>() {
            }.getType();
            PayInfo payInfo = (new Gson()).fromJson(String.valueOf(jsonObject), type);
            IxriZaPayment.subscribe(payInfo);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //-----------------------私有方法-------------------------------------------------------
    private List<String> getProductIds(JSONObject jsonObject) {
        // Builds the id list from "productIds". A missing array gives an empty list, an exception
        // part way through keeps the ids collected so far, and empty strings are skipped. For
        // ["a","","b"] the result is [a, b].
        List<String> productIds = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("productIds");
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getString(i);
                if (!TextUtils.isEmpty(id)) {
                    productIds.add(id);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return productIds;
    }

    /**
     * Each ProductInfo is serialized on its own, so "products" holds JSON strings rather than
     * nested objects. When the request fails or returns no products, "products" is an empty list
     * next to isSuccess.
     */
    private void handleGetProductList(boolean success, List<ProductInfo> productInfoList) {
        Map<String, Object> args = new HashMap<>();
        args.put("isSuccess", success);
        List<String> dataList = new ArrayList<>();
        if (success && productInfoList.size() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < productInfoList.size(); i++) {
                dataList.add(gson.toJson(productInfoList.get(i)));
            }
            args.put("products", dataList);
        }
        args.put("products", dataList);
        OneMTSDKUnityBridge.nativeCallbackUnity(1201, args);
    }
}
