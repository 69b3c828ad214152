/*
 * Stand-in for the expansion downloader library's download service. Nothing is ever downloaded:
 * on create it asks for the licence, the licence stand-in refuses, and its state becomes
 * STATE_FAILED_UNLICENSED. Clients bind it (see DownloaderClientMarshaller.CreateStub) and are told
 * each state.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public abstract class DownloaderService extends Service {
	private final ArrayList<IDownloaderClient> mClients = new ArrayList<IDownloaderClient>();
	private int mState = IDownloaderClient.STATE_IDLE;

	/** The game's licensing public key (base64). */
	public abstract String getPublicKey();

	/** The game's salt for the licence answer. */
	public abstract byte[] getSALT();

	@Override
	public void onCreate() {
		super.onCreate();
		setState(IDownloaderClient.STATE_FETCHING_URL);
		LicenceCheck.checkAccess(this, getPublicKey(), getSALT(), new LicenceCheck.Callback() {
			@Override
			public void refused() {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ClientBinder();
	}

	private void setState(int state) {
		mState = state;
		for (IDownloaderClient client : new ArrayList<IDownloaderClient>(mClients)) {
			client.onDownloadStateChanged(state);
		}
	}

	/** Local binder: a connected client is told the current state and progress at once. */
	class ClientBinder extends Binder {
		void addClient(IDownloaderClient client) {
			mClients.add(client);
			client.onDownloadStateChanged(mState);
			// No file sizes are known without a licence.
			client.onDownloadProgress(new DownloadProgressInfo(0, 0));
		}

		void removeClient(IDownloaderClient client) {
			mClients.remove(client);
		}
	}
}
