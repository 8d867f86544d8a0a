/*
 * Shows a cancelable dialog holding a vertical list of strings and reports which row was tapped.
 * Callers chain build with a context and the item list, optionally itemsCallback, then call show.
 * dismiss hides the dialog and drops it, so show does nothing until build runs again. The inner
 * adapter inflates one row per string and, on a tap, passes the dialog, row view, position and
 * text to the registered callback.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.ixriza.chat.R;

import java.util.List;

/**
 * Dialog on long click message item
 */

public class DialogOnLongMessageItem {
    Context mContext;
    Dialog mDialog;
    /**
     * Read when a row is clicked, not when it is bound, so a callback set after build still
     * reaches rows that are already bound.
     */
    ListCallback mOnItemClick;
    RecyclerView mRecyclerView;

    public void show() {
        if (this.mDialog != null) {
            this.mDialog.show();
        }
    }

    public void dismiss() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
        this.mDialog = null;
    }

    public DialogOnLongMessageItem build(Context context, List<String> items) {
        this.mContext = context;
        // Inflated without a parent; the dialog becomes its parent through setContentView below.
        View contentView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_message_conversation, null);
        this.mRecyclerView = (RecyclerView) contentView.findViewById(R.id.cv_dialog_message);
        LayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        Adapter adapter = new Adapter(context, items);
        mRecyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext, R.style.warnDialog);
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        mDialog = dialog;
        return this;
    }

    public DialogOnLongMessageItem itemsCallback(ListCallback onItemClick) {
        this.mOnItemClick = onItemClick;
        return this;
    }

    public interface ListCallback {
        void onSelection(Dialog dialog, View itemView, int position, CharSequence text);
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private Context mContext;
        private List<String> mItems;

        public Adapter(Context context, List<String> items) {
            this.mContext = context;
            this.mItems = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_onlong_press_item, parent, false);
            return new DemoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
            String item = this.mItems.get(i);
            ((DemoViewHolder) holder).mText.setText(item);
            // The position is read from the holder at click time rather than from the bound i. The
            // bounds check skips the callback if the list no longer covers it, for example index 3
            // when only 3 items remain.
            holder.itemView.setOnClickListener((view) -> {
                int index = holder.getLayoutPosition();
                int itemCount = 0;
                if (mItems != null)
                    itemCount = mItems.size();
                if (mOnItemClick != null && index < itemCount) {
                    mOnItemClick.onSelection(mDialog, holder.itemView, index, mItems.get(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty dialog instead of failing.
            return this.mItems == null ? 0 : this.mItems.size();
        }

        private class DemoViewHolder extends ViewHolder {

            private TextView mText;


            public DemoViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.tv_text);

            }

        }

    }

}
