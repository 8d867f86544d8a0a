/*
 * Opens the SDK's social pages through engine bridge calls, push events and logins, then builds
 * each started SocialWebViewActivity by hand. The test plays the page's side: it invokes the web
 * view's JavaScript interfaces and reads the replies from the last URL the web view loaded.
 * Answers to Unity are read from UnityPlayer.sentMessages, cleared before each test, and picked by
 * their code. Most waits go through GameHost.runUntil because page requests and network work
 * finish off the main thread.
 */
package com.ixriza.sdk.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixriza.host.ShadowBitmapFiles;
import com.ixriza.host.SocialEndpoints;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social pages (community, FAQ, game support, lottery) from the engine's bridge calls, the web
 * container, and the pages' calls to the social and Lottery JS interfaces, made as the page's
 * script makes them, with the answers read back from the web view's loaded URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapFiles.class)
public class SocialPagesTest {

    /**
     * The game activity; pages are found among the activities it started.
     */
    private UnityPlayerActivity game;

    @Before
    public void start() {
        game = GameHost.startGame().get();
        // Cleared so message() only finds codes sent during this test.
        UnityPlayer.sentMessages.clear();
    }

    /** The page that the engine call opened, created and resumed. */
    private SocialWebViewActivity open(String bridge, String method, String json) throws Exception {
        OneMTSDKUnityBridge.call(bridge, method, json);
        return page();
    }

    private SocialWebViewActivity page() {
        // Runs pending work so the bridge call has started its page before the intent is read.
        GameHost.idle();
        // Takes the intent off the shadow's queue, so each page() call consumes one started
        // activity; null means no page opened.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        // The activity is built from that intent and driven through create, start and resume, so
        // its web view has loaded its URL.
        return Robolectric.buildActivity(SocialWebViewActivity.class, intent).create().start().resume().get();
    }

    private static ShadowWebView web(SocialWebViewActivity page) {
        WebView view = page.findViewById(R.id.web_view);
        return shadowOf(view);
    }

    private static String url(SocialWebViewActivity page) {
        // Null when the page loaded nothing, as the offline case checks.
        return web(page).getLastLoadedUrl();
    }

    /** The page's script calling social.request(method, {callbackId, params}); the reply's rspData. */
    private static JSONObject request(SocialWebViewActivity page, String method, String params) throws Exception {
        ShadowWebView web = web(page);
        // Kept to tell a new reply apart from what the page showed before the request.
        String before = web.getLastLoadedUrl();
        send(page, method, params);
        // Compared by identity, so any new load counts; it must then be the nativeOnResponse call.
        assertTrue("no reply to " + method, GameHost.runUntil(() -> web.getLastLoadedUrl() != before
                && web.getLastLoadedUrl().startsWith("javascript:nativeOnResponse('")));
        String reply = web.getLastLoadedUrl();
        // Strips the 29 characters of javascript:nativeOnResponse(' and the last three characters
        // after the JSON. It then undoes the escaping of quotes and backslashes the reply uses
        // inside its single-quoted argument.
        JSONObject json = new JSONObject(reply.substring(29, reply.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
        // The reply must echo the callbackId that send always uses.
        assertEquals("7", json.getString("callbackId"));
        return json.getJSONObject("rspData");
    }

    /** The page's script calling social.request(method, {callbackId, params}). */
    private static void send(SocialWebViewActivity page, String method, String params) throws Exception {
        // The interface is held as Object, so its request(String, String) is called by reflection
        // with the method name and a body wrapping params under the fixed callbackId 7.
        Object social = web(page).getJavascriptInterface("social");
        social.getClass().getMethod("request", String.class, String.class)
                .invoke(social, method, "{\"callbackId\":\"7\",\"params\":" + params + "}");
    }

    private static String message(int code) {
        // The trailing comma in the match keeps code 70 from matching a message with code 701.
        assertTrue("no " + code, GameHost.runUntil(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains("\"code\":" + code + ","))));
        // reduce keeps the last match, so the newest message with that code is returned.
        return UnityPlayer.sentMessages.stream().filter(m -> m.contains("\"code\":" + code + ",")).reduce((a, b) -> b).get();
    }

    private static String image(String name) throws Exception {
        // Files go into the app's files dir; reusing a name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 40x30 JPEG at quality 90, so uploads and image interception have a real file
            // to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void communityPageAnswersThePageRequests() throws Exception {
        // Sets the player first so getGamePlayer has a name and id to answer with.
        OneMTSDK.gameOnline("Ann Lee", "42", "s1", "3", "{\"vip\":2}");
        SocialWebViewActivity page = open("IxriZaCommunityBridge", "showCommunity", null);
        // The community page loads the configured host with version, game id and action=social.
        assertEquals("http://127.0.0.1:18765/?version=1.0.0&gameid=1000213&action=social", url(page));
        assertEquals("1000213", request(page, "getConfig", "{}").getString("appId"));
        JSONObject player = request(page, "getGamePlayer", "{}");
        // The name comes back URL-encoded twice; decoding twice gives "Ann Lee" back with its
        // space.
        assertEquals("Ann Lee", URLDecoder.decode(URLDecoder.decode(player.getString("playerName"), "UTF-8"), "UTF-8"));
        assertEquals("42", player.getString("playerId"));
        assertEquals("http://127.0.0.1:18765/lottery/", request(page, "getServerConfig", "{}").getString("lotteryUrl"));
        String secret = request(page, "aesEncrypt", "{\"orignalString\":\"hello\"}").getString("encryedString");
        // Round trip: what aesEncrypt returns must decrypt to the original text.
        assertEquals("hello", request(page, "aesDecrypt", "{\"encryedString\":\"" + secret + "\"}").getString("orignalString"));
        send(page, "localStorageSetItem", "{\"key\":\"k\",\"item\":\"v\"}");
        // the page's requests run on a pool: the set is stored before the page reads it back
        assertTrue(GameHost.runUntil(() -> OmtSimpleCache.get(page).getAsString("k") != null));
        assertEquals("v", request(page, "localStorageGetItem", "{\"key\":\"k\"}").getString("item"));
        // A method the interface doesn't know is answered with this error rather than left without
        // a reply.
        assertEquals("interface not exist", request(page, "moreShare", "{}").getString("error"));
    }

    @Test
    public void faqPagesOpenOnTheirActions() throws Exception {
        // Each FAQ bridge method opens the same page with its own action; entry, section and
        // question codes go in as param_ arguments.
        assertTrue(url(open("OneMTFAQBridge", "showFAQ", null)).endsWith("&action=faqs"));
        assertTrue(url(open("OneMTFAQBridge", "showMyIssues", "{\"entry\":\"Menu\"}")).endsWith("&action=myIssues&param_entry=Menu"));
        String section = url(open("OneMTFAQBridge", "showFAQSection", "{\"sectionCode\":\"12\"}"));
        assertTrue(section, section.contains("&action=faqSection") && section.contains("param_sectionCode=12"));
        String single = url(open("OneMTFAQBridge", "showSingleFAQ", "{\"code\":\"100\"}"));
        assertTrue(single, single.contains("&action=faqQuestion") && single.contains("param_questionCode=100"));
    }

    @Test
    public void gameSupportPagesAndTheGameMallAction() throws Exception {
        // Registers the support callback before any page opens; the mall and event-center actions
        // are then read as code 701 messages.
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setGameSupportCallback", null);
        SocialWebViewActivity notice = open("IxriZaSupportBridge", "showEventNoticeView", null);
        assertEquals("http://127.0.0.1:18765/notice/?gameid=1000213", url(notice));
        send(notice, "openGameMall", "{}");
        // openGameMall sends action 0 and closes the notice page.
        assertTrue(message(701).contains("\"action\":0"));
        assertTrue(notice.isFinishing());

        String mail = url(open("IxriZaSupportBridge", "showQuestionNaireView", "{\"url\":\"http://127.0.0.1:18765/mail/?id=9\"}"));
        // The questionnaire URL keeps its own query and gets appid, entry=GameMail and a sign
        // appended.
        assertTrue(mail, mail.startsWith("http://127.0.0.1:18765/mail/?id=9&appid=1000213&entry=GameMail") && mail.contains("&sign="));
        // A post URL becomes the social page's postDetails action, with the post id taken from its
        // path.
        String post = url(open("IxriZaSupportBridge", "showH5Page", "{\"url\":\"http://127.0.0.1:18765/post/55\"}"));
        assertTrue(post, post.contains("action=postDetails&param_postId=55"));
        // Waits for the device id to be set; the bridge must then return that same value.
        assertTrue(GameHost.runUntil(() -> !IxriZaSupport.getDeviceId().isEmpty()));
        assertEquals(IxriZaSupport.getDeviceId(), OneMTSDKUnityBridge.call("IxriZaSupportBridge", "getDeviceId", null));
    }

    @Test
    public void lotteryPageOpensWithItsParametersAndAsksForTheEventCenter() throws Exception {
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setGameSupportCallback", null);
        SocialWebViewActivity page = open("IxriZaSupportBridge", "showLotteryView", "{\"gameName\":\"Day Z\",\"gameUserId\":\"42\",\"serverId\":\"s1\"}");
        String url = url(page);
        // The game name is form-encoded, its space becoming +.
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/lottery/?") && url.contains("name=Day+Z") && url.contains("sid=s1") && url.contains("guid=42"));
        Object lottery = web(page).getJavascriptInterface("Lottery");
        // Called the way the page's script calls the Lottery interface; it answers with action 1
        // under code 701.
        lottery.getClass().getMethod("openEventCenter").invoke(lottery);
        assertTrue(message(701).contains("\"action\":1"));
    }

    @Test
    public void webContainerShowsHeaderFromTheMetaAndNoSignalOffline() throws Exception {
        SocialWebViewActivity page = open("IxriZaCommunityBridge", "showCommunity", null);
        ShadowWebView web = web(page);
        // Feeds the title and page-finished callbacks by hand, as a page load would.
        web.getWebChromeClient().onReceivedTitle(page.findViewById(R.id.web_view), "Community");
        web.getWebViewClient().onPageFinished(page.findViewById(R.id.web_view), url(page));
        // Answers the script the page-finished step evaluated with a JSON string literal whose
        // withHeader is "true"; after idling, both the container and the header are shown.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"withHeader\\\":\\\"true\\\"}\"");
        GameHost.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_header_container).getVisibility());
        WebResourceResponse picture = web.getWebViewClient().shouldInterceptRequest(page.findViewById(R.id.web_view), "social-web-image://" + image("a.jpg"));
        assertTrue(picture.getData().read() >= 0);

        // With no active network the next page shows the error image and loads no URL.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SocialWebViewActivity offline = open("IxriZaCommunityBridge", "showCommunity", null);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.load_net_error_img).getVisibility());
        assertEquals(null, url(offline));
    }

    @Test
    public void uploadsSendEachImageAndAnswerABadPathAsFailed() throws Exception {
        SocialWebViewActivity page = open("IxriZaCommunityBridge", "showCommunity", null);
        String upload = "http://127.0.0.1:18765/social/upload";
        // params is itself a JSON string; the server received topic 3 from it.
        JSONObject one = request(page, "uploadImage", "{\"url\":\"" + upload + "\",\"params\":\"{\\\"topic\\\":3}\",\"path\":\"" + image("one.jpg") + "\"}");
        assertTrue(one.getBoolean("result"));
        assertEquals(3, SocialEndpoints.uploads().get(0).getAsJsonObject("params").get("topic").getAsInt());
        // A missing file fails before any upload, with the bitmap error.
        assertEquals("bitmap optimize failed", request(page, "uploadImage", "{\"url\":\"" + upload + "\",\"path\":\"/no/such.jpg\"}").getString("error"));
        // A real image sent to a path the server doesn't accept fails as an upload error.
        assertEquals("upload image failed", request(page, "uploadImage", "{\"url\":\"" + upload + "/missing\",\"path\":\"" + image("bad.jpg") + "\"}").getString("error"));

        JSONArray results = request(page, "uploadMultiImages", "{\"url\":\"" + upload + "\",\"paths\":[\"" + image("two.jpg")
                + "\",\"" + image("three.jpg") + "\"]}").getJSONArray("result");
        // One result per path in the batch.
        assertEquals(2, results.length());
        assertTrue(results.getJSONObject(0).getBoolean("result") && results.getJSONObject(1).getBoolean("result"));
        // Three uploads recorded: the first single one and the two from the batch; neither failing
        // call adds one.
        assertEquals(3, SocialEndpoints.uploads().size());
    }

    @Test
    public void onlineGamePreloadsThePagesResourcesAndThePageServesThem() throws Exception {
        // Preloading needs the server config's preload list, so the test waits for it before going
        // online.
        assertTrue(GameHost.runUntil(() -> ServerConfigManager.getInstance().getServerConfig() != null
                && ServerConfigManager.getInstance().getServerConfig().getPreloadList() != null));
        OneMTSDK.gameOnline("p", "42", "s1", "1", "0");
        // Going online downloads the FAQ page's preload files; two requests start with
        // /preload/faqs/app.
        assertTrue(GameHost.runUntil(() -> GameHost.server().received().stream().filter(r -> r.path.startsWith("/preload/faqs/app.")).count() == 2));
        SocialWebViewActivity page = open("OneMTFAQBridge", "showFAQ", null);
        WebView view = page.findViewById(R.id.web_view);
        String js = "http://127.0.0.1:18765/preload/faqs/app.js";
        // the stored copy is served once its download is written; before that the page loads it
        assertTrue(GameHost.runUntil(() -> web(page).getWebViewClient().shouldInterceptRequest(view, js) != null));
        WebResourceResponse script = web(page).getWebViewClient().shouldInterceptRequest(view, js);
        // The response body is exactly what the server sent for app.js.
        assertEquals("/* /preload/faqs/app.js */", new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void loginAsksWhetherTheSupportEntryShows() throws Exception {
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "login", null);
        // After login FAQManager reports the support entry as shown; the page's isShowAid request
        // then gets the same true.
        assertTrue(GameHost.runUntil(() -> FAQManager.getInstance().IsShowAid()));
        assertTrue(request(open("OneMTFAQBridge", "showFAQ", null), "isShowAid", "{}").getBoolean("isShowAid"));
    }

    @Test
    public void pushActionsOpenTheirPagesAndAuditTheIssueVisit() throws Exception {
        // Posted on the default EventBus as a push would be; the payload's postId reaches the page
        // URL.
        EventBus.getDefault().post(new PushHandleEvent("SupportPostDetail", "{\"postId\":77}"));
        assertTrue(url(page()).contains("action=postDetails&param_postId=77"));
        EventBus.getDefault().post(new PushHandleEvent("QuestionIssueDetail", "{\"questionId\":5,\"supportId\":6}"));
        // QuestionIssueDetail opens the csSession action with supportId 6.
        assertTrue(url(page()).contains("action=csSession&param_supportId=6"));
        assertTrue(GameHost.runUntil(() -> !SocialEndpoints.audits().isEmpty()));
        // The visit audit records questionId 5 as postId in customParam.
        assertEquals("{\"postId\":5}", SocialEndpoints.audits().get(0).get("customParam").getAsString());
    }

    @Test
    public void updatedGamePlayerGivesTheSocialUserId() throws Exception {
        OneMTSDK.gameOnline("p", "42", "s1", "1", "0");
        OneMTSDK.updateGamePlayer("p", "42", "s1", "5", "0");
        // The social user id reads "0" until the player update is answered.
        assertTrue(GameHost.runUntil(() -> !"0".equals(SocialProvider.getSocialUserId())));
        // It must equal the appUserId the server keeps for player 42.
        assertEquals(SocialEndpoints.players().get("42").get("appUserId").getAsString(), SocialProvider.getSocialUserId());
        assertEquals("http://127.0.0.1:18765/share/", SocialProvider.getSocialShareUrl());
    }

    @Test
    public void unreadCountsReachUnityWhenListenedAndAtEachPoll() throws Exception {
        OneMTSDKUnityBridge.call("IxriZaAccountBridge", "login", null);
        message(200); // this login done (an earlier test's user may still be signed in)
        String user = AccountProvider.getUserId();
        // Counts per unread kind for this user: community 3, support 4, notice 5.
        SocialEndpoints.setUnreadCount("community", user, 3);
        SocialEndpoints.setUnreadCount("support", user, 4);
        SocialEndpoints.setUnreadCount("notice", user, 5);
        // After the three registrations each count arrives under its own code: 300, 400 and 700.
        OneMTSDKUnityBridge.call("IxriZaCommunityBridge", "registerCommunityUnreadMsgListener", null);
        OneMTSDKUnityBridge.call("OneMTFAQBridge", "setUnreadMessageBlock", null);
        OneMTSDKUnityBridge.call("IxriZaSupportBridge", "setEventNoticeUnreadMessageBlock", null);
        assertTrue(message(300).contains("\"unreadCount\":3"));
        assertTrue(message(400).contains("\"unreadCount\":4"));
        assertTrue(message(700).contains("\"unreadCount\":5"));
        // the next poll, after the config's interval (5 minutes at least), brings the new count
        SocialEndpoints.setUnreadCount("community", user, 6);
        // Cleared so the wait below can only be met by a message from the next poll.
        UnityPlayer.sentMessages.clear();
        // Advances the main looper's clock by five minutes so the scheduled poll comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(GameHost.runUntil(() -> message(300).contains("\"unreadCount\":6")));
    }
}
