package com.adjust.sdk.oaid;

import android.content.Context;

/**
 * Stand-in for Adjust's OAID plugin (com.adjust.sdk.oaid), which no registry here serves. The OAID
 * (an ad id of Chinese Android makers' MSA service) is never available on this host, so reading it
 * finds nothing and Adjust carries on without it.
 */
public class AdjustOaid {

    public static void readOaid(Context context) {
    }
}
