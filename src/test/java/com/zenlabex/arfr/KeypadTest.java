/*
 * Checks keypad entry rules: removing a digit, rejected channel and cue entries, where the minus
 * sign goes, and a lone minus sign.
 */
package com.zenlabex.arfr;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KeypadTest extends RfrTestBase {

	static String entry(KeypadDialog keypad) {
		return ((TextView) keypad.findViewById(R.id.keyboardDialogInput)).getText().toString();
	}

	@Test
	public void entryRulesAndBadEntries() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.findViewById(1001).performClick();
		// The third key removes the second digit, leaving 1.
		KeypadDialog keypad = type(1, 2, 67);
		assertEquals("1", entry(keypad));
		type(46, 69);
		assertEquals("Invalid channel number", ShadowToast.getTextOfLatestToast());
		// The rejected entry leaves the channel unchanged.
		assertEquals("1", text(rfr, 1001));

		// The minus sign goes in front, once
		rfr.findViewById(R.id.cueListJumpTo).performClick();
		keypad = type(4, 45, 45);
		assertEquals("-4", entry(keypad));
		type(67, 67, 67, 47, 69);
		assertEquals("Invalid cue number", ShadowToast.getTextOfLatestToast());

		// A lone minus sign is ignored: no toast, nothing sent
		rfr.findViewById(1014).performClick();
		keypad = type(45);
		assertEquals("-", entry(keypad));
		type(69);
		// Only the two earlier toasts have been shown.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
