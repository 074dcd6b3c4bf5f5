/*
 * Base screen holding a WebView and a PelreliaChromeClient for subclasses to set, though neither
 * is assigned here, plus a dialog that hands a failed URL to another app.
 */
package com.pelrelia.common.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 带网页和上传图片支持的Activity基类
 */
public class UpPicWebviewActivity extends Activity {

	protected WebView webView;
	// 负责进度显示和文件上传选择
	protected PelreliaChromeClient chromeClient;

	/**
	 * 提示出错，可改用系统浏览器打开url
	 */
	public void showSwitch2BrowserDlg(String title, String message, final String url) {
		// The negative button has no listener, so 取消 only dismisses; the positive one fires an
		// ACTION_VIEW intent that any app handling the URL's scheme may take.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("用浏览器打开", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("取消", null).show();
	}

}
