/*
 * Stand-in for the expansion downloader library's entry point: decides whether a download is
 * needed, starts the download service, and makes the stub a download screen connects with.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	private static final String EXTRA_NOTIFICATION_CLIENT = "notification_client";

	/**
	 * NO_DOWNLOAD_REQUIRED when the record says this versionCode's files were downloaded and are all
	 * there; otherwise starts serviceClass (with the intent to open the app) and returns LVL_CHECK_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (DownloadRecord.isCompleted(context, versionCode)) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_NOTIFICATION_CLIENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(IDownloaderClient client, Class<? extends Service> serviceClass) {
		return new ClientStub(client, serviceClass);
	}

	private static class ClientStub implements IStub, ServiceConnection {
		private final IDownloaderClient mClient;
		private final Class<? extends Service> mServiceClass;
		private DownloaderService.ClientBinder mBinder;
		private boolean mBound;

		ClientStub(IDownloaderClient client, Class<? extends Service> serviceClass) {
			mClient = client;
			mServiceClass = serviceClass;
		}

		@Override
		public void connect(Context context) {
			mBound = context.bindService(new Intent(context, mServiceClass), this, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void disconnect(Context context) {
			if (mBinder != null) {
				mBinder.removeClient(mClient);
				mBinder = null;
			}
			if (mBound) {
				context.unbindService(this);
				mBound = false;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any other binder (or none) is not a download service.
			if (service instanceof DownloaderService.ClientBinder) {
				mBinder = (DownloaderService.ClientBinder) service;
				mBinder.addClient(mClient);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	}
}
