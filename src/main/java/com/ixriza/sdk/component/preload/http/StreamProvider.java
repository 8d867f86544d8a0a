/*
 * Factory for StreamSource objects that callers then open by URL.
 */
package com.ixriza.sdk.component.preload.http;

public interface StreamProvider {
    StreamSource createStream();
}
