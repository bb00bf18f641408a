package com.sellevio.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;

/**
 * GL view that forwards input to a SellevioRenderer on the render thread. It asks for an OpenGL ES
 * 2 context with 8-bit RGBA, a 16-bit depth buffer and a translucent surface, so the video layer
 * beneath can show through. Touch moves for pointer ids 0 and 1 are sent only when a position
 * changes. Down and up events are forwarded only when the video does not take the touch. Key,
 * accelerometer and close requests are wrapped in runnables and queued to the GL thread, and
 * closing blocks the caller until the renderer has shut down.
 */
class SellevioView extends GLSurfaceView {
	public static final int SELLEVIO_TOUCH_DOWN = 0;
	public static final int SELLEVIO_TOUCH_UP = 1;
	public static final int SELLEVIO_TOUCH_MOVE = 2;
	
	public static final int MAX_NB_POINTERS = 2;
	/**
	 * Last reported position of each tracked pointer id.
	 */
	int[] m_position_x = new int[MAX_NB_POINTERS];
	int[] m_position_y = new int[MAX_NB_POINTERS];
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SellevioView(Context context) {
		super(context);
		for (int i = 0; i < MAX_NB_POINTERS; i++) {
			// The -1 sentinel makes the first move of each pointer get reported, unless it lands
			// exactly at (-1, -1).
			m_position_x[i] = -1;
			m_position_y[i] = -1;
		}
		
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		m_renderer = new SellevioRenderer(context);
		setRenderer(m_renderer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and above the GL context is kept across pauses when the device allows it,
			// so onSurfaceCreated does not signal a lost device.
			this.setPreserveEGLContextOnPause(true);
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			int num = event.getPointerCount();
			for (int i = 0; i < num; i++) {
				int pointer_id = event.getPointerId(i);
				// Pointer ids of 2 or more are ignored for moves. Down and up events below still
				// pass on any pointer id.
				if (pointer_id < MAX_NB_POINTERS) {
					int x = (int)event.getX(i);
					int y = (int)event.getY(i);
					// Only report pointers whose position changed
					if (x != m_position_x[pointer_id] || y != m_position_y[pointer_id]) {
						m_position_x[pointer_id] = x;
						m_position_y[pointer_id] = y;
						m_renderer.onTouchEvent(SELLEVIO_TOUCH_MOVE, pointer_id, x, y);
					}
				}
			}
		}
		// Do not handle touch events if the video is playing
		else if (!SellevioActivity.s_activity.m_video.TouchEvent()) {
			final int index = event.getActionIndex();
			final int pointer_id = event.getPointerId(index);
			int touch_action;
			switch(event.getActionMasked()) {
			case  MotionEvent.ACTION_DOWN:
			case  MotionEvent.ACTION_POINTER_DOWN:
				touch_action = SELLEVIO_TOUCH_DOWN;
				break;
			case  MotionEvent.ACTION_UP:
			case  MotionEvent.ACTION_POINTER_UP:
				touch_action = SELLEVIO_TOUCH_UP;
				break;
			default:
				// Actions other than down and up, such as cancel, are reported as unhandled. Every
				// other path returns true, including when the video took the touch.
				return false;
			}
			m_renderer.onTouchEvent(touch_action, pointer_id, (int)event.getX(index), (int)event.getY(index));
		}
		
		return true;
	}

	public boolean KeyDown(final int keyCode, KeyEvent event)
	{
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.onKeyDown(keyCode);
			}
		});
		// Every key is forwarded, but only Back is reported as consumed, so the activity skips
		// default handling just for Back.
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
	
	public boolean KeyUp(final int keyCode, KeyEvent event)
	{
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.onKeyUp(keyCode);
			}
		});
		return false;
	}

	public void CloseApplication() {
		// Queued behind any pending input events, so those reach the renderer before the close.
		// Waits until it has run: the GL thread drops what is still queued once the view leaves
		// the window, right after the activity's onDestroy.
		final CountDownLatch closed = new CountDownLatch(1);
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.CloseApplication();
				m_renderer = null;
				closed.countDown();
			}
		});
		try {
			closed.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns without waiting any longer for the close.
			Thread.currentThread().interrupt();
		}
	}

	// Called from the sensor listener
	public void SetAccelerometerValues(final float[] values) {
		// The same array reference is handed to the queued runnable and read later on the GL
		// thread.
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.SetAccelerometerValues(values);
			}
		});
	}
	
	public SellevioRenderer GetRenderer() {
		// Returns null once the close runnable has run on the GL thread.
		return m_renderer;
	}
	
	public void RunOnRendererThread(Runnable r) {
		// Queued runnables run on the GL thread, where native calls are expected.
		queueEvent(r);
	}

	SellevioRenderer m_renderer;
}
