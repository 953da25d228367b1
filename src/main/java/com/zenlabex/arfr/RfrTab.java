package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * The RFR tab: the console's remote display and two rows of three softkeys labelled by the console.
 * The context must be the Rfr activity, whose layout holds the views looked up here.
 */
public class RfrTab extends View implements View.OnTouchListener {
	Rfr rfr;
	RfrDisplay rfrDisplay;
	Button[] softKeyButtons = new Button[6];

	public RfrTab( Context context, AttributeSet attrs ) {
		super( context, attrs );
		rfr = (Rfr) context;

		rfrDisplay = (RfrDisplay) rfr.findViewById( R.id.rfrDisplay );
		rfrDisplay.getLayoutParams().height = rfrDisplay.getDisplayHeight();

		TableLayout softKeyLayout = (TableLayout) rfr.findViewById( R.id.rfrSoftKeyLayout );
		softKeyLayout.setStretchAllColumns( true );
		TableRow row = null;
		for( int i=0; i<softKeyButtons.length; i++ ) {
			// Softkeys 1-3 on the first row, 4-6 on the second, so that all fit the screen's width
			if( i % 3 == 0 ) {
				row = new TableRow( rfr );
				softKeyLayout.addView( row );
			}
			// Softkey n is console button n, from 1 to 6
			Button button = new Button( rfr );
			button.setText( Integer.toString( i + 1 ));
			button.setTextColor( Color.rgb( 0xff, 0, 0 ));
			button.setOnTouchListener( this );
			softKeyButtons[i] = button;
			row.addView( button );
		}
	}

	public void updateSoftKeys() {
		String[] labels = rfrDisplay.getSoftKeyLabels();
		for( int i=0; i<softKeyButtons.length; i++ ) {
			softKeyButtons[i].setText( labels[i] );
		}
	}

	@Override
	public boolean onTouch( View view, MotionEvent event ) {
		for( int i=0; i<softKeyButtons.length; i++ ) {
			if( view == softKeyButtons[i] ) {
				if( event.getAction() == MotionEvent.ACTION_DOWN )
					rfr.tcpClient.sendButton( i + 1, true );
				else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
					rfr.tcpClient.sendButton( i + 1, false );
			}
		}
		// The button still handles the touch to show its pressed state
		return( false );
	}
}
