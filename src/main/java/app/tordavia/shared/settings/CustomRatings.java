/*
 * Holds one custom rating's ID and name. The fields are public, so the getters and setters are
 * just one of two ways to reach them.
 */
package app.tordavia.shared.settings;

/**
 * Data to be saved
 */
public class CustomRatings {

    public String customRatingID;
    public String customRatingName;

    public String getCustomRatingID() {
        return customRatingID;
    }

    public void setCustomRatingID(String value) {
        customRatingID = value;
    }

    public String getCustomRatingName() {
        return customRatingName;
    }

    public void setCustomRatingName(String value) {
        customRatingName = value;
    }
}
