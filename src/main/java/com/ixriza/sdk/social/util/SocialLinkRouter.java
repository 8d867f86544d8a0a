/*
 * Routes URLs to SDK screens or to outside apps. openUrl first tests the URL against
 * comma-separated regex lists for post and board pages from the server config, and opens the
 * matching community screen with the captured id. Otherwise it falls back to the in-app web view,
 * which openSocialWebView and openLotteryWebView start with the URL as an intent extra.
 * openExternalUrl hands the URL to any app that handles ACTION_VIEW. Both public routers return
 * silently when no game activity exists or the URL is empty.
 */
package com.ixriza.sdk.social.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialLinkRouter {

    public static void openSocialWebView(final Activity activity, String url) {
        Intent socialWebIntent = new Intent(activity, SocialWebViewActivity.class);
        socialWebIntent.putExtra("Url", url);
        activity.startActivity(socialWebIntent);
    }

    public static void openLotteryWebView(Activity activity, String url) {
        Intent socialWebIntent = new Intent(activity, SocialWebViewActivity.class);
        socialWebIntent.putExtra("Url", url);
        // The lottery variant differs only by this boolean extra, whose key is spelled as shown.
        socialWebIntent.putExtra("IsLotterry", true);
        activity.startActivity(socialWebIntent);
    }

    public static void openUrl(String url) {
        final Activity activity = IxriZaCore.getGameActivity();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
            String postUrl = config.getPostUrlReg();
            // Each config value is split on commas into separate patterns. Example:
            // "post/(\\d+),p/(\\d+)" becomes two regexes.
            String[] postUrlArray = postUrl.split(",");
            String boardUrl = config.getBoardUrlReg();
            String[] boardUrlArray = boardUrl.split(",");
            // Post patterns are tried before board patterns, so a URL matching both opens the post
            // screen.
            long postId = matchId(postUrlArray, url);
            // A result of 0 means no match, so a captured id of 0 also falls through to the next
            // check.
            if (postId != 0) {
                CommunityManager.getInstance().showCommunityH5PostDetails(activity, postId, false, "direct");
                return;
            }
            long boardId = matchId(boardUrlArray, url);
            if (boardId != 0) {
                CommunityManager.getInstance().showCommunityH5BoardPost(activity, null, boardId, "direct");
                return;
            }
        } catch (Exception e) {
            // Any failure here (missing config, a bad regex, a non-numeric capture) is logged, and
            // the URL still opens in the web view below.
            IxriZaLogger.logError(e);
        }

        openSocialWebView(activity, url);
    }

    public static void openExternalUrl(String url) {
        Activity activity = IxriZaCore.getGameActivity();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            // With no app to handle the Uri, the ActivityNotFoundException is logged and nothing
            // opens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The first pattern whose find() succeeds anywhere in the URL wins, and its group 1 must parse
     * as a long. Example: "post/(\\d+)" on ".../post/123" gives 123. A pattern without group 1 or
     * with non-digit text throws, and openUrl catches it.
     */
    private static long matchId(String[] urlArray, String url) {
        for (int i = 0; i < urlArray.length; i++) {
            String regexString = urlArray[i];
            Pattern pattern = Pattern.compile(regexString);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String boardString = matcher.group(1);
                return Long.parseLong(boardString);
            }
        }
        return 0;
    }

}
