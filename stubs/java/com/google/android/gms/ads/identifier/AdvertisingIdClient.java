/* Stand-in for Play services' advertising id client: the id is the device's Settings.Secure.ANDROID_ID, null when
 * the device has none. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

public final class AdvertisingIdClient {

	private AdvertisingIdClient() {
	}

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
