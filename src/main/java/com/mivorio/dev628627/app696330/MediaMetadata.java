/*
 * An immutable value built through the nested Builder. Each builder setter stores one field and
 * returns the builder for chaining, and build copies the current values into a new MediaMetadata,
 * so later builder calls do not change objects already built.
 */
package com.mivorio.dev628627.app696330;

/**
 * Tags read from an audio file. Any field is null when the file does not have it.
 */
public final class MediaMetadata {
	public final String title;
	public final String artist;
	public final String album;
	public final String year;
	public final String duration;
	public final String genre;

	private MediaMetadata(Builder b) {
		title = b.title;
		artist = b.artist;
		album = b.album;
		year = b.year;
		duration = b.duration;
		genre = b.genre;
	}

	/** Metadata with no fields set. */
	public static MediaMetadata empty() {
		// Each call returns a new instance with all six fields null.
		return new Builder().build();
	}

	public static final class Builder {
		/**
		 * Fields never set stay null, and build passes them through unchanged.
		 */
		private String title, artist, album, year, duration, genre;

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder artist(String artist) {
			this.artist = artist;
			return this;
		}

		public Builder album(String album) {
			this.album = album;
			return this;
		}

		public Builder year(String year) {
			this.year = year;
			return this;
		}

		public Builder duration(String duration) {
			this.duration = duration;
			return this;
		}

		public Builder genre(String genre) {
			this.genre = genre;
			return this;
		}

		public MediaMetadata build() {
			return new MediaMetadata(this);
		}
	}
}
