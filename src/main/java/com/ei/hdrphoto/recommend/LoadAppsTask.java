/*
 * Loads the recommended apps for one category in the background and shows them in
 * RecommendAppsActivity's list. onPreExecute marks the task as loading and shows the cancelable
 * dialog. loadAppList returns the cached list when the flag allows it; otherwise it fetches up to
 * 100 apps from index 0 and caches a successful result. onPostExecute hands the list to the
 * adapter and shows either the list or the empty view.
 */
package com.ei.hdrphoto.recommend;

import android.view.View;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.BackgroundTask;
import com.ei.hdrphoto.network.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoadAppsTask extends BackgroundTask {
	final RecommendAppsActivity activity;
	private boolean loading = false;
	private boolean failed;
	private Integer categoryId;
	/**
	 * When true, the activity's cache is checked first. RecommendAppsActivity passes true for tab
	 * clicks and false for refresh and for the empty view.
	 */
	private boolean forceRefresh;

	@Override
	protected final Object doInBackground(Object... params) {
		return loadAppList();
	}

	@Override
	protected final void onPostExecute(Object result) {
		List<AppItem> apps = (List<AppItem>) result;
		super.onPostExecute(apps);
		activity.loadingDialog.dismiss();

		activity.adapter.setApps(apps);
		activity.adapter.notifyDataSetChanged();

		loading = false;

		// failed is set only when an exception occurs, so an unsuccessful response leaves the list
		// visible with zero rows.
		if (failed) {
			activity.getListView().setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
		} else {
			activity.getListView().setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onPreExecute() {
		// loading lets CancelListener see that a load is running. failed is reset so an earlier
		// failure does not hide the list this time.
		loading = true;
		failed = false;
		super.onPreExecute();
		activity.loadingDialog.showCancelable(true);
	}

	public LoadAppsTask(RecommendAppsActivity activity, int category,
			boolean forceRefresh) {
		super();
		this.activity = activity;
		this.categoryId = category;
		this.forceRefresh = forceRefresh;
	}

	private List<AppItem> loadAppList() {
		List<AppItem> apps = null;
		if (forceRefresh) {
			apps = activity.appCache.get(categoryId);
		}

		// An empty cached list also triggers a network fetch.
		if (apps == null || apps.isEmpty()) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("clientVersionId", "1");
				params.put("index", String.valueOf(0));// 从某个下标开始去读
				params.put("count", String.valueOf(100));// 读取多少条
				params.put("category", String.valueOf(categoryId));
				params.put("channel", App.channel);
				ApiClient client = ApiClient.getInstance();
				AppList results = client
						.fetch("https://api.photoapp.example/apprecommend/getapps",
								params, AppList.class);
				if (results != null && results.isSuccess()) {
					apps = results.getApps();
					// The cache is keyed by category, so a later tab click that allows the cache
					// reuses this list.
					activity.appCache.put(categoryId, apps);
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}

		return apps;
	}

	/**
	 * @return the loading
	 */
	public final boolean getStatusOrdinals() {
		return loading;
	}
}
