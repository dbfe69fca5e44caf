/*
 * Keeps one in-memory audio cache inside an Android service and forwards every AudioCacheStore
 * call to it, so all bound clients share the same state while saving and loading run in separate
 * saver and loader services. Start commands trigger saving, loading, downloading or deleting.
 * Downloads are handed to a FileDownloader service, whose broadcasts come back here, update the
 * cache and are rebroadcast under this service's own action names. Switching caches goes through
 * prepareCache: the current cache is saved first, and the pending file is loaded only after the
 * saver reports saved, cancelled or error. Every status change in the cache is broadcast and also
 * passed to one optional listener.
 */
package com.mivorio.dev628627.app696330;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev628627.app696330.CacheItem.Status;
import com.mivorio.dev628627.app696330.FileDeleteTask.DeleteCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Service wrapping an AudioCacheMap so that it can be shared across multiple activities but still managed for
 * saving/loading.
 *
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	// Current cache
	private AudioCacheStore cache;
	// Current saved cache
	private String cacheFileName;
	// Cache file to load once the current cache has been saved
	private String pendingFileName;

	/**
	 * savingFileName acts as a guard as well as a record: saveCache refuses a name equal to it,
	 * and the saver receiver only reacts to broadcasts whose file name matches it. It is reset to
	 * "" when that save finishes, is cancelled or fails.
	 */
	private boolean saving;
	private String savingFileName;
	/**
	 * Mirrors the saving pair for loads: loadCache skips a name equal to loadingFileName, and the
	 * loader receiver ignores results for any other file name.
	 */
	private boolean loading;
	private String loadingFileName;

	/**
	 * A null receiver means it is not registered. onCreate registers each receiver only while its
	 * field is null, and onDestroy nulls the field after unregistering, so each receiver is
	 * registered at most once per create/destroy cycle.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	// Listener for status changes
	private StatusListener listener;
	
	private final Handler handler = new Handler();	
	
	/**
	 * Names start as "" rather than null, so the equals checks in saveCache, loadCache and
	 * prepareCache compare against a real string. The fresh AudioCacheMap lets the forwarding
	 * methods work before any cache file has been loaded.
	 */
	public AudioCacheService() {
		super();
		
		this.cacheFileName = "";
		this.pendingFileName = "";
		this.cache = new AudioCacheMap();
	}

	/**
	 * Sets up the status relay and the three receivers that connect this service to the
	 * downloader, saver and loader services. It replaces the cache only when the cache is missing
	 * or is the shared EMPTY instance.
	 */
	@Override
	public void onCreate() {
		// Initialize cache if needed
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		
		// Register for status changes
		this.cache.setListener(new StatusListener() {
			@Override
			public final void onStatusChanged(final String fileName, final Status status) {
				// The service broadcast goes out first, then the optional listener is called. The
				// listener field is read on each change, so a later setListener call takes effect
				// without re-registering on the cache.
				broadcastStatus(fileName, status);
				if (listener != null) listener.onStatusChanged(fileName, status);
			}	
		});
		
		// All three filters add CATEGORY_DEFAULT, which matches the category that the outgoing
		// broadcasts in this class set on their intents.
		if (this.downloaderReceiver == null) {
			// Create receiver for incoming messages from FileDownloader service
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.mivorio.dev628627.app696330.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev628627.app696330.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.downloaderReceiver = new FileDownloaderReceiver();
			if (this.downloaderReceiver != null) {
				this.registerReceiver(this.downloaderReceiver, downloaderFilter);
			}
		}

		if (this.saverReceiver == null) {
			// Create receiver for incoming messages from cache saver service
			IntentFilter saverFilter = new IntentFilter("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.saverReceiver = new AudioCacheSaverReceiver();
			if (this.saverReceiver != null) {
				this.registerReceiver(this.saverReceiver, saverFilter);
				// Registering the saver receiver starts with no save in progress, so the first
				// saveCache call is never blocked by an old savingFileName.
				this.saving = false;
				this.savingFileName = "";
			}
		}


		if (this.loaderReceiver == null) {
			// Create receiver for incoming messages from cache loader service
			IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.loaderReceiver = new AudioCacheLoaderReceiver();
			if (this.loaderReceiver != null) {
				this.registerReceiver(this.loaderReceiver, loaderFilter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}

	/**
	 * Receivers are unregistered before the final save, so the saver's reply is no longer handled
	 * here. The save runs before the cache is nulled because saveCache needs a non-null cache to
	 * put into its intent. If no cache file was ever loaded, cacheFileName is "" and the save is
	 * skipped.
	 */
	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		if (this.loaderReceiver != null) {
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}

		// Save cache to disk immediately if in use
		this.saveCache(this.cacheFileName);
		// Unregister any listener
		if (this.cache != null) this.cache.setListener(null);
		// After this point every getter returns its neutral default and every setter does nothing,
		// because all forwarding methods check for a null cache.
		this.cache = null;
	}
	
	/**
	 * The START and SET_ITEM actions only make sure the service is running. SAVE_CACHE and
	 * LOAD_CACHE fall back to a default cache file name when the FILENAME extra is missing or
	 * empty. Unrecognised actions are ignored.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		String action = intent.getAction(); 
		if (!action.equals("com.mivorio.dev628627.app696330.AudioCache.action.START")) {
			if (action.equals("com.mivorio.dev628627.app696330.AudioCache.action.SAVE_CACHE")) {
				// Save cache
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				saveCache(((fileName == null || fileName.length() == 0) ? "com.mivorio.dev628627.app696330_cache.dat" : fileName));
			} else if (action.equals("com.mivorio.dev628627.app696330.AudioCache.action.LOAD_CACHE")) {
				// Load cache
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				loadCache(((fileName == null || fileName.length() == 0) ? "com.mivorio.dev628627.app696330_cache.dat" : fileName));
			} else if (action.equals("com.mivorio.dev628627.app696330.AudioCache.action.SET_ITEM")) {
				// Nothing to do for this action
			} else if (action.equals("com.mivorio.dev628627.app696330.AudioCache.action.DOWNLOAD")) {
				// Queue up and start download
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				boolean overwrite = intent.getBooleanExtra("com.mivorio.dev628627.app696330.extra.OVERWRITE", false);
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev628627.app696330.extra.AUTOPLAY", false);
				// OVERWRITE and AUTOPLAY default to false when the extras are absent. A missing
				// FROM_URI makes download return false without doing anything.
				download(fromUri, overwrite, autoplay);
			} else if (action.equals("com.mivorio.dev628627.app696330.AudioCache.action.DELETE")) {
				// Delete from disk
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				deleteCachedFile(fromUri);
			} 
		}
		// Do not restart the service if it is killed
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind gets a new LocalBinder that wraps this same service instance, so every client
		// works on the one shared cache.
		return new LocalBinder<AudioCacheService>(AudioCacheService.this);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return true; // Make sure onRebind is called for this service if needed
	}
	
	/**
	 * Broadcast a generic error
	 */
	final void broadcastError() {
		// The FILE extra is "" because this error is not tied to a particular cached file.
		// Receivers get no ERROR_MESSAGE with it.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.ERROR");					
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev628627.app696330.extra.FILE", "");

		sendBroadcast(intent);
	}	
	
	/**
	 * Broadcast that cache loading/saving was cancelled
	 */
	final void broadcastCancelled(final String path) {
		// Used for cancelled saves and cancelled loads alike. The FILENAME extra tells receivers
		// which cache file was affected.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.CANCELLED");					
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev628627.app696330.extra.FILENAME", path);

		sendBroadcast(intent);
	}	

	/**
	 * Broadcast a status change of a cached file
	 * @param fromUri uri whose status changed
	 * @param status new status
	 */
	final void broadcastStatus(final String fromUri, Status status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.STATUS_CHANGE");					
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as the enum constant's name, a plain string, together with the uri
		// under the FILE extra.
		intent.putExtra("com.mivorio.dev628627.app696330.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev628627.app696330.extra.FILE", fromUri);

		sendBroadcast(intent);
	}	

	/**
	 * The forwarding getters return a neutral value when the cache is null: an empty item, false,
	 * NONE or "".
	 */
	@Override
	public final CacheItem getItem(final String fromUri) {
		return (this.cache != null ? this.cache.getItem(fromUri) : CacheItem.empty());
	}

	@Override
	public final void setListener(final StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean isCached(final String fromUri) {
		return (this.cache != null ? this.cache.isCached(fromUri) : false);
	}

	@Override
	public final boolean contains(final String fromUri) {
		return (this.cache != null ? this.cache.contains(fromUri) : false);
	}	

	/**
	 * The forwarding setters silently do nothing when the cache is null.
	 */
	@Override
	public final void setProgress(final String fromUri, final int progress, final Status status) {
		if (this.cache != null) this.cache.setProgress(fromUri, progress, status);
	}
	
	@Override
	public final void setProgress(final String fromUri, final int progress) {
		if (this.cache != null) this.cache.setProgress(fromUri, progress);		
	}
	
	@Override
	public final void setStatus(final String fromUri, final Status status) {
		if (this.cache != null) this.cache.setStatus(fromUri, status);		
	}

	@Override
	public final void setFilePath(final String fromUri, final String filePath) {
		if (this.cache != null) this.cache.setFilePath(fromUri, filePath);
	}
	
	@Override
	public final void setDownloaded(final String fromUri, final boolean downloaded) {
		if (this.cache != null) this.cache.setDownloaded(fromUri, downloaded);
	}

	/**
	 * Returns true when the file is already on disk or a download was started. It returns false
	 * for a null cache, a null or empty uri, or caching being disabled when no usable cached file
	 * exists. Example: with overwrite false and the file present on disk, it broadcasts
	 * ALREADY_IN_CACHE and returns true without contacting the downloader.
	 */
	public final boolean download(final String fromUri, final boolean overwrite, final boolean autoplay) {
		// Start download if caching is enabled
		if (this.cache != null && fromUri != null && fromUri.length() > 0) {
			// Check if already cached before doing anything else
			if (!overwrite && this.cache.isCached(fromUri)) {
				// The entry may report cached while its file is missing on disk. In that case the
				// code falls through and downloads the file again.
				String filePath = this.cache.getFilePath(fromUri);
				File testFile = new File(filePath);
				if (testFile.exists()) {
					// Broadcast to let receiver know that file is ready to use
					this.cache.setStatus(fromUri, Status.READY);
					
					// The AUTOPLAY flag is passed through, so the receiver of ALREADY_IN_CACHE can
					// act the same way it would after a fresh download.
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.ALREADY_IN_CACHE");								
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
					intent.putExtra("com.mivorio.dev628627.app696330.extra.TO_PATH", filePath);
					intent.putExtra("com.mivorio.dev628627.app696330.extra.AUTOPLAY", autoplay);
					this.sendBroadcast(intent);
		
					return true;
				}
			}
			
			// Start downloading if caching is enabled
			if (CacheSettings.isCachingEnabled()) {
				// Mark as queued; the downloading/downloaded messages update the status later
				this.cache.setStatus(fromUri, Status.QUEUED);
				
				// Ensure folders exist
				new File(this.cache.getCacheFolder()).mkdirs();
				// The destination path is stored on the item before the downloader starts. The
				// intent then reads it back through getFilePath, so the downloader's later
				// broadcasts refer to the same path as the cache entry.
				String toPath = this.cache.generatePath(fromUri);
				this.cache.setFilePath(fromUri, toPath);
	
				// Start service
				Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev628627.app696330.extra.TO_PATH", this.cache.getFilePath(fromUri));
				// The downloader is asked for audio content, and text/html is listed as
				// unacceptable, so an HTML response is not accepted as an audio file.
				intent.putExtra("com.mivorio.dev628627.app696330.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.mivorio.dev628627.app696330.extra.AUTOPLAY", autoplay);
				intent.putExtra("com.mivorio.dev628627.app696330.extra.OVERWRITE", overwrite);							
				ArrayList<String> badMimeTypes = new ArrayList<String>();
				badMimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev628627.app696330.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
				
				AudioCacheService.this.startService(intent);
				
				// True here means only that the download was queued. The actual outcome arrives
				// later through FileDownloaderReceiver.
				return true;
			} 
		}
		return false;
	}



	@Override
	public final Status getStatus(final String fromUri) {
		return (this.cache != null ? this.cache.getStatus(fromUri) : Status.NONE);
	}	

	@Override
	public final String getFilePath(final String fromUri) {
		return (this.cache != null ? this.cache.getFilePath(fromUri) : "");
	}

	@Override
	public final String getTempPath(final String fromUri) {
		return (this.cache != null ? this.cache.getTempPath(fromUri) : "");
	}

	@Override
	public final String generatePath(final String fromUri) {
		return (this.cache != null ? this.cache.generatePath(fromUri) : "");
	}

	@Override
	public final String getCacheFolder() {
		return (this.cache != null ? this.cache.getCacheFolder() : "");
	}
	
	/**
	 * Save the cache to disk
	 * 
	 * @param fileName filename to store cache in
	 */
	private void saveCache(final String fileName) {
		// The whole cache object goes along as an intent extra and the saver writes it in the
		// background. Example: while "a.dat" is being saved, a second saveCache("a.dat") is
		// skipped, but saveCache("b.dat") starts another save and replaces savingFileName.
		if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.savingFileName)) {
			// Start service to save cache to disk in background
			Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			// The cast requires the cache to be an AudioCacheMap. Every assignment to cache in
			// this class (constructor, onCreate, loader receiver) stores an AudioCacheMap.
			intent.putExtra("com.mivorio.dev628627.app696330.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
			intent.putExtra("com.mivorio.dev628627.app696330.extra.FILENAME", fileName);

			this.saving = true;
			this.savingFileName = fileName;
			this.startService(intent);
		}
	}

	/**
	 * Starts loading the cache into memory - calls the background service
	 * 
	 * @param fileName filename on disk to load
	 */
	final void loadCache(final String fileName) {
		// The current cache stays in use until the loader broadcasts LOADED. Only then is it
		// replaced, in AudioCacheLoaderReceiver. A repeat request for the file already being
		// loaded is ignored.
		if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.loadingFileName)) {
			// Start service to load cache into memory in background
			Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev628627.app696330.extra.FILENAME", fileName);

			this.loading = true;
			this.loadingFileName = fileName;
			this.startService(intent);
			// Prevent pending load if we tried loading already in progress file
			if (fileName.equals(this.pendingFileName)) {
				this.pendingFileName = "";
			}
		}
	}	

	

	
	/**
	 * Receiver that listens for messages from the FileDownloader service
	 * 
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public FileDownloaderReceiver() {
			super();
		}

		/**
		 * Only uris the cache already contains are handled. Broadcasts for any other uri are
		 * dropped without a status change or rebroadcast.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			
			// Handle updates to internal cache
			if ("com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (AudioCacheService.this.cache.contains(fromUri)) {
						String path = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.TO_PATH");
						AudioCacheService.this.cache.setStatus(fromUri, Status.DOWNLOADING);
						
						// Rebroadcast the message
						Intent downloadingIntent = new Intent();
						downloadingIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.DOWNLOADING");
						downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
						downloadingIntent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
						downloadingIntent.putExtra("com.mivorio.dev628627.app696330.extra.TO_PATH", path);
						AudioCacheService.this.sendBroadcast(downloadingIntent);
					}
				}
			}
			if ("com.mivorio.dev628627.app696330.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (AudioCacheService.this.cache.contains(fromUri)) {
						String path = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.TO_PATH");
						// The item is marked downloaded before its status moves to DOWNLOADED.
						// AUTOPLAY is the flag download put on the downloader's intent, passed
						// back through the downloader's broadcast.
						AudioCacheService.this.cache.setDownloaded(fromUri, true);
						AudioCacheService.this.cache.setStatus(fromUri, Status.DOWNLOADED);
	
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev628627.app696330.extra.AUTOPLAY", false);
						Intent downloadedIntent = new Intent();
						downloadedIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.DOWNLOADED");
						downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						downloadedIntent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
						downloadedIntent.putExtra("com.mivorio.dev628627.app696330.extra.TO_PATH", path);
						downloadedIntent.putExtra("com.mivorio.dev628627.app696330.extra.AUTOPLAY", autoplay);
						AudioCacheService.this.sendBroadcast(downloadedIntent);
					}
				}
			} else if ("com.mivorio.dev628627.app696330.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (AudioCacheService.this.cache.contains(fromUri)) {
						// A cancelled download only changes the item's status. Clients learn of it
						// through the status-change broadcast.
						AudioCacheService.this.cache.setStatus(fromUri, Status.CANCELLED);
					}
				}
			} else if ("com.mivorio.dev628627.app696330.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (AudioCacheService.this.cache.contains(fromUri)) {
						AudioCacheService.this.cache.setStatus(fromUri, Status.ERROR);
	
						// Special case for when downloading breaks (no network?)
						String error = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.ERROR_MESSAGE");
						// A non-empty message from the downloader is forwarded with the uri.
						// Otherwise the generic error is sent, and it carries an empty FILE extra.
						if (error != null && error.length() > 0) {
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.ERROR");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent.putExtra("com.mivorio.dev628627.app696330.extra.ERROR_MESSAGE", error);
							errorIntent.putExtra("com.mivorio.dev628627.app696330.extra.FILE", fromUri);
							AudioCacheService.this.sendBroadcast(errorIntent);
						} else {
							broadcastError();	
						}
					}
				}
			}
		}
	}	

	/**
	 * Receiver that listens for messages from the AudioCacheSaver service
	 * 
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		public AudioCacheSaverReceiver() {
			super();
		}

		/**
		 * Whatever the outcome (saved, cancelled or error), the save state is cleared and any
		 * pending cache is then loaded. A failed save therefore never blocks the cache switch that
		 * prepareCache started.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Handle updates to internal cache
			if ("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
					// Rebroadcast completion
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.mivorio.dev628627.app696330.extra.FILENAME", fileName);
					AudioCacheService.this.sendBroadcast(savedIntent);
					AudioCacheService.this.saving = false;
					AudioCacheService.this.savingFileName = "";
					
					// Load the pending cache
					if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0) {
						// pendingFileName is cleared after loadCache, so a second save completion
						// cannot load the same pending file again.
						loadCache(AudioCacheService.this.pendingFileName);
						AudioCacheService.this.pendingFileName = "";
					}
				}
			} else if ("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
					// Rebroadcast cancelled
					broadcastCancelled(fileName);

					AudioCacheService.this.saving = false;
					AudioCacheService.this.savingFileName = "";
					
					// Load the pending cache
					if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0) {
						loadCache(AudioCacheService.this.pendingFileName);
						AudioCacheService.this.pendingFileName = "";
					}					
				}
			} else if ("com.mivorio.dev628627.app696330.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
					// Rebroadcast error
					broadcastError();

					AudioCacheService.this.saving = false;
					AudioCacheService.this.savingFileName = "";
					
					// Load the pending cache
					if (AudioCacheService.this.pendingFileName != null && AudioCacheService.this.pendingFileName.length() > 0) {
						loadCache(AudioCacheService.this.pendingFileName);
						AudioCacheService.this.pendingFileName = "";
					}					
				}
			}
		}
	}	

	/**
	 * Receiver that listens for messages from the AudioCacheLoader service
	 * 
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		public AudioCacheLoaderReceiver() {
			super();
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Handle updates to internal cache
			if ("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
					AudioCacheService.this.cacheFileName = fileName;
					AudioCacheService.this.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev628627.app696330.extra.AUDIO_CACHE");
					if (fileName.equals(AudioCacheService.this.pendingFileName)) {
						AudioCacheService.this.pendingFileName = "";
					}
					// Add ourselves as an additional listener - needs to be after cache is constructed
					AudioCacheService.this.cache.setListener(new StatusListener() {
						@Override
						public final void onStatusChanged(final String fileName, final Status status) {
							broadcastStatus(fileName, status);
							if (listener != null) listener.onStatusChanged(fileName, status);
						}	
					});
					
					// Rebroadcast completion
					Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra("com.mivorio.dev628627.app696330.extra.FILENAME", fileName);
					AudioCacheService.this.sendBroadcast(loadedIntent);
					AudioCacheService.this.loading = false;
					AudioCacheService.this.loadingFileName = "";
				}
			} else if ("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				// A cancelled or failed load leaves cache and cacheFileName unchanged, so the
				// previous cache stays in use.
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
					// Rebroadcast cancelled
					broadcastCancelled(fileName);

					AudioCacheService.this.loading = false;
					AudioCacheService.this.loadingFileName = "";
				}
			} else if ("com.mivorio.dev628627.app696330.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev628627.app696330.extra.FILENAME");
				// Ensure it's for the right filename
				if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
					// Rebroadcast error
					broadcastError();

					AudioCacheService.this.loading = false;
					AudioCacheService.this.loadingFileName = "";
				}
			}
		}
	}	
	
	/**
	 * Kicks off saving the current cache to disk, and then loads the provided cache 
	 * 
	 * @param fileName path to cache on disk
	 */
	public final void prepareCache(final String fileName) {
		if (fileName.length() > 0){
			if (this.cacheFileName == null || this.cacheFileName.length() == 0) {
				// If no existing cache, just load the new one
				loadCache(fileName);
			} else if (!fileName.equals(this.cacheFileName)) {
				// Save the old cache and then the new cache will automatically load upon completion
				this.pendingFileName = fileName;
				// If "a.dat" is already being saved, this save call is skipped. The pending load
				// then starts when that earlier save reports back.
				saveCache(this.cacheFileName);
			} else {
				// Nothing to do if its the same as the current cache
				this.pendingFileName = "";
			}
		}
	}
	
	// ****************************************************************************************
	// File Downloads
	
	/**
	 * Cancel download for file from url specified
	 * 
	 * @param fromUri uri to cancel
	 */
	public final void cancelDownload(final String fromUri) {
		if (this.cache != null && fromUri != null && fromUri.length() > 0) {
			Status status = this.cache.getStatus(fromUri);
			if (status == Status.DOWNLOADING) {
				// Sending cancel intent to FileDownloader service
				Intent cancelIntent = new Intent("com.mivorio.dev628627.app696330.FileDownloader.action.CANCEL", null,
		                getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
				startService(cancelIntent);
			}			
		}
	}

	/**
	 * Delete the specified uri from the cache
	 * 
	 * @param fromUri uri to delete
	 * @return true if the uri is cached and caching is enabled
	 */
	public final boolean deleteCachedFile(final String fromUri) {
		// Returns true whenever caching is enabled and the uri is cached, even if the path is
		// empty or the background delete later fails. The real outcome is reported through the
		// DELETED or ERROR broadcast from the callback.
		if (this.cache != null && fromUri != null && fromUri.length() > 0) {
			if (!CacheSettings.isCachingEnabled()) {	
				return false;
			} if (this.cache.isCached(fromUri)) {
				final String filePath = this.cache.getFilePath(fromUri);
				if (filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						// Deletion runs in FileDeleteTask, and onDeleteFinished receives its
						// result. fromUri and filePath are captured for the callback.
						new FileDeleteTask(new DeleteCallback() {
							@Override
							public void onDeleteFinished(boolean success) {
								if (success) {
									// The entry is kept but marked not downloaded with status
									// READY, so contains still holds and a later download reuses
									// the same uri.
									AudioCacheService.this.cache.setDownloaded(fromUri, false);
									AudioCacheService.this.cache.setStatus(fromUri, Status.READY);

									// Show that the file was deleted
									Intent deletedIntent = new Intent();
									deletedIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.DELETED");
									deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
									deletedIntent.putExtra("com.mivorio.dev628627.app696330.extra.FROM_URI", fromUri);
									deletedIntent.putExtra("com.mivorio.dev628627.app696330.extra.TO_PATH", filePath);
									AudioCacheService.this.sendBroadcast(deletedIntent);
								} else {
									// Delete failed
									String message = AudioCacheService.this.getString(R.string.unable_to_delete_file, filePath);
									Intent errorIntent = new Intent();
									errorIntent.setAction("com.mivorio.dev628627.app696330.AudioCache.broadcast.ERROR");
									errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
									errorIntent.putExtra("com.mivorio.dev628627.app696330.extra.ERROR_MESSAGE", message);
									errorIntent.putExtra("com.mivorio.dev628627.app696330.extra.FILE", fromUri);
									AudioCacheService.this.sendBroadcast(errorIntent);
								}
							}
						}).execute(filePath);
					} else {
						// If the file is already missing from disk, the entry is reset right away
						// and no DELETED broadcast is sent.
						this.cache.setDownloaded(fromUri, false);
						this.cache.setStatus(fromUri, Status.READY);
					}
				}
				return true;
			}
		}
		return false;
	}

}
