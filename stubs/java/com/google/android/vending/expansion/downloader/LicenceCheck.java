/*
 * Stand-in for the licence verification library and its licence server: every check is refused
 * (this copy is not licensed), whatever key and salt it is given. The answer comes on the main looper.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class LicenceCheck {
	interface Callback {
		void refused();
	}

	static void checkAccess(Context context, String publicKey, byte[] salt, final Callback callback) {
		Log.i("pioneers", "licence check for " + context.getPackageName() + " (key of " + publicKey.length()
				+ " chars, salt of " + salt.length + " bytes)");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("pioneers", "licence refused");
				callback.refused();
			}
		});
	}
}
