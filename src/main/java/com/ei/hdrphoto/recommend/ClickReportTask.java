/*
 * Reports a tap on a recommended app to the click endpoint in the background, sending a client
 * version, the app id and the device id. The response is ignored and any exception is only
 * printed, so a failed report never reaches the user.
 */
package com.ei.hdrphoto.recommend;

import com.ei.hdrphoto.BackgroundTask;
import com.ei.hdrphoto.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

final class ClickReportTask extends BackgroundTask {
	final RecommendAppsActivity activity;

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast holds because OpenAppClickListener passes a String[] as the varargs array; its
		// first element is the app id.
		String appId = ((String[]) params)[0];

		Map<String, String> args = new HashMap<String, String>();
		args.put("clientVersionId", "1");
		args.put("appId", appId);
		args.put("deviceId", activity.telephonyManager.getDeviceId());

		try {
			ApiClient client = ApiClient.getInstance();
			client.send("https://api.photoapp.example/apprecommend/clickapp",
					args, Map.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	ClickReportTask(RecommendAppsActivity activity) {
		super();
		this.activity = activity;
	}
}
