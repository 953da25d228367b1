/*
 * Runs the cue list tab: its buttons ask the TCP client to follow the active cue, step through the
 * list or open a keypad dialog to jump to a cue. updateCueList copies the client's current cues
 * into the list the adapter shows. The first update that finds rows laid out also records how many
 * fit and starts listening for cue list changes.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CueListTab extends View implements View.OnClickListener {

	private Rfr rfr;
	private List<TcpClient.CueInfo> cueInfos;
	public CueInfoAdapter cueInfoAdapter;
	
	
	public void updateCueList() {
		TextView header = (TextView) rfr.findViewById( R.id.cueListTabHeader );
		String h = rfr.getString( R.string.cueList ) + " " + rfr.tcpClient.currentCueList;
		header.setText( h );
		
		// The adapter holds this same list object, so it is cleared and refilled rather than
		// replaced.
		cueInfos.clear();
		
		if( rfr.tcpClient.currentCueInfo != null )
			for( int i=0; i<rfr.tcpClient.currentCueInfo.length; i++ )
				cueInfos.add( rfr.tcpClient.currentCueInfo[i] );
		cueInfoAdapter.notifyDataSetChanged();

		// now that we're getting initial cue list, determine how many items are displayed
		ListView lv = (ListView) rfr.findViewById( R.id.cueListView );
		Log.d( "Rfr", "CueList: ListView items: " + lv.getFirstVisiblePosition() + "-" + lv.getLastVisiblePosition() );
		
		// -1 means the row count is not known yet; while the list has no laid-out rows the count
		// stays -1 and the listen request is sent again on the next update. A last visible row of
		// 11 stores 9.
		if( rfr.maxItemInCueList == -1 ) {
			if( lv.getLastVisiblePosition() != -1 ) {
				rfr.maxItemInCueList = lv.getLastVisiblePosition() - 2; // we want to adjust a little bit
			}
			rfr.tcpClient.sendCueListListen();
		}
	}
	
	
	public CueListTab( Context context, AttributeSet attrs ) {
		super( context );
		
		rfr = (Rfr) context;

		Button cueListCurrentButton = (Button) rfr.findViewById( R.id.cueListCurrent );
		cueListCurrentButton.setOnClickListener( this );
		
		Button cueListDownButton = (Button) rfr.findViewById( R.id.cueListDown );
		cueListDownButton.setOnClickListener( this );
		
		Button cueListUpButton = (Button) rfr.findViewById( R.id.cueListUp );
		cueListUpButton.setOnClickListener( this );
		
		Button cueListJumpToButton = (Button) rfr.findViewById( R.id.cueListJumpTo );
		cueListJumpToButton.setOnClickListener( this );

    	ListView cueListView = (ListView) rfr.findViewById( R.id.cueListView );
		cueInfos = new ArrayList<TcpClient.CueInfo>();
        // showCurrent is false, so in the non-eos scheme no row here is colored as the current
        // cue.
        cueInfoAdapter = new CueInfoAdapter( context, cueInfos, rfr.eos, false );
        cueListView.setAdapter( cueInfoAdapter );		
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.cueListCurrent:
			rfr.tcpClient.sendFollowActiveCue( true );
			break;
		case R.id.cueListUp:
			rfr.tcpClient.sendCueListLast();
			break;
		case R.id.cueListDown:
			rfr.tcpClient.sendCueListNext();
			break;

		case R.id.cueListJumpTo:
	        // Removing first makes the activity rebuild the dialog instead of reusing the cached
	        // one.
	        rfr.removeDialog( KeypadDialog.dialogCueListCue );
	        rfr.showDialog( KeypadDialog.dialogCueListCue );
			break;
		}
		
	}
	
	
}
