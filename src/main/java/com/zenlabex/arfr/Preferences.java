/*
 * Shows the preference screen, loading the test resource when aRfr.internalTestVersion is set and
 * the normal one otherwise. Tapping the console_setup_button entry starts ConsoleSetup.
 */
package com.zenlabex.arfr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(aRfr.internalTestVersion ? R.xml.preferencestest : R.xml.preferences);
    
    // Both resources must define this key, because findPreference returns null for an absent key
    // and the next line would throw.
    Preference customPref = findPreference("console_setup_button");
    customPref.setOnPreferenceClickListener(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
 
  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent consoleSetupActivity = new Intent(this,ConsoleSetup.class);
    startActivity(consoleSetupActivity);
    return true;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
}
