package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;

public class RfrTabTest extends RfrTestBase {

	@Test
	public void softKeysShowTheConsoleLabelsAndPressingOneReachesTheConsole() {
		Rfr rfr = RfrStart.launchConnected();
		Button[] softKeys = rfr.rfrTab.softKeyButtons;
		// Shutter is the last softkey label in the display packet, so once it shows the others are
		// in place too.
		pumpUntil(() -> softKeys[5].getText().toString().equals("Shutter"));
		assertEquals("Level", softKeys[0].getText().toString());
		assertEquals("Focus", softKeys[1].getText().toString());
		// All six lie inside the window (Robolectric's screen is 320 dp wide)
		int windowWidth = rfr.getWindow().getDecorView().getWidth();
		int[] location = new int[2];
		for (Button softKey : softKeys) {
			softKey.getLocationInWindow(location);
			// Each key needs a width, and its right edge must not pass the window's width.
			assertTrue(softKey.getWidth() > 0 && location[0] + softKey.getWidth() <= windowWidth);
		}

		// Button index 5 is key 6 at the console.
		softKeys[5].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 6 down"));
		softKeys[5].dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 6 up"));
		pumpUntil(() -> softKeys[5].getText().toString().equals(">Shutter"));
		assertEquals("Level", softKeys[0].getText().toString());

		// A cancelled touch lets the key go as a lifted finger does
		softKeys[0].dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 1 down"));
		softKeys[0].dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 1 up"));
	}
}
