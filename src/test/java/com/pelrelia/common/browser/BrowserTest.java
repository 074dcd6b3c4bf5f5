/*
 * Robolectric tests of the in-app browser screen started as the launcher would, covering toolbar
 * navigation, the network-error dialog, double-back exit, load progress in the title, location
 * prompts, file-input uploads from gallery or camera, and the app-cache quota. Each test starts a
 * fresh browser through AppStart. It drives the WebView's clients by calling their callbacks
 * directly instead of loading pages. Dialog buttons post their handlers to the main looper, so
 * results are checked only after idling it.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.example.constants.ConstantsUrl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * A second page distinct from BASEURL, so back and forward visibly change the URL.
	 */
	private static final String OTHER_PAGE = "http://shopapp.example/goods.asp?id=7";

	@Test
	public void start() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		assertEquals(ConstantsUrl.BASEURL, browser.webView.getUrl());
		for (int id : new int[] { R.id.home_btn_pre, R.id.home_btn_next, R.id.home_btn_refresh, R.id.home_btn_scan })
			assertTrue(browser.findViewById(id).isShown());
	}

	@Test
	public void toolbar() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		ShadowWebView history = shadowOf(browser.webView);
		// Pushing BASEURL then OTHER_PAGE leaves the shadow history on OTHER_PAGE, index 1 of 2,
		// so back has somewhere to go.
		history.pushEntryToHistory(ConstantsUrl.BASEURL);
		history.pushEntryToHistory(OTHER_PAGE);
		browser.findViewById(R.id.home_btn_pre).performClick();
		assertEquals(ConstantsUrl.BASEURL, browser.webView.getUrl());
		browser.findViewById(R.id.home_btn_next).performClick();
		assertEquals(OTHER_PAGE, browser.webView.getUrl());
		browser.findViewById(R.id.home_btn_refresh).performClick();
		// The shadow only counts reload calls and fetches nothing, so one click gives exactly 1.
		assertEquals(1, history.getReloadInvocations());
	}

	@Test
	public void networkErrorOffersSystemBrowser() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		// Calls the legacy onReceivedError directly with code -2 and a failing URL other than the
		// loaded page, to show the dialog carries the failing URL, not the current one.
		shadowOf(browser.webView).getWebViewClient().onReceivedError(browser.webView, -2,
				"net::ERR_NAME_NOT_RESOLVED", OTHER_PAGE);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络错误", shadowOf(dialog).getTitle());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The positive button's intent must carry OTHER_PAGE, the failingUrl, as its data.
		assertEquals(Uri.parse(OTHER_PAGE), view.getData());
	}

	@Test
	public void backTwiceExits() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		browser.onBackPressed();
		// The first back only warns with a toast and keeps the screen open; the second, right
		// after, finishes it.
		assertEquals("再按一次退出商城", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void progressInTitle() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		WebChromeClient chrome = shadowOf(browser.webView).getWebChromeClient();
		chrome.onProgressChanged(browser.webView, 42);
		assertEquals("页面加载中 ... 42%", browser.getTitle());
		// Below 100 the title shows the percentage, so 42 gives 页面加载中 ... 42%; at 100 it falls
		// back to the WebView's own page title.
		chrome.onProgressChanged(browser.webView, 100);
		assertEquals(browser.webView.getTitle(), browser.getTitle());
	}

	@Test
	public void locationPromptAsksEveryTime() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		WebChromeClient chrome = shadowOf(browser.webView).getWebChromeClient();
		List<String> answers = new ArrayList<>();
		String origin = "http://shopapp.example/";
		// Round 0 allows, round 1 denies and round 2 cancels the dialog; each round shows a fresh
		// prompt for the same origin.
		for (int answer = 0; answer < 3; answer++) {
			chrome.onGeolocationPermissionsShowPrompt(origin,
					(o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("位置信息", shadowOf(dialog).getTitle());
			if (answer == 2)
				dialog.cancel();
			else
				click(dialog, answer == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			// Idling runs the posted button handler or cancel listener before the next prompt
			// opens.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Cancel counts as a denial, and retain is false every time, so the site is asked again on
		// its next request.
		assertEquals(List.of(origin + " true false", origin + " false false", origin + " false false"), answers);
	}

	@Test
	public void uploadFromGallery() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/12");
		// The gallery result's data URI reaches the file callback unchanged.
		assertEquals(picked, upload(0, Activity.RESULT_OK, new Intent().setData(picked)));
	}

	@Test
	public void cancelledPickGivesNull() throws Exception {
		assertNull(upload(0, Activity.RESULT_CANCELED, null));
		assertNull(upload(1, Activity.RESULT_CANCELED, null));
		// Seeded with Uri.EMPTY, so a null afterwards proves the callback ran with null rather
		// than never ran.
		Uri[] received = { Uri.EMPTY };
		((PelreliaChromeClient) shadowOf(AppStart.browser().webView).getWebChromeClient())
				.openFileChooser(uri -> received[0] = uri);
		// Cancelling the one-argument chooser's dialog without picking an item must also answer
		// null.
		ShadowAlertDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(received[0]);
	}

	@Test
	public void uploadFromCameraSavesJpeg() throws Exception {
		// The camera result carries only a small bitmap in the data extra; an 8 by 8 one suffices.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Uri uri = upload(1, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		File file = new File(uri.getPath());
		// The photo is written straight into the app's files directory and offered as a file: URI.
		assertEquals("file", uri.getScheme());
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), file.getParentFile());
		assertTrue(file.getName().endsWith("camera.jpg"));
		try (FileInputStream in = new FileInputStream(file)) {
			// JPEG files begin with the bytes FF D8, so this shows the bitmap was compressed as
			// JPEG.
			assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, in.readNBytes(2));
		}
	}

	@Test
	public void appCacheGetsTwiceTheSpaceAsked() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		long[] quota = new long[1];
		((PelreliaChromeClient) shadowOf(browser.webView).getWebChromeClient())
				.onReachedMaxAppCacheSize(3000, 1000, q -> quota[0] = q);
		// requiredStorage is 3000 and the current quota 1000; the updater gets 2 × 3000 = 6000, so
		// the current quota plays no part.
		assertEquals(6000, quota[0]);
	}

	/** Picks item 相册 (0) or 拍照 (1) of the file input's dialog and answers the started activity. */
	private static Uri upload(int item, int resultCode, Intent data) throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		Uri[] received = { Uri.EMPTY };
		((PelreliaChromeClient) shadowOf(browser.webView).getWebChromeClient())
				.openFileChooser(uri -> received[0] = uri, "image/*", null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("选择文件", shadowOf(dialog).getTitle());
		// clickOnItem picks a list item, not a button; item 0 must start a chooser and item 1 the
		// camera.
		shadowOf(dialog).clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		String action = started.intent.getAction();
		assertEquals(item == 0 ? Intent.ACTION_CHOOSER : MediaStore.ACTION_IMAGE_CAPTURE, action);
		// receiveResult feeds the browser's onActivityResult under the request code it started
		// with, and the callback gets whatever the browser derives from it.
		shadowOf(browser).receiveResult(started.intent, resultCode, data);
		return received[0];
	}

	private static void click(AlertDialog dialog, int which) {
		// The click's handler is posted to the main looper, hence the idle before callers check
		// anything.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
