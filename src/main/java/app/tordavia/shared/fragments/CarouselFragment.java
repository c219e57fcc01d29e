/*
 * Shows one carousel element as an image, a description box and a loading spinner, taken from an
 * element stored in the arguments by newInstance. onCreateView picks the layout from the element,
 * and onViewCreated fills the views and starts the image load. The image loader then calls back
 * into this fragment as its listener to drive the spinner and the retries. A failed remote load is
 * retried on the main thread after one second, gated by canRetry. Elements without an image URL
 * use a bundled drawable and skip the spinner.
 */
package app.tordavia.shared.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.views.AnimatingProgressBar;
import app.tordavia.shared.views.DescriptionTextBox;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * Fragment for an individual element in the content carousel.
 */
public class CarouselFragment extends Fragment implements ImageLoadingListener {

    private static final long RETRY_DELAY = 1000; // 1 second
    /**
     * Gates retryLoad. It is false only between a retry being posted and the reset that follows in
     * onLoadingFailed, and cancel or success also set it back to true.
     */
    private boolean canRetry = true;
    private AnimatingProgressBar loadingIndicator = null;
    private ImageView imageView = null;
    private ICarouselElement data = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // load the carousel element from the arguments to pick the layout
        loadBundledData();

        int layoutResource = R.layout.carousel_fragment;
        // Page-control elements get the image-only layout, and a missing element falls back to the
        // standard layout.
        if ((data != null) && (data.isPageControl() == true)) {
            layoutResource = R.layout.carousel_image_fragment;
        }
        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutResource, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(android.R.id.icon);
        // Reads the element from the arguments again rather than from the data field set in
        // onCreateView.
        setupFragmentForArguments(getArguments());
    }

    public static CarouselFragment newInstance(ICarouselElement data) {
        CarouselFragment instance = new CarouselFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ICarouselElement.KEY, data);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        canRetry = true;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        setLoadingIndicatorVisibility(View.INVISIBLE);
        canRetry = true;
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // retryLoad clears canRetry when it posts. Resetting it right after means every failure,
        // not only the first, schedules another attempt one second later.
        retryLoad();
        if (canRetry != true) {
            canRetry = true;
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        setLoadingIndicatorVisibility(View.VISIBLE);
    }

    /*
     * Helper method to set the visibility of the loading indicator
     */
    public void setLoadingIndicatorVisibility(int flag) {
        View view = getView();
        if (view != null) {
            // The progress bar lookup is cached after the first hit. With no view yet, the call
            // does nothing, so calls before onViewCreated are ignored.
            if (loadingIndicator == null) {
                loadingIndicator = (AnimatingProgressBar) view.findViewById(android.R.id.progress);
            }

            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(flag);
            }
        }
    }

    private void loadBundledData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            data = (ICarouselElement) arguments.getSerializable(ICarouselElement.KEY);
        }
    }

    private void setupFragmentForArguments(Bundle arguments) {
        if (arguments != null) {
            ICarouselElement data = (ICarouselElement) arguments.getSerializable(ICarouselElement.KEY);
            setupFragmentForData(data);
        }
    }

    private void setupFragmentForData(ICarouselElement data) {
        View view = getView();
        // Define if should show or hide the title in the fragment elements
        boolean hideTextBody = (!CDApplication.getCDApplication().getInstance().applicationSettingsFeature.getHideCarouselTitles());

        if (view != null && data != null) {
            DescriptionTextBox descriptionTextBox = view.findViewById(android.R.id.message);

            // hideTextBody is true when the settings do not ask to hide carousel titles. In that
            // case the text is filled in and styled here; otherwise the box is made invisible
            // below.
            if (hideTextBody && (descriptionTextBox != null)) {
                descriptionTextBox.setMessage(data.getTextBody());

                // Phones get a fading background behind the text. Tablets without the full-screen
                // carousel get the dimension-based text size instead.
                if (CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue())
                    descriptionTextBox.setBackgroundResource(R.drawable.fadeimage);

                if (CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue() &&
                        !CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled())
                    descriptionTextBox.setTextSize(getResources().getDimension(R.dimen.carousel_text_size));
            }

            if (hideTextBody == false && descriptionTextBox != null)
            {
                descriptionTextBox.setVisibility(View.INVISIBLE);
            }

            loadImageFromData(data);

            imageView.invalidate();
        }
    }

    private void loadImageFromData(ICarouselElement data) {
        View view = getView();
        if (data != null && view != null) {
            String url = data.getImageUrl();
            if (url != null) {
                ImageLoader loader = ImageLoader.getInstance();
                // Passing this as the listener routes the loader's start, finish, failure and
                // cancel events to the callbacks above.
                loader.displayImage(data.getImageUrl(), imageView, this);
            } else {
                // With no URL, the element must supply a resource id. The spinner is then removed
                // from the layout with GONE rather than only hidden.
                imageView.setImageResource(data.getImageResourceId());
                setLoadingIndicatorVisibility(View.GONE);
            }
        }
    }

    private void retryLoad() {
        if (canRetry) {
            canRetry = false;
            // Posted to the main looper because the retry touches views.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delay can outlive the fragment's attachment, so
                                        // isAdded skips the reload once it is detached. The
                                        // element is re-read from the arguments at that point.
                                        if (isAdded()) {
                                            Bundle arguments = getArguments();
                                            if (arguments != null) {
                                                ICarouselElement data = (ICarouselElement) arguments.getSerializable(ICarouselElement.KEY);
                                                loadImageFromData(data);
                                            }
                                        }
                                    }
                                },
                    RETRY_DELAY);
        }
    }
}
