/*
 * Builds an event map from a name and params, and sends it at once as a one-event batch. report
 * runs buildEvent on an io thread, then hands an EventReportRequest and an EventReportCallback,
 * sharing one list, to HttpClientManager. The database is only read for the remain count: failures
 * are logged but never stored, so a failed event is lost. Build errors are also only logged, not
 * reported through ReportManager2.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.device.TimeUtils2;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.database.DatabaseManager;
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

public class EventReporter {
	/**
	 * Used in this file only as the prefix of the failure log message.
	 */
	public static final String CLIENT_ERROR_EVENT = "client_ctkError";
	private static final String TAG = Logger.tagPrefix + EventReporter.class.getName();

	public void report(final String what, final Map<String, Object> params) {
		Observable
				//步骤一：先包装事件
				.create(new ObservableOnSubscribe<EventModel>() {
					@Override
					public void subscribe(ObservableEmitter<EventModel> emitter) throws Exception {
						Logger.logError(TAG, "create thread name = " + Thread.currentThread().getName());
						// In debug builds only: when params carry both from_what and reason, the
						// event records a failed report of another event, and that cause is logged
						// before building.
						if (CTKLibrary.getInstance().isDebug()) {
							if (params != null && params.containsKey("from_what") && params.containsKey("reason")) {
								Logger.logDebug(TAG, "记录" + params.get("from_what") + "事件上报失败，原因：" + params.get("reason"));
							}
						}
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
						ArrayList<EventModel> events = new ArrayList<>();
						events.add(event);
						// cached=false makes remain the unchanged database count; the callback
						// never writes to the database.
						HttpClientManager.getInstance().subscribeOnIo(new EventReportRequest(events, false), new EventReportCallback(events, false));
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						onBuildFailed(e);
					}

					private void onBuildFailed(Throwable e) {
						Logger.logError(TAG, "包装事件失败，这条事件被舍弃，异常的原因是：\n" + e.getMessage());
					}
				});
	}

	/**
	 * Serialized layout: what, cxt (params, or an empty map when params is null), when in seconds,
	 * tt, trace_time in milliseconds, and whom. tt is when plus the configured time difference, so
	 * when=100 with a difference of -3 gives tt 97.
	 */
	private EventModel buildEvent(final String what, final Map<String, Object> params) {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("what", what);
		Map<String, Object> cxtMap;
		if (params == null) {
			cxtMap = new HashMap<>();
		} else {
			// The caller's map itself is placed under cxt, so its contents at serialization time
			// below are what get sent.
			cxtMap = params;
		}
		eventMap.put("cxt", cxtMap);
		long millis = System.currentTimeMillis();
		long seconds = TimeUtils2.millisToSeconds(millis);
		eventMap.put("when", seconds);
		long tt = seconds + ConfigManager.onFinish().getTimeDiff();
		eventMap.put("tt", tt);
		eventMap.put("trace_time", millis);

		// Fixed params are written into the map returned by getDeviceModelMap, replacing any
		// device keys of the same name.
		Map<String, Object> deviceMap = DeviceModel.getInstance().getDeviceModelMap();
		Map<String, Object> staticParams = CTKLibrary.getInstance().getLogReportFixedParams();
		if (staticParams != null && staticParams.size() > 0) {
			for (Map.Entry<String, Object> stringEntry : staticParams.entrySet()) {
				deviceMap.put(stringEntry.getKey(), stringEntry.getValue());
			}
		}
		eventMap.put("whom", deviceMap);
		// The whole event is serialized once here; getParams later parses this string back into a
		// JSON tree.
		String eventData = GsonHelper.getInstance().toJson(eventMap);

		EventModel eventModel = new EventModel();
		eventModel.setTimeMillis(millis);
		eventModel.setData(eventData);
		eventModel.setStatus(0);
		eventModel.setWhatName("event");

		Logger.logVerbose(TAG, "当前要上报的事件已经被包装为：\n" + eventModel);
		return eventModel;
	}

	private class EventReportRequest extends ApiRequest {
		private ArrayList<EventModel> events;
		//事件是否是从缓存（数据库）获取而来
		private boolean cached;

		public EventReportRequest(ArrayList<EventModel> events, boolean cached) {
			this.events = events;
			this.cached = cached;
		}

		@Override
		public Observable<ApiResponse> request(ReportApi service) {
			// Unlike CachedEventRequest there is no fallback body: an exception while building the
			// body propagates out of request.
			return service.reportEvent(RequestBodyBuilder.buildRequestBody(getParams(), GsonHelper.getInstance().getGson()));
		}

		@Override
		public Map<String, Object> getParams() {
			ArrayList<Object> list = new ArrayList<>();
			for (EventModel event : events) {
				list.add(GsonHelper.getInstance().getJsonParser().parse(event.getData()));
			}
			// The count is read although these events are not stored; with cached=false remain
			// equals it unchanged.
			long currentEventSize = DatabaseManager.getInstance().getEventCount();
			HashMap<String, Object> map = new HashMap<>();
			//如果事件是从数据库获取而来，剩余数量需要减去本次上报的数量
			map.put("remain", cached ? (currentEventSize - events.size()) : (currentEventSize));
			map.put("max_size", ConfigManager.onFinish().getMaxSize());
			map.put("loglist", list);
			return map;
		}
	}

	private class EventReportCallback extends ApiObserver {
		private ArrayList<EventModel> events;
		//事件是否是从缓存（数据库）获取而来
		private boolean cached;

		/**
		 * @param uploadedEvents 触发的事件列表
		 */
		EventReportCallback(ArrayList<EventModel> uploadedEvents, boolean cached) {
			this.events = uploadedEvents;
			this.cached = cached;
		}


		@Override
		public void onSuccess(String response) {
			Logger.logDebug(TAG, "事件上报成功");
		}

		/**
		 * After the base handling this only logs: the event is neither stored nor retried.
		 */
		@Override
		public void onFailure(Throwable e) {
			super.onFailure(e);
			Logger.logError(TAG, CLIENT_ERROR_EVENT + "事件上报失败，发生服务端接口错误，错误信息为：" + e);
		}
	}
}
