package com.ixriza.im.chat.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixriza.chat.R;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.utils.ServiceUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.InputAwareLayout;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.remote.SendMessageCallback;

/**
 * The conversation's input: a text box and a send button. Sends text (with sensitive words
 * masked for display) and shares through the conversation's view model, keeps each conversation's
 * unsent text as its draft, and is locked while the user is banned.
 */
public class ConversationInputPanel extends FrameLayout {

    public interface OnConversationInputPanelStateChangeListener {
        void onInputPanelExpanded();

        void onInputPanelCollapsed();
    }

    public interface CanSendListener {
        boolean canSend();
    }

    /** The panel below the input (stickers, voice); none is attached, so it never needs hiding. */
    public static class Extension {
        public boolean canHideOnScroll() {
            return false;
        }
    }

    private EditText inputView;
    private View sendButton;
    private InputAwareLayout rootLayout;
    private ConversationViewModel viewModel;
    private Conversation conversation;
    private OnConversationInputPanelStateChangeListener stateListener;
    private boolean forbidden;

    public ConversationInputPanel(Context context) {
        this(context, null);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true);
        inputView = findViewById(R.id.edtInput);
        sendButton = findViewById(R.id.btnSend);
    }

    public void init(Activity activity, InputAwareLayout rootLayout, View landscapeInputArea) {
        this.rootLayout = rootLayout;
        sendButton.setOnClickListener(v -> sendText());
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText();
                return true;
            }
            return false;
        });
        inputView.setOnClickListener(v -> {
            if (stateListener != null) stateListener.onInputPanelExpanded();
        });
    }

    public EditText getInputView() {
        return inputView;
    }

    public Extension getExtension() {
        return null;
    }

    public void setOnConversationInputPanelStateChangeListener(OnConversationInputPanelStateChangeListener listener) {
        stateListener = listener;
    }

    /** Shows a conversation: its draft goes into the box (the previous one's text was saved). */
    public void setupConversation(ConversationViewModel viewModel, ConversationInfo info, Conversation conversation) {
        this.viewModel = viewModel;
        this.conversation = conversation;
        inputView.setText(info == null ? "" : Draft.fromDraftJson(info.draft));
    }

    /** Sends the typed text; blank text is not sent. */
    private void sendText() {
        String text = inputView.getText().toString();
        if (forbidden || viewModel == null || conversation == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        String shown = SensitiveManager.getInstance().replaceSensitiveWord(text);
        viewModel.sendTextMsg(new TextMessageContent(text), new Callback(), shown);
        inputView.setText("");
    }

    /** Sends a share (a game-made payload) into the open conversation. */
    public void sendShareMessage(String extra) {
        if (TextUtils.isEmpty(extra) || viewModel == null || conversation == null) {
            return;
        }
        viewModel.sendTextMsg(new ShareMessageContent(extra), new Callback());
    }

    public void onSaveDraft() {
        if (viewModel != null && conversation != null) {
            viewModel.saveDraft(conversation, inputView.getText().length() == 0 ? null : inputView.getEditableText());
        }
    }

    public void collapse() {
        if (rootLayout != null) {
            rootLayout.hideAttachedInput(true);
        }
        ServiceUtil.getInputMethodManager(getContext()).hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        if (stateListener != null) stateListener.onInputPanelCollapsed();
    }

    public void onKeyboardShown() {
        if (stateListener != null) stateListener.onInputPanelExpanded();
    }

    public void onKeyboardHidden() {
    }

    public void forbid() {
        forbidden = true;
        inputView.setEnabled(false);
        sendButton.setEnabled(false);
    }

    public void cancelForbid() {
        forbidden = false;
        inputView.setEnabled(true);
        sendButton.setEnabled(true);
    }

    public void cancelRecord() {
    }

    public void onActivityPause() {
        onSaveDraft();
    }

    public void onDestroy() {
        onSaveDraft();
        viewModel = null;
    }

    /** Failures show the server-busy notice; the message itself shows its failed state. */
    private class Callback implements SendMessageCallback {
        @Override
        public void onSuccess(long messageId, long timestamp) {
        }

        @Override
        public void onFail(int errorCode) {
            post(() -> Toast.makeText(getContext(), UIUtils.getString(R.string.sdk_im_server_busy), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onPrepare(long messageId, long savedTime) {
        }
    }
}
