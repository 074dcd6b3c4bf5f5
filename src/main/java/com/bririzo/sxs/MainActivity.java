/*
 * Starts the in-app browser on ConstantsUrl.BASEURL, then closes; it never sets a view of its own.
 */
package com.bririzo.sxs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.constants.ConstantsUrl;
import com.pelrelia.common.browser.ExternalBrowserActivity;

/**
 * 启动入口：在内置浏览器中打开商城首页
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ExternalBrowserActivity.class);
		intent.putExtra(ExternalBrowserActivity.URL_KEY, ConstantsUrl.BASEURL);
		startActivity(intent);
		// Finishing here keeps this viewless screen off the back stack, so leaving the browser
		// never returns to it.
		finish();
	}

}
