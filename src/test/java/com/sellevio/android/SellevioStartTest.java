package com.sellevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, as README runs it: the activity's lifecycle as Android drives it, a GL surface,
 * some frames and input, and Back, which ends the game; the app's and the engine's log is printed.
 */
public class SellevioStartTest extends SellevioAppTest {
	@Test
	public void startPlaysAndEndsOnBack() throws Exception {
		ShadowLog.stream = System.out;
		start();
		surface(800, 480);
		onGlThread(() -> m_renderer.onSurfaceChanged(null, 480, 800));
		frame();
		frame();
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		frame();
		assertFalse(m_activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_activity.isFinishing());
		System.out.println("activity finishing: " + m_activity.isFinishing());
		m_controller.pause().stop().destroy();
		assertEquals(Arrays.asList(initLine(800, 480, false), "resolution 480 800", "pause false", "run 1 playing",
				"run 2 playing", "touch 0 0 100 200", "key 1 82", "key 1 4", "run 3 over", "pause true", "close"), engine());
		ShadowLog.stream = null;
	}
}
