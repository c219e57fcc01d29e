package app.tordavia.shared.fragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A media job of {@link MediaJobs}, in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LanguageChoiceJobTest extends MediaJobs {
    @Test
    public void audioAndCaptionChoiceReachesThePlayer() throws Exception {
        super.audioAndCaptionChoiceReachesThePlayer();
    }
}
