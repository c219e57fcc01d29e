/*
 * Person context held as lists of media context and non-qualified product ids plus a rating.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.List;

public class PersonContext {

    public List<MediaContext> MediaContext;

    public Float Rating;
    public List<Integer> NonQualifiedProductIds;

    /**
     * Copies lists shallowly, so elements are shared, and a null list in the source throws
     * NullPointerException.
     */
    public PersonContext(PersonContext context) {
        MediaContext = new ArrayList<>(context.MediaContext);
        NonQualifiedProductIds = new ArrayList<>(context.NonQualifiedProductIds);
        Rating = context.Rating;
    }

}
