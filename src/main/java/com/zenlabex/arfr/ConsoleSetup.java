/*
 * Edits the saved console list: a spinner shows the entries, selecting one fills the name,
 * password and IP fields, and the New, Save and Delete buttons clear the fields, add or update an
 * entry, or remove the selected one. The list is loaded once in onCreate and is the very list the
 * spinner adapter shows, so each change is followed by notifyDataSetChanged and by writing the
 * whole list back through aRfr.storeConsoleConfigurations.
 */
package com.zenlabex.arfr;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class ConsoleSetup extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	ArrayList<ConsoleConfiguration> consoleConfigurations = null;
	ArrayAdapter<ConsoleConfiguration> spinnerAdapter = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.consolesetup );

		consoleConfigurations = aRfr.loadConsoleConfigurations( this );
		
		Spinner spinner = (Spinner) findViewById( R.id.consoleSetupSpinner );
		// The adapter wraps consoleConfigurations itself, so add and remove on the list appear
		// after notifyDataSetChanged; each row shows the entry's toString, name and IP plus an
		// offline mark.
		spinnerAdapter = new ArrayAdapter<ConsoleConfiguration>( this, android.R.layout.simple_spinner_item, consoleConfigurations );
		spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinner.setAdapter( spinnerAdapter );
		spinner.setOnItemSelectedListener( this );
		
		Button newButton = (Button) findViewById( R.id.consoleSetupNew );
		newButton.setOnClickListener( this );

		Button saveButton = (Button) findViewById( R.id.consoleSetupSave );
		saveButton.setOnClickListener( this );

		Button deleteButton = (Button) findViewById( R.id.consoleSetupDelete );
		deleteButton.setOnClickListener( this );

	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes straight into consoleConfigurations because the adapter shows that list in
		// order.
		ConsoleConfiguration entry = consoleConfigurations.get( pos );
		
		EditText nameEdit = (EditText) findViewById( R.id.consoleSetupName );
		nameEdit.setText( entry.name );
		
		EditText passwordEdit = (EditText) findViewById( R.id.consoleSetupPassword );
		passwordEdit.setText( entry.password );

		EditText ipEdit = (EditText) findViewById( R.id.consoleSetupIP );
		ipEdit.setText( entry.ip );
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	int findOccurrences( int ch, String s ) {
		int pos = 0;
		int nbrHits = 0;
		
		while( pos < s.length() ) {
			int x = s.indexOf( ch, pos );
			if( x != -1 ) {
				pos = x + 1;
				nbrHits++;
			} else
				pos = s.length();
		}
		return( nbrHits );
	}

	
	/**
	 * Accepts only four dot-separated decimal numbers from 0 to 255. The part count is checked
	 * again because split drops trailing empty strings, so "1.2.3." has three dots but three
	 * parts. An empty inner part, as in "1..2.3", fails to parse and returns false at once.
	 */
	public boolean isValidIP( String ip ) {
		boolean returnValue = true;
		
		if( findOccurrences( '.',ip ) != 3 ) {
			returnValue = false;
		} else {
			String[] ipList = ip.split("\\.");
			int d;
			
			if( ipList.length != 4 ) {
				returnValue = false;
			} else {
				for( int i=0; i<ipList.length; i++ ) {
					try {
						d = Integer.valueOf( ipList[i] );
					} catch( NumberFormatException e ) {
						return( false );
					}
                	if( d < 0 || d > 255 ) {
                		returnValue = false;	
                	}
				}
			}
		}
		return( returnValue );
	}
		

	@Override
	public void onClick(View view) {
		// Only the three buttons register this listener, so the cast holds.
		Button button = (Button) view;
		
		if( button.getId() == R.id.consoleSetupNew ) {
			// clear out the edit text fields
			EditText nameEdit = (EditText) findViewById( R.id.consoleSetupName );
			nameEdit.setText( "" );
			
			EditText passwordEdit = (EditText) findViewById( R.id.consoleSetupPassword );
			passwordEdit.setText( "" );

			EditText ipEdit = (EditText) findViewById( R.id.consoleSetupIP );
			ipEdit.setText( "" );

		} else if( button.getId() == R.id.consoleSetupSave ) {
			EditText etIP = (EditText) findViewById( R.id.consoleSetupIP );
			String ip = etIP.getText().toString();

			EditText etName = (EditText) findViewById( R.id.consoleSetupName );
			String name = etName.getText().toString();

			EditText etPassword = (EditText) findViewById( R.id.consoleSetupPassword );
			String password = etPassword.getText().toString();
			
			// Check for empty field. 
			if( name.equals( "" ) || ip.equals( "" )) {
				Toast toast = Toast.makeText( this, getString( R.string.incompleteEntry ), Toast.LENGTH_SHORT );
	 			toast.show();
	 			return;
			}
				
			// Do some light checking on the IP address
			if( !isValidIP(ip) ) {
				Toast toast = Toast.makeText( this, getString( R.string.invalidIpAddress ), Toast.LENGTH_LONG );
	 			toast.show();
	 			return;
			}
			 
			// Iterate through the console configurations, see if it already exists. If not, add a new entry
			boolean foundIt = false;
			
			// Entries are matched by IP alone and the loop does not stop at a hit, so every entry
			// with that IP gets the new name and password.
			for( ConsoleConfiguration consoleConfiguration : consoleConfigurations ) {
				if( consoleConfiguration.ip.equals( ip ) ) {
					consoleConfiguration.name = name;
					consoleConfiguration.password = password;
					foundIt = true;
				}
			}

			if( !foundIt ) {
				// The ConsoleConfiguration constructor probes the console on port 3031 and joins
				// that thread, so this click waits up to the 300 ms connect timeout; updated
				// entries are not probed again and keep their offline flag.
				consoleConfigurations.add( new ConsoleConfiguration( ip, password, name ));
				Toast.makeText( this, getString( R.string.newConfigurationAdded ), Toast.LENGTH_SHORT ).show();
			} else {
				Toast.makeText( this, getString( R.string.configurationUpdated ), Toast.LENGTH_SHORT ).show();
				
			}
			
	        spinnerAdapter.notifyDataSetChanged();
			aRfr.storeConsoleConfigurations( consoleConfigurations, this );

		} else if( button.getId() == R.id.consoleSetupDelete ) {
			Spinner spinner = (Spinner) findViewById( R.id.consoleSetupSpinner );
			// getSelectedItemPosition gives -1 when nothing is selected, as with an empty list,
			// which the range check rejects.
			int pos = spinner.getSelectedItemPosition();
			

			if( pos >= 0 && pos < consoleConfigurations.size()) {
				consoleConfigurations.remove( pos );

				spinnerAdapter.notifyDataSetChanged();
				aRfr.storeConsoleConfigurations( consoleConfigurations, this );
				Toast.makeText( this, getString( R.string.configurationDeleted ), Toast.LENGTH_SHORT ).show();
			}
		}
		
		
	}

}
