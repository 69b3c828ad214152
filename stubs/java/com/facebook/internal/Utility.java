/* Stand-in for the Facebook SDK 3 internal Utility: only the app id lookup, from the manifest's
 * com.facebook.sdk.ApplicationId meta-data (null when the manifest has none). */
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {
	private Utility() {
	}

	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData.getString("com.facebook.sdk.ApplicationId") : null;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
