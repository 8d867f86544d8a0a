/*
 * Network helpers: a connectivity check that goes through IxriZaCore's application context, and a
 * classifier that decides whether a Throwable is network-related. The class is static-only.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;

/**
 * <pre>
 *     desc  : network related operation tools
 *     en_des: network related operation tools
 * </pre>
 */
public class NetWorkUtil {

    /**
     * Throwing here also stops instantiation through reflection, not just through ordinary
     * construction.
     */
    private NetWorkUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network gives null, and a network still connecting reports isConnected() as
        // false, so both cases return false.
        return info != null && info.isConnected();
    }

    /**
     * Requires IxriZaCore to be initialized with an application context. It also needs the
     * ACCESS_NETWORK_STATE permission.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) IxriZaCore.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null. That is treated as no network rather than thrown.
        if (cm == null) return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * Checks only the throwable itself with instanceof, so subclasses count, for example
     * ConnectException as a SocketException. A network error wrapped as the cause of another
     * exception is not detected.
     */
    public static boolean isNetworkException(Throwable e) {
        if (e == null) {
            return false;
        }
        if (e instanceof SocketTimeoutException) {
            return true;
        }
        if (e instanceof SocketException) {
            return true;
        }
        if (e instanceof UnknownHostException) {
            return true;
        }
        if (e instanceof NoRouteToHostException) {
            return true;
        }
        if (e instanceof PortUnreachableException) {
            return true;
        }
        if (e instanceof MalformedURLException) {
            return true;
        }
        if (e instanceof ProtocolException) {
            return true;
        }
        if (e instanceof UnknownServiceException) {
            return true;
        }
        if (e instanceof HttpRetryException) {
            return true;
        }
        if (e instanceof SSLException) {
            return true;
        }
        // Anything else, such as a plain IOException or an HTTP status error raised by other code,
        // is not counted as a network problem.
        return false;
    }



}
