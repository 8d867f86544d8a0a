/*
 * Gson fills all fields from the decoded rspData. Afterwards only uid and token can be changed;
 * the connection fields are read-only.
 */
package com.ixriza.im.chat.net.api.result;

/**
 * The IM auth answer: the IM user id, its token, the line, and the long connection's address.
 */
public class ImAuthResult {
    private String uid;
    private String token;
    /**
     * Numeric fields stay 0, and strings stay null, when the answer omits them.
     */
    private int line;
    private String host;
    private int port;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLine() {
        return line;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
