package com.sellevio.android;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;

/**
 * The video surface under the GL view. The engine plays videos on it through JNI; while one plays,
 * touch downs and ups are kept from the engine.
 */
public class SellevioVideo implements MediaPlayer.OnCompletionListener {
	public SellevioVideo() {
		// s_activity is set in onCreate before the video is built.
		m_surface_view = new SurfaceView(SellevioActivity.s_activity);
	}
	
	public void PlayVideo(String path) {
		StopVideo();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setDisplay(m_surface_view.getHolder());
			player.setOnCompletionListener(this);
			player.prepare();
			player.start();
			m_player = player;
		} catch (Exception e) {
			// A video that cannot be played is skipped; nothing is left playing.
			Log.d("Sellevio", String.format("Error playing video %s (%s)", path, e.getMessage()));
			player.release();
		}
	}
	
	/**
	 * True while a video plays.
	 */
	public boolean TouchEvent() {
		return m_player != null;
	}
	
	public void StopVideo() {
		if (m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		StopVideo();
	}
	
	public SurfaceView m_surface_view;
	// Set by the engine's thread and read on the UI thread.
	volatile MediaPlayer m_player = null;
}
