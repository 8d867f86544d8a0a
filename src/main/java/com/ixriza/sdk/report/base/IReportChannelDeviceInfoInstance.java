package com.ixriza.sdk.report.base;

/**
 * Gives the device id an attribution channel (e.g. Adjust) knows this device by.
 */
public interface IReportChannelDeviceInfoInstance {

    /**
     * Empty or null until the channel has one.
     */
    String getAdid();
}
