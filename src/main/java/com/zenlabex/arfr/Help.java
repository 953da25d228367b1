package com.zenlabex.arfr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

// Help browser
public class Help extends Activity {

	/**
	 * The help page is loaded from the app's assets folder.
	 */
	public static final String STARTING_PAGE = "file:///android_asset/help.html";
    private WebView browser = null;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.help);
        setupBrowser();
	}

    /////////////////////////////////////////
    //Activity methods
    /////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history. Only when no history is left does the
        // activity get the key and handle it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /////////////////////////////////////////
    //webkit specific
    /////////////////////////////////////////
	
	/**
     * Sets up the browser 
     */
    private void setupBrowser() {
    	browser = (WebView) findViewById(R.id.browser);
    	WebSettings browserSettings = browser.getSettings();
    	// JavaScript must be on for the page alerts and the "help" interface to work.
    	browserSettings.setJavaScriptEnabled(true);
    	
    	//initial setup
    	browser.clearCache(true);
    	//show javascript alerts as toasts
    	browser.setWebChromeClient(new MyChrome(this));
    	//log page loading
        browser.setWebViewClient(new MyWebViewClient(getApplicationContext()));
        //connect the local javascript handler functions
        browser.addJavascriptInterface(new MyJscriptHandler(this),"help");
    	//load the start page
        browser.loadUrl(STARTING_PAGE);
	}

	//web pages usually deliver useful information via javascript alert dialogs,
    //default behavior is to quietly not do that.
    public class MyChrome extends WebChromeClient {

    	@SuppressWarnings("unused")
		private Context context;

    	public MyChrome(Context context) {
    		this.context = context;
    	}

    	@Override
    	public boolean onJsAlert(WebView wv, String url, String message, JsResult result) {
    		Toast.makeText(wv.getContext(), message, Toast.LENGTH_SHORT).show();
    		// confirm() lets the page's alert() call return. Returning true tells the WebView the
    		// alert was handled, so it shows no dialog of its own.
    		result.confirm();
    		return true;
    	}
    	
    }


    /** 
     * Javascript interface, registered as "help" via addJavascriptInterface.
     * Handles callbacks from the WebView's scripts.
     */
    public class MyJscriptHandler  {
    	
    	private String tag = "UAJscriptHandler";

		private Context context = null;

    	/**
    	 * The context is the Help activity that hosts the WebView.
    	 */
    	public MyJscriptHandler(Context context){
    		Log.d(tag,"script handler created");
    		this.context = context;
    	}

    	//takes strings from Javascript and writes to the system log
    	@JavascriptInterface
    	public void Log(String log){
    		// Page scripts call this as help.Log(...), using the name registered in setupBrowser.
    		Log.d(tag,log);
    	}

    	//takes strings from Javascript and delivers to the main window as a toast.
    	@JavascriptInterface
    	public void Info(String info){
    		// Page scripts call this as help.Info(...). The long toast appears over the Help
    		// activity.
    		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    	}
    }


    /** MyWebViewClient extends WebViewClient */
    public class MyWebViewClient extends WebViewClient {

    	private String tag = "WebViewClient";
    	@SuppressWarnings("unused")
    	private Context context = null;
    	public MyWebViewClient(Context context) {
    		this.context = context;
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon); 
    		Log.d(tag,"onPageStarted[" + url + "]");
    	}

    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		Log.d(tag,"onPageFinished");
    	}

    }

}
