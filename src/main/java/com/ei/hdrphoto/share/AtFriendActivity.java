/*
 * Lets the user choose friends to mention on one or two share platforms, whose codes arrive in the
 * "platformCodes" intent extra; with none, the screen closes at once. onCreate copies each
 * platform's current friends into selectedFriends, keyed by platform name, and list taps toggle
 * entries through the adapter. The two platform buttons set selectedPlatform and then click the
 * recent tab. The recent tab starts FriendLoadTask, the all tab starts CachedFriendLoadTask, and
 * the group tab shows a search box whose button starts FriendSearchTask. Confirm writes each
 * platform's map back with setFriends, records every chosen friend through
 * FriendQuery.findOrInsert and returns RESULT_OK.
 */
package com.ei.hdrphoto.share;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.query.FriendQuery;
import com.ei.hdrphoto.widget.LetterBar;
import com.ei.hdrphoto.widget.LoadingDialog;
import com.ei.hdrphoto.widget.StringCallback;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AtFriendActivity extends ListActivity implements View.OnClickListener {

	private ImageButton backButton;
	AtFriendAdapter friendAdapter;
	private ImageButton confirmButton;

	private ImageButton secondPlatformButton;
	private ImageButton firstPlatformButton;

	private ImageButton allTab, recentTab, groupTab;

	private ImageButton clearButton, searchButton;

	private ViewGroup searchContainer;

	private EditText searchInput;

	private LetterBar letterBar;

	/**
	 * Platform codes from the intent; only 0 and 1 have a button on this screen.
	 */
	private int[] platformCodes;

	/**
	 * Lists of friends keyed by string, emptied in onDestroy.
	 */
	HashMap<String, List<FriendInfo>> friendListCache = new HashMap<String, List<FriendInfo>>();

	/**
	 * -1 means no platform chosen yet; the platform click handlers stop when the code equals this
	 * value, so starting at -1 lets the first click go through.
	 */
	int selectedPlatform = -1;

	/**
	 * Current tab: 1 all, 2 recent, 3 group; each tab click sets it after starting its load.
	 */
	int tabMode = 1;

	LoadingDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_friend);

		Intent intent = getIntent();
		platformCodes = intent.getIntArrayExtra("platformCodes");
		inputLength = intent.getIntExtra("input_length", 0);
		// Nothing to pick friends for, so the screen closes without setting a result.
		if ((platformCodes == null) || (platformCodes.length <= 0)) {
			finish();
			return;
		}

		for (int i = 0; i < platformCodes.length; i++) {
			SharePlatform platform = SharePlatform
					.getPlatform(this, platformCodes[i]);
			// A new map is built from the platform's friends, so toggling edits only this copy;
			// the platform sees the changes only when confirm calls setFriends.
			HashMap<String, FriendInfo> friends = new HashMap<String, FriendInfo>(
					platform.getFriends());
			selectedFriends.put(platform.getName(), friends);
		}

		backButton = (ImageButton) findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);

		confirmButton = (ImageButton) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);

		firstPlatformButton = (ImageButton) findViewById(R.id.bt_platform_first);
		firstPlatformButton.setOnClickListener(this);

		secondPlatformButton = (ImageButton) findViewById(R.id.bt_platform_second);
		secondPlatformButton.setOnClickListener(this);

		allTab = (ImageButton) findViewById(R.id.bt_all_friends);
		allTab.setOnClickListener(this);

		recentTab = (ImageButton) findViewById(R.id.bt_recent_friends);
		recentTab.setOnClickListener(this);

		groupTab = (ImageButton) findViewById(R.id.bt_group_friends);
		groupTab.setOnClickListener(this);

		clearButton = (ImageButton) findViewById(R.id.bt_clear);
		clearButton.setOnClickListener(this);

		letterBar = (LetterBar) findViewById(R.id.lb_letter);
		letterBar.setLetterChangeListener(letterBarListener);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchContainer = (ViewGroup) findViewById(R.id.search_container);

		searchButton = (ImageButton) findViewById(R.id.bt_search);
		searchButton.setOnClickListener(this);

		progressDialog = new LoadingDialog(this);
		progressDialog.setMessageRes(R.string.loading_data);

		friendAdapter = new AtFriendAdapter(this);
		getListView().setAdapter(friendAdapter);

		// selectedPlatform is still -1 here, which matches no case, so neither platform button
		// starts out selected.
		selectPlatform(selectedPlatform);
		// Clicks the button for the first code, which selects it and loads its recent friends; for
		// example, {1, 0} opens on platform 1. A first code other than 0 or 1 clicks nothing, so
		// the list stays empty until the user picks a platform.
		switch (platformCodes[0]) {
		case 0:
			firstPlatformButton.performClick();
			break;
		case 1:
			secondPlatformButton.performClick();
			break;
		}

		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only codes 0 and 1 change the buttons; any other code leaves their selected state unchanged.
	 */
	private void selectPlatform(int platform) {
		switch (platform) {
		case 0:
			firstPlatformButton.setSelected(true);
			secondPlatformButton.setSelected(false);
			break;
		case 1:
			firstPlatformButton.setSelected(false);
			secondPlatformButton.setSelected(true);
			break;
		}
	}

	/**
	 * True only if the code appears in platformCodes; a null or empty array gives false.
	 */
	private boolean isPlatformAvailable(int platform) {
		if ((platformCodes == null) || (platformCodes.length <= 0)) {
			return false;
		} else {
			for (int code : platformCodes) {
				if (code == platform)
					return true;
			}
			return false;
		}
	}

	@Override
	protected void onListItemClick(android.widget.ListView l,
			android.view.View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter maps the row position to its friend and flips that friend's selection.
		FriendInfo friend = friendAdapter.getFriend(position);
		friendAdapter.toggleFriend(friend);
	};

	/** friends which selected **/
	HashMap<String, HashMap<String, FriendInfo>> selectedFriends = new HashMap<String, HashMap<String, FriendInfo>>();

	/**
	 * Read from the "input_length" extra, 0 when absent.
	 */
	int inputLength = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.bt_confirm:
			// 保存当前选中的用户
			for (int code : platformCodes) {
				SharePlatform platform = SharePlatform.getPlatform(this, code);
				HashMap<String, FriendInfo> friends = selectedFriends
						.get(platform.getName());
				// The friends map is passed on even when it is null or empty, so deselecting
				// everyone clears the platform's list.
				platform.setFriends(friends);

				// 保存
				if (friends != null && !friends.isEmpty()) {
					Set<String> usernames = friends.keySet();
					// Keys are usernames; each friend is stored under its platform's name.
					for (String username : usernames) {
						FriendInfo friend = friends.get(username);
						FriendQuery.findOrInsert(getApplicationContext(),
								friend, platform.getName());
					}
				}
			}

			setResult(RESULT_OK);
			finish();
			break;

		case R.id.bt_platform_first:
			final int firstPlatform = 0;
			// Clicking the platform already shown does nothing, so its list is not reloaded.
			if (selectedPlatform == firstPlatform)
				break;

			if (isPlatformAvailable(firstPlatform)) {
				selectPlatform(firstPlatform);
				selectedPlatform = firstPlatform;

				// 最近联系人
				recentTab.performClick();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.choose_friend_platform_disable,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_platform_second:
			final int secondPlatform = 1;
			if (selectedPlatform == secondPlatform)
				break;

			if (isPlatformAvailable(secondPlatform)) {
				selectPlatform(secondPlatform);
				selectedPlatform = secondPlatform;

				// 最近联系人
				recentTab.performClick();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.choose_friend_platform_disable,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.bt_all_friends:
			allTab.setSelected(true);
			recentTab.setSelected(false);
			groupTab.setSelected(false);

			searchContainer.setVisibility(View.GONE);

			// Loads for the current selectedPlatform, which is still -1 if no platform has been
			// chosen.
			new CachedFriendLoadTask(this, selectedPlatform).execute(new Void[0]);

			tabMode = 1;
			break;
		case R.id.bt_recent_friends:
			allTab.setSelected(false);
			recentTab.setSelected(true);
			groupTab.setSelected(false);

			searchContainer.setVisibility(View.GONE);

			new FriendLoadTask(this, selectedPlatform).execute(new Void[0]);

			tabMode = 2;
			break;
		case R.id.bt_group_friends:
			allTab.setSelected(false);
			recentTab.setSelected(false);
			groupTab.setSelected(true);

			searchContainer.setVisibility(View.VISIBLE);

			// The group tab starts with an empty list until a search returns results.
			friendAdapter.setFriends((List<FriendInfo>) null);

			tabMode = 3;
			break;

		case R.id.bt_clear:
			searchInput.setText("");
			break;
		case R.id.bt_search:
			String nickname = searchInput.getText().toString();
			// An empty search box starts no task.
			if (!TextUtils.isEmpty(nickname))
				new FriendSearchTask(this, selectedPlatform, nickname)
						.execute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		friendListCache.clear();
		super.onDestroy();
	}

	/**
	 * Handles index letters chosen on the letter bar; it is created with this activity.
	 */
	private StringCallback letterBarListener = new AtFriendIndexListener(this);

}
