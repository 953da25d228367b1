/*
 * Checks the cue list tab: its header and first rows, stepping the view down and up, and jumping
 * to a cue typed on the keypad.
 */
package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CueListTest extends RfrTestBase {

	/**
	 * The number of the cue at offset zero in the list, or -1 while there is none.
	 */
	static float viewedCue(Rfr rfr) {
		TcpClient.CueInfo cue = cueAtOffsetZero(rfr, R.id.cueListView);
		return cue != null ? cue.cueNumber : -1;
	}

	@Test
	public void theTabListsTheCuesAndUpDownAndJumpToMoveTheView() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.getTabHost().setCurrentTab(Rfr.tabCueList);
		// Cues arrive from the console over time, so each step waits rather than asserting at
		// once.
		pumpUntil(() -> viewedCue(rfr) == 1f);
		assertEquals("Cue list 1", text(rfr, R.id.cueListTabHeader));
		ListView list = rfr.findViewById(R.id.cueListView);
		assertTrue(list.getChildCount() > 1);
		assertEquals("Preset", ((TextView) list.getChildAt(0).findViewById(R.id.cueLabel)).getText().toString());

		rfr.findViewById(R.id.cueListDown).performClick();
		pumpUntil(() -> viewedCue(rfr) == 2f);
		rfr.findViewById(R.id.cueListUp).performClick();
		pumpUntil(() -> viewedCue(rfr) == 1f);

		rfr.findViewById(R.id.cueListJumpTo).performClick();
		type(1, 47, 2, 46, 5, 69);
		pumpUntil(() -> viewedCue(rfr) == 2.5f);

		rfr.findViewById(R.id.cueListJumpTo).performClick();
		// A malformed entry only raises a toast.
		type(1, 47, 46, 69);
		assertEquals("Invalid cue number", ShadowToast.getTextOfLatestToast());
	}
}
