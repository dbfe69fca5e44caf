/*
 * A settings screen that shows PodcastPreferencesFragment below a toolbar with an up button that
 * closes it. The start and stop callbacks report the screen to ActivityTracker and Analytics as a
 * pair. The static getDefaultPlayMode lets other code read the stored play mode without the screen
 * being open.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {
	protected Toolbar toolbar;

	/**
	 * Returns STREAM when nothing is stored; a stored string that is not a PlayMode constant name
	 * makes valueOf throw IllegalArgumentException.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode defaultPlayMode = PlayMode.STREAM;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null) {
			defaultPlayMode = PlayMode.valueOf(preferences.getString("DEFAULT_PLAY_MODE", PlayMode
					.STREAM.name()));
		}

		return defaultPlayMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.setAppContext(this);
		setContentView(R.layout.podcast_preferences_layout);
		// Each onCreate commits a new fragment that replaces whatever sits in the container,
		// including one restored from saved state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.podcast_pref_content, new PodcastPreferencesFragment())
				.commit();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		// Present when the toolbar was found or the theme supplies an action bar; otherwise the
		// title and up button are not set.
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.options_menu_preferences);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Home closes the screen, but the result still comes from the base class.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must stay paired with the calls in onStop so that tracking sees each start matched by a
		// stop.
		ActivityTracker.onActivityStarted(this);
		Analytics.onActivityStart(this, "Podcast Settings");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStopped(this);
		Analytics.onActivityStop(this);
	}
}
