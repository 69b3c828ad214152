/*
 * Downloader service for the game's expansion file, set up with the app's public key and a fixed
 * salt, plus the view that registers as the library's client. The view shows state text and
 * progress and, when the download completes, disconnects and runs the completion the host gave it.
 */
package com.garbevel.pioneers.full;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * The expansion file downloader of this game, and the download screen (DownloaderLayout) that
 * MainEntity shows while the file is missing.
 */
public class ExpDownloaderService extends DownloaderService {

	/**
	 * Fixed 20 bytes that the downloader library receives through getSALT.
	 */
	private static final byte[] SALT = new byte[] { 23, -7, 61, 4, -88, 17, 102, -45, 9, -120, 33, 76, -2, 58, -99, 14, 71, -36, 5, 90 };

	@Override
	public String getPublicKey() {
		return Properties.getPublicKey();
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/** Shows the download state and progress; runs the completion once the download is complete. */
	public static class DownloaderLayout extends LinearLayout implements IDownloaderClient {

		/**
		 * Created in the constructor; the host must call onStart and onStop to connect and
		 * disconnect it.
		 */
		private final IStub mStub;
		private Runnable mCompletion;

		public DownloaderLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			mStub = DownloaderClientMarshaller.CreateStub(this, ExpDownloaderService.class);
		}

		public void setCompletion(Runnable completion) {
			mCompletion = completion;
		}

		public void onStart(Context context) {
			mStub.connect(context);
		}

		public void onStop(Context context) {
			mStub.disconnect(context);
		}

		@Override
		public void onDownloadStateChanged(int newState) {
			Log.i("pioneers", "download state " + newState);
			int text;
			// Only three states get their own text; any other state shows the idle text.
			switch (newState) {
			case STATE_FETCHING_URL:
				text = R.string.download_state_checking;
				break;
			case STATE_COMPLETED:
				text = R.string.download_state_completed;
				break;
			case STATE_FAILED_UNLICENSED:
				text = R.string.download_state_unlicensed;
				break;
			default:
				text = R.string.download_state_idle;
			}
			((TextView) findViewById(R.id.download_state)).setText(text);
			// The bar is hidden only in the unlicensed state and shows again on any later state.
			findViewById(R.id.download_progress).setVisibility(newState == STATE_FAILED_UNLICENSED ? View.INVISIBLE : View.VISIBLE);

			if (newState == STATE_COMPLETED) {
				// MainEntity forwards no onStop once the completion has run, so disconnect here.
				mStub.disconnect(getContext());
				// The completion is optional; without one, the completed state only updates the
				// text.
				if (mCompletion != null) {
					mCompletion.run();
				}
			}
		}

		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			ProgressBar bar = findViewById(R.id.download_progress);
			// A total of 0 means the size is not known yet, so the bar spins and the division is
			// skipped; otherwise 30 of 120 gives 30 * 100 / 120 = 25 percent.
			bar.setIndeterminate(progress.overallTotal == 0);
			if (progress.overallTotal > 0) {
				bar.setProgress((int) (progress.overallProgress * 100 / progress.overallTotal));
			}
		}
	}
}
