/*
 * Callback that gives a list of GroupInfo on success, or an integer error code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

public interface GeneralCallback2 {
    void onSuccess(List<GroupInfo> result);

    void onFail(int errorCode);
}
