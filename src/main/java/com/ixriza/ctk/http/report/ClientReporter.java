/*
 * Reports client-type events on its own, outside the BaseReporter chain, with batch handling done
 * by the inner ClientRequest and ClientCallback. report packs an event on the RxJava io scheduler.
 * Under policy 2 it stores the event in the database; under any other policy it sends the event at
 * once as a one-event batch. flushStored and syncStored load up to max_size stored events and send
 * them with fromStorage true, so success deletes them from the database and failure leaves them
 * there. A live send that fails for a reason other than a ServerBusinessException inserts its
 * batch into the database.
 */
package com.ixriza.ctk.http.report;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class ClientReporter {

    private static final String TAG = Logger.tagPrefix + ClientReporter.class.getName();

    /**
     * 从缓存（数据库）中读取事件进行上报
     */
    public void flushStored() {
        // 首先从数据库里取出事件
        ArrayList<EventModel> events = DatabaseManager.getInstance()
                .loadClientEvents(ConfigManager.onFinish().getMaxSize());
        // A null or empty load ends the call without sending anything.
        if (events == null || events.size() == 0) {
            Logger.logError(TAG, "reportClient  数据库中无可上报的数据");
            return;
        }

        // Both the request and the callback get fromStorage true, so remain excludes this batch
        // and success deletes it.
        ClientRequest request = new ClientRequest(events, true);
        ClientCallback callback = new ClientCallback(events, true);

        HttpClientManager.getInstance().subscribeOnIo(request, callback);
    }

    public void syncStored() {
        // 首先从数据库里取出事件
        ArrayList<EventModel> events = DatabaseManager.getInstance()
                .loadClientEvents(ConfigManager.onFinish().getMaxSize());
        if (events == null || events.size() == 0) {
            Logger.logError(TAG, "reportClient sync 数据库中event无可上报的数据");
            return;
        }

        ClientRequest request = new ClientRequest(events, true);
        ClientCallback callback = new ClientCallback(events, true);

        // Works like flushStored, except the request is started with subscribe instead of
        // subscribeOnIo.
        HttpClientManager.getInstance().subscribe(request, callback);
    }

    /**
     * 包装事件
     * @param params 事件参数
     * @return 包装后的事件模型
     */
    private EventModel packEvent(String what, Map<String, Object> params) {
        // The caller's event name goes to the factory, while the model's what name is always set
        // to client.
        EventModel eventModel = EventFactory.createEvent(what, params);
        // 事件类型
        eventModel.setWhatName("client");
        Logger.logDebug(TAG, "当前要上报的事件已经被包装为：\n" + eventModel);
        return eventModel;
    }

    /**
     * 事件上报入口
     * @param params 事件参数
     */
    public void report(final String what, final Map<String, Object> params) {
        Observable
                .create(new ObservableOnSubscribe<EventModel>() {
                    @Override
                    public void subscribe(ObservableEmitter<EventModel> emitter) throws Exception {
                        Logger.logError(TAG, "create thread name = " + Thread.currentThread().getName());
                        EventModel packedModel = packEvent(what, params);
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
                        int policy = ConfigManager.onFinish().getPolicy();
                        // 策略 2 为间隔上报
                        if (policy == 2) {
                            // 保存到数据库中，等待上报
                            Logger.logDebug(TAG, "当前策略是间隔上报，包装好的事件将被存入数据库");
                            // Under policy 2 the event is only stored; it goes out when
                            // flushStored or syncStored loads it.
                            DatabaseManager.getInstance().insertClientEvent(packedModel);
                        } else {
                            // 开启线程上报事件
                            Logger.logDebug(TAG, "当前策略是实时上报，开启线程上报包装好的事件");
                            // Any other policy value sends the event at once as a one-event batch
                            // with fromStorage false.
                            ArrayList<EventModel> list = new ArrayList<>();
                            list.add(packedModel);
                            ClientRequest request = new ClientRequest(list, false);
                            ClientCallback callback = new ClientCallback(list, false);
                            HttpClientManager.getInstance().subscribeOnIo(request, callback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPackFailed(throwable);
                    }

                    private void onPackFailed(Throwable e) {
                        Logger.logError(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + e.getMessage());
                        // Pack failures are logged and reported under the caller's event name, and
                        // the event is dropped.
                        ReportManager2.getInstance().reportError(what, "包装事件失败,事件被舍弃,原因：" + Logger.getStackTraceText(e));
                    }
                });
    }

    /**
     * Client counterpart of BaseReporter's request: the body has the same layout, but remain is
     * always included and the body goes to reportClient.
     */
    private class ClientRequest extends ApiRequest {

        private ArrayList<EventModel> events;
        private boolean fromStorage;

        public ClientRequest(ArrayList<EventModel> events, boolean fromStorage) {
            this.events = events;
            this.fromStorage = fromStorage;
        }

        @Override
        public Observable<ApiResponse> request(ReportApi api) {
            RequestBody body;
            Map<String, Object> rawTypeJsonObject = getParams();
            try {
                body = RequestBodyBuilder.buildRequestBody(rawTypeJsonObject, GsonHelper.getInstance().getGson());
            } catch (Exception e) {
                // 包装事件失败
                ReportManager2.getInstance().reportError("client",
                        "包装事件失败:" + e + "," + "json=" + (rawTypeJsonObject));
                // This is the fallback when serialising the parsed trees throws: buildRawBody
                // decodes each event into a Map instead.
                body = RequestBodyBuilder.buildRequestBody(buildRawBody(),
                        GsonHelper.getInstance().getGson());
            }

            return api.reportClient(body);
        }

        @Override
        public Map<String, Object> getParams() {
            ArrayList loglist = new ArrayList();
            for (EventModel eventModel : events) {
                // Parsing the stored JSON string lets loglist carry each event as an object rather
                // than a quoted string.
                Object data = GsonHelper.getInstance().getJsonParser()
                        .parse(eventModel.getData());
                loglist.add((Object) data);
            }

            long count = DatabaseManager.getInstance().getClientEventCount();
            // A stored batch is still counted in the database, so 30 stored events and a batch of
            // 10 give remain 20. A live event is not stored, so remain is the full count.
            long remainEventCount = fromStorage ? count - events.size() : count;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("remain", remainEventCount);
            int maxSize = ConfigManager.onFinish().getMaxSize();
            params.put("max_size", (Object) maxSize);
            params.put("loglist", (Object) loglist);

            return params;
        }

        public Map<String, Object> buildRawBody() {
            ArrayList loglist = new ArrayList();
            for (EventModel eventModel : events) {
                Gson gson = GsonHelper.getInstance().getGson();
                Map<String, Object> data = gson.fromJson(eventModel.getData(), new TypeToken<Map<String, Object>>() {}.getType());
                loglist.add((Object) data);
            }

            long count = DatabaseManager.getInstance().getClientEventCount();
            long remainEventCount = fromStorage ? count - events.size() : count;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("remain", remainEventCount);
            int maxSize = ConfigManager.onFinish().getMaxSize();
            params.put("max_size", (Object) maxSize);
            params.put("loglist", (Object) loglist);

            return params;
        }
    }

    /**
     * Handles the outcome for one batch; fromStorage decides whether success deletes rows and
     * whether failure stores them.
     */
    private class ClientCallback extends ApiObserver {

        private ArrayList<EventModel> events;
        private boolean fromStorage;

        ClientCallback(ArrayList<EventModel> events, boolean fromStorage) {
            this.events = events;
            this.fromStorage = fromStorage;
        }

        @Override
        public void onSuccess(String result) {
            Logger.logDebug(TAG, "事件上报成功");
            // Only stored batches are deleted on success; a live batch was never inserted.
            if (fromStorage) {
                // 刪除已经上报的事件
                DatabaseManager.getInstance().deleteClientEvents(events);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            super.onFailure(e);
            if (e instanceof ServerBusinessException) {
                ServerBusinessException sbe = (ServerBusinessException) e;
                Logger.logError(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为：" + sbe.getErrorCode() + ", 错误信息为：" + sbe.getMessage());

                // 记录错误日志
                String errorMsg = "事件上报失败,事件被舍弃,接口业务原因：" + sbe;
                // In either case a business error is only reported: a live batch is dropped and a
                // stored batch stays in the database.
                if (fromStorage) {
                    errorMsg = "事件从缓存上报失败,不删除缓存,原因：" + sbe;
                }
                ReportManager2.getInstance().reportError("client", errorMsg);
            } else {
                String errorMsg = "事件上报失败,存入缓存,原因：" + e +
                        NetworkUtils2.getHttpErrorMessage(e);
                // A stored batch is not inserted again because its rows are still in the database;
                // inserting it would duplicate them.
                if (fromStorage) {
                    Logger.logError(TAG, "事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n" + events);
                    errorMsg = "事件从缓存上报失败,不删除缓存,原因：" + e +
                            NetworkUtils2.getHttpErrorMessage(e);
                    ReportManager2.getInstance().reportError("client", errorMsg);
                } else {
                    // 记录错误日志
                    ReportManager2.getInstance().reportError("client", errorMsg);
                    Logger.logError(TAG, "事件上报失败，将事件存入数据库中：\n" + events);
                    // A live batch that failed for a non-business reason is kept by inserting it
                    // into the database.
                    DatabaseManager.getInstance().insertClientEvents(events);
                }
            }
        }
    }
}
