/*
 * Base for URL readers: a subclass's open fills the protected stream and, if it uses one, the
 * connection. Callers read through getStream and release both with close, which skips whichever
 * field is null.
 */
package com.ixriza.sdk.component.preload.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class StreamSource {

    protected BufferedInputStream stream;

    protected HttpURLConnection connection;

    /**
     * 打开一个URL，并连接
     *
     * @param url 资源url
     */
    public abstract void open(String url) throws IOException;

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    public BufferedInputStream getStream() {
        return stream;
    }
}
