/*
 * Plays a video through m_activity.m_video and checks which touch actions reach the engine. Each
 * test registers media info for one path with ShadowMediaPlayer and starts the app. It then clears
 * the startup log, so each assertion sees only the touches under test.
 */
package com.sellevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * While the engine plays a video, touch downs and ups are kept from it; moves pass.
 */
public class SellevioVideoTest extends SellevioAppTest {
	/**
	 * The only path with media info registered; "/sdcard/missing.mp4" has none.
	 */
	private static final String VIDEO = "/sdcard/intro.mp4";

	@Before
	public void startWithVideo() {
		// The MediaInfo has a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		engine();
	}

	@Test
	public void playingVideoKeepsTouchesFromTheEngineUntilStopped() {
		m_activity.m_video.PlayVideo(VIDEO);
		assertTrue(m_activity.m_video.TouchEvent());
		touchDownMoveUp();
		// While the video plays, only the move is logged (action 2); the down and up are not.
		assertEquals(Collections.singletonList("touch 2 0 5 6"), engine());
		m_activity.m_video.StopVideo();
		touchDownMoveUp();
		// After StopVideo, the down and up are logged. The move is not, because its position is
		// the same as the down's.
		assertEquals(Arrays.asList("touch 0 0 5 6", "touch 1 0 5 6"), engine());
	}

	@Test
	public void touchesReachTheEngineOnceTheVideoCompletes() {
		m_activity.m_video.PlayVideo(VIDEO);
		// Advances the main looper by the video's 1000 ms. The video completes, and onCompletion
		// stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(m_activity.m_video.TouchEvent());
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		assertEquals(Collections.singletonList("touch 0 0 5 6"), engine());
	}

	@Test
	public void videoThatCannotBePlayedLeavesNothingPlaying() {
		// No media info is registered for this path; TouchEvent() false shows no player is left.
		m_activity.m_video.PlayVideo("/sdcard/missing.mp4");
		assertFalse(m_activity.m_video.TouchEvent());
	}

	private void touchDownMoveUp() {
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 6, 0));
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
	}
}
