/*
 * Screen for composing a share of the current picture: text, mentions, location and the platforms
 * to post to. Each platform code 0 to 7 has a checkbox shown when logged in and an image shown
 * when not; tapping the image starts authentication. selectedPlatforms, keyed by code, is kept in
 * step with the checkboxes by onCheckedChanged, onActivityResult and refreshPlatform. The
 * character limit and the friend badge are recomputed from it. Sending parses the count text,
 * checks it against the limit and starts a ShareTask. The static pendingRequests counter is shared
 * by every instance and decides at creation whether back and home are enabled.
 */
package com.ei.hdrphoto.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.cache.NetworkUtils;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.hdrphoto.setting.SettingShareActivity;
import com.ei.hdrphoto.share.location.ShareSessionManager;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.ei.hdrphoto.widget.LoadingDialog;
import com.ei.share.entity.UploadPhotoResult;
import com.ei.share.platform.SharePlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareV2Activity extends Activity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
	private TextView						badgeText;
	/**
	 * Keyed by platform code; refreshPlatform drops any entry whose platform is no longer logged
	 * in.
	 */
	LinkedHashMap<Integer, SharePlatform>	selectedPlatforms	= new LinkedHashMap<Integer, SharePlatform>();
	private InputMethodManager				inputMethodManager;
	private PictureInfo						pictureInfo;
	private LocationTask					locationLookupTask;
	LoadPlatformsTask						loadPlatformsTask;
	EditText								contentEdit;
	TextView								countText;
	private ImageView						photoImage;
	ImageView								previewImage;
	private ImageView						atFriendImage;
	CheckBox								gpsCheckBox;
	ImageButton								backButton;
	ImageButton								homeButton;
	private ImageView						emojiImage;
	private ImageButton						sendButton;
	private ImageButton						settingsButton;
	private CheckBox						checkBoxPlatform0;
	private ImageView						imagePlatform0;
	private CheckBox						checkBoxPlatform1;
	private ImageView						imagePlatform1;
	private CheckBox						checkBoxPlatform2;
	private ImageView						imagePlatform2;
	private CheckBox						checkBoxPlatform3;
	private ImageView						imagePlatform3;
	private CheckBox						checkBoxPlatform4;
	private ImageView						imagePlatform4;
	private CheckBox						checkBoxPlatform7;
	private ImageView						imagePlatform7;
	private CheckBox						checkBoxPlatform6;
	private ImageView						imagePlatform6;
	private CheckBox						checkBoxPlatform5;
	private ImageView						imagePlatform5;
	/**
	 * -1 means no authentication in progress; set by startPlatformAuth and cleared when the result
	 * selects that platform.
	 */
	private int								pendingPlatform		= -1;
	ShareTask								shareSubmitTask;
	/**
	 * Null until the first onResume, which is how that method tells its first run apart.
	 */
	private HashMap<Integer, SharePlatform>	platformCache;
	LoadingDialog							progressDialog		= null;
	UploadPhotoResult						uploadResult;
	private LocationManager					locationManager;
	Location								location;
	ImageView								gpsLoadingImage;
	Handler									handler				= new Handler();
	/**
	 * Static and changed only through the synchronized methods below, so it counts across all
	 * instances of this screen.
	 */
	static int								pendingRequests		= 0;
	private boolean							showSaveTip			= true;
	ImageView								tipImage;
	private ImageView						tipToggleImage;
	List<SharePlatformTask>					pendingItems;
	boolean									previewAnimating	= false;
	private TextWatcher						textWatcher			= new ShareTextWatcher(this);

	//@formatter:off
	public static final synchronized void decrementPending()
	{
		// Never drops below zero, so extra decrements are ignored.
		if(pendingRequests > 0)
		{
			pendingRequests--;
		}
	}

	public static final synchronized void incrementPending()
	{
		pendingRequests++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//layout
		if (Language.CN == AppConfig.LANGUAGE)
		{
			setContentView(R.layout.share_v2_cn);
		}
		else
		{
			setContentView(R.layout.share_v2);
		}
		
		showSaveTip = getIntent().getBooleanExtra("show_save_tip", true);
		
		//Back Button
		backButton = (ImageButton) findViewById(R.id.share_back_btn);
		backButton.setOnClickListener(this);
		// Back and home stay disabled while requests are pending; this is read only here, at
		// creation.
		backButton.setEnabled(pendingRequests == 0);
		
		homeButton = (ImageButton) findViewById(R.id.share_home_btn);
		homeButton.setOnClickListener(this);
		homeButton.setEnabled(pendingRequests == 0);
		
		//Content Input
		contentEdit = (EditText) findViewById(R.id.share_content);
		contentEdit.addTextChangedListener(textWatcher);
		
		countText = (TextView) findViewById(R.id.share_text_count_tv);
		
		photoImage = (ImageView) findViewById(R.id.share_photo_iv);
		photoImage.setOnClickListener(this);
		
		previewImage = (ImageView) findViewById(R.id.share_photo_preview_iv);
		previewImage.setOnTouchListener(this);
		
		atFriendImage = (ImageView) findViewById(R.id.share_at_iv);
		atFriendImage.setOnClickListener(this);
		
		gpsCheckBox = (CheckBox) findViewById(R.id.share_gps_cb);
		gpsCheckBox.setOnCheckedChangeListener(this);
		
		emojiImage = (ImageView) findViewById(R.id.share_emoji_iv);
		emojiImage.setOnClickListener(this);
		
		sendButton = (ImageButton) findViewById(R.id.share_send_btn);
		sendButton.setOnClickListener(this);
		
		settingsButton = (ImageButton) findViewById(R.id.share_settings_btn);
		settingsButton.setOnClickListener(this);
		
		checkBoxPlatform0 = (CheckBox) findViewById(R.id.share_platform_0_cb);
		checkBoxPlatform0.setOnCheckedChangeListener(this);
		imagePlatform0 = (ImageView) findViewById(R.id.share_platform_0_iv);
		imagePlatform0.setOnClickListener(this);
		
		checkBoxPlatform1 = (CheckBox) findViewById(R.id.share_platform_1_cb);
		checkBoxPlatform1.setOnCheckedChangeListener(this);
		imagePlatform1 = (ImageView) findViewById(R.id.share_platform_1_iv);
		imagePlatform1.setOnClickListener(this);
		
		checkBoxPlatform2 = (CheckBox) findViewById(R.id.share_platform_2_cb);
		checkBoxPlatform2.setOnCheckedChangeListener(this);
		imagePlatform2 = (ImageView) findViewById(R.id.share_platform_2_iv);
		imagePlatform2.setOnClickListener(this);
		
		checkBoxPlatform3 = (CheckBox) findViewById(R.id.share_platform_3_cb);
		checkBoxPlatform3.setOnCheckedChangeListener(this);
		imagePlatform3 = (ImageView) findViewById(R.id.share_platform_3_iv);
		imagePlatform3.setOnClickListener(this);
		
		checkBoxPlatform4 = (CheckBox) findViewById(R.id.share_platform_4_cb);
		checkBoxPlatform4.setOnCheckedChangeListener(this);
		imagePlatform4 = (ImageView) findViewById(R.id.share_platform_4_iv);
		imagePlatform4.setOnClickListener(this);
		
		checkBoxPlatform7 = (CheckBox) findViewById(R.id.share_platform_7_cb);
		checkBoxPlatform7.setOnCheckedChangeListener(this);
		imagePlatform7 = (ImageView) findViewById(R.id.share_platform_7_iv);
		imagePlatform7.setOnClickListener(this);
		
		checkBoxPlatform6 = (CheckBox) findViewById(R.id.share_platform_6_cb);
		checkBoxPlatform6.setOnCheckedChangeListener(this);
		imagePlatform6 = (ImageView) findViewById(R.id.share_platform_6_iv);
		imagePlatform6.setOnClickListener(this);
		
		checkBoxPlatform5 = (CheckBox) findViewById(R.id.share_platform_5_cb);
		checkBoxPlatform5.setOnCheckedChangeListener(this);
		imagePlatform5 = (ImageView) findViewById(R.id.share_platform_5_iv);
		imagePlatform5.setOnClickListener(this);
		
		//Selection Badge
		badgeText = (TextView) findViewById(R.id.share_badge_tv);
		
		// Picture is taken from the app-wide field; when it is null both image views are left
		// empty.
		pictureInfo = App.pictureInfo;
		if (pictureInfo != null)
		{
			photoImage.setImageBitmap(pictureInfo.getShareTumbnail());
			previewImage.setImageBitmap(pictureInfo.getShareTumbnail());
		}
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessageRes(R.string.share_uploading);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new UploadCancelListener(this));
		
		gpsLoadingImage = (ImageView) findViewById(R.id.share_gps_loading_iv);
		
		tipImage = (ImageView) findViewById(R.id.share_tip_iv);
		tipImage.setImageResource(R.drawable.share_picture_saving);
		tipImage.setVisibility(showSaveTip ? View.VISIBLE : View.GONE);
		tipToggleImage = (ImageView) findViewById(R.id.share_tip_toggle_iv);
		tipToggleImage.setImageResource(showSaveTip ? R.drawable.title_share_and_save : R.drawable.title_share);
		
		//Loading
		loadPlatformsTask = (LoadPlatformsTask) new LoadPlatformsTask(this).execute();
		
		// Dialog 1 is the no-network dialog built in onCreateDialog.
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			showDialog(1, null);
		}
		
		this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		MobclickAgent.onError(this);
	}
	
	private void refreshPlatform(int platformCode)
	{
		// Codes outside 0 to 7 match no case, so no views change.
		SharePlatform platform = SharePlatform.getPlatform(this, platformCode);
		switch (platformCode)
		{
		case 0:
			updatePlatformViews(checkBoxPlatform0, imagePlatform0, platform);
			break;
		case 1:
			updatePlatformViews(checkBoxPlatform1, imagePlatform1, platform);
			break;
		case 2:
			updatePlatformViews(checkBoxPlatform2, imagePlatform2, platform);
			break;
		case 3:
			updatePlatformViews(checkBoxPlatform3, imagePlatform3, platform);
			break;
		case 4:
			updatePlatformViews(checkBoxPlatform4, imagePlatform4, platform);
			break;
		case 5:
			updatePlatformViews(checkBoxPlatform5, imagePlatform5, platform);
			break;
		case 6:
			updatePlatformViews(checkBoxPlatform6, imagePlatform6, platform);
			break;
		case 7:
			updatePlatformViews(checkBoxPlatform7, imagePlatform7, platform);
			break;
		}
	}

	private void updatePlatformViews(CheckBox checkBox, ImageView imageView, SharePlatform platform)
	{
		// A logged-in platform shows its checkbox, checked only if already selected; a logged-out
		// one is removed from the selection and shows its login image.
		if (platform.isLoggedIn())
		{
			imageView.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			
			if (selectedPlatforms.containsKey(platform.getId()))
			{
				// setChecked calls onCheckedChanged only when the state really changes, which
				// re-runs the ratio check and updates the counts.
				checkBox.setChecked(true);
			}
			else
			{
				checkBox.setChecked(false);
			}
		}
		else
		{
			selectedPlatforms.remove(platform.getId());
			imageView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the picture is saved; the selection and text are not.
		outState.putParcelable("picture_info", pictureInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		pictureInfo = (PictureInfo) savedInstanceState.getParcelable("picture_info");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Friend lists are cleared only on the first resume, so returning from the friend picker
		// or settings keeps chosen mentions.
		boolean first = platformCache == null;
		
		int[] platformCodes = SharePlatform.PLATFORM_IDS;
		// Every resume refreshes all platform views, so a login done in another screen shows up on
		// return.
		platformCache = new HashMap<Integer, SharePlatform>();
		for (int i = 0; i < platformCodes.length; i++)
		{
			SharePlatform platform = SharePlatform.getPlatform(this, platformCodes[i]);
			platformCache.put(platformCodes[i], platform);
			if (first)
			{
				platform.clearFriends();
			}
			refreshPlatform(platformCodes[i]);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.share_back_btn:
			finish();
			break;
		case R.id.share_home_btn:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.share_photo_iv:
			animatePreview(true);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			break;
		case R.id.share_at_iv:
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// Only selected platforms that support mentions are passed, as a sorted array; e.g.
			// selected {3, 0, 5} where 0 and 5 support mentions gives [0, 5].
			ArrayList<Integer> mentions = new ArrayList<Integer>();
			for (Integer code : selectedPlatforms.keySet())
			{
				SharePlatform platform = selectedPlatforms.get(code);
				if (platform.supportsMentions())
				{
					mentions.add(code);
				}
			}
			if (mentions.size() > 0)
			{
				Intent mentionsIntent = new Intent(this, AtFriendActivity.class);
				int[] arr = new int[mentions.size()];
				for (int i = 0; i < mentions.size(); i++)
				{
					arr[i] = (Integer) mentions.get(i);
				}
				Arrays.sort(arr);
				mentionsIntent.putExtra("platformCodes", arr);
				mentionsIntent.putExtra("input_length", contentEdit.length());
				// Request code 4 is handled in onActivityResult by refreshing the limit and the
				// badge.
				startActivityForResult(mentionsIntent, 4);
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.share_at_unsupported, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.share_emoji_iv:
			// Cursor goes between the two marks: "hi" becomes "hi##" of length 4, and the cursor
			// moves to 3.
			contentEdit.append("##");
			contentEdit.setSelection(contentEdit.length() - 1);
			break;
		// Each platform image checks the network first, then opens authentication for that code.
		case R.id.share_platform_0_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(0);
			}
			break;
		case R.id.share_platform_1_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(1);
			}
			break;
		case R.id.share_platform_2_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(2);
			}
			break;
		case R.id.share_platform_3_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(3);
			}
			break;
		case R.id.share_platform_4_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(4);
			}
			break;
		case R.id.share_platform_5_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(5);
			}
			break;
		case R.id.share_platform_6_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(6);
			}
			break;
		case R.id.share_platform_7_iv:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				startPlatformAuth(7);
			}
			break;
		case R.id.share_send_btn:
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showDialog(1, null);
			}
			else
			{
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				if (contentEdit.length() <= 0)
				{
					Toast.makeText(getApplicationContext(), R.string.share_empty_text, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (selectedPlatforms.size() <= 0)
					{
						Toast.makeText(this, R.string.share_choose_platform, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The count text is read back in count/limit form, as updateSelectionCount
						// and updateCountDisplay write it; e.g. "120/96" gives 120 > 96 and is
						// refused as too long.
						String txt = countText.getText().toString();
						String[] arr = txt.split("/");
						int limit = Integer.parseInt(arr[1]);
						int count = Integer.parseInt(arr[0]);
						if (count > limit)
						{
							Toast.makeText(this, R.string.share_text_too_long, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// A still-running task is cancelled and replaced, so the field always
							// holds the latest submit.
							if (shareSubmitTask == null || !shareSubmitTask.running)
							{
								shareSubmitTask = (ShareTask) new ShareTask(this).execute();
							}
							else
							{
								shareSubmitTask.cancel(true);
								shareSubmitTask = (ShareTask) new ShareTask(this).execute();
							}
						}
					}
				}
			}
			break;
		case R.id.share_settings_btn:
			startActivity(new Intent(this, SettingShareActivity.class));
			break;
		}
	}
	
	private void animatePreview(boolean visible)
	{
		// New animations are ignored until previewAnimating is cleared again.
		if (!previewAnimating)
		{
			previewAnimating = true;
			int startWidth = photoImage.getWidth();
			int startHeight = photoImage.getHeight();
			// Showing scales the preview from the thumbnail's share of the screen up to full size,
			// and hiding does the reverse; e.g. a 270-pixel thumbnail on a 1080 screen gives 0.25
			// to 1. The pivot is the thumbnail's centre on screen.
			float scaleFromX = visible ? startWidth * 1.f / App.screenWidth : 1.f;
			float scaleToX = visible ? 1.f : startWidth * 1.f / App.screenWidth;
			float scaleFromY = visible ? startHeight * 1.f / App.screenHeight : 1.f;
			float scaleToY = visible ? 1.f : startHeight * 1.f / App.screenHeight;
			int[] location = { 0, 0 };
			photoImage.getLocationOnScreen(location);
			ScaleAnimation animation = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, location[0] + startWidth / 2, location[1] + startHeight / 2);
			animation.setDuration(308);
			animation.setAnimationListener(new PreviewAnimationListener(this, visible));
			previewImage.startAnimation(animation);
		}
	}
	
	private void startPlatformAuth(int platformCode)
	{
		Intent intent = new Intent(this, ShareAuthenticationActivity.class);
		intent.putExtra("select_platform", platformCode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Remembered so a successful result can select this platform.
		pendingPlatform = platformCode;
		startActivityForResult(intent, 5);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 5:
				// Only response 40 selects the pending platform and clears it; other codes leave
				// pendingPlatform set.
				int responseCode = data.getIntExtra("response_code", 0);
				switch (responseCode)
				{
				case 40:
				{
					if (pendingPlatform != -1)
					{
						selectedPlatforms.put(pendingPlatform, SharePlatform.getPlatform(this, pendingPlatform));
						refreshPlatform(pendingPlatform);
						pendingPlatform = -1;
					}
				}
				break;
				default:
				break;
				}
				break;
			case 4:
				updateSelectionCount();
				updateSelectionBadge();
				break;
			}
		}
	}
	
	private void updateSelectionCount()
	{
		for (Integer code : selectedPlatforms.keySet())
		{
			selectedPlatforms.get(code);
			SharePlatform.getLimit();
		}
		
		int len = 0;
		for (Integer code : selectedPlatforms.keySet())
		{
			SharePlatform platform = selectedPlatforms.get(code);
			// The longest mention text among the selected platforms is taken from 100; e.g.
			// mentions of 12 and 20 give a limit of 80.
			int txtLen = platform.getMentionTextLength();
			if (txtLen > len)
			{
				len = txtLen; //max text length
			}
		}
		
		int limit = 100 - len;
		countText.setText(contentEdit.length() + "/" + limit);
		updateCountDisplay(contentEdit.length(), limit);
	}
	
	private void updateSelectionBadge()
	{
		// Friends are summed over the selected platforms, so one friend chosen on two platforms
		// counts twice.
		int count = 0;
		for (Integer code : selectedPlatforms.keySet())
		{
			SharePlatform platform = selectedPlatforms.get(code);
			count += platform.getFriends().size();
		}
		if (count > 0)
		{
			badgeText.setVisibility(View.VISIBLE);
			badgeText.setText(count + "");
		}
		else
		{
			badgeText.setVisibility(View.GONE);
		}
	}
	
	final void updateCountDisplay(int count, int limit)
	{
		String txt = count + "/" + limit;
		if (count > limit)
		{
			SpannableStringBuilder builder = new SpannableStringBuilder(txt);
			// Only the count's digits turn red; for "105/100" that is the first three characters.
			int len = String.valueOf(count).length();
			ForegroundColorSpan span = new ForegroundColorSpan(0xffff0000);
			builder.setSpan(span, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			countText.setText(builder);
		}
		else
		{
			countText.setText(txt);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
	{
		if (checkBox.getId() == R.id.share_gps_cb)
		{
			if (isChecked)
			{
				//检测GPS与网络
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !NetworkUtils.isNetworkAvailable(getApplicationContext()))
				{
					// Dialog 2 offers location settings; unchecking re-enters this method with
					// isChecked false, which hides the spinner.
					showDialog(2, null);
					checkBox.setChecked(false);
				}
				else
				{
					gpsLoadingImage.setVisibility(View.VISIBLE);
					AnimationDrawable frameAnimation = (AnimationDrawable) gpsLoadingImage.getDrawable();
					frameAnimation.start();
					// With a cached location the spinner stops at once; otherwise a lookup starts
					// unless one is already loading.
					if (location == null)
					{
						if (locationLookupTask == null || !locationLookupTask.isLoading())
						{
							locationLookupTask = (LocationTask) new LocationTask(this).execute();
						}
					}
					else
					{
						frameAnimation.stop();
						gpsLoadingImage.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
			{
				AnimationDrawable frameAnimation = (AnimationDrawable) gpsLoadingImage.getDrawable();
				frameAnimation.stop();
				gpsLoadingImage.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// An unmatched checkbox id leaves type at 0.
			String msg = null;
			int type = 0;
			switch (checkBox.getId())
			{
			case R.id.share_platform_0_cb:
				type = 0;
				break;
			case R.id.share_platform_1_cb:
				type = 1;
				break;
			case R.id.share_platform_2_cb:
				type = 2;
				break;
			case R.id.share_platform_3_cb:
				type = 3;
				break;
			case R.id.share_platform_4_cb:
				type = 4;
				break;
			case R.id.share_platform_5_cb:
				type = 5;
				break;
			
			case R.id.share_platform_6_cb:
				type = 6;
				break;
			case R.id.share_platform_7_cb:
				type = 7;
				break;
			}
			if (isChecked)
			{
				SharePlatform platform = SharePlatform.getPlatform(this, type);
				// Size comes from the picture, falling back to the thumbnail when either side is
				// zero; e.g. height 4000 and width 3000 give a ratio of about 1.33.
				int height = (pictureInfo == null) ? 0 : pictureInfo.getHeight();
				int width = (pictureInfo == null) ? 0 : pictureInfo.getWidth();
				if (height == 0 || width == 0)
				{
					Bitmap target = (pictureInfo == null) ? null : pictureInfo.getShareTumbnail();
					height = (target == null) ? 0 : target.getHeight();
					width = (target == null) ? 0 : target.getWidth();
				}
				
				if (!platform.isValidRatio((float) (height * 1.f / width)))
				{
					// Unchecking re-enters this method with isChecked false, which removes the
					// platform again and updates the counts; only code 3 gets a message text.
					selectedPlatforms.remove(type);
					checkBox.setChecked(false);
					
					if (type == 3)
					{
						msg = getString(R.string.share_renren_ratio);
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!selectedPlatforms.containsKey(type))
				{
					selectedPlatforms.put(type, platform);
				}
			}
			else
			{
				selectedPlatforms.remove(type);
			}
			// The send button looks selected exactly when at least one platform is chosen.
			if (selectedPlatforms.isEmpty())
			{
				sendButton.setSelected(false);
			}
			else
			{
				sendButton.setSelected(true);
			}
			updateSelectionCount();
			updateSelectionBadge();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Back closes an open preview first and leaves only when it is hidden.
		if (previewImage.getVisibility() == View.VISIBLE)
		{
			animatePreview(false);
		}
		else
		{
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle)
	{
		Dialog dialog = null;
		switch (id)
		{
		// Dialog 1 has only a positive button with no listener; dialog 2's positive button is
		// handled by SecuritySettingsListener.
		case 1:
			ChoiceDialog choiceDialog = new ChoiceDialog(this);
			dialog = choiceDialog;
			choiceDialog.setMessage(getString(R.string.share_no_network));
			choiceDialog.setPositiveButton(R.drawable.btn_positive, null);
			break;
		case 2:
			ChoiceDialog gpsDialog = new ChoiceDialog(this);
			dialog = gpsDialog;
			gpsDialog.setMessage(getString(R.string.gps_network_off));
			gpsDialog.setNegativeButton(R.drawable.btn_negative, null);
			gpsDialog.setPositiveButton(R.drawable.btn_positive, new SecuritySettingsListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		
		return dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish()
	{
		super.finish();
		// The location session is stopped only when a lookup is still loading; the platform loader
		// is cancelled unless finished, and its reference dropped either way.
		if (locationLookupTask != null && locationLookupTask.isLoading())
		{
			locationLookupTask.cancel(true);
			ShareSessionManager.getInstance().stop();
		}
		if (loadPlatformsTask != null && loadPlatformsTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			loadPlatformsTask.cancel(true);
		}
		loadPlatformsTask = null;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (view.getId())
		{
		case R.id.share_photo_preview_iv:
			// Every event on the preview is consumed, so the whole gesture stays with it; lifting
			// the finger closes it.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				animatePreview(false);
			}
			return true;
		default:
			return false;
		}
	}
	// @formatter:on
}
