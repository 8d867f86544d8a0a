/*
 * Holds the error and info log switches that Gson reads from the server config JSON. If a key is
 * absent, error logging defaults to on and info logging to off. ServerConfigManager copies both
 * switches into the logger configuration.
 */
package com.ixriza.sdk.core.serverconfig;

import com.google.gson.annotations.SerializedName;

public class LoggerConfig {
    @SerializedName("errorEnable")
    private boolean errorEnable = true;//错误日志开关

    @SerializedName("infoEnable")
    private boolean infoEnable = false;//信息日志开关

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public void setErrorEnable(boolean errorEnable) {
        this.errorEnable = errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public void setInfoEnable(boolean infoEnable) {
        this.infoEnable = infoEnable;
    }

    @Override
    public String toString() {
        return "LoggerConfig{" +
                "errorEnable=" + errorEnable +
                ", infoEnable=" + infoEnable +
                '}';
    }
}
