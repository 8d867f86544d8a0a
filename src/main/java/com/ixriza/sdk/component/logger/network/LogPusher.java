/*
 * Contract for sending log content to a URL with request headers.
 */
package com.ixriza.sdk.component.logger.network;

import java.util.Map;

public interface LogPusher {

    void push(String url, String content, Map<String, String> headers);
}
