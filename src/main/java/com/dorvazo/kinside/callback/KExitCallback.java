package com.dorvazo.kinside.callback;

/**
 * Implemented by the game for a platform exit page. This channel has none, so the platform never
 * calls it.
 */
public interface KExitCallback {
}
