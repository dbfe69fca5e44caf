/*
 * Connects the analytics check box on a preferences screen to Analytics; the class has no
 * instances and a single static entry point, called once the fragment's preferences exist.
 */
package com.mivorio.dev628627.app696330;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

final class PreferenceHelper {

	private PreferenceHelper() {
	}

	/**
	 * Passes each change of the enable_analytics check box on to Analytics as an opt-out.
	 */
	static void init(final PreferenceFragmentCompat fragment) {
		Preference analytics = fragment.findPreference("enable_analytics");
		if (analytics != null) {
			analytics.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the box's new checked state, so checking it reports opt-out
					// false and unchecking it reports true.
					Analytics.onOptOutChanged(preference.getContext(), !((Boolean) newValue));
					// Returning true lets the preference store the new value.
					return true;
				}
			});
		}
	}
}
