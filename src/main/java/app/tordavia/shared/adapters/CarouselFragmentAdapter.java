/*
 * Supplies carousel page fragments to a ViewPager, optionally faking endless paging by reporting
 * many more pages than there are elements and wrapping positions with a modulo. setContent copies
 * each incoming element into a fresh CarouselElementData, optionally dropping its text, and then
 * notifies the pager. Page width is narrowed on tablets unless the full-screen carousel is
 * enabled. FragmentStatePagerAdapter creates each page through getItem and saves and destroys
 * fragment state as pages leave the window.
 */
package app.tordavia.shared.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.TypedValue;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.fragments.CarouselFragment;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.models.CarouselElementData;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.common.DeviceInfo;
import sdk.tordavia.webservice.util.Enumerations;

public class CarouselFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Multiplier on the real element count when paging forever; it bounds how far the user can
     * swipe before reaching an end.
     */
    private static final int CAROUSEL_PAGE_COUNT_PADDING = 20;

    private List<ICarouselElement> carouselData;
    private boolean shouldPageForever = true;

    public CarouselFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.carouselData = new ArrayList<>();
    }

    public void setInfinitePaging(boolean shouldPageForever) {
        this.shouldPageForever = shouldPageForever;
    }

    @Override
    public float getPageWidth(int position) {
        float pageWidth;
        DeviceInfo deviceInfo = DeviceInfo.getInstance(CDApplication.getCDApplication().getApplicationContext());

        // The fractional width is used only on tablets without the full-screen carousel; the
        // carousel_width resource must hold a float value for getFloat to be meaningful.
        if (deviceInfo.getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()
                && !CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled())
        {
            TypedValue typedValue = new TypedValue();
            CDApplication.getCDApplication().getResources().getValue(R.dimen.carousel_width, typedValue, true);
            pageWidth = typedValue.getFloat();
        }
        else {
            // Falls back to the PagerAdapter default, a full page width.
            pageWidth = super.getPageWidth(position);
        }

        return pageWidth;
    }

    @Override
    public Fragment getItem(int position) {
        CarouselFragment carouselFragment = null;

        ICarouselElement data = null;

        if (carouselData != null) {
            if (shouldPageForever) {
                // Wraps the virtual position onto the real data; with three elements, position 47
                // gives 47 % 3 = 2, the third element. getCount reports no pages for an empty
                // list, so this is not reached with zero elements.
                int nextIndex = position % carouselData.size();
                data = carouselData.get(nextIndex);
            } else {
                data = carouselData.get(position);
            }
        }

        carouselFragment = CarouselFragment.newInstance(data);

        return carouselFragment;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (carouselData != null) {
            count = carouselData.size();
            // A single element is not multiplied, so one page shows without swiping; with three
            // elements and endless paging the pager sees 3 * 20 = 60 pages.
            if (count > 1 && shouldPageForever) {
                count *= CAROUSEL_PAGE_COUNT_PADDING;
            }
        }

        return count;
    }

    public int getDataSize() {
        return carouselData == null ? 0 : carouselData.size();
    }

    public void setContent(List<ICarouselElement> carouselData) {
        // A null argument leaves the current content untouched and sends no change notification.
        if (carouselData != null && this.carouselData != null) {
            this.carouselData.clear();
            for (ICarouselElement element : carouselData) {
                // Each element is copied into a new CarouselElementData holding only its image
                // resource, image URL, text and page-control flag.
                ICarouselElement bareElement = new CarouselElementData();
                bareElement.setImageResourceId(element.getImageResourceId());
                bareElement.setImageUrl(element.getImageUrl());
                // When the application setting hides carousel titles, the copy keeps no text body.
                if (!CDApplication.getCDApplication().getInstance().applicationSettingsFeature.getHideCarouselTitles()) {
                    bareElement.setTextBody(element.getTextBody());
                }
                bareElement.setIsPageControl(element.isPageControl());
                this.carouselData.add(bareElement);
            }
            notifyDataSetChanged();
        }
    }
}
