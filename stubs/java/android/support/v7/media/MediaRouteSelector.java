// Stand-in for android.support.v7.media.MediaRouteSelector (mediarouter-v7, which no registry here serves):
// the control categories a route must offer to be of interest.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = Collections.unmodifiableList(controlCategories);
    }

    /** True when the route offers at least one of the selector's categories. */
    boolean matches(MediaRouter.RouteInfo route) {
        for (String category : mControlCategories) {
            if (route.supportsControlCategory(category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{controlCategories=" + mControlCategories + "}";
    }

    public static final class Builder {
        private final List<String> mControlCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            if (!mControlCategories.contains(category)) {
                mControlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(mControlCategories));
        }
    }
}
