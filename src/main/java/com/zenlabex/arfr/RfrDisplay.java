/*
 * Turns a packed stream of drawing commands into pixels on an off-screen bitmap, then copies that
 * bitmap onto this SurfaceView. The constructor sizes the bitmap from the display width and
 * density. processHIDEvent walks the stream one command at a time and hands each payload to a
 * Handle* method. Those methods share the current viewport, the pen position x/y and one Paint, so
 * a position or viewport command must come before the text or lines that use it. Softkey labels
 * are collected into an array for the owning Rfr to read.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * RFR display object, implementing Android SurfaceView to do the actual drawing.
 */
public class RfrDisplay extends SurfaceView implements SurfaceHolder.Callback {
   private float displayScale = 1.0f;

   /**
    * Position and size are in bitmap pixels, already scaled; font and colours are stored as raw
    * signed bytes.
    */
   class Viewport {
      int x, y, width, height;
      int font, fgColor, bgColor;
   }

   /**
    * Ten slots indexed by the viewport id byte; ids outside 0 to 9 are ignored.
    */
   Viewport viewports[] = new Viewport[10];
   /**
    * Null until a SELECT_VIEWPORT names a slot that has been set up; selecting an empty slot sets
    * it back to null.
    */
   Viewport currentViewport;

   private Rfr owner;
   private Bitmap bitmap;          // Backing bitmap
   private Canvas canvas;          // Canvas for display
   private Paint paint;            // Display paint object
   /**
    * Device coordinates are multiplied by displayScale and by these factors. For example, x byte
    * 10 at density 2.0 gives 10 * 2.0 * 2.5 = 50 pixels.
    */
   private float displayScaleFactorX = 2.5f, displayScaleFactorY = 1.6f;

   // Strings for the softkey labels
   private String softKeyLabels[];

   public RfrDisplay(Context context, AttributeSet attrs) {
      super(context, attrs);

      // Get hold of the owning Rfr object
      owner = (Rfr)context;

      // Set up callback
      surfaceHolder = getHolder();
      surfaceHolder.addCallback(this);

      // Determine the display width and height
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      @SuppressWarnings("deprecation")
	Display display = wm.getDefaultDisplay();
      @SuppressWarnings("deprecation")
      int width = display.getWidth();
      @SuppressWarnings("deprecation")
      int height = display.getHeight();

      displayScale = getContext().getResources().getDisplayMetrics().density;
      // Uses the result of aRfr.isKindleFire() in place of the reported density.
      if(aRfr.isKindleFire()) displayScale = 2.0f;

      // Create our paint and bitmap objects
      paint = new Paint();

      // Set up bitmap canvas
      int unscaledHeight;
      // Bitmap height is 80 units below density 1.0, otherwise 100. Extra-large devices get 150
      // units with the scale forced to 2.0. For example, density 1.5 on a normal device gives 150
      // pixels.
      if (displayScale < 1.0)
         unscaledHeight = 80;
      else if (owner.isXLargeDevice()) {
         unscaledHeight = 150;
         displayScale = 2.0f;
      } else
         unscaledHeight = 100;
      // RGB_565 has no alpha channel. The width is the full display width, so drawing never needs
      // to scroll horizontally.
      bitmap = Bitmap.createBitmap(width, (int)(unscaledHeight*displayScale), Bitmap.Config.RGB_565);
      canvas = new Canvas(bitmap);

      softKeyLabels = new String[6];
   }

   /**
    * Only coordinates decoded after this call use the new factors; viewports already set up keep
    * their old pixel values.
    */
   public void setScaleFactors(float xScale, float yScale) {
      displayScaleFactorX = xScale;
      displayScaleFactorY = yScale;
   }

   /**
    * Returning false reports trackball events as not consumed.
    */
   @Override
   public boolean onTrackballEvent(MotionEvent event) {
      return false;
   }

   /**
    * Fixed when the view is constructed.
    */
   public int getDisplayHeight() {
      return bitmap.getHeight();
   }

	/**
	 * Returns the live array rather than a copy. An entry stays null until a PUT_USTRING with that
	 * target arrives.
	 */
	public String[] getSoftKeyLabels() {
		return softKeyLabels;
	}

	// Command codes for graphics interface
	final int SETUP_VIEWPORT = 0x90;
	/**
	 * A first byte from 0xa0 to 0xdf is a fixed-length command. Codes below 0xa0, such as
	 * SETUP_VIEWPORT, PUT_STRING and PUT_USTRING, are matched as the second byte of a
	 * length-prefixed command.
	 */
	final int SELECT_VIEWPORT = 0xa1;
	final int SET_COLOR = 0xa2;
	final int SET_FONT = 0xa3;
	final int FILL_VIEWPORT = 0xa4;
	final int SET_POSITION = 0xa5;
	final int LINE_TO = 0xa6;
	final int RECTANGLE = 0xc1;
	final int INVERT = 0xc2;
	final int DRAW_BATTERY = 0xc3;
	final int PUT_STRING = 0x91;
	final int PUT_ICON = 0x92;
	final int PUT_DATA = 0x93;
	final int PUT_USTRING = 0x94;
	final int SCREEN_UPDATE = 0xa7;
	final int DRAW_RSSI = 0xa8;
	final int DRAW_SOFTKEY = 0xa9;
	final int DRAW_LIST = 0xaa;
	final int ENCODER_LEFT = 0x81;
	final int ENCODER_RIGHT = 0x82;
	final int KEY_PRESS = 0x00;
	final int KEY_RELEASE = 0x80;
	final int SCREEN_WIDTH = 256;
	final int SCREEN_HEIGHT = 128;
	final double SOFTKEY_HEIGHT = 22;
	final int SCREEN_FONTSIZE = 16;
	final double SCREEN_SCALE = 2.0;
	/**
	 * Pen position in bitmap pixels, set by HandleSetPosition and used as the start of text and
	 * lines.
	 */
	private float x, y;
	/**
	 * When true, drawing stays in the bitmap until a SCREEN_UPDATE posts it.
	 */
	private boolean bufferedDrawing = false;

	void HandleScreenUpdate(byte[] data, int index, @SuppressWarnings("unused") int n) {
		if (index < 0 || index >= data.length)
			return;
		// A flag byte of 1 turns buffering on; any other value turns it off.
		bufferedDrawing = data[index] == 1;
	}

	// Process a "setPosition" request
	void HandleSetPosition(byte[] data, int index, int n) {
		if (n > 2 && currentViewport != null && index >= 0 && index + 1 < data.length) {
			int vx = currentViewport.x;
			int vy = currentViewport.y;
			// The position is relative to the selected viewport's origin. Without a viewport the
			// command is ignored.
			x = ((data[index]&0xff) * displayScale * displayScaleFactorX) + vx;
			y = ((data[  index + 1]&0xff) * displayScale * displayScaleFactorY) + vy;
		}
	}

	// Process a "setupViewport" request
	void HandleSetupViewport(byte[] data, int index, int n) {
		if (n > 9 && index >= 0 && index + 7 < data.length) {
			// Create a new viewport object and add it to the array
		   int v = data[index + 0];
		   if (v < 0 || v >= viewports.length)
		      return;
		   Viewport vp = new Viewport();
         vp.x = (int)((data[index + 1]&0xff) * displayScale * displayScaleFactorX);
         vp.y = (int)((data[index + 2]&0xff) * displayScale * displayScaleFactorY);
         vp.width = (int)((data[index + 3]&0xff) * displayScale * displayScaleFactorX);
         // A width byte of 127 stretches the viewport to the owner's full screen width.
         if ((data[index + 3]&0xff) == 127)
            vp.width = owner.screenWidth;
         vp.height = (int)((data[index + 4]&0xff) * displayScale * displayScaleFactorY);
         vp.font = data[index + 5];
         vp.fgColor = data[index + 6];
         vp.bgColor = data[index + 7];

         // On eOS, each viewport is given two scaled rows of extra height.
         if (owner.eos)
            vp.height += (2.0f * displayScale * displayScaleFactorY);

			viewports[v] = vp;
		}
	}

	// Process a "selectViewport" request
	void HandleSelectViewport(byte[] data, int index, 
							@SuppressWarnings("unused") int n) {
		if (index < 0 || index >= data.length)
			return;
		int v = data[index];
		if (v < 0 || v >= viewports.length)
			return;
		currentViewport = viewports[v];
		if (owner.eos && currentViewport != null) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			// Clears the selected viewport to black, including 3 pixels below its bottom edge.
			canvas.drawRect(currentViewport.x, currentViewport.y, currentViewport.x + currentViewport.width, currentViewport.y + currentViewport.height + 3, paint);
		}
	}

	// Process putString request (ASCII string)
	void HandleString(byte[] data, int index, int n) {
		StringBuilder strBuf = new StringBuilder(20);

		for (int i = 0; i < n && index >= 0 && index < data.length; ++i) {
			// Each byte becomes one char; copying stops early at the end of the buffer.
			int utfValue = data[index];
			strBuf.append((char)utfValue);
         ++index;
		}

		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(20.0f * displayScale);
		String text = new String(strBuf);
			// Text uses the colour last set on the shared paint, with y as the baseline.
			canvas.drawText(text, x, y, paint);
	}

	// Put UTF-16 string to display or softkey area
	void HandleUString(byte[] data, int index, int n) {
		StringBuilder strBuf = new StringBuilder(20);

		if (index < 0 || index >= data.length)
			return;
		// Target 1 to 6 stores a softkey label, 0 or below draws the text, and larger targets are
		// dropped.
		int target = data[index];
		index++;
		int l = n-1;

		for (int i = 0; i < l/2 && index + 1 < data.length; ++i) {
			// Little-endian UTF-16, so bytes 0x41 0x00 give 'A'. An odd trailing byte is skipped
			// by l/2.
			char utfChar = (char)((data[index + 1]&0xff)*256 + (data[index]&0xff));
			strBuf.append(utfChar);
			index += 2;
		}

		if (target > 0) {
			if (target <= softKeyLabels.length)
				softKeyLabels[target - 1] = new String(strBuf);
		} else {
    		paint.setTypeface(Typeface.MONOSPACE);
        	paint.setTextSize(20.0f * displayScale);
    		String text = new String(strBuf);
				canvas.drawText(text, x, y, paint);
		}
	}

	// Set color command
	void HandleSetColor(byte[] data, int index, 
						   @SuppressWarnings("unused") int n) {
		if (index < 0 || index >= data.length)
			return;
		int c = data[index + 0]&0xff;
		// Red and green are set equal with no blue, giving a yellow level. For example, c = 8
		// gives (128, 128, 0).
		paint.setARGB(255, c * 16, c * 16, 0);
	}

	// Softkey drawing request; the labels themselves are collected by HandleUString
	void HandleDrawSoftkey(byte[] data, int i, int n) {
	}

	// List dialog request; nothing is drawn here
	void HandleDrawList(byte[] data, int offset, int length) {
	}

	// Draw a line onscreen from the last position set
	void HandleLineTo(byte[] data, int index, 
						int n) {
		if (index < 0 || index + 1 >= data.length)
			return;
		// The endpoint is absolute, not viewport-relative. x and y are left unchanged, so
		// successive LINE_TOs all start at the last set position.
		float tx = ((data[index + 0]&0xff) * displayScale * displayScaleFactorX);
		float ty = ((data[index + 1]&0xff) * displayScale * displayScaleFactorY);
          canvas.drawLine(x, y, tx, ty, paint);
	}

	// Draw a rectangle
	void HandleRectangle(byte[] data, int index, int n) {
	   if (n > 4 && index >= 0 && index + 3 < data.length) {
	      float rectx = ((data[index + 0]&0xff) * displayScale * displayScaleFactorX);
			float recty = ((data[index + 1]&0xff) * displayScale * displayScaleFactorY);
			float rectw = ((data[index + 2]&0xff) * displayScale * displayScaleFactorX);
			float recth = ((data[index + 3]&0xff) * displayScale * displayScaleFactorY);

         // The STROKE style stays on the shared paint for later text and lines.
         paint.setStyle(Paint.Style.STROKE);
         float rh = rectx + rectw - 1;
         // Clamps the right edge. For example, rectx 500 and rectw 100 give 599, which becomes 555
         // when screenWidth is 560.
         if (rh >= owner.screenWidth) rh = owner.screenWidth - 5;
         canvas.drawRect(rectx, recty, rh, recty + recth - 1, paint);
         Log.d("Rfr", "Handle Rect: " + rectx + " " + recty + " " + rectw + " " + recth);
	   }
	}

	void HandleFont(@SuppressWarnings("unused") byte[] data, 
							@SuppressWarnings("unused") int i,
							@SuppressWarnings("unused") int n)  {
	}

	void HandleFillViewport(@SuppressWarnings("unused") byte[] data, 
								  @SuppressWarnings("unused") int i, @SuppressWarnings("unused") int n) {
	 	// With no viewport selected, the whole bitmap is cleared instead.
	 	if (currentViewport != null) {
			Paint pb = new Paint();
			pb.setColor(Color.BLACK);
			canvas.drawRect(currentViewport.x, currentViewport.y, currentViewport.x + currentViewport.width, currentViewport.y + currentViewport.height, pb);
		} else {
			canvas.drawRGB(0, 0, 0);
		}
	}

	void HandleInvert(@SuppressWarnings("unused") byte[] data, 
						  @SuppressWarnings("unused") int i, @SuppressWarnings("unused") int n) {
	}

	public String processHIDEvent(byte[] data, int i) {
		// Bytes left from i; each command's length is subtracted from this count.
		int numberOfBytes = data.length - i;
		// Once set, a redraw request stays in effect for the rest of this event
		boolean showGraphic = false;
		String retString = null;
		if (numberOfBytes > 0) {
			int n, cmdBytes;
			while (true) {
				n = data[i]&0xff;
				// Graphics commands have a fixed length: 5 bytes from 0xc0, otherwise 3, counting
				// the opcode.
				if (n >= 0xa0 && n <= 0xdf) {  // eOS graphics
					int command = n;
					if (command >= 0xc0)
						cmdBytes = 5;
					else
						cmdBytes = 3;
					switch (command) {
						case SELECT_VIEWPORT:
							HandleSelectViewport(data, i + 1, cmdBytes);
							break;
						case SET_COLOR:
							HandleSetColor(data, i + 1, cmdBytes);
							break;
						case SET_FONT:
							HandleFont(data, i + 1, cmdBytes);
							break;
						case FILL_VIEWPORT:
							HandleFillViewport(data, i + 1, cmdBytes);
							showGraphic = true;
							break;
						case SET_POSITION:
							HandleSetPosition(data, i + 1, cmdBytes);
							break;
						case LINE_TO:
							HandleLineTo(data, i + 1, cmdBytes);
							showGraphic = true;
							break;
						case SCREEN_UPDATE:
							HandleScreenUpdate(data, i + 1, cmdBytes);
							// With buffering on, the update itself posts the bitmap. The
							// showGraphic check below is skipped in that case.
							if (bufferedDrawing) {
							   Canvas c = surfaceHolder.lockCanvas();
                        Paint paint = new Paint();
                        if (c != null) {
                           c.drawBitmap(bitmap, 0, 0, paint);
                           surfaceHolder.unlockCanvasAndPost(c);
                        }
							}
							break;
						case DRAW_SOFTKEY:
							HandleDrawSoftkey(data, i + 1, cmdBytes);
							// Tells the caller to refresh its softkeys. This string is the only
							// non-null return value.
							retString = "Update SoftKeys";
							showGraphic = true;
							break;
						case DRAW_LIST:
							HandleDrawList(data, i + 1, cmdBytes);
							showGraphic = true;
							break;
						case RECTANGLE:
							HandleRectangle(data, i + 1, cmdBytes);
							showGraphic = true;
							break;
						case INVERT:
							HandleInvert(data, i + 1, cmdBytes);
							showGraphic = true;
							break;
					}

				} else if (n >= 1 && n <= 0x9f) {           // Non-graphics commands
					// The length byte counts the command byte and its payload. For example, 0x05
					// 0x91 'H' 'e' 'l' 'l' gives cmdBytes 6 and four characters.
					cmdBytes = data[i] + 1;
					// Becomes 0, matching no case, when the length byte is the last byte.
					int command = i + 1 < data.length ? data[i + 1]&0xff : 0;
					switch (command) {
						case SETUP_VIEWPORT:
							HandleSetupViewport(data, i + 2, cmdBytes);
							break;
						case PUT_STRING:
							HandleString(data, i + 2, cmdBytes - 2);
							showGraphic = true;
							break;
						case PUT_USTRING:
							HandleUString(data, i + 2, cmdBytes - 2);
							showGraphic = true;
							break;
					}

				} else
					return retString;
      
				if (showGraphic && !bufferedDrawing) {
				   // lockCanvas returns null when the surface is not available, and that frame is
				   // skipped.
				   Canvas c = surfaceHolder.lockCanvas();
				   if (c != null) {
				      Paint p = new Paint();
				      c.drawBitmap(bitmap, 0, 0, p);
				      surfaceHolder.unlockCanvasAndPost(c);
				   }
				}

				// Moves to the next command only while bytes remain past this one. For example, 8
				// bytes with a 3-byte command leave 5 bytes at i + 3.
				if (numberOfBytes > cmdBytes) {
					numberOfBytes -= cmdBytes;
					i += cmdBytes;
				} else
					break;
			}
	    }
		return retString;
	}

   /**
    * Set in the constructor; processHIDEvent locks and posts its canvas.
    */
   private SurfaceHolder surfaceHolder;
   /**
    * Nothing is redrawn when the surface changes or is created; the bitmap reaches the screen only
    * when processHIDEvent posts it.
    */
   @Override
   public void surfaceChanged(@SuppressWarnings("unused") SurfaceHolder holder, @SuppressWarnings("unused") int format, @SuppressWarnings("unused") int width,
         @SuppressWarnings("unused") int height) {
   }

   @Override
   public void surfaceCreated(@SuppressWarnings("unused") SurfaceHolder holder) {
   }

   @Override
   public void surfaceDestroyed(@SuppressWarnings("unused") SurfaceHolder holder) {
   }
}
