package com.mivorio.dev628627.app696330;

/**
 * Receives the result of a Shoutcast metadata lookup for one item and shows the track info dialog
 * for it.
 */
final class Radio194200$15 implements TrackInfoLoader.TrackInfoCallback {
  final Radio194200 radio;
  
  final AudioItem item;
  
  Radio194200$15(Radio194200 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo) {
    this.radio.showTrackInfo(this.item, paramTrackInfo);
  }
  
  @Override
  public final void onTrackInfoError(String paramString, int paramInt) {
    // Only codes -3 and -1 keep the message in lastBadHtml; every other code is ignored.
    switch (paramInt) {
      case -3:
      case -1:
        this.radio.lastBadHtml = paramString;
        break;
    } 
  }
}
