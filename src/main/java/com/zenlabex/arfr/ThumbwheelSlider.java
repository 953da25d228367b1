package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A custom component for displaying a slider parameter's position and for changing its value for use within various frames
 * <p>
 * Visual elements found in the main Slider window, along with custom code to process touch input from the tablet and generate parameter change requests to the RFR's controller
 */
class ThumbwheelSlider extends ImageView implements View.OnTouchListener {
   /** Callback to the hosting activity */
   private EncoderTab callback;
   
   /** Index of this ThumbwheelSlider within the current set of controls */
   private int index;
   
   /** Private instance of the thumbwheel's hosted parameter information */
   private TcpClient.ParameterInfo parameterInfo;
   
   /** Gesture detector for these controls */
   private GestureDetector gestureDetector;
   
   /** Scroll distance not yet turned into whole ticks, kept for the next scroll event */
   private float scrollRemainder;
   
   /**
    * Basic constructor
    * <p>
    * Sets the callback and index for the control
    * 
    * @param context - Hosting context for the control
    * @param callbackContext - Callback to {@link EncoderTab}
    * @param parameterIndex - Index of this parameter in its owning tab
    */
   public ThumbwheelSlider(Context context, EncoderTab callbackContext, int parameterIndex) {
      super(context);
      callback = callbackContext;
      index = parameterIndex;
      gestureDetector = new GestureDetector(new MyGestureDetector());
      setOnTouchListener(this);
   }
   
   public void setValue(TcpClient.ParameterInfo newParameterInfo) {
      parameterInfo = newParameterInfo;
      invalidate();
   }
   
   /**
    * Get called when a new layout is to be drawn
    */
   @Override
   protected void onDraw(Canvas canvas) {
      canvas.drawColor(Color.BLACK);
      canvas.save();
      Paint p = new Paint();      // Set up paint
      
      float percent = 0.0f;
      
      // Calculate the filled fraction
      if (parameterInfo != null && parameterInfo.minValue < parameterInfo.maxValue)
         percent = (float)(parameterInfo.currentValue - parameterInfo.minValue) / (float)(parameterInfo.maxValue - parameterInfo.minValue);
         
      // Calculate width and height
      float height = getHeight();
      float width = height * percent;

      double actualWidth = getWidth() * 0.9;
      
      // Draw the surrounding rectangle
      p.setColor(Color.GRAY);      // Set up paint
      p.setStyle(Paint.Style.STROKE);
      canvas.drawRect(0, 0, (float)actualWidth, height - 1, p);

      // Fill in the bar area
      if (parameterInfo != null && parameterInfo.parameterNumber == TcpClient.parameterHue) {
         float hsv[] = new float[3];
         hsv[0] = parameterInfo.currentValue;
         hsv[1] = 1.0f;
         hsv[2] = 1.0f;
         p.setColor(Color.HSVToColor(hsv));
      } else
         p.setColor(Color.GRAY);
      p.setStyle(Paint.Style.FILL);
      canvas.drawRect(0, height - width, (float)actualWidth, height, p);
      
      // Draw the horizontal tick marks
      p.setColor(Color.BLACK);
      int tickCount = (int)(percent * 10.0);
      for (int tick = 0; tick < tickCount; ++tick) {
         float y = height - ((tick + 1) * (height / 10.0f));      // Calculate line position
         canvas.drawLine(0, y, (float)actualWidth, y, p);
         if (tick == 4) {
            canvas.drawLine(0, y - 1.0f, (float)actualWidth, y - 1.0f, p);
            canvas.drawLine(0, y + 1.0f, (float)actualWidth, y + 1.0f, p);
         }
      }
      
      canvas.restore();
   }
   
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // Disable other console input
      if (event.getAction() == MotionEvent.ACTION_DOWN)
         callback.disableConsoleChanges(index, true);
      else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
         callback.disableConsoleChanges(index, false);

      return gestureDetector.onTouchEvent(event);
   }
   
   /**
    * Custom gesture detector supporting only scrolling for this slider
    */
   private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent event) {
         scrollRemainder = 0;
         return true;
      }
      
      @Override
      public boolean onDoubleTap(MotionEvent event) {
         return true;
      }
      
      @Override
      public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
         // "Normalize" the response by the screen density; the fraction left over counts toward the next event
         scrollRemainder += distanceY;
         int tickCount = (int)(scrollRemainder / callback.rfr.screenDensityFactor);
         scrollRemainder -= tickCount * callback.rfr.screenDensityFactor;
         
         // Apply the change if non-zero
         if (tickCount != 0)
            callback.changeParameter(index, tickCount);
         
         // Refresh the display
         invalidate();
         
         return true;
      }
   }
}
