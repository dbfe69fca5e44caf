package com.mivorio.dev628627.app696330;

/**
 * Fills the track info fields from MediaMetadata and opens dialog 2.
 */
final class Radio194200$16 implements MetadataListener {
  final Radio194200 radio;
  
  final AudioItem item;
  
  Radio194200$16(Radio194200 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataExtracted(MediaMetadata paramMediaMetadata) {
    // Dialog 3 is removed and the state reset before any field is set, so nothing from an earlier
    // item remains.
    this.radio.removeDialog(3);
    this.radio.clearTrackInfo();
    this.radio.trackInfoTitle = this.item.title;
    if (paramMediaMetadata != null) {
      this.radio.trackInfoArtist = paramMediaMetadata.artist;
      this.radio.trackInfoAlbum = paramMediaMetadata.album;
      this.radio.trackInfoYear = paramMediaMetadata.year;
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    } 
    // This path has no Shoutcast data, so that field is always blank.
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.description;
    this.radio.applyTrackInfoFields();
    this.radio.showingTrackInfo = true;
    this.radio.refreshTrackInfoViews();
    this.radio.showDialog(2);
    Analytics.trackFlurryEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
