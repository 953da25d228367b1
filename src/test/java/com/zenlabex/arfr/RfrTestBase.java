package com.zenlabex.arfr;

import static com.zenlabex.arfr.RfrStart.pumpUntil;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import console.StandInConsole;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs each test against a fresh stand-in console named as an eos console, version 3.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class RfrTestBase {
	StandInConsole console;

	@Before
	public void startConsole() throws IOException {
		console = new StandInConsole("Eos Stand-in.3.1", "", 3031);
	}

	@After
	public void stopConsole() throws Exception {
		console.stop();
	}

	static String text(Rfr rfr, int id) {
		return RfrStart.text(rfr, id);
	}

	/** Presses keys on the keypad that is showing. */
	static KeypadDialog type(int... codes) {
		KeypadDialog keypad = (KeypadDialog) ShadowDialog.getLatestDialog();
		for (int code : codes)
			keypad.onKey(code, null);
		return keypad;
	}

	/** Touches the view at (x, y) and drags it by dy. */
	static void drag(View view, float x, float y, float dy) {
		drag(view, x, y, dy, 1);
	}

	/** Touches the view at (x, y) and drags it by dy in as many equal moves. */
	static void drag(View view, float x, float y, float dy, int moves) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy * i / moves, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The list's row at offset 0 (the active or viewed cue), once the list is calibrated. */
	static TcpClient.CueInfo cueAtOffsetZero(Rfr rfr, int listId) {
		ListView list = rfr.findViewById(listId);
		for (int i = 0; rfr.maxItemInCueList != -1 && i < list.getAdapter().getCount(); i++) {
			TcpClient.CueInfo cue = (TcpClient.CueInfo) list.getAdapter().getItem(i);
			if (cue.offset == 0 && !cue.cueLabel.startsWith("Calibrating"))
				return cue;
		}
		return null;
	}

	void pumpUntilValue(int parameter, int value) {
		pumpUntil(() -> console.value(parameter) == value);
	}
}
