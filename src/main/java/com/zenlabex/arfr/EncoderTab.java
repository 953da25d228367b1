/*
 * Builds a page of thumbwheel encoders, each bound to a console parameter listed in
 * parameterNumberForIndex, and turns wheel movement into parameter values sent through
 * rfr.tcpClient. The constructor creates the channel button row and one row of cells whose label,
 * value, wheel and home views get IDs from encodersIdStart plus a per-kind offset plus the wheel
 * index, and updateEncoderView later finds the views by those same IDs. changeParameter and
 * disableConsoleChanges map a wheel index to a parameter through encodersPage, and all of them
 * read or write the shared rfr.tcpClient.currentParameterInfo map. The constructor needs the
 * activity layout holding encodersButtonLayout and encodersGridLayout to be in place, since it
 * looks both up through rfr.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class EncoderTab extends View {
	Rfr rfr;

	/**
	 * Wheel index plus encodersPage*encodersMaxWheel indexes this table, and its length alone sets
	 * the page count, so four entries with four to six wheels make one page.
	 */
	public static int[] parameterNumberForIndex = {TcpClient.parameterPan, TcpClient.parameterTilt, TcpClient.parameterHue, TcpClient.parameterSaturation};

	public int encodersMaxPage, encodersPage, encodersMaxWheel;

	/**
	 * IDs are encodersIdStart + offset + wheel index, e.g. wheel 2 gets 1100+300+2 = 1402; offsets
	 * 100 apart keep up to 100 wheels per kind distinct.
	 */
	static final int encodersIdStart = 1100;
	static final int encodersIdLabelOffset = 100;
	static final int encodersIdValueOffset = 200;
	static final int encodersIdWheelOffset = 300;
	static final int encodersIdHomeOffset  = 400;
	
	/**
	 * State for the high-resolution mode of changeParameter: movement summed so far and the
	 * parameter it belongs to, so switching parameter discards leftover movement.
	 */
	private int accumulated = 0, lastParameterNumber = -1;
	
	public EncoderTab(Context context, AttributeSet attrs) {
		super(context,attrs);
        // The context must be the Rfr activity, or the cast fails; every lookup and click listener
        // below goes through it.
        rfr = (Rfr) context;
     

		// Calculate display-relative items
        DisplayMetrics metrics = new DisplayMetrics();
        rfr.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        encodersMaxWheel = 4;
        // Densities other than these three, such as extra-high, keep the default of four wheels.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) { // wheel count chosen from screen density
        	encodersMaxWheel = 4;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        	encodersMaxWheel = 5;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
        	encodersMaxWheel = 6;
        }
        
        // Setup variables
        encodersMaxPage = 1;
        encodersPage = 0;
        
        // Setup buttons
        TableLayout encodersButtonLayout = (TableLayout) rfr.findViewById(R.id.encodersButtonLayout);
        encodersButtonLayout.setStretchAllColumns(true);
        
        String[] selectionButtonNames = new String[3];
        selectionButtonNames[0] = "-";
        selectionButtonNames[1] = "#";
        selectionButtonNames[2] = "+";
        
        // The buttons get IDs 1100, 1101 and 1102 for "-", "#" and "+", which rfr uses to tell
        // their clicks apart; the middle one starts out showing channel 0.
        TableRow buttonRow = new TableRow(rfr);
        for (int i=0; i<3; i++) {
	    	if (selectionButtonNames[i].equals("#")) {
	    		Button channelButton = new Button(rfr);
	    		channelButton.setText("0");
    			channelButton.setTextSize(20);
    			channelButton.setTextColor(Color.rgb(0xff, 0, 0));
	    		channelButton.setId(encodersIdStart+i);
	    		channelButton.setOnClickListener(rfr);
	    		buttonRow.addView(channelButton);
	    	} else {
	    		Button button = new Button(rfr);
	    		button.setText(selectionButtonNames[i]);
	    		button.setTextSize(20);
	    		button.setTextColor(Color.rgb(0xff, 0, 0));
	    		button.setId(encodersIdStart+i);
	    		button.setOnClickListener(rfr);
	    		buttonRow.addView(button);
	    	}
    	}
        encodersButtonLayout.addView(buttonRow);
        
       // Setup LayoutInflater
        LayoutInflater inflater = (LayoutInflater) rfr.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		// Setup encoder grid
		TableLayout layout = (TableLayout) rfr.findViewById(R.id.encodersGridLayout);
	    layout.setStretchAllColumns(true);
		
		// Only one row is built, so i*encodersMaxWheel is zero and the IDs match the plain
		// offset+i lookups in updateEncoderView.
		for (int i=0; i<1; i++) {
	    	TableRow row = new TableRow(rfr);
	    	for (int q=0; q<encodersMaxWheel; q++) {
		    	LinearLayout newCell;
		    	newCell = (LinearLayout) inflater.inflate(R.layout.encodercell,null);

		    	TextView label = (TextView) newCell.findViewById(R.id.encoderLabel);
		    	label.setId(encodersIdStart + encodersIdLabelOffset + i*encodersMaxWheel + q);
		    	label.setText("---");
		    	
		    	TextView value = (TextView) newCell.findViewById(R.id.encoderValue);
		    	value.setId(encodersIdStart + encodersIdValueOffset + i*encodersMaxWheel + q);
		    	value.setText("0");

		    	ThumbwheelSlider wheel = new ThumbwheelSlider(rfr, this, q);
		    	wheel.setId(encodersIdStart + encodersIdWheelOffset + i*encodersMaxWheel + q);
		    	// 0.8 of half the screen height, i.e. 40%: an 800 px screen gives 320 px.
		    	wheel.setMinimumHeight((int)(0.8*rfr.screenHeight/2));
		    	
		    	// Replace the placeholder encoderWheel view with the custom wheel
		    	View encoderWheel = newCell.findViewById(R.id.encoderWheel);
		    	// Inserting at the placeholder's index keeps the wheel in the same position among
		    	// its siblings.
		    	ViewGroup parent = (ViewGroup) encoderWheel.getParent();
		    	int index = parent.indexOfChild(encoderWheel);
		    	parent.removeView(encoderWheel);
		    	parent.addView(wheel, index);
		    	
		    	ImageButton home = (ImageButton) newCell.findViewById(R.id.encoderHome);
		    	home.setId(encodersIdStart + encodersIdHomeOffset + i*encodersMaxWheel + q);
		    	home.setOnClickListener(rfr);
		    	home.setImageResource(R.drawable.home_icon);
		    	home.setAdjustViewBounds(true);
		    	home.setMaxWidth(rfr.screenWidth / encodersMaxWheel);
		    	
		    	row.addView(newCell);
	    	}
	    	layout.addView(row);
		}
        
		Button pageDownButton = (Button) rfr.findViewById(R.id.encodersPageDown);
		pageDownButton.setOnClickListener(rfr);
		
		Button pageUpButton = (Button) rfr.findViewById(R.id.encodersPageUp);
		pageUpButton.setOnClickListener(rfr);
	}
	
	/**
	 * Uses the console's name cut to five characters, e.g. "Saturation" shows "Satur"; an unnamed
	 * parameter shows its number.
	 */
	public String parameterName(int parameterNumber) {
		String name;
		if (rfr.tcpClient.parameterNames.containsKey(parameterNumber)) {
			name = rfr.tcpClient.parameterNames.get(parameterNumber);
			if (name.length() > 5) { // Truncate to five characters
				name = name.substring(0, 5);
			}
		} else {
			name = String.valueOf(parameterNumber);
		}
		return name;
	}
	
	/* Change the page */
	public void changePage(int step) {
		encodersPage += step;
		if (encodersPage < 0) {
			encodersPage = 0;
		} else if (encodersMaxPage == 0) {
			encodersPage = 0;
		} else if (encodersPage >= encodersMaxPage) {
			encodersPage = encodersMaxPage - 1;
		}
		updateEncoderView();
	}
	
	
	/**
	 * Does nothing when the wheel has no parameter on this page or the console has not reported it
	 * yet.
	 */
	public void disableConsoleChanges(int index, boolean state) {
		if (encodersPage*encodersMaxWheel + index < parameterNumberForIndex.length) {
			int parameterNumber = parameterNumberForIndex[encodersPage*encodersMaxWheel + index];
			if (rfr.tcpClient.currentParameterInfo.containsKey(parameterNumber)) {
				TcpClient.ParameterInfo parameterInfo = rfr.tcpClient.currentParameterInfo.get(parameterNumber);
				parameterInfo.skipConsoleUpdates = state;
				rfr.tcpClient.currentParameterInfo.put(parameterNumber, parameterInfo);
			}
		}
	}
	
	
	/**
	 * Returns the new absolute value after sending it, or 0 when nothing absolute was sent: no
	 * parameter, unknown parameter, relative mode, or movement still accumulating.
	 */
	public int changeParameter(int index, int delta) {
		if (encodersPage*encodersMaxWheel + index < parameterNumberForIndex.length) {
			int parameterNumber = parameterNumberForIndex[encodersPage*encodersMaxWheel + index];
			if (rfr.tcpClient.currentParameterInfo.containsKey(parameterNumber)) {
				// A parameter whose maxValue is not above minValue has no usable range, so it is
				// stepped relatively instead of set.
				TcpClient.ParameterInfo parameterInfo = rfr.tcpClient.currentParameterInfo.get(parameterNumber);
				// transmit delta or absolute setting?
				if (parameterInfo.maxValue <= parameterInfo.minValue) {
					// no settings information: use delta
					if (delta > 0) {
						delta = 1;
					} else {
						delta = -1;
					}
					// Any positive delta was turned into +1 and anything else into -1, so only
					// single steps are sent in this mode.
					rfr.tcpClient.sendParamDelta(parameterNumber, delta);
					Log.i("Rfr","Relative change: " + delta);
				} else {
					// settings are present: use absolute setting
					int range = (parameterInfo.maxValue - parameterInfo.minValue);
					// Ranges of 255 or more use the raw wheel delta unscaled.
					if (range < 255) {

						// "High-resolution mode": accumulate wheel movement before stepping
						if (range <= 20) {
							if (parameterNumber != lastParameterNumber) {
								accumulated = 0;
							}
							accumulated += delta;
							// The threshold is integer 250/range: range 10 needs more than 25
							// units of movement per step, range 20 more than 12; range is at least
							// 1 here.
							if (Math.abs(accumulated) > 250/range) {
								if (accumulated > 0) {
									delta = 1;
								} else {
									delta = -1;
								}
								accumulated = 0;
							} else {
								delta = 0;
							}
							lastParameterNumber = parameterNumber;
						} else {
							// "Low-resolution mode"
							// We need a 0-255 scale to cover this, so scale
							boolean up = delta > 0;
							// Scales and truncates toward zero: range 100 and delta 10 give 3.92,
							// so 3; delta 1 gives 0, forced to ±1 below so slow turns still move.
							delta =(int) (float) (delta * (range/255.0));
							if (delta == 0) {
								if (up) {
									delta = 1;
								} else {
									delta = -1;
								}
							}
						}
					}
					if (delta != 0) {
						int newValue = parameterInfo.currentValue + delta;
						// Clamped into range, e.g. current 250, delta 10, max 255 gives 255.
						if (newValue > parameterInfo.maxValue) {
							newValue = parameterInfo.maxValue;
						} else if (newValue < parameterInfo.minValue) {
							newValue = parameterInfo.minValue;
						}
						parameterInfo.currentValue = newValue;
						// The cache is updated before sending, so updateEncoderView shows the new
						// value without waiting for the console.
						rfr.tcpClient.currentParameterInfo.put(parameterNumber, parameterInfo);
						rfr.tcpClient.sendParamAbsolute(parameterNumber, newValue);
						return newValue;
					}
				}
			}
		}
		return 0;
	}
	
	// Update the entire view using the latest parameter information
	public void updateEncoderView() {
		if (parameterNumberForIndex.length == 0) {
			encodersMaxPage = 0;
		} else {
			// Ceiling division: 4 parameters and 5 wheels give (3+5)/5 = 1 page, while 7 and 6
			// would give 2.
			encodersMaxPage = (parameterNumberForIndex.length - 1 + encodersMaxWheel) / encodersMaxWheel;
		}
		if (encodersPage >= encodersMaxPage) {
			encodersPage = 0;
		}

		int value;
		boolean currentParameterSet;
		String parameterLabel;
		
		for (int i=0; i<encodersMaxWheel; i++) {

			currentParameterSet = false;
			
			// Setup views
			TextView labelTextView = (TextView) rfr.findViewById(encodersIdStart+encodersIdLabelOffset+i);
			TextView valueTextView = (TextView) rfr.findViewById(encodersIdStart+encodersIdValueOffset+i);
			ThumbwheelSlider wheel = (ThumbwheelSlider) rfr.findViewById(encodersIdStart+encodersIdWheelOffset+i);
	
			// Update current parameter
			if (encodersPage*encodersMaxWheel + i < parameterNumberForIndex.length) {
				int parameterNumber = parameterNumberForIndex[encodersPage*encodersMaxWheel + i];
				if (rfr.tcpClient.currentParameterInfo.containsKey(parameterNumber)) {
					TcpClient.ParameterInfo parameterInfo = rfr.tcpClient.currentParameterInfo.get(parameterNumber);
					if (parameterInfo != null) {
						value = parameterInfo.currentValue;
						currentParameterSet = true;
						
						// Get parameter information
						parameterLabel = parameterName(parameterNumber);

						if (labelTextView != null) {
							labelTextView.setText(parameterLabel);
						}
						if (valueTextView != null) {
							valueTextView.setText(Integer.toString(value));
						}
						if (wheel != null) {
							wheel.setValue(parameterInfo);
						}
					}
				}
			}
			if (!currentParameterSet) { // Blank out current parameter label and value
				if (labelTextView != null) {
					labelTextView.setText("---");
				}
				if (valueTextView != null) {
					valueTextView.setText("-");
				}
				if (wheel != null) {
					// A fresh ParameterInfo(0) replaces whatever the wheel showed for a previous
					// page.
					TcpClient.ParameterInfo blankParameterInfo = rfr.tcpClient.new ParameterInfo(0);
					wheel.setValue(blankParameterInfo);
				}
			}
		}
	}
}
