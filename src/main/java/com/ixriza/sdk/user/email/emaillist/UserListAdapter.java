/*
 * Binds each stored login entry to a list row that shows its name and a delete button, and reuses
 * rows through a holder stored in the view tag. Delete taps are not handled here: the row position
 * is passed to the listener supplied by the popup, which confirms the removal and saves the list.
 */
package com.ixriza.sdk.user.email.emaillist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixriza.sdk.user.base.widget.BaseListAdapter;
import com.ixriza.sdk.user.email.R;

import java.util.List;

public class UserListAdapter extends BaseListAdapter<UserListInfo> {
    /**
     * Supplied by the popup; it receives the row position when a row's delete button is tapped.
     */
    private UserListPopupWindow.OnItemDeleteClickListener deleteListener;

    public UserListAdapter(Context context, List<UserListInfo> list, UserListPopupWindow.OnItemDeleteClickListener deleteListener) {
        super(context, list);
        this.deleteListener = deleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder tag. Otherwise a fresh row is
        // inflated and tagged, so later binds can skip the view lookups.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixriza_user_login_email_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.nameView.setText(mDatas.get(position).getName());
        // The click listener is set again on every bind because a recycled row may now show a
        // different position. The old listener would still hold the earlier position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the name and delete views of one row, so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView nameView;
        ImageButton deleteButton;

        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvUsername);
            deleteButton = (ImageButton) view.findViewById(R.id.ibDelete);
        }
    }

}
