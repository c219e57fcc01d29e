/*
 * Shows one product's detail screen: title, artwork with a blurred backdrop, description, people,
 * genre, studio, language, expiry, wishlist and buy or rent links. The host hands in the product,
 * download info, order controller, season and flags through setters before the activity is
 * created. onActivityCreated then builds a ProductDetailsPresenter from those values with this
 * fragment as its view. The view-interface methods write the incoming values into the layout
 * inflated in onCreateView. Taps are tracked and then handed to the presenter, the wishlist
 * activity, the order flow controller, a browser intent or the nested actions fragment installed
 * by showActions.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.interfaces.IProductDetailsHost;
import app.tordavia.shared.interfaces.IProductDetailsMetadata;
import app.tordavia.shared.presenters.ProductDetailsBasePresenter;
import app.tordavia.shared.presenters.ProductDetailsPresenter;
import app.tordavia.shared.util.Utils;
import app.tordavia.shared.views.LimitedMetadataItem;
import app.tordavia.shared.views.LimitedMetadataView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductMetadata;

/***

 A Fragment encapsulating product detail metadata and the views around that data.

 ***/
public class ProductDetailsFragment
        extends BaseFragment
        implements ProductDetailsPresenter.IProductDetailsMetadataView, IProductDetailsMetadata {

    public static String LOG_TAG = ProductDetailsFragment.class.getSimpleName();

    /**
     * Handed unchanged to the presenter and to the actions fragment; set it before
     * onActivityCreated, because the presenter copies the value at construction.
     */
    private DownloadedInfo mDownloadInfo;
    private MergedProduct mMergedProduct;
    /**
     * Only forwarded to the actions fragment built in showActions.
     */
    private boolean mFullExternal;
    private OrderFlowController mOrderFlowController;
    private ProductDetailsPresenter mPresenter;

    /**
     * A non-null season picks the phone layout even on large screens and triggers the weight
     * adjustment in onCreateView; showActions also reduces it to a boolean for the actions
     * fragment.
     */
    private MergedProduct mSeason;
    private ImageLoader mImageLoader;
    private Button mWatchPreviewBtn;
    private Button mWishlistBtn;
    private Integer mProductId;
    /**
     * Only forwarded to the actions fragment in showActions.
     */
    private IProductDetailsHost mIProductDetailsActions;
    /**
     * When true, processing indicators go to the host activity instead of this fragment's own, and
     * onCreateView shows processing right away.
     */
    private boolean mIsChild;

    /**
     * Layout weights for the season view on large screens, splitting the LinearLayout's spare
     * space about 93 to 7 between the scrolling details and the purchasing bar.
     */
    private float scrollViewWeight = 0.93f;
    private float purchasingContainerWeight = 0.07f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPresenter exists only after onActivityCreated, so this relies on the framework saving
        // state after the activity has been created.
        mPresenter.onSaveInstanceState(outState);
    }

    /**
     * Keeps only the size bits of screenLayout; for example, a tablet reporting
     * SCREENLAYOUT_SIZE_LARGE or XLARGE returns true, while NORMAL or SMALL returns false.
     */
    public boolean isScreenLarge() {
        int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean bIsScreenLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return bIsScreenLarge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With no parent container there is nothing to attach to, so no view is created and the
        // later view lookups are skipped.
        if (container == null) {
            return null;
        }
        else {
            // The tablet layout is used only for a large screen without a season; a season on a
            // tablet falls back to the phone layout and is reweighted below.
            if (isScreenLarge() && mSeason == null) {
                rootView = inflater.inflate(R.layout.product_detail_tablet, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.product_detail, container, false);
            }

            mWatchPreviewBtn = (Button)rootView.findViewById(R.id.watchPreviewButtonBtn);
            // Only ACTION_UP does work, so a press that never lifts starts nothing; returning
            // false leaves the event unconsumed, so the button's normal press handling still runs.
            mWatchPreviewBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {

                            // Looks up the nested actions fragment that showActions placed in this
                            // container; before showActions has run it is null and only the
                            // tracking call happens.
                            ProductDetailsActionsFragment productDetailsActionsFragment = (ProductDetailsActionsFragment) getFragmentManager().findFragmentById(R.id.productActionFragmentContainer);
                            TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.PLAYPREVIEW, mMergedProduct.getProductMetadata().Name, null, null);
                            if (productDetailsActionsFragment != null) {
                                productDetailsActionsFragment.handlePreviewPlaybackButton();
                            }
                            break;
                        }
                    }
                    return false;
                }
            });

            mWishlistBtn = (Button)rootView.findViewById(R.id.wishlistBtn);
            mWishlistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.ADDTOWISHLIST, mMergedProduct.getProductMetadata().Name, null, null);
                    if (CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation()) {
                        // When wishlist creation is restricted, the product is added without UI.
                        // Otherwise the wishlist picker activity opens.
                        mPresenter.addProductToWishListSilently (mMergedProduct.metadataResponse.Product.Id, mMergedProduct.metadataResponse.Product.Name);
                    } else {
                        CDApplication.showAddToWishlistActivity(getViewActivity(), mMergedProduct.metadataResponse.Product.Id, mMergedProduct.metadataResponse.Product.Name);
                    }
                }
            });

            // A child fragment starts with the host's spinner showing; this must follow the
            // inflate because showProcessing may touch the host's views.
            if (mIsChild) {
                showProcessing(true);
            }

            // The season layout on large screens is adjusted in code by overwriting the existing
            // LinearLayout weights, not replaced by another layout.
            if (isScreenLarge() && mSeason != null) {
                LinearLayout purchasingContainer = (LinearLayout)rootView.findViewById(R.id.holder_purchasingActions);

                ScrollView productDetailsScrollView = (ScrollView)rootView.findViewById(R.id.product_detail_scroll_bar);
                LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams) productDetailsScrollView.getLayoutParams();
                oldLayoutParams.weight = scrollViewWeight;
                productDetailsScrollView.setLayoutParams(oldLayoutParams);

                LinearLayout.LayoutParams oldLayoutParamsPurchasing = (LinearLayout.LayoutParams)purchasingContainer.getLayoutParams();
                oldLayoutParamsPurchasing.weight = purchasingContainerWeight;
                purchasingContainer.setLayoutParams(oldLayoutParamsPurchasing);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // All setter values must be in place by now; later calls to setMergedProduct, setSeason
        // and the others change only this fragment's fields, not the presenter's copies.
        mPresenter = new ProductDetailsPresenter(this, mDownloadInfo, mMergedProduct, mOrderFlowController, mProductId, mSeason);
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void setDownloadInfo(DownloadedInfo downloadInfo) {
        this.mDownloadInfo = downloadInfo;
    }

    public void setOrderFlowController(OrderFlowController orderFlowController) {
        mOrderFlowController = orderFlowController;
    }

    public void setSeason(MergedProduct season) {
        mSeason = season;
    }

    @Override
    public void showMainContainer(int visibility) {
        setViewVisibility(R.id.mainContainer, visibility);
    }

    @Override
    public void showDescription(int visibility, String value){
        setTextViewValues(R.id.descriptionTxt, visibility, value);
    }

    @Override
    public void showSeasonAndEpisodeNumber(int visibility, Integer valueSeason, Integer valueEpisode) {
        // An empty string is used when neither number is known. With season 2 and episode 5, the
        // combined format gets both values; with only season 2, the season-only format is used.
        String text = "";
        if (valueSeason != null && valueEpisode != null) {
            text = String.format(getResources().getString(R.string.seasonANDepisode), valueSeason, valueEpisode );
        } else if(valueSeason != null) {
            text = String.format(getResources().getString(R.string.seasonLong), valueSeason);
        } else if(valueEpisode != null) {
            text = String.format(getResources().getString(R.string.episodeLong), valueEpisode);
        }

        setTextViewValues(R.id.seasonAndEpisodeNumber, visibility, text);
    }

    @Override
    public void showGenericExpirationDate(int visibility, String value){
        setTextViewValues(R.id.accessExpiresTxt, visibility, value);
    }

    @Override
    public void showPeople(int visibility) {
        setViewVisibility(R.id.peopleContainerLayout, visibility);
    }

    @Override
    public void showActors(int visibility, String value) {
        setViewVisibility(R.id.actorsheader, visibility);
        setTextViewValues(R.id.actorsTxt, visibility, value);
    }

    @Override
    public void showDirectors(int visibility, String value) {
        setViewVisibility(R.id.directorsheader, visibility);
        setTextViewValues(R.id.directorsTxt, visibility, value);
    }

    @Override
    public void showActions(int visibility) {
        setViewVisibility(R.id.metadataPermissionsContainer, visibility);
        setViewVisibility(R.id.productActionFragmentContainer, visibility);

        // A fresh actions fragment is built on each call and replaces whatever sits in the
        // container, so repeated calls never stack fragments. The tag lets it be found by name.
        ProductDetailsActionsFragment fragment = new ProductDetailsActionsFragment();
        fragment.setSeason(mSeason != null);
        fragment.setDownloadInfo(mDownloadInfo);
        fragment.setMergedProduct(mMergedProduct);
        fragment.setFullExternal(mFullExternal);
        fragment.setIProductDetailsActions(mIProductDetailsActions);

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(R.id.productActionFragmentContainer, fragment, "PD_META_ACTIONS");
        ft.commit();
    }

    /**
     * Playback start and license acquisition get a modal progress dialog with a specific message;
     * every other step uses the generic processing indicator. Hiding always goes through
     * showProcessing(false), whatever the step.
     */
    @Override
    public void showProcessing(ProductDetailsBasePresenter.ProcessingStep step, boolean show) {
        if (show) {
            switch (step) {
                case InitializingPlayback:
                    showProgressDialog(getActivity(), null, getString(R.string.initializing), false, null, true);
                    break;
                case AcquiringLicense:
                    showProgressDialog(getActivity(), null, getString(R.string.streaming_progress_acquire_license), false, null, true);
                    break;
                default:
                    showProcessing(true);
                    break;
            }
        }
        else {
            showProcessing(false);
        }
    }
    public void setIsChild(boolean isChild) {
        mIsChild = isChild;
    }

    @Override
    public void showProcessing(boolean show) {
        // Delegates to the host only when both conditions hold; a child fragment inside any other
        // activity falls back to the base behaviour.
        if (mIsChild && getActivity() instanceof ProductDetailsHostActivity) {
            if (show) {
                ((ProductDetailsHostActivity)getActivity()).showChildProcessing(true);
            }
            else {
                ((ProductDetailsHostActivity)getActivity()).showChildProcessing(false);
            }
        }
        else {
            super.showProcessing(show);
        }
    }

    @Override
    public void showInvalidContentError(ProductDetailsBasePresenter.InvalidContentError error) {
        switch (error) {
            case StreamLimitExceeded:
                showErrorDialog(getContext(), getString(R.string.dialog_error_stream_limit_error_header), getString(R.string.dialog_error_stream_limit_error_msg));
                break;
            default:
                showErrorDialog(getContext(), getString(R.string.dialog_error_unexpected_header), getString(R.string.dialog_error_unexpected));
                break;
        }
    }

    @Override
    public void setMergedProduct(MergedProduct item) {
        mMergedProduct = item;
    }

    public void setMergedProductId(Integer productId) { mProductId = productId; }


    @Override
    public void updatePoliciesUI(DownloadedInfo downloadInfoCopy) {
        // Forwards the refreshed download info to the presenter, which must already exist; calling
        // this before onActivityCreated reaches a null presenter.
        mPresenter.updateEntitlementAndPolicyMetadataUI(downloadInfoCopy);
    }

    @Override
    public void showStudio(int visibility, String value) {
        setTextViewValues(R.id.studioTxt, visibility, value);
        setViewVisibility(R.id.studioHeader, visibility);
    }

    @Override
    public void showExternalUvMessage() {
        // Only ever made visible here; nothing in this class hides it again.
        rootView.findViewById(R.id.externalOnlyUVMessageContainer).setVisibility(View.VISIBLE);
    }

    @Override
    public void showCC(int visibility, String value) {
        setViewVisibility(R.id.ccHeader, visibility);
        setViewVisibility(R.id.ccTxt, visibility);
    }

    @Override
    public void showGenre(int visibility, String value) {
        setTextViewValues(R.id.genreTxt, visibility, value);
        setViewVisibility(R.id.genreHeader, visibility);
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    @Override
    public void setClosedCaptioningLanguages(int visibility, String value) {

        // Does nothing when the current layout has no ccTxt view; the visibility argument is not
        // applied here.
        TextView ccTxt = (TextView) rootView.findViewById(R.id.ccTxt);
        if (ccTxt != null) {
            ccTxt.setText(value);
        }
    }

    public void setFullExternal(boolean isFullExternal) {
        mFullExternal = isFullExternal;
    }

    /**
     * Showing the button fetches it again and installs the same tracking and wishlist routing as
     * onCreateView, so the click behaviour matches on either path.
     */
    @Override
    public void showWishlistButton(boolean show) {
        if (show == true) {
            setViewVisibility(R.id.wishlistBtn, View.VISIBLE);

            mWishlistBtn = (Button)rootView.findViewById(R.id.wishlistBtn);
            mWishlistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackingUtil.trackProductDetailsAction(getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.ADDTOWISHLIST, mMergedProduct.getProductMetadata().Name, null, null);
                    if (CDApplication.getCDApplication().getInstance().getRestrictWishlistCreation()) {
                        mPresenter.addProductToWishListSilently (mMergedProduct.metadataResponse.Product.Id, mMergedProduct.metadataResponse.Product.Name);
                    } else {
                        CDApplication.showAddToWishlistActivity(getViewActivity(), mMergedProduct.metadataResponse.Product.Id, mMergedProduct.metadataResponse.Product.Name);
                    }
                }
            });
        } else {
            setViewVisibility(R.id.wishlistBtn, View.GONE);
        }
    }

    @Override
    public void enableAddToWishlistButton(boolean enabled) {
        // Both enabled and clickable are toggled so a disabled button ignores taps.
        mWishlistBtn.setEnabled(enabled);
        mWishlistBtn.setClickable(enabled);
    }

    @Override
    public void setProductImageUrl(String thumbnailUrl) {
        ImageView iv = (ImageView) rootView.findViewById(R.id.productImageView);
        // The full-size image goes straight into the product view; the blur then loads its own
        // small copy separately, so the two requests finish independently.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.displayImage(thumbnailUrl, iv);
        blurThumbnailInBackground(thumbnailUrl);
    }

    private void blurThumbnailInBackground(String url) {
        // Start rendering the behind image with RenderScript
        ImageLoader newImageLoader = ImageLoader.getInstance();
        // Colour placeholders cover loading, empty URL and failure. ARGB_8888 keeps full colour
        // for the blur input, and both caches let repeat visits skip the download.
        DisplayImageOptions localDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.imageloading)
                .showImageForEmptyUri(R.color.imageEmpty)
                .showImageOnFail(R.color.imageError)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Requests a small 160 by 90 bitmap; IN_SAMPLE_INT decodes at an integer subsampling
        // factor, so the result is at least roughly this size and cheap to blur.
        ImageSize targetSize = new ImageSize(160, 90);

        newImageLoader.loadImage(url,  targetSize, localDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            @SuppressLint("NewApi")
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // The load finishes asynchronously, so the fragment may already be detached;
                // without an activity there is no context for RenderScript or resources, and the
                // image is dropped.
                if (getActivity() != null) {
                    final ImageView blurredImageView = (ImageView) rootView.findViewById(R.id.blurredThumbnailBackground);
                    final WeakReference<ImageView> weakBlurredView = new WeakReference<>(blurredImageView);
                    Bitmap blurredBitmap = Utils.blurRenderScript(getActivity().getApplicationContext(), loadedImage, 25);
                    final WeakReference<Bitmap> weakBitmap = new WeakReference<>(blurredBitmap);
                    // A null blur result is logged and the backdrop keeps its previous content;
                    // otherwise the blurred bitmap is darkened with a colour filter so text on top
                    // stays readable.
                    if (weakBitmap.get() != null) {
                        weakBlurredView.get().setImageBitmap(weakBitmap.get());
                        weakBlurredView.get().setColorFilter(getResources().getColor(
                                R.color.black_opaque));
                    } else {
                        CDLog.getLogger().log(Level.SEVERE, "BlurRenderScript returned a null bitmap, not setting blurred background!");
                    }
                } else {
                    CDLog.getLogger().log(Level.SEVERE, "The Activity is no longer valid, ignoring");
                }
            }
        });
    }

    @Override
    public void setProductTitle(String name) {
        setTextViewValues(R.id.productTitleTxt, View.VISIBLE, name);
    }

    @Override
    public void showPreviewButton(int visibility) {
        setViewVisibility(R.id.watchPreviewButtonBtn, visibility);
    }

    @Override
    public void showProductPurchaseLink(int visible, String linkText, final List<PricetagPlan> purchasePlans, final ProductMetadata productMetadata) {
        // The external product link is resolved up front. When ordering is disabled and there is
        // no link, the buy entry is hidden whatever visibility was requested.
        final Uri purchaseLink = Utils.getProductDetailsLink(mMergedProduct.getProductMetadata(), getContext());
        if (!CDApplication.getCDApplication().getInstance().getEnableOrdering() && purchaseLink == null) {
            setTextViewValues(R.id.purchaseProductLink, View.GONE, linkText);
        } else {
            setTextViewValues(R.id.purchaseProductLink, visible, linkText);
            // Making the link visible also reveals its enclosing purchasing and permissions
            // containers, so the link cannot sit inside a hidden parent.
            if (visible == View.VISIBLE && rootView.findViewById(R.id.purchaseProductLink) != null) {
                rootView.findViewById(R.id.holder_purchasingActions).setVisibility(visible);
                rootView.findViewById(R.id.metadataPermissionsContainer).setVisibility(visible);
                rootView.findViewById(R.id.purchaseProductLink).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingUtil.trackPurchaseClick(getContext(), mMergedProduct.getProductMetadata().Name, "Buy");
                        // Ordering is checked again at tap time. When it is enabled, the plans
                        // passed to this call go to the order flow controller; otherwise the
                        // product link opens in an external viewer.
                        if (CDApplication.getCDApplication().getInstance().getEnableOrdering()) {
                            mOrderFlowController.onOrderInitialized(purchasePlans, productMetadata);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(purchaseLink);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showProductRentalLink(int visible, String linkText, final List<PricetagPlan> rentPlans, final ProductMetadata productMetadata) {
        // Mirrors showProductPurchaseLink for renting: same hide rule, the same revealed
        // containers, and the rent plans on tap.
        final Uri purchaseLink = Utils.getProductDetailsLink(mMergedProduct.getProductMetadata(), getContext());
        if (!CDApplication.getCDApplication().getInstance().getEnableOrdering() && purchaseLink == null) {
            setTextViewValues(R.id.rentProductLink, View.GONE, linkText);
        } else {
            setTextViewValues(R.id.rentProductLink, visible, linkText);
            if (visible == View.VISIBLE && rootView.findViewById(R.id.rentProductLink) != null) {
                rootView.findViewById(R.id.holder_purchasingActions).setVisibility(visible);
                rootView.findViewById(R.id.metadataPermissionsContainer).setVisibility(visible);
                rootView.findViewById(R.id.rentProductLink).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "Rent" label is what separates rent taps from buy taps in tracking.
                        TrackingUtil.trackPurchaseClick(getContext(), mMergedProduct.getProductMetadata().Name, "Rent");
                        if (CDApplication.getCDApplication().getInstance().getEnableOrdering()) {
                            mOrderFlowController.onOrderInitialized(rentPlans, productMetadata);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(purchaseLink);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    public void setIProductDetailsHost(IProductDetailsHost productDetailsActions) {
        mIProductDetailsActions = productDetailsActions;
    }

    @Override
    public void showLimitedMetadata(ArrayList<LimitedMetadataItem> limitedMetadataItems, int dateSeparationStringResourceId) {
        // The string resource id is resolved here, so the view receives the final separator text
        // along with the items.
        LimitedMetadataView limitedMetaView = (LimitedMetadataView)rootView.findViewById(R.id.limitedMetadataItems);
        limitedMetaView.setContent(limitedMetadataItems, getResources().getString(dateSeparationStringResourceId));
    }

    @Override
    public void showLanguage(int visibility, String value) {
        setTextViewValues(R.id.languageTxt, visibility, value);
        setViewVisibility(R.id.languageHeader, visibility);
    }

    @Override
    public void setAdditionalDevicesSupportedString(int visibility, String value, boolean hasExternalURL) {
        // Only with an external URL is the text made to look and act like a link, opening the URL
        // from string resources in a browser; the text and visibility are set in every case.
        if(hasExternalURL) {
            TextView availableInHD = (TextView) rootView.findViewById(R.id.additionalDevicesSupported);
            availableInHD.setClickable(true);
            availableInHD.setTextColor(getResources().getColor(R.color.web));
            availableInHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.additional_devices_supported_externalURL)));
                startActivity(browserIntent);
            }
        });
      }
      setTextViewValues(R.id.additionalDevicesSupported, visibility, value);
    }
}
