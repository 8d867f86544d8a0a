package com.ixriza.im.chat.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.aspsine.swipetoloadlayout.OnRefreshListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.ixriza.chat.R
import com.ixriza.im.chat.Config
import com.ixriza.im.chat.Dispatcher
import com.ixriza.im.chat.IMIntentUtil
import com.ixriza.im.chat.IMParameter
import com.ixriza.im.chat.Language
import com.ixriza.im.chat.audio.AutoPlayManager
import com.ixriza.im.chat.cache.ClearDBMessageManager
import com.ixriza.im.chat.cache.ShareParseLruCache
import com.ixriza.im.chat.cache.SharedPrefRepository
import com.ixriza.im.chat.cache.UserSettingManager
import com.ixriza.im.chat.repository.DefaultConversationListRepository
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel
import com.ixriza.im.chat.ui.conversation.ConversationMessageAdapter
import com.ixriza.im.chat.ui.conversation.ConversationViewModel
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage
import com.ixriza.im.chat.ui.conversationlist.ConversationListAdapter
import com.ixriza.im.chat.ui.conversationlist.ConversationListViewModel
import com.ixriza.im.chat.ui.forbid.ForbidInstance
import com.ixriza.im.chat.ui.group.GroupViewModel
import com.ixriza.im.chat.ui.user.UserSettingChangeListener
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.ScreenUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.chat.ui.widget.CompatibleLinearLayoutManager
import com.ixriza.im.chat.ui.widget.InputAwareLayout
import com.ixriza.im.chat.ui.widget.KeyboardAwareLinearLayout
import com.ixriza.im.chat.ui.widget.SpacesItemDecoration
import com.ixriza.im.chat.ui.widget.ViewDragHelper
import com.ixriza.im.chat.ui.widget.XDrawerLayout
import com.ixriza.im.chat.user.SwitchAccountInstance
import com.ixriza.im.chat.user.UserViewModel
import com.ixriza.im.chat.viewmodels.TranslateViewModel
import com.ixriza.im.client.message.GameExtra
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.ShareMessageContent
import com.ixriza.im.client.message.SoundMessageContent
import com.ixriza.im.client.message.SystemShareMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.message.core.MessageStatus
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.game.CallGameProxy
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.IxriZaCore
import java.lang.reflect.Field

class IMFragment : IMBaseFragment(),
    ConversationListAdapter.OnClickConversationsItemListener,
    KeyboardAwareLinearLayout.OnKeyboardShownListener,
    KeyboardAwareLinearLayout.OnKeyboardHiddenListener,
    ConversationMessageAdapter.OnPortraitClickListener, ConversationMessageAdapter.OnPortraitLongClickListener,
    ConversationInputPanel.OnConversationInputPanelStateChangeListener,
    ForbidInstance.IForbidListener,
    View.OnTouchListener, CallGameProxy.CallGameJavaBackListener,
    SwitchAccountInstance.ISwitchAccountListener,
    UserSettingChangeListener {
    private var mDrawerLayout: XDrawerLayout? = null
    private var mAdapterConvesations: ConversationListAdapter? = null
    private var mRecyclerViewConvesations: RecyclerView? = null
    private var llConversationList: LinearLayout? = null
    private var rootLinearLayout: InputAwareLayout? = null
    private var tvCenterTitle: TextView? = null
    private var tvCenterTitleConversation: TextView? = null
    private var ivLeftConversation: ImageView? = null
    private var rvBlack: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeToLoadLayout? = null
    private var adapter: ConversationMessageAdapter? = null
    private var inputPanel: ConversationInputPanel? = null
    private var landscapeInputArea: View? = null
    private var defaultConversationInfo: ConversationInfo? = null
    private var cbExpand: CheckBox? = null
    private var isInitialized = false
    private var handler: Handler? = null
    private val sHandler = Handler(Looper.getMainLooper())
    private val imServiceStatusViewModel by viewModels<IMServiceStatusViewModel>()
    private val conversationListViewModel by viewModels<ConversationListViewModel> { ViewModelProvider.NewInstanceFactory() }
    private val userViewModel by viewModels<UserViewModel>()
    private val groupViewModel by viewModels<GroupViewModel>()

    private var mCurrentConversationInfo: ConversationInfo? = null

    private var tvUnreadCount: TextView? = null

    private val unreadCountObserver = Observer<UnreadCount> {
        setUnReadCountTextView(it)
    }

    private fun setUnReadCountTextView(unreadCount: UnreadCount?) {
        if (null == unreadCount) {
            tvUnreadCount?.text=""
            tvUnreadCount?.visibility = View.GONE
            return
        }
        var unread = unreadCount.unread
        if (tvUnreadCount == null) {
            return
        }
        if (unread > 0) {
            var num = "" + unread.toString()
            if (unread>99){
                // Counts over 99 use "99+" and the wider background. The badge is only shown when
                // the expand switch is enabled.
                num = "99+"
                tvUnreadCount?.setBackgroundResource(R.mipmap.bg_unread_100)
            }else{
                tvUnreadCount?.setBackgroundResource(R.mipmap.bg_unread)
            }
            tvUnreadCount?.text = num
            if (IMParameter.getInstance().isShowExpandSwitch()){
                tvUnreadCount?.visibility = View.VISIBLE
            }
        }else{
            tvUnreadCount?.text=""
            tvUnreadCount?.visibility = View.GONE
        }
    }


    private fun initConversations() {
        mAdapterConvesations = ConversationListAdapter(this)
        mAdapterConvesations!!.setOnClickConversationsItemListener(this)
        conversationListViewModel.conversationListInitLiveData().observe(
            this,
            { integer: Int? ->
                loadConversationList()
            })

        conversationListViewModel.connectionStatusLiveData().observe(this, {
            var info=""
            if (it == 0) {
                info = UIUtils.getString(R.string.sdk_im_connect_status_connecting_info)
            } else if (it == -1) {
                info = UIUtils.getString(R.string.sdk_im_connect_satus_unconnect_info)
            } else if (it == 2) {
                info = UIUtils.getString(R.string.sdk_im_connect_status_receiving_info)
            } else if (it == -2||it == -7) {
                info = UIUtils.getString(R.string.sdk_im_connect_satus_logout_info)
            }
            tvCenterTitle?.text = info
        })

        conversationListViewModel.conversationInfoLiveData()
            .observeForever(conversationInfoObserver)
        conversationListViewModel.unreadCountLiveData().observeForever(unreadCountObserver)
        conversationListViewModel.userInfoLiveData()
            .observeForever(userInfoLiveDataObserver)
        loadConversationList()
        //会话列表业务
        if (mRecyclerViewConvesations != null) {
            mRecyclerViewConvesations!!.layoutManager =
                CompatibleLinearLayoutManager(activity as Context?)
        }
        val dimension: Int =
            resources.getDimension(R.dimen.conversation_list_item_space_offe).toInt()
        if (mRecyclerViewConvesations != null) {
            mRecyclerViewConvesations!!.addItemDecoration(
                SpacesItemDecoration(
                    dimension
                )
            )
        }
        if (mRecyclerViewConvesations != null) {
            mRecyclerViewConvesations!!.adapter = mAdapterConvesations
        }

        var itemAnimator = mRecyclerViewConvesations?.itemAnimator as SimpleItemAnimator?
        itemAnimator?.supportsChangeAnimations = false

        mRecyclerViewConvesations?.itemAnimator?.apply {
            changeDuration = 0
            moveDuration = 0
            addDuration = 0
        }
        //~会话列表业务


        userViewModel.getOneUserInfoAsync()
        CallGameProxy.getInstance().addCallGameJavaBackListener(this)
        ForbidInstance.getInstance().addForbidListener(this)
        ForbidInstance.getInstance().getOnlyOnceForbid()
        SwitchAccountInstance.getInstance().addSwitchAccountListener(this)
        ChatManager.Instance().addUserSettingChangeListener(this)
    }

    private fun loadConversationList() {
        conversationListViewModel.getConversationListAsync(Config.types, Config.getLines())
            .observe(this, Observer<List<ConversationInfo>> { conversationInfos: List<ConversationInfo> ->
                mAdapterConvesations?.setConversationInfos(conversationInfos)
                updateConversationList()
                // defaultConversationInfo is cleared before scanning so that a default group which
                // has left the list is not kept.
                defaultConversationInfo = null
                val size = conversationInfos.size
                var conversationInfo: ConversationInfo
                for (i in 0 until size) {
                    conversationInfo = conversationInfos[i]
                    // The first group whose GroupInfo is marked default becomes
                    // defaultConversationInfo. Later default groups are ignored.
                    if (defaultConversationInfo == null) {
                        if (conversationInfo.conversation.isGroup) {
                            val groupInfo =
                                conversationListViewModel.getGroupInfo(conversationInfo, false)
                            if (groupInfo != null) {
                                if (groupInfo.isDefault) {
                                    defaultConversationInfo = conversationInfo
                                }
                            }
                        }
                    }
                    // System groups are always pinned; any that are not yet on top are set to top
                    // on each list load.
                    if (conversationListViewModel.isSystemGroup(conversationInfo)) {
                        if (!conversationInfo.isTop) {
                            conversationListViewModel.setConversationTop(conversationInfo, true)
                        }
                    }
                }
                // arguments can be null, so an empty Bundle stands in and the fallback target
                // logic still runs.
                val bundle: Bundle? = arguments ?: Bundle()
                bundle?.let {
                    fillBundle(it)
                    openUIChatUIType(it)
                }
            })

    }

    private fun fillBundle(arguments: Bundle) {
        val target = arguments.getString("target")
        if (TextUtils.isEmpty(target)) {
            // With no explicit target, the last conversation saved in SharedPrefRepository is
            // reopened. If none was saved, the default group found while loading the list is used
            // instead.
            var currentConversationTarget = SharedPrefRepository.getLastConversationTarget()
            var currentConversationType = SharedPrefRepository.getLastConversationType()
            if (TextUtils.isEmpty(currentConversationTarget)) {
                defaultConversationInfo?.let {
                    it.conversation?.let {
                        currentConversationTarget = it.target
                        currentConversationType = it.type.value
                    }
                }
            }
            // The bundle is only filled when a target was found. Otherwise openUIChatUIType sees
            // an empty target and opens the first conversation.
            if (!TextUtils.isEmpty(currentConversationTarget)) {
                arguments.putString("target", currentConversationTarget)
                arguments.putInt("chatUIType", currentConversationType)
            }
        }
    }

    override fun onConversationsItemClick(conversationInfo: ConversationInfo) {
        // A copy of the outgoing conversation is taken before resetConversation overwrites
        // currentConversation, so its cached DB messages can be cleared afterwards.
        val oldConversation = if (currentConversation != null) Conversation(
            currentConversation!!.type,
            currentConversation!!.target,
            currentConversation!!.line
        ) else null
        // The switch is marked as pending and finished in switchConversation. In portrait that
        // happens when the drawer closes; in landscape the drawer stays open, so a delayed post
        // does it instead.
        isConversationSwitching = true
        closeConversationList()
        handleSelectConversationInfo(conversationInfo)
        var intent = Bundle()
        intent.putParcelable("conversation", conversationInfo.conversation)
        intent.putInt("unread", 0)
        intent.putString("sendExtra", "")
        resetConversation(conversationInfo, intent)
        conversationViewModel.setConversationSwitching(isConversationSwitching)
        ClearDBMessageManager.getInstance().clear(oldConversation)

        // A 50 ms delay on the main handler lets the selection and reset above settle before the
        // conversation is set up.
        if (ScreenUtil.isLandscape(context)) {
            val manager = ChatManager.Instance()
            val mainHandler = manager.getMainHandler()
            mainHandler.postDelayed({
                switchConversation()
            }, 50)
        }
    }

    private fun closeConversationList() {
        try {
            if (mDrawerLayout != null) {
                if (!ScreenUtil.isLandscape(context))
                    mDrawerLayout?.closeDrawer(llConversationList!!, true)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun handleSelectConversationInfo(convItem: ConversationInfo) {
        conversationListViewModel.notifyConversationSelected(convItem)
    }

    private fun resetConversation(conversationInfo: ConversationInfo, intent: Bundle) {
        reset()
        inputPanel?.onSaveDraft()
        mCurrentConversationInfo = conversationInfo
        currentConversation = intent.getParcelable("conversation")
        conversationTitle = intent.getString("conversationTitle", "")
        unread = intent.getInt("unread", -1)
        name = intent.getString("name")
        portrait = intent.getString("portrait")
        if (currentConversation == null) {
            return
        }
        if (adapter != null && adapter!!.getMessages() != null) {
            adapter!!.getMessages().clear()
            adapter!!.notifyDataSetChanged()
        }
    }

    private var conversationTitle: String? = ""
    private var name: String? = null
    private var portrait: String? = null
    private var currentConversation: Conversation? = null
    private var unread = 0
    private val conversationInfoObserver: Observer<List<ConversationInfo>> =
        Observer<List<ConversationInfo>> { conversationInfos ->
            if (conversationInfos == null || conversationInfos.isEmpty()) {
                reset()
                inputPanel?.setupConversation(conversationViewModel, null, null)
                setConversationTitle("")
                SharedPrefRepository.clearLastConversation()
            } else {
                mAdapterConvesations?.updateConversationList(conversationInfos)
                var foundSelected = false
                try {
                    for (cInfo in conversationInfos) {
                        if (cInfo.isSelected) {
                            foundSelected = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    IxriZaLogger.logError(e)
                }
                // After a list update leaves no conversation selected, for example because the
                // open one was removed, the first conversation in the list is opened.
                if (!foundSelected) {
                    openConversation()
                }
            }
        }


    override fun parseMsgContentCallBack(targetId: String, messageUid: Long, showContent: String) {
        ShareParseLruCache.getInstance().addSharePareseContent(targetId, messageUid, showContent)
        updateShareMsgInConversation(targetId, messageUid, showContent)
        updateShareMsgInMsgList(targetId, messageUid, showContent)
    }

    private fun switchConversation() {
        try {
            // The flag keeps the drawer-closed callback and the landscape delayed post from
            // setting up the same conversation twice, and stops a drawer close with no selection
            // from reloading.
            if (isConversationSwitching) {
                setupConversation(mCurrentConversationInfo, currentConversation, "")
                isConversationSwitching = false
                mAdapterConvesations?.notifyDataSetChanged()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }


    }

    private fun reset() {
        hasLoadOldMessageCount = 0
        noOldMessage = false
        isCanOldMessage = true
        unread = 0
        newLoadNumLinearLayout?.setVisibility(View.INVISIBLE)
        haveUnreadAnim = false
        animDissStart = false
        swipeRefreshLayout?.setRefreshing(false)
        swipeRefreshLayout?.setRefreshEnabled(true)
        isLastMessageVisible = false
        moveToBottom = true
        llLastMessageVisible?.setVisibility(View.GONE)
    }

    private fun setupConversation(
        cInfo: ConversationInfo?,
        conversation: Conversation?,
        shareMessage: String?
    ) {
        // Observers are attached with observeForever only on the first setup, so each one is
        // registered once. Later switches only retarget the view model, and
        // onDestroyViewConversation removes these observers.
        if (!conversationViewModel.isInit) {
            this.conversationViewModel.init(conversation, channelPrivateChatUser)
            this.conversationViewModel.messageLiveData().observeForever(messageLiveDataObserver)
            this.conversationViewModel.messagesLiveData()
                .observeForever(messagesLiveDataObserver)
            this.conversationViewModel.groupMessageFalutLiveData()
                .observeForever(groupMessageFaultLiveDataObserver)
            this.conversationViewModel.messageUpdateLiveData()
                .observeForever(messageUpdateLiveDatObserver)
            this.conversationViewModel.messageRemovedLiveData()
                .observeForever(messageRemovedLiveDataObserver)
            this.conversationViewModel.clearMessageLiveData()
                .observeForever(clearMessageLiveDataObserver)
            this.conversationViewModel.groupInfoUpdateLiveData()
                .observeForever(groupInfoUpdateLiveData)
        } else {
            conversationViewModel.setConversation(conversation, channelPrivateChatUser)
        }

        conversationListViewModel.setupConversation(cInfo)

        inputPanel?.setupConversation(conversationViewModel, cInfo, conversation)
        if (ForbidInstance.getInstance().isForbid()) {
            inputPanel?.forbid()
        }
        // This observer is bound to the fragment's lifecycle and is added again on every
        // setupConversation call.
        conversationViewModel.getMessages()
            .observe(this, object : Observer<List<UiMessage>> {
                override fun onChanged(messages: List<UiMessage>?) {
                    adapter?.setMessages(messages)
                    adapter?.notifyDataSetChanged()
                    conversationViewModel.setConversationSwitching(false)
                    isRecylerViewReload = true
                    cleaAndAutoPlayMessagesAddAtHead(messages)
                    if (recyclerView != null) {
                        // With an empty adapter this asks for position -1.
                        recyclerView!!.scrollToPosition((adapter?.itemCount ?: 1) - 1)
                    }
                    moveToBottom = true
                    newLoadNumAnim(conversation)
                    isLastMessageVisible = false
                    llLastMessageVisible?.setVisibility(View.GONE)


                    if (!TextUtils.isEmpty(shareMessage)){
                        inputPanel?.sendShareMessage(shareMessage)
                    }
                    // When the list entry has no last message, the conversation info is refreshed
                    // from the message store.
                    if (cInfo?.lastMessage == null || cInfo.lastMessage.content==null){
                        conversationListViewModel.updateConversationInfo(conversation)
                    }

                    handleAutoTranslations()
                }
            })
        // The list selection is marked after setup. conversationInfoObserver relies on some entry
        // being selected, and opens the first conversation when none is.
        conversationListViewModel.setConversationInfoSelect(cInfo)
        setConversationTitle()
        ClearDBMessageManager.getInstance().currentTarget(conversation)
    }

    private var moveToBottom = true
    private var hasLoadOldMessageCount // 已经加载老消息的数量
            = 0
    private var noOldMessage = false
    private var isCanOldMessage = true

    private fun newLoadNumAnim(conversation: Conversation?) {
        // The unread banner is shown only when the unread count is at least one page of 15
        // messages, and never in system groups.
        if (unread >= MESSAGE_LOAD_COUNT_PER_TIME) {
            if (conversationViewModel.systemGroup) {
                newLoadNumLinearLayout?.visibility = View.GONE
                return
            }
            if (unread >= MESSAGE_LOAD_COUNT_PER_TIME) {
                var tempUnreadNum = ""
                val num = unread
                tempUnreadNum += num.toString()
                // Counts above 99 are shown as "99+"; the placeholder in the string resource is
                // replaced with that text.
                if (unread > 99) { //显示的值超过99,显示99+
                    tempUnreadNum = "99+"
                }
                var content =
                    UIUtils.getString(R.string.sdk_im_unread_message_message)
                content = content.replace("\${1}", tempUnreadNum)
                newLoadNumTextView?.text = content
                animShow()
                haveUnreadAnim = true
            }
        } else {
            newLoadNumLinearLayout?.visibility = View.GONE
        }
    }

    private val channelPrivateChatUser = ""

    private fun handleAutoTranslations() {
        // The 100 ms delay lets the RecyclerView lay out the new messages first, so the first and
        // last visible positions are valid.
        sHandler.postDelayed({
            handleScrollAutoTranslations()
        }, 100)
    }

    private fun handleScrollAutoTranslations() {
        if (!UserSettingManager.getInstance().isAutoTransation) {
            return
        }
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: -1
        // Both positions are -1 when the layout manager is missing or nothing is laid out;
        // translation is skipped then.
        if (firstVisibleItemPosition > -1 && lastVisibleItemPosition > -1) {
            val messages: List<UiMessage> = adapter?.getMessages() ?: ArrayList()
            translateViewModel.autoTranslate(
                firstVisibleItemPosition,
                lastVisibleItemPosition,
                messages,
                userViewModel.userId,
                currentConversation
            )
        }
    }

    private fun initConversation() {
        handler = Handler()


        rootLinearLayout?.addOnKeyboardShownListener(this)
        rootLinearLayout?.addOnKeyboardHiddenListener(this)
        adapter = ConversationMessageAdapter(this)
        adapter!!.setOnPortraitClickListener(this)
        adapter!!.setOnPortraitLongClickListener(this)
        layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setAdapter(adapter)
        val itemAnimator = recyclerView?.itemAnimator as DefaultItemAnimator?
        itemAnimator?.supportsChangeAnimations = false

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only upward finger drags count here, toward older messages (dy < 0); they are
                // what bring the unread block at the top into view.
                if (dy < 0) {//dy<0向下滑动
                    if (haveUnreadAnim) {
                        val itemCount = layoutManager?.getItemCount()?:0
                        val lastVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()?:0
                        // This is the number of items from the first visible one down to the end
                        // of the list, despite the variable name. Once it covers the unread count,
                        // every unread message has come into view and the banner is dismissed.
                        val unVisibleItemCount = itemCount - lastVisibleItemPosition
                        if (unread <= unVisibleItemCount) {
                            animDiss()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // When a drag starts, the list only keeps following new messages if it is
                    // already at the bottom. A list that can still scroll down means the user is
                    // reading history, so incoming messages show the "last message" hint instead
                    // of scrolling.
                    moveToBottom = !recyclerView.canScrollVertically(1)
                    isLastMessageVisible =
                        recyclerView.canScrollVertically(1)
                    if (!recyclerView.canScrollVertically(1)) {
                        llLastMessageVisible?.setVisibility(View.GONE)
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Auto-translation runs only when scrolling stops, and only for the rows
                    // visible at that moment.
                    handleScrollAutoTranslations()
                }
            }
        })
        swipeRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh loads older messages only when some are already shown, because
                // the oldest loaded message is the paging anchor.
                if (adapter != null && adapter!!.getMessages() != null && adapter!!.getMessages().size > 0) {
                    loadMoreOldMessages()
                } else {
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        })


        inputPanel?.init(activity, rootLinearLayout, landscapeInputArea)
        inputPanel?.inputView?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                IMIntentUtil.fullScreen(v)
            }
        }
        inputPanel?.setOnConversationInputPanelStateChangeListener(this)
    }

    override fun onPortraitClick(message: Message) {
        if (inputPanel?.extension != null
            && inputPanel!!.extension.canHideOnScroll()
        ) {
            inputPanel?.collapse()
            IMIntentUtil.fullScreen(activity)
        }
        ChatManager.Instance().getMainHandler().post {
            CallGameProxy.getInstance().openUserInfo(message.sender)
        }
    }

    override fun onPortraitLongClick(userInfo: UserInfo) {
    }

    override fun onKeyboardShown(keyboardHeight: Int) {
        inputPanel?.onKeyboardShown()
        var last = (adapter?.itemCount ?: 0) - 1
        if (last >= 0) {
            recyclerView?.scrollToPosition(last)
        }
        isLastMessageVisible = false
        moveToBottom = true
        llLastMessageVisible?.visibility = View.GONE
        isKeyboardShown = true

    }

    override fun onKeyboardHidden() {
        inputPanel?.onKeyboardHidden()
        // isKeyboardShown is set to true here as well as on show.
        isKeyboardShown = true
        IMIntentUtil.fullScreen(mRootView)
    }

    private val resetConversationTitleRunnable = Runnable { resetConversationTitle() }

    private fun resetConversationTitle() {
        if (!TextUtils.equals(
                conversationTitle,
                title
            )
        ) {
            setConversationTitle(conversationTitle)
            val handler = handler
            handler?.removeCallbacks(resetConversationTitleRunnable)
        }
    }

    override fun onInputPanelExpanded() {
        try {
            var last = (adapter?.itemCount ?: 0) - 1
            if (last >= 0) {
                recyclerView?.scrollToPosition(last)
            }
            moveToBottom = true
            isLastMessageVisible = false
            llLastMessageVisible?.visibility = View.GONE
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onInputPanelCollapsed() {

    }


    override fun updateForbidUI() {
        updateForbid()
    }

    private fun updateForbid() {
        if (ForbidInstance.getInstance().isForbid()) {
            inputPanel?.forbid()
            inputPanel?.cancelRecord()
        } else {
            inputPanel?.cancelForbid()
        }
    }

    private val conversationViewModel by viewModels<ConversationViewModel>()

    private val translateViewModel by viewModels<TranslateViewModel>()

    private var layoutManager: LinearLayoutManager? = null

    internal var isLastMessageVisible = false
    private var llLastMessageVisible: LinearLayout? = null
    private val messageLiveDataObserver = Observer<UiMessage?> {
        adapter?.addNewMessage(it)
        // A new message scrolls the list when the user is at the bottom or sent it themselves.
        // Otherwise the "last message" hint appears only if the user had scrolled away.
        if (moveToBottom || TextUtils.equals(
                it?.message?.sender,
                userViewModel.userId
            )
        ) {
            val itemCount = adapter?.getItemCount() ?: 1
            // Scrolling happens only when at least two items exist; position 0 needs no scroll.
            if (itemCount - 1 > 0) {
                recyclerView?.smoothScrollToPosition(itemCount - 1)
            }
            moveToBottom = true
            isLastMessageVisible = false
            llLastMessageVisible?.setVisibility(View.GONE)
        } else {
            if (isLastMessageVisible) {
                llLastMessageVisible?.setVisibility(View.VISIBLE)
            } else {
                llLastMessageVisible?.setVisibility(View.GONE)
            }
        }
    }
    private val messagesLiveDataObserver = Observer<List<UiMessage>> {
        val isGroup = currentConversation?.type == Conversation.ConversationType.Group
        adapter?.addNewMessages(it, isGroup)
        if (moveToBottom) {
            val pos = (adapter?.getItemCount() ?: 1) - 1
            if (pos > 0) {
                recyclerView?.smoothScrollToPosition(pos)
            }
            moveToBottom = true
            isLastMessageVisible = false
            llLastMessageVisible?.setVisibility(View.GONE)
        } else {
            if (isLastMessageVisible) {
                llLastMessageVisible?.setVisibility(View.VISIBLE)
            } else {
                llLastMessageVisible?.setVisibility(View.GONE)
            }
        }
    }

    private val groupMessageFaultLiveDataObserver = Observer<UiMessage> {
        if (currentConversation != null) {
            if (currentConversation?.type == Conversation.ConversationType.Group) {
                if (adapter != null && adapter!!.getMessages() != null) {
                    // A group message fault empties the list and resets the paging state, so
                    // history can be loaded again from scratch.
                    adapter!!.getMessages()!!.clear()
                    adapter!!.setMessages(ArrayList())
                    adapter!!.notifyDataSetChanged()
                    cleaAndAutoPlayMessagesAddAtHead(null)
                }
                isLastMessageVisible = false
                moveToBottom = true
                llLastMessageVisible?.setVisibility(View.GONE)

                isCanOldMessage = true
                hasLoadOldMessageCount = 0
                noOldMessage = false
            }
        }
    }
    private val messageUpdateLiveDatObserver = Observer<UiMessage> {
        if (adapter != null) {
            adapter!!.updateMessage(it)
        }
    }

    private val messageRemovedLiveDataObserver = Observer<UiMessage> {
        if (adapter != null) {
            adapter!!.removeMessage(it)
        }
    }

    private val clearMessageLiveDataObserver = Observer<Any> {
        if (adapter != null) {
            adapter!!.messages = ArrayList()
        }
        adapter?.notifyDataSetChanged()
    }

    private val groupInfoUpdateLiveData = Observer<List<GroupInfo>> {
        if (it != null  && it.isNotEmpty()&& currentConversation != null) {
            if (currentConversation?.type == Conversation.ConversationType.Group)
                for (groupInfo in it) {
                    if (TextUtils.equals(
                            groupInfo.target,
                            currentConversation?.target
                        )
                    ) {
                        setConversationTitle()
                    }
                }
        }
    }

    private val imStatusLiveDataObserver = Observer<Boolean> {
        if (it) {
            // The first time the service is ready, both the list and the chat views are built. On
            // later readiness events, the list is only reloaded if it is still empty.
            if (!isInitialized) {
                initConversations()
                initConversation()
                isInitialized = true
            } else if (mAdapterConvesations != null && (mAdapterConvesations!!.conversationInfos == null || mAdapterConvesations!!.conversationInfos.size == 0)) {
                reloadConversations()
            }
        }

    }

    private val userInfoLiveDataObserver = Observer<List<UserInfo>> {
        userInfoUpdateConversation(it)
    }

    private fun userInfoUpdateConversation(list: List<UserInfo>?) {
        if (currentConversation == null) return
        if (currentConversation?.type == Conversation.ConversationType.Single) {
            // Clearing the title forces setConversationTitle to take the peer's current display
            // name.
            conversationTitle = null
            setConversationTitle()
        }

        val adapterMessages = adapter?.getMessages()
        val flag =
            adapter != null && adapterMessages != null && adapterMessages
                .isNotEmpty()
        if (layoutManager == null || !flag || list == null) {
            return
        } else {
            for (userInfo in list) {
                var uiMessage: UiMessage? = null
                val messages = adapter!!.getMessages()
                // Only the first message in the list from each user gets that user's gameExtra;
                // the update is posted through the view model.
                for (message in messages) {
                    if (TextUtils.equals(
                            message.message.sender,
                            userInfo.uid
                        )
                    ) {
                        uiMessage = message
                        break
                    }
                }
                if (uiMessage != null && userInfo.gameExtra != null) {
                    uiMessage.message.messageExtra = userInfo.gameExtra
                    conversationViewModel.postMessageUpdate(uiMessage)
                }
            }
        }
    }

    private fun loadMoreOldMessages() {
        if (!canLoadOldMessage()) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        if (noOldMessage) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        // Long.MAX_VALUE anchors stand for "no message yet", meaning load from the newest.
        var oldestMessageId = Long.MAX_VALUE
        var oldestMessageUid = Long.MAX_VALUE
        if (adapter?.getMessages() != null && adapter!!.getMessages().isNotEmpty()) {
            oldestMessageId = adapter!!.getItem(0).message.messageId
            oldestMessageUid = adapter!!.getItem(0).message.messageUid
        }
        conversationViewModel.loadOldMessages(
            oldestMessageId,
            oldestMessageUid,
            MESSAGE_LOAD_COUNT_PER_TIME
        )
            .observe(this,
                Observer { messages ->
                    swipeRefreshLayout?.isRefreshing = false
                    adapter?.addMessagesAtHead(messages)
                    autoPlayMessagesAddAtHead(messages)
                    updateCanLoadOldMessage(messages)
                    // An empty or null page means history is exhausted; pulling is turned off
                    // until reset() turns it back on.
                    if (messages == null || messages.isEmpty()) {
                        noOldMessage = true
                        swipeRefreshLayout?.isRefreshEnabled = false
                    }
                })
    }

    private fun canLoadOldMessage(): Boolean {
        return isCanOldMessage
    }

    private fun updateCanLoadOldMessage(messages: List<UiMessage>?) {
        if (messages != null && messages.isNotEmpty()) {
            // The counter and flag are updated inside a task handed to Dispatcher rather than on
            // the calling line, so loadMoreOldMessages can still read the previous value of
            // isCanOldMessage if it runs before the task does.
            Dispatcher.getInstance().executed(Runnable {
                hasLoadOldMessageCount += messages.size
                // Paging back stops once more than 1000 older messages have been loaded in total
                // since the last reset(), or once the oldest loaded message is more than 90 days
                // old.
                if (hasLoadOldMessageCount > 1000) {
                    isCanOldMessage = false
                } else if (adapter != null && adapter!!.getItem(0) != null) {
                    val serverTime = adapter!!.getItem(0).message.serverTime
                    // Age of the oldest loaded message in days: (ms / 24 / 60 / 60) / 1000,
                    // rounded up. A message 100 days old gives 8,640,000,000 ms / 86,400 =
                    // 100,000, and ceil(100,000 / 1000) = 100, which is over 90, so loading older
                    // history stops.
                    val time = (System.currentTimeMillis() - serverTime) / 24 / 60 / 60
                    if (Math.ceil(time.toDouble() / 1000.0).toLong() > 90) {
                        isCanOldMessage = false
                    }
                }
            })
        }
    }

    override fun setBundle(bundle: Bundle?) {
        super.setBundle(bundle)
        if (bundle != null) {
            setChatUIType(bundle)
        }
    }

    private fun setChatUIType(bundle: Bundle) {
        val target = bundle.getString("target")
        if (!TextUtils.isEmpty(target)) {
            openUIChatUIType(bundle)
        }
    }

    override fun initViews(view: View) {
        val isLandscape = ScreenUtil.isLandscape(view.context)

        super.initViews(view)
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(
                v: View,
                event: MotionEvent
            ): Boolean {
                // Tapping the transparent area to the right of the chat panel closes the IM
                // screen. This only happens when a global background is set through alpha, blur or
                // the im_global_bg colour.
                val resId = ResourceUtil.getIdentifier("im_global_bg", "color")
                val isGlobalBg: Boolean =
                    IMParameter.getInstance()
                        .getAlpha() > 0 || IMParameter.getInstance()
                        .getBlurRadius() > 0 || resId > 0
                if (isGlobalBg) {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val rp2 = IntArray(2)
                        rootLinearLayout!!.getLocationOnScreen(rp2)
                        // The hit rectangle starts at the panel's right edge on screen and runs to
                        // the right edge of the root view.
                        val rp = Rect(
                            rp2[0] + rootLinearLayout!!.width,
                            view.top,
                            view.right,
                            view.bottom
                        )
                        if (rp.contains(
                                event.rawX.toInt(),
                                event.rawY.toInt()
                            )
                        ) { //右侧透明区域
                            closeIM()
                        }
                        // Every ACTION_DOWN is consumed while a global background is set, even one
                        // outside the rectangle.
                        return true
                    }
                }
                return false
            }

        })

        mDrawerLayout = (if (view is XDrawerLayout) view else view.findViewById(R.id.dl_im))
        ivBg = view.findViewById(
            resources.getIdentifier(
                "ivBg",
                "id",
                context!!.packageName
            )
        )
        llConversationList = view.findViewById(R.id.ll_conversation_list)
        rootLinearLayout = view.findViewById(R.id.rootLinearLayout)
        tvCenterTitleConversation = view.findViewById(R.id.tv_center_title_conversation)

        // In landscape the screen takes 75% of the width; two fifths of that go to the
        // conversation list. Example: 2000 px gives 1500 px, a 600 px list and a 900 px chat area,
        // whose title may use 540 px.
        var widthTemp = (ScreenUtil.getScreenWidth(activity).toDouble() * 0.75).toInt()
        var conversationListWidth = widthTemp / 5 * 2

        if (isLandscape) { //横屏
            if (mDrawerLayout != null) {
                val layoutParams = mDrawerLayout!!.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = widthTemp
                }
            }
            if (llConversationList != null) {
                val layoutParams = llConversationList!!.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = conversationListWidth
                }
            }
            if (rootLinearLayout != null) {
                val layoutParams = rootLinearLayout!!.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = widthTemp - conversationListWidth
                }
            }
            if (tvCenterTitleConversation != null) {
                tvCenterTitleConversation!!.maxWidth =
                    ((widthTemp - conversationListWidth).toDouble() * 0.6).toInt()
            }
            val titleParent = tvCenterTitleConversation?.parent as ViewGroup?
            if (titleParent != null) {
                val layoutParams = titleParent.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = widthTemp - conversationListWidth
                }
            }
        }


        initConversationsView(view)
        initConversationView(view)
        serviceStatus()
        translateViewModel.translateLiveData.observeForever(translateObserver)

    }

    private fun closeIM() {
        AutoPlayManager.getInstance().stopPlay()
        IMIntentUtil.fullScreen(activity)
        IMIntentUtil.hideAllIMFragment(activity)
    }

    override fun requestFocus() {
        super.requestFocus()
        // In landscape the root stops taking clicks, while the drawer and app bar still take them.
        if (ScreenUtil.isLandscape(context) && mRootView != null) {
            mRootView!!.setClickable(false)
            mDrawerLayout?.setClickable(true)
            appbarConversation?.setClickable(true)
        }
    }

    private var ivSetting: ImageView? = null

    private fun initConversationsView(view: View) {
        mDrawerLayout?.setScrimColor(Color.TRANSPARENT)
        // Both draggers' edge sizes are widened to the full screen width, so a drag starting
        // anywhere can move the drawer.
        setDrawerLeftRightEdgeSize(activity, mDrawerLayout, "mLeftDragger", 1f)
        setDrawerLeftRightEdgeSize(activity, mDrawerLayout, "mRightDragger", 1f)

        mRecyclerViewConvesations = view.findViewById<RecyclerView>(R.id.recyclerView_convesationlist)
        rvBlack = view.findViewById(R.id.rv_black)
        tvCenterTitle = view.findViewById(R.id.tv_center_title)
        rvBlack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    AutoPlayManager.getInstance().stopPlay()
                    IMIntentUtil.startUserSettingFragment(activity ?: (IxriZaCore.getGameActivity() as FragmentActivity), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        ivSetting = view.findViewById(
            resources.getIdentifier(
                "iv_setting",
                "id",
                activity!!.packageName
            )
        )
        ivSetting?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    AutoPlayManager.getInstance().stopPlay()
                    IMIntentUtil.startUserSettingFragment(activity ?: (IxriZaCore.getGameActivity() as FragmentActivity), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        mDrawerLayout?.addDrawerListener(drawerListener)
    }

    private var animDissStart = false

    internal fun animStart() {
        if (newLoadNumLinearLayout == null) return
        // The banner slides in horizontally by its own measured width. For Arabic or Farsi layouts
        // the sign flips so it enters from the other side.
        var h = newLoadNumLinearLayout!!.measuredWidth.toLong()
        var start = h.toFloat()
        if (Language.isArOrFa()) start = -start
        animator = ObjectAnimator.ofFloat(newLoadNumLinearLayout!!, "translationX", start, 0f)
        animator?.duration = duration
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                newLoadNumLinearLayout?.visibility = View.VISIBLE
            }
        })
        animator?.start()
    }

    private fun animDiss() {
        try {
            // If a dismiss animation is already running, a second call returns here; the flag is
            // cleared again in onAnimationEnd.
            if (animDissStart) return
            if (newLoadNumLinearLayout != null) {
                var h = newLoadNumLinearLayout!!.measuredWidth.toLong()
                var end = h.toFloat()
                if (Language.isArOrFa()) end = -end
                animator = ObjectAnimator.ofFloat(newLoadNumLinearLayout!!, "translationX", 0f, end)
                animator?.duration = duration
                animator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        animDissStart = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        newLoadNumLinearLayout!!.visibility = View.INVISIBLE
                        animDissStart = false
                    }
                })
                animator?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var animator: ObjectAnimator? = null
    private val mAnimHandler = Handler(Looper.getMainLooper())

    private fun animShow() {
        try {
            val w = newLoadNumLinearLayout?.measuredWidth?.toLong()
            // A measured width of 0 means the banner has not been laid out yet, and animating it
            // then would slide it by 0 pixels. In that case the start waits one second for layout;
            // a null width (no banner) starts at once and animStart returns early.
            val delay: Long = if (w != null && w == 0L) 1000 else 0
            mAnimHandler.postDelayed({
                animStart()
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var haveUnreadAnim = false
    private val duration:Long = 250

    private var newLoadNumLinearLayout: LinearLayout? = null
    private var newLoadNumTextView: TextView? = null
    private var appbarConversation: RelativeLayout? = null
    private var drawerListener: XDrawerLayout.DrawerListener = object : XDrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            try {
                // The child that follows the drawer is index 0, except in landscape with a
                // left-to-right layout, where it is index 1.
                var rlRightConversation = mDrawerLayout?.getChildAt(0)
                if(ScreenUtil.isLandscape(requireContext())&& !Language.isArOrFa()){//横屏
                    rlRightConversation =  mDrawerLayout?.getChildAt(1)
                }

                var width = drawerView.width
                // m is how far the drawer is open in pixels. The content and background move with
                // it: in left-to-right layouts the background starts one drawer width to the left,
                // and in right-to-left layouts they move the other way.
                var m = (slideOffset * width).toInt()
                if (!Language.isArOrFa()) {
                    rlRightConversation?.translationX = m.toFloat()
                    ivBg?.translationX = m.toFloat() - width
                } else {
                    rlRightConversation?.translationX = (width - m).toFloat()
                    ivBg?.translationX = (width - m).toFloat()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        override fun onDrawerOpened(drawerView: View) {
            toggleExpand(false)
            if (inputPanel != null) inputPanel!!.collapse()
            AutoPlayManager.getInstance().stopPlay()
        }

        override fun onDrawerClosed(drawerView: View) {
            toggleExpand(true)
            // Closing the drawer finishes any pending conversation switch.
            switchConversation()
        }

        override fun onDrawerStateChanged(newState: Int) {

        }
    }

    private fun initConversationView(view: View) {
        appbarConversation = view.findViewById(R.id.appbar_conversation)
        ivLeftConversation = view.findViewById(
            resources.getIdentifier(
                "iv_left_conversation",
                "id",
                context!!.packageName
            )
        )
        cbExpand = view.findViewById(
            resources.getIdentifier(
                "cbExpand",
                "id",
                context!!.packageName
            )
        )
        tvUnreadCount =  view.findViewById<TextView>(R.id.tv_unread_count)
        ivRightConversationClose = view.findViewById(R.id.iv_right_conversation_close)

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isLoadMoreEnabled = false
        recyclerView = view.findViewById(R.id.swipe_target)
        inputPanel = view.findViewById(R.id.inputPanelFrameLayout)
        newLoadNumLinearLayout = view.findViewById(R.id.ll_new_load_num)
        newLoadNumTextView = view.findViewById(R.id.tv_new_load_num)
        view.findViewById<View>(R.id.contentLayout).setOnTouchListener(this)
        recyclerView?.setOnTouchListener(this)


        newLoadNumLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickNewLoadNumLinearLayout()
            }
        })

        llLastMessageVisible = view.findViewById(R.id.ll_last_message_visible)
        llLastMessageVisible?.setOnClickListener {
            val last = (adapter?.itemCount ?: 0) - 1
            if (last >= 0) {
                recyclerView?.smoothScrollToPosition(last)
            }
            moveToBottom = true
            isLastMessageVisible = false
            llLastMessageVisible?.visibility = View.GONE
        }

        ivLeftConversation?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mDrawerLayout == null || llConversationList == null) return
                try {
                    if(mDrawerLayout!!.isDrawerOpen(llConversationList!!)){
                        mDrawerLayout!!.closeDrawer(llConversationList!!,true)
                    }else{
                        mDrawerLayout!!.openDrawer(llConversationList!!,true)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        })

        cbExpand?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (llConversationList != null) mDrawerLayout?.toggleWithAnimation(
                    llConversationList!!
                )
                AutoPlayManager.getInstance().stopPlay()
            }
        })

        ivRightConversationClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeIM()

            }
        })

        // The drawer can only be opened after layout, so the open waits for the first global
        // layout.
        if (mDrawerLayout != null) {
            var observer = mDrawerLayout!!.viewTreeObserver
            observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // On first layout, landscape opens the conversation list without animation.
                    // The listener then removes itself so this runs only once.
                    if (ScreenUtil.isLandscape(activity)) {
                        if (llConversationList != null) mDrawerLayout?.openDrawer(
                            llConversationList!!,
                            false
                        )
                    }
                    val observer = mDrawerLayout?.viewTreeObserver
                    observer?.removeOnGlobalLayoutListener(this)
                }

            })
        }

    }

    private var ivBg: ImageView? = null
    private var ivRightConversationClose: ImageView? = null

    private fun toggleExpand(on: Boolean) {
        if (ScreenUtil.isLandscape(activity)) {
            if (cbExpand != null) {
                cbExpand?.visibility =
                    if (IMParameter.getInstance().isShowExpandSwitch()) View.VISIBLE else View.INVISIBLE
            }
            cbExpand?.isChecked = on
        }
        ivLeftConversation?.setSelected(!on)
    }

    private fun serviceStatus() {
        imServiceStatusViewModel.imServiceStatusLiveData()
            .observe(this, imStatusLiveDataObserver)
        imServiceStatusViewModel.imServiceServiceConnected

    }

    private fun onClickNewLoadNumLinearLayout() {
        haveUnreadAnim = false
        val messageCount = if (adapter != null) adapter!!.itemCount else 0
        // difference is how many unread messages are not loaded yet. At zero or below, every
        // unread message is already in the adapter, so the list only needs to scroll to the first
        // unread one.
        var difference = unread - messageCount
        if (difference <= 0) {
            // Example: with 40 items and 15 unread, last = 25 - 1 = 24, which is the newest item
            // just above the unread block.
            var last = messageCount - unread
            if (last > 0) {
                last = last - 1
            }
            animDiss()
            recyclerView?.scrollToPosition(last)
            return
        }


        var mes = difference
        // At most 100 missing messages are fetched for this jump; a larger gap is only partly
        // filled.
        if (difference >= 100) {
            mes = 100
        }
        var oldestMessageId = Long.MAX_VALUE
        var oldestMessageUid = Long.MAX_VALUE
        if (adapter?.getMessages() != null && adapter!!.getMessages().isNotEmpty()) {
            oldestMessageId =
                adapter!!.getItem(0).message.messageId //默认情况下，加载什么都没有，则查询所有的，否则查询大于第一条消息的数量
            oldestMessageUid = adapter!!.getItem(0).message.messageUid
        }
        conversationViewModel.loadOldMessages(oldestMessageId, oldestMessageUid, mes)
            .observe(
                this,
                Observer { messages ->
                    adapter?.addMessagesAtHead(messages)
                    // The older messages are inserted at the head, so position 0 is the oldest of
                    // the just-loaded batch and shows where the unread block starts.
                    recyclerView?.scrollToPosition(0)
                    updateCanLoadOldMessage(messages)
                })
        animDiss()
    }

    private var isKeyboardShown = false
    private var isConversationSwitching = false
    private var isRecylerViewReload = false


    private fun autoPlayMessagesAddAtHead(messages: List<UiMessage>?) {
        val userSettingManager: UserSettingManager = UserSettingManager.getInstance()
        if (!userSettingManager.isAutoPlayAudio) {
            return
        }
        if (messages != null && messages.isNotEmpty()) {
            val autoPlayMessages = ArrayList<UiMessage>()
            for (i in 0 until messages.size) {
                val uiMessage: UiMessage = messages.get(i)
                // Only received voice messages that have not been played are queued for auto-play,
                // and they go to the head of the queue.
                if (uiMessage.message.direction === MessageDirection.Receive
                    && uiMessage.message.content is SoundMessageContent
                    && uiMessage.message.status !== MessageStatus.Played
                ) {
                    autoPlayMessages.add(uiMessage)
                }
            }
            AutoPlayManager.getInstance().autoPlayMessagesAddAtHead(autoPlayMessages)
        }
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (isHidden) globalBackground(false)
        if (!isHidden) {
            // Showing a hidden fragment calls onStart and onResume directly, because hide/show
            // transactions do not run them.
            onStart()
            onResume()
        }
    }


    override fun onResume() {
        super.onResume()
        globalBackground(!isHidden)
    }

    /**
     * The chat's global background as the game set it (OneMTIMBridge setAlpha, setBlurRadius):
     * the chat's backdrop at that alpha, and the game's view behind the chat blurred by that
     * radius while the chat shows (Android 12 and later).
     */
    private fun globalBackground(shown: Boolean) {
        val alpha = IMParameter.getInstance().getAlpha()
        if (alpha > 0) rootLinearLayout?.background?.mutate()?.alpha = (alpha * 255).toInt()
        val radius = IMParameter.getInstance().getBlurRadius()
        val game = activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        if (radius > 0 && game != null && game != view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            game.setRenderEffect(if (shown) RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP) else null)
        }
    }

    override fun onPause() {
        onPauseConversation()
        AutoPlayManager.getInstance().stopPlay()
        super.onPause()
    }

    private fun onPauseConversation() {
        inputPanel?.onActivityPause()
    }

    override fun onDestroyView() {
        globalBackground(false)
        super.onDestroyView()

        try {
            // The singleton listeners registered in initConversations are removed here, since
            // those singletons outlive the view.
            ForbidInstance.getInstance().removeForbidListener(this)
            CallGameProxy.getInstance().removeCallGameJavaBackListener(this)
            SwitchAccountInstance.getInstance().removeSwitchAccountListener(this)
            ChatManager.Instance().removeUserSettingChangeListener(this)
            onDestroyViewConversations()
            onDestroyViewConversation()
            translateViewModel.translateLiveData.removeObserver(translateObserver)

        } catch (e: Throwable) {
            e.printStackTrace()
        }


    }

    private fun onDestroyViewConversations() {
        conversationListViewModel.conversationInfoLiveData()
            .removeObserver(conversationInfoObserver)
        conversationListViewModel.unreadCountLiveData().removeObserver(unreadCountObserver)
        conversationListViewModel.userInfoLiveData().removeObserver(userInfoLiveDataObserver)
        mDrawerLayout?.removeDrawerListener(drawerListener)
    }

    private val translateObserver = Observer<List<UiMessage>> {
        adapter?.updateMessages(it)
    }

    private fun onDestroyViewConversation() {
        IMIntentUtil.fullScreen(activity)
        if (rootLinearLayout?.currentInput != null) {
            rootLinearLayout?.hideAttachedInput(true)
            inputPanel?.collapse()
        }
        conversationViewModel.messageLiveData().removeObserver(messageLiveDataObserver)
        conversationViewModel.messagesLiveData().removeObserver(messagesLiveDataObserver)
        conversationViewModel.groupMessageFalutLiveData()
            .removeObserver(groupMessageFaultLiveDataObserver)
        conversationViewModel.messageUpdateLiveData().removeObserver(messageUpdateLiveDatObserver)
        conversationViewModel.messageRemovedLiveData().removeObserver(messageRemovedLiveDataObserver)
        conversationViewModel.clearMessageLiveData().removeObserver(clearMessageLiveDataObserver)
        conversationViewModel.groupInfoUpdateLiveData().removeObserver(groupInfoUpdateLiveData)

        inputPanel?.onDestroy()
        animator?.cancel()
        animator = null
        // Pending banner animations are dropped so they do not touch views after destruction.
        mAnimHandler.removeCallbacksAndMessages(null)
    }

    override fun contentLayout(): Int {
        return R.layout.im_frament
    }

    override fun switchBefore() {
        val manager = ChatManager.Instance()
        val mainHandler = manager.getMainHandler()
        // This runs on the main handler because the account switch callback may arrive off the UI
        // thread.
        mainHandler.post(Runnable {
            try {
                reset()
                if (mAdapterConvesations != null) {
                    mAdapterConvesations?.clear()
                    updateConversationList()
                }
                if (adapter != null) {
                    if (adapter!!.getMessages() != null
                    ) {
                        adapter!!.getMessages()!!.clear()
                        adapter!!.notifyDataSetChanged()
                        cleaAndAutoPlayMessagesAddAtHead(null)
                    }
                }

                tvCenterTitleConversation?.setText("")
                tvUnreadCount?.text = ""
                tvUnreadCount?.visibility = View.GONE
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    /**
     * 切换用户后重新加载会话列表
     */
    override fun switchConnected() {
        reloadConversations()
    }

    private fun reloadConversations() {
        conversationListViewModel.getConversationListAsync(Config.types, Config.getLines())
                .observe(this, Observer<List<ConversationInfo>> { conversationInfos: List<ConversationInfo> ->
                    mAdapterConvesations?.setConversationInfos(conversationInfos)
                    updateConversationList()
                    // After reloading, the first conversation is opened. An empty list just logs
                    // and leaves the chat blank.
                    openConversation()
                })
    }

    private fun updateConversationList() {
        IMLogUtil.xlogD("updateConversationList before:" + mAdapterConvesations!!.getItemCount())
        mAdapterConvesations?.notifyDataSetChanged()
        // mAdapterConvesations is dereferenced with !!; this method requires it to be set.
        IMLogUtil.xlogD("updateConversationList after:" + mAdapterConvesations!!.getItemCount())
    }

    private fun openConversation(): ConversationInfo? {
        if (mAdapterConvesations == null) {
            Log.e("ChatIM", "会话列表是空的，mAdapterConvesations = null")
            return null
        }
        var mConversationInfoList = mAdapterConvesations?.getConversationInfos()
        if (mConversationInfoList == null || mConversationInfoList.isEmpty()) {
            Log.e("ChatIM", "会话列表是空的，一个都没有会话")
            return null
        } else {
            var mConversationInfo = mConversationInfoList.get(0)
            openConversation(mConversationInfo)
            return mConversationInfo
       }
    }

    private fun openConversation(cInfo: ConversationInfo?) {
        if (cInfo == null) return
        openConversation(cInfo, "")
    }

    private fun openConversation(cInfo: ConversationInfo, s: String?) {
        handleSelectConversationInfo(cInfo)
        handleConversationData(cInfo, s)
        handleAutoScroll(cInfo)
    }


    private fun handleAutoScroll(cInfo: ConversationInfo?) {
        if (cInfo == null) return
        var layoutManager = mRecyclerViewConvesations?.layoutManager as LinearLayoutManager?
        if (layoutManager != null) {
            if (mAdapterConvesations != null && mAdapterConvesations!!.getConversationInfos() != null) {
                var conversationInfos: MutableList<ConversationInfo> = ArrayList()
                conversationInfos.addAll(mAdapterConvesations!!.getConversationInfos())
                conversationInfos.add(cInfo)
                // A copy of the list, plus the chosen conversation, is sorted the same way the
                // repository sorts, then reversed, to find the chosen entry's index. The adapter's
                // own list is never changed here.
                conversationInfos.sortWith(DefaultConversationListRepository.ConversationComparator)
                conversationInfos.reverse()

                // position ends up as the index of the first entry whose conversation equals
                // cInfo's. Because cInfo was just appended, a match is always found.
                var position = -1
                for (it in conversationInfos) {
                    position++
                    if (it.conversation == cInfo.conversation) {
                        break
                    }
                }

                //第一个可见的item
                var firstItemIndex = layoutManager.findFirstVisibleItemPosition()
                //最后一个可见的item
                var lastItemIndex = layoutManager.findLastVisibleItemPosition()
                //	可见总数
                var visibleCount = lastItemIndex - firstItemIndex
                // Position 0, the newest entry after the reverse, simply scrolls to the top.
                if (position > 0) {
                    // The target index is pushed down by one screenful so that the selected row
                    // lands near the bottom of the viewport. It is clamped to the last adapter
                    // item.
                    var lastIndex = position + visibleCount
                    if (lastIndex > mAdapterConvesations!!.getItemCount()) {
                        layoutManager.scrollToPosition(mAdapterConvesations!!.getItemCount() - 1)
                    } else {
                        layoutManager.scrollToPosition(lastIndex - 1)
                    }
                } else {
                    layoutManager.scrollToPosition(0)
                }
            }
        }
    }

    private fun handleConversationData(cInfo: ConversationInfo, s: String?) {
        val intent = Bundle()
        intent.putParcelable("conversation", cInfo.conversation)
        intent.putInt("unread", 0)
        intent.putString("sendExtra", s)
        setConversationData(cInfo, intent)
    }

    private fun setConversationData(cInfo: ConversationInfo, intent: Bundle) {
        resetConversation(cInfo, intent)
        val sendExtra = intent.getString("sendExtra", "")
        setupConversation(cInfo, currentConversation, sendExtra)
    }


    private fun setConversationTitle() {
        if (!TextUtils.isEmpty(conversationTitle)) {
            setConversationTitle(conversationTitle)
        }
        if(currentConversation?.type == Conversation.ConversationType.Single){
            var userInfo = userViewModel.getUserInfo(currentConversation?.target,false)
            conversationTitle = userViewModel.getUserDisplayName(userInfo)
            if (TextUtils.isEmpty(conversationTitle)){
                conversationTitle = name
            }
        }else if(currentConversation?.type == Conversation.ConversationType.Group){
            var groupInfo = groupViewModel.getGroupInfo(currentConversation?.target,false)
            if (groupInfo!=null){
                conversationTitle = groupInfo.name
            }
        }
        setConversationTitle(conversationTitle)
    }

    private fun setConversationTitle(title: CharSequence?) {
        tvCenterTitleConversation?.text = title
    }

    private fun updateShareMsgInConversation(
        targetId: String?,
        messageUid: Long,
        showContent: String?,
    ) {
        try {
            var conversationInfos = mAdapterConvesations?.getConversationInfos()
            if (conversationInfos != null) {
                var conversationInfo = conversationInfos.firstOrNull {
                    TextUtils.equals(it.conversation.target, targetId)
                }
                conversationInfo?.let {
                    // Only the conversation's last message is updated; the list entry is then
                    // re-posted so its preview shows the parsed content.
                    var lastMessage = it.lastMessage
                    if (lastMessage.messageUid == messageUid
                        && (lastMessage.content is ShareMessageContent || lastMessage.content is SystemShareMessageContent
                                )
                    ) {
                        if (lastMessage.messageExtra == null) {
                            lastMessage.messageExtra = GameExtra()
                        }
                        lastMessage.parseShowContent = showContent
                        conversationListViewModel.postConversationInfo(it)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateShareMsgInMsgList(
        targetId: String?,
        messageUid: Long,
        showContent: String?,
    ) {
        try {
            if (adapter != null && adapter!!.getMessages() != null && adapter!!.getMessages()
                .isNotEmpty() && currentConversation != null
            ) {
                if (TextUtils.equals(currentConversation?.target, targetId)) {
                    var msgListSize = adapter!!.getMessages()?.size
                    var foundShareContentInnerIndex = -1
                    for (index in adapter!!.getMessages().indices.reversed()) {
                        val msg = adapter!!.getMessages().get(index).message
                        if (msg.messageUid == messageUid && (msg.content is ShareMessageContent || msg.content  is SystemShareMessageContent)) {
                            foundShareContentInnerIndex = index
                            break
                        }
                    }
                    if (foundShareContentInnerIndex > -1) {
                        var originalUiMessage = adapter!!.getMessages().get(foundShareContentInnerIndex)
                        if (originalUiMessage.message.messageExtra == null) {
                            originalUiMessage.message.messageExtra = GameExtra()
                        }
                        originalUiMessage.message.parseShowContent = showContent
                        adapter?.notifyItemChanged(foundShareContentInnerIndex)
                        // When the updated share message is the last row and the user is at the
                        // bottom, the list scrolls again, because the new parsed content may
                        // change the row height.
                        if (foundShareContentInnerIndex == msgListSize!! - 1 && moveToBottom) {
                            scrollConversationListToBottom()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    private fun scrollConversationListToBottom() {
        sHandler.postDelayed(Runnable {
            // adapter is dereferenced with !! 200 ms later, when the post runs.
            var lastPos = adapter!!.getItemCount() - 1
            if (lastPos >= 0) {
                recyclerView?.smoothScrollToPosition(lastPos)
            }
        }, 200)
    }

    private fun openDefaultConversation() {
        if (currentConversation == null) {
            openConversation()
        }
    }

    private fun openUIChatUIType(bundle: Bundle?) {
        // When no bundle is given, the target becomes empty and the chat type becomes -1, which
        // falls through to opening the default conversation. When a bundle is present but lacks
        // "chatUIType", the type defaults to Group.
        val targetId = if (bundle != null && bundle.getString("target") != null) bundle.getString("target") else ""
        val chatUIType = if (bundle != null) bundle.getInt("chatUIType", Conversation.ConversationType.Group.value) else -1
        val extra = if (bundle != null) bundle.getString("extra") else null
        IMLogUtil.xlogD("openUIChatUIType:$targetId,$chatUIType,$extra")
        val sendExtra = extra
        if (!TextUtils.isEmpty(targetId)) {
            var cInfo: ConversationInfo? = null
            var defaultGroup: ConversationInfo? = null
            var conversationInfos =  mAdapterConvesations?.getConversationInfos() ?: listOf()
            for (cInfo2 in conversationInfos) {
                // The first group conversation in list order is remembered. If the requested
                // target is missing and is not a one-to-one chat, the screen falls back to it.
                if (cInfo2.conversation.isGroup && defaultGroup == null) {
                    defaultGroup = cInfo2
                }
                // A match needs both the same target and the same conversation type; a single chat
                // and a group sharing one target id are kept apart.
                if (TextUtils.equals(cInfo2.conversation.target, targetId)
                    && chatUIType == cInfo2.conversation.type.value) {
                    cInfo = cInfo2
                    break
                }
            }
            if (cInfo != null) { //会话列表存在
                handleTargetConversationExist(cInfo, sendExtra)
            } else {
                handleTargetConversationNotExist(chatUIType, targetId, sendExtra, defaultGroup)
            }
        } else {
            openDefaultConversation()
        }
    }

    private fun handleTargetConversationNotExist(
        chatUIType: Int,
        targetId: String?,
        sendExtra: String?,
        defaultGroup: ConversationInfo?,
    ) {
        var cInfo: ConversationInfo?
        if (chatUIType == Conversation.ConversationType.Single.value) {
            var currentLine = Config.getLine()
            cInfo = conversationListViewModel.insertConversationToConversationList(
                chatUIType,
                targetId,
                currentLine,
                System.currentTimeMillis()
            )
            if (cInfo != null) {
                openConversation(cInfo, sendExtra)
            }
        } else {
            if(defaultConversationInfo!=null){
                openConversation(defaultConversationInfo)
            }else{
                openConversation(defaultGroup)
            }
        }
    }

    private fun handleTargetConversationExist(cInfo: ConversationInfo, sendExtra: String?) {
        // When the requested conversation is already open, no reload happens; only the pending
        // share payload is sent.
        if (cInfo.conversation == currentConversation) {
            inputPanel?.sendShareMessage(sendExtra)
        } else {
            openConversation(cInfo, sendExtra)
        }
    }

    override fun changeAutoTranslate(isAutoTranslate: Boolean) {
        if (isAutoTranslate) {
            handleAutoTranslations()
        }
    }

    override fun changeAutoPlay(isAutoPlay: Boolean) {
        val messages = adapter?.getMessages()
        cleaAndAutoPlayMessagesAddAtHead(messages)
        AutoPlayManager.getInstance().setCanAutoContinueNextPlay(false)
    }

    /**
     * With auto-play off the queue is emptied and chaining stops. With it on, the queue is
     * replaced by the unplayed received voice messages from the given list.
     */
    private fun cleaAndAutoPlayMessagesAddAtHead(messages: List<UiMessage>?) {
        val userSettingManager: UserSettingManager = UserSettingManager.getInstance()
        var isAutoPlay = userSettingManager.isAutoPlayAudio
        if (!isAutoPlay) {
            AutoPlayManager.getInstance().clear()
            AutoPlayManager.getInstance().setCanAutoContinueNextPlay(false)
        } else {
            if (messages != null && messages.isNotEmpty()) {
                val autoPlayMessages = ArrayList<UiMessage>()
                for (i in 0 until messages.size) {
                    val uiMessage: UiMessage = messages.get(i)
                    if (uiMessage.message.direction === MessageDirection.Receive
                        && uiMessage.message.content is com.ixriza.im.client.message.SoundMessageContent
                        && uiMessage.message.status !== MessageStatus.Played
                    ) {
                        autoPlayMessages.add(uiMessage)
                    }
                }
                AutoPlayManager.getInstance().clear(autoPlayMessages)
            } else {
                AutoPlayManager.getInstance().clear(null)
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Touching the content or message list collapses the input extension when it allows
            // hiding. The touch still returns false so scrolling works.
            if (inputPanel?.extension != null && inputPanel!!.extension.canHideOnScroll()) {
                inputPanel?.collapse()
            }
        }
        return false
    }

    companion object {

        /**
         * Widens the drag edge of the drawer's dragger (looked up by field name) to the given
         * fraction of the screen width.
         */
        fun setDrawerLeftRightEdgeSize(
            activity: Activity?,
            drawerLayout: XDrawerLayout?,
            leftOrRightDragger: String?,
            displayWidthPercentage: Float
        ) {
            if (activity == null || drawerLayout == null) {
                return
            }
            try {
                val mdlc: Class<out Any> = drawerLayout.javaClass
                // Reflection reads the dragger field by name and raises its mEdgeSize. Math.max
                // means the edge is never made smaller. Any missing field is caught and only
                // printed, so the default edge stays.
                val leftDraggerField: Field = mdlc.getDeclaredField(leftOrRightDragger!!)
                leftDraggerField.setAccessible(true)
                val leftDraggerObj: ViewDragHelper =
                    leftDraggerField[drawerLayout] as ViewDragHelper
                val edgeSizeField: Field =
                    leftDraggerObj.javaClass.getDeclaredField("mEdgeSize")
                edgeSizeField.isAccessible = true
                val edgeSize = edgeSizeField.getInt(leftDraggerObj)
                val dm = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(dm)
                edgeSizeField.setInt(
                    leftDraggerObj, Math.max(
                        edgeSize, (dm.widthPixels * displayWidthPercentage).toInt()
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * Page size for loading older messages, and also the unread threshold for showing the
         * banner.
         */
        private const val MESSAGE_LOAD_COUNT_PER_TIME = 15
    }
    

}
