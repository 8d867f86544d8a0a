/*
 * Serves as the JavaScript bridge for the lottery web page and gives it native actions: jumping
 * back into the game, opening links, stores and nested web views, showing a loading dialog, and
 * sharing. Game actions go to the callback held by GameCallbackManager, and the hosting activity
 * is then closed with a result code. A share request is first moved onto the IO scheduler and then
 * passed to ShareProvider. When it succeeds, the page is told by running its onShareCallback
 * function with the share type. Activity results are forwarded to ShareProvider so that share
 * flows which return through the activity can complete.
 */
package com.ixriza.sdk.social.gamesupport.lottery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.ixriza.sdk.callback.share.InnerShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.provider.ShareProvider;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.util.SocialLinkRouter;
import com.ixriza.sdk.social.util.SchedulerHelper;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.web.JsInterface;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import io.reactivex.functions.Consumer;

public class LotteryJsInterface extends JsInterface {
    /**
     * Share type codes the page passes to share(); getSharePlatform maps each to a ShareProvider
     * platform name.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    /**
     * COPYLINK has no entry in getSharePlatform, so a share of type 4 is logged and ignored.
     */
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES = 6;
    public static final int INSTAGRAM = 7;
    /**
     * Name of the page-side JavaScript function that is run after a share, with the share type as
     * its argument.
     */
    private static String SHARE_CALLBACK_FUNCTION = "onShareCallback";
    /**
     * Created on the first showLoading and reused after that, so hideLoading does nothing if
     * loading was never shown.
     */
    protected SimpleProgressDialogHelper mProgressHelper;

    @JavascriptInterface
    public void openGameMall() {
        doGameAction(GameSupportAction.OpenGameMall);

    }

    @JavascriptInterface
    public void openEventCenter() {
        doGameAction(GameSupportAction.OpenEventCenter);
    }

    /**
     * Unlike openLink, this goes through SocialLinkRouter and needs no activity.
     */
    @JavascriptInterface
    public void openHayya(String url) {
        SocialLinkRouter.openUrl(url);
    }

    @JavascriptInterface
    public void openLink(String url) {
        if (mActivity == null) {
            return;
        }

        // An implicit ACTION_VIEW intent in the BROWSABLE category, so only apps that accept
        // browsable links can handle the URL.
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));
        in.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector keeps the intent implicit and leaves resolution to
        // the data and category.
        in.setComponent(null);
        in.setSelector(null);
        try {
            mActivity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The game callback runs first, then the web activity closes with GAME_ACTION_RESULT_CODE so
     * its opener can tell that a game action ended it. With no callback registered, the activity
     * still closes.
     */
    private void doGameAction(GameSupportAction action) {
        if (GameCallbackManager.getInstance().getGameActionCallBack() != null) {
            GameCallbackManager.getInstance().getGameActionCallBack().action(action);
        }

        if (mActivity != null) {
            mActivity.setResult(SocialWebViewActivity.GAME_ACTION_RESULT_CODE);
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public void openWeb(String url) {
        if (mActivity == null) {
            return;
        }

        // Opens a nested lottery web view ("IsLotterry" true) for a result under
        // LOTTERY_REQUEST_CODE; this activity receives that result in onActivityResult.
        Intent intent = new Intent(mActivity, SocialWebViewActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("IsLotterry", true);
        mActivity.startActivityForResult(intent, SocialWebViewActivity.LOTTERY_REQUEST_CODE);
    }


    @JavascriptInterface
    public void openStore(String url) {
        if (mActivity == null) {
            return;
        }
        AppUtil.goToGooglePlayByLink(mActivity, url);
    }

    @JavascriptInterface
    public void showLoading() {
        if (mActivity == null) {
            return;
        }

        if (mProgressHelper == null) {
            mProgressHelper = new SimpleProgressDialogHelper();
        }
        mProgressHelper.show(mActivity);
    }

    @JavascriptInterface
    public void hideLoading() {
        if (mActivity == null) {
            return;
        }

        if (mProgressHelper != null) {
            mProgressHelper.dismiss();
        }
    }

    @JavascriptInterface
    public void share(int type, String toUrl, final String title, String content, String imageUrl) {
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setImageUrl(imageUrl);
        shareInfo.setTitle(title);
        shareInfo.setUrl(toUrl);
        shareInfo.setContent(content);
        SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                share(type, shareInfo);
            }
        });
    }

    private void share(final int type, ShareInfo shareInfo) {
        String platform = getSharePlatform(type);
        // Unknown or unmapped type codes, including COPYLINK, stop here with a log entry and no
        // page callback.
        if (platform == null) {
            LogUtil.e("SharePlatform could not be null!");
            return;
        }

        if (mActivity == null) {
            return;
        }

        ShareProvider.share(mActivity, platform, shareInfo, new InnerShareCallback() {
            @Override
            public void onShareFinish(String sharePlatform, ShareInfo shareInfo) {
                // On finish, the page is notified only for WhatsApp; other platforms notify it
                // only in onShareSuccess, so WhatsApp may notify it through both.
                if (type == WHATSAPP) {
                    mWebView.runJs(SHARE_CALLBACK_FUNCTION, type);
                }
            }

            @Override
            public void onShareSuccess() {
                // Every platform that reports success triggers the page callback; the toast is
                // shown only while an activity is still attached.
                mWebView.runJs(SHARE_CALLBACK_FUNCTION, type);

                if (mActivity != null) {
                    ToastUtil.showToastShort(mActivity, R.string.sdk_share_success_message);
                }
            }

            // Failure and cancel send nothing back, so the page never hears about them.
            @Override
            public void onShareFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onShareCancel() {

            }
        });
    }


    @Override
    public String getJsInterfaceName() {
        return "Lottery";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so share SDKs that finish through onActivityResult get
        // their result.
        ShareProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for any code without a mapping; callers must handle that.
     */
    public static String getSharePlatform(int type) {
        switch (type) {
            case FACEBOOK:
                return "facebook";
            case TWITTER:
                return "twitter";
            case WHATSAPP:
                return "whatsapp";
            case WECHATFRIENDS:
                return "wxsession";
            case WECHATCIRCLES:
                return "wxtimeline";
            case INSTAGRAM:
                return "instagram";
            default:
                return null;
        }
    }


}
