package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;

public class RfrTabTest extends RfrTestBase {

	@Test
	public void softKeysShowTheConsoleLabelsAndPressingOneReachesTheConsole() {
		Rfr rfr = RfrStart.launchConnected();
		Button[] softKeys = rfr.rfrTab.softKeyButtons;
		pumpUntil(() -> softKeys[5].getText().toString().equals("Shutter"));
		assertEquals("Level", softKeys[0].getText().toString());
		assertEquals("Focus", softKeys[1].getText().toString());

		softKeys[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 2 down"));
		softKeys[1].dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		pumpUntil(() -> console.lastEvent.equals("Key 2 up"));
		pumpUntil(() -> softKeys[1].getText().toString().equals(">Focus"));
		assertEquals("Level", softKeys[0].getText().toString());
	}
}
