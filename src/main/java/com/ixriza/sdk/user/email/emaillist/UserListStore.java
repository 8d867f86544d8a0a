/*
 * Stores recent login entries as a JSON array through EmailManager, ordered by login time with the
 * newest first. recordLogin loads the list, updates the time of an entry with the same name or
 * appends a new one, and then saves. saveUserList sorts the list and keeps only the five newest
 * when there are more than five. loadUserList returns null when nothing is stored or parsing
 * fails, so callers must handle null.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.email.EmailManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListStore {

    public static List<UserListInfo> loadUserList() {
        try {
            String emailListInfo = EmailManager.getInstance().getEmailListInfo();
            if (TextUtils.isEmpty(emailListInfo)) {
                // Null, not an empty list, means nothing is stored. recordLogin turns it into a
                // new list.
                return null;
            }

            Gson gson = new Gson();
            List<UserListInfo> lists = gson.fromJson(emailListInfo, new TypeToken<List<UserListInfo>>() {
            }.getType());
            Collections.sort(lists, new LoginTimeComparator());
            return lists;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    public static void saveUserList(List<UserListInfo> list) {
        // Lists of five or fewer are saved in the order given. A list of seven, for example, is
        // sorted newest first and its two oldest entries are dropped.
        if (list != null && list.size() > 5) {
            Collections.sort(list, new LoginTimeComparator());
            // subList is a view of the caller's list, so only the saved JSON is cut. The caller's
            // list still holds all its entries.
            list = list.subList(0, 5);
        }
        Gson gson = new Gson();
        String data = gson.toJson(list);
        EmailManager.getInstance().saveEmailList(data);
    }

    public static void recordLogin(String name, String userId) {
        List<UserListInfo> list = loadUserList();
        boolean isNewItem = true;
        if (list == null) {
            list = new ArrayList<>();
        }
        for (UserListInfo info : list) {
            // Entries are matched by name only. A matching entry keeps its stored userid, and only
            // its login time changes.
            if (info != null && info.getName().equals(name)) {
                info.setLogintime(System.currentTimeMillis());
                isNewItem = false;
                break;
            }
        }
        if (isNewItem) {
            UserListInfo info = new UserListInfo();
            info.setName(name);
            info.setUserid(userId);
            info.setLogintime(System.currentTimeMillis());
            list.add(info);
        }
        saveUserList(list);
    }

    /**
     * Raw Comparator that orders entries by login time, newest first. It returns only -1 or 1, so
     * equal times compare as 1.
     */
    private static class LoginTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareLoginTime((UserListInfo) o1, (UserListInfo) o2);
        }

        public int compareLoginTime(UserListInfo info1, UserListInfo info2) {
            if (info1.getLogintime() > info2.getLogintime()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
