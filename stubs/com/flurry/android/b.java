/*
 * Stand-in for Flurry Analytics' session listener (obfuscated name), written from the app's calls
 * alone: told when a session has begun.
 */
package com.flurry.android;

public interface b {
	void a();
}
