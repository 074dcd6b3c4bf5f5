/*
 * Robolectric tests of how the browser's WebViewClient routes links. Web links load in place, and
 * other schemes leave through ACTION_VIEW or give a toast when nothing handles them. Loaded
 * resources whose URL matches a redirect prefix open in the system browser. The prefixes come from
 * a default or from the online parameter KEY_IFRAME_URLS, which MobclickAgent.getConfigParams
 * reads from the umeng_online_config preferences.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.example.constants.ConstantsUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void webLinkLoadsInAppAndTelLeaves() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		WebViewClient client = shadowOf(browser.webView).getWebViewClient();
		String page = "https://shopapp.example/cart.asp";
		// The https page is loaded by the activity itself, so the URL changes and no activity
		// starts.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, page));
		assertEquals(page, browser.webView.getUrl());
		assertNull(shadowOf(browser).getNextStartedActivity());
		// tel: is not a web scheme, so it leaves as ACTION_VIEW carrying the same URI.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "tel:10086"));
		Intent call = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
	}

	@Test
	public void unhandledSchemeKeepsPage() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves, which reaches the toast branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(browser.webView).getWebViewClient()
				.shouldOverrideUrlLoading(browser.webView, "noapp://open?id=1"));
		// The link is still consumed, and the WebView stays on BASEURL.
		assertEquals(ConstantsUrl.BASEURL, browser.webView.getUrl());
		assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultPrefixOpensInSystemBrowser() throws Exception {
		ExternalBrowserActivity browser = AppStart.browser();
		// onLoadResource sees every sub-resource; only the URL with the taobao redirect prefix is
		// sent out, and the plain image is not.
		assertRedirected(browser, "http://redirect.simba.taobao.com/rd?w=unionnojs&f=1", true);
		assertRedirected(browser, "http://shopapp.example/images/logo.png", false);
	}

	@Test
	public void onlinePrefixesReplaceDefault() throws Exception {
		// Written before the browser starts, into the file getConfigParams reads; the two
		// comma-separated prefixes become a two-element array.
		RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
				.edit().putString(ExternalBrowserActivity.KEY_IFRAME_URLS, "http://ad.one.example,http://ad.two.example")
				.commit();
		ExternalBrowserActivity browser = AppStart.browser();
		assertRedirected(browser, "http://ad.two.example/banner.html", true);
		assertRedirected(browser, "http://ad.one.example/x", true);
		// The default prefix no longer redirects, so the online list replaces it rather than
		// adding to it.
		assertRedirected(browser, "http://redirect.simba.taobao.com/rd", false);
	}

	private static void assertRedirected(ExternalBrowserActivity browser, String url, boolean redirected) {
		shadowOf(browser.webView).getWebViewClient().onLoadResource(browser.webView, url);
		Intent view = shadowOf(browser).getNextStartedActivity();
		// Intent has no value equality, so both sides are compared as toUri(0) strings, with null
		// when nothing started.
		assertEquals(redirected ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)).toUri(0) : null,
				view == null ? null : view.toUri(0));
	}

}
