/*
 * Runs the tabbed remote for one console at a time. onCreate builds six tab views over a shared
 * client, and chooseConsole lets the user pick a saved console for connect. Each connect replaces
 * tcpClient and starts a thread that loops getPacket and decodePacket, passing non-null results to
 * post. post queues them on the main thread and drops those from a replaced client. handleResult
 * turns those text results into updates of the title, channel, parameter buttons, cue lists and
 * softkeys, while tab switches and clicks go the other way as send calls on the current client.
 */
package com.zenlabex.arfr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TabHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The main activity: six tabs that show and change a console reached through tcpClient. Packets
 * are read on a background thread; what decodePacket returns is handled here on the main thread.
 */
@SuppressWarnings("deprecation")
public class Rfr extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * Display size in pixels and the density scale, read once in onCreate.
	 */
	public int screenWidth, screenHeight;
	public float screenDensityFactor;
	/**
	 * Replaced on every connect and read on the main thread. Each network thread keeps its own
	 * reference, so comparing against this field tells current results from stale ones.
	 */
	public TcpClient tcpClient;
	public RfrTab rfrTab;
	EncoderTab encoderTab;
	PanTiltTab panTiltTab;
	ColorTab colorTab;
	CueListTab cueListTab;
	PlaybackTab playbackTab;
	/** Set once the tabs exist; decodePacket waits for it on the network thread. */
	public volatile boolean tabsCreated = false;
	/**
	 * Reset to false on each connect through setEos, which also copies it to both cue list
	 * adapters; assigning it directly skips the adapters.
	 */
	public boolean eos = false;
	public String consolePassword = "";
	String consoleName = "", consoleVersion = "";
	/**
	 * Stays -1 until set elsewhere; RfrStart waits for it to change before reading the cue list.
	 */
	public int maxItemInCueList = -1;
	/** 0 absolute, 1 fine, 2 coarse: PanTiltTab draws and steps by it. */
	public int panTiltMode = 0;
	static final String[] panTiltModeNames = { "Abs", "Fine", "Coarse" };
	public int currentChannel, currentPan, currentTilt;
	/**
	 * One shared object, updated in place by setCurrentHueSat rather than replaced.
	 */
	public HueSat currentHueSat = new HueSat();

	/**
	 * Tab indices in the order onCreate adds them, with the RFR tab at 0; onTabChanged and
	 * handleResult compare getCurrentTab against them.
	 */
	static final int tabEncoders = 1, tabPanTilt = 2, tabColor = 3, tabCueList = 4, tabPlayback = 5;
	/**
	 * Starts at the RFR tab, so the first switch sends no stop-listen request.
	 */
	private int lastTab = 0;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensityFactor = metrics.density;

		// The layout must be set before the tab objects are built, because their constructors look
		// up views in it.
		setContentView( R.layout.main );
		TabHost tabHost = getTabHost();
		String[] tabNames = { "RFR", "Encoders", "Pan/Tilt", "Color", "Cue List", "Playback" };
		int[] tabViews = { R.id.rfrTab, R.id.encodersTab, R.id.panTiltTab, R.id.colorsTab, R.id.cueListTab, R.id.playbackTab };
		// tabNames and tabViews are paired by index, so both arrays must keep the order of the tab
		// constants.
		for( int i=0; i<tabNames.length; i++ )
			tabHost.addTab( tabHost.newTabSpec( tabNames[i] ).setIndicator( tabNames[i] ).setContent( tabViews[i] ));

		// Until a console is chosen the client has no connection, and what it sends goes nowhere.
		tcpClient = new TcpClient( this, null );
		rfrTab = new RfrTab( this, null );
		encoderTab = new EncoderTab( this, null );
		panTiltTab = new PanTiltTab( this, null );
		colorTab = new ColorTab( this, null );
		cueListTab = new CueListTab( this, null );
		playbackTab = new PlaybackTab( this, null );
		// Written after every tab field is assigned; being volatile, a thread that reads true also
		// sees those assignments.
		tabsCreated = true;
		// Registered after the tabs are added and built, so no tab change reaches onTabChanged
		// before tcpClient and the tab objects exist.
		tabHost.setOnTabChangedListener( this );

		chooseConsole();
	}

	@Override
	protected void onDestroy() {
		// Only a client that holds a socket is disconnected.
		if( tcpClient.socket != null )
			tcpClient.disconnectFromServer();
		super.onDestroy();
	}

	/** Lists the saved consoles to connect to; with none saved, opens the console setup. */
	void chooseConsole() {
		final ArrayList<ConsoleConfiguration> consoleConfigurations = aRfr.loadConsoleConfigurations( this );
		// With no saved console there is nothing to choose, so the setup activity opens instead
		// and no dialog is shown.
		if( consoleConfigurations.isEmpty() ) {
			startActivity( new Intent( this, ConsoleSetup.class ));
			return;
		}
		// ArrayAdapter labels each row with the configuration's toString.
		new AlertDialog.Builder( this )
			.setTitle( R.string.chooseConsole )
			.setAdapter( new ArrayAdapter<ConsoleConfiguration>( this, android.R.layout.select_dialog_item, consoleConfigurations ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// which is the tapped row's index, the same position in
						// consoleConfigurations.
						connect( consoleConfigurations.get( which ));
					}
				})
			.show();
	}

	void connect( ConsoleConfiguration consoleConfiguration ) {
		// The previous connection is closed before the next one is opened.
		if( tcpClient.socket != null )
			tcpClient.disconnectFromServer();
		// Flags and title parts from the last console are cleared before the new one answers.
		setEos( false );
		consoleName = consoleConfiguration.name;
		consoleVersion = "";
		consolePassword = consoleConfiguration.password;
		// A fresh client per connection. The thread below captures this local rather than the
		// field, so a later connect cannot swap the client it reads from.
		final TcpClient client = new TcpClient( this, consoleConfiguration.ip );
		tcpClient = client;
		new Thread() {
			@Override
			public void run() {
				if( client.connectToServer() ) {
					try {
						// Leaves only when getPacket or decodePacket throws IOException.
						while( true ) {
							String result = client.decodePacket( client.getPacket() );
							// A null result means there is nothing for the screen to change.
							if( result != null )
								post( client, result );
						}
					} catch( IOException e ) {
						Log.d( "Rfr", "Connection ended: " + e );
					}
				}
				// Sent both when connectToServer fails and when the loop ends on an IOException.
				post( client, "Status Disconnected" );
			}
		}.start();
	}

	/** Hands a result to the main thread, unless another console has been chosen since. */
	private void post( final TcpClient client, final String result ) {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread, where connect writes tcpClient, so a result queued
				// by an older connection's thread is dropped.
				if( client == tcpClient )
					handleResult( result );
			}
		});
	}

	/**
	 * Dispatches on the result text; a string that matches no branch is ignored.
	 */
	void handleResult( String result ) {
		// Any status other than exactly "Status Connected" shows as disconnected. With name Stage
		// and an empty version, the title reads "Stage : " followed by the status string.
		if( result.startsWith( "Status " )) {
			int status = result.equals( "Status Connected" ) ? R.string.connected : R.string.disconnected;
			setTitle( consoleName + " " + consoleVersion + ": " + getString( status ));
		} else if( result.startsWith( "Update Channel " )) {
			// The number follows the prefix: "Update Channel 12" shows channel 12 without sending
			// anything back.
			setCurrentChannel( Integer.parseInt( result.substring( "Update Channel ".length() )));
		} else if( result.equals( "Update Parameters" )) {
			// The encoder view refreshes on every parameter update. Pan/tilt and hue/saturation
			// refresh only when both parameters of their pair are known.
			encoderTab.updateEncoderView();
			Map<Integer, TcpClient.ParameterInfo> parameterInfo = tcpClient.currentParameterInfo;
			if( parameterInfo.containsKey( TcpClient.parameterPan ) && parameterInfo.containsKey( TcpClient.parameterTilt ))
				setCurrentPanTilt( parameterInfo.get( TcpClient.parameterPan ).currentValue, parameterInfo.get( TcpClient.parameterTilt ).currentValue );
			if( parameterInfo.containsKey( TcpClient.parameterHue ) && parameterInfo.containsKey( TcpClient.parameterSaturation ))
				setCurrentHueSat( parameterInfo.get( TcpClient.parameterHue ).currentValue, parameterInfo.get( TcpClient.parameterSaturation ).currentValue );
		} else if( result.equals( "Update CueList" )) {
			// Only the visible one of the two cue tabs is refreshed; on any other tab this result
			// changes nothing.
			if( getTabHost().getCurrentTab() == tabCueList )
				cueListTab.updateCueList();
			else if( getTabHost().getCurrentTab() == tabPlayback )
				playbackTab.updateCueList();
		} else if( result.equals( "Update SoftKeys" )) {
			rfrTab.updateSoftKeys();
		}
	}

	@Override
	public void onTabChanged( String tabId ) {
		// Cue listening is stopped when leaving either cue tab, before the new tab's request.
		// Moving from the cue list to playback therefore stops and then restarts it.
		if( lastTab == tabCueList || lastTab == tabPlayback )
			tcpClient.sendStopListenToCues();
		lastTab = getTabHost().getCurrentTab();
		// The RFR tab has no case and sends no listen request.
		switch( lastTab ) {
		case tabEncoders:
			tcpClient.sendChannelListenAll();
			break;
		case tabPanTilt:
			tcpClient.sendChannelListenPanTilt();
			break;
		case tabColor:
			tcpClient.sendChannelListenHueSat();
			break;
		case tabCueList:
			tcpClient.sendCueListListen();
			break;
		case tabPlayback:
			tcpClient.sendPlaybackListListen();
			break;
		}
	}

	@Override
	public void onClick( View view ) {
		// Java needs every case label to be a distinct constant, so the three tabs' id ranges and
		// the R.id values must not overlap. Offsets 0 to 2 act the same on all three tabs: minus,
		// keypad and plus.
		switch( view.getId() ) {
		case ColorTab.colorsIdStart:
		case PanTiltTab.panTiltIdStart:
		case EncoderTab.encodersIdStart:
			// Never goes below channel 1: from 1 it reselects 1, and from 5 it selects 4.
			selectChannel( Math.max( 1, currentChannel - 1 ));
			break;
		case ColorTab.colorsIdStart + 1:
		case PanTiltTab.panTiltIdStart + 1:
		case EncoderTab.encodersIdStart + 1:
			// Removing the dialog first makes onCreateDialog build a new one rather than reuse the
			// last.
			removeDialog( KeypadDialog.dialogChannel );
			showDialog( KeypadDialog.dialogChannel );
			break;
		case ColorTab.colorsIdStart + 2:
		case PanTiltTab.panTiltIdStart + 2:
		case EncoderTab.encodersIdStart + 2:
			// No upper bound is applied here.
			selectChannel( currentChannel + 1 );
			break;
		case PanTiltTab.panTiltIdStart + 3:
			showParameterKeypad( TcpClient.parameterPan );
			break;
		case PanTiltTab.panTiltIdStart + 4:
			showParameterKeypad( TcpClient.parameterTilt );
			break;
		case ColorTab.colorsIdStart + 3:
			showParameterKeypad( TcpClient.parameterHue );
			break;
		case ColorTab.colorsIdStart + 4:
			showParameterKeypad( TcpClient.parameterSaturation );
			break;
		case PanTiltTab.panTiltIdStart + 5:
			// Home sends both parameters of the pair, one request each.
			tcpClient.sendParamHome( TcpClient.parameterPan );
			tcpClient.sendParamHome( TcpClient.parameterTilt );
			break;
		case ColorTab.colorsIdStart + 5:
			tcpClient.sendParamHome( TcpClient.parameterHue );
			tcpClient.sendParamHome( TcpClient.parameterSaturation );
			break;
		case PanTiltTab.panTiltIdStart + 6:
			// Cycles 0, 1, 2, 0. From Coarse it returns to Abs, for which no mode request is sent.
			panTiltMode = ( panTiltMode + 1 ) % panTiltModeNames.length;
			((Button) view).setText( panTiltModeNames[panTiltMode] );
			if( panTiltMode == 1 )
				tcpClient.sendFineMode();
			else if( panTiltMode == 2 )
				tcpClient.sendCoarseMode();
			// The pan/tilt view is redrawn for the new mode at once.
			panTiltTab.updatePanTiltView();
			break;
		case R.id.encodersPageDown:
			encoderTab.changePage( -1 );
			break;
		case R.id.encodersPageUp:
			encoderTab.changePage( 1 );
			break;
		case R.id.playbackGo:
			tcpClient.sendGo();
			break;
		case R.id.playbackStop:
			tcpClient.sendStop();
			break;
		default:
			// The home buttons under the encoder wheels
			int wheel = view.getId() - EncoderTab.encodersIdStart - EncoderTab.encodersIdHomeOffset;
			// The wheel's place on the current page gives the parameter slot: on page 1 with 4
			// wheels a page, wheel 2 is slot 6.
			int slot = encoderTab.encodersPage * encoderTab.encodersMaxWheel + wheel;
			// Wheels on the last page past the end of the parameter table send nothing.
			if( wheel >= 0 && wheel < encoderTab.encodersMaxWheel && slot < EncoderTab.parameterNumberForIndex.length )
				tcpClient.sendParamHome( EncoderTab.parameterNumberForIndex[slot] );
			break;
		}
	}

	void selectChannel( int channel ) {
		// The channel is shown at once, without waiting for the console's reply.
		tcpClient.sendSelectChannel( channel );
		setCurrentChannel( channel );
	}

	void showParameterKeypad( int parameterNumber ) {
		TcpClient.ParameterInfo parameterInfo = tcpClient.currentParameterInfo.get( parameterNumber );
		// KeypadDialog reads these static fields when it is built, so they are set before
		// showDialog.
		KeypadDialog.parameterNumber = parameterNumber;
		KeypadDialog.title = tcpClient.parameterNames.get( parameterNumber );
		// A parameter whose info has not arrived gets the range 0 to 255.
		KeypadDialog.minValue = parameterInfo != null ? parameterInfo.minValue : 0;
		KeypadDialog.maxValue = parameterInfo != null ? parameterInfo.maxValue : 255;
		removeDialog( KeypadDialog.dialogParameterValue );
		showDialog( KeypadDialog.dialogParameterValue );
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		// Each id from dialogNumber through dialogParameterValue builds a KeypadDialog of that
		// kind; other ids go to the default.
		if( id >= KeypadDialog.dialogNumber && id <= KeypadDialog.dialogParameterValue )
			return( new KeypadDialog( this, id, this ));
		return( super.onCreateDialog( id ));
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Item ids 1 to 3 are the ones onOptionsItemSelected switches on.
		menu.add( 0, 1, 0, R.string.connect );
		menu.add( 0, 2, 0, R.string.settings );
		menu.add( 0, 3, 0, R.string.help );
		return( true );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
		case 1:
			chooseConsole();
			return( true );
		case 2:
			startActivity( new Intent( this, Preferences.class ));
			return( true );
		case 3:
			startActivity( new Intent( this, Help.class ));
			return( true );
		}
		return( super.onOptionsItemSelected( item ));
	}

	public void setEos( boolean eos ) {
		this.eos = eos;
		// Both cue adapters must exist, so this only works after onCreate has built the tabs.
		cueListTab.cueInfoAdapter.eos = eos;
		playbackTab.cueInfoAdapter.eos = eos;
	}

	public void setConsoleVersion( String version ) {
		// Shown in the title at the next status result.
		consoleVersion = version;
	}

	/** Keeps the channel and shows it on the three "#" buttons. */
	public void setCurrentChannel( int channel ) {
		currentChannel = channel;
		// The button at offset 1 on each of the three tabs shows the channel; all three must be
		// Buttons in the layout.
		int[] channelButtonIds = { ColorTab.colorsIdStart + 1, PanTiltTab.panTiltIdStart + 1, EncoderTab.encodersIdStart + 1 };
		for( int id : channelButtonIds )
			((Button) findViewById( id )).setText( Integer.toString( channel ));
	}

	/**
	 * Stores the pair, writes it into the parameter info and onto the two buttons, then redraws
	 * the pad.
	 */
	public void setCurrentPanTilt( int pan, int tilt ) {
		currentPan = pan;
		currentTilt = tilt;
		showParameter( TcpClient.parameterPan, pan, PanTiltTab.panTiltIdStart + 3 );
		showParameter( TcpClient.parameterTilt, tilt, PanTiltTab.panTiltIdStart + 4 );
		panTiltTab.updatePanTiltView();
	}

	public void setCurrentHueSat( int hue, int saturation ) {
		currentHueSat.hue = hue;
		currentHueSat.saturation = saturation;
		showParameter( TcpClient.parameterHue, hue, ColorTab.colorsIdStart + 3 );
		showParameter( TcpClient.parameterSaturation, saturation, ColorTab.colorsIdStart + 4 );
		colorTab.updateColorWheelView();
	}

	/** Writes the value into the parameter's info, where it is known, and onto its button. */
	private void showParameter( int parameterNumber, int value, int buttonId ) {
		TcpClient.ParameterInfo parameterInfo = tcpClient.currentParameterInfo.get( parameterNumber );
		// A parameter without info still gets its button text.
		if( parameterInfo != null )
			parameterInfo.currentValue = value;
		((Button) findViewById( buttonId )).setText( Integer.toString( value ));
	}

	public boolean isXLargeDevice() {
		// Only the size bits of screenLayout are compared.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return( size >= Configuration.SCREENLAYOUT_SIZE_XLARGE );
	}

	public Bitmap resizeImage( int resId, int width, int height ) {
		// The resource is decoded at full size, then scaled with filtering on.
		Bitmap bitmap = BitmapFactory.decodeResource( getResources(), resId );
		return( Bitmap.createScaledBitmap( bitmap, width, height, true ));
	}
}
