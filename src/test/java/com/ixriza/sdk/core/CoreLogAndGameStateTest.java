package com.ixriza.sdk.core;


import com.google.gson.JsonObject;
import com.ixriza.host.CoreEndpoints;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.gameplayer.GamePlayerRoleManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.eventbus.GameOfflineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;
import com.ixriza.testing.GameHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SDK log upload, the network trace that goes with the game going online, and the game state. */
@RunWith(RobolectricTestRunner.class)
public class CoreLogAndGameStateTest {

    private final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(GameRelineEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(GameOfflineEvent event) {
        events.add(event);
    }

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
        OneMTSDK.gameOnline("Ann", "r1", "s1", "3", "1");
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
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof GameRelineEvent && events.get(1) instanceof GameOfflineEvent);

        OneMTSDK.updateGamePlayer("Ann", "r1", "s1", "3", "{\"gender\":1}");
        OneMTSDK.updateGamePlayer("Ann", "r2", "s1", "3", "{\"gender\":2}");
        assertEquals(1, GamePlayerRoleManager.getFirstCreateRoleGender(IxriZaCore.getApplicationContext()));
    }
}
