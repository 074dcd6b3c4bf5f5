/*
 * Launches the manifest's launcher activity under Robolectric, then builds the first activity it
 * started and returns that as the browser.
 */
package com.pelrelia.common.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a phone's launcher does: the manifest's launcher entry, then the screen it opens. */
final class AppStart {

	static ExternalBrowserActivity browser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// getNextStartedActivity gives the launcher's first started intent; if that is not
		// ExternalBrowserActivity, the cast throws ClassCastException.
		return (ExternalBrowserActivity) start(shadowOf(launcher).getNextStartedActivity());
	}

	static Activity start(Intent intent) throws Exception {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		// setup() drives create, start, resume and visible, so views and the WebView are ready on
		// return; the intent must name a component, or getComponent() is null.
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

}
