/*
 * Reads tags from an asset file descriptor on a worker thread and hands a MediaMetadata to a
 * listener. doInBackground delegates to extractMetadata, then onPostExecute runs on the UI thread
 * and calls the listener unless the task was cancelled. Cancelling sets the listener to null, so
 * the task no longer holds a reference to it.
 */
package com.mivorio.dev628627.app696330;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements Cancellable {

    private MetadataListener listener;

    public MetadataExtractTask(final MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Uses only params[0]; at least one argument must be passed, or the indexing throws
     * ArrayIndexOutOfBoundsException. A null first descriptor, or a runtime failure while reading,
     * yields MediaMetadata.empty() rather than a partial result.
     */
    private static MediaMetadata extractMetadata(final AssetFileDescriptor... params) {
        if (params[0] != null) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = params[0];
                // The start offset and length limit reading to this asset's slice of the file.
                // Each extractMetadata call returns null for a missing key, and artist falls back
                // to the album-artist tag when the artist tag is absent.
                metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Extract a bunch of fields that might be interesting
                MediaMetadata metadata = new MediaMetadata.Builder()
                        .title(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
                return metadata;
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException has to be caught before its superclass
                // RuntimeException, or the compiler rejects the second clause.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release runs in finally on both the return path and the failure paths, so the
                // retriever is freed in either case.
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MediaMetadata.empty();
    }

    @Override
    protected final MediaMetadata doInBackground(final AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(final MediaMetadata result) {
        // After onCancelled the listener is null, so a cancelled task's result is dropped.
        if (!isCancelled() && listener != null) {
            listener.onMetadataExtracted(result);
        }
    }
}
