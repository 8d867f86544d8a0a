/*
 * Shows stored login entries in a drop-down popup as wide as the anchor view, and passes item
 * clicks to the caller's listener. Deleting runs from the adapter button to onDelete and then
 * deleteUser. deleteUser asks for confirmation in a dialog. On confirm it removes the entry from
 * the list, refreshes the adapter and saves the list through UserListStore. The popup and adapter
 * share one list instance, so a removal here also changes what the adapter shows.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.R;

import java.util.List;

public class UserListPopupWindow extends PopupWindow {
    private ListView listView;
    private UserListAdapter adapter;
    /**
     * This is the same instance the adapter reads. It must be mutable, because deleteUser removes
     * from it.
     */
    private List<UserListInfo> userList;

    public UserListPopupWindow(final Activity activity, View parentView, List<UserListInfo> userList,
                               AdapterView.OnItemClickListener itemClickListener) {
        this.userList = userList;
        View view = LayoutInflater.from(activity).inflate(R.layout.ixriza_user_login_email_list, null);
        adapter = new UserListAdapter(activity, userList, new OnItemDeleteClickListener() {
            @Override
            public void onDelete(int position) {
                deleteUser(activity, position);
            }
        });
        listView = (ListView) view.findViewById(R.id.lvUserList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a non-null background, together with setOutsideTouchable, to dismiss
        // on a touch outside the popup.
        setBackgroundDrawable(new BitmapDrawable());
        // The width is read from the anchor once, at construction. parentView must already be laid
        // out, or getWidth returns 0.
        setWidth(parentView.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void deleteUser(Activity activity, final int position) {
        TipDialog.Builder builder = new TipDialog.Builder(activity);
        builder.setMessage(R.string.sdk_delete_a_post_confirmation_tooltip)
                .setPositiveButton(R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The size check skips the removal if the list has shrunk since the row
                        // was bound, for example position 3 in a list that now holds 3 entries.
                        // The adapter is still refreshed and the list still saved.
                        if (userList.size() > position) {
                            userList.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                        UserListStore.saveUserList(userList);
                    }
                })
                .setNegativeButton(R.string.sdk_cancel_button, null)
                .show();
    }

    /**
     * Callback from adapter rows to the popup, carrying the tapped row position.
     */
    interface OnItemDeleteClickListener {
        void onDelete(int position);
    }

}
