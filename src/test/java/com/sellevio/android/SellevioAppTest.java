package com.sellevio.android;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.garsazo.bbqpremium.SellevioActivityStartup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and plays the part of the GL thread's surface, which
 * GLSurfaceView never gets here. Every test runs on this one configuration, so that the engine
 * library loads once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SellevioAppTest {
	protected ActivityController<SellevioActivityStartup> m_controller;
	protected SellevioActivity m_activity;
	protected SellevioView m_view;
	protected SellevioRenderer m_renderer;

	/** Creates, starts and resumes the app. */
	protected void start() {
		m_controller = Robolectric.buildActivity(SellevioActivityStartup.class).setup();
		m_activity = m_controller.get();
		m_view = m_activity.m_gl_view;
		m_renderer = m_view.m_renderer;
	}

	/** Runs r on the view's GL thread and waits until it and all queued before it have run. */
	protected void onGlThread(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		m_view.queueEvent(r);
		m_view.queueEvent(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	protected void surface(int width, int height) throws InterruptedException {
		onGlThread(() -> {
			m_renderer.onSurfaceCreated(null, null);
			m_renderer.onSurfaceChanged(null, width, height);
		});
	}

	protected void frame() throws InterruptedException {
		onGlThread(() -> m_renderer.onDrawFrame(null));
	}

	/** The engine stand-in's calls so far, and forgets them. */
	protected List<String> engine() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if ("SellevioEngine".equals(item.tag)) {
				calls.add(item.msg);
			}
		}
		ShadowLog.clear();
		return calls;
	}

	protected String initLine(int width, int height, boolean accelerometer) {
		return String.format("init %d %d %s %s %s %b", width, height, m_activity.getApplicationInfo().sourceDir,
				m_activity.getFilesDir().getAbsolutePath(), m_activity.getCacheDir().getAbsolutePath(), accelerometer);
	}
}
