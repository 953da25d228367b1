package com.zenlabex.arfr;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One saved console. Creating one probes the network on a thread of its own (the platform refuses
 * network access on the main thread), and the constructor waits for it up to 300 ms.
 */
public class ConsoleConfiguration {
	String ip;
	String password;
	String name;
	boolean offline;
	
	public ConsoleConfiguration( String _ip, String _password, String _name ) {
		ip = _ip;
		password = _password;
		name = _name;
		
		Thread probe = new Thread() {
			@Override
			public void run() {
				offline = ! consoleIsOnline( ip );
			}
		};
		probe.start();
		try {
			probe.join();
		} catch( InterruptedException e ) {
			Log.d( "Rfr", "Online check interrupted: " + ip );
		}
	}
		
	public String getValue() {
		return( ip + ":" + password + ":" + name );
	}

	@Override
	public String toString() {
		String returnValue;
		
		returnValue = name + " (" + ip + ")";
		if( offline )
			returnValue += " offline";
		return( returnValue );
	}
	
	boolean consoleIsOnline( String ip ) {
		boolean returnValue;
		InetSocketAddress socketAddress;
    	Socket socket;
    	
    	socketAddress = new InetSocketAddress( ip, 3031 );
    	socket = new Socket();
    	try {
    		// Any failure within 300 ms, including an unresolvable address, marks the console
    		// offline.
    		socket.connect( socketAddress, 300 );
    		returnValue = true;
    		try {
    			socket.close();
    		} catch( Exception e1 ) {
    			
    		}
    	} catch( Throwable e ) {
    		Log.d( "Rfr", "Online check: " + ip + " " + e.getMessage() );
    		returnValue = false;
    	}
    	return( returnValue );
	}
	
}
