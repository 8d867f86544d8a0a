/*
 * Builds a Retrofit client for the community base URL when the views are set up, then sends two
 * requests: the user's current channel, which becomes the title, and page 1 of the channel list.
 * Page 1's result also fills the page strip. Tapping a page loads that page into the list, and
 * tapping a channel posts the switch and closes the dialog on success. All three requests go
 * through call(), which runs them on an IO thread, delivers on the main thread and turns any
 * failure into a toast.
 */
package com.ixriza.im.chat.ui.channel;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixriza.chat.R;
import com.ixriza.im.chat.data.LanguageChannel;
import com.ixriza.im.chat.data.LanguageChannelResult;
import com.ixriza.im.chat.net.api.RequestMapFactory;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.service.LanguageChannelService;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The language channels: pages of channels (ChannelGroupAdapter) and the channels of the chosen
 * page (ChannelListAdapter), the user's channel as the title; a tap moves the user there.
 */
public class ChannelListFragment extends IMBaseDialogFragment {

    /**
     * Media type of every request body that body() builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final ChannelGroupAdapter groupAdapter = new ChannelGroupAdapter();
    private final ChannelListAdapter listAdapter = new ChannelListAdapter();
    private LanguageChannelService service;
    /**
     * Number of channels asked for per page, sent with every page request.
     */
    private int pageSize = 10;

    @Override
    protected int dialogContentLayout() {
        return R.layout.fragment_channel_list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle(UIUtils.getString(R.string.sdk_im_setting_language_channel));
        RecyclerView groups = view.findViewById(R.id.rv_channel_group);
        groups.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        groups.setAdapter(groupAdapter);
        RecyclerView channels = view.findViewById(R.id.rv_channel_list);
        channels.setLayoutManager(new LinearLayoutManager(view.getContext()));
        channels.setAdapter(listAdapter);
        // Page positions are 0-based and pages are 1-based, so tapping the third page (position 2)
        // loads page 3.
        groupAdapter.setOnItemClickListener(page -> loadPage(page + 1));
        listAdapter.setOnItemClickListener(this::changeChannel);
        // Must be built before the first call() below and before any tap, since loadPage and
        // changeChannel both use it.
        service = new Retrofit.Builder()
                .baseUrl(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.COMMUNITY))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(LanguageChannelService.class);
        // The title stays at the generic setting text when the reply is empty or the channel's
        // name is blank.
        call(service.getChannel(body(new HashMap<>())), LanguageChannel.class, channel -> {
            if (channel != null && !TextUtils.isEmpty(channel.name)) {
                setTitle(channel.name);
            }
        });
        loadPage(1);
    }

    private void loadPage(int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        call(service.getChannelList(body(map)), LanguageChannelResult.class, result -> {
            // Only the first page's result refreshes the page strip; later pages replace just the
            // list.
            if (page == 1) {
                groupAdapter.updateChannelGroup(result);
            }
            // An empty rspData reaches here as null, and null is handed on to the list adapter.
            listAdapter.updateChannelList(result == null ? null : result.list);
        });
    }

    private void changeChannel(LanguageChannel channel) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channel.id);
        // The reply body is not used, so any type will do; the title change and the close happen
        // only on success.
        call(service.changeChannel(body(map)), Object.class, ignored -> {
            setTitle(channel.name);
            close();
        });
    }

    private RequestBody body(Map<String, Object> map) {
        // requireContext throws if the fragment is no longer attached.
        return RequestBody.create(JSON, RequestMapFactory.genMap(requireContext(), map));
    }

    private interface Reply<T> {
        void accept(T value);
    }

    /** Runs the call off the main thread; a success's rspData goes to the reply, a failure to a toast. */
    @SuppressLint("CheckResult")
    private <T> void call(Observable<HttpResult> observable, Class<T> type, Reply<T> reply) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A null result and a non-success result both toast and skip the reply.
            if (result == null || !result.isSuccess()) {
                fail();
                return;
            }
            String data = result.getRspData();
            // rspData is URL-decoded as UTF-8 before Gson parses it; in RxJava 2 an exception
            // thrown here or inside the reply goes to the error handler, so it also ends in the
            // toast.
            reply.accept(TextUtils.isEmpty(data) ? null : new Gson().fromJson(URLDecoder.decode(data, "UTF-8"), type));
        }, error -> fail());
    }

    private void fail() {
        // After the fragment is detached there is no context, and no toast is shown.
        if (getContext() != null) {
            Toast.makeText(getContext(), UIUtils.getString(R.string.sdk_im_server_busy), Toast.LENGTH_SHORT).show();
        }
    }
}
