/*
 * Shows the user's blocked users in a dialog and lets each one be unblocked with a switch. When
 * the view is set up, the fragment asks the chat manager for the blocked ids. Both the success and
 * failure callbacks post to the main handler and build the list; on failure the id list is empty.
 * User details come from an app-scoped view model. An observer, started in init and removed in
 * onDestroyView, swaps refreshed details into matching rows. Turning a row's switch off sends an
 * unblock request: success removes the row, and failure restores the switch and shows a toast.
 */
package com.ixriza.im.chat.ui.black;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.CustomDecoration;
import com.ixriza.im.chat.user.UserViewModel;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback;
import com.ixriza.im.client.remote.GeneralListCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.List;

public class BlackListFragment extends IMBaseDialogFragment {
    private BlackListAdapter mBlacListAdatper;
    private RecyclerView mRecyclerView;
    /**
     * Filled in init from the view model. The adapter keeps its own copy, so later changes to this
     * list do not reach the rows.
     */
    private List<UserInfo> mBalckUserInfos;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null if the blocked-id request fails. init replaces it with an empty list.
     */
    private List<String> mBlackUserIds;
    private UserViewModel userViewModel;


    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        // Only starts the asynchronous id fetch. The list is filled later, when the callback posts
        // init to the main handler.
        findView( contentView);

        DataReportUtil.reportRemovedblackList(ChatManager.Instance().getUserId());

        setTitle( UIUtils.getString(R.string.sdk_im_black_list_view_title));
    }



    @Override
    protected int dialogContentLayout() {
        return R.layout.activity_black_list;
    }
    /**
     * Null emissions are ignored. The adapter only replaces rows whose uid it already holds, so
     * new users are never added here. init creates the adapter before registering this observer,
     * so the adapter is not null when this runs.
     */
    private Observer<List<UserInfo>> userInfoLiveDataObserver = userInfos -> {
        if (userInfos != null) {
            mBlacListAdatper.updateUserInfos(userInfos);
        }
    };
    /**
     * observeForever is not tied to a lifecycle, so without this removal the app-scoped view model
     * would keep this fragment and its adapter alive. userViewModel stays null if init never ran,
     * hence the check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userViewModel != null) {
            userViewModel.userInfoLiveData().removeObserver(userInfoLiveDataObserver);
        }
    }
    private void findView( View actionView) {
        mRecyclerView = actionView.findViewById(R.id.rv_black_list);

        // Both callbacks hop to the main handler because init touches views. The failure path
        // leaves mBlackUserIds null, and init turns that into an empty list.
        ChatManager.Instance().getBlackList(new GeneralListCallback() {
            @Override
            public void onSuccess(List<String> blackUserIds) {
                ChatManager.Instance().getMainHandler().post( ()->{
                            mBlackUserIds = blackUserIds;
                            init();
                        }
                );

            }

            @Override
            public void onFail(int code) {
                ChatManager.Instance().getMainHandler().post( ()->{
                            init();
                        }
                );
            }
        });

    }

    private void init() {
        // The dialog may be closed before the blocked-id request returns; there is no view to fill.
        if (!isAdded()) return;
        // The game activity, not the fragment context, supplies the package name for the divider
        // lookup and the context for the decoration.
        Context mContext = IxriZaCore.getGameActivity();
        if (mBlackUserIds == null) mBlackUserIds = new ArrayList<>();
        {
            if (IMLogUtil.DEBUG) {
                for(String blackUserid : mBlackUserIds){
                    Log.e("OneMTIM", "blackUserid=" + blackUserid);
                }
            }
        }
        userViewModel = UIKit.getAppScopeViewModel(UserViewModel.class);
        // The view model maps the blocked ids to cached user details. A null result becomes an
        // empty list so the adapter constructor can call isEmpty on it.
        mBalckUserInfos = userViewModel.getUserInfos(mBlackUserIds);
        if (mBalckUserInfos == null) mBalckUserInfos = new ArrayList<>();
        mBlacListAdatper = new BlackListAdapter(this, mBalckUserInfos);

        layoutManager = new LinearLayoutManager( getContext());
        mRecyclerView.setLayoutManager( layoutManager);

        // The divider drawable is found by name at run time. getIdentifier returns 0 when no such
        // resource exists, and then no divider is added.
        int div_res = getResources().getIdentifier("setting_item_divider", "drawable",
                mContext.getPackageName());
        if (div_res > 0) {
            RecyclerView.ItemDecoration decoration = new CustomDecoration( mContext,
                    1, div_res, 0, R.color.trans70,
                    false);
            mRecyclerView.addItemDecoration(decoration);
        }

        mRecyclerView.setAdapter( mBlacListAdatper);

        mBlacListAdatper.notifyDataSetChanged();
        // Registered only after the adapter exists, because the observer calls into it straight
        // away if the live data already holds a value.
        userViewModel.userInfoLiveData().observeForever(userInfoLiveDataObserver);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)mRecyclerView.getItemAnimator();
        // Change animations are turned off so that updateUserInfos' notifyItemChanged rebinds the
        // row in place without a cross-fade. The cast holds for RecyclerView's default animator.
        itemAnimator.setSupportsChangeAnimations(false);

    }


    /**
     * Works on a private copy of the fragment's list. removeItem and updateUserInfos edit this
     * copy and notify the exact positions they change.
     */
    class BlackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private IMBaseFragment mContext;
        private List<UserInfo> mItems;

        /**
         * items must not be null. Its contents are copied, not shared.
         */
        public BlackListAdapter(IMBaseFragment mContext, List<UserInfo> items){
            this.mContext = mContext;
            mItems = new ArrayList<>();

            if(!items.isEmpty()){
                mItems.addAll(items);
            }

        }

        /**
         * Removes the first row whose uid equals id. Example: rows [a, b, c] and id "b" give
         * position 1, the list becomes [a, c], and notifyItemRemoved(1) fires. An empty or unknown
         * id changes nothing.
         */
        public void removeItem( String id) {
            if (TextUtils.isEmpty(id)) return;

            int position = -1;
            UserInfo userInfo = null;
            for (int i = 0; i < mItems.size(); ++i) {
                UserInfo item = mItems.get(i);
                if (TextUtils.equals(item.uid, id)) {
                    userInfo = item;
                    position = i;
                    break;
                }
            }
            if (userInfo != null) {
                mItems.remove( userInfo);
            }
            if (position >= 0) {
                notifyItemRemoved( position);
            }
        }

        /**
         * Compares every row with every entry, n times m checks. Each matching entry replaces the
         * row and notifies its position; if two entries share a uid, the later one is what stays.
         * Empty lists return early. Any exception is printed and swallowed, leaving rows replaced
         * up to that point.
         */
        public void updateUserInfos(List<UserInfo> userInfos) {
            try {
                if (mItems == null || mItems.isEmpty() || userInfos == null || userInfos.isEmpty()) return;
                for (int i = 0; i < mItems.size(); ++i) {
                    UserInfo item = mItems.get(i);
                    String uid = item.uid;
                    for (int j = 0; j < userInfos.size(); ++j) {
                        UserInfo userInfo = userInfos.get(j);
                        if (TextUtils.equals(uid, userInfo.uid)) {
                            mItems.set(i, userInfo);
                            notifyItemChanged(i);
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Inflated against the parent for layout params, but not attached; RecyclerView
            // attaches the view itself.
            View itemView = LayoutInflater.from(mContext.getContext()).inflate(R.layout.black_list_item, parent, false);
            return new BlackListViewHolder(itemView, this);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserInfo item = mItems.get(position);
            // onCreateViewHolder only ever creates BlackListViewHolder, so this cast holds.
            BlackListViewHolder orderViewHolder = (BlackListViewHolder) holder;
            orderViewHolder.onBind(item, position);
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }



        /**
         * Keeps the currently bound UserInfo, so the switch listener, set once per holder, reads
         * the uid of whichever user the holder shows when it is toggled.
         */
        class BlackListViewHolder extends RecyclerView.ViewHolder {
            BlackListAdapter adapter;
            protected int position;
            private UserInfo userInfo;
            ImageView  portraitImageView;
            ImageView  iv_portrait_box;
            TextView tv_name;
            SwitchCompat sc_switch_compat;

            CheckBox cbSwitch;

            public BlackListViewHolder( View itemView, BlackListAdapter adapter) {
                super(itemView);
                this.adapter = adapter;
                findView( itemView);

            }



            private void findView( View itemView) {
                portraitImageView = (ImageView) itemView.findViewById( R.id.portraitImageView);

                iv_portrait_box = (ImageView) itemView.findViewById( R.id.iv_portrait_box);
                tv_name = (TextView) itemView.findViewById( R.id.tv_name);
                // cbSwitch is looked up by resource name and may be absent from the layout, which
                // is why every use of it checks for null.
                int resId = getResources().getIdentifier("cbSwitch", "id", getContext().getPackageName());
                cbSwitch = itemView.findViewById( resId);

                sc_switch_compat = (SwitchCompat) itemView.findViewById(R.id.sc_switch_compat);

                sc_switch_compat.setOnCheckedChangeListener( (compoundButton, checked)->{
                    if (cbSwitch != null) {
                        cbSwitch.setChecked(checked);
                    }
                    // Only turning the switch off sends a request. onBind's setChecked(true) and
                    // the failure path's revert to true also fire this listener, but with checked
                    // true, so they send nothing.
                    if (!checked) {

                        // The uid is captured now, so the callback removes the right user even if
                        // this holder is rebound before the reply arrives.
                        String removeFriendId = userInfo.uid;
                        ChatManager.Instance().setBlackList(removeFriendId, false, 0L, new GeneralCallback() {
                            @Override
                            public void onSuccess() {
                                try {
                                    ChatManager.Instance().getMainHandler().post(() -> {
                                        // Removal goes by id, not by holder position, because
                                        // earlier removals may have shifted positions.
                                        adapter.removeItem(removeFriendId);
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int code) {
                                try {
                                    ChatManager.Instance().getMainHandler().post(() -> {
                                        ToastUtil.showToastShort(ChatManager.getgContext(), UIUtils.getString(R.string.sdk_im_black_remove_fail_message));
                                        if (sc_switch_compat != null) {
                                            sc_switch_compat.setChecked(true);
                                            // Skips the toggle animation so the switch snaps back
                                            // on at once.
                                            sc_switch_compat.jumpDrawablesToCurrentState();
                                            if (cbSwitch != null) {
                                                cbSwitch.setChecked(true);
                                            }
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Reported as soon as the request is sent, whatever its outcome.
                        DataReportUtil.reportRemovedbottonClick(removeFriendId, ChatManager.Instance().getUserId());
                    }
                });
            }


            /**
             * A null userInfo leaves the previous row's images and name in place. The switch is
             * set on, as every listed user is blocked, even where a recycled view was switched off;
             * jumpDrawablesToCurrentState shows it at once.
             */
            public void onBind(UserInfo userInfo, int pos) {
                this.userInfo = userInfo;
                sc_switch_compat.setChecked(true);
                sc_switch_compat.jumpDrawablesToCurrentState();
                if(userInfo != null){
                    portrait( userInfo);
                    portraitBox(userInfo);
                }

                if (userInfo != null && tv_name != null) {
                    String showName  = ChatManager.Instance().getUserDisplayName(userInfo);
                    tv_name.setText(showName);
                }

            }

            /**
             * Picks the avatar URL in order. If gameExtra has a non-empty avatar,
             * ResourceManager's URL for it wins even over customAvatar. Otherwise a non-empty
             * customAvatar is used as is. Failing both, userInfo.portrait is used. Example:
             * customAvatar "x" with an empty avatar gives "x"; with avatar "y" it gives
             * getAvatar("y").
             */
            private void portrait( UserInfo userInfo) {
                int defResId = R.mipmap.ic_default_pic;
                GameExtra gameExtra = userInfo.gameExtra;
                String avatarUrl = "";
                try {
                    if (gameExtra != null) {
                        avatarUrl = gameExtra.customAvatar;
                        String avatar = gameExtra.avatar;
                        if(TextUtils.isEmpty( avatarUrl)){
                            if (!TextUtils.isEmpty(avatar)) {
                                avatarUrl = ResourceManager.getAvatar( avatar);
                            }
                        }else{
                            if (!TextUtils.isEmpty(avatar)) {
                                avatarUrl = ResourceManager.getAvatar( avatar);
                            }
                        }

                    }
                }catch(Throwable th){

                }

                if (TextUtils.isEmpty(avatarUrl)) {
                    if (!TextUtils.isEmpty(userInfo.portrait)) {
                        avatarUrl = userInfo.portrait;
                    } else {
                        avatarUrl = "";
                    }
                }

                if(portraitImageView != null){
                    RequestOptions options = new RequestOptions();
                    if (defResId > 0) {
                        options.placeholder( defResId);
                    }else{
                        options.placeholder( R.mipmap.ic_default_pic);
                    }


                    try {
                        // Glide is bound to the fragment, so pending loads follow its lifecycle.
                        // The placeholder is set even when the URL is empty.
                        Glide.with( mContext)
                                .load( avatarUrl)
                                .apply( options)
                                .into( portraitImageView);
                    }catch(Throwable th){
                        th.printStackTrace();
                    }
                }

            }

            /**
             * The frame view is made visible for every bound user. Without a theme id, an empty
             * URL is loaded with the default frame as placeholder. Any exception from the load is
             * silently ignored.
             */
            private void portraitBox(UserInfo userInfo) {

                int defResId = R.mipmap.avatar_themeid_default;
                GameExtra gameExtra = userInfo.gameExtra;

                iv_portrait_box.setVisibility( View.VISIBLE);
                String avatarThemeUrl = "";
                if ( gameExtra!=null && !TextUtils.isEmpty(gameExtra.avatarThemeId)) {
                    avatarThemeUrl = ResourceManager.getAvatarTheme( gameExtra.avatarThemeId);

                }

                try {
                    RequestOptions options = new RequestOptions();
                    options.placeholder( defResId);
                    Glide.with(mContext)
                            .load( avatarThemeUrl).apply( options).into( iv_portrait_box);


                } catch (Throwable th) {
                }

            }


        }
    }
}
