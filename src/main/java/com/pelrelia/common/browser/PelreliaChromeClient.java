/*
 * A WebChromeClient tied to an UpPicWebviewActivity. It shows load progress in the activity title,
 * asks the user in a dialog before granting geolocation to a page, and doubles the app cache quota
 * when asked. It also handles page file-upload requests: openFileChooser stores the page's
 * callback, offers a gallery or camera choice, and starts the matching activity with
 * LOCAL_FILE_CHOOSER_RESULTCODE or TAKE_PIC_RESULTCODE. The activity later gets the stored
 * callback through getValueCallback and answers it; here only a cancelled dialog answers it.
 */
package com.pelrelia.common.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class PelreliaChromeClient extends WebChromeClient {

	private Uri cameraUploadFile;
	public static final int TAKE_PIC_RESULTCODE = 3106;
	public static final int LOCAL_FILE_CHOOSER_RESULTCODE = 3105;

	private static final String LOGTAG = "MainActivity";
	/**
	 * The pending upload callback from the latest openFileChooser call; each call overwrites it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	UpPicWebviewActivity mainActivity;

	public PelreliaChromeClient(UpPicWebviewActivity activity) {
		mainActivity = activity;
	}

	// 在标题栏显示页面加载进度
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress 0 to 100 is scaled to setProgress's 0 to 10000 range, so 45 becomes 4500; at
		// 100 the page title replaces the loading text.
		mainActivity.setTitle("页面加载中 ... " + newProgress + "%");
		mainActivity.setProgress(newProgress * 100);
		if (newProgress == 100) {
			mainActivity.setTitle(view.getTitle());
		}
	}

	/*
	 * 重写定位权限回调，网页请求定位时询问用户是否允许（不记住授权）
	 */
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
		Log.i(LOGTAG, "onGeolocationPermissionsHidePrompt");
	}

	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		new AlertDialog.Builder(mainActivity).setTitle("位置信息")
				.setMessage(origin + " 请求获取您的位置")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The last argument, retain, is false, so the grant is not remembered and
						// the page asks again next time.
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog with back or an outside tap counts as a refusal.
						callback.invoke(origin, false, false);
					}
				}).show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		Log.i(LOGTAG, "onGeolocationPermissionsShowPrompt");
	}

	// 设置app的h5缓存大小
	public void onReachedMaxAppCacheSize(long spaceNeeded, long currentQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// currentQuota is ignored; a request for 5 MB sets the quota to 10 MB.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}

	// 以下回调是文件选择回调
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// The shorter overloads chain into the three-argument one; the content intent there always
		// asks for any type.
		openFileChooser(uploadMsg, "*/*");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg, acceptType, null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		final CharSequence[] items = {"相册", "拍照"};
		AlertDialog dlg = new AlertDialog.Builder(mainActivity).setTitle("选择文件")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 is the camera; item 0 opens a content picker limited to openable
						// items.
						if (item == 1) {
							Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							mainActivity.startActivityForResult(getImageByCamera, TAKE_PIC_RESULTCODE);
						} else {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("*/*");
							mainActivity.startActivityForResult(Intent.createChooser(getImage, "选择上传文件"),
									LOCAL_FILE_CHOOSER_RESULTCODE);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling answers null, so the page's upload request does not stay
						// open.
						mUploadMessage.onReceiveValue(null);
					}
				}).create();

		dlg.show();

	}

	/**
	 * The activity reads this in onActivityResult to deliver the chosen file.
	 */
	public ValueCallback<Uri> getValueCallback() {
		return mUploadMessage;
	}

}
