/*
 * Routes a URL: web links go to the given in-app browser, and any other scheme goes to whatever
 * app takes ACTION_VIEW.
 */
package com.pelrelia.common.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Utils {

	/**
	 * 网页链接在内置浏览器中打开，其他协议（tel:、mailto:、sms:、应用自己的）交给能处理的应用
	 */
	public static boolean openAllUrl(Context context, ExternalBrowserActivity browser, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			browser.openHttpUrl(url);
			return true;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此链接的应用", Toast.LENGTH_SHORT).show();
		}
		// Returns true even when no app took the link, so a shouldOverrideUrlLoading caller never
		// lets the WebView load a non-web scheme itself.
		return true;
	}

}
