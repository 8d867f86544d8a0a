/*
 * An eager singleton that asks Adjust for its adid on every call and keeps no copy.
 */
package com.ixriza.sdk.report.adjust;

import com.adjust.sdk.Adjust;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;

/**
 * The Adjust device id (adid) for reports that name the partner's device.
 */
public class DeviceInfoProvider implements IReportChannelDeviceInfoInstance {

    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    /**
     * The private constructor leaves the one static instance as the only one.
     */
    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    @Override
    public String getAdid() {
        return Adjust.getAdid();
    }
}
