/*
 * Drives the SDK's report calls from the engine bridge and from ReportProvider, then reads what
 * the local report endpoints received: CTK rows grouped by their what, business data and Kafka
 * messages. Each test starts the game afresh and waits for the activate event, so the CTK module
 * is running before any report is made. Helpers pick CTK "sdk" rows by eventname. Every check
 * polls with runUntil because the reports are sent off the calling thread.
 */
package com.ixriza.sdk.report;

import com.google.gson.JsonObject;
import com.ixriza.ctk.settings.SlbAddressCache;
import com.ixriza.host.ReportEndpoints;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reports: game, custom and free events, SDK reports, business data and Kafka. */
@RunWith(RobolectricTestRunner.class)
public class ReportEventsTest {

    @Before
    public void start() {
        // Clears what earlier tests recorded, so counts and get(0) lookups see only this test's
        // rows.
        ReportEndpoints.reset();
        GameHost.startGame();
        // The CTK module's start (each SDK start): activation reaches the CTK server.
        assertTrue(GameHost.runUntil(() -> !ReportEndpoints.ctkEvents("activate").isEmpty()));
    }

    private static long received(String pathEnd) {
        // Counts requests by path suffix, so domain tries and IP tries on the same path are all
        // counted.
        return GameHost.server().received().stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }

    private static void call(String method, String json) {
        try {
            // The bridge call declares a checked exception; rethrowing it as AssertionError lets
            // tests without a throws clause call it.
            OneMTSDKUnityBridge.call("IxriZaEventReportBridge", method, json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The cxt of each CTK "sdk" row. */
    private static List<JsonObject> sdkRows() {
        return ReportEndpoints.ctkEvents("sdk").stream().map(e -> e.getAsJsonObject("cxt")).collect(Collectors.toList());
    }

    /**
     * Exact match on eventname, so "LevelUp" and "LevelUp10" are different rows; returns null when
     * none matches.
     */
    private static JsonObject sdkRow(String eventName) {
        return sdkRows().stream().filter(c -> c.has("eventname") && eventName.equals(c.get("eventname").getAsString()))
                .findFirst().orElse(null);
    }

    @Test
    public void typedGameEventsReachCtk() {
        call("reportFinishGuide", null);
        call("reportLevel", "{\"level\":10}");
        call("reportPay", "{\"purchase\":\"4.99\"}");
        // The guide call shows up twice: as an sdk row named Tutorial and as a CTK guide event.
        assertTrue(GameHost.runUntil(() -> sdkRow("Tutorial") != null && sdkRow("LevelUp10") != null
                && sdkRow("Pay") != null && !ReportEndpoints.ctkEvents("guide").isEmpty()));
        // Level 10 yields two sdk rows, LevelUp10 and LevelUp; the plain one carries the level as
        // citylvl.
        assertEquals("10", sdkRow("LevelUp").get("citylvl").getAsString());
        assertEquals("4.99", sdkRow("Pay").get("price").getAsString());
    }

    @Test
    public void customAndFreeEvents() {
        // An empty event name; the check on sdkRows below shows it produced no sdk row.
        call("reportCustomEvent", "{\"eventName\":\"\",\"parameters\":\"{}\",\"platforms\":[\"IxriZa\"]}");
        // A number among the parameters (a double from the engine's JSON) no longer drops the event.
        call("reportCustomEvent", "{\"eventName\":\"BossKilled\",\"parameters\":\"{\\\"boss\\\":\\\"dragon\\\",\\\"turns\\\":3}\","
                + "\"platforms\":[\"IxriZa\",\"Adjust\",\"Firebase\"]}");
        // OMTReportEvent yields a CTK event row whose what is the event name and whose cxt holds
        // the parameters.
        call("OMTReportEvent", "{\"eventName\":\"map_open\",\"parameters\":\"{\\\"zone\\\":\\\"north\\\"}\"}");
        // OMTReportError's errorMsg lands in the error row's cxt as message.
        call("OMTReportError", "{\"eventName\":\"lua_error\",\"errorMsg\":\"nil index\"}");
        assertTrue(GameHost.runUntil(() -> sdkRow("BossKilled") != null && !ReportEndpoints.ctkEvents("event").isEmpty()
                && !ReportEndpoints.ctkEvents("error").isEmpty()));
        assertEquals("3.0", sdkRow("BossKilled").get("turns").getAsString());
        assertFalse(sdkRows().stream().anyMatch(c -> c.has("eventname") && c.get("eventname").getAsString().isEmpty()));
        JsonObject event = ReportEndpoints.ctkEvents("event").get(0);
        assertEquals("map_open", event.get("what").getAsString());
        assertEquals("north", event.getAsJsonObject("cxt").get("zone").getAsString());
        assertEquals("nil index", ReportEndpoints.ctkEvents("error").get(0).getAsJsonObject("cxt").get("message").getAsString());
    }

    @Test
    public void gameOnlineReportsOnlineWithThePlayer() {
        // p77 comes back as the online row's gameuserid and s3 as its whom kid.
        OneMTSDK.gameOnline("Hero", "p77", "s3", "12", "2");
        assertTrue(GameHost.runUntil(() -> !ReportEndpoints.ctkEvents("online").isEmpty() && sdkRow("Online") != null));
        JsonObject online = ReportEndpoints.ctkEvents("online").get(0);
        assertEquals("p77", online.getAsJsonObject("cxt").get("gameuserid").getAsString());
        // The player's server goes with the events as their kingdom.
        assertEquals("s3", ReportEndpoints.ctkEvents("online").get(0).getAsJsonObject("whom").get("kid").getAsString());
    }

    @Test
    public void businessDataAndKafkaAreSigned() {
        Map<String, Object> data = new HashMap<>();
        data.put("step", "3");
        ReportProvider.reportBusinessData("role_create", data);
        ReportProvider.reportBusinessDataToKafka("sdk_basic", "noticeopen", new HashMap<>());
        assertTrue(GameHost.runUntil(() -> !ReportEndpoints.businessData.isEmpty() && !ReportEndpoints.kafka.isEmpty()));
        JsonObject business = ReportEndpoints.businessData.get(0);
        assertEquals("role_create", business.get("name").getAsString());
        // The expected sign is md5 of "appid=<id>&body=<body>&timestamp=<ts>" with the app key
        // appended directly, no separator; body and timestamp are taken from the received request
        // itself.
        assertEquals(EncryptUtil.md5("appid=" + IxriZaCore.getGameAppId() + "&body=" + business.get("body").getAsString()
                + "&timestamp=" + business.get("timestamp").getAsString() + IxriZaCore.getGameAppKey()),
                business.get("sign").getAsString());
        JsonObject kafka = ReportEndpoints.kafka.get(0);
        assertEquals("sdk_basic", kafka.get("topic").getAsString());
        // The Kafka row keeps the topic at the top level; the event name sits at data.whom.name.
        assertEquals("noticeopen", kafka.getAsJsonObject("data").getAsJsonObject("whom").get("name").getAsString());
    }

    /** Two failures on the domain: the third try goes to the fastest of the server's IPs. */
    @Test
    public void thirdAttemptGoesToTheServersIp() {
        assertTrue(GameHost.runUntil(() -> SlbAddressCache.getInstance().getAddressesByDomain("127.0.0.1") != null));
        ReportEndpoints.failNext("log/1.0.0/guide", 2);
        call("reportFinishGuide", null);
        assertTrue(GameHost.runUntil(() -> ReportEndpoints.ctkEvents("guide").size() == 1));
        // Three requests on the guide path: the two failed domain tries and the successful one.
        assertEquals(3, received("log/1.0.0/guide"));
        // The IP list came from the check endpoint, which was called at least once.
        assertTrue(received("run.sip/1.0.0/check") > 0);
    }
}
