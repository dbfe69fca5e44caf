/*
 * Shows the podcast_prefs preferences and keeps each list preference's summary set to its chosen
 * entry's text. It listens to the default SharedPreferences only between onResume and onPause, so
 * it refreshes the play-mode summary on each resume to pick up changes made while paused. The key
 * it reads is the one getDefaultPlayMode uses.
 */
package com.mivorio.dev628627.app696330;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class PodcastPreferencesFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference playModePreference;

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.podcast_prefs);
		PreferenceHelper.init(this);

		// Kept so onResume can refresh this summary without searching the screen again.
		playModePreference = (ListPreference) getPreferenceManager().getPreferenceScreen()
				.findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listener updates stop while paused, so the summary is rebuilt here from the stored
		// value.
		playModePreference.setSummary(playModePreference.getEntry().toString());

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (preferences != null) {
			// Registered in onResume and removed in onPause, so changes are only heard while the
			// screen is in front.
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Preference preference = findPreference(key);
		// Keys with no preference on this screen give null, and non-list preferences keep their
		// summary; instanceof skips both.
		if (preference instanceof ListPreference) {
			ListPreference lp = (ListPreference) preference;
			lp.setSummary(lp.getEntry());
		}
	}
}
