/*
 * Shows the user settings dialog as two non-scrolling lists: a main list (auto translation, audio
 * autoplay, push, plus optional language-channel and blacklist rows) and a VIP list (an optional
 * header plus level, avatar-frame and chat-box switches). data() reads current values from
 * UserSettingManager and feature flags from SwitchManager into Data rows whose position equals
 * their index in their own list, and each list gets its own adapter. Tapping a switch row sends
 * the flipped value to UpdateUserSettingApi under the row's type, and only on success is the row
 * flipped, stored locally and, for types 1 and 2, announced through ChatManager. On failure the
 * row is rebound to its stored state, and enabling push first requires system notifications to be
 * on.
 */
package com.ixriza.im.chat.ui.user;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.UpdateUserSettingApi;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.utils.FileUtils;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.CustomDecoration;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSettingFragment extends IMBaseDialogFragment {

    RecyclerView mRecyclerView;
    /**
     * Filled by data() before the adapters are built; each adapter copies the list but shares the
     * Data objects, so a toggle that mutates a row is seen by both.
     */
    List<Data> mUserSettings;
    UserSettingListAdapter mUserSettingListAdatper;
    RecyclerView rvVip;
    List<Data> vipSettings;
    UserSettingListAdapter vipAdapter;
    View rv_back;


    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Builds both lists and adapters before the title is set up; it reads feature flags and
        // stored values only once, so the rows do not refresh while the dialog stays open.
        findView(rootView);
        hideBack();
        setTitle(UIUtils.getString(R.string.sdk_im_setting_info));
        if (tv_title != null) {
            tv_title.setFocusable(true);
            tv_title.setFocusableInTouchMode(true);
            tv_title.setClickable(true);
            tv_title.setLongClickable(true);
            // In debuggable builds, pressing the title exports logs and the database to external
            // storage. Returning true on ACTION_DOWN consumes the gesture, so no later events reach
            // the title.
            tv_title.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && (v.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        FileUtils.exportLogsAndDbToSdcard(getActivity());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected int dialogContentLayout() {
        return R.layout.fragment_user_setting;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected float widthRatio(boolean isLandscape) {
        // In landscape the dialog takes half the width; portrait keeps the base ratio.
        return isLandscape ? 0.5f : super.widthRatio(isLandscape);
    }

    /**
     * One row of either list: position is its index in its adapter's list, used by updateDatas to
     * replace it; type is the setting id sent to the server, left at 0 for navigation rows;
     * isSwitch is the current on/off value; isVipTitle selects the header layout; a non-null
     * clickListener turns the row into a navigation row with no switch.
     */
    class Data {
        int position;
        int type;
        String text;
        boolean isSwitch;
        boolean isVipTitle;
        boolean showDivider = true;
        View.OnClickListener clickListener;
    }


    private void findView(View rootView) {
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.rv_user_setting_list);
        // rvVip must be assigned before data() runs, because data() hides it when no VIP rows are
        // built.
        rvVip = (RecyclerView)rootView.findViewById(R.id.rvVip);
        data();
        mUserSettingListAdatper = new UserSettingListAdapter(this, mUserSettings);


        LinearLayoutManager manager = new LinearLayoutManager(getContext()) {

            @Override
            public boolean canScrollVertically() {
                // 直接禁止垂直滑动
                return false;
            }
        };


        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mUserSettingListAdatper);
        LinearLayoutManager linearLayoutVipManager = new LinearLayoutManager(getContext()) {

            @Override
            public boolean canScrollVertically() {
                // 直接禁止垂直滑动
                return false;
            }
        };
        vipAdapter = new UserSettingListAdapter(this, vipSettings);
        rvVip.setLayoutManager(linearLayoutVipManager);
        rvVip.setAdapter(vipAdapter);
        if (isLandscape()) {
            // One decoration instance is shared by both lists, and only in landscape.
            CustomDecoration itemDecoration = new CustomDecoration(getContext(), LinearLayout.VERTICAL, R.drawable.recyclerview_horizontal_divider, (int) getResources().getDimension(R.dimen.line_left), R.color.transparent, true);
            mRecyclerView.addItemDecoration(itemDecoration);
            rvVip.addItemDecoration(itemDecoration);
        }

        mUserSettingListAdatper.notifyDataSetChanged();
        vipAdapter.notifyDataSetChanged();
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    private void data() {
        if (mUserSettings == null) {
            mUserSettings = new ArrayList<>();
        }
        if (vipSettings == null) {
            vipSettings = new ArrayList<>();
        }

        int curPosition = 0;
        Data data0 = new Data();
        data0.position = curPosition;
        data0.type = 1;
        data0.text = UIUtils.getString(R.string.sdk_im_setting_auto_transaltion_info);
        // Each switch starts from the value cached in UserSettingManager, which a successful
        // toggle later overwrites through setUpdateTypeStatus.
        boolean isAutoTran = UserSettingManager.getInstance().isAutoTransation();
        data0.isSwitch = isAutoTran;
        mUserSettings.add(data0);

        Data data1 = new Data();
        curPosition = curPosition + 1;
        data1.position = curPosition;
        data1.type = 2;
        data1.text = UIUtils.getString(R.string.sdk_im_setting_auto_audio_info);

        boolean isAutoPlayAudio = UserSettingManager.getInstance().isAutoPlayAudio();
        data1.isSwitch = isAutoPlayAudio;
        mUserSettings.add(data1);

        Data data2 = new Data();
        curPosition = curPosition + 1;
        data2.position = curPosition;
        data2.type = 3;

        data2.text = UIUtils.getString(R.string.sdk_im_setting_auto_push_info);
        boolean isPush = UserSettingManager.getInstance().isPush();
        data2.isSwitch = isPush;

        mUserSettings.add(data2);

        // Optional navigation row with no type; it takes the next position, so with the flag on it
        // sits at index 3.
        if(SwitchManager.getInstance().isLangChannelSwitch()){
            Data data3 = new Data();
            curPosition = curPosition + 1;
            data3.position = curPosition;
            data3.text = UIUtils.getString(R.string.sdk_im_setting_language_channel);
            data3.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMIntentUtil.startChannelListFragment(getActivity(),null);
                }
            };
            mUserSettings.add(data3);
        }


        // The isSwitch value here has no visible effect, since rows with a clickListener hide
        // their switch in onBind. If only the blacklist flag is on, this row gets position 3; if
        // both flags are on, it gets 4.
        if (SwitchManager.getInstance().blackSwitch()) {
            Data data3 = new Data();
            curPosition = curPosition + 1;
            data3.position = curPosition;
            data3.text = UIUtils.getString(R.string.sdk_im_setting_black_info);
            boolean isPusha = false;
            data3.isSwitch = isPusha;

            data3.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMIntentUtil.startBlackListFragment(getActivity(), null);
                }
            };
            mUserSettings.add(data3);
        }

        // The main list always holds at least the three switch rows, so reading its last element
        // cannot go out of range.
        mUserSettings.get(mUserSettings.size() - 1).showDivider = false;


        boolean isAvatarFrameSetting = UserSettingManager.getInstance().isShowVipAvatarFrameSetting();
        boolean isLevelSetting = UserSettingManager.getInstance().isShowVipLevelSetting();
        boolean isChatBoxSetting = UserSettingManager.getInstance().isShowVipChatBoxSetting();
        // Positions restart at 0 because the VIP rows live in a separate adapter list. With level
        // off and the other two on, the rows are header 0, avatar frame 1, chat box 2.
        curPosition = 0;
        if (isAvatarFrameSetting || isLevelSetting || isChatBoxSetting) {
            // The header row takes position 0 and advances the counter, so the first real VIP
            // switch lands at 1.
            Data data5_line = new Data();
            data5_line.position = curPosition;
            curPosition = curPosition + 1;
            data5_line.text = UIUtils.getString(R.string.sdk_im_setting_vip_text);
            boolean isPusha5 = false;
            data5_line.isSwitch = isPusha5;
            data5_line.isVipTitle = true;
            data5_line.showDivider = false;
            vipSettings.add(data5_line);
        }
        if (isLevelSetting) {
            // vip
            Data data4 = new Data();
            data4.position = curPosition;
            data4.type = 4;
            data4.text = UIUtils.getString(R.string.sdk_im_setting_vip_level_info);
            boolean isPusha3 = UserSettingManager.getInstance().isVipNumber();
            data4.isSwitch = isPusha3;
            vipSettings.add(data4);
            curPosition = curPosition + 1;
        }
        if (isAvatarFrameSetting) {
            Data data6 = new Data();
            data6.position = curPosition;
            data6.type = 5;
            data6.text = UIUtils.getString(R.string.sdk_im_setting_vip_avatar_info);
            boolean isPusha6 = UserSettingManager.getInstance().isVipPortratiBox();
            data6.isSwitch = isPusha6;
            vipSettings.add(data6);
            curPosition = curPosition + 1;
        }
        if (isChatBoxSetting) {
            Data data5 = new Data();
            data5.position = curPosition;
            data5.type = 6;
            data5.text = UIUtils.getString(R.string.sdk_im_setting_vip_chat_info);
            boolean isPusha5 = UserSettingManager.getInstance().isVipChat();
            data5.isSwitch = isPusha5;
            vipSettings.add(data5);
        }
        // With all three VIP flags off the list stays empty and the whole VIP RecyclerView is
        // hidden.
        if (vipSettings.size() > 0) {
            vipSettings.get(vipSettings.size() - 1).showDivider = false;
        } else {
            rvVip.setVisibility(View.GONE);
        }


    }


    class UserSettingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private IMBaseFragment mContext;
        private List<Data> mItems;


        /**
         * Copies the given rows into a new list, so adding rows to the source list later does not
         * reach the adapter.
         */
        public UserSettingListAdapter(IMBaseFragment context, List<Data> datas) {
            mContext = context;
            mItems = new ArrayList<>();
            if (!datas.isEmpty()) {
                mItems.addAll(datas);
            }
        }

        /**
         * Replaces the row at data.position and rebinds only that item. Toggle callbacks pass back
         * the same object that is already stored there, so the effect is a rebind that shows the
         * row's current isSwitch. Out-of-range positions or null data are ignored, and any
         * exception is printed rather than thrown.
         */
        public void updateDatas(Data data) {
            try {
                // 防止数据错乱
                if (mItems != null && !mItems.isEmpty() && data != null && data.position >= 0 && data.position < mItems.size()) {
                    mItems.set(data.position, data);
                    notifyItemChanged(data.position);
                }


            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                View itemView = LayoutInflater.from(mContext.getContext()).inflate(R.layout.usersetting_list_item_vip, viewGroup, false);
                viewHolder = new UserSettingViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(mContext.getContext()).inflate(R.layout.usersetting_list_item, viewGroup, false);
                viewHolder = new UserSettingListViewHolder(itemView, this);
            }
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Data data = mItems.get(position);
            // The cast holds for both view types because UserSettingListViewHolder extends
            // UserSettingViewHolder.
            UserSettingViewHolder userSettingViewHolder = (UserSettingViewHolder) viewHolder;
            userSettingViewHolder.onBind(data, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the VIP header row reports type 0; everything else reports 1.
            if (mItems.get(position).isVipTitle) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }


        private class UserSettingViewHolder extends RecyclerView.ViewHolder {
            public UserSettingViewHolder(View itemView) {
                super(itemView);
            }

            public void onBind(Data data, int position) {

            }
        }


        /**
         * Holds the Data currently bound to it and drives both navigation and switch toggling for
         * that row.
         */
        private class UserSettingListViewHolder extends UserSettingViewHolder {
            TextView tv_text;
            RelativeLayout rl_item;
            ImageView iv_black;
            CheckBox cbSwitch;
            ImageView divider;
            SwitchCompat sc_switch_compat;
            UserSettingListAdapter adapter;
            Data data;

            public UserSettingListViewHolder(View itemView, final UserSettingListAdapter adapter) {
                super(itemView);
                this.adapter = adapter;
                findView(itemView);
            }

            private void findView(View itemView) {
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
                rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);

                // cbSwitch and divider are looked up by name at runtime and may be absent from the
                // layout, which is why onBind null-checks both.
                cbSwitch = (CheckBox) itemView.findViewById(getResources().getIdentifier("cbSwitch", "id", getContext().getPackageName()));

                divider = (ImageView) itemView.findViewById(getResources().getIdentifier("divider", "id", getContext().getPackageName()));
                sc_switch_compat = itemView.findViewById(R.id.sc_switch_compat);
                // A row tap runs the navigation listener if there is one; otherwise it runs the
                // same toggle as the switch, without moving the switch until the server confirms
                // and the row is rebound.
                rl_item.setOnClickListener(view -> {
                    if (data.clickListener != null) {
                        data.clickListener.onClick(view);
                    } else {
                        onClick();
                    }
                });
                // Tapping the switch itself flips its checked state visually at once; the later
                // rebind from updateDatas makes it match isSwitch again, whether the request
                // succeeded or failed.
                sc_switch_compat.setOnClickListener(v -> {
                    onClick();
                });
                iv_black = itemView.findViewById(R.id.iv_black);


            }

            private void onClick() {
                if (data.clickListener != null) {
                    data.clickListener.onClick(itemView);
                } else {
                        int updateType = data.type;
                        // Turning push on (type 3, currently off) while system notifications are
                        // disabled sends no request and opens the notification settings instead;
                        // turning push off is never blocked.
                        if (updateType==3 && !data.isSwitch&&!isNotifySetting()){
                            openNotiSetting();
                            return;
                        }
                        boolean previous = false;
                        if (updateType == 2) {
                            previous = data.isSwitch;
                        }
                        // The new value is sent as 1 for on and 0 for off; the stored row keeps
                        // its old value until onSuccess.
                        boolean updateValue = !data.isSwitch;
                        UpdateUserSettingApi.updateUserSetting(getContext(), updateType, updateValue ? 1 : 0, new Callback() {
                            @Override
                            public void onSuccess(Object data) {
                                // Flips the stored row before the rebind is posted to the main
                                // handler, so the rebind shows the new state.
                                UserSettingListViewHolder.this.data.isSwitch = !UserSettingListViewHolder.this.data.isSwitch;
                                UIKit.getMainHandler().post(() -> {
                                    updateDatas(UserSettingListViewHolder.this.data);
                                });
                                // Persists the new value by type, so rows built later start from
                                // it.
                                UserSettingManager.getInstance().setUpdateTypeStatus(updateType, UserSettingListViewHolder.this.data.isSwitch);
                                if (updateType == 2) {
                                    // Only autoplay (type 2) and auto translation (type 1) are
                                    // broadcast through ChatManager; the other types are only
                                    // stored.
                                    ChatManager.Instance().notifyUserSettingChangeAutoPlay(UserSettingListViewHolder.this.data.isSwitch);
                                } else if (updateType == 1) {
                                    ChatManager.Instance().notifyAutoTranslateSettingChanged(UserSettingListViewHolder.this.data.isSwitch);
                                }
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                // Network failures show a fixed unreachable-network message and
                                // ignore the returned code and message.
                                dispatchError(UIUtils.getString(R.string.sdk_im_network_not_reachable_tooltip));
                            }

                            // Always posts a rebind so the switch snaps back to the unchanged
                            // isSwitch. An empty error string skips the toast, but the rebind
                            // still happens.
                            private void dispatchError(String error) {
                                if (!TextUtils.isEmpty(error)) {
                                    ToastUtil.showToastShort(getActivity(), error);
                                }
                                UIKit.getMainHandler().post(() -> {
                                    updateDatas(UserSettingListViewHolder.this.data);
                                });
                            }

                            @Override
                            public void onServerFailure(String code, String msg) {
                                // Server failures show the server's own message, so an empty
                                // message reverts the switch silently.
                                dispatchError(msg);
                            }
                        });
                }
            }

            @Override
            public void onBind(Data data, int position) {
                this.data = data;
                tv_text.setText(data.text);
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (this.data.clickListener != null) {
                    if (cbSwitch != null) {
                        cbSwitch.setVisibility(View.GONE);
                    }
                    sc_switch_compat.setVisibility(View.GONE);
                    iv_black.setVisibility(View.VISIBLE);
                } else {
                    sc_switch_compat.setVisibility(View.VISIBLE);
                    sc_switch_compat.setChecked(data.isSwitch);
                    // Skips the thumb animation, so a reverted or recycled switch snaps straight
                    // to the bound state.
                    sc_switch_compat.jumpDrawablesToCurrentState();
                    if (cbSwitch != null) {
                        cbSwitch.setVisibility(View.VISIBLE);
                        cbSwitch.setChecked(data.isSwitch);
                    }
                    iv_black.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * If the notification check throws, it reports notifications as enabled, so the push toggle
     * goes on to send its request.
     */
    private boolean isNotifySetting() {
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(getContext());
            boolean isOpened = notification.areNotificationsEnabled();
            return isOpened;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Opens the system notification settings page for this app so the user can allow notifications
     * before enabling push.
     */
    private  void openNotiSetting(){

        try {
            // 打开本应用的通知设置页面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // EXTRA_APP_PACKAGE is the extra newer Android versions read; the app_package and
            // app_uid extras are the ones some older versions read.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, UIUtils.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", ChatManager.getgContext().getApplicationInfo().uid);
            intent.putExtra("app_package", UIUtils.getPackageName());
            intent.putExtra("app_uid", ChatManager.getgContext().getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 打不开时退回到应用详情页面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", UIUtils.getPackageName(), null));
            startActivity(intent);
        }
    }
}
