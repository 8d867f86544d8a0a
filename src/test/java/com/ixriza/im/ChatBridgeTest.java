/*
 * Drives the chat through each way the game reaches it: the Unity bridge, the Lua bridge, the
 * static IMUnityBridge call, the marquee commands and the IM provider found through ARouter.
 * ChatPeer.login gives a second connected user whose messages are looked for in Unity's messages
 * or in the local store. The field parsed collects what CallGameProxy listeners get back from
 * share parsing, so bridge answers can be compared as one list.
 */
package com.ixriza.im;

import android.view.View;
import android.view.ViewGroup;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.unity.IMUnityBridge;
import com.ixriza.sdk.callback.im.AbsIMCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.lua.OneMTIMLuaBridge2;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.IMProviderService;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.widgets.MarqueeView;
import com.ixriza.testing.ChatPeer;
import com.ixriza.testing.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat from the game: the Unity IM bridge (callbacks 1300-1306), the Lua and static IM
 * bridges, the marquee, and the IM provider of the web pages and push.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBridgeTest {

    /** What the chat screens got back from the game's share parsing: "target uid html". */
    private final List<String> parsed = new CopyOnWriteArrayList<>();

    /**
     * Each answer is recorded as "target uid html", so world_7_1700 answered with "A gift" shows
     * as "world_7 1700 A gift".
     */
    private void listenForParsedShares() {
        CallGameProxy.getInstance().addCallGameJavaBackListener((target, uid, html) -> parsed.add(target + " " + uid + " " + html));
    }

    private static boolean unityGot(String part) {
        synchronized (UnityPlayer.sentMessages) {
            // Substring match on raw lines, so a part such as "code":1302 matches anywhere in any
            // message captured so far.
            return UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains(part));
        }
    }

    private static void online(String gameUid) {
        GameHost.startGame();
        // online("1001"), for example, reports player1001 with game uid 1001; the other arguments
        // are passed as given.
        OneMTSDK.gameOnline("player" + gameUid, gameUid, "7", "10", "0");
    }

    @Test
    public void unityBridgeShowsNewsAndRoundTripsShareParsing() throws Exception {
        online("1001");
        listenForParsedShares();
        OneMTSDKUnityBridge.call("OneMTIMBridge", "initIMSDK", null);
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        ChatPeer.login("2002").sendMessage("Group", "world_7", 1, "hello world");
        // The parts may sit in separate lines, so each is searched on its own and all must appear.
        assertTrue(GameHost.runUntil(() -> unityGot("\"code\":1302") && unityGot("\"code\":1303") && unityGot("\"content\":\"hello world\"")
                && unityGot("\"chatUIType\":2") && unityGot("\"targetId\":\"world_7\"")));

        // A share shown in the chat asks the game for its text (1300); the game answers with the key.
        CallGameProxy.getInstance().parseMsgContent("world_7", 1700, "{\"gift\":1}");
        // The key sent to Unity joins target and uid with an underscore: world_7 and 1700 give
        // world_7_1700.
        assertTrue(GameHost.runUntil(() -> unityGot("\"code\":1300") && unityGot("\"messageId\":\"world_7_1700\"")));
        OneMTSDKUnityBridge.call("OneMTIMBridge", "parsedMessageContent", "{\"messageId\":\"world_7_1700\",\"showContent\":\"A gift\"}");
        // Checked without waiting, so the game's answer reaches the listener before the bridge
        // call returns.
        assertEquals("[world_7 1700 A gift]", parsed.toString());
    }

    @Test
    public void luaBridgeLogsInAndBridgesSplitTheKeyAtItsLastUnderscore() throws Exception {
        online("1001");
        listenForParsedShares();
        OneMTIMLuaBridge2.lua_init("{}");
        assertTrue(GameHost.runUntil(ChatPeer::connected));
        ChatPeer.login("2002").sendMessage("Group", "world_7", 1, "from lua side");
        Conversation world = new Conversation(Conversation.ConversationType.Group, "world_7", 0);
        // Checked in the local message store rather than in Unity's messages, looking for the sent
        // text in the world conversation.
        assertTrue(GameHost.runUntil(() -> ChatManager.Instance().getMessagesByUid(world, 0, true, 20, null).stream()
                .anyMatch(m -> m.content instanceof TextMessageContent && "from lua side".equals(((TextMessageContent) m.content).getContent()))));

        // Both bridges split at the last underscore, so world_7_1701 gives target world_7 and uid
        // 1701 even though the target has its own underscore.
        OneMTIMLuaBridge2.lua_parsedMessageContent("{\"method\":\"lua_parsedMessageContent\",\"args\":{\"messageUid\":\"world_7_1701\",\"showContent\":\"a\"}}");
        IMUnityBridge.lua_messageContentCallBack("world_7_1702", "b");
        // A key without a message uid, and a malformed argument: checked, nothing reaches the screens.
        OneMTIMLuaBridge2.lua_parsedMessageContent("{\"args\":{\"messageUid\":\"nouid\",\"showContent\":\"c\"}}");
        OneMTIMLuaBridge2.lua_parsedMessageContent("{\"args\":");
        // Only the two well-formed keys arrived, in call order.
        assertEquals("[world_7 1701 a, world_7 1702 b]", parsed.toString());

        // Another game uid: the chat logs that player in with the app's own credentials.
        OneMTIMLuaBridge2.lua_setGameUid("{\"method\":\"lua_setGameUid\",\"args\":{\"gameUid\":\"3003\"}}");
        // Waits for the reconnection and for the user id to switch to 3003.
        assertTrue(GameHost.runUntil(() -> ChatPeer.connected() && "3003".equals(ChatManager.Instance().getUserId())));
        assertEquals(IxriZaCore.getGameAppId(), IMParameter.getInstance().getAppId());
    }

    @Test
    public void marqueeScrollsTheMessagesThenHides() throws Exception {
        GameHost.startGame();
        OneMTSDKUnityBridge.call("OneMTIMBridge", "setMarqueeConfig", "{\"speed\":4000,\"repeatCount\":1,\"originY\":0,\"displayInterval\":0.1,\"dismissTimeInterval\":0.2}");
        OneMTSDKUnityBridge.call("OneMTIMBridge", "addMarqueeMessages", "{\"messages\":[\"<b>Siege</b> at dawn\",\"Double loot\"]}");
        OneMTSDKUnityBridge.call("OneMTIMBridge", "showMarquee", null);
        GameHost.idle();
        ViewGroup decor = (ViewGroup) IxriZaCore.getGameActivity().getWindow().getDecorView();
        // Found by resource name through getIdentifier in the game activity's window.
        MarqueeView marquee = decor.findViewById(IxriZaCore.getGameActivity().getResources()
                .getIdentifier("marquee", "id", IxriZaCore.getGameActivity().getPackageName()));
        assertNotNull(marquee);
        // The bar whose visibility is checked is the marquee's grandparent.
        View bar = (View) marquee.getParent().getParent();
        assertTrue(marquee.isRunning());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With repeatCount 1 the scroll ends on its own; waits until the marquee stops and its bar
        // is gone.
        assertTrue(GameHost.runUntil(() -> !marquee.isRunning() && bar.getVisibility() == View.GONE));
    }

    @Test
    public void imProviderConnectsForThePageAndKeepsThePushedConversation() {
        online("1001");
        // Reached through ARouter as other modules reach it; null would mean no provider is
        // registered.
        IMProviderService im = ARouterUtil.navigation(IMProviderService.class);
        assertNotNull(im);
        List<String> page = new CopyOnWriteArrayList<>();
        // Each callback is recorded as text, so the list shows which fired and with what code or
        // count.
        im.init(new AbsIMCallback() {
            public void onSuccess() { page.add("success"); }
            public void onFailed(String code, String msg) { page.add("failed " + code); }
            public void onUnRead(int count) { page.add("unread " + count); }
        });
        assertTrue(GameHost.runUntil(() -> page.contains("success") && ChatPeer.connected()));
        // The pushed target with chatUIType 1 becomes the last conversation kept in the shared
        // prefs.
        im.push("{\"targetId\":\"2002\",\"chatUIType\":1}");
        assertEquals("2002", SharedPrefRepository.getLastConversationTarget());
    }
}
