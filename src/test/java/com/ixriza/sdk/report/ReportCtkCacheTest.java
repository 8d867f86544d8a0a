package com.ixriza.sdk.report;

import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.report.ReportManager2;
import com.ixriza.ctk.settings.ConfigManager;
import com.ixriza.host.ReportEndpoints;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The CTK library's cache, resend and IP failover rules (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ReportCtkCacheTest {

    @Before
    public void reset() {
        ReportEndpoints.reset();
    }

    private static long received(String pathEnd) {
        return GameHost.server().received().stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }

    /**
     * Under the server's batch policy a free event is stored, not sent; a live startup report that
     * fails on the network is kept in the log table. The next tick sends both and empties the cache.
     */
    @Test
    public void storedEventsAreSentOnTheNextTick() throws Exception {
        ReportEndpoints.policy = 2;
        ReportEndpoints.failNext("log/1.0.0/startup", 3);
        GameHost.startGame();
        assertTrue(GameHost.runUntil(() -> ConfigManager.getInstance().getPolicy() == 2
                && DatabaseManager.getInstance().countEventsWithWhat("startup") == 1));
        OneMTSDKUnityBridge.call("IxriZaEventReportBridge", "OMTReportEvent", "{\"eventName\":\"map_open\",\"parameters\":\"{}\"}");
        assertTrue(GameHost.runUntil(() -> DatabaseManager.getInstance().getEventCount() == 1));
        assertEquals(0, received("log/1.0.0/event"));

        ReportManager2.getInstance().onTick();
        assertTrue(GameHost.runUntil(() -> ReportEndpoints.ctkEvents("event").size() == 1
                && ReportEndpoints.ctkEvents("startup").size() == 1
                && DatabaseManager.getInstance().getEventCount() == 0
                && DatabaseManager.getInstance().countEventsWithWhat("startup") == 0));
    }

    /** Two failures on the domain: the third try goes to the fastest of the server's IPs. */
    @Test
    public void thirdAttemptGoesToTheServersIp() throws Exception {
        GameHost.startGame();
        assertTrue(GameHost.runUntil(() -> received("run.sip/1.0.0/list") > 0 && !ReportEndpoints.ctkEvents("activate").isEmpty()));
        ReportEndpoints.failNext("log/1.0.0/guide", 2);
        OneMTSDKUnityBridge.call("IxriZaEventReportBridge", "reportFinishGuide", null);
        assertTrue(GameHost.runUntil(() -> ReportEndpoints.ctkEvents("guide").size() == 1));
        assertEquals(3, received("log/1.0.0/guide"));
        assertTrue(received("run.sip/1.0.0/check") > 0);
    }
}
