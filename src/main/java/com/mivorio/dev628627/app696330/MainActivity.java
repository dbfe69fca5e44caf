/*
 * onCreate sets up analytics, registers the interstitial receiver and builds two parallel arrays:
 * labels for the list and actions to run. A tap hands the matching action to the shared
 * interstitial, and onDestroy unregisters the receiver.
 */
package com.mivorio.dev628627.app696330;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher: starts analytics and the Flurry session, then lists the app's modules. Each choice
 * goes through the interstitial before opening.
 */
public class MainActivity extends ListActivity {

	private Runnable[] actions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.setAppContext(getApplicationContext());
		Analytics.syncOptOut(this);
		com.flurry.android.a.a(this, new AppLaunchListener());
		InterstitialHelperBase.registerReceiver(this);

		// The order must match actions below, because list position i runs actions[i].
		String[] labels = {
			getString(R.string.module_radio194199),
			getString(R.string.module_radio194200),
			getString(R.string.module_market149585),
			getString(R.string.module_market149586),
			getString(R.string.options_menu_preferences)
		};
		actions = new Runnable[] {
			() -> startActivity(new Intent(this, Radio194199.class)),
			() -> startActivity(new Intent(this, Radio194200.class)),
			() -> new Market149585().runIntent(this),
			() -> new Market149586().runIntent(this),
			() -> startActivity(new Intent(this, PodcastPreferences.class))
		};
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The action is passed without being run, so the chosen screen opens only when
		// showInterstitial runs it.
		AdManager.getInterstitial().showInterstitial(this, actions[position]);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration made in onCreate.
		InterstitialHelperBase.unregisterReceiver(this);
		super.onDestroy();
	}
}
