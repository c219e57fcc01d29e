/*
 * Checks CarouselFragmentAdapter inside a real ViewPager with four image elements. With finite
 * paging, the pager keeps two live fragments at each end of the list, drops the ones left behind
 * and builds new ones on return. With infinite paging, the test checks the page count and which
 * element a page index shows. The helpers find live fragments through the FragmentManager and read
 * each fragment's image from its arguments, which also gives the fragments their order.
 */
package app.tordavia.shared.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tordavia.shared.fragments.CarouselFragment;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.models.CarouselElementData;

/** The storefront carousel pages through real CarouselFragments, made, removed and made again as it moves. */
@RunWith(RobolectricTestRunner.class)
public class CarouselFragmentAdapterTest {
    /**
     * The four drawables are distinct, so each page can be told apart by its image id and its
     * place in this array.
     */
    private static final int[] IMAGES = {android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause,
            android.R.drawable.ic_media_next, android.R.drawable.ic_media_previous};

    @Test
    public void carouselPagesThroughFragments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<ICarouselElement> elements = new ArrayList<>();
        for (int image : IMAGES) {
            CarouselElementData element = new CarouselElementData();
            element.setImageResourceId(image);
            elements.add(element);
        }

        CarouselFragmentAdapter adapter = new CarouselFragmentAdapter(activity.getFragmentManager());
        adapter.setInfinitePaging(false);
        adapter.setContent(elements);
        pager.setAdapter(adapter);
        // Each idle() runs the main-looper tasks due within 100 ms, so the adapter's fragment work
        // is finished before the checks.
        idle();
        assertEquals(4, adapter.getCount());
        // At item 0, the ViewPager's default offscreen limit of one keeps pages 0 and 1; at item 3
        // it keeps pages 2 and 3.
        assertPages(activity, pager, IMAGES[0], IMAGES[1]);
        Fragment first = livePages(activity).get(0);

        // Moving to the end removes the pages left behind; coming back makes a new fragment for page 0.
        pager.setCurrentItem(3, false);
        idle();
        assertPages(activity, pager, IMAGES[2], IMAGES[3]);
        pager.setCurrentItem(0, false);
        idle();
        assertPages(activity, pager, IMAGES[0], IMAGES[1]);
        // A different instance for page 0 shows that the first fragment was removed rather than
        // kept.
        assertNotSame(first, livePages(activity).get(0));

        // Paging forever: 4 elements give 80 pages, and page 6 shows the third element.
        adapter.setInfinitePaging(true);
        assertEquals(80, adapter.getCount());
        // The expectation matches 6 mod 4 = 2, which is the third image.
        assertEquals(IMAGES[2], image(adapter.getItem(6)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The carousel fragments that are added and have a view, in page order. */
    private static List<Fragment> livePages(Activity activity) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Fragments that are removed or have no view are skipped, so only pages the pager
            // shows are counted.
            if (f instanceof CarouselFragment && f.isAdded() && f.getView() != null) {
                pages.add(f);
            }
        }
        // Sorting by position in IMAGES makes page order independent of the FragmentManager's
        // order; an unknown image gets -1 and sorts first.
        pages.sort((a, b) -> Integer.compare(indexOf(image(a)), indexOf(image(b))));
        return pages;
    }

    private static void assertPages(Activity activity, ViewPager pager, int... images) {
        List<Fragment> pages = livePages(activity);
        assertEquals(images.length, pages.size());
        // The pager's child count must equal the number of fragments found, so no extra view
        // remains in it.
        assertEquals(images.length, pager.getChildCount());
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], image(pages.get(i)));
            assertTrue(pages.get(i).getView().getParent() == pager);
        }
    }

    private static int image(Fragment fragment) {
        // Each fragment's arguments must carry a serialized ICarouselElement under KEY.
        return ((ICarouselElement) fragment.getArguments().getSerializable(ICarouselElement.KEY)).getImageResourceId();
    }

    private static int indexOf(int image) {
        for (int i = 0; i < IMAGES.length; i++) {
            if (IMAGES[i] == image) {
                return i;
            }
        }
        return -1;
    }
}
