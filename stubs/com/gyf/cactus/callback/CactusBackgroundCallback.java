/*
 * Stand-in for the keep-alive library's background callback (com.gyf.cactus.callback), which no
 * registry serves: written from CactusHelp's calls alone.
 */
package com.gyf.cactus.callback;

public interface CactusBackgroundCallback {
    /** true when the app's last started activity stops, false when one starts again. */
    void onBackground(boolean background);
}
