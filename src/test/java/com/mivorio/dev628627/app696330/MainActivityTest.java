/*
 * Starts MainActivity and checks its list: the four module labels and then the preferences entry,
 * in that order. The last event in a.EVENTS must be "app_launch", and clicking each row must start
 * the matching screen or store link.
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.flurry.android.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherListsTheModulesAndOpensEach() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.getListView();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add((String) list.getAdapter().getItem(i));
		}
		System.out.println("Launcher lists: " + labels);
		assertEquals(Arrays.asList(activity.getString(R.string.module_radio194199), activity.getString(R.string.module_radio194200),
				activity.getString(R.string.module_market149585), activity.getString(R.string.module_market149586),
				activity.getString(R.string.options_menu_preferences)), labels);
		assertEquals("app_launch", a.EVENTS.get(a.EVENTS.size() - 1).getKey());

		// Rows that open an activity are compared by component class name. The two store rows
		// start a view intent with no component, so their data URI is compared instead.
		String[] opened = {Radio194199.class.getName(), Radio194200.class.getName(), "market://details?id=com.example.radio",
				"market://developer?id=Example+Developer", PodcastPreferences.class.getName()};
		for (int i = 0; i < opened.length; i++) {
			// A null view still reaches the list's item click listener, and the position is passed
			// as the id too.
			list.performItemClick(null, i, i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(opened[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
		}
	}
}
