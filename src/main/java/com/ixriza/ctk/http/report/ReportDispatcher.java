/*
 * Drains one batch of stored events through a chain of reporters. The constructor builds the chain
 * once, and every dispatch call reuses it. dispatch loads up to the configured max size with
 * loadEventsBatch and passes each event, with its whatName, to the head of the chain. It then
 * calls flushUnsent once after the loop.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.database.DatabaseManager;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.settings.ConfigManager;

import java.util.ArrayList;

public class ReportDispatcher {
	private BaseReporter handlerChain;
	
	public ReportDispatcher() {
		handlerChain = buildChain();
	}

	/**
	 * 开始查询数据库，并将事件上报到服务器
	 */
	public void dispatch() {
		try {
			int maxSize = ConfigManager.onFinish().getMaxSize();
			ArrayList<EventModel> eventModels = DatabaseManager.getInstance().loadEventsBatch(maxSize);
			if (eventModels == null || eventModels.size() == 0) {
				Logger.logError("OneMTCTK_", "数据库Log中无可上报的数据");
				return;
			}
			for (EventModel eventModel : eventModels) {
				String whatName = eventModel.getWhatName();
				// Every event enters at the head, so the link order in buildChain decides which
				// reporter sees it first.
				handlerChain.dispatchEvent(whatName, eventModel);
			}
			// Reached only when at least one event was loaded, and only after every event has been
			// dispatched.
			handlerChain.flushUnsent();
		} catch (Throwable e) {
			// Any Throwable, even one raised for a single event, ends the loop for the rest of the
			// batch and skips flushUnsent.
			e.printStackTrace();
		}
	}

	/**
	 * The order of the chain fixes which handler is tried first; the error handler sits last.
	 */
	private BaseReporter buildChain() {
		BaseReporter ctkLaunch = new LaunchReportHandler();
		BaseReporter ctkActivate = new ActivateReporter();
		BaseReporter ctkLogin = new LoginReportHandler();
		BaseReporter ctkOnline = new OnlineReportHandler();
		BaseReporter ctkGuide = new GuideReportHandler();
		BaseReporter ctkChannel = new ChannelReporter();
		BaseReporter ctkSdk = new SdkReportHandler();
		BaseReporter ctkStartup = new StartupReportHandler();
		ErrorReportHandler ctkError = new ErrorReportHandler();

		// The links form one list from launch to error; the error reporter's nextReporter is not
		// set here.
		ctkLaunch.nextReporter = ctkActivate;
		ctkActivate.nextReporter = ctkLogin;
		ctkLogin.nextReporter = ctkOnline;
		ctkOnline.nextReporter = ctkGuide;
		ctkGuide.nextReporter = ctkChannel;
		ctkChannel.nextReporter = ctkSdk;
		ctkSdk.nextReporter = ctkStartup;
		ctkStartup.nextReporter = ctkError;
		return ctkLaunch;
	}
}
