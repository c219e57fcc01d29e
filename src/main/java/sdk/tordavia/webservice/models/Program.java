/*
 * Holds a program's descriptive data as public mutable fields with no behavior or checks;
 * identifiers are strings, and unset references or lists stay null.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class Program {
    public String SportsOrganizationId;
    public String SportId;
    public String Id;
    public String RootId;
    public String Type;
    public String SubType;
    public String Name;
    public String EpisodeTitle;
    public String Language;
    public String Description;
    public String ShortDescription;
    /**
     * Primitive int, like ReleaseYear, Runtime and SeasonNumber, so an unset value reads as 0, not
     * null.
     */
    public int EpisodeNumber;

    public Date ReleaseDate;
    public Date OriginalAirDate;
    public Date GameDate;

    public int ReleaseYear;

    public List<String> Directors;
    public List<String> Cast;
    public List<String> Genres;
    public int Runtime;
    public int SeasonNumber;


    public String ImageUrl;

    public String EpisodeImageUrl;

    public String MovieOfficialUrl;
}
