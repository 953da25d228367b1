package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import console.StandInConsole;

import org.junit.Test;

public class StartTest extends RfrTestBase {

	@Test
	public void choosingTheConsoleConnectsSelectsChannelOneAndLosingItShowsDisconnected() throws Exception {
		Rfr rfr = RfrStart.launchConnected();
		pumpUntil(() -> rfr.getTitle().toString().endsWith(": connected"));
		assertEquals("Stage 3.1: connected", rfr.getTitle().toString());
		assertTrue(rfr.eos);
		assertEquals("1", text(rfr, 1001));
		assertEquals("1", text(rfr, 1011));
		assertEquals("1", text(rfr, 1101));
		assertEquals("270", text(rfr, 1013));
		assertEquals("135", text(rfr, 1014));

		console.stop();
		pumpUntil(() -> rfr.getTitle().toString().endsWith(": disconnected"));
	}

	@Test
	public void theConsoleNameSetsTheModeAndAWrongPasswordIsRefused() throws Exception {
		// Port 3031 must be freed before a console with another name can listen on it.
		console.stop();
		console = new StandInConsole("Stand-in.2.0", "", 3031);
		Rfr rfr = RfrStart.launchConnected();
		assertEquals("Stage 2.0: connected", rfr.getTitle().toString());
		assertFalse(rfr.eos);

		console.stop();
		console = new StandInConsole("Eos Stand-in.3.1", "secret", 3031);
		Rfr refused = RfrStart.launch("wrong");
		pumpUntil(() -> refused.getTitle().toString().endsWith(": disconnected"));
	}
}
