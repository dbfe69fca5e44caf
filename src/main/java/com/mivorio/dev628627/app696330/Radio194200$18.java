package com.mivorio.dev628627.app696330;

import android.widget.Toast;

/**
 * Used when no track info can be shown at all.
 */
final class Radio194200$18 implements Runnable {
  final Radio194200 radio;
  
  Radio194200$18(Radio194200 paramRadio) {
    this.radio = paramRadio;
  }
  
  @Override
  public final void run() {
    this.radio.removeDialog(3);
    // A value of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
