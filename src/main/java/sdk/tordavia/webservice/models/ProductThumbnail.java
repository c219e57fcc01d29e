package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

/**
 * The type Product thumbnail.
 */
public class ProductThumbnail {
// region Web Service Response Values

    /**
     * The SeasonId
     */
    public Integer SeasonId;
    /**
     * The Id.
     */
    public Integer Id;

    /**
     * The SeasonName
     */
    public String SeasonName;
    /**
     * Identifies the product structure type
     */
    public Integer StructureType;
    /**
     * The Name.
     */
    public String Name;

    /**
     * The series web service object identifier
     */
    public Integer SeriesId;

    /**
     * The series name
     */
    public String SeriesName;

    /**
     * The season number
     */
    public Integer SeasonNumber;

    /**
     * The episodes episode number
     */
    public Integer EpisodeNumber;

    /**
     * The name of the catalog sort order
     */
    public String IndexName;

    /**
     * The current reference date for the user of the object.
     */
    public java.util.Date ReferenceDate;
    /**
     * The URL of the thumbnail image for the product
     */
    public String ThumbnailUrl;

    /**
     * The URL of the default image for the product
     */
    public String ImageUrl;

    /**
     * The short description of the product
     */
    public String ShortDescription;

    /**
     * The universal media id used for integration with outside services.
     */
    public String ExternalId;

    /**
     * The HTML target to link series to
     */
    public String SeriesHtmlTarget;

    /**
     * The HTML target to link Season to
     */
    public String SeasonHtmlTarget;

    /**
     * The HTML target to link episode to
     */
    public String HtmlTarget;

// region Field Definitions
    /**
     * The JSON Page collection formatted list of the GuidanceRatings on the product
     */
    public List<GuidanceRatingThumbnail> GuidanceRatings;

    // region Helper methods
    public GuidanceRatingThumbnail getGuidanceRatingThumbnail(List<Integer> guidanceRatingCategoryIds) {
        // Category ids are tried in the caller's order, and the first category with any rating
        // wins. Falls back to the first rating when nothing matches or the ids are null. Null only
        // when there are no ratings.
        GuidanceRatingThumbnail rating = null;

        if (this.GuidanceRatings == null || this.GuidanceRatings.isEmpty()) {
            return rating;
        }

        if (guidanceRatingCategoryIds != null) {
            for (Integer categoryId : guidanceRatingCategoryIds) {
                for (GuidanceRatingThumbnail gr : this.GuidanceRatings) {
                    if (categoryId.equals(gr.CategoryCode)) {
                        return gr;
                    }
                }
            }
        }

        rating = this.GuidanceRatings.get(0);

        return rating;
    }
// endregion
}
