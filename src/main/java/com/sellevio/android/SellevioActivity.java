/*
 * Hosts the app's screen: a video surface with a GL view layered over it, and a static reference
 * to itself that other classes use to reach the activity. onCreate publishes that reference,
 * registers for accelerometer readings and builds the video surface and then the GL view.
 * Lifecycle, key and sensor callbacks are forwarded to the GL view and its renderer. onDestroy
 * closes the native application and waits for it before stopping the video and unregistering the
 * sensor. An optional extension class is found by reflection, and its static onStart and onStop
 * are called when it is present.
 */
package com.sellevio.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.List;

public class SellevioActivity extends Activity implements SensorEventListener {
	// Static access to the activity from other threads
	public static SellevioActivity s_activity = null;
	
	private Class<?> 		m_apk_downloader_class	= null;
	private SensorManager	m_sensor_manager;
	private boolean			m_has_accelerometer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any view is built, because SellevioJavaInterface and the renderer reach the
		// activity through this field.
		s_activity = this;
		
		// Uptime in milliseconds at creation; it does not include time the device spent in deep
		// sleep.
		m_start_time = SystemClock.uptimeMillis();
		
		m_sensor_manager = (SensorManager)getSystemService(SENSOR_SERVICE);
		List<Sensor> accelerometers = m_sensor_manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Kept so that the renderer can pass it to native initialisation through HasAccelerometer.
		m_has_accelerometer = !accelerometers.isEmpty();
		if (m_has_accelerometer) {
			// Readings arrive in onSensorChanged on the main thread and are queued to the GL
			// thread from there.
			m_sensor_manager.registerListener(this,	m_sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// The video surface becomes the content first, so the GL view group added by
		// addContentView below is stacked on top of it.
		if(m_video==null)
		{
			m_video = new SellevioVideo();
			setContentView(m_video.m_surface_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    }
		
		if(m_gl_view==null)
		{
			m_view_group = new RelativeLayout(this);
			m_gl_view = new SellevioView(this);
			m_view_group.addView(m_gl_view);
			addContentView(m_view_group, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Draw the GL view above the video surface
			m_gl_view.setZOrderMediaOverlay(true);
		}
		
		// check if we can find the downloader class
		try {
			m_apk_downloader_class = Class.forName("com.sellevio.android.SellevioAPKExtension");
			// Creating an instance checks that the class exists and can be built. Any failure,
			// such as a missing class or no public no-argument constructor, leaves the field null,
			// and the start and stop hooks are then skipped.
			m_apk_downloader_class.newInstance();
		} catch (Exception e) {
			m_apk_downloader_class = null;
		}
	}

	@Override
	protected void onStart() {
		Log.d("Sellevio", "onStart");
		
		if (null != m_apk_downloader_class) {
			try {
				// Looks up a public static no-argument method by name and invokes it with a null
				// receiver. Every exception is ignored, so a missing method is silent.
				Method on_start_md = m_apk_downloader_class.getMethod("onStart"); 
				on_start_md.invoke(null); }
			catch (Exception e) {}
		}
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.d("Sellevio", "onStop");
		
		if (null != m_apk_downloader_class) {
			try {
				Method on_stop_md = m_apk_downloader_class.getMethod("onStop"); 
				on_stop_md.invoke(null); }
			catch (Exception e) {}
		}
		
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		Log.d("Sellevio", "onPause");
		super.onPause();
		// The renderer's pause is queued before the view pauses its GL thread. onResume does the
		// opposite: the view resumes first and then the unpause is queued.
		m_gl_view.m_renderer.onPause(true);
		m_gl_view.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d("Sellevio", "onResume");
		super.onResume();
		m_gl_view.onResume();
		m_gl_view.m_renderer.onPause(false);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("Sellevio", "onDestroy");
		// Closes the native side first, blocking until the GL thread has run the close, and only
		// then stops the video.
		if (null != m_gl_view) {
			m_gl_view.CloseApplication();
			m_gl_view = null;
		}
		if (null != m_video) {
			m_video.StopVideo();
			m_video = null;
		}
        m_view_group = null;
        if(null != m_sensor_manager)
        {
        	// Removes this listener from every sensor, so no further readings reach the released
        	// view.
        	m_sensor_manager.unregisterListener(this);
        	m_sensor_manager = null;
        }
        m_apk_downloader_class = null;
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls back to default handling when the view is gone or does not consume the key;
        // SellevioView consumes only Back.
        if(null == m_gl_view || !m_gl_view.KeyDown(keyCode, event))
              return super.onKeyDown(keyCode, event);
        return true;
      }
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
          // The view's KeyUp always returns false, so the default key-up handling also runs for
          // every key.
          if(null == m_gl_view || !m_gl_view.KeyUp(keyCode, event))
                return super.onKeyUp(keyCode, event);
          return true;
        }
        /**
         * Left empty so the default handler never finishes the activity on Back. Back still
         * reaches the native side through onKeyDown.
         */
        @Override public void onBackPressed()
        {
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        	super.onActivityResult(requestCode, resultCode, data);
        }
	
	public long m_start_time;
	public SellevioView 	m_gl_view 		= null;
	public RelativeLayout  m_view_group	= null;
	public SellevioVideo  m_video 			= null;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Checks the sensor type because the callback is shared by every sensor registered with
		// this listener.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if(null != m_gl_view) {
				m_gl_view.SetAccelerometerValues(event.values);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	/**
	 * Read by the renderer when it starts the native application.
	 */
	public boolean HasAccelerometer() { return m_has_accelerometer; }
}
