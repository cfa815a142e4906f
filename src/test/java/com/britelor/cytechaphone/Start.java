package com.britelor.cytechaphone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each launcher in its host (Robolectric) against the panel stand-in on loopback, logs in
 * and prints what the first screen after the login shows. Run by the README's start commands;
 * left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends PanelTestSupport {

	@Test
	public void newScreens() {
		print(loggedInControlCenter(panelProfile("Home", true, CODE)));
	}

	@Test
	public void classicScreens() {
		print(loggedInDashboard(panelProfile("Home", true, "")));
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " (logged in: " + comms().isLoggedIn() + ")");
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden view cuts off its whole subtree, so only what is on screen gets printed.
		if (!view.isShown()) return;
		// Text views with empty text are skipped; output follows child order, depth first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
