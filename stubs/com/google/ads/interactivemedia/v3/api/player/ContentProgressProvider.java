// Stand-in for the IMA SDK's ContentProgressProvider, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Tells the ads SDK where the content is. The stand-in plays only a pre-roll, so it keeps the
 * provider but never asks it.
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
