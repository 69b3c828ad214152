/*
 * Checks the VideoPlayer activity that the game's playVideo starts. Playback begins once its
 * surface exists, and a tap, completion or destroy ends it and releases the MediaPlayer. A missing
 * file finishes the activity at once.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class VideoPlayerTest extends GameCase {

	private ActivityController<VideoPlayer> video;

	private VideoPlayer play(String path) throws Exception {
		// Every source gets a 1000 ms duration and no preparation delay, so Robolectric's player
		// has media info for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launch().playVideo(path);
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), start.getComponent().getClassName());
		// The intent that playVideo started is replayed into a Robolectric controller, and only
		// create runs. The controller is kept in video so a test can destroy the activity.
		return (video = Robolectric.buildActivity(VideoPlayer.class, start)).create().get();
	}

	@Test
	public void videoPlaysAssetUntilCompletionTapOrDestroy() throws Exception {
		VideoPlayer player = play("intro.mp4");
		SurfaceView view = (SurfaceView) shadowOf(player).getContentView();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// surfaceCreated is called by hand on each registered callback, and playback must be
			// running afterwards.
			callback.surfaceCreated(holder);
		}
		MediaPlayer media = ReflectionHelpers.getField(player, "mPlayer");
		assertTrue(shadowOf(media).isReallyPlaying());
		assertFalse(player.isFinishing());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(player.isFinishing());
		// Lifting a finger on the view finishes the activity and leaves the player in END, that
		// is, released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());

		VideoPlayer ended = play("intro.mp4");
		MediaPlayer other = ReflectionHelpers.getField(ended, "mPlayer");
		shadowOf(other).invokeCompletionListener();
		// Completion alone also finishes the activity.
		assertTrue(ended.isFinishing());

		VideoPlayer left = play("intro.mp4");
		MediaPlayer third = ReflectionHelpers.getField(left, "mPlayer");
		video.destroy();
		// Destroying the activity also releases its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
	}

	@Test
	public void missingVideoClosesAtOnce() throws Exception {
		assertTrue(play("missing.mp4").isFinishing());
	}
}
