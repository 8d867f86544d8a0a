/*
 * Uploads stored events from the database in one batch, or wraps a new event and either stores it
 * or sends it at once, depending on the configured policy. uploadStored and uploadStoredSync load
 * up to the configured max size of events. Each passes a CachedEventRequest and a
 * CachedEventCallback, built on the same list with cached=true, to HttpClientManager. report
 * builds the event on an io thread and, unless the policy is 2, sends it alone with cached=false.
 * The callback owns the database outcome: a cached batch is deleted only on success, and a fresh
 * event that fails with anything other than a ServerBusinessException is inserted so a later
 * stored upload retries it.
 */
package com.ixriza.ctk.http.report;

import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.http.ServerBusinessException;
import com.ixriza.ctk.device.EventFactory;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.network.NetworkUtils2;
import com.ixriza.ctk.report.ReportManager2;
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

/**
 * event，从数据库里面读取event，并且上报
 */
public class CachedEventUploader {

	private static final String TAG = Logger.tagPrefix + CachedEventUploader.class.getName();

	/**
	 * 异步上传缓存事件
	 */
	public void uploadStored() {
		//步骤一：查询数据库，加载events数据
		ArrayList<EventModel> events = DatabaseManager.getInstance().loadEvents(ConfigManager.onFinish().getMaxSize());
		// A null or empty load only logs; no request is made, so no callback runs and nothing is
		// deleted.
		if (events == null || events.size() == 0) {
			Logger.logError(TAG, "reportEvent  数据库中无可上报的数据");
		} else {
			// Request and callback share one list instance, so the rows deleted on success are
			// exactly the ones sent; cached=true makes remain subtract this batch and keeps the
			// rows on failure.
			HttpClientManager.getInstance().subscribeOnIo(new CachedEventRequest(events, true), new CachedEventCallback(events, true));
		}
	}

	/**
	 * 同步上传缓存事件
	 */
	public void uploadStoredSync() {
		//步骤一：查询数据库，加载events数据
		ArrayList<EventModel> events = DatabaseManager.getInstance().loadEvents(ConfigManager.onFinish().getMaxSize());
		if (events == null || events.size() == 0) {
			Logger.logError(TAG, "reportEvent sync 数据库中event无可上报的数据");
		} else {
			// Takes the same steps as uploadStored, but calls HttpClientManager.subscribe instead
			// of subscribeOnIo.
			HttpClientManager.getInstance().subscribe(new CachedEventRequest(events, true), new CachedEventCallback(events, true));
		}
	}

	/**
	 * 包装事件，并按上报策略存入数据库或立即上报
	 */
	public void report(final String what, final Map<String, Object> params) {
		// create emits exactly one event and never completes; an exception thrown inside
		// subscribe, for example by buildEvent, is routed to the error consumer below instead of
		// the send step.
		Observable
				//步骤一：先包装事件
				.create(new ObservableOnSubscribe<EventModel>() {
					@Override
					public void subscribe(ObservableEmitter<EventModel> emitter) throws Exception {
						Logger.logError(TAG, "create thread name = " + Thread.currentThread().getName());
						EventModel newEvent = buildEvent(what, params);
						emitter.onNext(newEvent);
					}
				})
				.subscribeOn(Schedulers.io())
				//步骤二：发送事件
				.subscribe(new Consumer<EventModel>() {
					@Override
					public void accept(EventModel event) throws Exception {
						sendEvent(event);
					}

					private void sendEvent(EventModel event) {
						// Policy 2 defers the upload: the event waits in the database for a later
						// uploadStored call. Any other value sends it now as a one-element batch
						// with cached=false, so only a failed send inserts it.
						if (ConfigManager.onFinish().getPolicy() == 2) {
							//策略2为间隔上报：将包装好的事件存入数据库
							Logger.logDebug(TAG, "当前策略是间隔上报，包装好的事件将被存入数据库");
							DatabaseManager.getInstance().insertEvent(event);
						} else {
							Logger.logDebug(TAG, "当前策略是实时上报，开启线程上报包装好的事件");
							ArrayList<EventModel> events = new ArrayList<>();
							events.add(event);
							// Because this event is not in the database yet, remain is the raw
							// count; with 5 stored rows it sends 5.
							HttpClientManager.getInstance().subscribeOnIo(new CachedEventRequest(events, false), new CachedEventCallback(events, false));
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						onBuildFailed(e);
					}

					// A build failure drops the event without storing it, and reports the stack
					// trace under the caller's what name.
					private void onBuildFailed(Throwable e) {
						Logger.logError(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + e.getMessage());
						//将上报其他事件时出现的错误保存到服务器
						ReportManager2.getInstance().reportError(what, "包装事件失败,事件被舍弃,原因：" + Logger.getStackTraceText(e));
					}
				});
	}

	/**
	 * EventFactory builds the model; this method only stamps whatName "event" on it before
	 * returning.
	 */
	private EventModel buildEvent(final String what, final Map<String, Object> params) {
		EventModel eventModel = EventFactory.createEvent(what, params);
		eventModel.setWhatName("event");
		Logger.logDebug(TAG, "当前要上报的事件已经被包装为：\n" + eventModel);
		return eventModel;
	}

	/**
	 * Builds the upload body: each stored data string becomes a JSON entry in loglist, next to
	 * remain and max_size.
	 */
	private class CachedEventRequest extends ApiRequest {
		private ArrayList<EventModel> events;
		//事件是否是从缓存（数据库）获取而来
		private boolean cached;

		public CachedEventRequest(ArrayList<EventModel> events, boolean cached) {
			this.events = events;
			this.cached = cached;
		}

		@Override
		public Observable<ApiResponse> request(ReportApi service) {
			Map<String, Object> params = getParams();
			RequestBody requestBody;
			try {
				requestBody = RequestBodyBuilder.buildRequestBody(params, GsonHelper.getInstance().getGson());
			} catch (Exception e) {
				ReportManager2.getInstance().reportError("event", "包装事件失败:" + e + ",json=" + params);
				// If signing the parsed trees throws, the error and params are reported, and the
				// body is rebuilt from Gson Map conversions of the same data; an exception in this
				// fallback escapes request.
				requestBody = RequestBodyBuilder.buildRequestBody(buildParamsFromJson(), GsonHelper.getInstance().getGson());
			}
			return service.reportEvent(requestBody);
		}

		@Override
		public Map<String, Object> getParams() {
			ArrayList<Object> list = new ArrayList<>();
			for (EventModel event : events) {
				// parse turns the stored JSON string into a tree, so each event is embedded as a
				// JSON object rather than as an escaped string.
				list.add(GsonHelper.getInstance().getJsonParser().parse(event.getData()));
			}
			// remain counts the rows left after this upload. For a cached batch of 3 out of 10
			// rows it sends 7, because those rows are deleted only after success; a fresh event
			// was never stored, so the count goes unchanged.
			long currentEventSize = DatabaseManager.getInstance().getEventCount();
			HashMap<String, Object> map = new HashMap<>();
			//如果事件是从数据库获取而来，那么必须上报成功之后才能删除，剩余数据也需要减去
			map.put("remain", cached ? (currentEventSize - events.size()) : (currentEventSize));
			map.put("max_size", ConfigManager.onFinish().getMaxSize());
			map.put("loglist", list);
			return map;
		}

		//用Gson把事件数据解析为Map，作为解析失败时的备用参数
		public Map<String, Object> buildParamsFromJson() {
			ArrayList<Object> list = new ArrayList<>();
			for (EventModel event : events) {
				Map<String, Object> temp = (Map) GsonHelper.getInstance().getGson().fromJson(event.getData(), new TypeToken<Map<String, Object>>(){}.getType());
				list.add(temp);
			}
			// Computed the same way as in getParams, so both bodies carry the same remain and
			// max_size.
			long currentEventSize = DatabaseManager.getInstance().getEventCount();
			HashMap<String, Object> map = new HashMap<>();
			//如果事件是从数据库获取而来，那么必须上报成功之后才能删除，剩余数据也需要减去
			map.put("remain", cached ? (currentEventSize - events.size()) : (currentEventSize));
			map.put("max_size", ConfigManager.onFinish().getMaxSize());
			map.put("loglist", list);
			return map;
		}
	}

	/**
	 * Handles the upload result for the list it shares with the matching request.
	 */
	private class CachedEventCallback extends ApiObserver {
		private ArrayList<EventModel> events;
		//事件是否是从缓存（数据库）获取而来
		private boolean cached;

		/**
		 * @param uploadedEvents 触发的事件列表
		 */
		CachedEventCallback(ArrayList<EventModel> uploadedEvents, boolean cached) {
			this.events = uploadedEvents;
			this.cached = cached;
		}

		@Override
		public void onSuccess(String response) {
			Logger.logDebug(TAG, "事件上报成功");
			//上报成功，删除events
			if (cached) {
				// Only a cached batch is deleted; a fresh event was never inserted, so there is
				// nothing to remove.
				DatabaseManager.getInstance().deleteEvents(events);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			super.onFailure(e);
			// On a business error nothing is inserted: a cached batch stays in the database for
			// the next stored upload, and a fresh event is dropped; both cases report the error.
			if (e instanceof ServerBusinessException) {
				ServerBusinessException exception = (ServerBusinessException)e;
				Logger.logError(TAG, "事件上报失败，发生服务端接口业务错误，错误代码为："+exception.getErrorCode()+", 错误信息为：" + exception.getMessage());
				String msg = "事件上报失败,事件被舍弃,接口业务原因：" + exception;
				if (cached) {
					msg = "事件从缓存上报失败,不删除缓存,原因：" + exception;
				}
				ReportManager2.getInstance().reportError("event", msg);
			} else {
				String msg = "事件上报失败,存入缓存,原因：" + e + NetworkUtils2.getHttpErrorMessage(e);

				// A cached batch is already in the database, so inserting it again would duplicate
				// its rows; it is only reported and stays stored.
				if (cached) {
					Logger.logError(TAG, "事件上报失败，这些事件是从缓存（数据库）中取得的，不要重复入库：\n" + events);
					msg = "事件从缓存上报失败,不删除缓存,原因：" + e + NetworkUtils2.getHttpErrorMessage(e);
					ReportManager2.getInstance().reportError("event", msg);
				} else {
					ReportManager2.getInstance().reportError("event", msg);
					Logger.logError(TAG, "事件上报失败，将事件存入数据库中：\n" + events);
					// A fresh event that failed for a network or other non-business reason is
					// stored here, so a later uploadStored retries it.
					DatabaseManager.getInstance().insertEvents(events);
				}
			}
		}
	}
}
