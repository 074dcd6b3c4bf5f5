/*
 * Stand-in for Umeng's analytics SDK, which no registry here serves and whose
 * online-parameter service can't be reached. Only the member the app calls:
 * getConfigParams gives the value the service last delivered for a key, kept in
 * the app's SharedPreferences file "umeng_online_config", and "" where there is none.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
				.getString(key, "");
	}

}
