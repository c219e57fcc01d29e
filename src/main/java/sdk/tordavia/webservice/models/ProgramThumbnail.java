package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class ProgramThumbnail {
    public Identifier Id;
    public String Name;

    //Program start date time
    public Date StartDate;

    //Program end date time
    public Date EndDate;

    //A collection of the program qualifiers
    public List<String> Qualifiers;

    /**
     * Ratings are plain strings here, unlike the GuidanceRatingThumbnail list on ProgramAiring.
     */
    public List<String> Ratings;
}
