/*
 * Lets the user edit the service-charge and GST percentages that the calculator reads from the
 * default SharedPreferences. On creation it fills both fields from the keys SGCalc.SERVICE_CHARGE
 * and SGCalc.GST, falling back to 10 and 7. Each change listener cleans and checks the typed text,
 * then writes it back under those keys and also puts it in a result Intent. Pressing Back hands
 * that Intent to the caller.
 */
package com.talvenor.SGCalc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class SGCalcPreferencesActivity extends PreferenceActivity {
	/**
	 * Collects each accepted value as an extra and is returned as the activity result when Back is
	 * pressed.
	 */
	private Intent prefIntent;
	private SharedPreferences sp;
	private EditTextPreference serviceCharge;
	private EditTextPreference GST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Preference about = findPreference("aboutSGCalculator");
		serviceCharge =  (EditTextPreference) findPreference("serviceCharge");
		GST = (EditTextPreference) findPreference("GST");

		// Get the default SharedPreferences
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Show the stored values in the preferences
		serviceCharge.setText(sp.getString("SGCalc.SERVICE_CHARGE", "10"));

		GST.setText(sp.getString("SGCalc.GST", "7"));
		
		prefIntent = new Intent();	
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				Toast.makeText(getBaseContext(), "SG Calculator", Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		serviceCharge.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Reads the dialog's edit field itself rather than newValue.
				String sc = serviceCharge.getEditText().getText().toString();
				
				// Empty text becomes 10, and the regex then drops leading zeros unless only zeros
				// remain, so "007" gives "7", "000" gives "0" and "0.5" gives ".5", which still
				// parses.
				if (sc.equalsIgnoreCase("")||sc==null) sc="10";
				// Strip leading zeros, keeping a single "0"
				sc = sc.replaceFirst("^0+(?!$)", "");
				// A value that the calculator can't parse is turned away and the stored one kept.
				try {
					Float.valueOf(sc);
				} catch (NumberFormatException ex) {
					return false;
				}
				
				// The cleaned text is committed at once under the key the calculator reads, so it
				// is stored before the calculator re-reads it on return.
				SharedPreferences.Editor e = sp.edit();
				e.remove("SGCalc.SERVICE_CHARGE");
				e.putString("SGCalc.SERVICE_CHARGE", sc.trim());
				e.commit();
				
				prefIntent.putExtra("SGCalc.SERVICE_CHARGE", sc.trim());

				return true;
			}
		});
		
		GST.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String gst = GST.getEditText().getText().toString();
				
				if (gst.equalsIgnoreCase("")||gst==null) gst="7";
				// This is the same cleaning as for the service charge, with 7 as the value for
				// empty text.
				gst = gst.replaceFirst("^0+(?!$)", "");
				// A value that the calculator can't parse is turned away and the stored one kept.
				try {
					Float.valueOf(gst);
				} catch (NumberFormatException ex) {
					return false;
				}

				SharedPreferences.Editor e = sp.edit();
				e.remove("SGCalc.GST");
				e.putString("SGCalc.GST", gst.trim());
				e.commit();

				prefIntent.putExtra("SGCalc.GST", gst.trim());

				return true;
			}
			
		});

	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // RESULT_FIRST_USER carries prefIntent, but the calculator uses neither the code nor
            // the extras and re-reads storage instead.
            setResult( RESULT_FIRST_USER, prefIntent );
            finish();

        } else
            processed = super.onKeyDown(keyCode, event);
        return processed;
    }
		

}
