/*
 * Shows a confirmation screen after a redemption: a horizontal strip of product images loaded from
 * URL strings, and a button that restarts the home activity on its locker view. newInstance packs
 * the coupon descriptions and image URLs into the fragment arguments, and onCreate reads them
 * back. onCreateView hands the URL list to the nested adapter, which loads each image through the
 * shared ImageLoader. onAttach requires the hosting activity to implement IRedemptionSuccessPage
 * and keeps a reference to it until onDetach.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.views.HorizontalListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import sdk.tordavia.common.CDLog;

public class RedemptionSuccessFragment extends BaseFragment {

    private static final String LOG_TAG = CDLog.makeLogTag(RedemptionSuccessFragment.class);
    /**
     * These keys name both the fragment arguments and the saved instance state entries, so the two
     * bundles share one layout.
     */
    private static final String PRODUCTS_KEY = "app.tordavia.shared.activities.RedemptionSuccessFragment.products";
    private static final String PRODUCT_IMAGES_KEY = "app.tordavia.shared.activities.RedemptionSuccessFragment.productimages";

    private ArrayList<String> mRedemptionCouponDescriptions;
    private ArrayList<String> mProductImgURLList;

    private HorizontalListView mProductListView;
    private RedeemedProductAdapter mProductListAdapter;
    private Button mGoToLockerButton;

    private IRedemptionSuccessPage mListener;

    /**
     * Use this factory rather than the constructor, since only it fills the arguments that
     * onCreate reads.
     */
    public static RedemptionSuccessFragment newInstance(ArrayList<String> productsKey, ArrayList<String> productsImageUrlsKey ) {
        RedemptionSuccessFragment fragment = new RedemptionSuccessFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(PRODUCTS_KEY, productsKey);
        args.putStringArrayList(PRODUCT_IMAGES_KEY, productsImageUrlsKey);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, which is why the
     * data travels in the arguments bundle.
     */
    public RedemptionSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both lists stay null.
        if (getArguments() != null) {
            mRedemptionCouponDescriptions = getArguments().getStringArrayList((PRODUCTS_KEY));
            mProductImgURLList = getArguments().getStringArrayList(PRODUCT_IMAGES_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(PRODUCTS_KEY, mRedemptionCouponDescriptions);
        outState.putStringArrayList(PRODUCT_IMAGES_KEY, mProductImgURLList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_redemption_success, container, false);

        mProductListView = (HorizontalListView) rootView.findViewById(R.id.redeemedProductImages);
        // The adapter is given this same URL list, so the strip shows one image row per URL, in
        // list order.
        mProductListAdapter = new RedeemedProductAdapter(getContext(), R.layout.adapter_redeemed_products, mProductImgURLList);
        mProductListView.setAdapter(mProductListAdapter);

        mGoToLockerButton = (Button) rootView.findViewById(R.id.redemptionGoToLockerBtn);
        mGoToLockerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedemptionSuccessFragment.this.getContext(), HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task before HomeActivity
                // starts, so Back does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("app.tordavia.shared.HomeActivity.START_ON_LOCKER", true);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the activity does not implement the interface, instead of
        // failing at a later cast.
        if (!(activity instanceof IRedemptionSuccessPage)) {
            throw new RuntimeException(activity.toString()
                    + " must implement IRedemptionSuccessPage");
        }
        mListener = (IRedemptionSuccessPage) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface IRedemptionSuccessPage {
        void onFragmentInteraction(Uri uri);
    }

    public class RedeemedProductAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private ArrayList<String> imageThumbnailUrls;

        public RedeemedProductAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);
            mContext = context;
            imageThumbnailUrls = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            RedeemedProductHolder holder;
            // A new row is inflated only when no recycled view is offered. The holder stored as
            // the row's tag lets recycled rows skip the view lookup.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(R.layout.adapter_redeemed_products, null);

                holder = new RedeemedProductHolder();
                holder.imageView = (ImageView) rowView.findViewById(R.id.productImage);

                rowView.setTag(holder);
            }
            else{
                holder = (RedeemedProductHolder)rowView.getTag();
            }

            // The image is bound again on every call, so a recycled row shows the URL for its new
            // position.
            String currentImageUrl = imageThumbnailUrls.get(position);
            ImageLoader.getInstance().displayImage(currentImageUrl, holder.imageView);

            return rowView;
        }

        public class RedeemedProductHolder {
            ImageView imageView;
        }
    }

}
