/*
 * Each connection kind carries the lowercase label getName returns, from none through 5g to
 * unknown.
 */
package com.ixriza.ctk.network;

public enum NetworkType {
    NETWORK_NO("none"),
    NETWORK_WIFI("wifi"),
    NETWORK_2G("2g"),
    NETWORK_3G("3g"),
    NETWORK_4G("4g"),
    NETWORK_5G("5g"),
    NETWORK_UNKNOWN("unknown");

    private final String name;

    NetworkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
