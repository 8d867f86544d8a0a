/*
 * Lists the platforms that data can be reported to. Each constant has a display name and an index.
 * A name string can be mapped back to its constant, and UNKNOWN is the fallback.
 */
package com.ixriza.sdk.callback.report.bean;

import android.text.TextUtils;

public enum IxriZaDataPlatform {
    IXRIZA("IxriZa", 0), ADJUST("Adjust",1), FACEBOOK("Facebook",2),
    FIREBASE("Firebase", 3), TOUTIAO("TTTracker", 4), UNKNOWN("UNKNOWN",100);

    /**
     * Name used for lookup in getIxriZaDataPlatform; the index field is stored but never read here.
     */
    private final String name;

    private final int index;

    IxriZaDataPlatform(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName(){
        return name;
    }

    /**
     * Matching is exact and case-sensitive through the null-safe TextUtils.equals. For example,
     * "Adjust" gives ADJUST, while "adjust" or null give UNKNOWN. The string "UNKNOWN" also
     * reaches the else branch.
     */
    public static IxriZaDataPlatform getIxriZaDataPlatform(String name){
        if(TextUtils.equals(name, IXRIZA.name)){
            return IXRIZA;
        }else if(TextUtils.equals(name, ADJUST.name)){
            return ADJUST;
        }else if(TextUtils.equals(name, FACEBOOK.name)){
            return FACEBOOK;
        }else if(TextUtils.equals(name, FIREBASE.name)){
            return FIREBASE;
        }else if(TextUtils.equals(name, TOUTIAO.name)){
            return TOUTIAO;
        }else{
            return UNKNOWN;
        }
    }
}
