/*
 * Checks the options menu. Settings opens the preferences, which lead to the console setup and
 * turn on the playback buttons for the next Rfr. Help loads the bundled help page into a WebView
 * with its script interface.
 */
package com.zenlabex.arfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends RfrTestBase {

	@Test
	public void settingsOpenConsoleSetupAndEnablePlaybackOnTheNextStart() {
		Rfr rfr = RfrStart.launchConnected();
		// With default preferences the playback Go button starts disabled.
		assertFalse(rfr.findViewById(R.id.playbackGo).isEnabled());
		// Item 2 is settings in Rfr's menu.
		shadowOf(rfr).clickMenuItem(2);
		Intent intent = shadowOf(rfr).getNextStartedActivity();
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();

		Preference consoleSetup = preferences.findPreference("console_setup_button");
		// The listener is called directly, as a click would call it.
		consoleSetup.getOnPreferenceClickListener().onPreferenceClick(consoleSetup);
		assertEquals(ConsoleSetup.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());

		CheckBoxPreference playback = (CheckBoxPreference) preferences.findPreference("checkbox_enable_playback");
		assertFalse(playback.isChecked());
		// The checkbox stores its state, so only an Rfr built afterwards reads it.
		playback.setChecked(true);
		Rfr restarted = Robolectric.buildActivity(Rfr.class).setup().get();
		assertTrue(restarted.findViewById(R.id.playbackGo).isEnabled());
		assertTrue(restarted.findViewById(R.id.playbackStop).isEnabled());
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		Rfr rfr = RfrStart.launchConnected();
		shadowOf(rfr).clickMenuItem(3);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(rfr).getNextStartedActivity()).setup().get();
		WebView browser = help.findViewById(R.id.browser);
		assertEquals("file:///android_asset/help.html", shadowOf(browser).getLastLoadedUrl());
		// Scripts reach only the methods of the "help" interface that are marked for them
		Object handler = shadowOf(browser).getJavascriptInterface("help");
		for (String method : new String[] { "Log", "Info" })
			assertNotNull(handler.getClass().getMethod(method, String.class).getAnnotation(JavascriptInterface.class));
		// The bundled page itself must mention the Pan/Tilt tab.
		try (InputStream page = help.getAssets().open("help.html")) {
			assertTrue(new String(page.readAllBytes()).contains("Pan/Tilt"));
		}
	}
}
