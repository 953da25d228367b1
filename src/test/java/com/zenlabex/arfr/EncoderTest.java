package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EncoderTest extends RfrTestBase {

	@Test
	@Config(qualifiers = "hdpi")
	public void wheelsShowTheChannelsParametersAndDraggingOrHomeChangesThem() {
		Rfr rfr = RfrStart.launchConnected();
		TcpClient.ParameterInfo replaced = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterSaturation);
		rfr.getTabHost().setCurrentTab(Rfr.tabEncoders);
		// The switch asks for the channel's parameters again: wait until they have their ranges again
		RfrStart.pumpUntilRanges(rfr, replaced);
		assertEquals("270", text(rfr, 1300));
		assertEquals("Pan", text(rfr, 1200));
		assertEquals("Tilt", text(rfr, 1201));
		assertEquals("Satur", text(rfr, 1203));
		assertEquals("---", text(rfr, 1204));

		// At density 1.5, dragging up by 60 px in 1 px moves gives 40 steps: a wide range (pan 0-540) moves by 40
		drag(rfr.findViewById(1400), 10, 100, -60, 60);
		pumpUntilValue(TcpClient.parameterPan, 310);
		pumpUntil(() -> text(rfr, 1300).equals("310"));

		// A range under 255 (saturation 0-100) scales the move: 51 steps give 20
		drag(rfr.findViewById(1403), 10, 100, -76.5f);
		pumpUntilValue(TcpClient.parameterSaturation, 20);

		// A cancelled touch lets the console's values through again, as a lifted finger does
		View wheel = rfr.findViewById(1400);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_CANCEL, 10, 100, 0));
		rfr.findViewById(1500).performClick();
		pumpUntilValue(TcpClient.parameterPan, 270);
		pumpUntil(() -> text(rfr, 1300).equals("270"));

		// Four parameters fit on one page, so paging keeps it
		rfr.findViewById(R.id.encodersPageUp).performClick();
		assertEquals("Pan", text(rfr, 1200));
		rfr.findViewById(R.id.encodersPageDown).performClick();
		assertEquals("Pan", text(rfr, 1200));
	}
}
