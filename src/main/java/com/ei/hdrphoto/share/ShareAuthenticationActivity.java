/*
 * Runs a platform's web sign-in in a full-screen WebView and reports the outcome to the caller in
 * the "response_code" extra. The platform code comes from "select_platform", and -1 closes the
 * screen at once. startAuthentication runs AuthUrlTask and keeps it in loadTask, so onNewIntent
 * can cancel it and start again for a new platform. The page reports back by calling onCodeResult
 * on the "callback" object, passing JSON that Gson reads into a TokenResult. On success the token
 * is saved, the platform may be followed, and the code is 40; a failed result or a parse error
 * gives 32.
 */
package com.ei.hdrphoto.share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;
import com.ei.share.entity.TokenResult;
import com.ei.share.platform.SharePlatform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

public class ShareAuthenticationActivity extends Activity implements
        View.OnClickListener {

    public static final String TAG = ShareAuthenticationActivity.class
            .getSimpleName();

    /**
     * -1 means no platform; onCreate closes the screen when the extra is missing.
     */
    private int selectedPlatform = -1;

    private ImageButton backButton;

    WebView webView;

    AuthUrlTask loadTask;

    SharePlatform platform;

    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        selectedPlatform = getIntent().getIntExtra("select_platform", -1);
        if (selectedPlatform == -1) {
            finish();
            return;
        }
        platform = SharePlatform.getPlatform(this, selectedPlatform);
        setContentView(R.layout.share_authentication);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);// Enable or disable support for the
                                           // JavaScript.
        webView.requestFocus(View.FOCUS_DOWN);
        // AuthWebViewClient gets this activity so page events can act on the screen.
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setBuiltInZoomControls(true);

        // Injecting a Custom Java Object
        final String js_name = "callback";
        // Exposes onCodeResult to page scripts as the global "callback" object.
        webView.addJavascriptInterface((new JavascriptInterface()), js_name);

        /** 增加一个后退按钮 */
        backButton = (ImageButton) findViewById(R.id.bt_auth_back);
        backButton.setOnClickListener(this);

        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.str_call_auth));
        progressDialog.setCancelable(true);
        // The loading dialog can be cancelled; AuthCancelListener decides what cancelling does.
        progressDialog.setOnCancelListener(new AuthCancelListener(this));

        startAuthentication();

        MobclickAgent.onError(this);
    }

    private void startAuthentication() {
        // AsyncTask.execute returns the task itself, so the cast keeps a handle that onNewIntent
        // can cancel.
        loadTask = (AuthUrlTask) new AuthUrlTask(this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectedPlatform = intent.getIntExtra("select_platform", -1);
        // A new intent replaces the platform, and the running task is cancelled before a new one
        // starts, so two sign-in loads never run at once.
        platform = SharePlatform.getPlatform(this, selectedPlatform);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        startAuthentication();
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

    public final void followPlatform() {
        // Only platform codes 0, 1 and 6 start the follow task; any other code does nothing.
        switch (selectedPlatform) {
            case 0:
            case 1:
            case 6:

                // 跟随用户
                new ShareLogoutTask(this, selectedPlatform).execute();
                break;
        }
    }

    /**
     * Closes the screen with RESULT_OK and the response code (40 signed in, 32 failed or
     * cancelled, 24 no login page) in "response_code".
     */
    final void finishWithCode(int code) {
        Intent data = new Intent();
        data.putExtra("response_code", code);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes without a result, so the caller receives RESULT_CANCELED and no response code.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 返回不取消正在进行的授权
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_auth_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    };

    public class JavascriptInterface {

        /**
         * 回调
         */
        @android.webkit.JavascriptInterface
        public void onCodeResult(String code) {
            LogUtil.debug("JavascriptInterface.onCodeResult");

            // A null or empty string is ignored and the screen stays open.
            if (!TextUtils.isEmpty(code)) {
                // 通过 Gson 解析返回的 code
                try {
                    Gson gson = new GsonBuilder().create();
                    // If the JSON text is "null", Gson returns null, isSuccess then throws, and
                    // the catch below returns 32.
                    TokenResult result = gson.fromJson(code, TokenResult.class);
                    if (result.isSuccess()) {
                        String token = result.getToken();
                        // The token is saved with its lifetime in seconds before any follow task
                        // starts.
                        platform.saveToken(token,
                                result.getValidateSeconds());

                        // 跟随平台
                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(App.instance);
                        // Following happens only when the "follow_us" preference is true; it is
                        // false when unset.
                        if (sharedPreferences.getBoolean(
                                "follow_us", false)) {
                            followPlatform();
                        }

                        Intent data = new Intent();
                        data.putExtra("response_code", 40);
                        setResult(Activity.RESULT_OK, data);
                        finish();

                    } else {
                        Intent data = new Intent();
                        data.putExtra("response_code", 32);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent data = new Intent();
                    data.putExtra("response_code", 32);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }

}
