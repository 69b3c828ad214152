/*
 * Sends synthetic touch, key, measure and renderer callbacks straight into the launched game's
 * MainWindow and checks the engine lines each one produces. Touches must reach the engine by
 * pointer id rather than by index, and keys must arrive as control or character codes.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

public class MainWindowTest extends GameCase {

	/**
	 * Builds a two-pointer event: index 0 has pointer id 3 at (10, 20), and index 1 has id 7 at
	 * (110, 120). The ids differ from the indices, so a window that forwarded indices would log 0
	 * and 1 and fail.
	 */
	private static MotionEvent twoFingers(int action, int index) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = 3 + 4 * i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = 10 + 100 * i;
			points[i].y = 20 + 100 * i;
		}
		// The pointer index sits in the action's upper bits: ACTION_POINTER_DOWN (5) with index 1
		// becomes 5 | 1 << 8 = 261. The other arguments give no meta or button state, precision 1,
		// and zero device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachEngineByPointerId() throws Exception {
		MainWindow window = launch().mWindow;
		window.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 1));
		window.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0));
		window.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 1));
		window.onTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL, 0));
		window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		// The pointer-down adds only id 7, the move reports both ids, the pointer-up stops only id
		// 7, the cancel drops both ids, and the single-finger down gets id 0 at (5, 6).
		awaitEngine("MainWindow.nativeTouchInit 7 110 120");
		awaitEngine("MainWindow.nativeTouchMove 3 10 20");
		awaitEngine("MainWindow.nativeTouchMove 7 110 120");
		awaitEngine("MainWindow.nativeTouchStop 7 110 120");
		awaitEngine("MainWindow.nativeTouchDrop 3");
		awaitEngine("MainWindow.nativeTouchDrop 7");
		awaitEngine("MainWindow.nativeTouchInit 0 5 6");
	}

	@Test
	public void keysReachEngineAsCharacters() throws Exception {
		MainWindow window = launch().mWindow;
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		// Enter and delete arrive as control codes 13 and 8 with no character, and the letter A
		// arrives as character 97 with code 0.
		assertTrue(engine().contains("MainWindow.nativeKeyEvent 13 0"));
		assertTrue(engine().contains("MainWindow.nativeKeyEvent 8 0"));
		assertTrue(engine().contains("MainWindow.nativeKeyEvent 0 97"));
		// The key-up for B must not produce a character.
		assertFalse(engine().contains("MainWindow.nativeKeyEvent 0 98"));
		// Back, caught before the input method, is consumed (true) and reaches the engine as code
		// 27.
		assertTrue(window.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		awaitEngine("MainWindow.nativeKeyEvent 27 0");
	}

	@Test
	public void windowSizeKeyboardAndRendererReachEngine() throws Exception {
		MainWindow window = launch().mWindow;
		window.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
		// Only the size at the end of the initWindow line is checked.
		String last = engine().get(engine().size() - 1);
		assertTrue(last, last.startsWith("MainWindow.initWindow ") && last.endsWith(" 640 360"));

		InputMethodManager input = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		window.showKeyboard(true);
		assertTrue(shadowOf(input).isSoftInputVisible());
		window.showKeyboard(false);
		assertFalse(shadowOf(input).isSoftInputVisible());

		// The renderer callbacks are called directly with null GL objects, and they must produce
		// the last three engine lines in call order.
		window.mRender.onSurfaceCreated(null, null);
		window.mRender.onSurfaceChanged(null, 320, 180);
		window.mRender.onDrawFrame(null);
		int end = engine().size();
		assertEquals("MainRender.nativeSurfaceCreated", engine().get(end - 3));
		assertEquals("MainRender.nativeSurfaceChanged 320 180", engine().get(end - 2));
		assertEquals("MainRender.nativeDrawFrame", engine().get(end - 1));
	}
}
