/*
 * Base class for the Robolectric tests: before each test it starts a ComfortPanel on loopback with
 * passcode CODE and copies the access file into the app's private files, and after each test it
 * closes the app's link and stops the panel. Helpers build profiles aimed at the panel's port,
 * seed the preferences each login screen reads at start-up, and poll the main looper while the
 * link's threads work. loggedInControlCenter and loggedInDashboard walk a login screen through to
 * the next screen and keep that screen's controller in a field, so tests can drive its lifecycle
 * afterwards.
 */
package com.britelor.cytechaphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.britelor.cytechaphone.data.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ComfortPanel;

/** Starts the panel stand-in on loopback for each test and joins the app to it. */
public abstract class PanelTestSupport {
	static final String CODE = "1234";
	static final String ACCESS_FILE = "panel_access.json";
	protected ComfortPanel panel;

	@Before
	public void startPanel() throws Exception {
		// Profiles read the port the panel actually bound through getPort, so they do not depend
		// on the 0 passed here.
		panel = new ComfortPanel(0, CODE).start();
		// Reinstalled before every test, so one test's changes to the access file cannot reach the
		// next.
		installAccessFile();
	}

	@After
	public void stopPanel() throws Exception {
		// Closes the app's link first, then stops the panel it was connected to.
		comms().closeConnection();
		panel.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static CommunicationsController comms() {
		return ((ComfortApp) app()).Comms;
	}

	static File stubAccessFile() {
		// A relative path, so it resolves against the working directory of the test run.
		return new File("stubs/panel-access.jcrlccip");
	}

	static void installAccessFile() throws Exception {
		try (FileOutputStream out = app().openFileOutput(ACCESS_FILE, Context.MODE_PRIVATE)) {
			out.write(Files.readAllBytes(stubAccessFile().toPath()));
		}
	}

	/** Runs the main looper until the condition holds, while the link's threads do their work. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Each round runs 10 ms of main-looper time, checks the condition, then sleeps 10 ms of
		// real time so background threads can advance; with an 8000 ms deadline that allows about
		// 400 rounds before the test fails.
		long deadline = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** A local-mode profile for the panel stand-in with its access file. */
	Configuration panelProfile(String name, boolean local, String passcode) {
		Configuration cfg = new Configuration();
		cfg.setId(0);
		cfg.setName(name);
		cfg.setLanIP("127.0.0.1");
		cfg.setLanPort(String.valueOf(panel.getPort()));
		cfg.setInternetIP("127.0.0.1");
		cfg.setInternetPort(String.valueOf(panel.getPort()));
		cfg.setConnectionMode(local ? Configuration.MODE_LAN : Configuration.MODE_INTERNET);
		cfg.setPasscode(passcode);
		cfg.setAccessFilename(ACCESS_FILE);
		return cfg;
	}

	/** What LoginEngk saves for a profile, so that it starts with it. */
	static void saveLoginProfile(Configuration cfg) {
		SharedPreferences.Editor e = app().getSharedPreferences("LoginEngk", Context.MODE_PRIVATE).edit();
		e.putInt("cfg_id", cfg.getId()).putString("cfg_name", cfg.getName());
		e.putString("cfg_internetIP", cfg.getInternetIP()).putString("cfg_internetPort", cfg.getInternetPort());
		e.putString("cfg_lanIP", cfg.getLanIP()).putString("cfg_lanPort", cfg.getLanPort());
		e.putString("cfg_passcode", cfg.getPasscode()).putString("cfg_accessFilename", cfg.getAccessFilename());
		e.putInt("cfg_connectionMode", cfg.getConnectionMode());
		// Every one of the NUM_CAMS cameras gets its keys written.
		for (int i = 0; i < Configuration.NUM_CAMS; i++) {
			com.britelor.cytechaphone.data.CameraConfiguration cam = cfg.getCameraConfigurations().get(i);
			e.putString("cfg_cam_" + i + "_name", cam.getName()).putString("cfg_cam_" + i + "_lan", cam.getLanConnStr());
			e.putString("cfg_cam_" + i + "_localPort", cam.getLocalPort()).putString("cfg_cam_" + i + "_brand", cam.getBrand());
			e.putString("cfg_cam_" + i + "_model", cam.getModel()).putString("cfg_cam_" + i + "_userName", cam.getUserName());
			e.putString("cfg_cam_" + i + "_password", cam.getPassword());
		}
		// commit writes synchronously, so the values are in place before a test builds LoginEngk.
		e.commit();
	}

	static AlertDialog latestDialog() {
		// Returns null when no dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Keys the code into the latest passcode dialog and presses OK. */
	static void answerPasscodeDialog(String code) {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static Intent waitForStarted(Activity from, Class<?> screen) {
		// A one-element array lets the lambda pass the matching intent out. Intents that do not
		// match, including those with no component, are consumed and skipped.
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName() + " to start", () -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			while (next != null && !screen.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()))
				next = shadowOf(from).getNextStartedActivity();
			found[0] = next;
			return next != null;
		});
		return found[0];
	}

	protected ActivityController<ControlCenterEngk> centerController;

	/** LoginEngk with a stored passcode, logged in through its own login button. */
	ControlCenterEngk loggedInControlCenter(Configuration cfg) {
		saveLoginProfile(cfg);
		ActivityController<LoginEngk> loginController = Robolectric.buildActivity(LoginEngk.class).setup();
		LoginEngk login = loginController.get();
		waitFor("login button", () -> login.buttonLogin.isEnabled());
		login.buttonLogin.performClick();
		Intent next = waitForStarted(login, ControlCenterEngk.class);
		loginController.pause().stop().destroy();
		centerController = Robolectric.buildActivity(ControlCenterEngk.class, next).setup();
		ControlCenterEngk center = centerController.get();
		waitFor("the dashboard's first report", () -> comms().isLoggedIn());
		idle();
		return center;
	}

	/** What CytechAPhoneActivity saves for its profile when it pauses. */
	static void saveClassicProfile(Configuration cfg) {
		SharedPreferences.Editor e = app().getSharedPreferences("CytechAPhoneActivity", Context.MODE_PRIVATE).edit();
		e.putInt("cfg_id", cfg.getId()).putString("cfg_name", cfg.getName());
		e.putString("cfg_internetIP", cfg.getInternetIP()).putString("cfg_internetPort", cfg.getInternetPort());
		e.putString("cfg_lanIP", cfg.getLanIP()).putString("cfg_lanPort", cfg.getLanPort());
		e.putString("cfg_accessFilename", cfg.getAccessFilename()).putInt("cfg_connectionMode", cfg.getConnectionMode());
		e.putInt("cfg_cameraViewer", cfg.getCameraViewer());
		e.commit();
	}

	static Intent logIn(CytechAPhoneActivity login) {
		waitFor("send enabled", () -> login.findViewById(R.id.btSend).isEnabled());
		((EditText) login.findViewById(R.id.etLoginID)).setText(CODE);
		login.findViewById(R.id.btSend).performClick();
		return waitForStarted(login, DashboardActivity.class);
	}

	protected ActivityController<DashboardActivity> dashboardController;

	DashboardActivity loggedInDashboard(Configuration cfg) {
		saveClassicProfile(cfg);
		ActivityController<CytechAPhoneActivity> controller = Robolectric.buildActivity(CytechAPhoneActivity.class).setup();
		Intent toDashboard = logIn(controller.get());
		controller.pause().stop();
		dashboardController = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup();
		DashboardActivity dashboard = dashboardController.get();
		// Waits until the panel has received "Z?" before handing the dashboard back.
		waitFor("mode answer", () -> panel.received().contains("Z?"));
		idle();
		return dashboard;
	}
}
