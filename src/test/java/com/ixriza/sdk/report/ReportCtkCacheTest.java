/*
 * Checks that reports the CTK library holds back are sent later. A free event stored under the
 * server's policy and a startup report whose sends failed both wait in the database until a tick
 * sends them. The game starts once for the whole test. Each assertion polls with GameHost.runUntil
 * until the library's background work catches up.
 */
package com.ixriza.sdk.report;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.report.ReportManager2;
import com.ixriza.ctk.settings.ConfigManager;
import com.ixriza.host.ReportEndpoints;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The CTK library's cache and resend rules; the library starts once a process. */
@RunWith(RobolectricTestRunner.class)
public class ReportCtkCacheTest {

    /** The map_open events the CTK server got (the library also sends its own failures as events). */
    private static long mapOpenEvents() {
        // Counts only rows whose what is map_open, so the library's own failure events sent to the
        // same endpoint don't change the count.
        return ReportEndpoints.ctkEvents("event").stream().filter(e -> "map_open".equals(e.get("what").getAsString())).count();
    }

    /**
     * Under the server's batch policy a free event is stored, not sent; a live startup report that
     * fails on the network is kept in the log table. The next tick sends both and empties the cache.
     */
    @Test
    public void storedEventsAreSentOnTheNextTick() throws Exception {
        ReportEndpoints.reset();
        // Set before the game starts, so the policy the library reads at startup is 2; the next
        // assertion waits until ConfigManager reports it.
        ReportEndpoints.policy = 2;
        // No SLB addresses: two tries on the domain, no failover.
        ReportEndpoints.ipList = new JsonArray();
        // Both tries on the startup path fail, so with an empty IP list the startup report ends up
        // in the database.
        ReportEndpoints.failNext("log/1.0.0/startup", 2);
        GameHost.startGame();
        assertTrue(GameHost.runUntil(() -> ConfigManager.getInstance().getPolicy() == 2
                && DatabaseManager.getInstance().countEventsWithWhat("startup") == 1));
        OneMTSDKUnityBridge.call("IxriZaEventReportBridge", "OMTReportEvent", "{\"eventName\":\"map_open\",\"parameters\":\"{}\"}");
        // One stored row, the map_open event; the startup row is counted separately by its what.
        assertTrue(GameHost.runUntil(() -> DatabaseManager.getInstance().getEventCount() == 1));
        assertEquals(0, mapOpenEvents());

        // An SDK screen shown and closed over the game leaves the app in the foreground.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The tick below runs with the library in the foreground.
        assertFalse(CTKLibrary.getInstance().isOnBackground());
        // Called directly rather than waiting for the library's own timer.
        ReportManager2.getInstance().onTick();
        // Passes only when both reports have reached the server and both the event count and the
        // startup rows are back to zero.
        assertTrue(GameHost.runUntil(() -> mapOpenEvents() == 1
                && ReportEndpoints.ctkEvents("startup").size() == 1
                && DatabaseManager.getInstance().getEventCount() == 0
                && DatabaseManager.getInstance().countEventsWithWhat("startup") == 0));
    }
}
