/*
 * Checks the expansion-file gate in MainEntity: a file of the wrong size shows the download screen
 * in its unlicensed state with no engine, a download already recorded starts the engine at once,
 * and a completed download starts it from the screen. Before each test a real ExpDownloaderService
 * is built and its binder answers the bind intent.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadRecord;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends GameCase {
	Application app;

	@Before
	public void registerService() {
		app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, ExpDownloaderService.class);
		ExpDownloaderService service = Robolectric.buildService(ExpDownloaderService.class, bind).create().get();
		// So the download screen's stub connects to this service when MainEntity starts it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
	}

	private void start() {
		// Unlike launch, writes no expansion file, so each test creates the file it needs.
		controller = Robolectric.buildActivity(MainEntity.class).setup();
		game = controller.get();
		idle();
	}

	private boolean engineStarted() {
		return engine().toString().contains("MainEntity.initSystem ");
	}

	@Test
	public void wrongSizeShowsRefusedDownloadAndNoEngine() throws Exception {
		// One byte short of the size launch writes.
		writeObb(OBB_SIZE - 1);
		start();
		Intent started = shadowOf(game).getNextStartedService();
		assertEquals(new ComponentName(app, ExpDownloaderService.class), started.getComponent());
		// The service is started with a notification intent that opens the game again.
		PendingIntent open = started.getParcelableExtra("notification_client");
		assertEquals(game.getComponentName(), shadowOf(open).getSavedIntent().getComponent());
		assertTrue(game.findViewById(R.id.downloader_layout) instanceof ExpDownloaderService.DownloaderLayout);
		assertEquals(game.getString(R.string.download_state_unlicensed), ((TextView) game.findViewById(R.id.download_state)).getText().toString());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.download_progress).getVisibility());
		controller.pause().stop();
		// Stopping the activity disconnects the screen's stub, leaving one unbound connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(engineStarted());
	}

	@Test
	public void recordedDownloadStartsEngineAtOnce() throws Exception {
		writeObb(100);
		// With a record matching the file's 100 bytes for the installed version code, the game
		// starts the engine without the service, although the file is not OBB_SIZE long.
		DownloadRecord.setDownloadCompleted(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, OBB_NAME, 100);
		start();
		assertTrue(engineStarted());
		assertNull(shadowOf(game).getNextStartedService());
		assertTrue(shadowOf(game).getContentView() instanceof MainWindow);
	}

	@Test
	public void completedDownloadStartsEngine() throws Exception {
		start();
		ExpDownloaderService.DownloaderLayout screen = game.findViewById(R.id.downloader_layout);
		assertFalse(engineStarted());
		// Reporting completion straight to the screen disconnects its stub and runs the game's
		// completion, which starts the engine.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(engineStarted());
		assertTrue(engine().contains("MainEntity.initAssets " + game.getAssets() + " %EXT_OBB%/" + OBB_NAME));
		assertTrue(shadowOf(game).getContentView() instanceof MainWindow);
	}
}
