/*
 * Callback that gives a list of strings on success, or an integer error code.
 */
package com.ixriza.im.client.remote;

import java.util.List;

public interface GeneralListCallback {
    void onSuccess(List<String> result);

    void onFail(int errorCode);
}
