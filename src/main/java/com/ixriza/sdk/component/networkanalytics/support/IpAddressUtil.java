/*
 * Checks dotted IPv4 strings and resolves host names to their IPv4 addresses only, dropping IPv6
 * results. The resolve methods build on one another, and each passes UnknownHostException up to
 * its caller.
 */
package com.ixriza.sdk.component.networkanalytics.support;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IpAddressUtil {

    /**
     * 检查一个IP地址格式是否正确
     *
     * @param address IP地址
     * @return boolean格式是否正确
     */
    public static boolean isIpv4(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String rexp = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
        return address.matches(rexp);
    }

    /**
     * 第一个解析的IPv4地址
     *
     * @param host 域名
     * @return IPv4地址
     * @throws UnknownHostException 外层需要捕获解析失败异常
     */
    public static InetAddress resolveFirstIpv4(String host) throws UnknownHostException {
        // An empty list, as for a host with only IPv6 addresses, is turned into an
        // UnknownHostException.
        List<InetAddress> addresses = resolveAllIpv4(host);
        if (addresses == null || addresses.size() <= 0) {
            throw new UnknownHostException(host);
        }
        return addresses.get(0);
    }

    /**
     * 列出域名解析的所有IPv4地址
     *
     * @param host 域名
     * @return list<InetAddress>外层需要捕获解析失败异常
     */
    public static List<InetAddress> resolveAllIpv4(String host) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        // getAllByName throws UnknownHostException when lookup fails; the resolver's order is
        // kept, so "first" means first as the resolver returned it.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            String addr = address.getHostAddress();
            if (IpAddressUtil.isIpv4(addr)) {
                result.add(address);
            }
        }
        return result;
    }

    /**
     * 解析域名地址
     *
     * @param host 域名
     * @return IP地址字符串外层需要捕获解析失败异常
     */
    public static String resolveHostIp(String host) throws UnknownHostException {
        // resolveFirstIpv4 either returns an address or throws, so the result here is its host
        // address string.
        InetAddress address = IpAddressUtil.resolveFirstIpv4(host);
        if (address != null) {
            return address.getHostAddress();
        }
        throw new UnknownHostException(host);
    }

}
