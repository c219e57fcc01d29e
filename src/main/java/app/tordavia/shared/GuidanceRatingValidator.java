package app.tordavia.shared;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.presenters.RatingValidationDelegate;
import app.tordavia.shared.util.MantleResources;

import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Remembers, for this run, which guidance ratings passed the PIN, which were age-verified by the
 * partner's rating validator and which it refused, so a rating is sent to the validator only once.
 * The caches are cleared when the device is unregistered.
 */
public class GuidanceRatingValidator {

    private static GuidanceRatingValidator mInstance;

    private final Set<String> mValidatedRatings = new HashSet<String>();
    private final Set<String> mAgeVerifiedRatings = new HashSet<String>();
    private final Map<String, WebServiceException> mRestrictedRatings = new HashMap<String, WebServiceException>();

    public static synchronized GuidanceRatingValidator getInstance() {
        if (mInstance == null) {
            mInstance = new GuidanceRatingValidator();
        }
        return mInstance;
    }

    public static synchronized void clearGuidanceRatingValidationCaches() {
        if (mInstance != null) {
            mInstance.mValidatedRatings.clear();
            mInstance.mAgeVerifiedRatings.clear();
            mInstance.mRestrictedRatings.clear();
        }
    }

    public void addRatingToValidatedList(String rating) {
        mValidatedRatings.add(rating);
    }

    public void addRatingToAgeVerifiedRatingsList(String rating) {
        mAgeVerifiedRatings.add(rating);
        mRestrictedRatings.remove(rating);
    }

    public void addRatingToRestrictedMap(String rating, WebServiceException error) {
        mRestrictedRatings.put(rating, error);
    }

    /**
     * A rating already validated or age-verified succeeds through cachedDelegate; one refused
     * before fails through validationDelegate with the same error. Any other rating goes to the
     * partner's rating validator, whose answer reaches validationDelegate; without a validator it
     * fails.
     */
    public void isRatingValid(IView view, String rating, RatingValidationDelegate cachedDelegate,
                              RatingValidationDelegate validationDelegate) {
        if (mValidatedRatings.contains(rating) || mAgeVerifiedRatings.contains(rating)) {
            cachedDelegate.onCompleteSuccess();
        } else if (mRestrictedRatings.containsKey(rating)) {
            validationDelegate.onFailure(mRestrictedRatings.get(rating));
        } else if (MantleResources.RatingValidator != null) {
            MantleResources.RatingValidator.sendValidateRatingRequest(rating, view, validationDelegate);
        } else {
            validationDelegate.onFailure();
        }
    }
}
