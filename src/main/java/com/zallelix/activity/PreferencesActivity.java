package com.zallelix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.zallelix.R;

/**
 * Activity for set preferences
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the legacy preferences headers
		addPreferencesFromResource(R.xml.preferences_header_legacy);


		// These keys must match the preference XML and the keys MainActivity reads. A missing key
		// leaves the variable null and the listener call below throws.
		EditTextPreference searchGap = (EditTextPreference)getPreferenceScreen().findPreference("searchGap");
		EditTextPreference labelLength = (EditTextPreference)getPreferenceScreen().findPreference("visibleLabelLength");
		EditTextPreference antennaLength = (EditTextPreference)getPreferenceScreen().findPreference("antennaLength");

		// Returning false rejects the entry, so the stored value stays as it was.
		searchGap.setOnPreferenceChangeListener((preference, newValue) -> {
			String error = null;
			// Starting at -1 makes a parse failure also fail the range check. Both set the same
			// message, so only one dialog appears.
			int i = -1;
			boolean valid = true;
			try {
				// Must parse as an int even though MainActivity reads it as a float, so "2.5" is
				// rejected here.
				i = Integer.parseInt(String.valueOf(newValue));
			} catch (Exception e) {
				// The searchGap should be a non-negative number.
				error = getString(R.string.error_searchgap_notanumber);
				valid = false;
			}
			if (i < 0) {
				// The searchGap should be a non-negative number.
				error = getString(R.string.error_searchgap_notanumber);
				valid = false;
			}
			if (error != null)
				new AlertDialog.Builder(PreferencesActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.error_cause))
						.setMessage(error)
						.setPositiveButton(getString(android.R.string.ok), null)
						.show();
			return valid;
		});

		labelLength.setOnPreferenceChangeListener((preference, newValue) -> {
			int i = -1;
			String error = null;
			boolean valid = true;
			try {
				i = Integer.parseInt(String.valueOf(newValue));
			} catch (Exception e) {
				// The labelLength should be a number of at least 8.
				error = getString(R.string.error_labellength_notanumber);
				valid = false;
			}
			// The label length must be a whole number of at least 8.
			if (i < 8) {
				// The labelLength should be a number of at least 8.
				error = getString(R.string.error_labellength_notanumber);
				valid = false;
			}
			if (error != null)
				new AlertDialog.Builder(PreferencesActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.error_cause))
						.setMessage(error)
						.setPositiveButton(getString(android.R.string.ok), null)
						.show();
			return valid;
		});

		antennaLength.setOnPreferenceChangeListener((preference, newValue) -> {
			float i = -1;
			String error = null;
			boolean valid = true;			
			try {
				i = Float.parseFloat(String.valueOf(newValue));
			} catch (Exception e) {
				error = getString(R.string.error_antennaLength_notanumber);
				valid = false;
			}
			// The antenna length may be fractional but must be at least 5. Starting at -1 also
			// rejects text that does not parse.
			if (i < 5) {
				error = getString(R.string.error_antennaLength_notanumber);
				valid = false;
			}
			if (error != null)
				new AlertDialog.Builder(PreferencesActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.error_cause))
						.setMessage(error)
						.setPositiveButton(getString(android.R.string.ok), null)
						.show();
			return valid;
		});

	}
	
}
