/* Stand-in for the expansion downloader library's client interface: what a download screen is told. */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	/** The licence is being asked for (it tells where the files are). */
	int STATE_FETCHING_URL = 2;
	int STATE_COMPLETED = 3;
	int STATE_FAILED_UNLICENSED = 4;

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
