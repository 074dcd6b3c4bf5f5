/*
 * Robolectric tests of the scan button. The browser starts CaptureActivity for a result, and that
 * activity asks the camera for a photo. The decoded QR text, if any, becomes the page the browser
 * loads. scan() plays each step by hand, passing each result back to the activity that asked for
 * it.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.example.constants.ConstantsUrl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scannedCodeLoadsInBrowser() throws Exception {
		String text = "http://shopapp.example/goods.asp?id=42";
		// Encodes the URL as a 120 by 120 QR matrix, then paints set modules black and the rest
		// white so the decoder sees a clean code.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		assertEquals(text, scan(photo));
	}

	@Test
	public void pictureWithoutCodeLeavesPage() throws Exception {
		Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		// A plain white picture decodes to nothing, the scanner answers RESULT_CANCELED, and the
		// browser stays on BASEURL.
		assertEquals(ConstantsUrl.BASEURL, scan(blank));
	}

	/** Presses the scan button, hands the photo to the scanner as the camera's picture; gives the page then shown. */
	private static String scan(Bitmap photo) throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		browser.findViewById(R.id.home_btn_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(browser).getNextStartedActivityForResult();
		// The scan intent must name CaptureActivity explicitly, since AppStart.start needs a
		// component.
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Built with the same intent the browser sent, so the scanner's onCreate asks the camera
		// for a picture.
		Activity scanner = AppStart.start(scan.intent);
		ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The scanner finishes as soon as it gets the picture, whether or not a code was found.
		assertTrue(scanner.isFinishing());
		// The scanner's recorded result code and intent are handed back to the browser as if the
		// scanner had returned normally.
		shadowOf(browser).receiveResult(scan.intent, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		return browser.webView.getUrl();
	}

}
