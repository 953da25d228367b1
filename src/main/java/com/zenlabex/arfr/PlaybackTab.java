/*
 * Wires up the playback tab inside the Rfr activity's existing layout. Go and Stop report clicks
 * to rfr, Goto opens the playback cue keypad dialog, and a list view shows cues through a
 * CueInfoAdapter. The three buttons are enabled only when the checkbox_enable_playback preference
 * is true. updateCueList copies rfr.tcpClient's current cue data into the list and, while
 * rfr.maxItemInCueList is still -1, sizes it from the visible rows and sends a listen request.
 */
package com.zenlabex.arfr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTab extends View implements View.OnClickListener {
  private Rfr rfr;
  public CueInfoAdapter cueInfoAdapter;
  private List<TcpClient.CueInfo> cueInfos;
  
  /**
   * The list is cleared and refilled on each call, so cues absent from the latest data disappear.
   * A null or empty cue array leaves the list empty and shows the noActiveCue text.
   */
  public void updateCueList() {
    TextView header = (TextView)rfr.findViewById(R.id.playbackTabHeader);
    header.setText(rfr.getString(R.string.playback) + " " + rfr.tcpClient.currentCueList);
    
    cueInfos.clear();
    if (rfr.tcpClient.currentCueInfo != null) {
      for (int i=0; i<rfr.tcpClient.currentCueInfo.length; i++) {
        cueInfos.add(rfr.tcpClient.currentCueInfo[i]);
      }
    }
    cueInfoAdapter.notifyDataSetChanged();
    
    TextView emptyView = (TextView)rfr.findViewById(R.id.emptyPlaybackView);
    emptyView.setText((rfr.tcpClient.currentCueInfo == null || rfr.tcpClient.currentCueInfo.length == 0) ? rfr.getString(R.string.noActiveCue) : "");
    
    ListView listView = (ListView)rfr.findViewById(R.id.playbackView);
    Log.d("Rfr","Playback: ListView items: " + listView.getFirstVisiblePosition() + "-" + listView.getLastVisiblePosition());
    // -1 marks a row count not yet measured. Example: last visible position 9 sets it to 7. If no
    // row is visible, the value stays -1 and the listen request is sent again on the next call.
    if (rfr.maxItemInCueList == -1) {
      if (listView.getLastVisiblePosition() != -1) {
        rfr.maxItemInCueList = listView.getLastVisiblePosition() - 2;
      }
      rfr.tcpClient.sendPlaybackListListen();
    }
  }
  
  public PlaybackTab(Context context, AttributeSet attrs) {
    super(context);
    rfr = (Rfr)context;
    
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(rfr);
    boolean enablePlayback = preferences.getBoolean("checkbox_enable_playback", false);
    
    Button playbackButton = (Button)rfr.findViewById(R.id.playbackGo);
    playbackButton.setEnabled(enablePlayback);
    playbackButton.setOnClickListener(rfr);
    playbackButton = (Button)rfr.findViewById(R.id.playbackStop);
    playbackButton.setEnabled(enablePlayback);
    playbackButton.setOnClickListener(rfr);
    playbackButton = (Button)rfr.findViewById(R.id.playbackGoto);
    playbackButton.setEnabled(enablePlayback);
    playbackButton.setOnClickListener(this);
    
    ListView listView = (ListView)rfr.findViewById(R.id.playbackView);
    listView.setCacheColorHint(0x202020);
    
    cueInfos = new ArrayList<TcpClient.CueInfo>();
    cueInfoAdapter = new CueInfoAdapter(context, cueInfos, rfr.eos, true);
    listView.setAdapter(cueInfoAdapter);
  }
  
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.playbackGoto) {
      // Removing the dialog first makes showDialog build it fresh instead of reusing the cached one.
      rfr.removeDialog(KeypadDialog.dialogPlaybackCue);
      rfr.showDialog(KeypadDialog.dialogPlaybackCue);
    }
  }
}
