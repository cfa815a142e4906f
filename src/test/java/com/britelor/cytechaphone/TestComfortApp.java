package com.britelor.cytechaphone;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The app as the tests' host runs it: the host's media player knows every sound. */
public class TestComfortApp extends ComfortApp {
	@Override
	public void onCreate() {
		// Set before super.onCreate() so sounds prepared at start-up find it; each lasts 100 ms
		// and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		super.onCreate();
	}
}
