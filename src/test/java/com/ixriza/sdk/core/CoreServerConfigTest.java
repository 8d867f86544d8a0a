/*
 * Tests ServerConfigManager's fetch of the server config from the host server in three cases. At
 * start the config is loaded and cached. When the request's sign is refused, the old config is
 * kept. When the main host fails, the call moves to the host's retryUrl. The server's stored
 * config and its updateTime are the reference, and a loaded updateTime equal to the server's shows
 * the SDK took that answer. Other core tests use startAndAwaitConfig when they need the config in
 * place.
 */
package com.ixriza.sdk.core;

import com.google.gson.JsonObject;
import com.ixriza.host.StandInServer;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;
import com.ixriza.testing.GameHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Server config: the signed request at start, its cache, a refused sign, the retry host. */
@RunWith(RobolectricTestRunner.class)
public class CoreServerConfigTest {

    private static final String CONFIG_PATH = "/v0.1/client/config";

    /**
     * Atomic, since the event may be delivered on a thread other than the test's.
     */
    private final AtomicInteger configEvents = new AtomicInteger();

    @Subscribe
    public void onEvent(ServerConfigEvent event) {
        configEvents.incrementAndGet();
    }

    private static long loadedUpdateTime() {
        return ServerConfigManager.getInstance().getServerConfig().getUpdateTime();
    }

    /**
     * The updateTime of the config the server holds now.
     */
    private static long keptUpdateTime() {
        return GameHost.server().serverConfig().get("updateTime").getAsLong();
    }

    /** Starts the game and waits for the config request of this start to be answered. */
    static void startAndAwaitConfig() {
        // The count is taken before the start, so the wait needs a request beyond those already
        // received.
        long before = configRequests();
        GameHost.startGame();
        // Both conditions are needed: a new request, and a loaded config that has caught up with
        // the server's updateTime.
        assertTrue(GameHost.runUntil(() -> configRequests() > before && loadedUpdateTime() == keptUpdateTime()));
    }

    private static long configRequests() {
        return GameHost.server().received().stream().filter(r -> r.path.equals(CONFIG_PATH)).count();
    }

    @Test
    public void startFetchesSignedConfigAndCachesIt() {
        startAndAwaitConfig();
        assertEquals(Collections.singletonList("127.0.0.1"),
                ServerConfigManager.getInstance().getServerConfig().getNetIpList());
        assertTrue(ServerConfigManager.getInstance().getServerConfigJsonStr().contains("\"netIpList\""));
    }

    @Test
    public void refusedSignKeepsConfigAndStillTellsListeners() {
        startAndAwaitConfig();
        JsonObject newer = GameHost.server().serverConfig();
        // The server now offers a config one step newer, so updateTime 100 becomes 101 and loading
        // it would show.
        newer.addProperty("updateTime", keptUpdateTime() + 1);
        GameHost.server().setServerConfig(newer);
        EventBus.getDefault().register(this);
        // A wrong app key makes the server refuse the request's sign.
        IxriZaCore.setGameAppToken(IxriZaCore.getGameAppId(), "not-the-app-key");

        ServerConfigManager.getInstance().requestServerConfig();

        assertTrue(GameHost.runUntil(() -> configEvents.get() > 0));
        // The loaded updateTime is still the old one, newer minus 1, although the event fired.
        assertEquals(newer.get("updateTime").getAsLong() - 1, loadedUpdateTime());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void failedCallIsRetriedOnTheRetryHost() {
        startAndAwaitConfig();
        StandInServer server = GameHost.server();
        AtomicBoolean failed = new AtomicBoolean();
        server.handle(CONFIG_PATH, request -> {
            // compareAndSet lets only the first call throw, and later calls on the main host get a
            // normal answer.
            if (failed.compareAndSet(false, true)) {
                throw new IOException("main host down");
            }
            return StandInServer.sdkReply(server.serverConfig().toString());
        });
        JsonObject newer = server.serverConfig();
        newer.addProperty("updateTime", keptUpdateTime() + 5);
        // The retry path is the main path under "/retry", matching the retryUrl built below, and
        // it answers with updateTime raised by 5.
        server.handle("/retry" + CONFIG_PATH, request -> StandInServer.sdkReply(newer.toString()));
        SDKConfig.UrlHostConfig host = new SDKConfig.UrlHostConfig();
        host.name = "sdkCommon";
        host.url = SdkHttpUrlManager.getBaseUrl("sdkCommon");
        // retryUrl is the base url with "retry/" added, so a config call on it lands at "/retry" +
        // CONFIG_PATH.
        host.retryUrl = host.url + "retry/";
        // init is given this single host config, so the next sdkCommon call has the retryUrl to
        // fall back on.
        SdkHttpUrlManager.init(Collections.singletonList(host));

        ServerConfigManager.getInstance().requestServerConfig();

        assertTrue(GameHost.runUntil(() -> loadedUpdateTime() == newer.get("updateTime").getAsLong()));
        // failed being set shows the main host was tried and failed before the retry.
        assertTrue(failed.get());
    }
}
