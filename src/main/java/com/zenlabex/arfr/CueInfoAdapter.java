/*
 * Adapts a list of TcpClient.CueInfo for a list view, building one row per cue from the cueinfo
 * layout with the cue number, label and a time in seconds. Row colors show cue state: a cue with
 * remaining time above zero is red, and the current cue is amber, with the eos flag choosing
 * between two color schemes.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CueInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<TcpClient.CueInfo> cueInfos;
    private final boolean showCurrent;
    /**
     * Read only when a row is built, so a change affects rows made by later getView calls.
     */
    public boolean eos;

    public CueInfoAdapter( Context context, List<TcpClient.CueInfo> cueInfos, boolean eos, boolean showCurrent ) {
        this.context = context;
        this.cueInfos = cueInfos;
    	this.eos = eos;
    	this.showCurrent = showCurrent;
    }
    
    @Override
    public int getCount() {
        return cueInfos.size();
    }

    @Override
    public Object getItem( int i ) {
        return cueInfos.get(i);
    }

    @Override
    public long getItemId( int i ) {
        // Ids are plain positions, so they do not stay with a cue when the list changes.
        return i;
    }

    @Override
    public View getView( int i, View view, ViewGroup viewGroup ) {
      TcpClient.CueInfo cueInfo = cueInfos.get(i);
      // The recycled view is not reused; each call inflates a fresh row.
      return new CueInfoListView( context, cueInfo );        
    }
    
    private final class CueInfoListView extends LinearLayout {
    	private TextView timeView;
    	private TextView cueNumberView;
    	private TextView cueLabelView;
    	
        public CueInfoListView( Context context, TcpClient.CueInfo cueInfo ) {
            super( context );
            
            RelativeLayout relativeLayout = (RelativeLayout) View.inflate( context, R.layout.cueinfo, null );
             
            // A null entry leaves the row empty, since the inflated layout is added only inside
            // this block.
            if( cueInfo != null ) {
            	// indicate if there are multiple parts (just inform that something is up)
            	String hasParts = "";
            	if( cueInfo.multiPart != 0 )
            		hasParts = "*";
            	
            	cueNumberView = (TextView) relativeLayout.findViewById( R.id.cueNumber );
            	// A star marks a cue with several parts; Float.toString keeps a trailing .0, so
            	// cue 5 shows as 5.0 or *5.0.
            	cueNumberView.setText( hasParts + Float.toString( cueInfo.cueNumber ));
            	
            	cueLabelView = (TextView) relativeLayout.findViewById( R.id.cueLabel );
            	cueLabelView.setSingleLine( true );
            	cueLabelView.setText( cueInfo.cueLabel );
            	
            	// this will be used to set the time
            	int time = cueInfo.duration;
            	if( cueInfo.remainingTime > 0 )	// cue is active
            		time = cueInfo.remainingTime;	// display the remaining time, not the duration

            	timeView = (TextView) relativeLayout.findViewById( R.id.time );
            	// Times are in milliseconds and integer division truncates, so 4500 shows as 4.
            	timeView.setText( Integer.toString( time / 1000 ));
            	
            	int bgColor = Color.BLACK, fgColor = Color.WHITE;
            	
            	// eos style: only the cue number gets the state color, label and time stay on black
            	if( eos ) {
                	bgColor = Color.BLACK;
                	fgColor = Color.WHITE;
                	// A remaining time of exactly 0 marks the current cue in amber; a negative one
                	// keeps black with white text.
                	if( cueInfo.remainingTime > 0 ) {
                    	bgColor = 0xff800000;
                    	fgColor = 0xffc00000;
                	} else if( cueInfo.remainingTime == 0 ) {
                    	bgColor = 0xffd29f26;
                    	fgColor = Color.WHITE;
                	}            	 
            		
                	cueNumberView.setBackgroundColor( bgColor );
                	cueNumberView.setTextColor( Color.WHITE );
                	
                	cueLabelView.setBackgroundColor( Color.BLACK );
                	cueLabelView.setTextColor( fgColor );

                	timeView.setBackgroundColor( Color.BLACK );
                	timeView.setTextColor( fgColor );
                	
            	} else {
                	// This scheme colors the whole row; a cue with offset 0 or -1 counts as
                	// current only when showCurrent is set, otherwise it stays dark gray.
                	bgColor = 0xff202020;
                	if( cueInfo.remainingTime > 0 ) {
                		bgColor = 0xff800000; 
                	} else if( (cueInfo.offset == -1 || cueInfo.offset == 0) && showCurrent ) {
                		bgColor = 0xffd29f26; 
                		fgColor = Color.WHITE;
                	}
            		
            		cueNumberView.setBackgroundColor( bgColor );
            		cueNumberView.setTextColor( fgColor );
            		cueLabelView.setBackgroundColor( bgColor );
            		cueLabelView.setTextColor( fgColor );

            		timeView.setBackgroundColor( bgColor );
            		timeView.setTextColor( fgColor );
            	}
            	
    			addView( relativeLayout );
            }
    	}
    }
}
