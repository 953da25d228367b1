package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class PanTiltTest extends RfrTestBase {

	@Test
	public void touchingThePadSetsPanAndTilt() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.getTabHost().setCurrentTab(Rfr.tabPanTilt);
		// The pad is 80% of the screen width, centred, 5 px from the top: touch a quarter in
		int size = (int) (rfr.screenWidth * 0.8);
		View pad = ((ViewGroup) rfr.findViewById(R.id.panTiltGridLayout)).getChildAt(0);
		drag(pad, (rfr.screenWidth - size) / 2 + size / 4, 5 + size / 4, 0);
		pumpUntilValue(TcpClient.parameterPan, 135);
		pumpUntilValue(TcpClient.parameterTilt, 202);
		assertEquals("135", text(rfr, 1013));
		assertEquals("202", text(rfr, 1014));

		rfr.findViewById(1015).performClick();
		pumpUntilValue(TcpClient.parameterPan, 270);
		pumpUntilValue(TcpClient.parameterTilt, 135);
	}

	@Test
	public void theKeypadKeepsTheValueInRange() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.findViewById(1013).performClick();
		KeypadDialog keypad = type(5, 4, 1);
		assertEquals("Pan (0-540)", keypad.getWindow().getAttributes().getTitle().toString());
		TextView entry = keypad.findViewById(R.id.keyboardDialogInput);
		assertEquals("54", entry.getText().toString());
		// The minimum is 0, so a minus sign is refused
		type(45);
		assertEquals("54", entry.getText().toString());
		type(69);
		pumpUntilValue(TcpClient.parameterPan, 54);
		assertEquals("54", text(rfr, 1013));
		// Only pan was sent, so tilt keeps its home value.
		assertEquals(135, console.value(TcpClient.parameterTilt));
	}

	@Test
	public void theModeButtonStepsThroughTheModes() {
		Rfr rfr = RfrStart.launchConnected();
		rfr.findViewById(1016).performClick();
		assertEquals("Fine", text(rfr, 1016));
		pumpUntil(() -> console.mode.equals("fine"));
		rfr.findViewById(1016).performClick();
		assertEquals("Coarse", text(rfr, 1016));
		pumpUntil(() -> console.mode.equals("coarse"));
		assertEquals(2, rfr.panTiltMode);
		rfr.findViewById(1016).performClick();
		assertEquals("Abs", text(rfr, 1016));
		assertEquals(0, rfr.panTiltMode);
	}
}
