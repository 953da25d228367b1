/*
 * Keeps the installed version name in a static field once the application starts, and saves and
 * loads the console list through the default shared preferences. storeConsoleConfigurations writes
 * a count followed by one entry per console. loadConsoleConfigurations reads that count back and
 * rebuilds each console by splitting its entry.
 */
package com.zenlabex.arfr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The application: its version and the saved console list, kept in the default preferences as
 * "console0", "console1", ... each holding ConsoleConfiguration.getValue().
 */
public class aRfr extends Application {
	/**
	 * Stays empty if the package lookup fails.
	 */
	public static String versionNumber = "";
	public static final boolean internalTestVersion = false;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			versionNumber = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
	}

	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase( Build.MANUFACTURER ) && Build.MODEL.startsWith( "Kindle Fire" );
	}

	public static ArrayList<ConsoleConfiguration> loadConsoleConfigurations( Context context ) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
		ArrayList<ConsoleConfiguration> consoleConfigurations = new ArrayList<ConsoleConfiguration>();
		// When no count is stored, the list is empty.
		int count = preferences.getInt( "consoleCount", 0 );
		for( int i=0; i<count; i++ ) {
			// ip:password:name; the name may hold colons of its own
			String[] items = preferences.getString( "console" + i, "" ).split( ":", 3 );
			consoleConfigurations.add( new ConsoleConfiguration( items[0], items[1], items[2] ));
		}
		return( consoleConfigurations );
	}

	public static void storeConsoleConfigurations( ArrayList<ConsoleConfiguration> consoleConfigurations, Context context ) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
		// The count bounds what is read back. Storing two consoles after three leaves console2 in
		// place, but loading ignores it.
		editor.putInt( "consoleCount", consoleConfigurations.size() );
		for( int i=0; i<consoleConfigurations.size(); i++ ) {
			editor.putString( "console" + i, consoleConfigurations.get( i ).getValue() );
		}
		// commit writes synchronously, so a load right after it sees the new list.
		editor.commit();
	}
}
