/*
 * Reads a comma-separated online parameter into an array and tests a string against a set of
 * prefixes.
 */
package com.pelrelia.common.umengtools;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class UMengTools {

	/**
	 * 友盟在线参数key的值，以逗号分隔；没有时只含defaultValue
	 */
	public static String[] getNetStringArray(Context context, String key, String defaultValue) {
		String value = MobclickAgent.getConfigParams(context, key);
		// A missing or empty value still yields one element, the default.
		if (TextUtils.isEmpty(value))
			return new String[] { defaultValue };
		// split neither trims nor keeps trailing empties: "a, b," gives "a" and " b".
		return value.split(",");
	}

	/**
	 * s是否以数组中任一字符串开头
	 */
	public static boolean isStringStartWithArray(String s, String[] prefixes) {
		for (String prefix : prefixes) {
			if (s.startsWith(prefix))
				return true;
		}
		// An empty prefixes array always gives false.
		return false;
	}

}
