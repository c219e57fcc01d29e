/*
 * Drives a product details screen by pushing a merged product's title, image, preview button,
 * purchase and rental links, wishlist button, badges, description and people fields into the view
 * interface. The product is either passed in or fetched by id. When it is fetched, a background
 * step looks up a stored download record, and the response handler may copy the episode's
 * entitlement from the parent season before rebuilding the screen through onCreate(null). The
 * entitled pricing plan, the download record and rental expiry together decide whether order
 * links, the expiry date and the action area show. Adding to a wishlist chains two web calls:
 * search the user's wishlists, then add the product to the first one.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.interfaces.IProductDetailsBaseView;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.util.RentalHelper;
import app.tordavia.shared.views.LimitedMetadataItem;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMergedProduct;
import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.message.SearchWishlists;
import sdk.tordavia.webservice.message.UpdateWishlistProducts;
import sdk.tordavia.webservice.models.DeliveryCapabilityAction;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PersonThumbnail;
import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.PricingPlan;
import sdk.tordavia.webservice.models.ProductContext;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;
import sdk.tordavia.webservice.models.Wishlist;
import sdk.tordavia.webservice.models.WishlistProduct;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Presents the product details view.
 */
public class ProductDetailsPresenter extends ProductDetailsBasePresenter<ProductDetailsPresenter.IProductDetailsMetadataView> {

	/**
	 * Callbacks the presenter drives. Most take an android View visibility constant, VISIBLE or
	 * GONE, along with the value to display.
	 */
	public interface IProductDetailsMetadataView extends IProductDetailsBaseView{
		void showMainContainer(int visibility);

		void setProductTitle(String name);

		void showWishlistButton(boolean isLoggedInUser);

		void enableAddToWishlistButton(boolean enabled);

		void setDownloadInfo(DownloadedInfo info);

        void setMergedProduct(MergedProduct mergedProduct);

		void showActions(int visibility);

		void setProductImageUrl(String url);

		/**
		 * Receives the badges in the order the presenter added them; this presenter always passes
		 * R.string.bullet as the resource id.
		 */
		void showLimitedMetadata(ArrayList<LimitedMetadataItem> limitedMetadataItems, int bullet_res_id);

		void showProductPurchaseLink(int visibility, String purchaseLink, List<PricetagPlan> purchasePlans, ProductMetadata productMetadata);

		void showProductRentalLink(int visibility, String rentalLink, List<PricetagPlan> rentPlans, ProductMetadata productMetadata);

		void showSeasonAndEpisodeNumber(int visibility, Integer seasonNumber, Integer episodeNumber);

		/**
		 * useTextView receives whether the external-URL resource string is non-empty.
		 */
		void setAdditionalDevicesSupportedString(int visibile, String devicesSupported, boolean useTextView);

		void setClosedCaptioningLanguages(int visibility, String subtitleLanguages);

		void showCC(int visibility, String subtitleLanguages);

		void showDescription(int visibility, String description);

		void showPeople(int visibility);

		void showStudio(int visibility, String studio);

		void showLanguage(int visibility, String contentLanguages);

		void showActors(int visibility, String actors);

		void showDirectors(int visibility, String directors);

		void showGenre(int visibility, String genre);

		void showGenericExpirationDate(int visibility, String exporationDate);

		Activity getViewActivity();

		void showPreviewButton(int visibility);

		void showExternalUvMessage();
	}

	public static String LOG_TAG = ProductDetailsPresenter.class.getSimpleName();

	/**
	 * Local download record for the product, or null when none is known. It is set by the
	 * constructor, by the background lookup after a fetch, or by
	 * updateEntitlementAndPolicyMetadataUI. A non-null value keeps the action area visible and
	 * suppresses the order flow.
	 */
	private DownloadedInfo mDownloadInfo;
	private OrderFlowController mOrderFlowController;
	/**
	 * Pricing plan the user is entitled to, or null when there is no entitlement; null is also
	 * what the order-flow and action checks treat as "not owned".
	 */
	private PricingPlan mEntitledPricingPlan;
	private RentalHelper mRentalHelper;
	private GuidanceRatingHelper mGuidanceRatingHelper;
	/**
	 * Parent product passed in by the caller. When it is non-null, handleMissingContextEpisode
	 * reads its episodic contexts to find an entitlement for this product.
	 */
	private MergedProduct mSeason;

    /**
     * Stays null until the fetch response arrives when the constructor was given no product;
     * onCreate uses that null to keep the container hidden.
     */
    private MergedProduct mMergedProduct;


    /**
     * With a null mergedProduct the fetch starts here, and productId is used only for that call.
     * With a product, the entitled plan is read only when its context response carries a
     * ProductContext; otherwise mEntitledPricingPlan stays null.
     */
    public ProductDetailsPresenter(IProductDetailsMetadataView _view, DownloadedInfo downInfo, MergedProduct mergedProduct, OrderFlowController orderFlowController, Integer productId, MergedProduct parentProduct) {
		super(_view);

		this.mDownloadInfo = downInfo;
		mOrderFlowController = orderFlowController;
		mSeason = parentProduct;
        if (mergedProduct == null) {
            retrieveMergedProduct(productId);
        }
        else {
			mMergedProduct = mergedProduct;

			// contextResponse is held as a more general type, so it is cast to read
			// ProductContext.
			if(mMergedProduct.contextResponse != null &&
					((RetrieveProductContext.Response) mMergedProduct.contextResponse).ProductContext != null)
			{
                mEntitledPricingPlan = mMergedProduct.getEntitledPricingPlan();
            }
        }
        mRentalHelper = new RentalHelper();
		mGuidanceRatingHelper = GuidanceRatingHelper.getInstance(_view.getContext());
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		try {
			// Resources are attached to the rental helper before updateUI, which uses the helper
			// for expiry checks and expiry strings.
			Resources mResources = _view.getContext().getResources();
			mRentalHelper.attachResources(mResources);

			// The product is held by the presenter, so the UI is built on a restore as well. The
			// container stays hidden while the product is still being fetched; the response
			// handler calls onCreate(null) once it arrives.
			if (mMergedProduct != null) {
				_view.showMainContainer(View.VISIBLE);
				updateUI();
			} else {
				_view.showMainContainer(View.GONE);
			}
		} catch (NullPointerException e) {
			CDLog.getLogger().log(Level.SEVERE, "view is null, ignoring.");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Fills product metadata first, then the policy and expiry section, then decides on the action
	 * area. Actions are hidden only when there is no download record and the entitlement is either
	 * absent or expired. For example, an expired entitled plan with no download gives GONE, while
	 * any download record gives VISIBLE.
	 */
	private void updateUI() {
		updateProductMetadataUI();
		updatePolicyMetadataUI();

		boolean isExpired = mRentalHelper.isExpired(mMergedProduct, mDownloadInfo);

		if (mDownloadInfo == null && (mEntitledPricingPlan == null || isExpired)) {
			_view.showActions(View.GONE);
		} else {
			_view.showActions(View.VISIBLE);
		}
	}

	private void updateProductMetadataUI() {
	    if (mMergedProduct != null) {
            ProductMetadata metadata = mMergedProduct.getProductMetadata();

            if (metadata != null) {
                // Badges are collected in this order and shown in that order: external UV, HD or
                // SD, UV, release year, runtime, rating and CC.
                ArrayList<LimitedMetadataItem> limitedMetadataItems = new ArrayList<>();

                if (metadata.isExternal()) {
                    limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.EXTERNAL_UV, true, R.drawable.externaluv));
                }

                _view.setProductImageUrl(metadata.ThumbnailUrl);
                _view.setProductTitle(metadata.Name);

                if (metadata.Previews == null || metadata.Previews.isEmpty()) {
                    _view.showPreviewButton(View.GONE);
                } else {
                    _view.showPreviewButton(View.VISIBLE);
                }

                // Order links need a controller and an unowned product. If both purchase and
                // rental plans exist, both links use the two-line strings. If only one kind
                // exists, that link uses its one-line string. With neither, no link call is made.
                if (mOrderFlowController != null && shouldShowOrderFlow()) {
                    List<PricetagPlan> purchasePlans = mMergedProduct.getPurchaseablePlans();
                    List<PricetagPlan> rentPlans = mMergedProduct.getRentalPlans();
                    if (purchasePlans != null && !purchasePlans.isEmpty() && rentPlans != null && !rentPlans.isEmpty()) {
                        showProductPurchaseLink(metadata, R.string.productPurchaseTwoLine, purchasePlans);
                        showProductRentalLink(metadata, R.string.rentProductLinkTwoLine, rentPlans);
                    } else if (purchasePlans != null && !purchasePlans.isEmpty()) {
                        showProductPurchaseLink(metadata, R.string.productPurchaseOneLine, purchasePlans);
                    } else if (rentPlans != null && !rentPlans.isEmpty()) {
                        showProductRentalLink(metadata, R.string.rentProductLinkOneLine, rentPlans);
                    }
                }

                // The wishlist button needs all three conditions: a product that is not external,
                // an authenticated user and the wishlist setting switched on. Any failing
                // condition hides it.
                if (!mMergedProduct.metadataResponse.Product.isExternal() && _view.getApplicationSettings().isUserAuthenticated() && _view.getApplicationSettings().getUseWishlist()) {
                    _view.showWishlistButton(true);
                } else {
                    _view.showWishlistButton(false);
                }

                // Shown only when SeasonNumber is set; EpisodeNumber is passed even if null. No
                // hide call is made otherwise.
                if (metadata.SeasonNumber != null) {
                    _view.showSeasonAndEpisodeNumber(View.VISIBLE, metadata.SeasonNumber, metadata.EpisodeNumber);
                }

                String additionalDevicesSupported = _view.getContext().getResources().getString(R.string.additional_devices_supported);
                String additionalDevicesSupportedExternalURL = _view.getContext().getResources().getString(R.string.additional_devices_supported_externalURL);
                boolean hasExternalURL = false;

                // hasExternalURL becomes true for any non-empty URL resource. The devices line
                // itself is sent only when its own text resource is non-empty.
                if (!additionalDevicesSupportedExternalURL.equals(""))
                    hasExternalURL = true;

                if (!additionalDevicesSupported.equals("")) {
                    _view.setAdditionalDevicesSupportedString(View.VISIBLE, additionalDevicesSupported, hasExternalURL);
                }

                // The quality badge depends on the device type setting. A type that is neither
                // phone nor tablet gets no quality badge, though the UV badge still follows the
                // plan's Uv flag.
                if (mEntitledPricingPlan != null) {
                    if (_view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                        limitedMetadataItems.add(showQualityIcon(mEntitledPricingPlan.canDownloadHDOnPhone(), mEntitledPricingPlan.canStreamHDOnPhone()));
                    } else if (_view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                        limitedMetadataItems.add(showQualityIcon(mEntitledPricingPlan.canDownloadHDOnTablet(), mEntitledPricingPlan.canStreamHDOnTablet()));
                    }

                    if (mEntitledPricingPlan.Uv) {
                        limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.UV, true, R.drawable.uvlogosmall));
                    }
                }

                if (metadata.ReferenceDate != null) {
                    // Only the year is kept, taken from ReferenceDate with the default Calendar
                    // and time zone. For example, a date in 2014 adds the badge text "2014".
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(metadata.ReferenceDate);
                    int year = cal.get(Calendar.YEAR);
                    limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RELEASE_YEAR, true, String.valueOf(year)));
                }

                if (metadata.Runtime != null) {
                    // Builds "<runtime> <minutes word>". For example, a Runtime of 120 becomes
                    // "120 " followed by the localized minutes string.
                    limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RUNTIME, true, String.format("%s %s", String.valueOf(metadata.Runtime), _view.getContext().getResources().getString(R.string.minutes))));
                }

                String guidanceRating = null;

                if (metadata != null) {
                    // The thumbnail is chosen using the signed-in user's guidance rating
                    // categories and formatted by the helper. A null result adds no rating badge.
                    GuidanceRatingThumbnail mGuidanceRatingThumbnail = metadata.getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo().getGuidanceRatingCategories());
                    guidanceRating = mGuidanceRatingHelper.formatGuidanceRating(mGuidanceRatingThumbnail);
                }

                if (guidanceRating != null) {
                    limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RATING, true, guidanceRating));
                }

                // Closed captioning both shows the CC view and adds a CC badge with the same
                // indicator text. Subtitle languages are shown only when that string is non-empty.
                if (metadata.ClosedCaptioning) {
					String ccIndicator = _view.getContext().getResources().getString(R.string.cc_indicator);
					_view.showCC(View.VISIBLE, ccIndicator);
					limitedMetadataItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.CC, true, ccIndicator));

                    if (metadata.SubtitleLanguages != null && !metadata.SubtitleLanguages.isEmpty()) {
                        _view.setClosedCaptioningLanguages(View.VISIBLE, metadata.SubtitleLanguages);
                    }
                }

				if (metadata.isExternal()) {
					_view.showExternalUvMessage();
				}

                //Description
				if (CDApplication.getCDApplication().getInstance().applicationSettingsFeature.getDisplayFullDescription()) {
					if (metadata.Description != null && !metadata.Description.isEmpty()) {
						_view.showDescription(View.VISIBLE, metadata.Description);
					}
				} else {
					if (metadata.ShortDescription != null && !metadata.ShortDescription.isEmpty()) {
						_view.showDescription(View.VISIBLE, metadata.ShortDescription);
					}
				}

				// People, Actors, Directors, Genre
				// Studio, Language
				_view.showPeople(View.VISIBLE);
                // The people section is made visible first. This flag records whether any of
                // actors, directors, genre, studio or language was shown, and if none was, the
                // section is hidden again below.
                boolean showPeople = false;
				// With no People, the actor and director setters are not called at all, so those
				// rows keep whatever state they had.
				if (metadata.People != null && !metadata.People.isEmpty()) {
					List<PersonThumbnail> actorList = metadata.getPeopleByRole(Enumerations.PersonRole.ACTOR);
					if (actorList != null && !actorList.isEmpty()) {
						// Arrays.toString wraps the elements' toString values in brackets, and the
						// substring strips them. For example, two elements A and B give "[A, B]",
						// which becomes "A, B".
						String actors = Arrays.toString(actorList.toArray());
						actors = actors.substring(1, actors.length() - 1);
						_view.showActors(View.VISIBLE, actors);
                        showPeople = true;
					} else {
						_view.showActors(View.GONE, null);
					}

					List<PersonThumbnail> directorList = metadata.getPeopleByRole(Enumerations.PersonRole.DIRECTOR);
					if (directorList != null && !directorList.isEmpty()) {
						String directors = Arrays.toString(directorList.toArray());
						directors = directors.substring(1, directors.length() - 1);
						_view.showDirectors(View.VISIBLE, directors);
                        showPeople = true;
					} else {
						_view.showDirectors(View.GONE, null);
					}
				}

				if (metadata.Genre != null && !metadata.Genre.isEmpty()) {
					_view.showGenre(View.VISIBLE, metadata.Genre);
                    showPeople = true;
				}

				// Studio and ContentLanguages are checked only for null, so an empty string is
				// still shown as VISIBLE.
				if (metadata.Studio != null) {
					_view.showStudio(View.VISIBLE, metadata.Studio);
                    showPeople = true;
				} else {
					_view.showStudio(View.GONE, metadata.Studio);
				}

				if (metadata.ContentLanguages != null) {
					_view.showLanguage(View.VISIBLE, metadata.ContentLanguages);
                    showPeople = true;
				} else {
					_view.showLanguage(View.GONE, null);
				}

                if (!showPeople) {
                    _view.showPeople(View.GONE);
                }

                // Badges are sent only when at least one was collected.
                if (limitedMetadataItems != null && !limitedMetadataItems.isEmpty()) {
                    _view.showLimitedMetadata(limitedMetadataItems, R.string.bullet);
                }

            }
        }
	}

	/**
	 * The price text always comes from the cheapest purchasable plan's lowest price point,
	 * formatted with the order flow controller's currency helper. Episodic bundles ignore stringId
	 * and use the bundle string. The caller calls this only when mOrderFlowController is non-null.
	 */
	private void showProductPurchaseLink(ProductMetadata metadata, int stringId, List<PricetagPlan> purchasePlans) {
		String purchaseLink;
		int visibility = View.VISIBLE;

		if (metadata.StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue())) {
			purchaseLink = _view.getContext().getResources().getString(R.string.productPurchaseBundle, mMergedProduct.getCheapestPurchaseablePricingPlan().getLowestPricePointString(mOrderFlowController.getCurrencyHelper()));
		} else {
			purchaseLink = _view.getContext().getResources().getString(stringId, mMergedProduct.getCheapestPurchaseablePricingPlan().getLowestPricePointString(mOrderFlowController.getCurrencyHelper()));
		}

		_view.showProductPurchaseLink(visibility, purchaseLink, purchasePlans, metadata);
	}

	/**
	 * Uses the cheapest rental plan's lowest price point. For episodic bundles the link is still
	 * built but passed with GONE, so no rental link appears.
	 */
	private void showProductRentalLink(ProductMetadata metadata, int stringId, List<PricetagPlan> rentPlans) {
		int visibility = View.VISIBLE;
		String rentalLink;

		if (metadata.StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue())) {
			visibility = View.GONE;
		}

		rentalLink = _view.getContext().getResources().getString(stringId, (mMergedProduct.getCheapestRentalPricingPlan().getLowestPricePointString(mOrderFlowController.getCurrencyHelper())));
		_view.showProductRentalLink(visibility, rentalLink, rentPlans, metadata);
	}

	/**
	 * SD is chosen only when neither HD download nor HD streaming is allowed. For example,
	 * download false and stream true gives HD.
	 */
	private LimitedMetadataItem showQualityIcon(boolean canDownloadHD, boolean canStreamHD) {
		LimitedMetadataItem item;
		if (!canDownloadHD && !canStreamHD) {
			item = new LimitedMetadataItem(LimitedMetadataItem.MetadataType.SD, true, R.drawable.sd1);
		} else {
			item = new LimitedMetadataItem(LimitedMetadataItem.MetadataType.HD, true, R.drawable.hd1);
		}
		return item;
	}

	/**
	 * Expects mMergedProduct and its product context to be set. With no purchase policies the
	 * expiry date is hidden. Otherwise it is shown only when the entitlement expiry string is
	 * non-empty and the order flow is either off or has no controller; when those checks fail no
	 * call is made, so the view keeps its previous state.
	 */
	public void updatePolicyMetadataUI() {
		if (mMergedProduct.getProductContext().PurchasePolicies == null ||
				mMergedProduct.getProductContext().PurchasePolicies.isEmpty()) {
			_view.showGenericExpirationDate(View.GONE, "");
		} else {
			String expirationDateString = mRentalHelper.getExpirationDateStringForEntitlement(mMergedProduct, mDownloadInfo);
			if (expirationDateString != null && !expirationDateString.isEmpty()
					&& (!shouldShowOrderFlow() || mOrderFlowController == null)) {
				_view.showGenericExpirationDate(View.VISIBLE, expirationDateString);
			}
		}
	}

	/**
	 * True only when there is no download record and the product is not owned, meaning there is no
	 * entitled plan or the entitlement has expired. For example, an expired rental with no
	 * download gives true, and any download gives false.
	 */
	private boolean shouldShowOrderFlow() {
		return (mEntitledPricingPlan == null || (mEntitledPricingPlan != null && mRentalHelper.isExpired(mMergedProduct, mDownloadInfo))) && mDownloadInfo == null;
	}

	/**
	 * Refreshes only the policy and expiry section for the new download record; the links, badges
	 * and action area are not rebuilt.
	 */
	public void updateEntitlementAndPolicyMetadataUI(DownloadedInfo downloadInfo) {
		mDownloadInfo = downloadInfo;
		updatePolicyMetadataUI();
	}

	/**
	 * Starts the two-step chain: the wishlist search, then the add. The view shows its progress
	 * and toasts but no screen change.
	 */
	public void addProductToWishListSilently(Integer id, String name) {
		retrieveWishListToAddTheNewProduct(id, name);
	}

    /**
     * Retrieves the user's wish lists so that the product can be added to the first one.
     */
	private void retrieveWishListToAddTheNewProduct(final Integer id, final String name) {
		// Processing is shown and the button is disabled before the request; each path below
		// clears processing, and every end state re-enables the button.
		this._view.showProcessing(true);
		this._view.enableAddToWishlistButton(false);

		SearchWishlists.Request request = SearchWishlists.createEmptyRequest();


		final PresenterJsonClientDelegate<SearchWishlists.Response> delegate = new PresenterJsonClientDelegate<SearchWishlists.Response>(this._view) {
			@Override
			public void handleUnknownError(WebServiceException error) {
				_view.showProcessing(false);

				Toast.makeText(_view.getContext(), _view.getContext().getResources().getString(R.string.wishlists_could_not_retrieve), Toast.LENGTH_LONG).show();
				_view.enableAddToWishlistButton(true);
			}

			@Override
			protected void handleSuccessfulResponse(SearchWishlists.Response response) {
				_view.showProcessing(false);
				if (response.Wishlists != null && !response.Wishlists.isEmpty()) {
					// Only the first returned wishlist is used, whatever its order or kind.
					Wishlist wishlist = response.Wishlists.get(0);
					addProductToWishList(wishlist, id, name);
				} else {
					Toast.makeText(_view.getContext(), _view.getContext().getResources().getString(R.string.wishlist_no_wishlists_owned), Toast.LENGTH_LONG).show();
					_view.enableAddToWishlistButton(true);
				}
			}
		};
		CDWebServiceClient.getInstance(this._view.getContext()).SearchWishlists(request, delegate);
	}

    /**
     * Adds an item to the wish list.
     */
	private void addProductToWishList(Wishlist wishlist, Integer id, final String name) {
		this._view.showProcessing(true);
		this._view.enableAddToWishlistButton(false);

		UpdateWishlistProducts.Request request = UpdateWishlistProducts.createEmptyRequest();
		// The request adds a single product with priority 1, status ACTIVE and a desired quantity
		// of 1.
		request.WishlistId = wishlist.Id;
		request.WishlistProductsToAddOrUpdate = new ArrayList<>();

		WishlistProduct productToAdd = new WishlistProduct();
		productToAdd.ProductId = id;
		productToAdd.Priority = 1;
		productToAdd.setStatus(Enumerations.StatusEnum.ACTIVE);
		productToAdd.DesiredQuantity = 1;
		request.WishlistProductsToAddOrUpdate.add(productToAdd);
		final PresenterJsonClientDelegate<UpdateWishlistProducts.Response> delegate = new PresenterJsonClientDelegate<UpdateWishlistProducts.Response>(this._view) {
			@Override
			public void handleUnknownError(WebServiceException error) {
				_view.showProcessing(false);
				// The product name is formatted into the failure message, just as it is into the
				// success message below.
				Toast.makeText(_view.getContext(), String.format(_view.getContext().getResources().getString(R.string.wishlist_was_added_to_failure), name), Toast.LENGTH_LONG).show();
				_view.enableAddToWishlistButton(true);

			}
			@Override
			protected void handleSuccessfulResponse(UpdateWishlistProducts.Response response) {
				_view.showProcessing(false);
				Toast.makeText(_view.getContext(), String.format(_view.getContext().getResources().getString(R.string.wishlist_was_added_to), name), Toast.LENGTH_LONG).show();
				_view.enableAddToWishlistButton(true);
			}
		};

		CDWebServiceClient.getInstance(this._view.getContext()).UpdateWishlistProducts(request, delegate);
	}

    /**
     * Retrieves the complete merged product for this product id.
     */
    public void retrieveMergedProduct(Integer productId) {
		// Asks for the entitlement context and the orderable pricing plans; media, viewing,
		// related-product and preference data are left out.
		this._view.showProcessing(true);

        CDWebServiceClient client = CDWebServiceClient.getInstance(this._view.getContext());
        RetrieveMergedProduct.Request request = RetrieveMergedProduct.createEmptyRequest();

        request.setProductId(productId);
        request.setIncludeMediaContext(false);
        request.setIncludeEntitlementContext(true);
        request.setIncludeViewingContext(false);
        request.setIncludeOrderablePricingPlans(true);
        request.setIncludeQualifiedRelatedProducts(false);
        request.setIncludePreferences(false);

        final PresenterJsonClientDelegate<RetrieveMergedProduct.Response> delegate = new PresenterJsonClientDelegate<RetrieveMergedProduct.Response>(this._view) {
            @Override
            public void handleSuccessfulResponse(RetrieveMergedProduct.Response response) {
                // A null view means the screen is gone, so the response is only logged and the
                // presenter state is not updated.
                if (_view != null) {
					_view.showProcessing(false);

					// The view receives the same object that handleMissingContextEpisode may
					// change in place, because that method alters response.MergedProduct's context
					// and returns it on every path.
					_view.setMergedProduct(response.MergedProduct);

                    mMergedProduct = handleMissingContextEpisode(response);
                    mEntitledPricingPlan = mMergedProduct.getEntitledPricingPlan();
                    // Re-enters onCreate with the product now set, which shows the container and
                    // runs updateUI.
                    onCreate(null);
                } else {
                    CDLog.getLogger().log(Level.FINE, "view is null, ignoring this response.");
                }
            }

            @Override
            public void OnCompleteInBackground(RetrieveMergedProduct.Response response) {
                try {
                    if (response != null && response.MergedProduct != null && response.Fault_2 == null) {
                        RetrieveDownloadedInfoByProductRequest request = new RetrieveDownloadedInfoByProductRequest(_view.getContext());
                        request.ProductId = response.MergedProduct.getProductMetadata().Id;
                        ProductStoreClient ps = new ProductStoreClient(_view.getContext());

                        PersistAccessResponse<DownloadedInfo> psResponse = ps.RetrieveDownloadByProduct(request);
                        if (psResponse.itemList != null && !psResponse.itemList.isEmpty()) {
							CDLog.getLogger().log(Level.FINE, "Found the downloaded info record for product: " + request.ProductId);
							mDownloadInfo = psResponse.itemList.get(0);
							_view.setDownloadInfo(mDownloadInfo);
                        } else {
                            CDLog.getLogger().log(Level.FINE, "No downloaded info record found for product: " + request.ProductId);
                        }
                    }
                } catch (Exception e) {
                    CDLog.getLogger().log(Level.SEVERE, "Problem finding the download due to: ", e);
                }
            }

            @Override
            public void handleUnknownError(WebServiceException error) {
                // On an unknown error the product stays null, so the container is never shown.
                _view.showProcessing(false);
				_view.showUnknownError();
            }
        };

        client.RetrieveMergedProduct(request, delegate);
    }

    /**
     * Only applies when a parent season was supplied and the product's own context has no entitled
     * plan id. The season's episode context counts only if its entitled plan id matches one of the
     * product's pricing plans. In that case the product's context is replaced by the season's
     * episode context, and its policies are rebuilt from that plan. For example, episode 42 whose
     * season entry names plan 7, with product plans 5 and 7, takes the season context.
     */
    protected MergedProduct handleMissingContextEpisode(RetrieveMergedProduct.Response response) {
        // if we came from season and product has no entitlements
        if (mSeason != null && mSeason.getProductContext() != null && response.MergedProduct.getProductContext().EntitledPricingPlanId == null) {

            // search season for entitled episode
            for (ProductContext epContext : mSeason.getProductContext().EpisodicContext) {
                // find context for current product
                if (((RetrieveProductMetadata.Response)response.MergedProduct.metadataResponse).Product.Id.equals(epContext.ProductId)) {
                    // get first entitled pricing plan
                    Integer entitledPricingPlanId = epContext.EntitledPricingPlanId;
                    // Plans are read from metaResponse, while the product id above is read from
                    // metadataResponse.
                    if (entitledPricingPlanId != null && ((RetrieveProductMetadata.Response)response.metaResponse).Product.PricingPlans != null && !((RetrieveProductMetadata.Response)response.metaResponse).Product.PricingPlans.isEmpty()) {
                        PricingPlan epMeta = null;
                        // find the match pricing plan in the meta data
                        for (PricingPlan pp : ((RetrieveProductMetadata.Response)response.metaResponse).Product.PricingPlans) {
                            if (entitledPricingPlanId.equals(pp.Id)) {
                                epMeta = pp;
                                break;
                            }
                        }
                        // if found, let's update this product's entitlement context
                        if (epMeta != null) {
                            ((RetrieveProductContext.Response)response.MergedProduct.contextResponse).ProductContext = epContext;
                            ((RetrieveProductContext.Response)response.MergedProduct.contextResponse).ProductContext.PurchasePolicies = createListPurchasePolicies(epMeta);

                            // The match is written into response.MergedProduct itself, so the
                            // returned object and the response hold the same updated context.
                            return response.MergedProduct;
                        }
                    }
                }
            }
        }
        // Without a match the product is returned exactly as fetched.
        return response.MergedProduct;
    }

    /**
     * Creates one policy for each delivery capability action, copying its Code. A policy is marked
     * Available only when that action has a non-empty DeliveryCapabilities list. With no actions
     * it returns null, which later makes updatePolicyMetadataUI hide the expiry date.
     */
    private List<PurchasedProductPolicy> createListPurchasePolicies(PricingPlan epMeta) {
        List<PurchasedProductPolicy> list = null;
        if (epMeta != null && !epMeta.DeliveryCapabilityActions.isEmpty()) {
            list  = new ArrayList<>();
            for (DeliveryCapabilityAction dca : epMeta.DeliveryCapabilityActions) {
                PurchasedProductPolicy pc = new PurchasedProductPolicy();
                pc.ActionCode = dca.Code;
                pc.Available = (dca.DeliveryCapabilities != null && !dca.DeliveryCapabilities.isEmpty());
                list.add(pc);
            }
        }
        return list;
    }
}
