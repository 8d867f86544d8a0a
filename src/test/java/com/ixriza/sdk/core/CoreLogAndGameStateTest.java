/*
 * Checks the SDK logger's upload path, the network trace sent when the game goes online, the
 * game-state events and role data. Each test first runs startAndAwaitConfig, so the server config
 * that drives logging and tracing is loaded. Uploaded logs and traces are read back from
 * CoreEndpoints, while logs not yet sent are read straight from the LoggerDao table. The apiLog
 * test puts its own OkHttp client with NetworkAnalysisInterceptor in front of the host server and
 * tells its requests apart by a probe number in the query.
 */
package com.ixriza.sdk.core;


import com.google.gson.JsonObject;
import com.ixriza.host.CoreEndpoints;
import com.google.gson.JsonParser;
import com.ixriza.host.StandInServer;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.gameplayer.GamePlayerRoleManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.eventbus.GameOfflineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;
import com.ixriza.testing.GameHost;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK log upload, the network trace that goes with the game going online, and the game state. */
@RunWith(RobolectricTestRunner.class)
public class CoreLogAndGameStateTest {

    /**
     * A concurrent list, so EventBus can add from a posting thread while the test reads without
     * the two conflicting.
     */
    private final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * These handlers are registered only inside relineOfflineAndFirstRoleGender, so they see just
     * the two events that test causes.
     */
    @Subscribe
    public void onEvent(GameRelineEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(GameOfflineEvent event) {
        events.add(event);
    }

    /**
     * True once any log event the log endpoint received matches.
     */
    private static boolean logged(Predicate<JsonObject> match) {
        return CoreEndpoints.logs().stream().anyMatch(match);
    }

    @Test
    public void errorLogReachesLogServerAtOnce() {
        CoreServerConfigTest.startAndAwaitConfig();
        IxriZaLogger.logError(new IllegalStateException("core-test-boom"));
        assertTrue(GameHost.runUntil(() -> logged(e -> e.get("eventName").getAsString().equals("error")
                && e.getAsJsonObject("eventParams").toString().contains("core-test-boom"))));
    }

    @Test
    public void gameOnlinePingsLoopbackAndReportsIt() {
        CoreServerConfigTest.startAndAwaitConfig();
        // The fifth argument, "1", is what getGamePlayerVipLevel returns afterwards.
        OneMTSDK.gameOnline("Ann", "r1", "s1", "3", "1");
        assertEquals("1", IxriZaCore.getGamePlayerVipLevel());
        assertEquals(IxriZaCore.getAppVersion(), IxriZaCore.getGameVersion());
        assertTrue(GameHost.runUntil(() -> CoreEndpoints.traces().stream().anyMatch(
                t -> t.getAsJsonObject("netTrace").get("serverIp").getAsString().equals("127.0.0.1"))));
    }

    @Test
    public void relineOfflineAndFirstRoleGender() {
        CoreServerConfigTest.startAndAwaitConfig();
        EventBus.getDefault().register(this);
        OneMTSDK.gameReline();
        OneMTSDK.gameOffline();
        EventBus.getDefault().unregister(this);
        // Both events have arrived, in call order, by the time gameOffline returns, since the size
        // is checked at once without waiting.
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof GameRelineEvent && events.get(1) instanceof GameOfflineEvent);

        OneMTSDK.updateGamePlayer("Ann", "r1", "s1", "3", "{\"gender\":1}");
        OneMTSDK.updateGamePlayer("Ann", "r2", "s1", "3", "{\"gender\":2}");
        // Two updates with gender 1 and then 2 leave the first created role's gender at 1.
        assertEquals(1, GamePlayerRoleManager.getFirstCreateRoleGender(IxriZaCore.getApplicationContext()));
    }

    /** The apiLog rows waiting in the log table, by the probe number in their URL. */
    private static Map<String, JsonObject> apiLogs() {
        // Keys come from stripping everything up to "probe=", so ".../client/config?probe=3" gives
        // "3". Collectors.toMap throws on a repeated key, so each probe number must be used only
        // once.
        return LoggerDao.getInstance().queryAll().stream()
                .map(row -> JsonParser.parseString(row.getContent()).getAsJsonObject())
                .filter(e -> e.get("eventName").getAsString().equals("apiLog")
                        && e.getAsJsonObject("eventParams").get("url").getAsString().contains("probe="))
                .collect(Collectors.toMap(e -> e.getAsJsonObject("eventParams").get("url").getAsString()
                        .replaceAll(".*probe=", ""), e -> e.getAsJsonObject("eventParams")));
    }

    /**
     * Each call is executed and its response closed at once, so the interceptor has seen the whole
     * exchange by the time post returns.
     */
    private static void post(OkHttpClient client, String url) {
        try {
            client.newCall(new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute().close();
        } catch (IOException expected) {
            // The closed port's call fails; the interceptor still logs it.
        }
    }

    @Test
    public void apiCallsAreSampledByTheServerConfigRule() {
        CoreServerConfigTest.startAndAwaitConfig();
        // Server config: apiLogRate 1 (one call in two), every "common" path but the network report.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NetworkAnalysisInterceptor()).build();
        String host = "http://127.0.0.1:" + StandInServer.PORT;
        // Probe 1 is the network report path, which the rule leaves out.
        post(client, host + "/v0.1/client/network?probe=1");
        // Probe 2 differs from probes 3 and 4 only by the host name localhost.
        post(client, "http://localhost:" + StandInServer.PORT + "/v0.1/client/config?probe=2");
        post(client, host + "/v0.1/client/config?probe=3");
        post(client, host + "/v0.1/client/config?probe=4");
        post(client, "http://127.0.0.1:1/v0.1/client/config?probe=5");

        // The wait is for the last probe's row, and the full set is read after it.
        assertTrue(GameHost.runUntil(() -> apiLogs().containsKey("5")));
        Map<String, JsonObject> logs = apiLogs();
        // Only probes 3 and 5 are logged, while probe 4, the config call right after 3, is skipped
        // at the one-in-two rate.
        assertEquals("[3, 5]", new java.util.TreeSet<>(logs.keySet()).toString());
        // Probe 3 got HTTP 200, but the reply's INVALID_SIGN makes its row a failure.
        assertEquals("fail INVALID_SIGN 200", logs.get("3").get("rs").getAsString() + " "
                + logs.get("3").get("message").getAsString() + " " + logs.get("3").get("status").getAsString());
        // Probe 5's connection to port 1 fails, and its row carries rs fail with status 400.
        assertEquals("fail 400", logs.get("5").get("rs").getAsString() + " " + logs.get("5").get("status").getAsString());
    }

    @Test
    public void logsWaitForWifiThenGoInOneBatchAtPushCount() throws InterruptedException {
        CoreServerConfigTest.startAndAwaitConfig();
        LoggerDao dao = LoggerDao.getInstance();
        // The working log url is kept so it can be put back after the unreachable one.
        String url = IxriZaLogger.logConfig.url;
        // An error that the log server can't take stays in the table for a later push.
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().url("http://127.0.0.1:1/").infoEnable(true).create());
        // The log url now points at loopback port 1, so this error's upload fails and its row
        // stays in the table.
        IxriZaLogger.logError(new IllegalStateException("core-log-error"));
        assertTrue(GameHost.runUntil(() -> stored("core-log-") == 1));

        // On mobile data the table fills past pushCount and nothing is sent.
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().url(url).infoEnable(true)
                .pushCount((int) dao.getCount() + 2).create());
        // pushCount was set two above the current row count, so with 1 stored row it is 3, and
        // these two info logs bring the table to it.
        IxriZaLogger.logInfo("core-log-a", new HashMap<>());
        IxriZaLogger.logInfo("core-log-b", new HashMap<>());
        assertTrue(GameHost.runUntil(() -> stored("core-log-") == 3));
        // Absence can't be polled for, so the test waits a fixed half second to give any upload
        // time to happen.
        Thread.sleep(500);
        assertFalse(GameHost.server().received().stream().anyMatch(r -> r.body.contains("core-log-")));

        // On Wi-Fi the next log takes the waiting ones along, in one request.
        ConnectivityManager cm = (ConnectivityManager) IxriZaLogger.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The logger's connectivity becomes a connected Wi-Fi network, which lets the next log
        // push the waiting rows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IxriZaLogger.logInfo("core-log-c", new HashMap<>());
        // One request body holding a, b and the earlier error shows the waiting rows went up in a
        // single batch.
        assertTrue(GameHost.runUntil(() -> GameHost.server().received().stream().anyMatch(r -> r.path.equals(CoreEndpoints.LOG_PATH)
                && r.body.contains("core-log-a") && r.body.contains("core-log-b") && r.body.contains("core-log-error"))));
    }

    /**
     * Counts the table rows whose JSON content contains text.
     */
    private static long stored(String text) {
        return LoggerDao.getInstance().queryAll().stream().filter(row -> row.getContent().contains(text)).count();
    }
}
