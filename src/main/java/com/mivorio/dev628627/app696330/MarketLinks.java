/*
 * Stateless helpers: manufacturer checks pick a store, sublink parsing pulls a package id out of a
 * details? query, and openLink tries a store uri and then a web fallback.
 */
package com.mivorio.dev628627.app696330;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Store detection and link helpers for the market screens.
 */
final class MarketLinks {

	private MarketLinks() {
	}

	static boolean isAmazon() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The id parameter of a details? sublink, or "" when there is none. */
	static String getAmazonId(String sublink) {
		if (sublink.startsWith("details?")) {
			// Example: "details?hl=x&id=abc" yields "abc". The first id= parameter wins, and a
			// sublink without details? or without id= gives "".
			for (String param : sublink.substring("details?".length()).split("&")) {
				if (param.startsWith("id="))
					return param.substring("id=".length());
			}
		}
		return "";
	}

	/** A Samsung Apps link for the sublink's package, or null when it names none. */
	static String getSamsungId(Context context, String sublink) {
		String id = getAmazonId(sublink);
		return id.length() > 0 ? "samsungapps://ProductDetail/" + id : null;
	}

	/** Views uri, or fallbackUrl when no activity handles uri, or toasts when neither is handled. */
	static void openLink(Context context, String uri, String fallbackUrl) {
		try {
			context.startActivity(viewIntent(context, uri));
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(viewIntent(context, fallbackUrl));
			} catch (ActivityNotFoundException e2) {
				// Reached only when neither intent resolves; other failures from startActivity are
				// not caught.
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static Intent viewIntent(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
