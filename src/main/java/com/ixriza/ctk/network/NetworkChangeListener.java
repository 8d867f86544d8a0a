package com.ixriza.ctk.network;

/**
 * 网络变化监听器
 */
public interface NetworkChangeListener {
    // 网络连接变化
    void onNetworkChanged(NetworkType networkType);
    // 网络断开
    void onNetworkLost();
}
