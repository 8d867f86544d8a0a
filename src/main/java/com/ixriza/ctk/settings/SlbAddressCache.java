/*
 * Keeps an in-memory index of SLB server addresses, grouped by domain, with a reverse lookup from
 * an IP or a domain to its domain. refresh rebuilds the index from the database and then asks the
 * server for a new list. A non-empty reply is written to the database and the index is rebuilt
 * again from there, so memory follows the stored list. Every read and every rebuild holds the same
 * lock.
 */
package com.ixriza.ctk.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.http.report.RequestBodyBuilder;
import com.ixriza.ctk.model.AddressModel;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SLB服务器的ip列表缓存
 * 按域名分组保存ip，并保存ip到域名的反查表
 */
public class SlbAddressCache {

    private final String TAG = "OneMTCTK_" + SlbAddressCache.class.getSimpleName();

    /**
     * A zero-length array used only as the monitor for every access to the two tables.
     */
    private final byte[] lock = new byte[0];

    /**
     * The getters return these lists directly, so callers share the same list objects as the
     * cache.
     */
    private final HashMap<String, ArrayList<AddressModel>> addressesByDomain = new HashMap<>();

    /**
     * Maps each IP to its domain, and each domain to itself.
     */
    private final HashMap<String, String> domainByIp = new HashMap<>();

    public static SlbAddressCache getInstance() {

        return SlbAddressCache.InstanceHolder.instance;
    }

    private SlbAddressCache() {

    }

    /**
     * 从数据库重建内存中的表，并发送消息到接口，询问服务器的ip段列表
     */
    public void refresh() {

        // Runs first so lookups work from stored data before the server replies.
        rebuildCache();

        //发送消息到接口，询问服务器的ip段列表
        HttpClientManager.getInstance().subscribeOnIo(new AddressRequest(), new AddressListCallback());
    }

    /**
     * 1、从数据库加载SLB的服务器ip和域名表
     * 2、重建内存中的ip表和域名表
     */
    private void rebuildCache() {

        synchronized (lock) {

            ArrayList<AddressModel> list = DatabaseManager.getInstance().loadAddresses();
            // A null or empty database result keeps the previous tables instead of clearing them.
            if (list != null && list.size() > 0) {

                this.addressesByDomain.clear();
                this.domainByIp.clear();

                for (AddressModel addressModel : list) {

                    ArrayList<AddressModel> domainList = this.addressesByDomain.get(addressModel.getDomain());
                    if (domainList == null) {

                        domainList = new ArrayList<>();
                        this.addressesByDomain.put(addressModel.getDomain(), domainList);
                    }

                    domainList.add(addressModel);

                    // A later record with the same IP overwrites the domain stored for it earlier.
                    this.domainByIp.put(addressModel.getIp(), addressModel.getDomain());

                    // 域名也映射到自身，用域名同样可以反查
                    if (!this.domainByIp.containsKey(addressModel.getDomain())) {
                        domainByIp.put(addressModel.getDomain(), addressModel.getDomain());
                    }
                }

                // 打印完整的表
                Logger.logDebug(TAG, "内存中的SLB IP列表为：" + this.addressesByDomain + "\n反查表为：" + this.domainByIp);
            }
        }
    }

    public ArrayList<AddressModel> getAddressesByDomain(String domain) {

        synchronized (lock) {

            // Returns null for an unknown domain.
            return this.addressesByDomain.get(domain);
        }
    }

    public ArrayList<AddressModel> getAddressesByIp(String ip) {

        synchronized (lock) {

            // An unknown IP yields this empty list, unlike getAddressesByDomain, which gives null.
            // Passing a known domain instead of an IP returns that domain's list through the
            // self-mapping.
            ArrayList<AddressModel> result = new ArrayList<>();

            String domain = this.domainByIp.get(ip);
            if (!TextUtils.isEmpty(domain)) {

                result = this.addressesByDomain.get(domain);
            }

            return result;
        }
    }

    private class AddressRequest extends ApiRequest {

        @Override
        public Observable<ApiResponse> request(ReportApi api) {
            return api.postRunSipList(RequestBodyBuilder.buildRequestBody(null, null));
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }
    }

    private class AddressListCallback extends ApiObserver {

        @Override
        public void onSuccess(String response) {

            try {

                JSONObject jsonObject = new JSONObject(response);
                // A missing ip_list makes getJSONArray throw; that is caught below and leaves both
                // the database and the tables untouched.
                JSONArray jsonArray = jsonObject.getJSONArray("ip_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    String arrayStr = jsonArray.toString();

                    Type type = new TypeToken<ArrayList<AddressModel>>() {}.getType();
                    List<AddressModel> list = gson.fromJson(arrayStr, type);
                    // Only a non-empty parsed list is saved. rebuildCache then reloads from the
                    // database instead of using this list directly.
                    if (list != null && list.size() > 0) {

                        Logger.logDebug(TAG, "从接口中获取到的SLB IP列表为：" + list);

                        // 保存到数据库中
                        DatabaseManager.getInstance().saveAddresses((ArrayList<AddressModel>) list);
                        // 更新到内存中
                        rebuildCache();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class InstanceHolder {

        private static final SlbAddressCache instance = new SlbAddressCache();
    }
}
