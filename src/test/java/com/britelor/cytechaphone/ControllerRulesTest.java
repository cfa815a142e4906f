package com.britelor.cytechaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.britelor.cytechaphone.data.Configuration;
import com.britelor.cytechaphone.data.HomeControlAppliance;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest extends PanelTestSupport {

	/** Everything the controller tells the screens, as "NAME p1 p2". */
	static List<String> listen() {
		List<String> told = new ArrayList<>();
		comms().addActivity((msg, p1, p2) -> told.add(msg + " " + p1 + " " + p2));
		return told;
	}

	@Test
	public void messageSplitAcrossReadsIsStillOneMessage() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			Configuration cfg = panelProfile("Home", true, CODE);
			cfg.setLanPort(String.valueOf(peer.getLocalPort()));
			saveLoginProfile(cfg);
			LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
			Socket s = peer.accept();
			waitFor("connected", () -> login.buttonLogin.isEnabled());
			login.buttonLogin.performClick();
			InputStream in = s.getInputStream();
			byte[] li = new byte[8];
			for (int n = 0; n < li.length; ) n += in.read(li, n, li.length - n);
			assertEquals("\u0003LI1234\r", new String(li, "ISO-8859-1"));
			OutputStream out = s.getOutputStream();
			out.write("junk\u0003L".getBytes("ISO-8859-1"));
			out.flush();
			Thread.sleep(100);
			out.write("U0".getBytes("ISO-8859-1"));
			out.flush();
			Thread.sleep(100);
			out.write("1\r".getBytes("ISO-8859-1"));
			out.flush();
			waitForStarted(login, ControlCenterEngk.class);
			s.close();
		}
	}

	@Test
	public void unknownHostIsReportedOnTheLoginScreen() {
		Configuration cfg = panelProfile("Home", true, "");
		cfg.setLanIP("nosuchhost.invalid");
		saveClassicProfile(cfg);
		CytechAPhoneActivity login = Robolectric.buildActivity(CytechAPhoneActivity.class).setup().get();
		TextView status = login.findViewById(R.id.connectionstatus);
		waitFor("unknown host", () -> status.getText().toString().equals("Unknown Host"));
		assertEquals("Unknown Host", shadowOf(latestDialog()).getTitle().toString());
		assertFalse(login.findViewById(R.id.btSend).isEnabled());
		assertFalse(comms().connectionOpen);
	}

	@Test
	public void linkRules() {
		comms().main = (ComfortApp) app();
		comms().initWithWebAndLocal("127.0.0.1:" + panel.getPort(), "", true);
		List<String> told = listen();
		assertTrue(comms().open());
		waitFor("connected", () -> comms().connectionOpen);

		// a logout's LU00 is no refused login: the link stays
		comms().login(CODE);
		waitFor("online", () -> told.contains("Online TRUE "));
		comms().logout(false);
		waitFor("logged out", () -> panel.received().contains("LI"));
		idle();
		assertFalse(comms().isLoggedIn());
		assertTrue(comms().connectionOpen);
		assertFalse(told.stream().anyMatch(t -> t.startsWith("ALERT")));

		// dropped while not logged in: no Online FALSE, only the alert
		panel.dropLink();
		waitFor("closed", () -> told.contains("ALERT Connection Closed The connection to your COMFORT was closed."));
		assertFalse(told.contains("Online FALSE "));
		assertFalse(comms().connectionOpen);

		// nothing to open without an address
		comms().initWithWebAndLocal(null, null, true);
		assertFalse(comms().open());
	}

	@Test
	public void reportRules() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		CommunicationsController c = comms();
		c.closeConnection(); // the reports below come from the test alone
		idle();
		List<String> told = listen();

		// modes, delays and LEDs (alarm, ready, trouble, armed)
		c.handleMessage("MD02");
		c.handleMessage("EX0210");
		assertEquals(16, c.db_exit_timeout_value);
		idle();
		assertTrue(told.contains("LED 00010003 "));
		c.handleMessage("EX0105");
		assertEquals(5, c.db_entry_timeout_value);
		c.handleMessage("AM0103");
		c.handleMessage("MD00");
		idle();
		assertEquals(-1, c.db_exit_timeout_value);
		assertEquals(-1, c.db_entry_timeout_value);
		assertEquals("", c.db_AlarmString);
		assertEquals(0, c.db_AlarmVisible);
		assertTrue(told.contains("STOP_TIMER  "));

		// zones: Z? bits, bypass, open zones
		c.handleMessage("Z?0500");
		assertEquals("ON", c.getZones().get(0).getState());
		assertEquals("OFF", c.getZones().get(1).getState());
		assertEquals("ON", c.getZones().get(2).getState());
		c.handleMessage("BY0401");
		assertEquals("BYPASS", c.getZones().get(3).getState());
		c.handleMessage("ER02");
		c.handleMessage("ER02");
		assertEquals(1, c.openZonesList.size());
		assertEquals("Back Door", c.openZonesList.get(0));
		c.handleMessage("ER00");
		assertTrue(c.openZonesList.isEmpty());
		// ready follows the zones open now, not the arming's list
		assertEquals(0, c.LED[1]);
		c.handleMessage("IP0100");
		c.handleMessage("I?0300");
		assertEquals(1, c.LED[1]);

		// alarm names: detector alarms name a zone, non-detector ones a user
		c.am_alarmStuff.clear();
		c.handleMessage("AM0102");
		c.handleMessage("AM0202");
		c.handleMessage("AM010C");
		assertEquals("Zone 12", c.am_alarmStuff.get(0).getTrouble());
		assertEquals("Duress", c.am_alarmStuff.get(1).getAlarm());
		assertEquals("Guest", c.am_alarmStuff.get(1).getTrouble());
		assertEquals("Back Door", c.am_alarmStuff.get(2).getTrouble());
		c.handleMessage("AM1D01");
		assertEquals("New message", c.ta_InternalMsgDetailLabelText);

		// a? summary: state, trouble bits and the ids they name
		told.clear();
		c.handleMessage("a?0103070001030000" + "00");
		idle();
		assertEquals("Mains power failure", c.ta_ACFailureDetailLabelText);
		assertEquals("Low battery 1", c.ta_BatteryDetailLabelText);
		assertEquals("Trouble at Lounge", c.ta_ZoneTroubleDetailLabelText);
		assertEquals("Clear", c.ta_CommsDetailLabelText);
		assertEquals(3, c.LED[0]);
		assertEquals(1, c.LED[2]);
		assertTrue(told.contains("SET_TROUBLE 07 "));
		assertTrue(told.stream().anyMatch(t -> t.startsWith("ZONE_TROUBLE")));
		told.clear();
		c.handleMessage("a?0001070001030000" + "00");
		c.handleMessage("a?000000000000000000");
		idle();
		assertEquals(1, told.stream().filter(t -> t.startsWith("ZONE_TROUBLE")).count());
		assertTrue(told.contains("CLEAR_TROUBLE 00 "));
		assertEquals("Clear", c.ta_ZoneTroubleDetailLabelText);
		assertEquals(0, c.LED[0]);

		// outputs reach only the appliances whose feedback query names them
		HomeControlAppliance porch = c.getHomeControlGroups().get(0).getHomeControlAppliances().get(0);
		HomeControlAppliance garden = c.getHomeControlGroups().get(0).getHomeControlAppliances().get(1);
		porch.zeroReply();
		garden.zeroReply();
		c.handleMessage("O?0101");
		c.handleMessage("OP0205");
		assertEquals("ON", porch.getState());
		assertEquals("5", garden.getState());
		assertFalse(porch.notGotReply());
		c.handleMessage("OP0300");
		assertEquals("5", garden.getState());
		center.finish();
	}
}
