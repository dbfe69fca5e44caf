/*
 * Holds two shared static values and cannot be instantiated.
 */
package com.mivorio.dev628627.app696330;

/**
 * Largest bitmap size the hardware canvas accepts, as read by MaxTextureSizeLinearLayout; 0 until read.
 */
final class TextureLimits {
	static int maxWidth;
	static int maxHeight;

	private TextureLimits() {
	}
}
