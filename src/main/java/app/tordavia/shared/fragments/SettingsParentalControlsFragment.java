/*
 * Builds a parental-controls settings screen in code: a line of text naming the guidance ratings
 * that need the PIN, and a button that clears GuidanceRatingValidator's validation caches.
 * onCreateView creates the views and onActivityCreated fills the text, so the text view must exist
 * before the second call runs. The rating codes stored in the application settings become display
 * names by matching them against the preferred guidance ratings of the user's rating categories.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.GuidanceRatingValidator;
import app.tordavia.shared.R;
import app.tordavia.shared.settings.GuidanceRatingHelper;

import sdk.tordavia.webservice.models.GuidanceRating;

/**
 * Parental controls: names the guidance ratings that ask for the PIN, and lets the user have the
 * PIN asked again for ratings already unlocked in this run.
 */
public class SettingsParentalControlsFragment extends BaseFragment {
    public String LOG_TAG = SettingsParentalControlsFragment.class.getSimpleName();

    /**
     * Created in onCreateView and filled in onActivityCreated.
     */
    private TextView mRatingsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mRatingsText = new TextView(getActivity());
        layout.addView(mRatingsText);
        Button lockAgain = new Button(getActivity());
        lockAgain.setText(R.string.settings_parental_lock_again);
        lockAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static call with no effect on this screen's own state; only the validator's
                // cached results are dropped.
                GuidanceRatingValidator.clearGuidanceRatingValidationCaches();
            }
        });
        layout.addView(lockAgain);
        // The view is kept in the inherited rootView field as well as returned.
        rootView = layout;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The names are joined with ", " into one format argument, so [PG, 12] is passed as "PG,
        // 12"; an empty list gives an empty string.
        mRatingsText.setText(getString(R.string.settings_parental_pin_ratings, TextUtils.join(", ", getPinRatingNames())));
    }

    /**
     * The names of the PIN ratings in the user's preferred rating category, or their codes when
     * the ratings are not loaded yet.
     */
    private List<String> getPinRatingNames() {
        List<String> codes = getApplicationSettings().getPinValidationRatingList();
        List<String> names = new ArrayList<String>();
        // With no stored codes the list stays empty rather than null, so the join above still
        // works.
        if (codes == null) {
            return names;
        }
        // The ratings may be null (not loaded); each code is then shown as it is.
        List<GuidanceRating> ratings = GuidanceRatingHelper.getInstance(getActivity())
                .getPreferredGuidanceRatings(getApplicationSettings().getUserAuthInfo().getGuidanceRatingCategories());
        for (String code : codes) {
            String name = code;
            if (ratings != null) {
                for (GuidanceRating rating : ratings) {
                    // Value is compared in its string form, so code "3" matches a rating whose
                    // Value is 3; the loop does not stop at a match, so the last matching rating's
                    // Name wins.
                    if (rating.Value != null && code.equals(String.valueOf(rating.Value))) {
                        name = rating.Name;
                    }
                }
            }
            names.add(name);
        }
        return names;
    }
}
