/*
 * Robolectric tests that drive the classic screens against the simulated panel and connection
 * supplied by PanelTestSupport. Robolectric does not start the next activity itself. Each test
 * therefore reads the started intent from the shadow, builds that activity from it, and passes
 * results back with receiveResult. What the app sends is checked in the panel's received() log.
 * Changes that arrive from the connection are awaited with waitFor, and idle() runs queued work.
 * The helpers near each test read LED images, the alarm line, backgrounds, or run swipes and held
 * alerts.
 */
package com.britelor.cytechaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.britelor.cytechaphone.data.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassicScreensTest extends PanelTestSupport {

	@Test
	public void c1_firstStartPicksAProfileThenLogsIn() {
		// setup() runs create, start and resume. At first start the login screen asks the profile
		// list for a result before it shows its send button, which is why btSend is not yet in the
		// layout.
		CytechAPhoneActivity login = Robolectric.buildActivity(CytechAPhoneActivity.class).setup().get();
		Intent toList = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ConfigurationListActivity.class.getName(), toList.getComponent().getClassName());
		assertNull(login.findViewById(R.id.btSend));

		// Imitates the profile list's reply: intent_source names the list and current_cfg carries
		// the chosen profile.
		Intent picked = new Intent().putExtra("intent_source", ConfigurationListActivity.class.getName())
				.putExtra("current_cfg", panelProfile("Home", true, ""));
		// The reply uses result code 42, the same code the list itself sets when a profile is
		// picked.
		shadowOf(login).receiveResult(toList, 42, picked);
		assertEquals("Home", ((TextView) login.findViewById(R.id.connectedname)).getText().toString());
		logIn(login);
		// The login is checked in the panel log as LI followed by the code.
		assertTrue(panel.received().contains("LI" + CODE));

		// The connection button goes back to the profile list, again for a result.
		login.findViewById(R.id.btconnection).performClick();
		assertEquals(ConfigurationListActivity.class.getName(),
				shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void c1_emptyAccessFileLeavesTheListsEmpty() throws Exception {
		// Opening and closing the file leaves a zero-byte access file; the dashboard must still
		// come up, with an empty zone list.
		app().openFileOutput("empty.json", 0).close();
		Configuration cfg = panelProfile("Home", true, "");
		cfg.setAccessFilename("empty.json");
		loggedInDashboard(cfg);
		assertTrue(comms().getZones().isEmpty());
	}

	@Test
	public void c2_profileListAddsEditsAndPicks() throws Exception {
		NewScreensTest.writeCfgJson(panelProfile("Home", true, ""));
		ConfigurationListActivity list = Robolectric.buildActivity(ConfigurationListActivity.class).setup().get();
		ListView profiles = list.findViewById(R.id.lv_cfg_list);
		assertEquals(1, profiles.getAdapter().getCount());

		// Adding a profile opens the detail screen with action "add".
		list.findViewById(R.id.bt_cfg_add).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("add", toAdd.getStringExtra("action"));
		ConfigurationDetailActivity detail = Robolectric.buildActivity(ConfigurationDetailActivity.class, toAdd).setup().get();
		((EditText) detail.findViewById(R.id.cfg_name)).setText("Cottage");
		((EditText) detail.findViewById(R.id.cfg_comfort_lan_ip)).setText("127.0.0.1");
		// Saving returns 42, and its result intent is fed back to the list by hand.
		detail.findViewById(R.id.cfg_btn_add).performClick();
		assertEquals(42, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(toAdd, 42, shadowOf(detail).getResultIntent());
		assertEquals(2, profiles.getAdapter().getCount());
		assertEquals("Cottage", NewScreensTest.storedProfile(1).getString("NAME"));
		// The new profile is stored second, with ID 1.
		assertEquals(1, NewScreensTest.storedProfile(1).getInt("ID"));

		// A long click at position 1 opens that profile for editing, passing its position as
		// "pos".
		profiles.getOnItemLongClickListener().onItemLongClick(profiles, null, 1, 1);
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(1, toEdit.getIntExtra("pos", -1));
		detail = Robolectric.buildActivity(ConfigurationDetailActivity.class, toEdit).setup().get();
		assertEquals("Cottage", ((EditText) detail.findViewById(R.id.cfg_name)).getText().toString());
		((EditText) detail.findViewById(R.id.cfg_name)).setText("Cabin");
		detail.findViewById(R.id.cfg_btn_add).performClick();
		shadowOf(list).receiveResult(toEdit, 42, shadowOf(detail).getResultIntent());
		// Editing replaces the stored entry, so the count stays at 2 and only the name changes.
		assertEquals(2, profiles.getAdapter().getCount());
		assertEquals("Cabin", NewScreensTest.storedProfile(1).getString("NAME"));

		// A short click picks profile 0, and the list answers with code 42, its own class name and
		// the chosen profile.
		shadowOf(profiles).performItemClick(0);
		assertEquals(42, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(ConfigurationListActivity.class.getName(), result.getStringExtra("intent_source"));
		assertEquals("Home", ((Configuration) result.getSerializableExtra("current_cfg")).getName());
	}

	@Test
	public void c2_detailSavesCameraEditsAndFillsAShortCameraList() throws Exception {
		JSONObject stored = panelProfile("Home", true, "").getJSONObject();
		// Cuts the stored profile down to its first camera before writing cfg.json in the SETTINGS
		// / CFGS layout.
		stored.put("CAMERAS", new JSONArray().put(stored.getJSONArray("CAMERAS").get(0)));
		try (java.io.FileOutputStream out = app().openFileOutput("cfg.json", 0)) {
			out.write(new JSONObject().put("SETTINGS", new JSONObject().put("CFGS", new JSONArray().put(stored))).toString().getBytes());
		}
		ConfigurationListActivity list = Robolectric.buildActivity(ConfigurationListActivity.class).setup().get();
		ListView profiles = list.findViewById(R.id.lv_cfg_list);
		profiles.getOnItemLongClickListener().onItemLongClick(profiles, null, 0, 0);
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		ConfigurationDetailActivity detail = Robolectric.buildActivity(ConfigurationDetailActivity.class, toEdit).setup().get();
		View save = detail.findViewById(R.id.cfg_btn_add);
		((RadioButton) detail.findViewById(R.id.cfg_rbtn_cam4)).setChecked(true);
		assertEquals(View.INVISIBLE, save.getVisibility());
		((CheckBox) detail.findViewById(R.id.cfg_chkbx)).setChecked(true);
		assertEquals(View.VISIBLE, save.getVisibility());
		((EditText) detail.findViewById(R.id.cfg_cam_name)).setText("Gate");
		((RadioButton) detail.findViewById(R.id.cfg_rbtn_cam2)).setChecked(true);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		shadowOf(list).receiveResult(toEdit, 42, shadowOf(detail).getResultIntent());
		// The saved list now reaches a fourth entry, which holds the name typed while camera 4 was
		// selected.
		JSONObject camera4 = NewScreensTest.storedProfile(0).getJSONArray("CAMERAS").getJSONObject(3);
		assertEquals("Gate", camera4.getString("NAME"));
	}

	/**
	 * Gives the resource id that the LED's drawable was made from, so tests can compare it with
	 * R.drawable ids.
	 */
	static int ledImage(DashboardActivity d, int id) {
		return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String alarmLine(DashboardActivity d) {
		return ((TextView) d.findViewById(R.id.db_tv_alarm_msg)).getText().toString();
	}

	@Test
	public void c3_keypadModesLedsAndAlarmLineFollowThePanel() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		assertEquals("Home", ((TextView) d.findViewById(R.id.db_tv_sysname)).getText().toString());
		// LED images change only after panel reports arrive on the connection, so they are polled,
		// not read at once.
		waitFor("ready LED", () -> ledImage(d, R.id.imageLED1) == R.drawable.green_led);
		assertEquals(R.drawable.off, ledImage(d, R.id.imageLED2));

		// Each keypad press is sent as its own KD code.
		d.findViewById(R.id.db_btn_num7).performClick();
		d.findViewById(R.id.db_btn_hash).performClick();
		waitFor("keys", () -> panel.received().contains("KD07") && panel.received().contains("KD1A"));

		panel.alarm(0x09, 1);
		// The alarm line is expected to show this text once the panel reports the alarm.
		waitFor("alarm line", () -> alarmLine(d).equals("Alarm: Panic Owner"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.db_tv_alarm_msg).getVisibility());

		// Away sets mode 1 and sends a key code; the colour filter marks the away button as the
		// current mode, and night stays unfiltered.
		d.findViewById(R.id.db_btn_away).performClick();
		waitFor("away", () -> comms().securityMode == 1);
		assertTrue(panel.received().contains("KD0D"));
		assertNotNull(((ImageButton) d.findViewById(R.id.db_btn_away)).getColorFilter());
		assertNull(((ImageButton) d.findViewById(R.id.db_btn_night)).getColorFilter());
		waitFor("exit countdown", () -> alarmLine(d).startsWith("Please Exit ["));

		// Disconnecting asks for confirmation; OK finishes the dashboard and logs out.
		d.findViewById(R.id.db_btconnection).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(d.isFinishing());
		waitFor("logout sent", () -> panel.received().contains("LI"));
	}

	@Test
	public void c3_ledsAfterAForcedArmTheExitDelayAndADisarm() {
		// Zone 5 is open before login, so the ready LED starts off.
		panel.setZone(5, true);
		panel.setExitDelay(2);
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		waitFor("ready off", () -> ledImage(d, R.id.imageLED1) == R.drawable.off);
		// Away with a zone open first reports the open zone; the hash press then goes on to arm,
		// as the countdown shows.
		d.findViewById(R.id.db_btn_away).performClick();
		waitFor("open zone", () -> !comms().openZonesList.isEmpty());
		d.findViewById(R.id.db_btn_hash).performClick();
		waitFor("exit countdown", () -> alarmLine(d).startsWith("Please Exit ["));
		panel.setZone(5, false);
		// Ready comes back as soon as the zone closes, even during the exit countdown.
		waitFor("ready on once the zone closes", () -> ledImage(d, R.id.imageLED1) == R.drawable.green_led);

		// Armed shows as 1 once the exit delay ends, and LED 4 turns green.
		waitFor("armed steady after the exit delay", () -> comms().LED[3] == 1);
		assertEquals(R.drawable.green_led, ledImage(d, R.id.imageLED4));

		panel.alarm(0x09, 1);
		// An alarm while armed sets LED 0 to 2 or more, the flashing values.
		waitFor("alarm flashing", () -> comms().LED[0] >= 2);
		// The disarm command must clear both the alarm and armed LEDs and turn their images off.
		comms().sendCommand("m!00");
		waitFor("alarm and armed off after the disarm", () -> comms().LED[0] == 0 && comms().LED[3] == 0);
		assertEquals(R.drawable.off, ledImage(d, R.id.imageLED2));
		assertEquals(R.drawable.off, ledImage(d, R.id.imageLED4));
	}

	@Test
	public void c3_vacationLightsNoModeButtonWhileTheTickRuns() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", false, ""));
		// Mode 4 is set by a command rather than a button, because no mode button stands for it.
		comms().sendCommand("M!04" + CODE);
		waitFor("vacation", () -> comms().securityMode == 4);
		// Waiting 1.5 s of real time lets the dashboard's repeating tick run at least once; after
		// it, no mode button may be filtered.
		long afterATick = System.currentTimeMillis() + 1500;
		waitFor("a tick", () -> System.currentTimeMillis() > afterATick);
		for (int id : d.imageButtons) assertNull(((ImageButton) d.findViewById(id)).getColorFilter());
	}

	@Test
	public void c3_remoteModeButtonAsksThePassword() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", false, ""));
		// With this profile the night button asks for the code first; the code then follows M!02
		// in the panel log.
		d.findViewById(R.id.db_btn_night).performClick();
		answerPasscodeDialog(CODE);
		waitFor("night", () -> comms().securityMode == 2);
		assertTrue(panel.received().contains("M!02" + CODE));
	}

	@Test
	public void c4_monitorOpensZonesAlarmsTroubleAndInfo() {
		panel.setZone(5, true);
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		d.findViewById(R.id.db_btn_monitor).performClick();
		MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup().get();

		monitor.findViewById(R.id.mn_btn_zones).performClick();
		Intent toZones = shadowOf(monitor).getNextStartedActivityForResult().intent;
		ZoneActivity zones = Robolectric.buildActivity(ZoneActivity.class, toZones).setup().get();
		// The zone page's list has no id, so it is taken as the first child of the content view.
		ListView lv = (ListView) ((android.view.ViewGroup) zones.findViewById(android.R.id.content)).getChildAt(0);
		// Row 4 is zone 5, because rows count from 0.
		waitFor("garage open", () -> NewScreensTest.row(lv, 4, R.id.tv_zone_status).equals("On"));

		panel.setTrouble(1, true, 0);
		monitor.findViewById(R.id.mn_btn_trouble).performClick();
		TroubleActivity trouble = Robolectric.buildActivity(TroubleActivity.class,
				shadowOf(monitor).getNextStartedActivityForResult().intent).setup().get();
		// The trouble page should show low battery in red while the mains line stays Clear.
		TextView battery = trouble.findViewById(R.id.tp_low_battery);
		waitFor("low battery", () -> battery.getText().toString().startsWith("Low battery"));
		assertEquals(trouble.getResources().getColor(R.color.red), battery.getCurrentTextColor());
		assertEquals("Clear", ((TextView) trouble.findViewById(R.id.tp_ac_failure)).getText().toString());

		monitor.findViewById(R.id.mn_btn_alarms).performClick();
		AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class,
				shadowOf(monitor).getNextStartedActivityForResult().intent).setup().get();
		// The same trouble appears as the first row of the alarm page.
		assertEquals("Low battery", NewScreensTest.row(alarms.findViewById(R.id.alarm_list), 0, R.id.tv_alarm));

		monitor.findViewById(R.id.mn_btn_info).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
				shadowOf(monitor).getNextStartedActivityForResult().intent).setup().get();
		// The info page loads the bundled help page from the app's assets.
		assertEquals("file:///android_asset/helpdoc.htm",
				shadowOf((WebView) info.findViewById(R.id.info_cytech_web)).getLastLoadedUrl());
	}

	@Test
	public void c4_monitorPagesListenWhileStartedAndLeaveWhenClosed() {
		loggedInDashboard(panelProfile("Home", true, ""));
		// These pages are built with no intent, straight over the logged-in connection.
		ActivityController<ZoneActivity> zones = Robolectric.buildActivity(ZoneActivity.class).setup();
		ActivityController<AlarmActivity> alarms = Robolectric.buildActivity(AlarmActivity.class).setup();
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
		ActivityController<TroubleActivity> trouble = Robolectric.buildActivity(TroubleActivity.class).setup();
		// Alarms and info are stopped and then started again, so they must listen again after
		// restart; zones and trouble are destroyed.
		alarms.pause().stop().restart().start().resume();
		info.pause().stop().restart().start().resume();
		zones.pause().stop().destroy();
		trouble.pause().stop().destroy();

		// Dropping the link raises a LOGOUT alert on each page still started, and every shown
		// alert is confirmed.
		panel.dropLink();
		waitFor("logout on the alarms page", () -> latestDialog() != null && "LOGOUT".equals(shadowOf(latestDialog()).getTitle().toString()));
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing()) ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Pages still started finish with 69; destroyed ones keep the default 0, so they no longer
		// react once gone.
		assertEquals(69, shadowOf(alarms.get()).getResultCode());
		assertEquals(69, shadowOf(info.get()).getResultCode());
		assertEquals(0, shadowOf(zones.get()).getResultCode());
		assertEquals(0, shadowOf(trouble.get()).getResultCode());
	}

	@Test
	public void c4_linkLostOnAMonitorPageUnwindsToTheLoginScreen() {
		saveClassicProfile(panelProfile("Home", true, ""));
		ActivityController<CytechAPhoneActivity> loginController = Robolectric.buildActivity(CytechAPhoneActivity.class).setup();
		CytechAPhoneActivity login = loginController.get();
		Intent toDashboard = logIn(login);
		// Each lower screen is paused and stopped as a real launch would, so only the zone page is
		// in front when the link drops.
		loginController.pause().stop();
		ActivityController<DashboardActivity> dashboardController = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup();
		DashboardActivity d = dashboardController.get();
		// Z? in the panel log shows the dashboard's login has finished before the test moves on.
		waitFor("logged in", () -> panel.received().contains("Z?"));
		d.findViewById(R.id.db_btn_monitor).performClick();
		Intent toMonitor = shadowOf(d).getNextStartedActivityForResult().intent;
		dashboardController.pause().stop();
		ActivityController<MonitorActivity> monitorController = Robolectric.buildActivity(MonitorActivity.class, toMonitor).setup();
		MonitorActivity monitor = monitorController.get();
		monitor.findViewById(R.id.mn_btn_zones).performClick();
		Intent toZones = shadowOf(monitor).getNextStartedActivityForResult().intent;
		monitorController.pause().stop();
		ZoneActivity zones = Robolectric.buildActivity(ZoneActivity.class, toZones).setup().get();

		panel.dropLink();
		waitFor("logout alert", () -> latestDialog() != null && "LOGOUT".equals(shadowOf(latestDialog()).getTitle().toString()));
		assertEquals("Connection was lost. Please log in again.", shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The zone page ends with 69, and each screen below it that receives 69 ends with 69 too;
		// the dashboard also finishes.
		assertEquals(69, shadowOf(zones).getResultCode());
		shadowOf(monitor).receiveResult(toZones, 69, null);
		assertEquals(69, shadowOf(monitor).getResultCode());
		shadowOf(d).receiveResult(toMonitor, 69, null);
		assertEquals(69, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());

		// Once 69 reaches the login screen and it resumes, it must reconnect by itself, enable
		// send and show Connected.
		shadowOf(login).receiveResult(toDashboard, 69, null);
		loginController.restart().resume();
		waitFor("reconnected", () -> login.findViewById(R.id.btSend).isEnabled());
		assertEquals("Connected", ((TextView) login.findViewById(R.id.connectionstatus)).getText().toString());
	}

	@Test
	public void c5_homeControlCommandSwitchesTheAppliance() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		d.findViewById(R.id.db_btn_control).performClick();
		HomeControlGroupActivity groups = Robolectric.buildActivity(HomeControlGroupActivity.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		shadowOf((ListView) groups.findViewById(R.id.hc_list_1)).performItemClick(0);
		HomeControlApplianceActivity appliances = Robolectric.buildActivity(HomeControlApplianceActivity.class,
				shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
		ListView applianceList = appliances.findViewById(R.id.hc_list_2);
		// The first appliance's status comes from the panel's feedback reply, so the test waits
		// for Off first.
		waitFor("feedback", () -> NewScreensTest.row(applianceList, 0, R.id.tv_zone_status).equals("Off"));
		assertEquals("Porch Light", NewScreensTest.row(applianceList, 0, R.id.tv_zone_name));

		shadowOf(applianceList).performItemClick(0);
		HomeControlCommandActivity commands = Robolectric.buildActivity(HomeControlCommandActivity.class,
				shadowOf(appliances).getNextStartedActivityForResult().intent).setup().get();
		// The first command switches output 1 on; the second appliance's row must stay Off.
		shadowOf((ListView) commands.findViewById(R.id.hc_list_3)).performItemClick(0);
		waitFor("switched on", () -> NewScreensTest.row(applianceList, 0, R.id.tv_zone_status).equals("On"));
		assertTrue(panel.received().contains("R!01"));
		assertEquals(1, panel.getOutput(1));
		assertEquals("Off", NewScreensTest.row(applianceList, 1, R.id.tv_zone_status));

		// Row 0, the one clicked above, is selected when this view is made; selecting row 1 and
		// reusing that view must give back the plain panel colour, not the highlight.
		View selectedRow = applianceList.getAdapter().getView(0, null, applianceList);
		shadowOf(applianceList).performItemClick(1);
		View reused = applianceList.getAdapter().getView(0, selectedRow, applianceList);
		assertEquals(d.getResources().getColor(R.color.panel), ((ColorDrawable) reused.getBackground()).getColor());
	}

	/** An alert held while the screen is stopped shows once, and back does not drop it. */
	static void heldAlertShowsOnceAndOnlyOkClosesIt(ActivityController<? extends Activity> screen) {
		screen.pause().stop();
		((MessageThumper) screen.get()).passMessage("ALERT", "Held", "while stopped");
		screen.restart().start().resume();
		idle();
		assertEquals("Held", shadowOf(latestDialog()).getTitle().toString());
		// Back must not close the alert; only OK does.
		latestDialog().onBackPressed();
		assertTrue(latestDialog().isShowing());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A further stop and start must not show the alert that was already confirmed.
		screen.pause().stop().restart().start().resume();
		idle();
		assertFalse(latestDialog().isShowing());
		((MessageThumper) screen.get()).passMessage("ALERT", "Next", "after OK");
		idle();
		assertEquals("Next", shadowOf(latestDialog()).getTitle().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void c5_homeControlAndDashboardAlertsAreNeitherLostNorRepeated() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		d.findViewById(R.id.db_btn_control).performClick();
		ActivityController<HomeControlGroupActivity> groups = Robolectric.buildActivity(HomeControlGroupActivity.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup();
		shadowOf((ListView) groups.get().findViewById(R.id.hc_list_1)).performItemClick(0);
		ActivityController<HomeControlApplianceActivity> appliances = Robolectric.buildActivity(HomeControlApplianceActivity.class,
				shadowOf(groups.get()).getNextStartedActivityForResult().intent).setup();
		shadowOf((ListView) appliances.get().findViewById(R.id.hc_list_2)).performItemClick(0);
		ActivityController<HomeControlCommandActivity> commands = Robolectric.buildActivity(HomeControlCommandActivity.class,
				shadowOf(appliances.get()).getNextStartedActivityForResult().intent).setup();
		// The same checks run on each screen, from the command list back down to the dashboard.
		heldAlertShowsOnceAndOnlyOkClosesIt(commands);
		heldAlertShowsOnceAndOnlyOkClosesIt(appliances);
		heldAlertShowsOnceAndOnlyOkClosesIt(groups);
		heldAlertShowsOnceAndOnlyOkClosesIt(dashboardController);
	}

	static void swipeLeft(CameraMonitorActivity activity) {
		long t = SystemClock.uptimeMillis();
		// A drag of 500 px to the left in 40 ms, far and fast enough for the gesture detector to
		// take as a fling.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	static int background(CameraMonitorActivity a, int id) {
		// Gives the resource id that the button's background was made from.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void c6_camerasOpenTheMonitorOrTheOutsideViewer() {
		DashboardActivity d = loggedInDashboard(panelProfile("Home", true, ""));
		d.findViewById(R.id.db_btn_cameras).performClick();
		CameraMonitorActivity monitor = Robolectric.buildActivity(CameraMonitorActivity.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		// The chosen camera's button turns yellow; a left swipe moves the choice to camera 2 and
		// gives camera 3 back the default button background.
		monitor.findViewById(R.id.cm_cam_3).performClick();
		assertEquals(R.drawable.yellow, background(monitor, R.id.cm_cam_3));
		swipeLeft(monitor);
		assertEquals(R.drawable.yellow, background(monitor, R.id.cm_cam_2));
		assertEquals(android.R.drawable.btn_default, background(monitor, R.id.cm_cam_3));

		// With viewer 2 and no outside viewer installed, the dashboard opens the viewer's store
		// page instead of the camera monitor.
		comms().getCurrentCfg().setCameraViewer(2);
		d.findViewById(R.id.db_btn_cameras).performClick();
		Intent store = shadowOf(d).getNextStartedActivity();
		assertEquals("market://details?id=com.rcreations.ipcamviewerBasic", store.getDataString());

		// Registers a launcher entry for the outside viewer's package, so the package manager can
		// find it.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.rcreations.WebCamViewerPaid";
		viewer.activityInfo.name = "com.rcreations.WebCamViewerPaid.Main";
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), viewer);
		// With viewer 3 the dashboard starts that launcher component directly.
		comms().getCurrentCfg().setCameraViewer(3);
		d.findViewById(R.id.db_btn_cameras).performClick();
		assertEquals(new ComponentName("com.rcreations.WebCamViewerPaid", "com.rcreations.WebCamViewerPaid.Main"),
				shadowOf(d).getNextStartedActivity().getComponent());
	}
}
