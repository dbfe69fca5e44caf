package com.mivorio.dev628627.app696330;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Every step writes
 * its status to SharedPreferences so other components can poll it through readStatus.
 */
public class Radio194200_PlaylistManager extends IntentService {
  /**
   * Shared by the whole process. It is replaced only after a successful load or expand, and always
   * before the matching broadcast is sent.
   */
  private static Playlist currentPlaylist = null;
  
  private volatile Playlist.PlaylistLoader loader;
  
  private volatile Playlist.PlaylistExpander expander;
  
  private volatile boolean cancelled;
  
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  static Playlist getPlaylist() {
    return currentPlaylist;
  }
  
  static void setPlaylist(Playlist paramPlaylist) {
    currentPlaylist = paramPlaylist;
  }
  
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager", 0);
    // The stored string must name a PlaylistStatus constant, or valueOf throws.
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
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    // CANCEL is acted on here, on the main thread, because onHandleIntent would only see it after
    // the running job ends.
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.CANCEL".equals(str)) {
        this.cancelled = true;
        if (this.loader != null)
          this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED; 
        if (this.expander != null)
          this.expander.cancel(); 
        stopSelf();
      } 
    } 
    // Every intent, CANCEL included, is still queued; onHandleIntent does nothing for CANCEL.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
  
  @Override
  public void onDestroy() {
    // While status is SAVING the loader is not marked cancelled, so the save can finish.
    if (this.status != PlaylistStatus.SAVING)
      if (this.loader != null && (this.loader.isRunning() || this.loader.isPending()))
        this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCELLED;  
    if (this.expander != null && (this.expander.isRunning() || this.expander.isPending()))
      this.expander.cancel(); 
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent) {
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.LOAD".equals(str)) {
        writeStatus(PlaylistStatus.LOADING);
        String str1 = paramIntent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
        // default maximum age: one day
        long l = paramIntent.getLongExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty filename ends the load with ERROR_LOADING and no attempt.
        if (str1 != null && !"".equals(str1)) {
          Playlist playlist = loadPlaylist(str1, l);
          // isCancelled() on the loader or expander is treated as cancellation, the same way
          // loadPlaylist treats it.
          if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            writeStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(str1, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent intent = new Intent();
              intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_LOADED");
              intent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", str1);
              sendBroadcast(intent);
            } 
          } else {
            // Here the status was already set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS", this.status.name());
            intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", str1);
            sendBroadcast(intent);
          } 
        } else {
          writeStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str1, null);
        } 
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.EXPAND".equals(str)) {
        Playlist expandedPlaylist;
        writeStatus(PlaylistStatus.EXPANDING);
        // Expanding works on currentPlaylist, so a playlist must be loaded or set first.
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          String str1 = playlist.id;
          // All four array ids are required; with the default 0, getStringArray throws.
          int i = paramIntent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str2 = paramIntent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, but savePlaylist then rejects it with ERROR_SAVING.
          boolean bool = ("".equals(str2) || !paramIntent.getBooleanExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? false : true;
          if (this.cancelled) {
            writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null) {
                String[] arrayOfString1 = resources.getStringArray(i);
                String[] arrayOfString2 = resources.getStringArray(j);
                String[] arrayOfString3 = resources.getStringArray(k);
                String[] arrayOfString4 = resources.getStringArray(m);
                // Copied so the expanded playlist keeps the source playlist's settings.
                this.expander.type = playlist.type;
                this.expander.shuffle = playlist.shuffle;
                this.expander.baseUrl = playlist.baseUrl;
                this.expander.flags = playlist.flags;
                expandedPlaylist = this.expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              } else {
                expandedPlaylist = null;
              } 
            } else {
              expandedPlaylist = null;
            } 
          } else {
            expandedPlaylist = null;
          } 
          if (this.expander != null && this.expander.isCancelled()) {
            writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str1);
          } else if (expandedPlaylist != null) {
            writeStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
              Intent intent = new Intent();
              intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              intent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              sendBroadcast(intent);
            } 
            // The save runs after the EXPANDED broadcast, so listeners see EXPANDED first and then
            // SAVING and SAVED or ERROR_SAVING.
            if (bool)
              savePlaylist(expandedPlaylist, str2); 
          } else {
            writeStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str1);
          } 
        } else {
          writeStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } 
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.SAVE".equals(str)) {
        writeStatus(PlaylistStatus.SAVING);
        // A null currentPlaylist or a missing filename gives ERROR_SAVING.
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME"));
      } else if ("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.action.CANCEL".equals(str)) {
        // cancelling is handled in onStartCommand
      } 
    } 
  }
  
  /**
   * Returns a playlist only when it is fresh. Cancellation, a loader error, a stale or missing
   * file and an IOException all give null.
   */
  private Playlist loadPlaylist(String paramString, long paramLong) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
      try {
        // The time is taken before loading, so the age is measured from the start of the call.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if (!this.loader.isCancelled()) {
          if (this.loader.isFinished()) {
            writeStatus(PlaylistStatus.ERROR_LOADING);
            return null; 
          } 
          // Example: maxAge 86400000 with lastModified 2 hours earlier gives an age of 7200000,
          // which is FRESH; 25 hours gives 90000000, which is STALE. A maxAge of zero or less
          // skips the check, and a negative age counts as stale.
          long l2 = l1 - this.loader.lastModified;
          if (paramLong <= 0L || (l2 >= 0L && l2 <= paramLong)) {
            playlist = this.loader.build(this);
            writeStatus(PlaylistStatus.FRESH);
          } else {
            writeStatus(PlaylistStatus.STALE);
          } 
        } 
      } catch (FileNotFoundException fileNotFoundException) {
        writeStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException iOException) {
        iOException.printStackTrace();
        writeStatus(PlaylistStatus.ERROR_LOADING);
      }  
    return playlist;
  }
  
  /**
   * Replaces this.loader with a saving loader. A null playlist or an empty filename skips straight
   * to ERROR_SAVING.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString) {
    if (paramPlaylist != null && paramString != null && !"".equals(paramString)) {
      writeStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return; 
      try {
        this.loader.save(this, paramString);
        writeStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", paramString);
        sendBroadcast(intent);
        // Returning here keeps a successful save off the error path below.
        return;
      } catch (IOException iOException) {
        iOException.printStackTrace();
      } 
    } 
    writeStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * The field is set first; commit() writes synchronously, so readStatus sees the new value once
   * this returns.
   */
  private void writeStatus(PlaylistStatus paramPlaylistStatus) {
    this.status = paramPlaylistStatus;
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager", 0);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("STATUS", paramPlaylistStatus.name());
        editor.commit();
      } 
    } 
  }
  
  /**
   * Always carries the current status. The filename and playlist id are added only when they are
   * not null.
   */
  private void broadcastError(String paramString1, String paramString2) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev628627.app696330.Radio194200.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.FILENAME", paramString1); 
    if (paramString2 != null)
      intent.putExtra("com.mivorio.dev628627.app696330.PlaylistManager.extra.PLAYLIST_ID", paramString2); 
    sendBroadcast(intent);
  }
  
  /**
   * These read the persisted status, not the field, so they work from any context.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    return (readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper) {
    PlaylistStatus playlistStatus = readStatus(paramContextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper) {
    PlaylistStatus playlistStatus = readStatus(paramContextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
  }
}
