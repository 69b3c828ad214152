/* Stand-in for the expansion downloader library's client stub: joins a client to the download service. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
	void connect(Context context);

	void disconnect(Context context);
}
