/*
 * Keeps the server's clock as an offset in seconds from the device clock, written to and read back
 * from SpManager. The report time and the report interval are plain fields that only the single
 * instance holds.
 */
package com.ixriza.im.chat.cache;

/**
 * The server's clock (kept as its offset from this device's) and the report throttle.
 */
public class ServerTimeManager {

    private static final ServerTimeManager INSTANCE = new ServerTimeManager();

    private long lastReportTime;
    private long reportIntervalTime;

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the offset of the server's time (seconds) from the device's. */
    public void setServerTime(long serverSeconds) {
        SpManager.getInstance().putLongApply(SpManager.KEY_DIFF_SERVER_TIME,
                serverSeconds - System.currentTimeMillis() / 1000);
    }

    /** The server's time now, in seconds. */
    public long getTimeStamp() {
        long diff = SpManager.getInstance().getLongValue(SpManager.KEY_DIFF_SERVER_TIME);
        // A stored -1 is read as no offset. Example: a server time of 1000 against a device time
        // of 990 stores 10; when the device later reads 2000, this returns 2010.
        return System.currentTimeMillis() / 1000 + (diff == -1 ? 0 : diff);
    }

    public void setLastReportTime(long time) {
        lastReportTime = time;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public void setSaveReportIntervalTime(long interval) {
        reportIntervalTime = interval;
    }

    public long getReportIntervalTime() {
        return reportIntervalTime;
    }
}
