/*
 * Turns numeric result codes into the text labels used in purchase-result reports, with a fixed
 * table built once when the class loads.
 */
package com.ixriza.sdk.billing.internal;

import android.util.SparseArray;

class GoogleResultMapper {

    private static SparseArray<String> sResultMapper;

    static {
        sResultMapper = new SparseArray<>();
        sResultMapper.put(0, "success");
        sResultMapper.put(4, "abnormal");
        sResultMapper.put(5, "abnormal");
        sResultMapper.put(3, "abnormal");
        sResultMapper.put(2, "overtime");
        sResultMapper.put(7, "lastunfinished");
        sResultMapper.put(6, "fail");
    }

    static String getResult(int resultCode) {
        String result = sResultMapper.get(resultCode);
        // A code missing from the table yields an empty string, never null.
        return result == null ? "" : result;
    }

}
