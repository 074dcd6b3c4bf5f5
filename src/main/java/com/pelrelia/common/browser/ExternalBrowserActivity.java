/*
 * Shows a WebView that opens the URL passed in the start intent under URL_KEY, with back, forward,
 * refresh and scan buttons. onCreate sets up the WebView settings and installs
 * PelreliaChromeClient for progress and file choosing. It also installs a WebViewClient that hands
 * navigation to Utils.openAllUrl, sends resources matching a prefix in iframe_urls_array to an
 * outside VIEW intent, and reports load errors through showSwitch2BrowserDlg. onActivityResult
 * answers the chooser's pending upload callback for gallery picks and camera shots, and loads the
 * text returned by the scan screen. Back must be pressed twice within two seconds to leave.
 */
package com.pelrelia.common.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelrelia.common.umengtools.UMengTools;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ExternalBrowserActivity extends UpPicWebviewActivity implements OnClickListener{

	public final static String KEY_IFRAME_URLS = "iframe_url";
	public final static String URL_KEY = "url";
	public final static String IFRAME_URLS_DEFAULT = "http://redirect.simba.taobao.com";
	/**
	 * Filled in onCreate by UMengTools.getNetStringArray, with IFRAME_URLS_DEFAULT passed as the
	 * default; it is static, so every instance shares it and each onCreate replaces it.
	 */
	public static String[] iframe_urls_array;

	private String init_url = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long mExitTime = 0;
	private ImageButton btn_next,btn_pre,btn_refresh,btn_scan;
	private String result = "";
	/**
	 * Request code for the scan screen, kept apart from the chooser's 3105 and 3106 so
	 * onActivityResult can tell the results apart.
	 */
	public static final int SCAN_RESULTCODE = 1;
	private static final String TAG = ExternalBrowserActivity.class
			.getSimpleName();
	private static final String CAPTURE_TMP_PIC_FILENAME = "camera.jpg";

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null if the intent lacks the extra; the value is passed as-is to loadUrl at the end of
		// onCreate.
		init_url = getIntent().getStringExtra(URL_KEY);
		iframe_urls_array = UMengTools.getNetStringArray(this,KEY_IFRAME_URLS,IFRAME_URLS_DEFAULT);
		setContentView(R.layout.browser_external_webview);
		webView = findViewById(R.id.externalweb);
		btn_pre = findViewById(R.id.home_btn_pre);
		btn_next = findViewById(R.id.home_btn_next);
		btn_refresh = findViewById(R.id.home_btn_refresh);
		btn_scan = findViewById(R.id.home_btn_scan);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_scan.setOnClickListener(this);

		WebSettings setting = webView.getSettings();
		setting.setDatabaseEnabled(true);
		// The geolocation database goes in the app-private "database" directory.
		final String dir = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		setting.setGeolocationDatabasePath(dir);
		setting.setGeolocationEnabled(true); // 地理位置服务打开
		setting.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		setting.setGeolocationEnabled(true);
		setting.setJavaScriptEnabled(true);// 支持js
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setting.setDisplayZoomControls(false);// 不显示缩放按钮

		setting.setDomStorageEnabled(true);
		// 换成自定义的PelreliaChromeClient，负责进度显示和文件上传选择
		chromeClient = new PelreliaChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself, so
				// Utils.openAllUrl decides whether the page navigates.
				return Utils.openAllUrl(ExternalBrowserActivity.this,ExternalBrowserActivity.this,url);
			}

			// 遍历数组判断对应外部浏览器打开url
			public void onLoadResource(WebView view, String url){
				// The URL is lowercased before matching, so an upper-case URL still matches a
				// lower-case prefix; on a match the load stops and the URL goes to whichever app
				// handles ACTION_VIEW.
				if(UMengTools.isStringStartWithArray(url.toLowerCase(Locale.getDefault()), iframe_urls_array)){
					view.stopLoading();// 停止加载
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showSwitch2BrowserDlg("网络错误",description,failingUrl);
			};
		});
		// Loads only after both clients are set, so the first page already uses them.
		webView.loadUrl(init_url);
		Log.i(TAG, "webView.getUrl()"+webView.getUrl());
		webView.getUrl();
	}

	/**
	 * 双击返回键退出程序
	 */
	public void onBackPressed() {
		// For example, presses 1500 ms apart exit; presses 2500 ms apart show the toast again and
		// restart the timer.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出" + getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	public void openHttpUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == PelreliaChromeClient.LOCAL_FILE_CHOOSER_RESULTCODE) {
			ValueCallback<Uri> mUploadMessage = chromeClient.getValueCallback();
			if (null == mUploadMessage)
				return;
			// Null when the picker was cancelled or returned no data; it is still delivered, so
			// the page's pending upload is answered.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			Log.d(TAG, "result = " + result);
			mUploadMessage.onReceiveValue(result);
		} else if (requestCode == PelreliaChromeClient.TAKE_PIC_RESULTCODE) {
			ValueCallback<Uri> mUploadMessage = chromeClient.getValueCallback();
			if (null == mUploadMessage)
				return;
			// The camera's "data" extra holds a Bitmap, which is written to the app's internal
			// files directory as a JPEG at quality 90, named with the current milliseconds
			// followed by "camera.jpg".
			if (intent != null) {
				if (intent.hasExtra("data")) {
					if(intent.getExtras().get("data")!=null){
						File sd = this.getFilesDir();
						long time = System.currentTimeMillis();
						File tempFile = new File(sd, time
								+ CAPTURE_TMP_PIC_FILENAME);
						Uri cameraUploadFile = null;
						Bitmap myBitmap = (Bitmap) intent.getExtras().get("data");
						try {
							FileOutputStream out = new FileOutputStream(
									tempFile);
							myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.flush();
							out.close();
							cameraUploadFile = Uri.fromFile(tempFile);
							Log.i(TAG, "已经保存");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If writing fails, cameraUploadFile is still null and null is delivered.
						mUploadMessage.onReceiveValue(cameraUploadFile);
						return;
					}
				}
			} 
			// 拍照被取消时没有照片，也要回复网页
			mUploadMessage.onReceiveValue(null);
		} else if (requestCode == SCAN_RESULTCODE) {
			// 扫码被取消时没有返回数据
			if (intent == null || intent.getExtras() == null)
				return;
			Bundle bundle = intent.getExtras();
			// The scan's "result" text is loaded directly as a URL.
			result = bundle.getString("result");
			webView.loadUrl(result);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home_btn_pre) {
			webView.goBack();
		} else if (id == R.id.home_btn_refresh) {
			webView.reload();
		} else if (id == R.id.home_btn_scan) {
			// The scan answer comes back in onActivityResult under SCAN_RESULTCODE.
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent,SCAN_RESULTCODE);
		} else if (id == R.id.home_btn_next) {
			webView.goForward();
		}
	}

}
