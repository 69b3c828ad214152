package com.garbevel.pioneers.full;

import org.junit.Test;

/**
 * The README's start command: launches MainEntity under Robolectric with the expansion file
 * present and prints the engine's log. Not part of the test run (no Test in its name).
 */
public class Launch extends GameCase {

	@Test
	public void start() throws Exception {
		launch();
		controller.windowFocusChanged(true);
		awaitEngine("MainEntity.nativeGainFocus true");
		for (String line : engine()) {
			System.out.println("engine: " + line);
		}
	}
}
