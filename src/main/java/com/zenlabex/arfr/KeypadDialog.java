/*
 * Shows a numeric on-screen keypad in a dialog and, on enter, turns the typed text into a channel
 * selection, a cue go or select, or a pan/tilt or hue/saturation value sent through rfr.tcpClient.
 * dialogType, fixed at construction, picks the title, the keyboard layout and what
 * handleEnterAction does with the entry. The static title, parameterNumber, minValue and maxValue
 * are shared by every instance and must be set before constructing a dialog that uses them;
 * parameterNumber and the range are read again on each key press and on enter. onKey edits the
 * text field one key at a time and hands off to handleEnterAction on enter.
 */
package com.zenlabex.arfr;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class KeypadDialog extends Dialog implements KeyboardView.OnKeyboardActionListener {
	
	Rfr rfr;
	int dialogType;
	public static final int dialogNumber = 0;
	public static final int dialogChannel = 1;
	public static final int dialogPlaybackCue = 2;
	public static final int dialogCueListCue = 3;
	public static final int dialogParameterValue = 4;
	/**
	 * Static, so the values last assigned apply to every dialog, including one already open.
	 */
	public static int parameterNumber = 0;
	public static int minValue = 0, maxValue = 255;
	public static String title = "Title";
	
	public KeypadDialog(Context context, int dialogType, Rfr parent) {
		super(context);
		rfr = parent;
		this.dialogType = dialogType;
		setContentView(R.layout.keyboardlayout);
	    int keyboardXMLFile = 0;
		// dialogNumber uses the shared title with the channel keypad; handleEnterAction has no
		// branch for it, so enter only hides the dialog.
		switch(this.dialogType)
		{
			case(dialogNumber):
				if (title != null) {
					setTitle(title);
				}
				keyboardXMLFile = R.layout.keyboardchannel;
				break;
			case(dialogChannel):
				setTitle(R.string.selectChannel);
				keyboardXMLFile = R.layout.keyboardchannel;
				break;
			case(dialogPlaybackCue):
				setTitle(R.string.gotoCue);
				keyboardXMLFile = R.layout.keyboardcue; 
				break;
			case(dialogCueListCue):
				setTitle(R.string.gotoCue);
				keyboardXMLFile = R.layout.keyboardcue;
				break;
			case(dialogParameterValue):
				// E.g. title "Pan" with range 0 to 255 shows "Pan (0-255)".
				if (title != null) {
					setTitle(title + " (" + minValue + "-" + maxValue + ")");
				}
				keyboardXMLFile = R.layout.keyboardparameter;
				break;
		}
		Log.d("Rfr","Title:"+title);
		Log.d("Rfr","Parameter:" + parameterNumber);
		//other properties of the dialog
		setCancelable(true);
		//create the keyboard and hook it up to the view
		Keyboard keyboard = new Keyboard(context,keyboardXMLFile);
		KeyboardView kv = (KeyboardView) findViewById(R.id.keyboardDialogView);
		kv.setOnKeyboardActionListener(this);
		kv.setEnabled(true);
		kv.setPreviewEnabled(true);
		kv.setKeyboard(keyboard);
	}
	
	/**
	 * Empty text sends nothing, and text that fails to parse shows a toast instead of sending.
	 */
	public void handleEnterAction() {
		TextView t = (TextView) this.findViewById(R.id.keyboardDialogInput);
		String entry = t.getText().toString();
		if (dialogType == dialogChannel) {
			if (entry.length() > 0) {
				try {
					int channel = Integer.valueOf(entry);
					rfr.tcpClient.sendSelectChannel(channel);
					rfr.setCurrentChannel(channel);
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidChannelNumber), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		} else if (dialogType == dialogPlaybackCue) {
			if (entry.length() > 0) {
				// Without a slash the cue goes to the client's current cue list; "2/5.5" splits at
				// the last slash into list 2 and cue 5.5, while "3/" leaves an empty cue part that
				// fails to parse and shows the toast.
				int cueList = rfr.tcpClient.currentCueList;
	 			float cueNumber = 0;
				if (entry.contains("/")) {
					int start = entry.lastIndexOf("/");
					String cueListString = entry.substring(0, start);
					String cueNumberString = entry.substring(start + 1);
					try {
						cueList = Integer.valueOf(cueListString);
						cueNumber = Float.valueOf(cueNumberString);
					} catch (NumberFormatException e) {
						Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidCueNumber), Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				} else {
					try {
						cueNumber = Float.valueOf(entry);
					} catch (NumberFormatException e) {
						Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidCueNumber), Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				}
				rfr.tcpClient.sendGoto(cueList, cueNumber);
			}
		} else if (dialogType == dialogCueListCue) {
			if (entry.length() > 0) {
 				// Unlike the playback case, an entry without a slash passes cue list -1 rather
 				// than the current list.
 				int cueList = -1;
 				float cueNumber;
				if (entry.contains("/")) {
					int start = entry.lastIndexOf("/");
					String cueListString = entry.substring(0, start);
					String cueNumberString = entry.substring(start + 1);
					try {
						cueList = Integer.valueOf(cueListString);
						cueNumber = Float.valueOf(cueNumberString);
					} catch (NumberFormatException e) {
						Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidCueNumber), Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				} else {
					try {
 						cueNumber = Float.valueOf(entry);
					} catch (NumberFormatException e) {
						Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidCueNumber), Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				}
				rfr.tcpClient.sendSelectCue(cueList, cueNumber);
				
			}
		} else if (dialogType == dialogParameterValue) {
			// A lone "-" can be left by the minus key, so it is skipped rather than parsed.
			if (entry.length() > 0 && !entry.equals("-")) {
				try {
					int parameterValue = Integer.valueOf(entry);
					// Pan and tilt are always sent as a pair with the other axis taken from rfr's
					// current values, then shown in the UI; hue and saturation work the same way,
					// and other parameter numbers are parsed but not sent.
					if (parameterNumber == TcpClient.parameterPan || parameterNumber == TcpClient.parameterTilt) {
						if (parameterNumber == TcpClient.parameterPan) {
							rfr.currentPan = parameterValue;
						} else {
							rfr.currentTilt = parameterValue;
						}
						rfr.tcpClient.sendPanTiltParamsAbsolute(rfr.currentPan, rfr.currentTilt);
						rfr.setCurrentPanTilt(rfr.currentPan, rfr.currentTilt);
					} else if (parameterNumber == TcpClient.parameterHue || parameterNumber == TcpClient.parameterSaturation) {
						if (parameterNumber == TcpClient.parameterHue) {
							rfr.currentHueSat.hue = parameterValue;
						} else {
							rfr.currentHueSat.saturation = parameterValue;
						}
						rfr.tcpClient.sendHueSatParamsAbsolute(rfr.currentHueSat.hue, rfr.currentHueSat.saturation);
						rfr.setCurrentHueSat(rfr.currentHueSat.hue, rfr.currentHueSat.saturation);
					} 
				} catch (NumberFormatException e) {
					Toast toast = Toast.makeText(rfr, rfr.getString(R.string.invalidParameterNumber), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Inclusive bounds: with 0 to 255, both 0 and 255 pass and 256 fails.
	 */
	boolean validEntry(int parameterValue, int minValue, int maxValue) {
		return parameterValue >= minValue && parameterValue <= maxValue;
	}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		//use primaryCode to determine what was pressed
		Log.d("Rfr","Key: " + primaryCode);
		// The text field holds the whole entry; each key rebuilds it from the current text.
		TextView t = (TextView) findViewById(R.id.keyboardDialogInput);
		String oldString = t.getText().toString(), newString = oldString;
		switch(primaryCode)
		{
			case(67): // delete
				if (oldString.length() > 0) {
					// remove last character
					newString = oldString.substring(0, oldString.length() - 1);
				}
				break;
			case(45): // minus sign
				// Minus only prepends once, so pressing it again changes nothing; in parameter
				// dialogs an out-of-range result is undone, e.g. "5" with minimum 0 stays "5",
				// while a lone "-" is kept so digits can follow.
				if (!oldString.startsWith("-")) {
					newString = "-" + oldString;
				}
				if (dialogType == dialogParameterValue && !newString.equals("-") && !validEntry(Integer.valueOf(newString), minValue, maxValue)) {
					newString = oldString;
				}
				break;
			case(47): // slash separates cue list and cue
				newString = oldString + "/";
				break;
			case(46): // decimal point for cue numbers
				newString = oldString + ".";
				break;
			case(69): // enter
				// Returns early so the text field is not rewritten after the entry is handled.
				hide();
				handleEnterAction(); // hide dialog, then send the entry
				return;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9: //numbers
				newString += Integer.toString(primaryCode);
				// A digit that takes a parameter value out of range is dropped: "25" then 6 with
				// maximum 255 stays "25", and with minimum 0 "-" then 3 stays "-".
				if (dialogType == dialogParameterValue && !validEntry(Integer.valueOf(newString), minValue, maxValue)) {
					newString = oldString;
				}
				break;
			default:
				break;
		}
		t.setText(newString);
	}
	
	/**
	 * The remaining listener callbacks do nothing; all input arrives through onKey.
	 */
	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

}
