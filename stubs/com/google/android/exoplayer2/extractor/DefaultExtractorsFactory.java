// Stand-in for the ExoPlayer 2.7 API class DefaultExtractorsFactory, written for this project.
// The project only creates one.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
