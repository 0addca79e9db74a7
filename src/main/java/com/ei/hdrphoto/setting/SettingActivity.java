/*
 * Settings screen: onCreate finds each row of the layout and sends its clicks here, and onClick
 * dispatches on the view id. Some rows open other settings activities or the feedback screen. The
 * rest open dialogs built by onCreateDialog under ids 1 to 4. The dialogs read current values from
 * SettingPrefs and hand choices to listener classes in this package.
 */
package com.ei.hdrphoto.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.ChoiceDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.HashMap;
import java.util.List;

/**
 * 设置页面
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String[] feedbackAddresses = {"info@studio-cn.example"};

	private ViewGroup imagePixelItem;
	private ViewGroup sharePixelItem;
	private ViewGroup shareItem;
	private ViewGroup exportItem;
	private ViewGroup infoItem;
	private ViewGroup feedbackItem;
	private ViewGroup historyItem;
	private ViewGroup formatItem;

	private ImageButton backButton;

	/**
	 * Filled once when the class loads: the two Bluetooth transfer keys map to true, and mail,
	 * message and mms map to false.
	 */
	static final HashMap<String, Boolean> shareTargetEnabled = new HashMap<String, Boolean>();

	static {
		shareTargetEnabled.put("com.android.bluetooth.opp", true); //android default bluetooth file transfer
		shareTargetEnabled.put("com.broadcom.bt.app.opp", true); //broadcom
		shareTargetEnabled.put("mail", false);
		shareTargetEnabled.put("message", false);
		shareTargetEnabled.put("mms", false);
	}

	/**
	 * Created on the first history click, before showDialog(3) reads it in onCreateDialog.
	 */
	ShareTargetAdapter historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id below must exist in this layout, or findViewById returns null and the following
		// setOnClickListener throws.
		setContentView(R.layout.setting);

		//保存图片尺寸
		imagePixelItem = (ViewGroup) findViewById(R.id.image_pixel);
		imagePixelItem.setOnClickListener(this);
		//分享图片
		sharePixelItem = (ViewGroup) findViewById(R.id.share_pixel);
		sharePixelItem.setOnClickListener(this);
		//app信息
		infoItem = (ViewGroup) findViewById(R.id.info);
		infoItem.setOnClickListener(this);
		//返回按钮
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		//反馈
		feedbackItem = (ViewGroup) findViewById(R.id.feedback);
		feedbackItem.setOnClickListener(this);
		//历史记录
		historyItem = (ViewGroup) findViewById(R.id.history);
		historyItem.setOnClickListener(this);
		//分享方式
		shareItem = (ViewGroup) findViewById(R.id.share);
		shareItem.setOnClickListener(this);
		//导出路径
		exportItem = (ViewGroup) findViewById(R.id.export);
		exportItem.setOnClickListener(this);
		//启动首页
		formatItem = (ViewGroup) findViewById(R.id.format);
		formatItem.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_pixel://设置图片保存尺寸
			// Ids 1, 2 and 4 call onCreateDialog directly, so each click builds a new dialog that
			// the activity does not manage.
			this.onCreateDialog(1).show();
			// Size clicks send the same analytics event, told apart by the label image or share.
			MobclickAgent.onEvent(this, "set_picture_pixel", "image");
			break;
		case R.id.share_pixel://设置分享图片尺寸
			MobclickAgent.onEvent(this, "set_picture_pixel", "share");
			this.onCreateDialog(2).show();
			break;
		case R.id.share://分享方式
			startActivity(new Intent(this, SettingShareActivity.class));

			break;
		case R.id.export://导出路径
			startActivity(new Intent(this, SettingExportActivity.class));
			break;
		case R.id.history://历史记录选择
			if (historyAdapter == null) {
				historyAdapter = new ShareTargetAdapter(this);
			}
			// showDialog keeps the first dialog it gets back for id 3, so the adapter and count
			// read on that first build also apply to later showings.
			this.showDialog(3);
			break;
		case R.id.info://app的信息
			startActivity(new Intent(this, SettingInfoActivity.class));
			break;
		case R.id.feedback://反馈意见
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.format://加载启动界面：home
			this.onCreateDialog(4).show();
			break;
		case R.id.back://返回
			finish();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:// picture pixel image
			ChoiceDialog dialog = new ChoiceDialog(this);
			dialog.setTitleBackground(R.drawable.dialog_titbg, null);
			dialog.setHeaderIcon(R.drawable.dialog_tit_set_image_pixel);
			dialog.setTextColor(getResources().getColor(R.color.white));
			// Labels read "W x H", so 1920x1080 becomes "1920 x 1080". With no sizes the labels
			// stay null, and the index stays -1 when no size equals the current one.
			List<ImageUtil.ImageSize> sizeList = SettingPrefs.getSupportedPictureSizes();
			String[] sizeLabels = null;
			int selectedSizeIndex = -1;
			if (sizeList != null && !sizeList.isEmpty()) {
				sizeLabels = new String[sizeList.size()];
				ImageUtil.ImageSize selectedSize = SettingPrefs.getCurrentPictureSize();
				for (int i = 0; i < sizeList.size(); i++) {
					ImageUtil.ImageSize size = sizeList.get(i);
					sizeLabels[i] = size.width + " x " + size.height;
					if (selectedSize != null) {
						if (size.equals(selectedSize)) {
							selectedSizeIndex = i;
						}
					}
				}
			}
			dialog.setItems(sizeLabels, selectedSizeIndex, new ImageSizeChoiceListener(this, sizeList));
			return dialog;
		case 2:// picture share pixel
			dialog = new ChoiceDialog(this);
			dialog.setTitleBackground(R.drawable.dialog_titbg, null);
			dialog.setHeaderIcon(R.drawable.dialog_tit_set_share_pixel);
			dialog.setTextColor(getResources().getColor(R.color.white));

			// The labels and values are matched by index. The first value equal to the current
			// share pixel is preselected, and item 0 when none matches.
			String[] pixelLabels = getResources().getStringArray(R.array.share_pixel_array);
			int[] pixels = getResources().getIntArray(R.array.share_pixels);
			int index = 0;
			for (int i = 0; i < pixels.length; i++) {
				if (SettingPrefs.getSharePixel() == pixels[i]) {
					index = i;
					break;
				}
			}
			dialog.setItems(pixelLabels, index, new PixelChoiceListener(this, pixels));
			return dialog;

		case 3://历史记录选择
			// With no share app, the dialog only says so. With exactly one entry it is chosen at
			// once and no list is shown.
			int totalCount = historyAdapter.getCount();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(null);
			builder.setTitle(R.string.history_choice);
			if (totalCount == 0) {
				builder.setMessage(R.string.history_empty);
				return builder.create();
			} else if (totalCount == 1) {
				// This path breaks out to super.onCreateDialog, so no dialog is returned and, with
				// no dialog kept for id 3, the next click checks the count again.
				historyAdapter.shareWith(0);
			} else {
				builder.setAdapter(historyAdapter, new ChoiceListener(this));
				return builder.create();
			}
			break;
		case 4://加载启动主页
			dialog = new ChoiceDialog(this);
			dialog.setTitleBackground(R.drawable.dialog_titbg, null);
			dialog.setHeaderIcon(R.drawable.dialog_tit_launch);
			dialog.setTextColor(getResources().getColor(R.color.white));
			// Item 1 is preselected when the app launches to home and item 0 otherwise, so the
			// order of launch_array must follow that.
			dialog.setItems(getResources().getStringArray(R.array.launch_array),
					SettingPrefs.isLaunchHome() ? 1 : 0, new LaunchHomeListener(this));
			return dialog;
		}

		// Ids not handled above go to the framework default.
		return super.onCreateDialog(id);
	}
}
