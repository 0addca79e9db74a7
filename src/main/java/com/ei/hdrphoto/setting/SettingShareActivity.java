/*
 * Settings screen with eight toggle buttons, one per share platform code 0 to 7, each showing
 * whether that platform is logged in. onCreate maps each platform code to its SharePlatform and
 * sets every toggle from isLoggedIn. A click on a logged-in platform clears its token. Otherwise
 * the click opens the authentication screen with request code 32 and remembers the toggle in
 * pendingButton. onActivityResult then checks that toggle on response 40, or shows error dialog
 * 201 on responses 16, 24 or 32.
 */
package com.ei.hdrphoto.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.share.ShareAuthenticationActivity;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.share.platform.SharePlatform;

import java.util.HashMap;
import java.util.Iterator;

public class SettingShareActivity extends Activity implements View.OnClickListener {
	
	private ImageButton backButton;
	ToggleButton platformButton3;
	ToggleButton platformButton1;
	ToggleButton platformButton2;
	ToggleButton platformButton0;
	ToggleButton platformButton4;
	ToggleButton platformButton7;
	ToggleButton platformButton5;
	ToggleButton platformButton6;
	
	private HashMap<Integer,SharePlatform> platformMap;
	/**
	 * Toggle of the platform whose login is in progress; onClick sets it, and onActivityResult
	 * checks it on success. It is never cleared afterwards.
	 */
	private ToggleButton pendingButton;
	
	public SettingShareActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Chinese layout is chosen from the configured language; both layouts must contain
		// every id looked up below.
		if (Language.CN == AppConfig.LANGUAGE) {
			setContentView(R.layout.setting_new_share_cn);
		} else {
			setContentView(R.layout.setting_new_share);
		}

		backButton = (ImageButton) findViewById(R.id.btnBack);
		platformButton3 = (ToggleButton) findViewById(R.id.setting_share_platform3);
		platformButton1 = (ToggleButton) findViewById(R.id.setting_share_platform1);
		platformButton2 = (ToggleButton) findViewById(R.id.setting_share_platform2);
		platformButton0 = (ToggleButton) findViewById(R.id.setting_share_platform0);
		platformButton4 = (ToggleButton) findViewById(R.id.setting_share_platform4);
		platformButton7 = (ToggleButton) findViewById(R.id.setting_share_platform7);
		platformButton5 = (ToggleButton) findViewById(R.id.setting_share_platform5);
		platformButton6 = (ToggleButton) findViewById(R.id.setting_share_platform6);

		platformButton3.setOnClickListener(this);
		platformButton1.setOnClickListener(this);
		platformButton2.setOnClickListener(this);
		platformButton0.setOnClickListener(this);
		platformButton4.setOnClickListener(this);
		platformButton7.setOnClickListener(this);
		platformButton5.setOnClickListener(this);
		platformButton6.setOnClickListener(this);
		
		backButton.setOnClickListener(new FinishClickListener(this));
		
		// onClick looks platforms up in this map, so every code reachable from a button must be in
		// PLATFORM_IDS.
		int[] platformCodes = SharePlatform.PLATFORM_IDS;
		platformMap = new HashMap<Integer,SharePlatform>();
		for (int i=0; i<platformCodes.length; i++) {
			platformMap.put(platformCodes[i], SharePlatform.getPlatform(this,platformCodes[i]));
		}
		
		Iterator<Integer> it = platformMap.keySet().iterator();
		while(it.hasNext()) {
			int code = it.next();
			SharePlatform platform = platformMap.get(code);
			final boolean logged = platform.isLoggedIn();
			ToggleButton btn = null;
			// Any code outside 0 to 7 makes onCreate throw, so PLATFORM_IDS must hold only codes
			// that have a matching toggle.
			switch (code) {
				case 0: btn = platformButton0; code = 0; break;
				case 1: btn = platformButton1; code = 1; break;
				case 2: btn = platformButton2; code = 2; break;
				case 3: btn = platformButton3; code = 3; break;
				case 4: btn = platformButton4; code = 4; break;
				case 5: btn = platformButton5; code = 5; break;
				case 6: btn = platformButton6; code = 6; break;
				case 7: btn = platformButton7; code = 7; break;
				default: code = -1;
			}
			if (code==-1) throw new RuntimeException("platformCode==-1");
			
			setButtonChecked(btn, logged);
		}
		
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; a cancelled authentication leaves the toggle
		// unchecked, as onClick left it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// result of the share authentication screen
			case 32: {
				// data must be non-null when resultCode is RESULT_OK, or getIntExtra throws; a
				// missing extra reads as 0 and falls to the default branch.
				final int responseCode = data.getIntExtra("response_code", 0);
				final Bundle args = new Bundle();
				switch (responseCode) {
					case 16:
						args.putString("dialog_message", getString(R.string.oauth_auth_fail));
						// removeDialog discards the cached dialog so that onCreateDialog runs
						// again with the new message; showDialog alone would reuse the old dialog
						// and its message.
						this.removeDialog(201);
						this.showDialog(201, args);
						break;
					case 24:
						args.putString("dialog_message", getString(R.string.oauth_auth_fail));
						this.removeDialog(201);
						this.showDialog(201, args);
						break;
					case 32:
						args.putString("dialog_message", getString(R.string.oauth_auth_fail_2));
						this.removeDialog(201);
						this.showDialog(201, args);
						break;
					case 40:
						if (pendingButton != null) {
							this.setButtonChecked(pendingButton, true);
						}
						break;
					default:
						break;
				}
				break;
			}
			default:
			}
		}
	}
	
	
	/**
	 * Checked state and background drawable are always set together here, so each toggle's look
	 * matches its state.
	 */
	private static void setButtonChecked(ToggleButton btn, boolean checked) {
		btn.setChecked(checked);
		if (checked) {
			btn.setBackgroundResource(R.drawable.setting_share_item_selected);
		} else {
			btn.setBackgroundResource(R.drawable.setting_share_item);
		}
	}

	@Override
	public void onClick(View v) {
		ToggleButton btn = null;
		int platformCode = -1;
		switch (v.getId()) {
			case R.id.setting_share_platform0: btn = platformButton0; platformCode = 0; break;
			case R.id.setting_share_platform1: btn = platformButton1; platformCode = 1; break;
			case R.id.setting_share_platform2: btn = platformButton2; platformCode = 2; break;
			case R.id.setting_share_platform3: btn = platformButton3; platformCode = 3; break;
			case R.id.setting_share_platform4: btn = platformButton4; platformCode = 4; break;
			case R.id.setting_share_platform5: btn = platformButton5; platformCode = 5; break;
			case R.id.setting_share_platform6: btn = platformButton6; platformCode = 6; break;
			case R.id.setting_share_platform7: btn = platformButton7; platformCode = 7; break;
		}
		// A view whose id is not one of the eight toggles leaves platformCode at -1 and throws.
		if (platformCode==-1) throw new RuntimeException("platformCode==-1");
		
		SharePlatform platform = platformMap.get(platformCode);
		// For a logged-in platform the click logs out at once by clearing the stored token and
		// unchecking the toggle.
		if (platform.isLoggedIn()) {
			setButtonChecked(btn, false);
			platform.clearToken();
		} else {
			// The toggle is not checked yet (the click has just flipped it, so it is set back). It
			// is checked only when the result comes back with response code 40.
			setButtonChecked(btn, false);
			pendingButton = btn;
			Intent intent = new Intent(this, ShareAuthenticationActivity.class);
			// CLEAR_TOP brings back an authentication screen already in this task instead of
			// stacking another, and request code 32 routes its result into onActivityResult.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("select_platform", platformCode);
			startActivityForResult(
					intent,
					32);
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			// Dialog 201 is the authentication error dialog; its message comes from the args
			// passed to showDialog, and its OK button only dismisses it.
			case 201:
				ChoiceDialog alertDialog = new ChoiceDialog(this);
				dialog = alertDialog;
				if (args != null) {
					String message = args.getString("dialog_message");
					alertDialog.setMessage(message);
				}
				alertDialog.setPositiveButton(R.drawable.popup_btn_ok, new DismissClickListener(this));
		        break;
			default:
				dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	


}
