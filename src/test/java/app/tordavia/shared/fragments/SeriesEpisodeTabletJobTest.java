package app.tordavia.shared.fragments;

import org.robolectric.annotation.Config;

/** {@link SeriesEpisodeJobTest} on a tablet: the episodes and the chosen episode's details share the details dialog. */
@Config(qualifiers = "xlarge-land")
public class SeriesEpisodeTabletJobTest extends SeriesEpisodeJobTest {
}
