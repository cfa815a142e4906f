/*
 * Robolectric tests that drive the login, setup, import, camera-settings, control-center and
 * logout screens against the ComfortPanel that the base class starts on loopback for each test.
 * Each test builds its activities with Robolectric and passes results between them by hand with
 * receiveResult or callOnActivityResult, since nothing else chains them. Because the link to the
 * panel runs on its own threads, the tests poll with waitFor instead of asserting at once. They
 * check on-screen text and colours, the commands the panel received, and what the screens wrote to
 * cfg.json, the LoginEngk preferences and the app's Comms controller.
 */
package com.britelor.cytechaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britelor.cytechaphone.data.CameraConfiguration;
import com.britelor.cytechaphone.data.Configuration;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
		// Binding port 0 makes the OS choose a free port, and closing the socket at once leaves a
		// port with no listener, so the connection attempt to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		Configuration cfg = panelProfile("Home", true, "");
		cfg.setLanPort(String.valueOf(deadPort));
		saveLoginProfile(cfg);
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		// The attempt fails off the main thread, so the test polls the status text, and the login
		// button stays disabled afterwards.
		waitFor("the failure", () -> login.textViewConnStatus.getText().toString().equals("Unable to connect to COMFORT"));
		assertFalse(login.buttonLogin.isEnabled());
	}

	@Test
	public void e1_emptyAccessFileLeavesTheListsEmpty() throws Exception {
		// Creates a zero-length file in the app's private files (mode 0 is MODE_PRIVATE); logging
		// in with it as the access file must still work and yield no zones.
		app().openFileOutput("empty.json", 0).close();
		Configuration cfg = panelProfile("Home", true, CODE);
		cfg.setAccessFilename("empty.json");
		loggedInControlCenter(cfg);
		assertTrue(comms().getZones().isEmpty());
	}

	@Test
	public void e2_passcodeDialogLogsInAndOpensControlCenter() {
		// A profile with local set to false (internet mode) and no stored passcode makes the login
		// button ask for the code in a dialog.
		saveLoginProfile(panelProfile("Home", false, ""));
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		waitFor("connected", () -> login.buttonLogin.isEnabled());
		login.buttonLogin.performClick();
		answerPasscodeDialog(CODE);
		waitForStarted(login, ControlCenterEngk.class);
		// The panel logs the "LI" command with the code, and the zone list comes from the
		// installed access file: eight zones, with "Lounge" at index 2.
		assertTrue(panel.received().contains("LI" + CODE));
		assertEquals(8, comms().getZones().size());
		assertEquals("Lounge", comms().getZones().get(2).getName());
		// LoginEngk finishes itself once it has started ControlCenterEngk.
		assertTrue(login.isFinishing());
	}

	@Test
	public void e2_wrongCodeAlertsAndReopensTheLink() {
		saveLoginProfile(panelProfile("Home", false, ""));
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		waitFor("connected", () -> login.buttonLogin.isEnabled());
		login.buttonLogin.performClick();
		// The panel accepts only CODE, so "9999" is refused.
		answerPasscodeDialog("9999");
		waitFor("the refusal", () -> latestDialog() != null && "Login failed".equals(shadowOf(latestDialog()).getTitle().toString()));
		assertFalse(comms().isLoggedIn());
		// After the refusal the controller stays logged out and reopens the link, which the test
		// sees as the button enabling again with connectionOpen set.
		waitFor("the link reopened", () -> login.buttonLogin.isEnabled() && comms().connectionOpen);
		// No intent was started, so ControlCenterEngk never opened.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void e2_localModeWithStoredPasscodeSkipsTheDialog() {
		// loggedInControlCenter clicks login without answering any dialog, so reaching the control
		// center proves that local mode with a stored code logs in directly.
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		assertNotNull(center.findViewById(R.id.tv_security_mode));
		assertTrue(panel.received().contains("LI" + CODE));
	}

	/**
	 * Writes cfg.json with a SETTINGS object that holds the CFGS array and an empty CURRENT_CFG;
	 * the argument order becomes the array index that storedProfile reads back.
	 */
	static void writeCfgJson(Configuration... cfgs) throws Exception {
		org.json.JSONArray a = new org.json.JSONArray();
		for (Configuration c : cfgs) a.put(c.getJSONObject());
		String json = new JSONObject().put("SETTINGS", new JSONObject().put("CFGS", a).put("CURRENT_CFG", new JSONObject())).toString();
		try (java.io.FileOutputStream out = app().openFileOutput("cfg.json", 0)) {
			out.write(json.getBytes());
		}
	}

	/**
	 * Rereads cfg.json from disk on every call, so it sees what a screen has just saved; an index
	 * past the end throws a JSONException.
	 */
	static JSONObject storedProfile(int i) throws Exception {
		String json = new String(Files.readAllBytes(app().getFileStreamPath("cfg.json").toPath()));
		return new JSONObject(json).getJSONObject("SETTINGS").getJSONArray("CFGS").getJSONObject(i);
	}

	@Test
	public void e3_setupListsEditsAndHandsTheProfileToLogin() throws Exception {
		Configuration other = panelProfile("Other", true, "");
		// Port 1 is not the panel's port, so only the Home profile points at the panel, and the
		// later connect message proves that the edited profile, not the one LoginEngk started
		// with, reached the login screen.
		other.setLanPort("1");
		writeCfgJson(other, panelProfile("Home", true, ""));
		saveLoginProfile(other);
		LoginEngk login = Robolectric.buildActivity(LoginEngk.class).setup().get();
		login.buttonSetup.performClick();
		// SetupEngk is started for a result, and building it from the captured intent passes on
		// the extras LoginEngk gave it.
		Intent toSetup = shadowOf(login).getNextStartedActivityForResult().intent;
		SetupEngk setup = Robolectric.buildActivity(SetupEngk.class, toSetup).setup().get();
		ListView list = setup.findViewById(R.id.lv_profiles);
		// The list shows the two profiles written to cfg.json.
		assertEquals(2, list.getAdapter().getCount());

		setup.findViewById(R.id.bt_add_profile).performClick();
		Intent toNew = shadowOf(setup).getNextStartedActivityForResult().intent;
		// Adding a profile appends it and opens its editor: with two stored profiles the list
		// grows to three and the new one sits at zero-based index 2, stored as "New Profile 3".
		assertEquals(3, ((ArrayList<?>) toNew.getSerializableExtra("profile_list")).size());
		assertEquals(2, toNew.getIntExtra("selected_profile", -1));
		assertEquals("New Profile 3", storedProfile(2).getString("NAME"));

		// Row 1 is Home, the second profile written above.
		shadowOf(list).performItemClick(1);
		Intent toMain = shadowOf(setup).getNextStartedActivityForResult().intent;
		SetupMainConfigEngk main = Robolectric.buildActivity(SetupMainConfigEngk.class, toMain).setup().get();
		((EditText) main.findViewById(R.id.et_profile_name)).setText("Cottage");
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_update_config).getVisibility());
		main.findViewById(R.id.bt_update_config).performClick();
		// The update button writes the edited name straight into the stored profile at the same
		// index.
		assertEquals("Cottage", storedProfile(1).getString("NAME"));
		main.findViewById(R.id.bt_done_config).performClick();
		// Result code 42 is the one these screens use to hand a profile back; it travels through
		// every screen that returns.
		assertEquals(42, shadowOf(main).getResultCode());

		// Robolectric does not deliver results between activities, so the test hands the editor's
		// result to SetupEngk and then SetupEngk's result to LoginEngk.
		shadowOf(setup).receiveResult(toMain, 42, shadowOf(main).getResultIntent());
		assertEquals(42, shadowOf(setup).getResultCode());
		assertTrue(setup.isFinishing());
		shadowOf(login).receiveResult(toSetup, 42, shadowOf(setup).getResultIntent());
		// LoginEngk connects with the returned profile and saves its name under cfg_name in its
		// preferences.
		waitFor("the new profile's link", () -> login.buttonLogin.isEnabled());
		assertEquals("Connected using profile: Cottage @ Local",
				((TextView) login.findViewById(R.id.tv_connectUsingProfile)).getText().toString());
		assertEquals("Cottage", app().getSharedPreferences("LoginEngk", 0).getString("cfg_name", null));

		SetupMainConfigEngk upFrom = openProfile(other);
		// The action-bar home (Up) button leads back to SetupEngk.
		shadowOf(upFrom).clickMenuItem(android.R.id.home);
		assertEquals(SetupEngk.class.getName(), shadowOf(upFrom).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds the intent extras SetupMainConfigEngk reads: the profile list, their names and a
	 * selected index of 0, so the first configuration passed is the one being edited.
	 */
	static SetupMainConfigEngk openProfile(Configuration... cfgs) {
		ArrayList<Configuration> list = new ArrayList<>(java.util.Arrays.asList(cfgs));
		ArrayList<String> names = new ArrayList<>();
		for (Configuration c : cfgs) names.add(c.getName());
		Intent intent = new Intent(app(), SetupMainConfigEngk.class).putExtra("selected_profile", 0)
				.putExtra("profile_list", list).putExtra("profile_name_list", names);
		return Robolectric.buildActivity(SetupMainConfigEngk.class, intent).setup().get();
	}

	static void assertImported(SetupMainConfigEngk main) throws Exception {
		JSONObject stored = storedProfile(0);
		assertEquals("1002", stored.getString("LAN_PORT"));
		assertEquals("127.0.0.1", stored.getString("INTERNET_IP"));
		String copy = stored.getString("ACCESS_FILENAME");
		assertTrue(copy.startsWith("Home_"));
		// The copy must hold the source file's text with its surrounding whitespace trimmed.
		assertEquals(new String(Files.readAllBytes(stubAccessFile().toPath())).trim(),
				new String(Files.readAllBytes(app().getFileStreamPath(copy).toPath())));
		assertEquals(42, shadowOf(main).getResultCode());
		// The profile returned under current_cfg must name the same copy, so callers see the
		// import without rereading cfg.json.
		Configuration returned = (Configuration) shadowOf(main).getResultIntent().getSerializableExtra("current_cfg");
		assertEquals(copy, returned.getAccessFilename());
	}

	@Test
	public void e4_importCopiesThePickedDocument() throws Exception {
		SetupMainConfigEngk main = openProfile(panelProfile("Home", true, ""));
		main.findViewById(R.id.bt_import_profile).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// The import button opens the system document picker with request code 90, and a file Uri
		// returned as RESULT_OK is imported.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals(90, picker.requestCode);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(stubAccessFile().getAbsoluteFile())));
		assertImported(main);
	}

	@Test
	public void e4_aFileThatIsNotAnAccessFileLeavesTheProfile() throws Exception {
		// Three bad inputs are tried: an empty file, a text file that is not an access file, and a
		// file that was never created.
		File empty = new File(app().getCacheDir(), "empty.jcrlccip"), notes = new File(app().getCacheDir(), "notes.jcrlccip");
		empty.createNewFile();
		Files.write(notes.toPath(), "shopping list".getBytes());
		// The slash in the name makes the test look for copies starting with "Home_Flat_"; none
		// may be left after the failed imports.
		Configuration home = panelProfile("Home/Flat", true, "");
		writeCfgJson(home);
		SetupMainConfigEngk main = openProfile(home);
		for (File f : new File[] { empty, notes, new File(app().getCacheDir(), "gone.jcrlccip") }) {
			// Result code 40 with the file_name and file_path extras is what FileBrowserEngk
			// returns, so this feeds the file-browser route directly; each bad file names itself
			// in the toast.
			shadowOf(main).callOnActivityResult(0, 40,
					new Intent().putExtra("file_name", f.getName()).putExtra("file_path", f.getAbsolutePath()));
			assertEquals("Not an access file: " + f.getName(), ShadowToast.getTextOfLatestToast());
		}
		main.findViewById(R.id.bt_import_profile).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
		// On the picker route the toast leaves out the file name.
		assertEquals("Not an access file", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After every failure the editor stays open and the stored profile keeps its original
		// access file.
		assertEquals(ACCESS_FILE, storedProfile(0).getString("ACCESS_FILENAME"));
		for (String name : app().fileList()) assertFalse(name.startsWith("Home_Flat_"));

		// A valid file picked afterwards still imports, so the earlier failures left no state
		// behind.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(stubAccessFile().getAbsoluteFile())));
		assertImported(main);
	}

	@Test
	public void e4_fileBrowserPicksAConfigFileForSetup() throws Exception {
		// Places one access file and one unrelated .txt file in a "comfort" folder on external
		// storage for the browser to find.
		File folder = new File(Environment.getExternalStorageDirectory(), "comfort");
		folder.mkdirs();
		File picked = new File(folder, "home.jcrlccip");
		Files.copy(stubAccessFile().toPath(), picked.toPath());
		new File(folder, "notes.txt").createNewFile();

		FileBrowserEngk browser = Robolectric.buildActivity(FileBrowserEngk.class).setup().get();
		ListView files = browser.findViewById(R.id.lv_files);
		// Folders are listed with a trailing slash, so the folder entry is "comfort/".
		shadowOf(files).performItemClick(indexOf(files, "comfort/"));
		// Inside the folder the adapter holds two entries.
		assertEquals(2, files.getAdapter().getCount());
		shadowOf(files).performItemClick(indexOf(files, "home.jcrlccip"));
		// Picking a file returns result code 40 with the file's absolute path under file_path, and
		// the same intent then imports it in the editor.
		assertEquals(40, shadowOf(browser).getResultCode());
		Intent result = shadowOf(browser).getResultIntent();
		assertEquals(picked.getAbsolutePath(), result.getStringExtra("file_path"));

		SetupMainConfigEngk main = openProfile(panelProfile("Home", true, ""));
		shadowOf(main).callOnActivityResult(0, 40, result);
		assertImported(main);
	}

	/**
	 * Finds an adapter item by equals and throws an AssertionError rather than returning -1, so a
	 * missing entry fails the test with its name.
	 */
	static int indexOf(ListView list, String item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i))) return i;
		throw new AssertionError(item + " not listed");
	}

	@Test
	public void e5_cameraSettingsFollowTheBrandAndReturnThroughMainConfig() throws Exception {
		Configuration home = panelProfile("Home", true, "");
		writeCfgJson(home);
		SetupMainConfigEngk main = openProfile(home);
		main.findViewById(R.id.bt_camera_config).performClick();
		Intent toCamera = shadowOf(main).getNextStartedActivityForResult().intent;
		SetupCameraEngk camera = Robolectric.buildActivity(SetupCameraEngk.class, toCamera).setup().get();
		// Lets posted view and spinner callbacks run before the test touches the camera screen.
		idle();

		main.findViewById(R.id.rb_cam1);
		camera.findViewById(R.id.rb_cam2).performClick();
		((EditText) camera.findViewById(R.id.et_camera_name)).setText("Porch");
		Spinner brand = camera.findViewById(R.id.sp_cam_brand);
		// Brand position 2 is Foscam, as the stored CAM_BRAND shows; the model spinner is filled
		// by the brand's selection callback, which only runs once the looper idles.
		brand.setSelection(2);
		idle();
		Spinner model = camera.findViewById(R.id.sp_cam_model_for_brand);
		// The model list depends on the brand: position 1 is "FI8918W", and the selected position
		// 2 is stored as "FI9821W".
		assertEquals("FI8918W", model.getAdapter().getItem(1));
		model.setSelection(2);
		((CheckBox) camera.findViewById(R.id.cb_same_as_main_config)).setChecked(false);
		((EditText) camera.findViewById(R.id.et_cam_local_IP)).setText("127.0.0.1");
		// The rb_pro choice is stored as CAMERA_VIEWER 3.
		camera.findViewById(R.id.rb_pro).performClick();
		camera.findViewById(R.id.bt_update_config).performClick();

		JSONObject stored = storedProfile(0);
		assertEquals(3, stored.getInt("CAMERA_VIEWER"));
		// The camera entries are zero-based, so cam2 is index 1 of CAMERAS.
		JSONObject cam2 = stored.getJSONArray("CAMERAS").getJSONObject(1);
		assertEquals("Porch", cam2.getString("NAME"));
		assertEquals("Foscam", cam2.getString("CAM_BRAND"));
		assertEquals("FI9821W", cam2.getString("CAM_MODEL"));
		assertFalse(cam2.getBoolean("SAME_AS_MAIN_CONFIG_BOOL"));

		camera.findViewById(R.id.rb_cam1).performClick();
		// Switching to camera 1, which has no brand set, resets the brand spinner to its "Brand"
		// placeholder.
		assertEquals("Brand", brand.getSelectedItem());
		camera.findViewById(R.id.bt_done_config).performClick();
		assertEquals(42, shadowOf(camera).getResultCode());
		// The camera screen returns 42 to the editor, which passes it on with the updated profile
		// under current_cfg.
		shadowOf(main).receiveResult(toCamera, 42, shadowOf(camera).getResultIntent());
		assertEquals(42, shadowOf(main).getResultCode());
		Configuration returned = (Configuration) shadowOf(main).getResultIntent().getSerializableExtra("current_cfg");
		assertEquals("Foscam", returned.getCameraConfigurations().get(1).getBrand());
	}

	/**
	 * Returns the DashboardEngk fragment itself by passing -1 to pageFragment.
	 */
	static DashboardEngk dashboard(Activity center) {
		return (DashboardEngk) pageFragment(center, -1);
	}

	/** The pager's page i (0 health, 1 zones, 2 alerts), or the dashboard itself for -1. */
	static Fragment pageFragment(Activity center, int i) {
		if (i < 0) {
			for (Fragment f : center.getFragmentManager().getFragments()) if (f instanceof DashboardEngk) return f;
			return null;
		}
		Fragment dashboard = pageFragment(center, -1);
		return dashboard == null ? null : dashboard.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/**
	 * Tapping the mode label opens a list dialog; as the tests use it, mode 0 is Security Off, 1
	 * is Away, 2 is Night and 3 is Day.
	 */
	static void chooseMode(ControlCenterEngk center, int mode) {
		center.findViewById(R.id.tv_security_mode).performClick();
		shadowOf((AlertDialog) latestDialog()).clickOnItem(mode);
	}

	static String modeLabel(Activity center) {
		return ((TextView) center.findViewById(R.id.tv_security_mode)).getText().toString();
	}

	@Test
	public void e6_securityModeFollowsThePanel() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		// After login the label settles on "Security Off".
		waitFor("mode", () -> modeLabel(center).equals("Security Off"));

		// Arming Away sends "m!01" and starts an exit countdown shown as "Please Exit [".
		chooseMode(center, 1);
		waitFor("away", () -> modeLabel(center).equals("Away"));
		assertTrue(panel.received().contains("m!01"));
		TextView timer = center.findViewById(R.id.tv_timer);
		waitFor("exit delay", () -> timer.getText().toString().startsWith("Please Exit ["));

		// Turning security off asks for the passcode and then sends "M!00" followed by the code.
		chooseMode(center, 0);
		answerPasscodeDialog(CODE);
		waitFor("off", () -> modeLabel(center).equals("Security Off"));
		assertTrue(panel.received().contains("M!00" + CODE));

		// Zones are numbered from 1 here, so zone 3 is the "Lounge" found at index 2 of
		// getZones(); with it open, arming Night asks what to do about open zones.
		panel.setZone(3, true);
		chooseMode(center, 2);
		waitFor("open zones dialog", () -> "Select your decision".equals(shadowOf(latestDialog()).getTitle().toString()));
		assertEquals("Lounge", comms().openZonesList.get(0));
		// The positive choice sends "KD1A" and arming goes ahead.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("night", () -> modeLabel(center).equals("Night"));
		assertTrue(panel.received().contains("KD1A"));

		// An alarm of type 1 in zone 3 turns the mode label red and is reported as "Alarm:
		// Intruder Lounge".
		panel.alarm(1, 3);
		waitFor("alarm", () -> ((TextView) center.findViewById(R.id.tv_security_mode)).getCurrentTextColor()
				== center.getResources().getColor(R.color.red));
		assertEquals("Alarm: Intruder Lounge", comms().db_AlarmString);

		// Injects the message directly into the controller to start the entry countdown without
		// the panel.
		comms().handleMessage("EX0105");
		waitFor("entry countdown", () -> timer.getText().toString().startsWith("Entry ["));
	}

	@Test
	public void e6_countdownRunsAfterAStopAndPagesShowAfterARecreate() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		// Takes the control center through stop and restart before arming, so the exit countdown
		// must still run after the activity has been stopped.
		centerController.pause().stop().restart().start().resume();
		chooseMode(center, 1);
		TextView timer = center.findViewById(R.id.tv_timer);
		waitFor("exit delay", () -> timer.getText().toString().startsWith("Please Exit ["));

		// After recreate the dashboard's pager must have created at least its first page again.
		ControlCenterEngk again = centerController.recreate().get();
		idle();
		for (Fragment f : again.getFragmentManager().getFragments())
			if (f instanceof DashboardEngk)
				assertNotNull(((ViewPager) f.getView().findViewById(R.id.pager)).getChildAt(0));
	}

	@Test
	public void e6_cancelArmingDropsTheRequest() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		panel.setZone(1, true);
		// With zone 1 open, arming Day (mode 3) brings up the open-zones dialog.
		chooseMode(center, 3);
		waitFor("open zones dialog", () -> "Select your decision".equals(shadowOf(latestDialog()).getTitle().toString()));
		// The negative button sends "KD0A" and drops the arming request.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("cancel sent", () -> panel.received().contains("KD0A"));
		panel.setZone(1, false);
		// Once the zone is closed Day arms with no dialog.
		chooseMode(center, 3);
		waitFor("day", () -> modeLabel(center).equals("Day"));
	}

	@Test
	public void e7_systemHealthShowsTroubleAndClears() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		// The health page is the pager's page 0 and appears only after the pager has built it.
		waitFor("health page", () -> pageFragment(center, 0) != null);
		View health = pageFragment(center, 0).getView();
		TextView power = health.findViewById(R.id.tv_power_supply);
		int red = center.getResources().getColor(R.color.red), white = center.getResources().getColor(R.color.white);
		waitFor("clear", () -> power.getCurrentTextColor() == white);

		// Trouble 0 is mains power: setting it turns the power label red and shows " - Mains power
		// failure", while the communications label stays white.
		panel.setTrouble(0, true, 0);
		waitFor("power trouble", () -> power.getCurrentTextColor() == red);
		assertEquals(View.VISIBLE, health.findViewById(R.id.tv_power_supply_failure).getVisibility());
		assertEquals(" - Mains power failure",
				((TextView) health.findViewById(R.id.tv_power_supply_failure_detail)).getText().toString());
		assertEquals(white, ((TextView) health.findViewById(R.id.tv_communications)).getCurrentTextColor());

		panel.setTrouble(0, false, 0);
		waitFor("power clear", () -> power.getCurrentTextColor() == white);
		assertEquals(View.GONE, health.findViewById(R.id.tv_power_supply_failure).getVisibility());
	}

	/**
	 * Asks the adapter for a fresh row view with no recycled view, so it reads the current data
	 * without waiting for the ListView to lay out again.
	 */
	static String row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void e8_zonesListShowsLiveStates() {
		// Zone 2 is opened before login, so its first reported state is already On.
		panel.setZone(2, true);
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		waitFor("zones page", () -> pageFragment(center, 1) != null);
		ListView zones = pageFragment(center, 1).getView().findViewById(R.id.lv_zones);
		assertEquals(8, zones.getAdapter().getCount());
		// Zone 2 is "Back Door" at row 1, because rows are zero-based and zones are numbered from
		// 1.
		waitFor("states", () -> row(zones, 1, R.id.tv_zone_status).equals("On"));
		assertEquals("Back Door", row(zones, 1, R.id.tv_zone_name));
		assertEquals("Off", row(zones, 0, R.id.tv_zone_status));
		panel.setZone(2, false);
		waitFor("closed", () -> row(zones, 1, R.id.tv_zone_status).equals("Off"));
	}

	@Test
	public void e9_alertsListTheAlarmReports() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		ViewPager pager = center.findViewById(R.id.pager);
		// Moving to page 2 makes the pager create the alerts page, which may not exist until then.
		pager.setCurrentItem(2);
		waitFor("alerts page", () -> pageFragment(center, 2) != null && pageFragment(center, 2).getView() != null);
		ListView alerts = pageFragment(center, 2).getView().findViewById(R.id.lv_alerts);
		// An alarm of type 0x09 from source 1 lists as "Panic" with "Owner".
		panel.alarm(0x09, 1);
		waitFor("panic", () -> alerts.getAdapter().getCount() == 1);
		assertEquals("Panic", row(alerts, 0, R.id.tv_alarm));
		assertEquals("Owner", row(alerts, 0, R.id.tv_trouble));
		panel.alarm(0x01, 4);
		waitFor("intruder", () -> alerts.getAdapter().getCount() == 2);
		// A second alarm, type 0x01 in zone 4, shows "Kitchen" in row 0, so the newest report is
		// listed first.
		assertEquals("Kitchen", row(alerts, 0, R.id.tv_trouble));
	}

	@Test
	public void e10_camerasListsViewableCamerasAndOpensTheStream() {
		Configuration cfg = panelProfile("Home", true, CODE);
		// Camera 0 gets a brand and credentials; camera 2 gets neither, and the list expects only
		// Porch.
		cfg.getCameraConfigurations().set(0, new CameraConfiguration("Porch", "", "", "127.0.0.1", "8081", "Foscam", "",
				"admin", "pw", false));
		cfg.getCameraConfigurations().set(2, new CameraConfiguration("Shed", "", "", "127.0.0.1", "8082", "", "", "", "", false));
		ControlCenterEngk center = loggedInControlCenter(cfg);
		center.findViewById(R.id.bt_camera_page).performClick();
		idle();
		ListView cameras = center.findViewById(R.id.lv_camera);
		assertTrue(cameras.isShown());
		assertEquals(1, cameras.getAdapter().getCount());
		assertEquals("Porch", cameras.getAdapter().getItem(0));
		shadowOf(cameras).performItemClick(0);
		Intent view = waitForStarted(center, CameraViewEngk.class);
		CameraViewEngk viewer = Robolectric.buildActivity(CameraViewEngk.class, view).setup().get();
		assertEquals("Porch", viewer.getTitle().toString());
		// The viewer builds the stream URL from the camera's IP, port, user name and password.
		assertEquals("http://127.0.0.1:8081/videostream.cgi?user=admin&pwd=pw",
				shadowOf((WebView) viewer.findViewById(R.id.wv_camera)).getLastLoadedUrl());

		// Switching back to the dashboard must show the pager again, with its zones page visible.
		center.findViewById(R.id.bt_dashboard_page).performClick();
		idle();
		assertTrue(center.findViewById(R.id.pager).isShown());
		((ViewPager) center.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor("zones page", () -> pageFragment(center, 1) != null && pageFragment(center, 1).getView().isShown());
	}

	@Test
	public void e11_logoutButtonReturnsToLogin() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		waitFor("zones page", () -> pageFragment(center, 1) != null);
		// The logout button on the zones page asks for confirmation, and confirming starts
		// LoginEngk, finishes the control center and leaves the controller logged out.
		pageFragment(center, 1).getView().findViewById(R.id.bt_logout).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStarted(center, LoginEngk.class);
		assertTrue(center.isFinishing());
		assertFalse(comms().isLoggedIn());
		waitFor("logout sent", () -> panel.received().contains("LI"));
	}

	@Test
	public void e11_droppedLinkShowsLogoutAlert() {
		ControlCenterEngk center = loggedInControlCenter(panelProfile("Home", true, CODE));
		// When the panel drops the link, a "LOGOUT" alert appears, and confirming it returns to
		// LoginEngk.
		panel.dropLink();
		waitFor("logout alert", () -> latestDialog() != null && "LOGOUT".equals(shadowOf(latestDialog()).getTitle().toString()));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStarted(center, LoginEngk.class);
		assertTrue(center.isFinishing());
	}
}
