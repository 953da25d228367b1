/*
 * Builds the color pane of the Rfr activity: a top row of -, # and + buttons, a color wheel, and a
 * bottom row with home, hue and saturation buttons, all sent to the activity's click handler and
 * told apart by view id. The wheel is drawn by an inner ImageView that overlays a swatch of the
 * current color and a target marker, both read from the TCP client's current hue and saturation.
 * Touches on the wheel go through pointToParam to hue and saturation, which are sent to the
 * console and stored in the activity; paramToPoint maps the other way to place the marker.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

public class ColorTab extends View {
	/**
	 * Base for every view id made here: 1000 to 1002 for the top row, 1003 hue, 1004 saturation
	 * and 1005 home.
	 */
	static final int colorsIdStart = 1000;

	ColorPanel colorPanel;
	Bitmap colorWheel = null;
	Bitmap smallTargetIcon; // the black X target in the active color space of the color wheel
	int startOffsetX = 0;
	int startOffsetY = 0;
	int size = 0;
	
	Rfr rfr;
	
	public ColorTab( Context context, AttributeSet attrs) {
		super( context, attrs );
		
		// The context must be the Rfr activity or this cast throws, and the layouts looked up
		// below must already be in its content view, or findViewById returns null.
		rfr = (Rfr) context;
		
		smallTargetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.smalltarget);
		
		TableLayout colorsButtonLayout = (TableLayout) rfr.findViewById( R.id.colorsButtonLayout );
		colorsButtonLayout.setStretchAllColumns( true );
		
		String [] selectionButtonNames = { "-", "#", "+" };
		int nbrCols = 3;
		
		TableRow tr = new TableRow( rfr );

		for( int i=0; i<nbrCols; i++ ) {
			// add the - # +
			if( selectionButtonNames[i].equals( "#" )) {
				Button selectionButton = new Button( rfr );
				selectionButton.setText( "0" );
				selectionButton.setTextSize( 20f ); 
				selectionButton.setTextColor( Color.rgb( 0xff, 0x00, 0x00 ));
				selectionButton.setId( i + colorsIdStart );
				selectionButton.setOnClickListener( rfr );
				tr.addView( selectionButton );
			} else {
				Button selectionButton = new Button( rfr );
				selectionButton.setText( selectionButtonNames[i] );
				selectionButton.setTextSize( 20f ); 
				selectionButton.setTextColor( Color.rgb( 0xff, 0x00, 0x00 ));
				selectionButton.setId( i + colorsIdStart );
				selectionButton.setOnClickListener( rfr );
				tr.addView( selectionButton );
			}
		}
		
		colorsButtonLayout.addView( tr );
		
		colorPanel = new ColorPanel( rfr );
		
		colorPanel.setLayoutParams( new ViewGroup.LayoutParams( (int) (rfr.screenWidth * 0.95), (int) (rfr.screenWidth * 0.95) ));
    	
		// The wheel side is the smaller of 90% of the screen width and 60% of its height; a 480 by
		// 800 screen gives min(432, 480) = 432.
		int newWidth = (int) (rfr.screenWidth * 0.9);
		int newHeight = (int) (rfr.screenHeight * 0.6);
		size = newWidth;
		if( newHeight < size )
			size = newHeight;
		
		colorWheel = rfr.resizeImage( R.drawable.colorwheel, size, size );
		// Centers the wheel horizontally; a 480 wide screen with a 432 wide wheel gives 24.
		startOffsetX = (rfr.screenWidth - colorWheel.getWidth()) / 2;
		startOffsetY = 5;	// this is the black circle outside the color wheel itself

		TableLayout colorsWheelLayout = (TableLayout) rfr.findViewById( R.id.colorsWheelLayout );
    	colorsWheelLayout.addView( colorPanel );

    	//
    	// Set up the bottom part of the pane where the H: S: etc. get displayed
    	//
		TableLayout colorsBottomLayout = (TableLayout) rfr.findViewById( R.id.colorsBottomLayout );
		tr = new TableRow( rfr );
		
		ImageButton homeButton = new ImageButton( rfr );
		homeButton.setImageResource( R.drawable.home_icon );
		homeButton.setId( colorsIdStart + 5 );
		homeButton.setOnClickListener( rfr );
		tr.addView( homeButton );

		TextView hLabel = new TextView( rfr );
		hLabel.setTextSize( 20f );
		hLabel.setText( "H:" );
		tr.addView( hLabel );
		
		Button hueButton = new Button( rfr );
		hueButton.setId( colorsIdStart + 3 );
		hueButton.setOnClickListener( rfr );
		hueButton.setTextSize( 20f );
		tr.addView( hueButton );
		
		TextView sLabel = new TextView( rfr );
		sLabel.setTextSize( 20f );
		sLabel.setText( "S:" );
		tr.addView( sLabel );
		
		Button saturationButton = new Button( rfr );
		saturationButton.setId( colorsIdStart + 4 );
		saturationButton.setOnClickListener( rfr );
		saturationButton.setTextSize( 20f );
		tr.addView( saturationButton );
		
		colorsBottomLayout.addView( tr );
		
	}
	
	/**
	 * Puts the point at saturation percent of the radius from the center, at angle hue+1 where 0
	 * points left and 90 points up. For center 200, hue 89 and saturation 50 the angle is 90, so x
	 * = 200 and y = 200 - 100 = 100.
	 */
	public Point paramToPoint( double center, HueSat hueSat ) {
		Point p = new Point();
		p.x = (int) (center - ( hueSat.saturation * center )  *  Math.cos( (hueSat.hue+1) * Math.PI / 180. ) / 100.);
		p.y = (int) (center - ( hueSat.saturation * center )  *  Math.sin( (hueSat.hue+1) * Math.PI / 180. ) / 100.);
		return( p );
	}
	/**
	 * Takes a point relative to the wheel's top-left and returns null when it lies outside the
	 * circle of radius size/2. The asin angle is folded by quadrant into a full-circle hue:
	 * straight up gives 90, right 180, down 270, left 360.
	 */
	public HueSat pointToParam( Point p ) {
		double y = p.y - (size / 2.);
		double x = p.x - (size / 2.);
		double r = size / 2.;
		double l = Math.sqrt( x*x + y*y );
		HueSat hueSat = new HueSat();
		if( l > r )
			hueSat = null;
		else {
			if( l != 0 ) {
				double h = 180. * Math.asin( x/l ) / Math.PI;
				if( x >= 0 )
					if( y >= 0 )
						h = 180 + (90 - h);
					else
						h = 90 + h;
				else
					if( y >= 0 )
						h = 270 - h;
					else
						h = 90 + h;
				hueSat.hue = (int) h;
			} else
				hueSat.hue = 0;
				
				
			// Distance as a truncated percent of the radius; with size 400, a point 100 pixels
			// from center gives 50.
			hueSat.saturation = (int)(200*l/size);
		}
				
		
		return( hueSat );
	}
	
	/**
	 * onDraw rereads hue and saturation from the TCP client, so those values must be updated
	 * before this call.
	 */
	public void updateColorWheelView() {
		colorPanel.invalidate();
	}
	
	private class ColorPanel extends ImageView implements OnTouchListener {
		private GestureDetector gestureDetector;
		
		public ColorPanel( Context context ) {
			super( context );
			
			gestureDetector = new GestureDetector( new MyGestureDetector( this ));
			setOnTouchListener( this );
			
		}

		@Override
		protected void onDraw( Canvas canvas ) {
			Paint paint;
			paint = new Paint();
			
			canvas.drawColor( Color.BLACK );
			
			canvas.drawBitmap( colorWheel, startOffsetX, startOffsetY, null );

			// now show the current color in a circle in the upper left corner
			Map <Integer, TcpClient.ParameterInfo> parameterInfo = rfr.tcpClient.currentParameterInfo;
			// Until both hue and saturation are known, only the wheel is drawn.
			TcpClient.ParameterInfo hueInfo = parameterInfo.get( TcpClient.parameterHue );
			TcpClient.ParameterInfo saturationInfo = parameterInfo.get( TcpClient.parameterSaturation );
			if( hueInfo != null && saturationInfo != null ) {
				// HSVToColor expects saturation from 0 to 1, so the percent is divided by 100 and
				// value is fixed at 1; hue 120 with saturation 50 becomes {120, 0.5, 1}.
				float [] hsv = { hueInfo.currentValue, (float) (saturationInfo.currentValue / 100.0), 1 };
				int color = Color.HSVToColor( hsv );
				paint.setColor( color );
				
				int x = (int) (rfr.screenWidth * 0.07);
				int y = x;
				int r = (int) (rfr.screenWidth * 0.05);
				canvas.drawCircle( x, y, r, paint );

				// and now add the black x
				paint.setColor( Color.BLACK );
				
				HueSat hueSat = new HueSat( hueInfo.currentValue, saturationInfo.currentValue );
				// Half the wheel bitmap width serves as the radius, and the icon is shifted by
				// half its size so its center sits on the mapped point.
				Point p = paramToPoint( colorWheel.getWidth()/2, hueSat );
				
				canvas.drawBitmap( smallTargetIcon, 
						p.x + startOffsetX - (smallTargetIcon.getWidth()/2),
						p.y + startOffsetY - (smallTargetIcon.getHeight()/2),
						null );
			}
		}
		
		@Override
		public boolean onTouch( View view, MotionEvent event ) {
			// onDown returns true, so the down event is consumed and the following move events
			// keep reaching onScroll.
			return( gestureDetector.onTouchEvent( event ));
		}
		
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	private ImageView imageView;
    	
    	public MyGestureDetector( ImageView view ) {
    		imageView = view;
    	}
    	
    	/**
    	 * Changes p in place to wheel coordinates; points left of or above the wheel, or outside
    	 * the circle, send nothing.
    	 */
    	void handleColorChange( Point p ) {
    		p.x = p.x - startOffsetX;
    		p.y = p.y - startOffsetY;
    		
    		if( p.x < 0 || p.y < 0 )
    			return;
    		
			HueSat hueSat = pointToParam( p );
			if( hueSat != null ) {
	    		// send the absolute hue and saturation and keep the local state in step
	    		rfr.tcpClient.sendHueSatParamsAbsolute( hueSat.hue, hueSat.saturation );
	    		rfr.setCurrentHueSat(hueSat.hue, hueSat.saturation);
			}
    		
    	}

    	
      @Override
      public boolean onDown(MotionEvent e) {
      	Point p = new Point((int)e.getX(), (int)e.getY());

      	handleColorChange( p );
      	return true;
      }
      

      @Override
      public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY) {
      	Log.d("Rfr","Scroll: " + distanceX + " " + distanceY);
      	// e1 is the latest move event, so dragging follows the finger, not the gesture's start.
      	Point p = new Point((int)e1.getX(), (int)e1.getY());

      	handleColorChange( p );
      	return true;
      }      
      
      @Override
      public boolean onDoubleTap( MotionEvent e ) { 	
      	return true;
      }
 
    }
    
		}		


	}
