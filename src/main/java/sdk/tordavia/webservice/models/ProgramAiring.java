/*
 * Ties a program's id and name to one airing with qualifiers and ratings.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class ProgramAiring {
    /**
     * Times are kept as raw strings, not parsed dates.
     */
    public String StartTime;
    public String EndTime;

    public String ProgramId;
    public String ProgramName;

    public List<String> Qualifiers;
    public List<GuidanceRatingThumbnail> GuidanceRatings;
}
