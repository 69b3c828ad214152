/* Stand-in for the expansion downloader library's progress report: bytes done of all files. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	/** 0 while the sizes are not known. */
	public final long overallTotal;
	public final long overallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		this.overallTotal = overallTotal;
		this.overallProgress = overallProgress;
	}
}
