/*
 * Walks the console setup from an empty list through rejected and accepted saves, an update and a
 * delete. It then checks that a new setup and a new Rfr read the same two consoles from the
 * preferences.
 */
package com.zenlabex.arfr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsoleSetupTest extends RfrTestBase {

	/**
	 * Fills the three fields, presses save and returns the toast it raised, so each call's result
	 * is its message.
	 */
	static String save(ConsoleSetup setup, String name, String password, String ip) {
		((EditText) setup.findViewById(R.id.consoleSetupName)).setText(name);
		((EditText) setup.findViewById(R.id.consoleSetupPassword)).setText(password);
		((EditText) setup.findViewById(R.id.consoleSetupIP)).setText(ip);
		setup.findViewById(R.id.consoleSetupSave).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savedConsolesAreCheckedAndKeptAcrossRestarts() {
		// With none saved, the start opens the setup
		Rfr rfr = Robolectric.buildActivity(Rfr.class).setup().get();
		ConsoleSetup setup = Robolectric.buildActivity(ConsoleSetup.class, shadowOf(rfr).getNextStartedActivity()).setup().get();

		assertEquals("Please enter a name and an IP address", save(setup, "Stage", "", ""));
		assertEquals("Invalid IP address", save(setup, "Stage", "", "1.2.3"));
		assertEquals("New console added", save(setup, "Stage", "", "127.0.0.1"));
		assertEquals("New console added", save(setup, "Spare", "", "127.0.0.2"));
		assertEquals("New console added", save(setup, "Old", "", "127.0.0.3"));
		// An IP that is already saved updates that entry's name and password rather than adding a
		// fourth console.
		assertEquals("Console updated", save(setup, "Main", "secret", "127.0.0.1"));
		Spinner spinner = setup.findViewById(R.id.consoleSetupSpinner);
		// Position 2 is the third saved console, Old.
		spinner.setSelection(2);
		setup.findViewById(R.id.consoleSetupDelete).performClick();
		assertEquals("Console deleted", ShadowToast.getTextOfLatestToast());

		// A fresh activity loads from the preferences, so only what was stored survives.
		ConsoleSetup reopened = Robolectric.buildActivity(ConsoleSetup.class).setup().get();
		assertEquals(2, ((Spinner) reopened.findViewById(R.id.consoleSetupSpinner)).getCount());
		assertEquals("secret", reopened.consoleConfigurations.get(0).password);

		Robolectric.buildActivity(Rfr.class).setup();
		ListAdapter chooser = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter();
		assertEquals(2, chooser.getCount());
		// The chooser lists consoles in saved order, labelled by their toString.
		assertEquals("Main (127.0.0.1)", chooser.getItem(0).toString());
		assertEquals("Spare (127.0.0.2) offline", chooser.getItem(1).toString());
	}
}
