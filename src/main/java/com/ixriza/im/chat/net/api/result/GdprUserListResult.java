/*
 * uidList stays null when the answer omits it, so readers check it before use.
 */
package com.ixriza.im.chat.net.api.result;

import java.util.List;

public class GdprUserListResult {
    public List<String> uidList;
}
