/*
 * Checks channel selection from every tab's minus, plus and keypad buttons, and that each channel
 * shows its own pan value from the console.
 */
package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelTest extends RfrTestBase {

	@Test
	public void plusMinusAndTheKeypadSelectAChannelAndItsValuesArrive() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.findViewById(1013).performClick();
		type(4, 0, 69);
		pumpUntilValue(TcpClient.parameterPan, 40);

		rfr.findViewById(1002).performClick();
		assertEquals("2", text(rfr, 1101));
		// Each tab's channel button shows the new channel at once; the pan button has to wait for
		// channel 2's value.
		pumpUntil(() -> console.channel == 2 && text(rfr, 1013).equals("270"));

		rfr.findViewById(1100).performClick();
		assertEquals("1", text(rfr, 1011));
		pumpUntil(() -> console.channel == 1 && text(rfr, 1013).equals("40"));

		// Never below channel 1
		rfr.findViewById(1010).performClick();
		assertEquals("1", text(rfr, 1001));

		rfr.findViewById(1101).performClick();
		type(1, 2, 69);
		assertEquals("12", text(rfr, 1001));
		pumpUntil(() -> console.channel == 12);
	}
}
