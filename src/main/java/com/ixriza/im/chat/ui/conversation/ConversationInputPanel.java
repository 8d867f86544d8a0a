/*
 * The constructor only inflates the layout and finds the views; init() wires every listener, so
 * taps do nothing until it has run. setupConversation() supplies the view model and conversation
 * that every send path checks first, and these sends are dropped until it is called. The forbidden
 * flag, set by forbid() and cleared by cancelForbid(), is read by the text, sticker and voice
 * paths. The recording flag decides whether the voice button starts or stops a capture. Drafts are
 * saved through the view model on pause and on destroy.
 */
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.utils.ServiceUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.InputAwareLayout;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.lqr.emoji.StickerManager;

import java.io.File;
import java.util.List;

/**
 * The conversation's input: a text box and a send button, a voice button (tap to record, tap
 * again to send) and a sticker button that opens the stickers of the downloaded emotion packs.
 * Sends text (with sensitive words masked for display), shares, stickers and voices through the
 * conversation's view model, keeps each conversation's unsent text as its draft, and is locked
 * while the user is banned.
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
    private android.widget.TextView voiceButton;
    private RecyclerView stickerList;
    /**
     * True from startRecord until the capture is stopped, cancelled, auto-stopped or fails.
     */
    private boolean recording;
    private InputAwareLayout rootLayout;
    private ConversationViewModel viewModel;
    private Conversation conversation;
    private OnConversationInputPanelStateChangeListener stateListener;
    /**
     * Also checked in the handlers, because the voice and sticker buttons stay enabled while the
     * panel is forbidden.
     */
    private boolean forbidden;

    public ConversationInputPanel(Context context) {
        this(context, null);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true);
        inputView = findViewById(R.id.edtInput);
        sendButton = findViewById(R.id.btnSend);
        voiceButton = findViewById(R.id.btnVoice);
        stickerList = findViewById(R.id.rv_stickers);
    }

    public void init(Activity activity, InputAwareLayout rootLayout, View landscapeInputArea) {
        this.rootLayout = rootLayout;
        sendButton.setOnClickListener(v -> sendText());
        // Only the send action is consumed; returning false lets the IME handle any other action
        // as usual.
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText();
                return true;
            }
            return false;
        });
        voiceButton.setOnClickListener(v -> {
            if (recording) {
                stopRecord(true);
            } else {
                startRecord();
            }
        });
        findViewById(R.id.btnSticker).setOnClickListener(v -> toggleStickers());
        // Stickers are laid out five per row.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 5));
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
        // With no info the box is emptied; a missing or unreadable draft also gives "".
        inputView.setText(info == null ? "" : Draft.fromDraftJson(info.draft));
    }

    /** Sends the typed text; blank text is not sent. */
    private void sendText() {
        String text = inputView.getText().toString();
        // Text that trims to nothing, such as "   ", is dropped, but any other text is sent with
        // its spacing kept.
        if (forbidden || viewModel == null || conversation == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The message content keeps the original text; the masked copy goes alongside it for
        // display.
        String shown = SensitiveManager.getInstance().replaceSensitiveWord(text);
        viewModel.sendTextMsg(new TextMessageContent(text), new Callback(), shown);
        // The box is cleared once the message is handed over, not when the server confirms it.
        inputView.setText("");
    }

    /** Sends a share (a game-made payload) into the open conversation. */
    public void sendShareMessage(String extra) {
        if (TextUtils.isEmpty(extra) || viewModel == null || conversation == null) {
            return;
        }
        // Uses the two-argument send, so no separate display text is given.
        viewModel.sendTextMsg(new ShareMessageContent(extra), new Callback());
    }

    /** Opens the stickers of the downloaded packs (closes them when open). */
    private void toggleStickers() {
        if (stickerList.getVisibility() == VISIBLE) {
            stickerList.setVisibility(GONE);
            return;
        }
        // A new adapter is built on each open, so packs downloaded since the last open appear.
        stickerList.setAdapter(new StickerAdapter(StickerManager.getInstance().getStickers()));
        stickerList.setVisibility(VISIBLE);
    }

    /**
     * Sends a sticker: its pack is the folder's name; others load it from where the resource
     * server serves the pack's files (the pack's zip URL without ".zip", then the file's name).
     */
    private void sendSticker(File sticker) {
        if (forbidden || viewModel == null || conversation == null) {
            return;
        }
        // The folder name is both the pack and the key under which SpManager holds the pack's zip
        // URL.
        String pack = sticker.getParentFile().getName();
        String zipUrl = SpManager.getInstance().getValue(pack);
        // Only a trailing ".zip" is removed: a stored value of "x/packA.zip" and the file
        // "smile.png" give "x/packA/smile.png"; with nothing stored the remote URL is null.
        String remoteUrl = TextUtils.isEmpty(zipUrl) ? null : zipUrl.replaceFirst("\\.zip$", "") + "/" + sticker.getName();
        viewModel.sendStickerMsg(sticker.getPath(), remoteUrl, pack, 0);
        stickerList.setVisibility(GONE);
    }

    private void startRecord() {
        if (forbidden || viewModel == null || conversation == null) {
            return;
        }
        // The flag and the label change before capture begins, so the next tap reaches stopRecord.
        recording = true;
        voiceButton.setText(R.string.sdk_im_voice_stop);
        IxriZaMsgVoice.capture(new MsgVoiceCallback.OnCaptureListener() {
            @Override
            public void onProgress(float decibel, int timeInterval) {
            }

            @Override
            public void onCaptureAutoStop(String localRecId, int duration) {
                // Posted so that the flag, the label and the send run on the view's UI thread,
                // whatever thread the capture reports from.
                post(() -> {
                    recording = false;
                    voiceButton.setText(R.string.sdk_im_voice);
                    sendVoice(localRecId);
                });
            }

            @Override
            public void onFailed(int code) {
                // On failure the state is only reset; nothing is sent.
                post(() -> {
                    recording = false;
                    voiceButton.setText(R.string.sdk_im_voice);
                });
            }
        });
    }

    /** Ends the recording; sends it when asked (a voice is uploaded, then sent). */
    private void stopRecord(boolean send) {
        // State is reset first, so the button reads idle whether the capture is sent or cancelled.
        recording = false;
        voiceButton.setText(R.string.sdk_im_voice);
        if (!send) {
            IxriZaMsgVoice.cancelCapture();
            return;
        }
        // A null id means there is nothing to send.
        Object localId = IxriZaMsgVoice.stopCapture();
        if (localId != null) {
            sendVoice(localId.toString());
        }
    }

    private void sendVoice(String localId) {
        if (viewModel != null && conversation != null) {
            // The duration is looked up by the local id, which is also passed as the file to
            // upload.
            viewModel.sendAudioFile(new SoundMessageContent(localId, IxriZaMsgVoice.getDuration(localId)), localId, new Callback());
        }
    }

    public void onSaveDraft() {
        if (viewModel != null && conversation != null) {
            // An empty box saves a null draft, which clears the conversation's draft; otherwise
            // the live Editable is passed.
            viewModel.saveDraft(conversation, inputView.getText().length() == 0 ? null : inputView.getEditableText());
        }
    }

    public void collapse() {
        if (rootLayout != null) {
            rootLayout.hideAttachedInput(true);
        }
        // The keyboard is hidden even when no root layout was given.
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

    /**
     * Discards a capture in progress without sending it.
     */
    public void cancelRecord() {
        if (recording) {
            stopRecord(false);
        }
    }

    public void onActivityPause() {
        onSaveDraft();
    }

    public void onDestroy() {
        // The draft is saved before viewModel is cleared, since saving needs it; after this every
        // send path does nothing.
        onSaveDraft();
        viewModel = null;
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<File> stickers;

        StickerAdapter(List<File> stickers) {
            this.stickers = stickers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setId(R.id.iv_sticker_item);
            // Items are square, 48dp on each side.
            int size = UIUtils.dip2Px(48);
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            File sticker = stickers.get(position);
            Glide.with(holder.itemView).load(sticker).into((ImageView) holder.itemView);
            // Set on each bind, so a recycled view always sends the sticker now at its position.
            holder.itemView.setOnClickListener(v -> sendSticker(sticker));
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    /** Failures show the blocked notice (246) or the server-busy one; the message shows its failed state. */
    private class Callback implements SendMessageCallback {
        @Override
        public void onSuccess(long messageId, long timestamp) {
        }

        @Override
        public void onFail(int errorCode) {
            // Posted because the toast must be shown on the UI thread.
            post(() -> Toast.makeText(getContext(), UIUtils.getString(errorCode == 246 ? R.string.sdk_im_black_self_tooltip
                    : R.string.sdk_im_server_busy), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onPrepare(long messageId, long savedTime) {
        }
    }
}
