/*
 * Callback told to play the game stored at the given file path.
 */
package com.alvovan.lib.listeners;

public interface PlayGameListener {

	public void onPlayGame(String filePath);
}
