package com.mivorio.dev628627.app696330;

/**
 * Fallback when metadata could not be read: opens dialog 2 with only the item's own title and
 * description.
 */
final class Radio194200$17 implements Runnable {
  final Radio194200 radio;
  
  final AudioItem item;
  
  Radio194200$17(Radio194200 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run() {
    this.radio.removeDialog(3);
    this.radio.clearTrackInfo();
    this.radio.refreshTrackInfoViews();
    this.radio.trackInfoTitle = this.item.title;
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.description;
    this.radio.applyTrackInfoFields();
    // The flag is set before showDialog(2), matching the MediaMetadata path.
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackFlurryEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
