/*
 * Process-wide registry that maps a channel name to its device-info provider, and also holds one
 * partner name string. Providers are stored with registerChannelDeviceInfoInstance and looked up
 * by the same key; a lookup for an unregistered channel returns null.
 */
package com.ixriza.sdk.report.base;

import java.util.concurrent.ConcurrentHashMap;

public class ReportChannelDeviceInfoManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so registering with a null channel or
     * instance throws, and a null lookup key throws as well.
     */
    private ConcurrentHashMap<String, IReportChannelDeviceInfoInstance> channelMap;
    private String partnerName = "";

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static class InstanceHolder {
        private final static ReportChannelDeviceInfoManager instance = new ReportChannelDeviceInfoManager();
    }

    private ReportChannelDeviceInfoManager() {
        channelMap = new ConcurrentHashMap<>();
    }

    public static ReportChannelDeviceInfoManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerChannelDeviceInfoInstance(String channel, IReportChannelDeviceInfoInstance instance) {
        channelMap.put(channel, instance);
    }

    public IReportChannelDeviceInfoInstance getChannelDeviceInfoInstance(String channel) {
        return channelMap.get(channel);
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
}
