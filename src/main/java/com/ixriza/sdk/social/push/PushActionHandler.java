package com.ixriza.sdk.social.push;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;

import org.json.JSONObject;

/**
 * Opens what a tapped social push points at. data is the push's JSON: postId, questionId,
 * supportId or url, as the action needs.
 */
public class PushActionHandler {

    private static final String SOURCE = "Push";

    public static void handlePushAction(String action, String data) {
        Activity activity = IxriZaCore.getGameActivity();
        if (activity == null || TextUtils.isEmpty(action)) {
            return;
        }
        try {
            JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
            switch (action) {
                case "GameInfoCenter":
                    GameSupportManager.getInstance().showEventNoticeH5Page(activity);
                    break;
                case "GameEventCenter":
                    gameAction(GameSupportAction.OpenEventCenter);
                    break;
                case "GameMall":
                    gameAction(GameSupportAction.OpenGameMall);
                    break;
                case "GameMailList":
                    String url = json.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        GameSupportManager.getInstance().showQuestionnaireView(activity, url);
                    }
                    break;
                case "SupportPostDetail":
                    CommunityManager.getInstance().showCommunityH5PostDetails(activity, json.optLong("postId"), false, SOURCE);
                    break;
                case "QuestionIssueDetail":
                    FAQManager.getInstance().reportIssueVisit(json.optInt("questionId"));
                    FAQManager.getInstance().showCsSession(activity, json.optInt("supportId"));
                    break;
                case "QuestionPendingDetail":
                    FAQManager.getInstance().showPendingSession(activity, json.optInt("questionId"), SOURCE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    private static void gameAction(GameSupportAction action) {
        GameActionCallback callback = GameCallbackManager.getInstance().getGameActionCallBack();
        if (callback != null) {
            callback.action(action);
        }
    }
}
