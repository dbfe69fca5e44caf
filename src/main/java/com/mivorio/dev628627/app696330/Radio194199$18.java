package com.mivorio.dev628627.app696330;

import android.widget.Toast;

/**
 * Ends the loading dialog with a long toast and shows no track info dialog.
 */
final class Radio194199$18 implements Runnable {
	final Radio194199 radio;

	Radio194199$18(Radio194199 r) {
		radio = r;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
