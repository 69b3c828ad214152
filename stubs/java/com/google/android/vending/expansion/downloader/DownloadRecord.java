/*
 * Stand-in for the expansion downloader library's record of finished downloads. Nothing is ever
 * downloaded here, so only a test's own call to setDownloadCompleted writes it.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Map;

public class DownloadRecord {
	private static final String PREFERENCES = "expansion_downloads";
	private static final String KEY_VERSION_CODE = "versionCode";

	/** Records that fileName (in the app's obb folder) was downloaded with this size for versionCode. */
	public static void setDownloadCompleted(Context context, int versionCode, String fileName, long size) {
		context.getSharedPreferences(PREFERENCES, 0).edit()
				.putInt(KEY_VERSION_CODE, versionCode)
				.putLong(fileName, size)
				.commit();
	}

	/** True when the record is for versionCode and each recorded file is there with its recorded size. */
	static boolean isCompleted(Context context, int versionCode) {
		SharedPreferences record = context.getSharedPreferences(PREFERENCES, 0);
		if (record.getInt(KEY_VERSION_CODE, -1) != versionCode) {
			return false;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		boolean anyFile = false;
		for (Map.Entry<String, ?> entry : record.getAll().entrySet()) {
			if (entry.getKey().equals(KEY_VERSION_CODE)) {
				continue;
			}
			File file = new File(folder, entry.getKey());
			if (!file.exists() || file.length() != (Long) entry.getValue()) {
				return false;
			}
			anyFile = true;
		}
		return anyFile;
	}
}
