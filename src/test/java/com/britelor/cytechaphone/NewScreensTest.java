package com.britelor.cytechaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest extends PanelTestSupport {

	@Test
	public void e1_startsWithSavedProfileAndConnects() {
		saveLoginProfile(panelProfile("Home", true, ""));
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		waitFor("connected", () -> login.buttonLogin.isEnabled());
		assertEquals("Connected using profile: Home @ Local",
				((TextView) login.findViewById(R.id.tv_connectUsingProfile)).getText().toString());
		assertEquals("Connected", login.textViewConnStatus.getText().toString());
	}

	@Test
	public void e1_portWithNothingListeningShowsUnableToConnect() throws Exception {
		int deadPort;
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		com.britelor.cytechaphone.data.Configuration cfg = panelProfile("Home", true, "");
		cfg.setLanPort(String.valueOf(deadPort));
		saveLoginProfile(cfg);
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		assertTrue(!login.buttonLogin.isEnabled());
	}
}
