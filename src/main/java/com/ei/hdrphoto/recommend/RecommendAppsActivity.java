/*
 * Shows recommended apps in two categories, 0 for the all tab and 1 for the hot tab, and keeps
 * each category's list in appCache for as long as the activity lives. Each tab click or refresh
 * starts a LoadAppsTask, which fills the shared adapter and shows either the list or emptyView.
 * Cancelling the loading dialog reaches the running task through CancelListener. Tapping a row
 * stores selectedApp and shows a confirmation dialog whose OK handler opens the app's URL and
 * reports the click.
 */
package com.ei.hdrphoto.recommend;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ei.engine.util.UIUtils;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class RecommendAppsActivity extends ListActivity implements View.OnClickListener {
	private static final int DIALOG_OPEN_APP = 10;

	private ImageButton refreshButton;

	private ImageButton homeButton;

	private ImageButton allTabButton;

	private ImageButton hotTabButton;

	/**
	 * Sent to the server as the category and used as the appCache key.
	 */
	private int currentCategory = 0;

	private View allTabBar;

	private View hotTabBar;

	/**
	 * Package-private so LoadAppsTask and the listener classes can reach it; it replaces the list
	 * after a failed load.
	 */
	View emptyView;

	TelephonyManager telephonyManager = null;

	LoadingDialog loadingDialog = null;

	/**
	 * Entries stay for the life of the activity; nothing here removes them.
	 */
	HashMap<Integer, List<AppItem>> appCache = new HashMap<Integer, List<AppItem>>();

	AppListAdapter adapter = null;

	/**
	 * Holds only the latest task; starting a new load replaces the reference and leaves any
	 * earlier task running.
	 */
	LoadAppsTask loadTask = null;

	AppItem selectedApp = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.recommend_layout);

		this.allTabBar = findViewById(R.id.all_tab_bar);
		this.allTabBar.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.button_pressed));

		this.hotTabBar = findViewById(R.id.hot_tab_bar);
		this.hotTabBar.setBackgroundDrawable(UIUtils.createRepickXDrawable(R.drawable.button_gray_normal));

		this.emptyView = findViewById(R.id.recommend_empty_view);
		this.emptyView.setOnClickListener(this);

		this.refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		this.refreshButton.setOnClickListener(this);

		this.homeButton = (ImageButton) findViewById(R.id.btn_home);
		this.homeButton.setOnClickListener(this);

		this.allTabButton = (ImageButton) findViewById(R.id.all_category);
		this.allTabButton.setOnClickListener(this);

		this.hotTabButton = (ImageButton) findViewById(R.id.hot_category);
		this.hotTabButton.setOnClickListener(this);

		this.loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessageRes(R.string.message_waiting);
		// Cancelling the dialog reaches the running load through CancelListener.
		loadingDialog.setOnCancelListener(new CancelListener(this));

		adapter = new AppListAdapter(this);
		getListView().setAdapter(adapter);

		// ClickReportTask reads the device id through this manager.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Goes through onClick: it selects the all tab and loads category 0 with the cache
		// allowed, which on a fresh activity means a network fetch.
		this.allTabButton.performClick();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Stored first because OpenAppClickListener reads it when OK is pressed.
		selectedApp = adapter.getAppItem(position);
		// A new dialog is built on every click rather than going through showDialog.
		onCreateDialog(DIALOG_OPEN_APP, null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home: {
				Intent i = new Intent(this, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
				break;

			case R.id.refresh_button:
			// Both pass false, so the cache is skipped and the current category is fetched again.
			case R.id.recommend_empty_view: {
				loadApps(false);
			}
				break;

			case R.id.all_category: {
				this.allTabButton.setSelected(true);
				this.hotTabButton.setSelected(false);

				currentCategory = 0;
				// Passing true lets a switch back to this tab reuse its cached list.
				loadApps(true);
			}
				break;

			case R.id.hot_category: {
				this.allTabButton.setSelected(false);
				this.hotTabButton.setSelected(true);

				currentCategory = 1;
				loadApps(true);
			}
				break;
		}

	}

	private void loadApps(boolean useCache) {
		// Each call starts a new task even if an earlier one is still running.
		loadTask = (LoadAppsTask) new LoadAppsTask(this, currentCategory, useCache).execute(new Void[0]);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			case DIALOG_OPEN_APP: {
				// The format argument is an empty string, so no app name appears in the message.
				String message = getString(R.string.text_open_app, "");
				ChoiceDialog d = new ChoiceDialog(this);
				d.setMessage(message);
				d.setNegativeButton(R.drawable.text_cancel, null);
				d.setPositiveButton(R.drawable.text_ok, new OpenAppClickListener(this));
				dialog = d;
			}
				break;

			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}
}
