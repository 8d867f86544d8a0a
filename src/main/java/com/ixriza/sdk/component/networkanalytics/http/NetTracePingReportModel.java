/*
 * Holds one ping measurement plus device and user identifiers for upload. NetworkAnalyticsManager
 * fills one instance per PingResult, and NetTraceReportBuilder nests the output of
 * generateReportMap under "netTrace" in each uploaded record. toString gives readable text only.
 */
package com.ixriza.sdk.component.networkanalytics.http;

import java.util.HashMap;
import java.util.Map;

public class NetTracePingReportModel {
    /**
     * 硬件ID
     */
    private String sdid;

    /**
     * 用户编码
     */
    private String ltid;

    /**
     * IP地址
     */
    private String serverIp;

    /**
     * 丢包率
     */
    private double loss;

    /**
     * 最大延迟时间
     */
    private double maxDuration;

    /**
     * 最小延迟时间
     */
    private double minDuration;

    /**
     * 平均延迟时间
     */
    private double avgDuration;

    /**
     * 网络类型：如wifi 3g等
     */
    private String network;

    /**
     * 网络运营商
     */
    private String carrier;

    /**
     * 发包次数
     */
    private int netPingCount;

    public String getSdid() {
        return sdid;
    }

    public void setSdid(String sdid) {
        this.sdid = sdid;
    }

    public String getLtid() {
        return ltid;
    }

    public void setLtid(String ltid) {
        this.ltid = ltid;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public double getLoss() {
        return loss;
    }

    /**
     * Takes PingResult.lossRate() unchanged; its scale is decided there.
     */
    public void setLoss(double loss) {
        this.loss = loss;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    public double getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(double avgDuration) {
        this.avgDuration = avgDuration;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getNetPingCount() {
        return netPingCount;
    }

    public void setNetPingCount(int netPingCount) {
        this.netPingCount = netPingCount;
    }

    /**
     * Keys match the field names exactly, so renaming a key changes the JSON the server receives.
     * Numbers are boxed: loss and the three durations become Double and netPingCount an Integer,
     * so Gson writes them as JSON numbers. A null string field is kept as a null entry in the map.
     * A new HashMap is built on each call, so key order is not fixed.
     */
    public Map<String, Object> generateReportMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sdid", sdid);
        map.put("ltid", ltid);
        map.put("serverIp", serverIp);
        map.put("loss", loss);
        map.put("maxDuration", maxDuration);
        map.put("minDuration", minDuration);
        map.put("avgDuration", avgDuration);
        map.put("network", network);
        map.put("carrier", carrier);
        map.put("netPingCount", netPingCount);

        return map;
    }

    /**
     * Every field except netPingCount is wrapped in single quotes, numbers included, so this text
     * is for reading, not for parsing.
     */
    @Override
    public String toString() {
        return "NetTracePingReportModel{" +
                "sdid='" + sdid + '\'' +
                ", ltid='" + ltid + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", loss='" + loss + '\'' +
                ", maxDuration='" + maxDuration + '\'' +
                ", minDuration='" + minDuration + '\'' +
                ", avgDuration='" + avgDuration + '\'' +
                ", network='" + network + '\'' +
                ", carrier='" + carrier + '\'' +
                ", netPingCount=" + netPingCount +
                '}';
    }
}
