/*
 * Shows the user's conversations in a dialog using the black-list screen's layout and the shared
 * ConversationListAdapter. The list is loaded once through ConversationListViewModel and observed
 * for the lifetime of the view. A tap builds a JSON object with the conversation's target and
 * type, sends it through the CallBack found in the arguments, and closes the dialog whether or not
 * the send worked.
 */
package com.ixriza.im.chat.ui.share;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.conversationlist.ConversationListAdapter;
import com.ixriza.im.chat.ui.conversationlist.ConversationListViewModel;
import com.ixriza.im.client.model.ConversationInfo;

import org.json.JSONObject;

import androidx.lifecycle.ViewModelProvider;

/**
 * Where to share: the player's conversations; the one tapped goes back to the game through the
 * "callback" argument as {"targetId", "type" (1 single, 2 group)}, and the list closes.
 */
public class ShareSelectListFragment extends IMBaseDialogFragment {

    @Override
    protected int dialogContentLayout() {
        // Reuses the black-list layout; its list view is found below as rv_black_list.
        return R.layout.activity_black_list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        hideBack();
        RecyclerView list = view.findViewById(R.id.rv_black_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        ConversationListAdapter adapter = new ConversationListAdapter(this);
        adapter.setOnClickConversationsItemListener(this::select);
        list.setAdapter(adapter);
        // Observed with the view's lifecycle owner, so the single load stops reaching the adapter
        // once the view is destroyed.
        new ViewModelProvider(this).get(ConversationListViewModel.class)
                .getConversationListAsync(Config.types, Config.getLines())
                .observe(getViewLifecycleOwner(), adapter::updateConversationList);
    }

    private void select(ConversationInfo info) {
        // Missing arguments or a missing "callback" entry lead straight to close without sending
        // anything.
        CallBack callBack = getArguments() == null ? null : getArguments().getParcelable("callback");
        try {
            if (callBack != null && callBack.getCallBack() != null) {
                JSONObject json = new JSONObject();
                json.put("targetId", info.conversation.target);
                // A group conversation sends 2 and any other sends 1.
                json.put("type", info.conversation.isGroup() ? 2 : 1);
                callBack.getCallBack().gameUid(json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in every case, so one tap always closes the picker.
        close();
    }
}
