/*
 * Hosts a ContentCarousel view and feeds it a list of carousel elements, a tap delegate and a
 * visibility flag, all of which may be set before the view exists. insertIntoViewWithContainer
 * places the fragment into a container. Stored values are applied later: the tap delegate at
 * onCreateView, visibility at onViewCreated, and content at onResume through updateUI. Automatic
 * advancing runs only between onResume and onPause.
 */
package app.tordavia.shared.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.interfaces.ICarouselTapDelegate;
import app.tordavia.shared.views.ContentCarousel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

/**
 * Fragment containing a content carousel view.
 */
public class ContentCarouselFragment extends Fragment {

    private static final String TAG = ContentCarouselFragment.class.getSimpleName();
    /**
     * Used as the transaction tag, giving "app.tordavia.shared.fragments.ContentCarouselFragment".
     */
    public static final String FRAGMENT_ID = "app.tordavia.shared.fragments." + TAG;

    private List<ICarouselElement> mData;
    /**
     * Held weakly so the fragment does not keep the delegate alive, and a collected delegate
     * reaches the carousel as null.
     */
    private WeakReference<ICarouselTapDelegate> tapDelegate = null;
    /**
     * Cached by getCarousel and cleared in onDestroyView, so a recreated view is looked up afresh
     * instead of reusing the old carousel.
     */
    private ContentCarousel carousel = null;
    private boolean isVisible = true;

    public ContentCarouselFragment() {

    }

    public void insertIntoViewWithContainer(View containerView,
                                            int containerViewId,
                                            FragmentManager fragmentManager) {

        boolean hasValidParameters = false;
        if ((containerView != null) &&
                (containerViewId != 0) &&
                (fragmentManager != null)) {
            hasValidParameters = true;
        }

        if (hasValidParameters == true) {
            // The container id must be found inside containerView. When it is not, nothing is
            // added and nothing is logged.
            boolean validViewPassedIn = (containerView.findViewById(containerViewId) != null);
            if (validViewPassedIn == true) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // replace removes any fragment already in that container before adding this one.
                transaction.replace(containerViewId, this, FRAGMENT_ID);

                transaction.commit();
            }
        } else {
            boolean validView = (containerView != null);
            boolean validContainerId = (containerViewId != 0);
            boolean validFragmentManager = (fragmentManager != null);

            // Reports which of the three parameters failed, one flag per line.
            CDLog.getLogger().log(Level.WARNING, "Invalid parameters!\nValid View: " + validView
                            + "\nValid ID: " + validContainerId
                            + "\nValid FragmentManager: " + validFragmentManager
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.content_carousel_fragment, container, false);

        // Also fills the carousel cache, which updateUI needs before it can show content.
        relayTapDelegate(mainView);

        return mainView;
    }

    public void updateUI() {
        // Does nothing until both the view and the data exist. Content set before the view is
        // applied later by onResume.
        if (carousel != null && mData != null) {
            carousel.setContent(mData, getChildFragmentManager());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setIsVisible(isVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        carousel = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        enableCarouselAdvance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();

        enableCarouselAdvance(true);
    }

    public void setIsVisible(boolean newIsVisible) {
        isVisible = newIsVisible;

        View view = getView();
        if (view != null) {
            // INVISIBLE keeps the carousel's space in the layout while hiding it.
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setContent(List<ICarouselElement> carouselData) {
        mData = carouselData;

        updateUI();
    }

    public void setTapDelegate(ICarouselTapDelegate delegate) {
        // Only reaches the carousel when set before onCreateView, since relayTapDelegate runs only
        // there.
        tapDelegate = new WeakReference<>(delegate);
    }

    private void enableCarouselAdvance(boolean shouldAdvance) {
        ContentCarousel carousel = getCarousel(getView());
        if (carousel != null) {
            if (shouldAdvance == true) {
                carousel.startTimedAdvance();
            } else {
                carousel.stopTimedAdvance();
            }
        }
    }

    private void relayTapDelegate(View view) {
        ContentCarousel carousel = getCarousel(view);
        if (carousel != null) {
            ICarouselTapDelegate delegate = null;
            if (tapDelegate != null) {
                delegate = tapDelegate.get();
            }

            carousel.setTapDelegate(delegate);
        }
    }

    //View helpers
    private ContentCarousel getCarousel(View rootView) {
        if (carousel == null && rootView != null) {
            carousel = (ContentCarousel)rootView.findViewById(R.id.carousel_element);
        }
        return carousel;
    }
}
