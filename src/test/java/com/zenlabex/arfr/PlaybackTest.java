package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlaybackTest extends RfrTestBase {

	static boolean active(Rfr rfr, float cueNumber, boolean running) {
		TcpClient.CueInfo cue = cueAtOffsetZero(rfr, R.id.playbackView);
		return cue != null && cue.cueNumber == cueNumber && (cue.remainingTime > 0) == running;
	}

	@Test
	public void goRunsTheNextCueStopEndsItsFadeAndGotoGoesToACue() {
		// Set before launch, so the activity starts with playback enabled.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("checkbox_enable_playback", true).commit();
		Rfr rfr = RfrStart.launchConnected();
		rfr.getTabHost().setCurrentTab(Rfr.tabPlayback);
		pumpUntil(() -> text(rfr, R.id.emptyPlaybackView).equals("No active cue"));
		assertTrue(rfr.findViewById(R.id.playbackGo).isEnabled());

		rfr.findViewById(R.id.playbackGo).performClick();
		pumpUntil(() -> active(rfr, 1f, true));
		pumpUntil(() -> active(rfr, 1f, false));
		assertTrue(text(rfr, R.id.emptyPlaybackView).isEmpty());

		rfr.findViewById(R.id.playbackGo).performClick();
		pumpUntil(() -> active(rfr, 2f, true));
		// Cue 2 fades for 3 s: Stop ends it well before
		long stopped = System.currentTimeMillis();
		rfr.findViewById(R.id.playbackStop).performClick();
		pumpUntil(() -> active(rfr, 2f, false));
		assertTrue(System.currentTimeMillis() - stopped < 2000);

		rfr.findViewById(R.id.playbackGoto).performClick();
		type(3, 69);
		pumpUntil(() -> active(rfr, 3f, true));
	}
}
