/*
 * Shows the app's version name and a website icon that is visible only when the configured
 * language is CN. The back button closes the screen. Tapping the icon opens one of two web
 * addresses in a viewer, chosen by the same language check.
 */
package com.ei.hdrphoto.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;

/**
 * 应用程序信息：版本信息，website
 */
public class SettingInfoActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView versionText;
	private ImageView websiteIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_info);
		// 返回
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		// 版本号
		versionText = (TextView) findViewById(R.id.version);
		// Shows App.versionName as it stands.
		versionText.setText(App.versionName);

		// website
		websiteIcon = (ImageView) findViewById(R.id.website_icon);
		websiteIcon.setOnClickListener(this);
		websiteIcon.setVisibility(Language.CN == AppConfig.LANGUAGE ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.website_icon:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The language is checked again on click, and the other address is used for any
			// language but CN.
			if (Language.CN == AppConfig.LANGUAGE) {
				intent.setData(Uri.parse("http://www.studio-cn.example"));
			} else {
				intent.setData(Uri.parse("http://www.studio-global.example"));
			}
			startActivity(intent);
			break;
		}
	}

}
