/*
 * Base of the Robolectric tests: launches MainEntity with an expansion file of the expected size
 * and offers helpers to idle the main looper and to read or wait for lines logged under the tag
 * engine.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as its launcher does and reads what reached the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	static final String OBB_NAME = "main.5.com.garbevel.pioneers.full.obb";
	/**
	 * launch writes a file of this size; DownloadTest shows that one byte less is refused.
	 */
	static final long OBB_SIZE = 39984111;

	ActivityController<MainEntity> controller;
	MainEntity game;

	@Before
	public void forgetDeviceId() {
		// MainEntity keeps the device id in a static field, which would otherwise carry over into
		// the next test.
		ReflectionHelpers.setStaticField(MainEntity.class, "deviceID", null);
	}

	static void writeObb(long size) throws Exception {
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.garbevel.pioneers.full/" + OBB_NAME);
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			// Only the size matters, and setLength gives it without writing any data.
			file.setLength(size);
		}
	}

	MainEntity launch() throws Exception {
		writeObb(OBB_SIZE);
		controller = Robolectric.buildActivity(MainEntity.class).setup();
		game = controller.get();
		// Runs the tasks posted during setup before the test reads the log.
		idle();
		return game;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> engine() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Waits for a line from another thread (GL thread, background task), idling the main looper. */
	static void awaitEngine(String line) throws InterruptedException {
		// Up to 500 polls of 10 ms, about five seconds, before failing with the lines seen so far.
		for (int i = 0; i < 500 && !engine().contains(line); i++) {
			idle();
			Thread.sleep(10);
		}
		if (!engine().contains(line)) {
			fail("engine never got '" + line + "', only " + engine());
		}
	}
}
