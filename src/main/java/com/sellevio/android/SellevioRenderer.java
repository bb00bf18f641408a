/*
 * Drives a native engine from GLSurfaceView's render thread. The first surface size starts the
 * native application, later sizes update its resolution, and each drawn frame runs one native
 * step. Pause requests are queued onto the GL thread; if one arrives before start, it is held and
 * applied at the start of the first frame. When a frame step returns false, the activity is
 * finished on the UI thread. Touch, key and accelerometer input go straight to native calls, so
 * callers must invoke them on the GL thread.
 */
package com.sellevio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SellevioRenderer implements GLSurfaceView.Renderer {
	static {
		// Loads the native library when the class is initialised, before any native method below
		// can be called.
		System.loadLibrary("sellevio");
	}
	
	public SellevioRenderer(Context context) {
		m_started 			= false;
		m_application_closed = false;
		m_has_pending_pause = false;
		m_system_paused 	= false;
		m_apk_path 			= null;
		
		//Retrieve absolute path of installed APK
		PackageManager packMgmr = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packMgmr.getApplicationInfo(context.getPackageName(), 0);
			m_apk_path = appInfo.sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Without the APK path the native side has no assets, so construction fails and the
			// view that builds this renderer fails with it.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}		
		
		m_save_path = context.getFilesDir().getAbsolutePath();
		m_temp_path = context.getCacheDir().getAbsolutePath();
		m_cpt_frame = 0;
		
		// The context must be an SellevioActivity; any other context throws ClassCastException
		// here.
		m_activity = (SellevioActivity)context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A second surface creation after start means the GL context, and with it every GL
		// resource, was lost; the first creation does nothing.
		if (m_started) {
			Log.d("Sellevio", "SellevioGraphicDeviceLost");
			SellevioGraphicDeviceLost();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Only the first size change starts the application. Every later change, including one
		// that comes after CloseApplication, goes to SellevioUpdateResolution.
		if (!m_started && !m_application_closed) {
			Log.d("Sellevio", String.format("SellevioInitApplication %d %d", w, h));
			m_started = true;
			SellevioInitApplication(w, h, m_apk_path, m_save_path, m_temp_path, m_activity.HasAccelerometer());
		}
		else {
			Log.d("Sellevio", String.format("SellevioUpdateResolution %d %d", w, h));
			SellevioUpdateResolution(w, h);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (m_started) {
			// Applies the pause held by onPause before the first frame runs, so the native side
			// begins in the requested state.
			if (m_has_pending_pause) {
				Log.d("Sellevio", "onPause in Frame " + (m_pending_pause_state ? "true" : "false"));
				m_has_pending_pause = false;
				SellevioPauseApplication(m_pending_pause_state);
			}
			if (!SellevioRunApplication()) {
				// finish must run on the UI thread, so the request is posted there from the GL
				// thread.
				SellevioActivity.s_activity.runOnUiThread(new Runnable() {
				    public void run() {
				    	m_activity.finish();
				    }
				});
			}
		}
	}
	
	boolean m_pending_pause_state;
	boolean m_started;
	boolean m_application_closed;
	boolean m_has_pending_pause;
	boolean m_system_paused;
	String 	m_apk_path;
	String	m_save_path;
	String 	m_temp_path;
	int m_cpt_frame;
	SellevioActivity  m_activity;
	
	public void onPause(final boolean paused) {
		// Queued so that m_started and the pending fields are only read and written on the GL
		// thread. Before start, a later call overwrites an earlier one, so only the last state is
		// applied.
		m_activity.m_gl_view.queueEvent(new Runnable() {
			public void run() {
				if (m_started) {
					Log.d("Sellevio", "onPause " + (paused ? "true" : "false"));
					SellevioPauseApplication(paused);
				}
				else {
					// Apply the pause state once the application has started
					m_pending_pause_state = paused;
					m_has_pending_pause = true;
				}
			}
		});
	}
	
	public void onTouchEvent(int sellevio_action, int index, int x, int y) {
		SellevioAddTouchEvent(sellevio_action, index, x, y);
	}
	
	public void onKeyDown(int keyCode) {
		// The action value is 1 for a key press and 0 for a release.
		SellevioAddKeyEvent(1, keyCode);
	}
	
	public void onKeyUp(int keyCode) {
		SellevioAddKeyEvent(0, keyCode);
	}
	
	public void CloseApplication() {
	  	// The guard makes repeated calls close the native application only once. m_activity is
	  	// cleared on every call.
	  	if (!m_application_closed) {
			Log.d("Sellevio", "CloseApplication");
			m_started = false;
			m_application_closed = true;
			SellevioCloseApplication();
		}
	      m_activity = null;

	}
	
	public void SetAccelerometerValues(float[] values) {
		// Expects at least three values, passed on as x, y and z.
		SellevioSetAccelerometerValues(values[0], values[1], values[2]);
	}
	
	private static native void SellevioInitApplication(int width, int height, String apk_path, String save_path, String temp_path, boolean has_accelerometer);
	private static native void SellevioUpdateResolution(int width, int height);
	private static native void SellevioSetAccelerometerValues(float x, float y, float z);
	private static native void SellevioPauseApplication(boolean paused);
	private static native boolean SellevioRunApplication();
	private static native void SellevioCloseApplication();
	private static native void SellevioAddTouchEvent(int action, int index, int x, int y);
	private static native void SellevioAddKeyEvent(int action, int keyCode);
	private static native void SellevioGraphicDeviceLost();
	
	native public static void SellevioPurchaseNotification(int id, String product_id);
	native public static void SellevioRestoreNotification(int id);
	native public static String SellevioSendMessage(int type, int id, Object[] args);
	native public static void SellevioPostMessage(int type, int id, Object[] args);
}
