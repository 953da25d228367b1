/*
 * Drives the color tab through the wheel, the home button and the hue keypad, waiting for the
 * console to report each value.
 */
package com.zenlabex.arfr;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class ColorTest extends RfrTestBase {

	@Test
	public void touchingTheWheelSetsHueAndSaturationAndHomeResetsThem() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.getTabHost().setCurrentTab(Rfr.tabColor);
		ColorTab tab = rfr.colorTab;
		// A quarter of the wheel's size above its centre: hue 90, saturation 50
		drag(tab.colorPanel, tab.startOffsetX + tab.size / 2, tab.startOffsetY + tab.size / 4, 0);
		pumpUntilValue(TcpClient.parameterHue, 90);
		pumpUntilValue(TcpClient.parameterSaturation, 50);
		assertEquals("90", text(rfr, 1003));
		assertEquals("50", text(rfr, 1004));

		// Home resets hue and saturation together.
		rfr.findViewById(1005).performClick();
		pumpUntilValue(TcpClient.parameterHue, 0);
		pumpUntilValue(TcpClient.parameterSaturation, 0);
	}

	@Test
	public void theHueKeypadRefusesDigitsPastTheRange() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.findViewById(1003).performClick();
		// A third digit that would leave the hue range is not added, so the entry stays at 36.
		KeypadDialog keypad = type(3, 6, 1);
		assertEquals("36", ((TextView) keypad.findViewById(R.id.keyboardDialogInput)).getText().toString());
		type(69);
		pumpUntilValue(TcpClient.parameterHue, 36);
		assertEquals("36", text(rfr, 1003));
	}
}
