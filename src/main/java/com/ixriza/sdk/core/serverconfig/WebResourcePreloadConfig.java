/*
 * Gson model for one web resource preload entry from server config. It holds a match key, a
 * manifest string and a version, read from the JSON keys "reg", "mainfest" and "v". A key missing
 * from the JSON leaves its field null.
 */
package com.ixriza.sdk.core.serverconfig;

import com.google.gson.annotations.SerializedName;

public class WebResourcePreloadConfig {


    /**
     * The wire name "reg" differs from the field name. Renaming the field is harmless, but editing
     * the annotation stops existing configs from filling it.
     */
    @SerializedName("reg")
    private String matchKey;

    @SerializedName("mainfest")
    private String mainfest;

    @SerializedName("v")
    private String version;

    public String getMatchKey() {
        return matchKey;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    public String getMainfest() {
        return mainfest;
    }

    public void setMainfest(String mainfest) {
        this.mainfest = mainfest;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "H5ResourcePreloadConfig{" +
                "reg=" + matchKey +
                ", mainfest=" + mainfest +
                ", version=" + version +
                '}';
    }
}
