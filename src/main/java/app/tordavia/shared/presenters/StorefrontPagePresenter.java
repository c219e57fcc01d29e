/*
 * Loads one merged storefront page by id from the web service and renders it into the view. The
 * page's branding is fetched as a second request that finishes before the page is handed on. On
 * success, populateUI applies branding colours, the background and the header, fills the carousel
 * with featured items, builds swim lanes for channel brands and product buckets, and fires an
 * entitlement check for the branding's activation product. The page id comes from the view
 * arguments on refresh and is kept across recreation through a Bundle key. Positive entitlement
 * results are cached statically for all instances.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.FragmentWrapper;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.interfaces.ICarouselContainer;
import app.tordavia.shared.interfaces.ISwimLaneContainer;
import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.interfaces.ISwimLaneRow;
import app.tordavia.shared.interfaces.ISwimLaneTapDelegate;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.util.CarouselDataMapper;
import app.tordavia.shared.util.SwimLaneDataMapper;
import app.tordavia.shared.util.Utils;
import app.tordavia.shared.views.SwimLaneGroup;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMergedStorefrontPage;
import sdk.tordavia.webservice.message.StorefrontPageBrandingFile;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.models.Entitlement;
import sdk.tordavia.webservice.models.MergedStorefrontPage;
import sdk.tordavia.webservice.models.StorefrontPage;
import sdk.tordavia.webservice.models.StorefrontPageBranding;
import sdk.tordavia.webservice.models.StorefrontPageContentBucket;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Presenter for the storefront screen, reported to tracking as a STOREFRONT view with a NAVIGATE
 * action; it also receives swim lane taps and refresh calls.
 */
public class StorefrontPagePresenter extends BaseTrackingPresenter<StorefrontPagePresenter.IStorefrontPageView> implements ISwimLaneTapDelegate, IRefreshable {
	private static final String LOG_TAG = StorefrontPagePresenter.class.getSimpleName();

	/**
	 * Contract the storefront view must meet: header parts, the root view used for backgrounds,
	 * browse navigation and the arguments that carry the page id.
	 */
	public interface IStorefrontPageView extends IView, ICarouselContainer, ISwimLaneContainer {
		View getHeader();
		TextView getHeaderTitle();
		View getRootView();
		ImageView getHeaderLogo();
		void openBrowseCategory(Integer categoryID, String title);
		Bundle getViewArguments();
	}
	/**
	 * Cache key for an entitlement check, compared by value on all three fields so equal products
	 * map to the same HashMap entry.
	 */
	private static class EntitlementForCaching {
		public String ProductExternalReferenceValue;
		public String ProductExternalReferenceType;
		public Integer ProductId;
		public EntitlementForCaching(String productExternalRefValue, String productExternalRefType, Integer productId) {
			ProductExternalReferenceType = productExternalRefType;
			ProductExternalReferenceValue = productExternalRefValue;
			ProductId = productId;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((ProductExternalReferenceType == null) ? 0
							: ProductExternalReferenceType.hashCode());
			result = prime
					* result
					+ ((ProductExternalReferenceValue == null) ? 0
							: ProductExternalReferenceValue.hashCode());
			result = prime
					* result
					+ ((ProductId == null) ? 0
							: ProductId.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			EntitlementForCaching other = (EntitlementForCaching) obj;
			if (ProductExternalReferenceType == null) {
				if (other.ProductExternalReferenceType != null)
					return false;
			}
			else if (!ProductExternalReferenceType
					.equals(other.ProductExternalReferenceType))
				return false;
			if (ProductExternalReferenceValue == null) {
				if (other.ProductExternalReferenceValue != null)
					return false;
			}
			else if (!ProductExternalReferenceValue
					.equals(other.ProductExternalReferenceValue))
				return false;
			if (ProductId == null) {
				if (other.ProductId != null)
					return false;
			}
			else if (!ProductId.equals(other.ProductId))
				return false;
			return true;
		}
	}

	/**
	 * Static, so it is shared by every presenter instance for the life of the process; only true
	 * is ever stored, and nothing in this class removes entries.
	 */
	private static final Map<EntitlementForCaching, Boolean> CACHED_ENTITLEMENTS = new HashMap<EntitlementForCaching, Boolean>();

    public StorefrontPagePresenter(IStorefrontPageView view) {
        super(view);
    }

    private MergedStorefrontPage mStorefrontData;
    private StorefrontPageBranding mBranding;
    /**
     * Stays null until read from saved state or view arguments; getPageData sends whatever it
     * holds, including null.
     */
    private Integer mPageId = null;
    /**
     * The three branding colours are 0 until applyBranding runs; getSwimLaneGroupForData treats 0
     * as unset and leaves the lane's own defaults in place.
     */
    private int textColor;
    private int buttonBackgroundColor;
    private int buttonTextColor;
    /**
     * Assigned in both onCreate and refresh, so the key is set before onSaveInstanceState can use
     * it.
     */
    private String channelIdKey;

    @Override
    public void onCreate(Bundle savedInstance) {
    	channelIdKey = "CD_pageId";

		// Restores the id after recreation; a later refresh overwrites it whenever the view
		// arguments also carry the key.
		if (savedInstance != null) {
    		if (savedInstance.containsKey(channelIdKey))
    		{
    		    mPageId = savedInstance.getInt(channelIdKey);
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance)
    {
    	// Only a known id is saved; putInt stores the unboxed value.
    	if (mPageId != null) {
    		saveInstance.putInt(channelIdKey, mPageId);
    	}
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    	// When data is already loaded, only the carousel is refilled; branding and swim lanes are
    	// not rebuilt here, and no network call is made.
    	super.onResume();
    	// If we have already retrieved data of this page. just use it
    	if (mStorefrontData == null) {
    		// The first resume has no data, so it reads the page id and starts the fetch.
    		refresh();
    	} else {
    		// We can use the old data if we have it
    		_view.populateCarouselWithData(
        			CarouselDataMapper.fromStorefrontPageFeaturedItems(
        					mStorefrontData.getQualifiedStorefrontPageFeaturedItems(),
        					mStorefrontData));
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	@Override
	public void onDestroy() { }

	public void populateUI()
	{
		// Branding goes first because it sets textColor and the button colours that
		// getSwimLaneGroupForData reads while populateSwimlanes builds lanes.
		applyBranding(mBranding, mStorefrontData.getStorefrontPage());

        _view
                .populateCarouselWithData(
                CarouselDataMapper.fromStorefrontPageFeaturedItems(
                mStorefrontData.getQualifiedStorefrontPageFeaturedItems(),
                mStorefrontData));

        populateSwimlanes(mStorefrontData);

        // Runs last and does not change the UI; its only effect is filling CACHED_ENTITLEMENTS.
        checkEntitlement(mStorefrontData);
	}

	private void getPageData() {
	    // The indicator is switched off in handleSuccessfulResponse below.
	    _view.showProcessing(true);

		RetrieveMergedStorefrontPage.Request request = RetrieveMergedStorefrontPage.createEmptyRequest();
		request.setId(mPageId);
		PresenterJsonClientDelegate<RetrieveMergedStorefrontPage.Response> delegate =
				new PresenterJsonClientDelegate<RetrieveMergedStorefrontPage.Response>(_view) {
			@Override
			public void OnCompleteInBackground(RetrieveMergedStorefrontPage.Response response) {
				super.OnCompleteInBackground(response);

				// Now that we have the storefront page--we can get the branding info
				try {
					if (StorefrontPagePresenter.this._view.getApplicationSettings().getBrandingFileUrl() != null) {
						if (response != null) {
							if (response.MergedStorefrontPage != null) {
								if (response.MergedStorefrontPage.getStorefrontPage() != null) {
									if (response.MergedStorefrontPage.getStorefrontPage().HtmlTarget != null) {
										// Cleared before the fetch so a failed fetch leaves no
										// branding from an earlier page; when any check above
										// fails, mBranding keeps its previous value.
										mBranding = null;
										StorefrontPageBrandingFile.Request brandingRequest;
										try {
											brandingRequest = StorefrontPageBrandingFile.createEmptyRequest(
													StorefrontPagePresenter.this._view.getApplicationSettings().getBrandingFileUrl());
											brandingRequest.Key = response.MergedStorefrontPage.getStorefrontPage().HtmlTarget;
											mBranding = CDWebServiceClient.getInstance(StorefrontPagePresenter.this._view.getContext()).
													RetrieveBrandingFile(brandingRequest);
										}
										catch (WebServiceException ex) {
											CDLog.getLogger().log(Level.SEVERE, "Problem retrieving branding in StorefrontPage.", ex);
										}
									}
								}
							}
						}
					}
				}
				catch (Exception ex) {
					// Catches anything the settings lookups or request building throw, so a
					// branding problem never blocks the page response.
					logLoudError("handleRequestError in StorefrontPagePresenter:", ex);
				}
			}

			@Override
			protected void handleSuccessfulResponse(RetrieveMergedStorefrontPage.Response response) {
				Log.d(LOG_TAG, "Got merged storefront page");
				// A view with no root view is treated as gone: the response is dropped,
				// mStorefrontData is not stored and the processing indicator is left as is.
				if (StorefrontPagePresenter.this._view.getRootView() != null) {
					// Stored so onResume can reuse it instead of fetching again.
					mStorefrontData = response.MergedStorefrontPage;
                    StorefrontPagePresenter.this._view.showProcessing(false);
					populateUI();
				}
			}
			@Override
				protected void handleUnknownError(WebServiceException ex) {
					// Logs locally, then leaves error handling to the base delegate.
					Log.e(LOG_TAG, "Unknown error getting storefront page data: " + ex.toString());
					super.handleUnknownError(ex);
				}
		};

		CDWebServiceClient.getInstance(_view.getContext()).RetrieveMergedStorefrontPage(request, delegate);
	}

	/**
	 * Builds a one-entitlement request from the branding's activation product. Without branding
	 * nothing happens.
	 */
	private void checkEntitlement(MergedStorefrontPage pageData) {
		final ValidateEntitlements.Request request = ValidateEntitlements.createEmptyRequest();
		request.Entitlements = new ArrayList<Entitlement>();
		Entitlement entitlement = new Entitlement();

		if (mBranding != null) {
			Integer activationProductId = mBranding.ActivationProductId;
			String activationProductExternalReference = mBranding.ActivationProductExternalReference;
	        String activationProductExternalReferenceType = mBranding.ActivationProductExternalReferenceType;

			// Gives up when there is no product id and the external reference is unusable. For
			// example, an id of null with a non-empty reference but a null type returns here.
			if (activationProductId == null &&
					(activationProductExternalReference == null ||
					activationProductExternalReferenceType == null ||
					activationProductExternalReference.isEmpty()))
		       {
	    		return;
		    }

			// A complete external reference (non-empty value plus type) goes into the request;
			// otherwise the product id is used.
			if (activationProductExternalReference != null &&
					activationProductExternalReferenceType != null &&
					!activationProductExternalReference.isEmpty())
			{
				entitlement.ProductExternalReference = activationProductExternalReference;
				entitlement.ProductExternalReferenceType = activationProductExternalReferenceType;
			}
			else {
				entitlement.ProductId = activationProductId;
			}

			// Set in every case, so when both an id and a reference exist the request carries
			// both.
			entitlement.ProductId = activationProductId;

			request.Entitlements.add(entitlement);

			// The key holds all three raw values, so the same reference with a different id is a
			// separate cache entry.
			final EntitlementForCaching entitlementForCaching = new EntitlementForCaching(
					activationProductExternalReference, activationProductExternalReferenceType, activationProductId
					);
			Boolean cachedResponse = CACHED_ENTITLEMENTS.get(entitlementForCaching);
			// Only a cached true skips the call; absent entries are checked against the server
			// again.
			if (cachedResponse != null && cachedResponse) {
				// Already verified as valid
				return;
			}

			PresenterJsonClientDelegate<ValidateEntitlements.Response> delegate =
					new PresenterJsonClientDelegate<ValidateEntitlements.Response>(_view) {
		    	@Override
				protected void handleSuccessfulResponse(ValidateEntitlements.Response response) {
					// A non-empty ValidEntitlements list marks the product valid; an empty list
					// leaves the cache untouched, so the next checkEntitlement will ask again.
					if (response.ValidEntitlements.size() != 0) {
						CACHED_ENTITLEMENTS.put(entitlementForCaching, true);
					}
				}
				@Override
				protected void handleUnknownError(WebServiceException ex) {
					// Logs the failure, then defers to the base delegate.
					Log.e(LOG_TAG, "Unknown error validating entitlement: " + ex.toString());
					super.handleUnknownError(ex);
				}
			};
			CDWebServiceClient.getInstance(_view.getContext()).ValidateEntitlements(request, delegate);
		}
	}

	/**
	 * Each colour comes from the branding string via Color.parseColor, or from the app's
	 * storefront colour resources when it is null or empty. With null branding the colours keep
	 * their previous values and the background is left alone; only the header is handled.
	 */
	private void applyBranding(StorefrontPageBranding pageBranding, StorefrontPage storefrontPage) {
		if (pageBranding != null)
		{
		    if (pageBranding.TextColor != null && !pageBranding.TextColor.isEmpty()) {
		    	// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		    	textColor = Color.parseColor(pageBranding.TextColor);
		    }
		    else {
		        textColor = _view.getContext().getResources()
		                .getColor(R.color.storefront_text_color);
		    }

		    if (pageBranding.ButtonTextColor != null && !pageBranding.ButtonTextColor.isEmpty()) {
		    	buttonTextColor = Color.parseColor(pageBranding.ButtonTextColor);
		    }
		    else {
		        buttonTextColor =
		        		_view.getContext().getResources().getColor(R.color.storefront_button_text_color);
			}

		    if (pageBranding.ButtonBackgroundColor != null && !pageBranding.ButtonBackgroundColor.isEmpty()) {
		    	buttonBackgroundColor = Color.parseColor(pageBranding.ButtonBackgroundColor);
		    }
		    else {
		        buttonBackgroundColor = _view.getContext().getResources()
		                .getColor(R.color.storefront_button_background_color);
		    }

		    // Background is applied only when branding exists.
		    applyBackgroundGradient(pageBranding);
		}
		setPageLogoOrTitle(pageBranding, storefrontPage);
	}

	private void applyBackgroundGradient(StorefrontPageBranding pageBranding) {
		// A non-empty list of gradient steps draws a gradient; otherwise the root gets the plain
		// storefront background colour.
		if (pageBranding.BackgroundGradientSteps != null && pageBranding.BackgroundGradientSteps.size() > 0) {
		    GradientBackground background = new GradientBackground(pageBranding.BackgroundGradientSteps);
		    Utils.setViewBackgroundDrawable(_view.getRootView(), background);
		}
		else {
		    _view.getRootView().setBackgroundColor(
		    		_view.getContext().getResources().getColor(R.color.storefront_background_color));
		}
	}

	private void setPageLogoOrTitle(StorefrontPageBranding pageBranding, StorefrontPage storefrontPage) {
		if (pageBranding != null) {
		    // Without a logo URL the logo is hidden and the page name is shown in the branded text
		    // colour.
		    if (pageBranding.PageLogoUrl == null || pageBranding.PageLogoUrl.isEmpty()) {
				_view.getHeaderLogo().setVisibility(View.GONE);
				TextView headerTitle = _view.getHeaderTitle();
				headerTitle.setVisibility(View.VISIBLE);
				headerTitle.setText(storefrontPage.Name);
				headerTitle.setTextColor(textColor);
		    } else {
		    	// ImageLoader loads the logo into the header image view; the title's visibility is
		    	// not changed on this path.
		    	ImageLoader.getInstance().displayImage(pageBranding.PageLogoUrl, _view.getHeaderLogo());
		    }
		}
		else {
			// With no branding the whole header is hidden.
			if (_view != null) {
			    View header = _view.getHeader();
			    if (header != null) {
			    	header.setVisibility(View.GONE);
			    }
			}
		}
	}

	/**
	 * Drawable whose shader is a vertical linear gradient built from the branding steps.
	 */
	private class GradientBackground extends PaintDrawable {
		public GradientBackground(List<StorefrontPageBranding.GradientStep> colors) {
			int[] colorsArray = new int[colors.size()];
			float[] positionsArray = new float[colors.size()];

			// convert the gradient steps into color and position arrays for the shader
			for (int i = 0; i < colors.size(); i++) {
				// Each step's colour is parsed from its string and its Position is passed through
				// unchanged; LinearGradient expects positions as ascending fractions from 0 to 1.
				// Steps (A, 0) and (B, 1) give A at the top and B at the bottom.
				colorsArray[i] = Color.parseColor(colors.get(i).Color);
				positionsArray[i] = colors.get(i).Position;
			}

            // Final copies so the anonymous factory can capture the arrays.
            final int[] colors1 = colorsArray;
            final float[] positions = positionsArray;
			ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
				@Override
				public Shader resize (int width, int height) {
					// Called with the drawable's current size, so the gradient spans from y=0 to
					// the full height; x stays 0, which keeps it vertical.
					return new LinearGradient(0, 0, 0, height, colors1, positions, Shader.TileMode.REPEAT);
				}
			};
			setShape(new RectShape());
			setShaderFactory(factory);
		}
	}

	/**
	 * Clears the container, then adds the channel brand lane first and one lane per product bucket
	 * in list order.
	 */
	private void populateSwimlanes(MergedStorefrontPage feedData) {
		LinearLayout swimLaneContainer = _view.getSwimLaneContainer();

        if (swimLaneContainer != null) {
        	// Clearing first stops a repeated populateUI from duplicating lanes.
        	swimLaneContainer.removeAllViews();

        	StorefrontPage storefrontPage = feedData.getStorefrontPage();

            List<StorefrontPageContentBucket> buckets = storefrontPage.Buckets;

            if (buckets != null) {
    			// The user's guidance rating categories are passed to the mapper along with each
    			// product bucket.
    			List<Integer> maxBCRatings = _view.getApplicationSettings().getUserAuthInfo().getGuidanceRatingCategories();

    			StorefrontPageContentBucket channelBrandBucket = storefrontPage.getChannelBrandBucket();
    			if (channelBrandBucket != null) {
                    ISwimLaneRow channelBrandSwimLane = SwimLaneDataMapper
                            .toSwimLaneFromBucketChannelBrands(
                                    channelBrandBucket, feedData.getChannelBrands(),
							        _view.getContext()
                            );
                    // The two-argument overload passes makeVertical=false and skips empty titles.
                    SwimLaneGroup channelBrandSwimLaneGroup = getSwimLaneGroupForData(channelBrandSwimLane, false);
                    swimLaneContainer.addView(channelBrandSwimLaneGroup);
    			}

                for(StorefrontPageContentBucket bucket : buckets) {
                    SwimLaneGroup laneGroup = null;
                    // Buckets that are not product buckets get no lane here.
                    if (bucket.isProductBucket()) {
                        ISwimLaneRow swimLaneData = SwimLaneDataMapper.toSwimLaneFromBucketProductsAndRatings(bucket, feedData.getQualifiedProducts(bucket.Products), maxBCRatings, _view.getContext());
                        laneGroup = getSwimLaneGroupForData(swimLaneData);
                        swimLaneContainer.addView(laneGroup);
                    }
                }
            }
        }
	}

	/**
	 * Unlike the two-argument overload, this one sets the title even when it is null or empty.
	 */
	private SwimLaneGroup getSwimLaneGroupForData(ISwimLaneRow swimLaneData) {
        SwimLaneGroup all = new SwimLaneGroup(_view.getContext());
        if(textColor != 0)
            all.setTextColor(textColor);

        if(buttonTextColor != 0)
            all.setButtonTextColor(buttonTextColor);

        if(buttonBackgroundColor != 0)
            all.setButtonBackgroundColor(buttonBackgroundColor);

        all.setContent(swimLaneData.getItems());
        all.setTitle(swimLaneData.getTitleText());
        all.setImageUrl(swimLaneData.getTitleUrl());

        all.setCategoryID(swimLaneData.getCategoryID());
        all.setTapDelegate(this);

        return all;
	}

	private SwimLaneGroup getSwimLaneGroupForData(ISwimLaneRow swimLaneData, boolean makeVertical) {
        // makeVertical is passed both to the constructor and to setContent.
        SwimLaneGroup all = new SwimLaneGroup(_view.getContext(), makeVertical);
        if(textColor != 0)
            all.setTextColor(textColor);
        if(buttonTextColor != 0)
            all.setButtonTextColor(buttonTextColor);
        if(buttonBackgroundColor != 0)
            all.setButtonBackgroundColor(buttonBackgroundColor);

        all.setContent(swimLaneData.getItems(), makeVertical);
        // An empty or null title is not applied, so the group keeps its default title.
        if(swimLaneData.getTitleText() != null && !swimLaneData.getTitleText().isEmpty()) {
            all.setTitle(swimLaneData.getTitleText());
        }
        all.setImageUrl(swimLaneData.getTitleUrl());

        all.setCategoryID(swimLaneData.getCategoryID());
        all.setTapDelegate(this);

        return all;
	}
    @Override
    public void swimLaneElementWasSelected(ISwimLaneItem tappedItem) {
        if(tappedItem != null)
        {
            // type 1: product
            if(tappedItem.getType().intValue() == 1)
            {
            	TrackingUtil.trackBucketProductClick(_view.getContext(),
                        tappedItem.getBucket(),
                        tappedItem.getTitle());

                CDApplication.showProductDetailsActivity(_view.getContext(), tappedItem.getId(), StorefrontPagePresenter.class.getSimpleName());
            }
            // type 2: channel, opened in the player page
            else if(tappedItem.getType().intValue() == 2)
            {
                // The instance is created only to get its class for the Intent.
                FragmentWrapper activityWrapper = new FragmentWrapper();
                Intent activityWrappedIntent = new Intent(_view.getContext(), activityWrapper.getClass());
                // The fragment type is passed as the enum's ordinal, along with the tapped id and
                // title.
                activityWrappedIntent.putExtra("fragmentType", MainMenuItem.MenuType.PLAYERPAGE.ordinal());
                activityWrappedIntent.putExtra("contextId", tappedItem.getId());
                activityWrappedIntent.putExtra("title", tappedItem.getTitle());
                _view.getContext().startActivity(activityWrappedIntent);
            }
        }
    }

	@Override
	public void swimLaneBrowseTap(Integer categoryID, String title) {
        if(categoryID != null)
            _view.openBrowseCategory(categoryID, title);
        else
            CDLog.getLogger().log(Level.WARNING, "Trying to open a browse fragment without a proper category ID");

	}

	@Override
	public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
		return BaseBroadcastEnums.EnumTrackingViewCategory.STOREFRONT;
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
		return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
	}

	@Override
	public Bundle getTrackingArgs() {
		// No extra tracking arguments are sent.
		return null;
	}


	@Override
	public void refresh() {
    	Bundle args = _view.getViewArguments();
    	channelIdKey = "CD_pageId";

    	if (args != null) {
    		if (args.containsKey(channelIdKey))
    		{
    		    mPageId = args.getInt(channelIdKey);
    		}
    	}
		getPageData();
	}
}
