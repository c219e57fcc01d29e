// Stand-in for the player library's Extractor: a container parser that ExtractorSampleSource may be given.
// The project passes none (new Extractor[0]); the stand-in source reads MP4 itself.
package com.obmelia.android.exoplayer.extractor;

public interface Extractor {
}
