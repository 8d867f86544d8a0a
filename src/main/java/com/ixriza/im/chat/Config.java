package com.ixriza.im.chat;

import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Where the IM servers are: the HTTP base (the SDK config's "community" host, chosen by the SDK
 * for its environment), the long connection's address (given by the IM auth answer) and the line
 * the server put the user on.
 */
public class Config {

    /** The conversation types the chat lists. */
    public static List<Conversation.ConversationType> types =
            Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group);

    private static int line = 0;
    private static String longLinkHost = "127.0.0.1";
    private static int longLinkPort = 0;

    public static int getLine() {
        return line;
    }

    public static void setLine(int value) {
        line = value;
    }

    /** The lines whose conversations the chat lists: the current one. */
    public static List<Integer> getLines() {
        // A one-element immutable list, so callers cannot add lines to it.
        return Collections.singletonList(line);
    }

    public static void setLongLink(String host, int port) {
        longLinkHost = host;
        longLinkPort = port;
    }

    public static String getLongLinkHost() {
        return longLinkHost;
    }

    public static int getLongLinkPort() {
        return longLinkPort;
    }

    private static void setBaseUrl(boolean debug) {
        // Debug, beta and dev turn IM logging on, while release and review turn it off. All five
        // take the same community base URL from SdkHttpUrlManager.
        IMLogUtil.DEBUG = debug;
        ApiConstants.setBaseUrl(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.COMMUNITY));
    }

    public static void setDebugHttpEnvironment() {
        setBaseUrl(true);
    }

    public static void setBetaHttpEnvironment() {
        setBaseUrl(true);
    }

    public static void setDevHttpEnvironment() {
        setBaseUrl(true);
    }

    public static void setReleaseHttpEnvironment() {
        setBaseUrl(false);
    }

    public static void setReviewHttpEnvironment() {
        setBaseUrl(false);
    }
}
