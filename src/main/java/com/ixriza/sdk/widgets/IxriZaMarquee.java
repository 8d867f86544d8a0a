package com.ixriza.sdk.widgets;

import android.app.Activity;

import java.util.List;

/**
 * 跑马灯控件供 Unity 端调用
 */
public class IxriZaMarquee {

    /**
     * 设置跑马灯样式
     * @param activity 调用的 activity
     * @param textSize 跑马灯字体大小
     * @param textColor 跑马灯字体颜色
     * @param speed 跑马灯滚动速度
     * @param startFromXRatio 跑马灯起始位置的 X 坐标的百分比
     * @param marginTop 跑马灯距离顶部的距离
     */
    public static void setMarqueeConfig(Activity activity, float textSize, int textColor, float speed, float startFromXRatio, float marginTop) {
        // Every argument is passed through unchanged; this wrapper applies no range checks or unit
        // conversion.
        MarqueeManager.INSTANCE.setMarqueeConfig(activity,  textSize, textColor, speed, startFromXRatio, marginTop);
    }

    /**
     * 添加跑马灯消息
     * @param marqueeMsgList 需要跑马灯的消息列表
     */
    public static void addMarqueeMessages(List<String> marqueeMsgList) {
        // Null and empty lists are dropped here, so the manager is only ever asked to add at least
        // one message.
        if (marqueeMsgList != null && !marqueeMsgList.isEmpty()) {
            MarqueeManager.INSTANCE.addMarqueeMessages(marqueeMsgList);
        }
    }

    /**
     * 清空所有跑马灯消息
     */
    public static void clearMarqueeMessages() {
        // Clears the queued messages only; showing or hiding is controlled separately by the two
        // methods below.
        MarqueeManager.INSTANCE.clearMarquee();
    }

    /**
     * 隐藏跑马灯
     */
    public static void hideMarquee() {
        MarqueeManager.INSTANCE.hideMarquee();
    }

    /**
     * 显示跑马灯
     */
    public static void showMarquee() {
        MarqueeManager.INSTANCE.showMarquee();
    }

}
