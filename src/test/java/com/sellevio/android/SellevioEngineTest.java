package com.sellevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's input and lifecycle as they reach the engine through SellevioView and SellevioRenderer.
 */
public class SellevioEngineTest extends SellevioAppTest {
	@Test
	public void newSurfaceAfterStartLosesTheDevice() throws Exception {
		start();
		surface(320, 240);
		// The first surface after start gives one init line with its size. It reports false for
		// the accelerometer because this test adds no sensor.
		assertEquals(Collections.singletonList(initLine(320, 240, false)), engine());
		// A second surface of the same size gives "device lost" and then "resolution", not a
		// second init.
		surface(320, 240);
		assertEquals(Arrays.asList("device lost", "resolution 320 240"), engine());
	}

	@Test
	public void pauseIsHeldUntilTheFirstFrameThenSentAsItComesAndDestroyClosesAfterALongFrame() throws Exception {
		start();
		// The pause comes before any surface or frame, so the engine has nothing to receive it
		// yet.
		m_controller.pause();
		surface(320, 240);
		// Drops the init line, so the next assertion sees only what the first frame brings.
		engine();
		frame();
		// The held pause is sent on the first frame, just before "run 1".
		assertEquals(Arrays.asList("pause true", "run 1 playing"), engine());
		m_controller.resume();
		m_controller.pause();
		// An empty task on the GL thread waits until the resume and pause queued before it have
		// run.
		onGlThread(() -> {});
		assertEquals(Arrays.asList("pause false", "pause true"), engine());
		// Parks the GL thread for 0.3 seconds, so destroy comes while this task still runs;
		// "close" is still logged.
		m_view.queueEvent(() -> LockSupport.parkNanos(300_000_000L)); // a long frame, still running at destroy
		m_controller.stop().destroy();
		assertEquals(Collections.singletonList("close"), engine());
	}

	@Test
	public void touchesReachTheEngineWithPointerIdsAndMovesOnlyWhenChanged() throws Exception {
		start();
		engine();
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		// The pointer index 1 is shifted into the action, so the pointer going down is the second
		// one, id 1. It is logged with action 0, like a first down.
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 30, 40));
		// Ids 0 and 1 are logged as moves (action 2). Id 2 never went down and is not logged.
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 20, 1, 30, 40, 2, 50, 60));
		// Only id 1 is logged, with its y changed from 40 to 41, though id 2 moved too.
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 20, 1, 30, 41, 2, 51, 60));
		// Nothing has changed since the last move, so this event logs nothing.
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 20, 1, 30, 41));
		// With no index bits, the pointer going up is index 0, id 0. It is logged with action 1 at
		// its last position.
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 11, 20, 1, 30, 41));
		m_view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 30, 41));
		assertEquals(Arrays.asList("touch 0 0 10 20", "touch 0 1 30 40", "touch 2 0 11 20", "touch 2 1 30 40",
				"touch 2 1 30 41", "touch 1 0 11 20", "touch 1 1 30 41"), engine());
	}

	@Test
	public void everyKeyReachesTheEngineAndOnlyBackIsConsumed() throws Exception {
		start();
		engine();
		// Back is the only key consumed on key down. Its key up and both events of KEYCODE_A
		// return false.
		assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(m_activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(m_activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(m_activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// Keys reach the engine through the GL thread's queue, so the test waits for it. The lines
		// read "key <1 down, 0 up> <keycode>".
		onGlThread(() -> {});
		assertEquals(Arrays.asList("key 1 4", "key 0 4", "key 1 29", "key 0 29"), engine());
	}

	@Test
	public void accelerometerIsAnnouncedAtInitItsValuesReachTheEngineAndItIsReleasedAtDestroy() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before start(), so init reports true.
		shadowOf(sensors).addSensor(accelerometer);
		start();
		surface(320, 240);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 3}).build());
		onGlThread(() -> {});
		// The engine receives the sensor values formatted with two decimals.
		assertEquals(Arrays.asList(initLine(320, 240, true), "accelerometer 1.00 2.00 3.00"), engine());
		m_controller.pause().stop().destroy();
		// After destroy, the activity is no longer registered as a sensor listener.
		assertFalse(shadowOf(sensors).hasListener(m_activity));
	}

	/** A touch event with the given action, then id, x and y of each pointer. */
	private static MotionEvent touch(int action, int... pointers) {
		// Pointers come as id, x, y triples. The count is the length divided by three, so any
		// leftover values are ignored.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// Both times are 0, and the event has count pointers, with precision 1 and every other
		// field 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
