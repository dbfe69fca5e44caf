/*
 * Service that loads, expands and saves one playlist kept in a static field shared by the whole
 * process, and reports each stage by broadcast. LOAD, EXPAND and SAVE intents run one at a time on
 * the IntentService worker thread in onHandleIntent. CANCEL is acted on at once in onStartCommand
 * on the main thread, where it flags the running loader or expander. Each stage writes a
 * PlaylistStatus both to a field and to shared preferences, so the static helpers can read it from
 * other components, and error broadcasts carry that status. EXPAND works on whatever the static
 * field holds, so it needs an earlier successful LOAD or setPlaylist.
 */
package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio194200_PlaylistManager extends IntentService {
  /**
   * Set after a successful load or expansion and read by EXPAND and SAVE; being static, it
   * outlives the service instance and is visible to any code in the process.
   */
  private static Playlist currentPlaylist = null;
  
  /**
   * Replaced on each load or save; volatile because onStartCommand and onDestroy read it on the
   * main thread while the worker thread uses it.
   */
  private volatile Playlist.PlaylistLoader loader;
  
  private volatile Playlist.PlaylistExpander expander;
  
  /**
   * Set by a CANCEL intent on the main thread; the worker thread checks it after loading and
   * before expanding.
   */
  private volatile boolean cancelled;
  
  /**
   * Mirrors the last status written to preferences and is read when building broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  static Playlist getPlaylist() {
    return currentPlaylist;
  }
  
  static void setPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  /**
   * Reads the status that writeStatus persisted, or UNKNOWN when none is stored; a stored string
   * that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
    return playlistStatus;
  }
  
  public Radio194200_PlaylistManager() {
    super("Radio194200_PlaylistManager");
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect even while an
   * earlier intent is still being handled on the worker thread; the CANCEL intent itself is still
   * queued and later does nothing in onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.CANCEL".equals(action)) {
        this.cancelled = true;
        if (this.loader != null)
          this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED; 
        if (this.expander != null)
          this.expander.cancel(); 
        stopSelf();
      } 
    } 
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  public void onDestroy() {
    // While a save is in progress the loader is not cancelled, so destroying the service does not
    // stop the write; an active expander is cancelled either way.
    if (this.status != PlaylistStatus.SAVING)
      if (this.loader != null && (this.loader.isRunning() || this.loader.isPending()))
        this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;  
    if (this.expander != null && (this.expander.isRunning() || this.expander.isPending()))
      this.expander.cancel(); 
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      // LOAD reads a saved playlist and accepts it only if it is recent enough, then reports
      // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED with the status, or ERROR.
      if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.LOAD".equals(action)) {
        writeStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
        // default maximum age: one day
        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty filename skips loading and is reported as ERROR_LOADING.
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // isCancelled() on the loader or expander is treated as cancellation, the same way
          // loadPlaylist treats it.
          if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            writeStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent loaded = new Intent();
              loaded.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loaded.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast so receivers calling getPlaylist see the new playlist;
              // the status stays FRESH as loadPlaylist left it.
              currentPlaylist = playlist;
              loaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(loaded);
            } 
          } else {
            // Here the status was already set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
            Intent notLoaded = new Intent();
            notLoaded.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            notLoaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS", this.status.name());
            notLoaded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(notLoaded);
          } 
        } else {
          writeStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } 
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.EXPAND".equals(action)) {
        Playlist expandedPlaylist;
        // EXPAND builds a full playlist from the current one plus four parallel string-array
        // resources whose ids arrive as extras, and can save the result afterwards.
        writeStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          // Captured up front so the error broadcasts below can still name the playlist.
          String playlistId = playlist.id;
          int baseNamesRes = intent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesRes = intent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsRes = intent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesRes = intent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
          // A missing filename extra is null and passes the empty-string test, so a requested save
          // reaches savePlaylist and ends as ERROR_SAVING; an empty filename turns saving off.
          boolean saveRequested = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          if (this.cancelled) {
            writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Kept in the field so a CANCEL arriving during expand() can reach it.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null) {
                String[] baseNames = resources.getStringArray(baseNamesRes);
                String[] titles = resources.getStringArray(titlesRes);
                String[] descriptions = resources.getStringArray(descriptionsRes);
                String[] trackTypes = resources.getStringArray(trackTypesRes);
                // The type, shuffle, base URL and flags are copied so the expanded playlist keeps
                // the settings of the current one.
                this.expander.type = playlist.type;
                this.expander.shuffle = playlist.shuffle;
                this.expander.baseUrl = playlist.baseUrl;
                this.expander.flags = playlist.flags;
                expandedPlaylist = this.expander.expand(baseNames, titles, descriptions, trackTypes).build();
              } else {
                expandedPlaylist = null;
              } 
            } else {
              expandedPlaylist = null;
            } 
          } else {
            expandedPlaylist = null;
          } 
          // Cancellation during expand() takes priority over any result, so a cancelled expansion
          // never replaces currentPlaylist.
          if (this.expander != null && this.expander.isCancelled()) {
            writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            writeStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
              Intent expanded = new Intent();
              expanded.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expanded.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              expanded.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              sendBroadcast(expanded);
            } 
            // The save follows the broadcast, so the status moves from EXPANDED to SAVING and then
            // to SAVED or ERROR_SAVING.
            if (saveRequested)
              savePlaylist(expandedPlaylist, filename); 
          } else {
            writeStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          } 
        } else {
          // With no playlist loaded there is nothing to expand, so the error carries neither a
          // filename nor an id.
          writeStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } 
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.SAVE".equals(action)) {
        // savePlaylist sets SAVING again itself and reports a null currentPlaylist or a missing
        // filename as ERROR_SAVING.
        writeStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME"));
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand
      } 
    } 
  }
  
  /**
   * Returns the playlist only when the file loads, is not cancelled and is fresh; the other paths
   * return null after writing STALE, NOT_FOUND or ERROR_LOADING, or, when cancelled, leave the
   * status as it was.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
      try {
        // The time is taken before loading, so a slow load does not make the file look older.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if (!this.loader.isCancelled()) {
          if (this.loader.isFinished()) {
            writeStatus(PlaylistStatus.ERROR_LOADING);
            return null; 
          } 
          // For example, with maxAgeMillis 86400000 and a file modified two hours earlier, age is
          // 7200000, within range, so the result is FRESH; a lastModified in the future gives a
          // negative age and STALE.
          long age = now - this.loader.lastModified;
          // A maxAgeMillis of zero or less accepts any age.
          if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
            playlist = this.loader.build(this);
            writeStatus(PlaylistStatus.FRESH);
          } else {
            writeStatus(PlaylistStatus.STALE);
          } 
        } 
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught before its parent IOException, so a missing file is
        // reported as NOT_FOUND rather than ERROR_LOADING.
        writeStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        writeStatus(PlaylistStatus.ERROR_LOADING);
      }  
    return playlist;
  }
  
  /**
   * Writes the playlist through a loader built from it. Success writes SAVED and broadcasts
   * PLAYLIST_SAVED, while null input, an empty filename or an IOException all fall through to
   * ERROR_SAVING and an ERROR broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      writeStatus(PlaylistStatus.SAVING);
      // Replacing the field is what lets onDestroy leave this loader running while the status is
      // SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return; 
      try {
        this.loader.save(this, filename);
        writeStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      } 
    } 
    writeStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Sets the field first, because broadcastError reads it, then persists the name with commit(),
   * which writes synchronously so that a following readStatus from another component sees it.
   */
  private void writeStatus(PlaylistStatus newStatus) {
    this.status = newStatus;
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      } 
    } 
  }
  
  /**
   * Always sends the current status; the filename and id extras are added only when non-null, so
   * receivers must allow for either or both to be absent.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", filename); 
    if (playlistId != null)
      intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID", playlistId); 
    sendBroadcast(intent);
  }
  
  /**
   * These helpers read the persisted status rather than the field, so they work without a service
   * instance.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
  }
}
