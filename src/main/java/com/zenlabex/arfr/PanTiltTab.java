/*
 * Builds the pan/tilt tab from views added to layouts that already exist in the Rfr activity: a
 * row of three selection buttons, a square touch panel, and a bottom row with a home image button,
 * pan and tilt buttons and an Abs button, all reporting clicks to rfr. The panel draws a crosshair
 * box and, when rfr.tcpClient holds info for both pan and tilt, a target icon at the current
 * position. Touches pass through a GestureDetector. In panTiltMode 0 a touch point becomes
 * absolute pan and tilt values; otherwise each scroll sends a small relative step.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PanTiltTab extends View {
  PanTiltPanel panTiltPanel;
  Rfr rfr;
  /**
   * Base for the ids of the created controls: offsets 0 to 2 for the -, 0 and + buttons, 3 and 4
   * for the pan and tilt buttons, 5 for the home button and 6 for Abs.
   */
  static final int panTiltIdStart = 1010;
  Bitmap smallTargetIcon;
  
  public void updatePanTiltView() {
    panTiltPanel.invalidate();
  }
  
  /**
   * Square control of side size whose top-left corner is at (startOffsetX, startOffsetY). The
   * tab's constructor sets these fields after creating the panel, and both drawing and touch
   * mapping depend on them.
   */
  private class PanTiltPanel extends ImageView implements OnTouchListener {
    int startOffsetX = 0;
    int startOffsetY = 0;
    int size = 0;
    private GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector(this));
    
    public PanTiltPanel(Context context) {
      super(context);
      setOnTouchListener(this);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
      Paint p = new Paint();
      p.setStyle(Paint.Style.STROKE);
      
      if (rfr.panTiltMode == 0) {
        p.setColor(Color.LTGRAY);
      }
      else if (rfr.panTiltMode == 1) {
        p.setColor(Color.RED);
      }
      else if (rfr.panTiltMode == 2) {
        p.setColor(Color.BLUE);
      }
      
      canvas.drawColor(Color.BLACK);
      canvas.drawRect(startOffsetX, startOffsetY, startOffsetX + size, startOffsetY + size, p);
      canvas.drawLine(startOffsetX + (size/2), startOffsetY, startOffsetX + (size/2), startOffsetY + size, p);
      canvas.drawLine(startOffsetX, startOffsetY + (size/2), startOffsetX + size, startOffsetY + (size/2), p);
      
      // The marker is drawn only when both pan and tilt are present.
      TcpClient.ParameterInfo panParamInfo = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterPan);
      TcpClient.ParameterInfo tiltParamInfo = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterTilt);
      if ((panParamInfo != null) && (tiltParamInfo != null)) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.RED);
        
        // Map the current pan and tilt values from their parameter ranges onto the control's square.
        int panCoordinate = (int)(size * ((float)(panParamInfo.currentValue - panParamInfo.minValue) / (panParamInfo.maxValue - panParamInfo.minValue)));
        // Tilt is flipped so larger values sit higher: with the same size and range, tilt 25 gives
        // 400 * (1 - 0.25) = 300, near the bottom.
        int tiltCoordinate = (int)(size * (1.0 - (float)(tiltParamInfo.currentValue - tiltParamInfo.minValue) / (tiltParamInfo.maxValue - tiltParamInfo.minValue)));
        canvas.drawBitmap(smallTargetIcon, startOffsetX + panCoordinate - (smallTargetIcon.getWidth() / 2), startOffsetY + tiltCoordinate - (smallTargetIcon.getHeight() / 2), null);
      }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The detector's result is returned as is, and because onDown returns true, the down event
      // is consumed and the following move events keep reaching this listener.
      return gestureDetector.onTouchEvent(event);
    }
    
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
      private ImageView imageView;
      
      public MyGestureDetector(ImageView i) {
        imageView = i;
      }
      
      /**
       * Absolute mode: converts a touch point with the inverse of onDraw's mapping, then sends the
       * values and records them in rfr, in that order. Nothing is sent if either parameter info is
       * missing, the point lies left of or above the box, or a computed value falls outside its
       * min to max range.
       */
      void handlePanTiltChange(Point touch) {
        TcpClient.ParameterInfo panParamInfo = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterPan);
        TcpClient.ParameterInfo tiltParamInfo = rfr.tcpClient.currentParameterInfo.get(TcpClient.parameterTilt);
        
        if ((panParamInfo == null) || (tiltParamInfo == null)) {
          return;
        }
        
        int x = touch.x - startOffsetX;
        int y = touch.y - startOffsetY;
        
        if ((x < 0) || (y < 0)) {
          return;
        }
        
        // Example: size 400, touch x 100 and pan range 0 to 100 give 100 / 400 * 100 = 25; touch y
        // 300 with tilt range 0 to 100 gives (1 - 0.75) * 100 = 25.
        int panValue = (int)((float)x / size * (panParamInfo.maxValue - panParamInfo.minValue)) + panParamInfo.minValue;
        int tiltValue = (int)((1.0 - ((float)y / size)) * (tiltParamInfo.maxValue - tiltParamInfo.minValue)) + tiltParamInfo.minValue;
        if ((panValue < panParamInfo.minValue) || (panValue > panParamInfo.maxValue)) {
          return;
        }
        if ((tiltValue < tiltParamInfo.minValue) || (tiltValue > tiltParamInfo.maxValue)) {
          return;
        }
        rfr.tcpClient.sendPanTiltParamsAbsolute(panValue, tiltValue);
        rfr.setCurrentPanTilt(panValue, tiltValue);
      }
      
      /**
       * Relative mode: only the sign of each scroll distance is used, giving a step of -1, 0 or 1.
       * The detector reports distance as previous minus current position, so dragging right sends
       * pan +1 and dragging up sends tilt +1.
       */
      void handlePanTiltChange(float x, float y) {
        int panDelta = 0;
        int tiltDelta = 0;
        if (x > 0) {
          panDelta = -1;
        }
        else if (x < 0) {
          panDelta = 1;
        }
        if (y > 0) {
          tiltDelta = 1;
        }
        else if (y < 0) {
          tiltDelta = -1;
        }
        
        // With rfr.eos set the step doubles, and in panTiltMode 2 it is multiplied by 4 again. For
        // example, a drag right in mode 2 sends pan +8.
        if (rfr.eos) {
          panDelta *= 2;
          tiltDelta *= 2;
          if (rfr.panTiltMode == 2) {
            panDelta *= 4;
            tiltDelta *= 4;
          }
        }
        
        rfr.tcpClient.sendPanTiltParamsDelta(panDelta, tiltDelta);
      }
      
      @Override
      public boolean onDown(MotionEvent e) {
        // Returns true even when nothing is sent so the detector keeps tracking the gesture and
        // onScroll still fires. In mode 0 the first touch already sends an absolute position.
        if (rfr.panTiltMode == 0) {
          Point p = new Point((int)e.getX(), (int)e.getY());
          handlePanTiltChange(p);
        }
        return true;
      }
      
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // In mode 0 the drag follows the finger's current point in e2. In other modes each scroll
        // callback sends one step, so the total movement depends on how often the detector reports
        // a scroll.
        if (rfr.panTiltMode == 0) {
          Point p = new Point((int)e2.getX(), (int)e2.getY());
          handlePanTiltChange(p);
        }
        else {
          handlePanTiltChange(distanceX, distanceY);
        }
        
        return true;
      }
      
      @Override
      public boolean onDoubleTap(MotionEvent e) {
        return true;
      }
    }
  }
  
  public PanTiltTab(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The context must be the Rfr activity with its layout already set, since the cast and the
    // findViewById lookups below depend on it.
    rfr = (Rfr)context;
    
    smallTargetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.smalltarget);
    
    TableLayout panTiltTabTableLayout = (TableLayout)rfr.findViewById(R.id.panTiltButtonLayout);
    panTiltTabTableLayout.setStretchAllColumns(true);
    
    String[] selectionButtonNames = {"-", "#", "+"};
    Button selectionButton;
    TableRow panTiltTabTableRow = new TableRow(rfr);
    // The "#" entry is a placeholder: that middle button shows 0 instead of its name. Otherwise
    // the three buttons are built the same way, with ids panTiltIdStart + 0 to + 2.
    for (int i = 0; i < 3; i++) {
      if (selectionButtonNames[i].equals("#")) {
        selectionButton = new Button(rfr);
        selectionButton.setText("0");
        selectionButton.setTextSize(20);
        selectionButton.setTextColor(Color.rgb(0xff, 0, 0));
        selectionButton.setId(panTiltIdStart + i);
        selectionButton.setOnClickListener(rfr);
        panTiltTabTableRow.addView(selectionButton);
      }
      else {
        selectionButton = new Button(rfr);
        selectionButton.setText(selectionButtonNames[i]);
        selectionButton.setTextSize(20);
        selectionButton.setTextColor(Color.rgb(0xff, 0, 0));
        selectionButton.setId(panTiltIdStart + i);
        selectionButton.setOnClickListener(rfr);
        panTiltTabTableRow.addView(selectionButton);
      }
    }
    panTiltTabTableLayout.addView(panTiltTabTableRow);
    
    // The panel side is the smaller of 95% and 80% of the screen width, which for any positive
    // width is the 80% value. For example, screenWidth 480 gives size 384, startOffsetX (480 -
    // 384) / 2 = 48 and a laid-out panel of 437 by 394.
    int width = (int)(rfr.screenWidth * 0.95);
    int height = (int)(rfr.screenWidth * 0.8);
    int size = ((width < height) ? width : height);
    panTiltPanel = new PanTiltPanel(rfr);
    panTiltPanel.startOffsetX = (rfr.screenWidth - size) / 2;
    panTiltPanel.startOffsetY = 5;
    panTiltPanel.size = size;
    
    // Leave a 5 pixel margin around the control box.
    panTiltPanel.setLayoutParams(new ViewGroup.LayoutParams(panTiltPanel.startOffsetX + size + 5, panTiltPanel.startOffsetY + size + 5));
    LinearLayout panTiltGridLayout = (LinearLayout)rfr.findViewById(R.id.panTiltGridLayout);
    panTiltGridLayout.addView(panTiltPanel);
    
    // The pan and tilt buttons in this row get no text here.
    TableLayout panTiltBottomLayout = (TableLayout)rfr.findViewById(R.id.panTiltBottomLayout);
    panTiltTabTableRow = new TableRow(rfr);
    
    ImageButton panTiltImageButton = new ImageButton(rfr);
    panTiltImageButton.setImageResource(R.drawable.home_icon);
    panTiltImageButton.setId(panTiltIdStart + 5);
    panTiltImageButton.setOnClickListener(rfr);
    panTiltTabTableRow.addView(panTiltImageButton);
    
    TextView panTiltTabTextView = new TextView(rfr);
    panTiltTabTextView.setTextSize(20);
    panTiltTabTextView.setText("P:");
    panTiltTabTableRow.addView(panTiltTabTextView);
    
    Button panTiltButton = new Button(rfr);
    panTiltButton.setId(panTiltIdStart + 3);
    panTiltButton.setOnClickListener(rfr);
    panTiltButton.setTextSize(20);
    panTiltTabTableRow.addView(panTiltButton);
    
    panTiltTabTextView = new TextView(rfr);
    panTiltTabTextView.setTextSize(20);
    panTiltTabTextView.setText("T:");
    panTiltTabTableRow.addView(panTiltTabTextView);
    
    panTiltButton = new Button(rfr);
    panTiltButton.setId(panTiltIdStart + 4);
    panTiltButton.setOnClickListener(rfr);
    panTiltButton.setTextSize(20);
    panTiltTabTableRow.addView(panTiltButton);
    
    panTiltButton = new Button(rfr);
    panTiltButton.setId(panTiltIdStart + 6);
    panTiltButton.setOnClickListener(rfr);
    panTiltButton.setTextSize(20);
    panTiltButton.setText("Abs");
    panTiltTabTableRow.addView(panTiltButton);
    
    panTiltBottomLayout.addView(panTiltTabTableRow);
  }
}
