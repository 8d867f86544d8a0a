/*
 * Reads no request body. Verify and subscription calls always get the same reply, built from the
 * static fields, and the pay page's POST answers payStatus for any order, so a test steers the
 * outcome by setting those fields beforehand.
 */
package com.ixriza.host;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's own billing server (iap/*), which can't be had and is not rebuilt: it
 * verifies no receipt (the client's bodies are AES-encrypted by a native library that is absent),
 * so it answers unpaid unless a test's own call sets the answer:
 * - POST /iap/verify and /iap/subscription: envelope rtnCode verifyRtnCode ("SUCCESS"), rspData
 *   {"status": verifyStatus}; 0 (unpaid, not to be consumed) by default. 1/2/4 let the client
 *   consume; 3 with a failed rtnCode (e.g. SYSTEM_ERROR) is the server's verify timeout.
 * - POST /iap/subQuery: rspData = subscriptions, a JSON array; "[]" (none) by default.
 * - POST /v1/kafka/report (billing telemetry, topic sdk_pay): see ReportEndpoints.
 * - the H5 pay page (the "pay_web" host, "/" here): GET serves the store page; POST takes an order
 *   (reqdata userId, goodId, goodName, amount, currency) and answers rspData {"status": payStatus},
 *   0 (unpaid) by default; 1 is paid.
 * Every request is kept by the server (StandInServer.received()).
 */
public final class BillingEndpoints {

    /** The status /iap/verify and /iap/subscription answer (0: unpaid). */
    public static volatile int verifyStatus = 0;
    /** The rtnCode of their envelope. */
    public static volatile String verifyRtnCode = "SUCCESS";
    /** The JSON array /iap/subQuery answers. */
    public static volatile String subscriptions = "[]";
    /** The status the H5 pay page answers for an order (0: unpaid). */
    public static volatile int payStatus = 0;

    private BillingEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("/iap/verify", request -> verifyReply());
        server.handle("/iap/subscription", request -> verifyReply());
        server.handle("/iap/subQuery", request -> StandInServer.sdkReply(subscriptions));
        server.handle("/", request -> "POST".equals(request.method)
                ? StandInServer.sdkReply("{\"status\":" + payStatus + "}")
                : "<html><body><p>Store: nothing on sale (stand-in)</p></body></html>");
    }

    private static String verifyReply() {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", verifyRtnCode);
        reply.addProperty("rtnMsg", "");
        reply.addProperty("rspData", URLEncoder.encode("{\"status\":" + verifyStatus + "}", StandardCharsets.UTF_8));
        return reply.toString();
    }
}
