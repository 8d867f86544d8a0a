/*
 * Shared base for per-type event reporters, linked into a chain through nextReporter. report packs
 * the parameters into an EventModel on the RxJava io scheduler and sends it at once as a one-event
 * batch. If that send fails for a reason other than a ServerBusinessException, the batch is saved
 * to the database. dispatchEvent passes an event along the chain to the reporter whose getWhatName
 * matches, where it collects in unsentEvents. flushUnsent then sends each reporter's collected
 * list in one request and moves down the chain. Subclasses supply only the type name and the
 * ReportApi endpoint.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.device.EventFactory;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.report.ReportManager2;
import com.ixriza.ctk.network.NetworkUtils2;
import com.ixriza.ctk.settings.ConfigManager;
import com.ixriza.ctk.settings.GsonHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class BaseReporter {

    public static final String TAG = Logger.tagPrefix + BaseReporter.class.getName();

    /**
     * Events collected by dispatchEvent for this reporter's type; flushUnsent sends them together
     * and empties the list when the request succeeds, fails or finishes.
     */
    private ArrayList<EventModel> unsentEvents = new ArrayList<>();
    /**
     * Next link in the chain; null ends the walk in both dispatchEvent and flushUnsent.
     */
    public BaseReporter nextReporter;

    /**
     * 保存该事件到数据库
     * @param eventList 事件
     */
    public void saveEvents(ArrayList<EventModel> eventList) {
        DatabaseManager.getInstance().saveEvents(eventList);
    }

    public abstract String getWhatName();

    public abstract Observable<ApiResponse> sendRequest(ReportApi api, RequestBody requestBody);

    /**
     * 包装事件
     * @param params 事件参数
     * @return 包装后的事件模型
     */
    private EventModel packEvent(final Map<String, Object> params) {
        // The type name goes to the factory and is also set explicitly on the model as its what
        // name.
        EventModel eventModel = EventFactory.createEvent(getWhatName(), params);
        eventModel.setWhatName(getWhatName());
        Logger.logDebug(TAG, "当前要上报的事件已经被包装为：" + eventModel);
        return eventModel;
    }

    /**
     * 事件入口
     * @param params 事件参数
     */
    public void report(final Map<String, Object> params) {
        // Packing runs on the io scheduler; an exception thrown by packEvent reaches the error
        // consumer, so the event is reported as dropped instead of failing the caller.
        Observable
                .create(new ObservableOnSubscribe<EventModel>() {
                    @Override
                    public void subscribe(ObservableEmitter<EventModel> emitter) throws Exception {
                        EventModel packedModel = packEvent(params);
                        emitter.onNext(packedModel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<EventModel>() {
                    @Override
                    public void accept(EventModel packedModel) throws Exception {
                        onPacked(packedModel);
                    }

                    private void onPacked(EventModel packedModel) {
                        // 开启线程进行上报
                        Logger.logDebug(TAG, "当前策略是实时上报，开启线程上报包装好的事件");
                        // Live events go out one per request with fromStorage false, so for the
                        // client type remain is the full stored count.
                        ArrayList<EventModel> list = new ArrayList<>();
                        list.add(packedModel);
                        ApiRequest request = createRequest(list, false);
                        ApiObserver apiObserver = createCallback(list);
                        HttpClientManager.getInstance().subscribeOnIo(request, apiObserver);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPackFailed(throwable);
                    }

                    private void onPackFailed(Throwable e) {
                        if (CTKLibrary.getInstance().isDebug()) {
                            Logger.logError(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + e.getMessage());
                        }
                        // The failure is reported through ReportManager2 in every build; only the
                        // local error log is limited to debug builds.
                        ReportManager2.getInstance().reportError(getWhatName(),
                                "包装事件失败,事件被舍弃,原因：" + Logger.getStackTraceText(e));
                    }
                });
    }

    /**
     * Builds the request for one batch; fromStorage tells the body builders whether the batch is
     * already counted in the database.
     */
    private ApiRequest createRequest(final ArrayList<EventModel> eventList, final boolean fromStorage) {
        return new ApiRequest() {
            @Override
            public Observable<ApiResponse> request(ReportApi api) {
                RequestBody body;
                // The body map holds max_size from the config, loglist with each event's data, and
                // remain for the client type only.
                Map<String, Object> rawTypeJsonObject = getParams();
                try {
                    body = RequestBodyBuilder.buildRequestBody(rawTypeJsonObject, GsonHelper.getInstance().getGson());
                } catch (Exception e) {
                    // 包装事件失败
                    ReportManager2.getInstance().reportError(getWhatName(),
                            "包装事件失败:" + e + "," + "json=" + (rawTypeJsonObject));
                    // If serialising the parsed JSON trees throws, the failure and its JSON are
                    // reported first, and the body is then rebuilt from buildRawBody, which
                    // decodes each event into a plain Map.
                    body = RequestBodyBuilder.buildRequestBody(buildRawBody(), GsonHelper.getInstance().getGson());
                }

                return sendRequest(api, body);
            }

            @Override
            public Map<String, Object> getParams() {
                ArrayList loglist = new ArrayList();
                for (EventModel eventModel : eventList) {
                    // Each event's data is a JSON string parsed into a tree, so loglist nests the
                    // events as objects rather than as quoted strings.
                    Object data = GsonHelper.getInstance().getJsonParser().parse(eventModel.getData());
                    loglist.add(data);
                }

                Map<String, Object> params = new HashMap<String, Object>();
                int maxSize = ConfigManager.onFinish().getMaxSize();
                params.put("max_size", maxSize);
                params.put("loglist", loglist);

                String whatName = getWhatName();
                if (TextUtils.equals(whatName, "client")) {
                    long count = DatabaseManager.getInstance().countEventsWithWhat(whatName);
                    // A stored batch is still in the database, so it is subtracted: 50 stored
                    // client events and a batch of 10 give remain 40. A live event is not stored,
                    // so remain is the full 50.
                    long remainEventCount = fromStorage ? count - eventList.size() : count;
                    params.put("remain", remainEventCount);
                }

                return params;
            }

            // Builds the same map as getParams, but Gson decodes each event into a Map<String,
            // Object>; it is used only as the fallback in request.
            public Map<String, Object> buildRawBody() {
                ArrayList loglist = new ArrayList();
                for (EventModel eventModel : eventList) {
                    Gson gson = GsonHelper.getInstance().getGson();
                    Map<String, Object> data = gson.fromJson(eventModel.getData(),
                            new TypeToken<Map<String, Object>>() {}.getType());
                    loglist.add(data);
                }

                Map<String, Object> params = new HashMap<String, Object>();
                int maxSize = ConfigManager.onFinish().getMaxSize();
                params.put("max_size", maxSize);
                params.put("loglist", loglist);

                String whatName = getWhatName();
                if (TextUtils.equals(whatName, "client")) {
                    long count = DatabaseManager.getInstance().countEventsWithWhat(whatName);
                    long remainEventCount = fromStorage ? count - eventList.size() : count;
                    params.put("remain", remainEventCount);
                }

                return params;
            }
        };
    }

    /**
     * Callback for live sends: success only logs, and failure decides whether the batch is dropped
     * or stored.
     */
    private ApiObserver createCallback(final ArrayList<EventModel> eventList) {
        return new ApiObserver() {
            @Override
            public void onSuccess(String result) {
                Logger.logDebug(TAG, "事件上报成功");
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // A ServerBusinessException drops the batch: it is only reported, never saved.
                if (e instanceof ServerBusinessException) {
                    ServerBusinessException sbe = (ServerBusinessException) e;
                    if (CTKLibrary.getInstance().isDebug()) {
                        Logger.logError(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为：" + sbe.getErrorCode() + ", 错误信息为：" + sbe.getMessage());
                    }
                    // 记录错误日志
                    ReportManager2.getInstance().reportError(getWhatName(), "事件上报失败,事件被舍弃,接口业务原因：" + sbe);
                } else {
                    // 记录错误日志
                    ReportManager2.getInstance().reportError(getWhatName(),"事件上报失败,存入缓存,原因：" + e
                            + NetworkUtils2.getHttpErrorMessage(e));
                    if (CTKLibrary.getInstance().isDebug()) {
                        Logger.logError(TAG, "事件上报失败，将事件存入数据库中：\n" + eventList);
                    }
                    // Any other failure, such as a network error, saves the batch through
                    // saveEvents so it is kept in the database.
                    saveEvents(eventList);
                }
            }
        };
    }

    /**
     * 分发事件
     */
    public void dispatchEvent(String whatName, EventModel eventModel) {
        // The first reporter whose type matches keeps the event and stops the walk; if no reporter
        // matches, the event is ignored.
        if (TextUtils.equals(getWhatName(), whatName)) {
            unsentEvents.add(eventModel);
            return;
        }

        if (nextReporter != null) {
            nextReporter.dispatchEvent(whatName, eventModel);
        }
    }

    /**
     * 从缓存中读取事件进行上报
     */
    public void flushUnsent() {
        // 如果缓存队列中有未发送的事件，则开起任务把之前的事件上报
        if (!unsentEvents.isEmpty()) {
            // fromStorage is true because these events came from the database, so remain excludes
            // them.
            ApiRequest request = createRequest(unsentEvents, true);
            ApiObserver callback = new ApiObserver() {
                @Override
                public void onSuccess(String result) {
                    // 刪除已经上报的事件
                    DatabaseManager.getInstance().removeEvents(unsentEvents);
                    // Rows are removed from the database only on success; the list is emptied
                    // afterwards.
                    unsentEvents.clear();
                }

                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    // 记录错误日志
                    unsentEvents.clear();
                    // On failure the list is emptied but the database rows stay, so the events
                    // remain stored.
                    ReportManager2.getInstance().reportError(getWhatName(), "事件从缓存上报失败,不删除缓存,原因："
                            + e + NetworkUtils2.getHttpErrorMessage(e));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Emptying the list here as well leaves it empty however the request ends, so
                    // the next dispatch starts a new batch.
                    unsentEvents.clear();
                }
            };
            try {
                if (CTKLibrary.getInstance().isDebug()) {
                    Logger.logError("IxriZa", "lastUnlogEventList:" + unsentEvents);
                }
                // Exceptions thrown while starting the request are printed and swallowed, so the
                // walk still reaches the next reporter.
                HttpClientManager.getInstance().subscribe(request, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 交给链中的下一个对象处理
        if (nextReporter != null) {
            // This runs whether or not this reporter had events, so one call on the head of the
            // chain flushes every link.
            nextReporter.flushUnsent();
        }
    }
}
