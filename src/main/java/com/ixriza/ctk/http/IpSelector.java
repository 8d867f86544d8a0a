/*
 * Picks an IP by racing a check request against every address at once. selectFastest starts one
 * PingThread per address, and each thread POSTs to the check endpoint on its IP with the API
 * domain as Host. The first thread to get HTTP 200 with a JSON code of 0 records its address
 * through onPingSucceeded. The calling thread polls every 5 ms until a result exists, all pings
 * have ended, or 1000 polls pass, then marks the race finished and returns the winner or null.
 * finished is never reset, so each instance serves a single race.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.device.ApiConfig;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.http.report.RequestBodyBuilder;
import com.ixriza.ctk.model.AddressModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * IP选择器，获取最快的IP
 * 会遍历整个IP列表，为每个IP发起请求，将最先请求成功
 * 的IP作为选择的结果
 */
class IpSelector {

    private static final String TAG = Logger.tagPrefix + IpSelector.class.getSimpleName();

    /**
     * Volatile because ping threads write these and the polling loop reads them without locking.
     */
    private volatile boolean resultReady; // 结果是否已经准备好
    private volatile boolean finished; // ping 是否已经结束

    private volatile AddressModel fastestAddress; //最快的地址
    /**
     * Appended on the calling thread as each ping starts, and read by the winning thread to
     * interrupt the others.
     */
    private List<Thread> pingThreads = new ArrayList<>();

    private String pingUrl;

    private OkHttpClient client;

    IpSelector() {
        // A separate client with 15-second timeouts and no gzip or failover interceptors, so each
        // ping is one plain attempt.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor2());

        //设置https访问时的主机名校验
        builder.hostnameVerifier(createHostnameVerifier());
        client = builder.build();

        String apiBaseUrl = ApiConfig.getApiBaseUrl();
        // Adds a missing trailing slash so the relative check path joins onto the base URL.
        if (!TextUtils.isEmpty(apiBaseUrl) && !apiBaseUrl.endsWith("/")) {
            apiBaseUrl += "/";
        }
        pingUrl = apiBaseUrl + "apiauth/ixriza.data.report.run.sip/1.0.0/check";
    }

    private static HostnameVerifier createHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (defaultVerifier.verify(hostname, session)) {
                    return true;
                }
                try {
                    String apiHost = new URI(ApiConfig.getApiBaseUrl()).getHost();
                    return !TextUtils.isEmpty(apiHost) && defaultVerifier.verify(apiHost, session);
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    /**
     * 选择最快的IP
     * @param addressModels IP列表
     * @return 选择出来的最快的IP，如果选择失败，返回 null
     */
    AddressModel selectFastest(List<AddressModel> addressModels) {

        // One count per address, counted down in each thread's finally, so zero means every ping
        // has ended. With an empty list the count starts at zero, and the method returns null
        // almost at once.
        CountDownLatch latch = new CountDownLatch(addressModels.size());

        // 启动线程，ping各个IP
        for (AddressModel model : addressModels) {
            PingThread thread = new PingThread(latch, model);
            thread.start();
            pingThreads.add(thread);
        }

        // 1000 polls of 5 ms give a cap of roughly five seconds, which can run longer because
        // sleep may overrun.
        int n = 1000;

        // 当前线程轮询，发现结果后，立即返回，停止睡眠
        // 1000次总计睡眠5s
        while (true) {

            // The latch reaching zero without resultReady means every ping failed, so null is
            // returned without waiting out the cap.
            if (resultReady || n-- <= 0 || latch.getCount() <= 0) {
                break;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //终止ping
        stopPinging();

        return fastestAddress;
    }

    private synchronized void stopPinging() {
        // Once this is set, late successes are ignored and cannot change the returned value; pings
        // still running are not stopped here.
        finished = true;
    }

    /**
     * Synchronized with stopPinging so checking and setting finished happen atomically: of two
     * pings succeeding together only the first records its address, and none can record after
     * selectFastest has given up.
     */
    private synchronized void onPingSucceeded(AddressModel address) {
        if (finished) {
            return;
        }

        finished = true;
        Logger.logDebug(TAG, "ping 结束，选择的IP为：" + address);
        fastestAddress = address;

        // In debug builds the other pings are left to run to completion and log their outcome.
        if (!CTKLibrary.getInstance().isDebug()) {
            //终止所有其他线程
            try {
                for (Thread thread : pingThreads) {
                    if (thread != Thread.currentThread()) {
                        // The current thread is skipped because it is the winner, still inside
                        // this method.
                        thread.interrupt();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set last, after fastestAddress, so the polling loop never sees the result as ready
        // before the address is stored.
        resultReady = true;
    }

    private class PingThread extends  Thread {
        private AddressModel address;
        private CountDownLatch latch;

        public PingThread(CountDownLatch latch, AddressModel address) {
            this.latch = latch;
            this.address = address;
        }

        @Override
        public void run() {

            Response response = null;

            try {
                URI uri = new URI(pingUrl);
                // Replaces the '//' plus domain text with '//' plus this IP, leaving the scheme,
                // any port and the path intact.
                String pingUrl_ip = pingUrl.replace("//" + uri.getHost(), "//" + address.getIp());
                Logger.logDebug(TAG, "开始ping " + pingUrl_ip);

                String hostname = "";
                try {
                    String apiBaseUrl = ApiConfig.getApiBaseUrl();
                    hostname = new URI(apiBaseUrl).getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The ping body is built by RequestBodyBuilder from null arguments.
                RequestBody body = RequestBodyBuilder.buildRequestBody(null, null);
                Request.Builder builder = new Request.Builder().url(pingUrl_ip).post(body);
                if (!TextUtils.isEmpty(hostname)) {
                    builder.removeHeader("Host").addHeader("Host", hostname);
                }
                Request request = builder.build();

                response = client.newCall(request).execute();

                // ping返回的code必须是 200
                int code = response.code();
                // Success needs both HTTP 200 and a JSON code of 0; a missing code field or a
                // non-JSON body throws and counts as a failed ping.
                if (code == 200) {

                    String content = response.body().string();

                    boolean isSuccess = false;
                    JSONObject jsonObject = new JSONObject(content);
                    int apiCode = jsonObject.getInt("code");
                    if (apiCode == 0) {
                        isSuccess = true;
                    }

                    if (isSuccess) {
                        onPingSucceeded(address);
                        Logger.logDebug(TAG, "ping " + pingUrl_ip + " 结束，http code 200");
                    } else {
                        Logger.logDebug(TAG, "ping " + pingUrl_ip + " 结束，http code 200，但业务接口返回的code不是0");
                    }
                } else {
                    Logger.logDebug(TAG, "ping " + pingUrl_ip + " 结束，http code " + code);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counted down in finally so the latch reaches zero even when the URL, network or
                // JSON step throws.
                latch.countDown();

                if (response != null) {
                    try {
                        // Closing the body releases the connection; on the 200 path string() has
                        // already consumed it.
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
