/*
 * Presenter for the action area of a product details screen: the watch, preview, download,
 * pause/resume, delete and like/dislike controls, plus the availability banner. It reads the
 * merged product, its entitled pricing plan and purchased policies, and an optional cached
 * download record (mDownloadInfo), and updateUI turns them into visibility calls on the view.
 * Playback and download requests pass through an optional guidance-rating and PIN check, then
 * connectivity checks, then rental or free-space confirmation, before reaching the player helpers
 * or DownloaderService. Download status broadcasts arrive through onStatusUpdate, refresh the
 * cached record and rebuild the download controls, so mDownloadInfo is the state most paths read
 * and replace.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.GuidanceRatingValidator;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.models.GlobalEventManager;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.interfaces.IProductDetailsBaseView;
import app.tordavia.shared.interfaces.IReportPlayerProgress;
import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.models.CDPlayMediaHelper;
import app.tordavia.shared.player.Constants;
import app.tordavia.shared.service.DownloaderService;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.util.MantleResources;
import app.tordavia.shared.util.RentalHelper;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.TordaViaException;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.playback.SideloadedCaptions;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.PlayerHelper;
import com.cd.sdk.lib.playback.StreamingSideloadedCaptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.DeviceInfo;
import sdk.tordavia.common.JsonConverter;
import sdk.tordavia.common.URIHelper;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.common.utilities.StringUtility;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.drmdownload.downloadsources.DownloadHelper;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMediaMetadata;
import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.message.UpdateProductRating;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.DeliveryCapability;
import sdk.tordavia.webservice.models.DeliveryCapabilityAction;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.Media;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricingPlan;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Implements the download status listener so the host presenter can forward download broadcasts
 * here, and player progress reporting so the latest playback position lands on the cached download
 * record.
 */
public class ProductDetailsActionsPresenter extends ProductDetailsBasePresenter<ProductDetailsActionsPresenter.IProductDetailsActionsView>
		implements ProductDetailsHostPresenter.IDownloadStatusListener, IReportPlayerProgress {
	
	public static String LOG_TAG = CDLog.makeLogTag(ProductDetailsActionsPresenter.class.getSimpleName());
	
	protected boolean canBeAdded;
	/**
	 * Peer rating sent to the server: 0 for none, 1 for dislike, 5 for like. It is seeded from the
	 * product context in updateLikeRatingUI and toggled by productLiked and productDisliked.
	 */
	private int mCurrentRating;
	/**
	 * Set in onPause. onResume uses it to decide whether the stored download record has to be
	 * reloaded before the UI is refreshed, and the reload callbacks clear it again.
	 */
	private boolean mPaused;
	/**
	 * Set through setFullExternal. When true, updateUI first forces the actions container visible
	 * and hides availability, and the entitlement rules that follow may still hide the container
	 * again.
	 */
	private boolean mFullExternal;
	/**
	 * Records the request type of the last initializePreviewOrPlayback call; getIsPreview returns
	 * it.
	 */
	private boolean isPreviewStream;
    /**
     * Media metadata for the download content item. It supplies the file size for the free-space
     * check and the sideloaded caption list. It stays null when the fetch fails, when the response
     * has no media, or when the delivery capability has no content item id.
     */
    private Media mMediaMetadata;

	/**
	 * Copied from the merged product in the constructor. Most methods dereference it without a
	 * null check, so they require a product that has an entitled pricing plan.
	 */
	private PricingPlan mEntitledPricingPlan;
	/**
	 * Cached download record for this product, or null when there is none. It is replaced by store
	 * reloads and by beginDownload, updated by status broadcasts, and set to null after a
	 * successful delete or after an error that leaves nothing loaded.
	 */
	private DownloadedInfo mDownloadInfo;
	private RentalHelper mRentalHelper;
	private MergedProduct mMergedProduct;
    /**
     * Set only in onCreate, so the rating and PIN validation paths need onCreate to have run
     * first.
     */
    private GuidanceRatingValidator mGuidanceRatingValidationHelper;
    private GuidanceRatingHelper mGuidanceRatingHelper;
    /**
     * Rating key of the form CategoryName-Name, e.g. category "A" and name "B" give "A-B". It is
     * empty when the product has no thumbnail for the user's guidance rating categories, and it is
     * the key added to the validated, age-verified and restricted lists.
     */
    private String mProductRating;
    private GuidanceRatingThumbnail mGuidanceRatingThumbnail;

	/**
	 * Device type from the application settings, compared with the phone enum value to choose the
	 * phone or tablet HD check.
	 */
	private int mDeviceType;

	/**
	 * Collects the state the other methods read. With a null merged product the plan, thumbnail
	 * and rating key stay null.
	 */
	public ProductDetailsActionsPresenter(DownloadedInfo downloadInfo, MergedProduct mergedProduct,
			IProductDetailsActionsView view) {
		super(view);		
		mDownloadInfo = downloadInfo;	
		mMergedProduct = mergedProduct;
        if (mMergedProduct != null) {
            mEntitledPricingPlan = mMergedProduct.getEntitledPricingPlan();
            // The thumbnail is looked up with the guidance rating category list from the current
            // user's auth info, so the resulting key depends on those categories.
            mGuidanceRatingThumbnail = mMergedProduct.metadataResponse.Product
                    .getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo()
                            .getGuidanceRatingCategories());
            mProductRating = (mGuidanceRatingThumbnail != null) ?
                    mGuidanceRatingThumbnail.CategoryName + "-" + mGuidanceRatingThumbnail.Name : "";
        }
        mRentalHelper = new RentalHelper();
		mDeviceType = _view.getApplicationSettings().getDeviceType();
        mGuidanceRatingHelper = GuidanceRatingHelper.getInstance(_view.getContext());
    }

    /**
     * Only the PIN dialog request code is handled. Whatever its result, the download and watch
     * buttons that were made unclickable during rating validation become clickable again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.PIN_DIALOGFRAGMENT_REQUESTCODE) {
            enableMediaAccessButtons(true);
        }
    }

	/**
	 * Chooses the availability banner from the entitled plan's window relative to now. A future
	 * start hides the action buttons and shows either coming soon or the start date; a past end
	 * hides them and shows the end date as expired; any other case hides the banner.
	 */
	public void updateAvailabilityOffering() {
		// Without an entitled plan the dates below stay null, so the final branch hides the banner
		// as well.
		if (!mMergedProduct.doesEntitledPricingPlanExist()) {
			_view.hideAvailability();
		}
		String availStrDateTxt = "";
		boolean expired = false;

		final PricingPlan productEntitlement = mMergedProduct.getEntitledPricingPlan();
		Date availDate = null;
		Date expiredDate = null;
		boolean comingSoon = false;

		if (productEntitlement != null) {
			availDate = productEntitlement.AvailabilityStart;
			expiredDate = productEntitlement.AvailabilityEnd;
			comingSoon = productEntitlement.ComingSoon;
		}
		// A single snapshot of now is used for both comparisons. Example: start tomorrow takes the
		// start branch; start and end both yesterday take the expired branch; start yesterday and
		// end next week hide the banner.
		Date now = new Date(System.currentTimeMillis());
		if (availDate != null && availDate.after(now)) {
			CDLog.getLogger().log(Level.FINE, "Displaying the availability start date.");
			_view.showActionsContainer(View.GONE);

			// ComingSoon replaces the concrete start date with the coming soon string; the actions
			// stay hidden either way.
			if (comingSoon) {

				CDLog.getLogger()
						.log(Level.FINE,
								"Displaying Coming Soon text for availability, since \"Suppress Availability Date\" seems to be turned on.");
				availStrDateTxt = _view.getViewActivity().getString(R.string.coming_soon);
				_view.showAvailability(expired, availStrDateTxt);
			} else {
				availStrDateTxt = Utils.getDate(_view.getContext(), availDate);
				_view.showAvailability(expired, availStrDateTxt);
			}
		} else if( expiredDate != null && expiredDate.before(now)) {
			// Displays expired date.
			_view.showActionsContainer(View.GONE);
			expired = true;
			availStrDateTxt = Utils.getDate(_view.getContext(), expiredDate);
			_view.showAvailability(expired, availStrDateTxt);
			CDLog.getLogger().log(Level.FINE, "Displaying the expiration date or availability end date.");
		} else {
			_view.hideAvailability();
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		// mGuidanceRatingValidationHelper is set only here, so onCreate must run before any
		// playback or download request that needs rating validation.
		mRentalHelper.attachResources(_view.getContext().getResources());
        mGuidanceRatingValidationHelper = GuidanceRatingValidator.getInstance();
    }

	@Override
	public void onPause() {
		mPaused = true;
	}

	@Override
	public void onResume() {
		// After a pause with a known download the record may have changed while the screen was
		// away, so it is reloaded and the UI is refreshed in the callback. Otherwise the pause
		// flag is cleared and the UI is refreshed at once.
		if (mDownloadInfo != null && mPaused) {
			updateDownloadedInfo();
		} else {
			mPaused = false;
			updateUI();
		}
	}

	/**
	 * Fetches the stored download for the cached product id asynchronously. Both callbacks end the
	 * same way: they hide processing, clear mPaused and call updateUI, so the screen is refreshed
	 * on success and on error.
	 */
	private void updateDownloadedInfo() {
		RetrieveDownloadedInfoByProductRequest request = new RetrieveDownloadedInfoByProductRequest(_view.getContext());
		request.ProductId = mDownloadInfo.ProductId;
		PresenterProductStoreClientDelegate<DownloadedInfo> delegate = new PresenterProductStoreClientDelegate<DownloadedInfo>(
				_view) {
			@Override
			public void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				super.OnRequestSuccessful(response);
				// The first returned record replaces the cache. When the store returns none, the
				// old cached record is kept rather than cleared.
				if (response.itemList != null && !response.itemList.isEmpty()) {
					CDLog.getLogger()
							.log(Level.FINE, "Found the downloaded info record for product: " + request.ProductId);
					mDownloadInfo = response.itemList.get(0);
				} else {
					CDLog.getLogger().log(Level.FINE, "No downloaded info record found for product: " + request.ProductId);	
				}

				_view.showProcessing(false);
				mPaused = false;
				updateUI();
			}

			@Override
			public void OnRequestError(ProductStoreException error) {
				super.OnRequestError(error);
				CDLog.getLogger().log(Level.SEVERE, "Problem finding the download due to: ", error);
				_view.showProcessing(false);
				mPaused = false;
				updateUI();
			}
		};
		// Processing is shown before the async request so the hide in either callback pairs with
		// it.
		_view.showProcessing(true);
		ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
		psClient.RetrieveDownloadByProductAsync(request, delegate);
	}

	/**
	 * Get the purchased product policy based on the given action code.
	 * First look for the action code policy, If not found or not a rental policy then look for policy with null ActionCode
	 * That means for download given null ActionCode policy but for streaming you need to find Action code as STREAM, if not found look for null ActionCode
	 */
	public PurchasedProductPolicy getPolicies(Integer actionCode) {
		// Example: a rental policy found for the given action code is returned as is; a non-rental
		// policy or none falls back to the policy with a null action code, which may itself be
		// null. Without a merged product the result is null.
		PurchasedProductPolicy policy = null;
		// need to get Policy
		if (mMergedProduct != null) {
			policy = mMergedProduct.locatePurchasedProductPolicy(actionCode);
			if (policy == null || !policy.isRentalPolicy()) {
				policy = mMergedProduct.locatePurchasedProductPolicy(null);
			}
		}
		return policy;
	}
	/**
	 * Builds the rental notice shown before playback or download; empty when there is nothing to tell.
	 */
	public String buildDialogRentalMessage(PurchasedProductPolicy purchasedProductPolicy, boolean isPlayback) {

		// Text is built only for playback. With isPlayback false, as handleDownloadFileSize
		// passes, the result is the empty string.
		String message = "";
		// A stored download (dbId set) that has never been played and carries post-initial
		// playback hours gets the max-hours notice with those hours.
		if (isPlayback && mDownloadInfo != null  && mDownloadInfo.dbId != null) {
			if (mDownloadInfo.LicensePostInitialPlaybackHours != null && mDownloadInfo.FirstPlayDate == null) {
				message += String.format(_view.getContext().getResources().getString(R.string.dialog_msg_max_hours_post_initial_access), mDownloadInfo.LicensePostInitialPlaybackHours);
			}
		} else if (isPlayback && mDownloadInfo == null && mMergedProduct != null && purchasedProductPolicy != null && purchasedProductPolicy.isRentalPolicy()) {
				// For a streaming rental the checks run in order and only the first match adds
				// text: first-play expiration days converted to hours, e.g. 2 days give 48;
				// otherwise remaining access requests when above zero; otherwise, before first
				// access, the max hours of the delivery capability action that matches the
				// policy's action code.
				if (mEntitledPricingPlan.LicenseFirstPlayExpirationDays != null && purchasedProductPolicy.FirstAccessDate == null) {
					message += String.format(_view.getContext().getResources().getString(R.string.dialog_msg_max_hours_post_initial_access), mEntitledPricingPlan.LicenseFirstPlayExpirationDays*24);
				} else if (purchasedProductPolicy.AccessRequestsRemaining != null && purchasedProductPolicy.AccessRequestsRemaining > 0) {
					message += String.format(_view.getContext().getResources().getString(R.string.dialog_msg_access_requests_post_purchased), purchasedProductPolicy.AccessRequestsRemaining);
				}  else if (purchasedProductPolicy.FirstAccessDate == null && mEntitledPricingPlan.DeliveryCapabilityActions != null && !mEntitledPricingPlan.DeliveryCapabilityActions.isEmpty()) {
					DeliveryCapabilityAction temp = null;
					// A null action code selects the plan's all-actions entry; the stream and
					// download codes select their own entries.
					if(purchasedProductPolicy.ActionCode == null) {
						temp = mEntitledPricingPlan.getAllDeliveryCapabilityAction();
					} else if (purchasedProductPolicy.ActionCode.equals(DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue())) {
						temp = mEntitledPricingPlan.getStreamingDeliveryCapabilityAction();
					} else if (purchasedProductPolicy.ActionCode.equals(DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue())){
						temp = mEntitledPricingPlan.getDownloadDeliveryCapabilityAction();
					}
					
					if (temp.MaxHoursPostInitialAccess != null) {
						message += String.format(_view.getContext().getResources().getString(R.string.dialog_msg_max_hours_post_initial_access), temp.MaxHoursPostInitialAccess);
					}
				}
		}
		return message;
	}

	/**
	 * Entry point for both preview and full playback. A required PIN on an unregistered device
	 * shows the login message. A required PIN with no download record runs rating and PIN
	 * validation, whose success marks the rating validated and then continues. Every other case
	 * continues directly.
	 */
	public void initializePreviewOrPlayback(boolean isPreview) {
		this.isPreviewStream = isPreview;
		boolean pinValidationRequired = isPinValidationRequired();
		boolean deviceAuthenticated = false;
		try{
		// An exception while reading the registration leaves deviceAuthenticated false, so a
		// product that needs a PIN then shows the login message.
		deviceAuthenticated = UserDeviceAuthInfo.getInstance(_view.getContext()).isDeviceRegistered(); }
		catch( TordaViaException ex)
		{
			CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", ex );
		}

		if ( pinValidationRequired && !deviceAuthenticated ) {
			CDLog.getLogger().log(Level.FINE,"User must be signed in to perform age verification.");
			_view.showLoginRequiredMessage();
		} else if ( pinValidationRequired && mDownloadInfo == null) {
			final PostPinValidationDelegate postPinValidationDelegate = new PostPinValidationDelegate() {

				@Override
				public void onCompleteSuccess() {
					mGuidanceRatingValidationHelper.addRatingToValidatedList(mProductRating);
					if(isPreview) {
						beginPreviewPlayback();
					} else {
						validPlayBack();
					}
				}

				@Override
				public void onFailure(WebServiceException error) {
					super.onFailure(error);
					CDLog.getLogger().log(Level.SEVERE, error.getMessage());
				}
				@Override
				public void onCancel() {
				}
			};
			initializePinValidationWithDelegate(postPinValidationDelegate);
			_view.showProcessing(true);
        } else if (isPreview) {
			beginPreviewPlayback();
		} else {
			validPlayBack();
		}

    }

    /**
     * Checks whether streaming may start on the current connection: without WiFi it is only allowed
     * when the user permits streaming over data ({@link UserPreferences#canStreamOverData()}).
     * Otherwise the no-WiFi message is shown.
     *
     * @param isPreviewStream true when a preview is requested, false for regular playback
     * @return true or false based on device connectivity and user preference
     */
    public boolean isConnectionValidPerUserPreferences(boolean isPreviewStream) {
        // The only false case is having no WiFi while the preferences forbid streaming over data;
        // having no network at all is not tested here.
        boolean validPreviewPlaybackConnection = true;
        if (!DataConnectionManager.hasWiFiConnection(_view.getContext()) &&
                !UserPreferences.getInstance(_view.getContext().getApplicationContext()).canStreamOverData()) {
            _view.showNoWifiConnectionForStreamingMessage(isPreviewStream);
            validPreviewPlaybackConnection = false;
        }
        return validPreviewPlaybackConnection;
    }

    /**
     * Re-resolves the rating thumbnail just before starting, so the formatted rating passed to the
     * player matches the current categories. Any exception while starting the preview restarts the
     * application.
     */
    public void beginPreviewPlayback() {
        if(isConnectionValidPerUserPreferences(true)) {
            mGuidanceRatingThumbnail = mMergedProduct.metadataResponse.Product
                    .getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo()
                            .getGuidanceRatingCategories());
            try {
                CDPlayMediaHelper request = CDPlayMediaHelper.getInstance();
                // Arguments in order: product id, product metadata name, formatted guidance
                // rating, product name and thumbnail URL.
                request.startPreviewPlayback(mMergedProduct.metadataResponse.Product.Id,
                        mMergedProduct.getProductMetadata().Name,
                        mGuidanceRatingHelper.formatGuidanceRating(mGuidanceRatingThumbnail),
                        mMergedProduct.metadataResponse.Product.Name,
                        mMergedProduct.metadataResponse.Product.ThumbnailUrl);
            } catch (Exception e) {
                CDLog.getLogger().log(Level.SEVERE, "Error starting the player, app will restart to try to resolve issue",
                        e);
                CDApplication.getCDApplication().restartApplication(_view.getContext());
            }
        }
    }

	/**
	 * Same gate as the full-playback branch of initializePreviewOrPlayback, without the device
	 * registration check. PIN validation runs only when there is no download record and the rating
	 * requires it.
	 */
	public void initializePlayback() {
		if (mDownloadInfo == null && isPinValidationRequired()) {
			final PostPinValidationDelegate postPinValidationDelegate = new PostPinValidationDelegate() {

				@Override
				public void onCompleteSuccess() {
					mGuidanceRatingValidationHelper.addRatingToValidatedList(mProductRating);
					validPlayBack();
				}

				@Override
				public void onFailure(WebServiceException error) {
					super.onFailure(error);
					CDLog.getLogger().log(Level.SEVERE, error.getMessage());
				}
				@Override
				public void onCancel() {
				}
			};
			initializePinValidationWithDelegate(postPinValidationDelegate);
			_view.showProcessing(true);
		} else {
			validPlayBack();
		}
	}

	/**
	 * A non-empty rental notice opens the confirmation dialog and stops here; an empty notice
	 * starts playback through initializePlayback(false).
	 */
	private void validPlayBack() {
		String message = "";
		// With a download record and a connected Chromecast neither branch runs, so the message
		// stays empty and playback starts at once without a notice.
		if (mDownloadInfo != null && CDChromecastMediaHelper.isChromecastConnected() == false)	{
			message = buildDialogRentalMessage(null, true);
		} else if ((mDownloadInfo == null))	{
			// Streaming looks up the STREAMING action policy, with the null-action-code fallback
			// of getPolicies.
			PurchasedProductPolicy streamPurchasedProductPolicy = getPolicies(Enums.DeliveryCapabilityActionType.STREAMING.getValue());
			message = buildDialogRentalMessage(streamPurchasedProductPolicy, true);
		}
		if(!message.isEmpty())	{
			_view.showRentalConfirmationDialog(message);
			return;
		} else {
			initializePlayback(false);
		}
    }

    /**
     * A stored download plays locally and refreshes the policy display. Otherwise streaming needs
     * a network and an allowed connection, and then either the HD notice is shown or streaming
     * starts.
     */
    public void initializePlayback(boolean isRental) {
        if (mDownloadInfo != null && mDownloadInfo.dbId != null) {
            initializeDownloadPlayback();
            _view.updateMetadataPolicies(mDownloadInfo);
		} else if (!DataConnectionManager.isNetworkAvailable(_view.getContext())) {
			_view.showNoInternetConnectionMessageForStreaming();
        } else {
            if (isConnectionValidPerUserPreferences(false)) {
                CDApplication application = CDApplication.getCDApplication();
                // Example: on a phone with TurnOffHD true and canDownloadHDOnPhone true,
                // showHDMessage(false) is called instead of starting. With TurnOffHD false, or a
                // plan without HD for this device type, streaming starts directly.
                if (application.getInstance().getTurnOffHD()
                        && ((mDeviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue())
                        ? mEntitledPricingPlan.canDownloadHDOnPhone()
                        : mEntitledPricingPlan.canDownloadHDOnTablet())) {
                    _view.showHDMessage(false);
                } else {
					startStreamingPlaybackWithoutHDMsg();
                }
            }
        }
	}

	/**
	 * Keeps the parent's policy handling and then refreshes the view's policy display with the
	 * current download record, which may be null.
	 */
	@Override
	protected void updateEntitlementPolicies( final List< PurchasedProductPolicy > policies ) {
		super.updateEntitlementPolicies( policies );
		_view.updateMetadataPolicies(mDownloadInfo );
	}

	/**
	 * Order of checks: network present, then WiFi or data downloads allowed by the user, then
	 * optional rating and PIN validation, then validDownloadIntialization. Unlike playback, the
	 * PIN check here applies whether or not a download record exists, and device registration is
	 * not checked.
	 */
	public void initializeDownload() {
		if( ! DataConnectionManager.isNetworkAvailable( _view.getContext() ) ) {
			_view.showNoInternetConnectionMessage(false);
		} else {
			CDLog.getLogger()
					.log(Level.FINE, "bit rate from application settings in product details :" + _view.getApplicationSettings().getmanifestDownloadMaxBitRate()  );
			if ((DataConnectionManager.hasWiFiConnection(_view.getContext()))
					|| (UserPreferences.getInstance(_view.getContext().getApplicationContext()).canDownloadOverData())) {
				CDLog.getLogger().log(Level.FINE,"pinvalidation" + isPinValidationRequired());
				if (isPinValidationRequired()) {
					final PostPinValidationDelegate postPinValidationDelegate = new PostPinValidationDelegate() {
						@Override
						public void onCompleteSuccess() {
							// In this callback the download setup starts before the rating is
							// added to the validated list.
							validDownloadIntialization();
							mGuidanceRatingValidationHelper.addRatingToValidatedList(mProductRating);
						}

						@Override
						public void onFailure(WebServiceException error) {
							super.onFailure(error);
							CDLog.getLogger().log(Level.SEVERE, error.getMessage());
						}
						@Override
						public void onCancel() {
						}
					};
					initializePinValidationWithDelegate(postPinValidationDelegate);
				} else {
					validDownloadIntialization();
				}
			} else {
				_view.showNoWifiConnectionForDownloadMessage(false);
			}
		}
	}

	/**
	 * Two-stage check handed to the validator: the cache delegate handles a cached result and the
	 * second delegate handles full verification. Either success hides the rating step and asks the
	 * view for PIN entry with the given post-PIN delegate. The buttons stay unclickable until a
	 * failure re-enables them or the PIN dialog result arrives in onActivityResult.
	 */
	private void initializePinValidationWithDelegate(final PostPinValidationDelegate postPinValidationDelegate) {
		final RatingValidationDelegate postRatingValidationDelegate = new RatingValidationDelegate() {
			@Override
			public void onCompleteSuccess() {
				super.onCompleteSuccess();
				CDLog.getLogger().log(Level.FINE, "Rating validated");
				// A successful full verification records the rating in the age-verified list
				// before PIN entry is requested.
				mGuidanceRatingValidationHelper.addRatingToAgeVerifiedRatingsList(mProductRating);
				_view.showProcessing(ProcessingStep.ValidatingRating, false);
				_view.doPinValidation(postPinValidationDelegate);
			}

			@Override
			public void onFailure(WebServiceException error) {
				super.onFailure(error);
				_view.showProcessing(ProcessingStep.ValidatingRating, false);
				enableMediaAccessButtons(true);
				CDLog.getLogger().log(Level.SEVERE, "Rating validation problem: " + error.getMessage());
				// Fault code 40002 shows the access-denied texts and 40000 the age-not-verified
				// texts; other codes show no dialog. After either branch the rating is added to
				// the restricted map together with the error.
				if (error.faultCode.equals(40002)) {
					_view.showValidateRatingError(R.string.CDVerificationErrorAccessDeniedTitle, R.string.CDVerificationErrorAccessDeniedMessage);
				} else if (error.faultCode.equals(40000)) {
					_view.showValidateRatingError(R.string.CDVerificationErrorAgeNotVerifiedTitle, R.string.CDVerificationErrorAgeNotVerifiedMessage);
				}
				mGuidanceRatingValidationHelper.addRatingToRestrictedMap(mProductRating, error);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				_view.showProcessing(ProcessingStep.ValidatingRating, false);
				enableMediaAccessButtons(true);
			}
		};

		final RatingValidationDelegate checkCachedRatingValidationDelegate = new RatingValidationDelegate() {
			@Override
			public void onCompleteSuccess() {
				super.onCompleteSuccess();
				CDLog.getLogger().log(Level.FINE, "Rating validated from cache");
				_view.showProcessing(ProcessingStep.ValidatingRating, false);
				_view.doPinValidation(postPinValidationDelegate);
			}

			@Override
			public void onFailure(WebServiceException error) {
				//Do not show error case as its a validation from cache case
				CDLog.getLogger().log(Level.FINE, error != null ? error.toString() : "Rating could not be validated from cache");
			}

			@Override
			public void onFailure() {
				super.onFailure();
				_view.showProcessing(ProcessingStep.ValidatingRating, false);
				enableMediaAccessButtons(true);
			}
		};

		// The step indicator goes on and both buttons become unclickable before the check starts,
		// so neither button can be tapped while validation runs.
		_view.showProcessing(ProcessingStep.ValidatingRating, true);
		enableMediaAccessButtons(false);
		mGuidanceRatingValidationHelper.isRatingValid(_view, mProductRating, checkCachedRatingValidationDelegate, postRatingValidationDelegate);
	}

	private void enableMediaAccessButtons(boolean enabled) {
		_view.setDownloadBtnClickableStatus(enabled);
		_view.setWatchNowBtnClickableStatus(enabled);
	}

    /**
     * Also refreshes mGuidanceRatingThumbnail as a side effect. Returns null when the metadata
     * response or its product is missing.
     */
    public String getGuidanceRating() {
        String guidanceRating = null;
        if (mMergedProduct.metadataResponse != null && mMergedProduct.metadataResponse.Product != null) {
            mGuidanceRatingThumbnail = mMergedProduct.metadataResponse.Product
                    .getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo().getGuidanceRatingCategories());
            guidanceRating = mGuidanceRatingHelper.formatGuidanceRating(mGuidanceRatingThumbnail);
        }
        return  guidanceRating;
    }
	/**
	 * Has side effects: with a non-blank Mantle domain the initializer runs on every call, and the
	 * cached thumbnail is refreshed. A PIN is required only when a rating validator exists and the
	 * thumbnail's numeric Code appears, as a string, in the configured PIN rating list. Example:
	 * Code 7 with list ["7","9"] gives true; a null Code or a null list gives false.
	 */
	public boolean isPinValidationRequired() {

		String mantleDomainUrl = ApplicationSettings.getInstance().getMantleDomain();
		if (mantleDomainUrl != null && !mantleDomainUrl.trim().isEmpty()) {
			CDApplication.getCDApplication().runMantleAppInitializer(mantleDomainUrl);
		}

		// If a Mantle rating validator is available, allow age verification
		if (MantleResources.RatingValidator != null && mMergedProduct.metadataResponse != null
				&& mMergedProduct.metadataResponse.Product != null) {
            mGuidanceRatingThumbnail = mMergedProduct.metadataResponse.Product
                    .getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo()
                            .getGuidanceRatingCategories());
            Integer guidanceratingCode = mGuidanceRatingThumbnail != null ? mGuidanceRatingThumbnail.Code : null;
			CDLog.getLogger().log(Level.FINE, "guidanceratingCode " + guidanceratingCode + " ");
            if (_view.getApplicationSettings().getPinValidationRatingList() != null && guidanceratingCode != null &&
                    _view.getApplicationSettings().getPinValidationRatingList().contains(String.valueOf(guidanceratingCode))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the download delivery capability for this device. With a content item id the media
	 * metadata is fetched first, so its file size and captions are known; otherwise the space
	 * check runs at once with the product-level size.
	 */
	private void validDownloadIntialization() {

		int deviceType = _view.getApplicationSettings().getDeviceType();
		DeliveryCapability dc = PlayerHelper.getDC(true, mEntitledPricingPlan, deviceType);
		if (dc != null && dc.ContentItemId != null) {
			requestMediaMetadata(dc.ContentItemId);
		} else {
			handleDownloadFileSize(false);
		}
	}

	/**
	 * Both outcomes hide processing and continue to handleDownloadFileSize(false), so a failed
	 * metadata request only loses the size and caption data; the download flow itself goes on.
	 */
	protected void requestMediaMetadata(final Integer contentItemId) {
		_view.showProcessing(true);
		CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
		RetrieveMediaMetadata.Request mediaMetadataRequest = RetrieveMediaMetadata.createEmptyRequest();
		mediaMetadataRequest.Id = contentItemId;

		PresenterJsonClientDelegate<RetrieveMediaMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveMediaMetadata.Response>(_view) {

			@Override
			public void handleSuccessfulResponse(RetrieveMediaMetadata.Response response) {
				_view.showProcessing(false);
				// A response without media leaves any earlier mMediaMetadata in place.
				if (response.Media != null) {
					mMediaMetadata = response.Media;
				}
				handleDownloadFileSize(false);
			}

			@Override
			public void handleUnknownError(WebServiceException error) {
				_view.showProcessing(false);
				CDLog.getLogger().log(Level.WARNING,
						"Unable to retrieve Media metadata for content: " + String.valueOf(contentItemId),
						error);
				handleDownloadFileSize(false);
			}
		};
		client.RetrieveMediaMetadata(mediaMetadataRequest, delegate);
	}

	/**
	 * Works out the expected size and the free space, then shows either the not-enough-space
	 * dialog or the download confirmation with the rental notice in front. The size comes from the
	 * media metadata text when present, else from the product metadata bytes. Free space is read
	 * from the external movies folder when settings, mount state and user preference all allow it,
	 * otherwise from the internal files folder; with isCff true that case shows the
	 * unmounted-drive message and stops.
	 */
	public void handleDownloadFileSize(boolean isCff) {
		Long downFileSize = null;
		String extStorageState = Environment.getExternalStorageState();

		if (mMediaMetadata != null && mMediaMetadata.FileSize != null) {
			try {
				// An unparsable FileSize leaves the size null. Because the else-if below is then
				// skipped, the product-level size is not used and the confirmation with the
				// generic size text follows.
				downFileSize = Long.parseLong(mMediaMetadata.FileSize);
			} catch (NumberFormatException e) {
				/*
				 * No handling required if the configured file size is invalid.
				 */
				CDLog.getLogger().log(Level.FINE, "Unable to parse the configured file size: " + mMediaMetadata.FileSize,
						e);
			}
		} else if (mMergedProduct != null && mMergedProduct.getProductMetadata() != null) {
			downFileSize = mMergedProduct.getProductMetadata().getFileSizeInBytes();
		}

		long freeSpaceInBytes;
		String message;
		/* Check available free space */
		if ((_view.getApplicationSettings().canUseExternalStorage())
				&& (Environment.MEDIA_MOUNTED.equals(extStorageState))
				&& (UserPreferences.getInstance(_view.getContext()).getCanDownloadToExternalStorage())) {
			StatFs stats = new StatFs(_view.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath());
			// Free bytes are block size times available blocks, with both cast to long before
			// multiplying. Example: 4096 × 1,000,000 = 4,096,000,000, which is above the int
			// range.
			freeSpaceInBytes = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}else {
			if (isCff) {

				message = _view.getContext().getString(R.string.download_confirmation_msg_ext_device_not_mounted);
				_view.showDownloadUnmountExtDrive(message);
				return;
			} else {
				StatFs stat = new StatFs(_view.getContext().getFilesDir().getPath());
				freeSpaceInBytes = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			}
		}

		String strFreeSpaceInBytes = StringUtility.readableFileSize(freeSpaceInBytes);
		CDLog.getLogger().log(Level.FINE,"Available space ext dir: " + StringUtility.readableFileSize(freeSpaceInBytes));

		// Check if download has enough space to continue
		PurchasedProductPolicy purchasedProductPolicy = mMergedProduct.locatePurchasedProductPolicy(Enums.DeliveryCapabilityActionType.DOWNLOAD.getValue());
		String message_rental = buildDialogRentalMessage(purchasedProductPolicy, false);

		if (downFileSize != null) {
			String strDownloadFileSize = StringUtility.readableFileSize(downFileSize);
			CDLog.getLogger().log(Level.FINE,"Download file size: " + StringUtility.readableFileSize(downFileSize));

			// Example: 2 GB free and a 3 GB download show the free-space dialog, which gets the
			// product name twice, the size and the free space; with 5 GB free the confirmation is
			// shown instead.
			if (freeSpaceInBytes < downFileSize) {

				message = String.format(_view.getContext().getString(R.string.download_confirmation_msg_no_space),
						mMergedProduct.metadataResponse.Product.Name,
						mMergedProduct.metadataResponse.Product.Name,
						strDownloadFileSize, strFreeSpaceInBytes);
				_view.showDownloadFreeSpaceDialog(message);
			} else {
				message = String.format(_view.getContext().getString(R.string.download_confirmation_msg_ready),
						mMergedProduct.metadataResponse.Product.Name,
						strDownloadFileSize, strFreeSpaceInBytes);
				message = message_rental + message;
				_view.showDownloadConfirmation(message, isCff);
			}
		} else {
			// With no known size the placeholder string fills the size slot of the ready message.
			message = String.format(_view.getContext().getString(R.string.download_confirmation_msg_ready),
					mMergedProduct.metadataResponse.Product.Name,
					_view.getContext().getString(R.string.download_confirmation_space), strFreeSpaceInBytes);
			message = message_rental + message;
			_view.showDownloadConfirmation(message, isCff);
		}
	}

	/**
	 * Reloads the record first so the pause or resume decision uses the status held by the store
	 * rather than the cached copy. A store error still goes on with the cached record. Without a
	 * cached record nothing happens.
	 */
	public void initializePauseResume() {
		if (mDownloadInfo != null) {
			_view.showProcessing(true);
			RetrieveDownloadedInfoByProductRequest request = new RetrieveDownloadedInfoByProductRequest(
					_view.getContext());
			request.ProductId = mDownloadInfo.ProductId;
			PresenterProductStoreClientDelegate<DownloadedInfo> delegate = new PresenterProductStoreClientDelegate<DownloadedInfo>(
					_view) {
				@Override
				public void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
					super.OnRequestSuccessful(response);
					if (response.itemList != null && !response.itemList.isEmpty()) {
						CDLog.getLogger()
								.log(Level.FINE, "Found the downloaded info record for product: " + request.ProductId);
						mDownloadInfo = response.itemList.get(0);
					} else {
						CDLog.getLogger()
								.log(Level.FINE, "No downloaded info record found for product: " + request.ProductId);
					}
					_view.showProcessing(false);
					sendPauseResumeDownloadAction();
				}

				@Override
				public void OnRequestError(ProductStoreException error) {
					super.OnRequestError(error);
					CDLog.getLogger().log(Level.SEVERE, "Problem finding the download due to: ", error);
					_view.showProcessing(false);
					sendPauseResumeDownloadAction();
				}
			};
			ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
			psClient.RetrieveDownloadByProductAsync(request, delegate);
		}
	}

	/**
	 * Suspended, paused and not-loaded downloads resume, or start when no dbId exists yet, after
	 * the network and WiFi-or-data checks. Started or downloading ones are paused. Other statuses
	 * send nothing. A cached record is required.
	 */
	public void sendPauseResumeDownloadAction() {
		switch (mDownloadInfo.DownloadStatus) {
		case CDDLStatusDownloadSuspended:
		case CDDLStatusDownloadPaused:
		case CDDLStatusNotLoaded:
			if (!DataConnectionManager.isNetworkAvailable(_view.getContext())) {
				_view.showNoInternetConnectionMessage(true);
			} else if (!DataConnectionManager.hasWiFiConnection(_view.getContext())
					&& !UserPreferences.getInstance(_view.getContext().getApplicationContext()).canDownloadOverData()) {
				_view.showNoWifiConnectionForDownloadMessage(true);
			} else if (mDownloadInfo.dbId != null) {
				sendDownloadAction(Enums.DownloadAction.RESUME, mDownloadInfo);
			} else {
				sendDownloadAction(Enums.DownloadAction.DOWNLOAD, mDownloadInfo);
			}
			break;
		case CDDLStatusDownloadStarted:
		case CDDLStatusDownloading:
			sendDownloadAction(Enums.DownloadAction.PAUSE, mDownloadInfo);
			break;
		}
	}

	/**
	 * With confirm true the view only shows the confirmation; with false the delete action is sent
	 * for the cached record at once.
	 */
	public void initializeDeleteDownload(boolean confirm) {
		if (confirm) {
			_view.showDeleteFileConfirmation();
		} else {
			sendDownloadAction(Enums.DownloadAction.DELETE, mDownloadInfo);
		}
	}

	/**
	 * Sets the action area from the entitlement. Not entitled or expired with no download record
	 * hides everything. Otherwise, unless the entitlement is external UV without cross-fill and
	 * without a UV client implementer, all control groups and the availability banner are
	 * refreshed; that excluded case leaves visibility unchanged.
	 */
	private void updateUI() {
		if (mFullExternal) {
			_view.showActionsContainer(View.VISIBLE);
			_view.hideAvailability();
		}

		if (mMergedProduct != null) {
			// if not entitled or expired, and nothing is downloaded, show no buttons
			if ((!((RetrieveProductContext.Response) mMergedProduct.contextResponse).ProductContext.isEntitled()
					|| mRentalHelper.isExpired(mMergedProduct, mDownloadInfo)) && mDownloadInfo == null) {
				_view.showActionsContainer(View.GONE);
				_view.hideAvailability();
			}
			// if UV external AND entitlement is not cross-fill and itemizable,
			// show no buttons
			else if (!((RetrieveProductContext.Response) mMergedProduct.contextResponse).ProductContext.isUltravioletExternalEntitlement()
					|| (isCrossfillUV() || _view.getApplicationSettings().isUVClientImplementer())) {
				_view.showActionsContainer(View.VISIBLE);
				updateLikeRatingUI();				
				// Order matters because later calls win: the download controls can hide or re-show
				// the play button chosen here, and updateAvailabilityOffering, run last, can hide
				// the whole actions container.
				updateStreamActionsUI();
				updateDownloadActionsUI();
				updateAvailabilityOffering();					
				

				if (mDownloadInfo != null) {
					// For active download statuses this switch only logs; nothing else happens
					// here.
					switch (mDownloadInfo.DownloadStatus) {
					case CDDLStatusDownloadStarted:
					case CDDLStatusDownloading:						
					case CDDLStatusDownloadQueued:
						CDLog.getLogger().log(Level.FINE,
								"Register DownloadStatusBroadcastReceiver on product detail initialization...");
						break;
					}
				}
			}
		}
	}

	public void initializeDownloadPlayback() {
		DownloadDbHelper mDownloadHelper = new DownloadDbHelper(_view.getContext());
		mDownloadInfo = mDownloadHelper.getDownloadInfo(mDownloadInfo.dbId);
		String pathToSend;
		// local files are sent as file:// URIs, other paths are passed along as they are
		if( URIHelper.IsLocalFile(mDownloadInfo.LocalVideoFilePath)){
			File localFile = new File(mDownloadInfo.LocalVideoFilePath);
			pathToSend = "file://"+localFile.getAbsolutePath();
		}
		else
		{
			pathToSend = mDownloadInfo.LocalVideoFilePath;
		}

		if (mDownloadInfo.FirstPlayDate == null) {
			mDownloadInfo.FirstPlayDate = new Date();
		}
		
		// Null product and pricing plan ids become 0 for the int parameters of the player call.
		int productID = mDownloadInfo.ProductId == null ? 0 : mDownloadInfo.ProductId;
		int ppId = mDownloadInfo.EntitledPricingPlanId == null ? 0 : mDownloadInfo.EntitledPricingPlanId;

		// The plan's Chromecast delivery capability code comes first, the record's stored
		// ChromecastDCId second, and 0 when neither exists.
		int pricingPlanDcCode=0;
		if(mEntitledPricingPlan != null && mEntitledPricingPlan.getChromecastDC() != null)
		{						
			pricingPlanDcCode=mEntitledPricingPlan.getChromecastDC().Code;
		}
		else if( mDownloadInfo != null && mDownloadInfo.ChromecastDCId != null)
		{	
			pricingPlanDcCode=mDownloadInfo.ChromecastDCId;
		}
			
		try{
			CDPlayMediaHelper helper = CDPlayMediaHelper.getInstance();
			helper.startDownloadPlayback(pathToSend,
					mDownloadInfo.IsContentProtected, mDownloadInfo.PlaybackProgress,
					mDownloadInfo.dbId, mDownloadInfo.ProductName, mDownloadInfo.ProductGuidanceRating,
					mDownloadInfo.ProductThumbnailUrl, pricingPlanDcCode, productID,ppId);
		} catch(Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Error starting the player, app will restart to try to resolve issue",e);
			CDApplication.getCDApplication().restartApplication(_view.getContext());
		}

	}

	/**
	 * Resolves the streaming delivery capability and its id, taking into account whether HD
	 * playback is disabled in settings; the content item id is -1 when the capability has none. It
	 * repeats the network and preference checks, raises the rental playback event and starts the
	 * stream, restarting the application if starting throws.
	 */
	public void startStreamingPlaybackWithoutHDMsg() {
		DeliveryCapability currentDC;
		currentDC = PlayerHelper.getDC(false, mEntitledPricingPlan, mDeviceType);
		Integer streamingDCId = PlayerHelper.getProperDCId(DeviceInfo.getInstance(_view.getContext().getApplicationContext()).getDeviceType(),
				mEntitledPricingPlan, currentDC.Code, false,
				 /* AllowHDStreaming*/  !ApplicationSettings.getInstance().getApplicationSettingsFeature().getDisableHDPlayback());
		int contentItemId = -1;
		if (currentDC.ContentItemId != null) {
			contentItemId = currentDC.ContentItemId;
		}

		if (!DataConnectionManager.isNetworkAvailable(_view.getContext())) {
			_view.showNoInternetConnectionMessageForStreaming();
        } else {
            if (isConnectionValidPerUserPreferences(false)) {
				// 0 is passed when the plan has no Chromecast delivery capability.
				int pricingPlanDcCode = 0;
				if (mEntitledPricingPlan != null && mEntitledPricingPlan.getChromecastDC() != null) {
					pricingPlanDcCode = mEntitledPricingPlan.getChromecastDC().Code;
				}
                // The event is raised before the start attempt, so it fires even when starting the
                // player throws.
                GlobalEventManager.getInstance().raiseEvent(Enums.ActionEvent.RENTAL_PLAYBACK_STARTED);
                try {
                    CDPlayMediaHelper helper = CDPlayMediaHelper.getInstance();
                    // The product thumbnail URL is passed in two argument slots.
                    helper.startStreamingPlayback(
                            ((RetrieveProductMetadata.Response) mMergedProduct.metadataResponse).Product.Id,
							mEntitledPricingPlan.Id ,
                            contentItemId,
                            ((RetrieveProductMetadata.Response) mMergedProduct.metadataResponse).Product.Name,
                            ((RetrieveProductMetadata.Response) mMergedProduct.metadataResponse).Product.ThumbnailUrl,
                            streamingDCId, mGuidanceRatingHelper.formatGuidanceRating(mGuidanceRatingThumbnail),
							pricingPlanDcCode, ((RetrieveProductMetadata.Response) mMergedProduct.metadataResponse).Product.ThumbnailUrl);
				} catch (Exception e) {
					CDLog.getLogger().log(Level.SEVERE, "Error starting the player, app will restart to try to resolve issue",e);
					CDApplication.getCDApplication().restartApplication(_view.getContext());
				}
			}
		}
	}

	/**
	 * Only shows the failed-download-license error; no download is attempted here.
	 */
	public void beginCFFDownload() {
		_view.showInvalidContentError(InvalidContentError.FailedToAcquireDownloadLicense);
	}

	/**
	 * Same HD rule as for streaming, but here the HD notice is shown in download mode (true)
	 * instead of beginning the download.
	 */
	public void checkHDMessagingNonCFF(){
		CDApplication application = CDApplication.getCDApplication();
 		if ((application.getInstance().getTurnOffHD()) && ((mDeviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) ? mEntitledPricingPlan.canDownloadHDOnPhone() : mEntitledPricingPlan.canDownloadHDOnTablet())) {
			_view.showHDMessage(true);
		} else {
			beginDownload();
		}
	}

	/**
	 * Picks the download delivery capability, taking the HD-disabled setting into account, and
	 * requests a content URL for it. On success it builds a fresh record from the product metadata
	 * and plan, then either acquires a DRM license when a license token came back or sends the
	 * download straight away.
	 */
	public void beginDownload() {
		int deviceType = DeviceInfo.getInstance(_view.getContext().getApplicationContext()).getDeviceType();
		final Integer downloadDCId = PlayerHelper.getDCWithAllowHdConfig(true,
				mEntitledPricingPlan, deviceType,
				/* AllowHDDownloading */ !ApplicationSettings.getInstance().getApplicationSettingsFeature().getDisableHDPlayback());
		_view.showProcessing(ProcessingStep.InitializingDownload, true);
		
		PresenterJsonClientDelegate<ViewContent.Response> delegate = new PresenterJsonClientDelegate<ViewContent.Response>(
				_view) {
			@Override
			protected void handleSuccessfulResponse(ViewContent.Response response) {

				// A different delivery capability in the response is only logged; the download
				// continues with the returned URL.
				if (!downloadDCId.equals(response.AssociatedDeliveryCapability)) {
					CDLog.getLogger().log(Level.WARNING, "Potential bad configuration!!!");
					CDLog.getLogger().log(Level.WARNING,
							"Requested DC: " + String.valueOf(downloadDCId) + ", Response: "
									+ response.AssociatedDeliveryCapability);
				}

				if (response.ContentUrl != null && !response.ContentUrl.isEmpty()) {
					// A new record replaces any cached one. It has no dbId until a queued or
					// started broadcast assigns one.
					mDownloadInfo = new DownloadedInfo();
					mDownloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusNotLoaded;

					mDownloadInfo.ContentURL = response.ContentUrl;
					mDownloadInfo.IsContentProtected = false;
					mDownloadInfo.LicenseAcquired = false;

					mDownloadInfo.ProductId = mMergedProduct.getProductMetadata().Id;
					mDownloadInfo.ProductExternalId = mMergedProduct.getProductMetadata().ExternalId;
					mDownloadInfo.ProductName = mMergedProduct.getProductMetadata().Name;
					mDownloadInfo.ProductIndexName = mMergedProduct.getProductMetadata().IndexName;
					mDownloadInfo.IsUltraviolet = mMergedProduct.getEntitledPricingPlan().Uv;
					// The HD flag is true only for the phone or the tablet HD download delivery
					// capability values.
					mDownloadInfo.IsHDQuality = 
							downloadDCId.intValue() == Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue().intValue() ||
							downloadDCId.intValue() == Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue().intValue();
					mDownloadInfo.ProductSeasonNumber = mMergedProduct.getProductMetadata().SeasonNumber;
					mDownloadInfo.ProductEpisodeNumber = mMergedProduct.getProductMetadata().EpisodeNumber;
					mDownloadInfo.ProductSeasonId = mMergedProduct.getProductMetadata().SeasonId;
					mDownloadInfo.ProductReferenceDate = mMergedProduct.getProductMetadata().ReferenceDate;
					mDownloadInfo.ProductSeriesName = mMergedProduct.getProductMetadata().SeriesName;
					mDownloadInfo.ProductSeriesId = mMergedProduct.getProductMetadata().SeriesId;
					mDownloadInfo.ProductStructureTypeCode = mMergedProduct.getProductMetadata().StructureType;
					mDownloadInfo.ProductThumbnailUrl = mMergedProduct.getProductMetadata().ThumbnailUrl;
                    mDownloadInfo.ProductGuidanceRating = getGuidanceRatingAsString(_view.getApplicationSettings()
                            .getUserAuthInfo().getGuidanceRatingCategories());
					mDownloadInfo.ProductDeliveryCapabilityId = downloadDCId;
					
					// The bit-rate cap is chosen by DownloadHelper from the capability id and the
					// SD, HD and general limits in the playback settings.
					mDownloadInfo.manifestDownloadMaxBitRate = DownloadHelper.getMaxBitRate(downloadDCId,
							ApplicationSettings.getInstance().getApplicationSettingPlayBack().getSDMaxBitrate(),
							ApplicationSettings.getInstance().getApplicationSettingPlayBack().getHDMaxBitrate(),
							ApplicationSettings.getInstance().getApplicationSettingPlayBack().getMaxBitrate());
					
					
					mDownloadInfo.EntitledPricingPlanId=mMergedProduct.getEntitledPricingPlan().Id;
					
					mDownloadInfo.ChromecastDCId =  mMergedProduct.getEntitledPricingPlan().getChromecastDC() != null 
							? mMergedProduct.getEntitledPricingPlan().getChromecastDC().Code : null;
					
					
					setDownloadLicenseExpirationInfo();
					
					// Copies the counters from the response into the matching cached policies, so
					// later button and rental-notice checks see the updated counts.
					updatePolicies(response.UpdatedPolicies);
					
					if(mMergedProduct != null && mMergedProduct.getProductMetadata() != null && mMergedProduct.getProductMetadata().Runtime != null) {
						mDownloadInfo.PlaybackDuration = mMergedProduct.getProductMetadata().Runtime;
					}
					// The target folder depends on the content URL, see getLocalVidDownloadPath.
					mDownloadInfo.LocalVideoFilePath = getLocalVidDownloadPath(mDownloadInfo.ContentURL);


					// Protected content sets IsContentProtected and goes through
					// acquireDownloadLicense, whose success starts the caption load and the
					// download; unprotected content is sent to the downloader directly.
					if (response.LicenseRequestToken != null && !response.LicenseRequestToken.isEmpty()) {
						mDownloadInfo.IsContentProtected = true;
						CDLog.getLogger()
								.log(Level.FINE, "Acquiring download license for " + mDownloadInfo.ContentURL + "...");

						acquireDownloadLicense(response.LicenseRequestToken);
					} else {
						// send over download
						CDLog.getLogger().log(Level.FINE, "Starting download for: " + mDownloadInfo.ContentURL);
						sendDownloadAction(Enums.DownloadAction.DOWNLOAD, mDownloadInfo);
					}
				} else {
					CDLog.getLogger().log(Level.FINE, "No contentUrl configured!");
					_view.showProcessing(ProcessingStep.DownloadAction, false);
				}
            }

            private void setDownloadLicenseExpirationInfo() {
                // Sets the license expiration date and, when configured, the hours allowed after first playback

                mDownloadInfo.LicenseExpirationDate = mMergedProduct.locateDownloadExpirationInfo();

                // Post-initial playback hours are set only when a license expiration date exists.
                // Example: 3 first-play days give 72 hours.
                if (mDownloadInfo.LicenseExpirationDate != null) {
                    Integer postInitialAccessDays = mMergedProduct.getEntitledPricingPlan().LicenseFirstPlayExpirationDays;
                    if (postInitialAccessDays != null) {
                        mDownloadInfo.LicensePostInitialPlaybackHours = 24 * postInitialAccessDays;
                    }
                }

            }

			// Policies are matched by action code. Updates with no cached counterpart are dropped,
			// and only the access and license counters and the access and expiration dates are
			// copied.
			private void updatePolicies(List<PurchasedProductPolicy> updatedResponse) {
				  if(updatedResponse == null || updatedResponse.isEmpty()) {
					  return;
				  }
				  for (PurchasedProductPolicy updatedPolicy : updatedResponse) {
					  PurchasedProductPolicy oldPolicy = mMergedProduct.locatePurchasedProductPolicy(updatedPolicy.ActionCode);
					  if(oldPolicy != null) {
						  oldPolicy.AccessCount = updatedPolicy.AccessCount;
						  oldPolicy.AccessRequestsRemaining = updatedPolicy.AccessRequestsRemaining;
						  oldPolicy.Available = updatedPolicy.Available;
						  oldPolicy.ExpirationDate = updatedPolicy.ExpirationDate;
						  oldPolicy.FirstAccessDate = updatedPolicy.FirstAccessDate;
						  oldPolicy.LastAccessDate = updatedPolicy.LastAccessDate;
						  oldPolicy.LicenseCount = updatedPolicy.LicenseCount;
						  oldPolicy.LicenseRequestsRemaining = updatedPolicy.LicenseRequestsRemaining;
					  }
				  }				 
			}


			@Override
			protected void handleUnknownError(WebServiceException error) {
				_view.showProcessing(ProcessingStep.InitializingDownload, false);
				// Content access violations get their own handling; every other unknown error goes
				// to the base handler.
				if (!handleContentAccessViolationError(error)) {
					super.handleUnknownError(error);
				}
			}

			@Override
			protected void handleNetworkConnectionError(WebServiceException error) {
				_view.showProcessing(ProcessingStep.InitializingDownload, false);
				super.handleNetworkConnectionError(error);
			}
		};

		// The product id, plan id and delivery capability id identify what to fetch, and
		// CONTENT_ITEM selects the content item type for the URL request.
		retrieveContentURL(((RetrieveProductMetadata.Response) mMergedProduct.metadataResponse).Product.Id,
				mEntitledPricingPlan.Id,
				downloadDCId,
				Enumerations.ViewContentTypeEnum.CONTENT_ITEM,
				delegate);
	}
	
	/**
	 * Acquires the DRM license for the cached record's content URL with the token from the content
	 * response. Success marks LicenseAcquired and moves on to caption loading and the download
	 * start, with captions from the media metadata when present. Failure shows the license error
	 * and no download starts.
	 */
	private void acquireDownloadLicense(final String licenseRequestToken) {
		_view.showProcessing(ProcessingStep.AcquiringLicense, true);
		PresenterDRMDownloadClientDelegate<AcquireLicenseResponse> delegate = new PresenterDRMDownloadClientDelegate<AcquireLicenseResponse>(
				_view) {
			@Override
			protected void handleSuccessfulResponse(AcquireLicenseResponse response) {
				CDLog.getLogger().log(Level.INFO, "Successfully acquired download license.");
				mDownloadInfo.LicenseAcquired = true;
				GetCaptionsAndStartDownload(mDownloadInfo, mMediaMetadata == null ? null : mMediaMetadata.getSideloadedCaptions(
						_view.getContext().getResources().getString(R.string.caption_generic_name_text)));
			}

			@Override
			protected void handleUnknownError(DRMDownloadException error) {
				CDLog.getLogger().log(Level.SEVERE,
						"Failed to acquire download license for " + mDownloadInfo.ContentURL + ": " + error.toString());
				_view.showProcessing(ProcessingStep.AcquiringLicense, false);
				_view.showInvalidContentError(InvalidContentError.FailedToAcquireDownloadLicense);				
			}
		};

		acquireLicense(mDownloadInfo.ContentURL,  licenseRequestToken ,0 , delegate);
	}
	
	/**
	 * Turns on the DownloadAction step, then hands the action, the record, its bit-rate cap, the
	 * data-download and external-storage preferences and the SD card path to DownloaderService. If
	 * the request is not accepted the step is hidden at once; otherwise it stays until a status
	 * callback hides it. A null record sends nothing.
	 */
	private void sendDownloadAction(Enums.DownloadAction action, DownloadedInfo info) {
		_view.showProcessing(ProcessingStep.DownloadAction, true);
		if (info != null) {
			CDLog.getLogger().log(Level.FINE, "Sending download action " + action.toString() + "for " + info.ProductName);
			if (!DownloaderService.sendDownloadActionRequest(_view.getContext(), action, info, /* bitrate from applicationsetting`s  */ info.manifestDownloadMaxBitRate,
					UserPreferences.getInstance(_view.getContext()).canDownloadOverData(), ApplicationSettings.getInstance().getSdCardPath(),UserPreferences.getInstance(_view.getContext()).getCanDownloadToExternalStorage()))
				_view.showProcessing(ProcessingStep.DownloadAction, false);
		}
	}

	/**
	 * A URL containing .uvu or .uvvu anywhere uses the Ultraviolet folder. Example:
	 * .../movie.uvvu?x=1 goes there and .../movie.mp4 goes to the regular folder.
	 */
	private String getLocalVidDownloadPath(String contentUrl) {
		return (contentUrl.contains(".uvu") || contentUrl.contains(".uvvu"))
				? _view.getLocalUltravioletVideoDownloadFolder() : _view.getLocalVideoDownloadFolder();
	}
	
	/**
	 * Runs only when the settings' rating type equals 1. Maps the stored rating to the thumbs
	 * state (5 liked, 1 disliked, null or any other value neither) and mirrors it into
	 * mCurrentRating so the toggles start from the server value.
	 */
	private void updateLikeRatingUI() {
		if( mMergedProduct != null && mMergedProduct.getProductContext() != null &&  _view.getApplicationSettings().getRatingType() == 1 ) {
		Float rating = mMergedProduct.getProductContext().Rating;
		if (rating == null) {
			mCurrentRating = 0;
			_view.updateLiked(false);
			_view.updateDisliked(false);
		} else if (rating == 5) {
			mCurrentRating = 5;
			_view.updateLiked(true);
			_view.updateDisliked(false);
		} else if (rating == 1) {
			mCurrentRating = 1;
			_view.updateLiked(false);
			_view.updateDisliked(true);
		} else {
			mCurrentRating = 0;
			_view.updateLiked(false);
			_view.updateDisliked(false);
		}
	}

	}
	
    /**
     * Decides the play button only when there is no active download. If the plan allows streaming
     * on neither phone nor tablet the button is hidden; otherwise the policy check decides.
     */
    private void updateStreamActionsUI() {
        if (mDownloadInfo == null || mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded
                || mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadDeleted) {
            if (!mEntitledPricingPlan.canStreamOnPhone() && !mEntitledPricingPlan.canStreamOnTablet()) {
                _view.showPlayButton(View.GONE, true);
            } else {
                updateStreamButtonBasedOnPolicy();
            }
        }
    }

    /**
     * Decides from the entitlement policies and availability window if the watch now button should be displayed
     */
    private void updateStreamButtonBasedOnPolicy() {
        // The button is shown first and may then be hidden by the STREAM policy, for example with
        // zero access requests left or Available false. The plan window is checked only when the
        // policy test does not hide it, and a start after now or an end before now hides the
        // button.
        if (mRentalHelper.isAnyPolicyConfigured(mMergedProduct)) {
            _view.showPlayButton(View.VISIBLE, true);
            Date cachedNow = new Date();
            Calendar expirationDate = mRentalHelper.getExpirationDateForEntitlement(mMergedProduct, mDownloadInfo);
            PurchasedProductPolicy streamPolicy = mMergedProduct
                    .locatePurchasedProductPolicy(DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue());
            if (streamPolicy != null
                    && (
                    (streamPolicy.AccessRequestsRemaining != null && streamPolicy.AccessRequestsRemaining == 0)
                            || (expirationDate != null && expirationDate.after(cachedNow))
                            || !streamPolicy.Available)) {
                _view.showPlayButton(View.GONE, true);
            } else if ((mEntitledPricingPlan.AvailabilityStart != null && mEntitledPricingPlan.AvailabilityStart.after(cachedNow))
                    || (mEntitledPricingPlan.AvailabilityEnd != null && mEntitledPricingPlan.AvailabilityEnd.before(cachedNow))) {
                _view.showPlayButton(View.GONE, true);
            }
        } else {
            _view.showPlayButton(View.GONE, true);
        }
    }

    /**
     * Decides from the settings, entitlement policies and availability window if the download button should be displayed
     */
    private void updateDownloadButtonBasedOnPolicy() {
        // The settings switch is checked first. After that, a DOWNLOAD policy with zero access
        // requests left, an entitlement expiration before now, or Available false hides the
        // button. The plan window check runs regardless of the policy result.
        if (!_view.getApplicationSettings().getAllowDownloading()) {
            _view.showDownloadButton(View.GONE);
        } else if (mRentalHelper.isAnyPolicyConfigured(mMergedProduct)) {
            _view.showDownloadButton(View.VISIBLE);
            Date cachedNow = new Date();
            Calendar expirationDate = mRentalHelper.getExpirationDateForEntitlement(mMergedProduct, mDownloadInfo);
            PurchasedProductPolicy downloadPolicy = mMergedProduct
                    .locatePurchasedProductPolicy(DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue());
            // Example: AccessRequestsRemaining 0 hides the button, while null skips that test.
            if (downloadPolicy != null
                    && ((downloadPolicy.AccessRequestsRemaining != null && downloadPolicy.AccessRequestsRemaining == 0)
                            || (expirationDate != null && expirationDate.getTime().before(cachedNow)) || !downloadPolicy.Available)) {
                _view.showDownloadButton(View.GONE);
            }

            if ((mEntitledPricingPlan.AvailabilityStart != null && mEntitledPricingPlan.AvailabilityStart.after(cachedNow))
                    || (mEntitledPricingPlan.AvailabilityEnd != null && mEntitledPricingPlan.AvailabilityEnd.before(cachedNow))) {
                _view.showDownloadButton(View.GONE);
            }
        } else {
            _view.showDownloadButton(View.GONE);
        }
    }

    /**
     * A UV entitlement with no locker item id and a product id counts as cross-fill here.
     */
    private boolean isCrossfillUV() {
        return ((RetrieveProductContext.Response)mMergedProduct.contextResponse).ProductContext.isUltravioletEntitlement()
                && ((RetrieveProductContext.Response)mMergedProduct.contextResponse).ProductContext.LockerItemId == null
                && ((RetrieveProductMetadata.Response)mMergedProduct.metadataResponse).Product.Id != null;
    }

	/**
	 * A download record that is neither deleted nor not-loaded shows the details, delete action,
	 * progress and status in place of the download button and hides the play button; per-status
	 * pause/resume and play visibility follow. Otherwise the download button follows the plan and
	 * policies and all download details are hidden.
	 */
	public void updateDownloadActionsUI() {
        if (mDownloadInfo != null
                && mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadDeleted
                && mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusNotLoaded){
			_view.showDownloadDetails(View.VISIBLE);
			_view.showDownloadButton(View.GONE);
			_view.showDownloadDeleteFileAction(View.VISIBLE);
			_view.showPlayButton(View.GONE, false);

			double downloadPercent = sdk.tordavia.common.utilities.DownloadHelper.getDownloadPercentage(mDownloadInfo.FileSizeDownloadedBytes,
					mDownloadInfo.FileSizeTotalBytes);

			// The progress bar is hidden for completed and queued downloads and shown for every
			// other status.
			_view.showDownloadProgress(mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadComplete && mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadQueued ? View.VISIBLE : View.GONE, downloadPercent);
			_view.showDownloadStatus(mDownloadInfo.DownloadStatus != null ? View.VISIBLE : View.GONE, getDownloadStatusTxt());

            switch (mDownloadInfo.DownloadStatus) {
                case CDDLStatusDownloadSuspended:
                case CDDLStatusDownloadPaused:
                case CDDLStatusNotLoaded:
                    _view.showDownloadPauseResume(View.VISIBLE, false);
                    break;
                case CDDLStatusDownloadStarted:
                case CDDLStatusDownloading:
                    _view.showDownloadPauseResume(View.VISIBLE, true);
                    break;
                case CDDLStatusDownloadQueued:
                    _view.showDownloadPauseResume(View.GONE, false);
                    break;
                case CDDLStatusDownloadComplete:
					_view.showDownloadPauseResume(View.GONE, false);
					// A completed download shows the play button unless RentalHelper reports the
					// download itself as expired.
					if (!mRentalHelper.isDownloadExpired(mDownloadInfo)) {
						_view.showPlayButton(View.VISIBLE, false);
					}
					if(mMergedProduct != null) {
						Calendar expirationDate = mRentalHelper.getExpirationDateForEntitlement(mMergedProduct, mDownloadInfo);
						if(expirationDate != null && expirationDate.after(new Date())) {
							_view.showPlayButton(View.GONE, false);
						}
					}
                    break;
                case CDDLStatusDownloadErrored:
                    _view.showDownloadPauseResume(View.VISIBLE, false);
                    break;
            }
		} else {
            // The plan must allow downloading on a phone or a tablet before the policies are
            // consulted.
            if (mMergedProduct != null
                    && (mEntitledPricingPlan.canDownloadOnPhone() || mEntitledPricingPlan.canDownloadOnTablet())) {
                updateDownloadButtonBasedOnPolicy();
            } else {
                _view.showDownloadButton(View.GONE);
            }
            _view.showDownloadPauseResume(View.GONE, false);
            _view.showDownloadStatus(View.GONE, "");
            _view.showDownloadDetails(View.GONE);
            _view.showDownloadDeleteFileAction(View.GONE);
        }
	}

	/**
	 * Routes a forwarded download status to its handler. With no cached record, or a record
	 * without a dbId yet, every message is handled, which lets the queued and started handlers
	 * assign the id.
	 */
	@Override
	public void onStatusUpdate(ProductDetailsHostPresenter.IDownloadStatusListener.DownloadStatus status,
			DownloadStatusBroadcastMessage downloadMessage) {
		if (mDownloadInfo != null && mDownloadInfo.dbId != null
				&& mDownloadInfo.dbId != downloadMessage.getDownloadedInfoId()) {
		} else {
			switch (status) {
			case COMPLETED:
				OnDownloadCompleted(downloadMessage);
				break;
			case DELETED:
				OnDownloadDeleted(downloadMessage);
				break;
			case ERRORED:
				OnDownloadErrored(downloadMessage);
				break;
			case PAUSED:
				OnDownloadPaused(downloadMessage);
				break;
			case PROGRESS_UPDATE:
				OnDownloadProgress(downloadMessage);
				break;
			case QUEUED:
				OnDownloadAddedToQueue(downloadMessage);
				break;
			case STARTED:
				OnDownloadStarted(downloadMessage);
				break;
			case SUSPENDED:
				OnDownloadSuspended(downloadMessage);
				break;
			}
		}
	}

	/**
	 * Queued and started copy the message's id onto the cached record before syncing, so the id
	 * match in updateDownloadInfoStatus then succeeds.
	 */
	public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo) {
		_view.showProcessing(ProcessingStep.Complete, false);
		if (mDownloadInfo != null) {
			mDownloadInfo.dbId = downInfo.getDownloadedInfoId();
		}
		updateDownloadInfoStatus(downInfo);
	}

	public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo) {
		_view.showProcessing(ProcessingStep.Complete, false);
		if (mDownloadInfo != null) {
			mDownloadInfo.dbId = downInfo.getDownloadedInfoId();
		}
		updateDownloadInfoStatus(downInfo);
	}

	/**
	 * Progress applies only to the record with the matching id. It refreshes the counters and the
	 * progress bar without rebuilding the other download controls.
	 */
	public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo) {
		if (mDownloadInfo != null && mDownloadInfo.dbId != null
				&& mDownloadInfo.dbId.equals(downInfo.getDownloadedInfoId())) {
			mDownloadInfo.DownloadStatus = downInfo.getCDDLStatus();
			mDownloadInfo.FileSizeDownloadedBytes = downInfo.getFileSizeDownloadedBytes();
			mDownloadInfo.FileSizeTotalBytes = downInfo.getFileSizeTotalBytes();
			mDownloadInfo.PlaybackDuration = downInfo.getPlaybackDuration();
			mDownloadInfo.PlaybackSecondsAvailable = downInfo.getPlaybackSecondsAvailable();

			double downloadProgress = sdk.tordavia.common.utilities.DownloadHelper.getDownloadPercentage(mDownloadInfo.FileSizeDownloadedBytes,
					mDownloadInfo.FileSizeTotalBytes);
			_view.showProcessing(ProcessingStep.Complete, false);
			_view.showDownloadProgress(mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete || mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued ? View.GONE : View.VISIBLE, downloadProgress);
		}
	}

	/**
	 * Shows the play button and, for a disk-space pause, an out-of-space dialog with the product
	 * name, the total size and the current free space, before syncing the record.
	 */
	public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo) {
		CDLog.getLogger().log(Level.FINE,"OnDownloadPaused");
		_view.showProcessing(ProcessingStep.DownloadAction, false);
		_view.showPlayButton(View.VISIBLE, false);
		String message;
		if (Enums.CDDRMDownloadExceptionType.DiskSpaceException.equals(downInfo.getDownloadExceptionType())) {
			message = String.format(_view.getContext().getString(R.string.dialog_download_outOfSpace_message),
					mMergedProduct.metadataResponse.Product.Name,
					StringUtility.readableFileSize(mDownloadInfo.FileSizeTotalBytes), StringUtility.readableFileSize(
							Utils.getAvailableFreeSpace(_view.getApplicationSettings(), _view.getContext())));
			_view.showDownloadFreeSpaceDialog(message);
		}
		updateDownloadInfoStatus(downInfo);
	}

	public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo) {
		CDLog.getLogger().log(Level.FINE,"OnDownloadCompleted");
		updateDownloadInfoStatus(downInfo);
	}

	/**
	 * A disk-space error shows the service's message in the free-space dialog. Other exception
	 * types show nothing extra, and a null type shows the generic error.
	 */
	public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo) {
		CDLog.getLogger().log(Level.SEVERE,"onDownloadErrored");
		_view.showProcessing(ProcessingStep.DownloadAction, false);

		Enums.CDDRMDownloadExceptionType downEx = downInfo.getDownloadExceptionType();
		if (downEx != null) {
			if (downEx.ordinal() == Enums.CDDRMDownloadExceptionType.DiskSpaceException.ordinal())
				_view.showDownloadFreeSpaceDialog(downInfo.getErrorMessage());
		} else {
			// unhandled message, so just display the user different error msg
			_view.showUnknownError();
		}
		updateDownloadInfoStatus(downInfo);
		// When no record remains or the synced status is not-loaded, a delete is sent for the
		// record, the cache is then set to null and the UI is rebuilt as if nothing had been
		// downloaded.
		if (mDownloadInfo == null || mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusNotLoaded) {
			initializeDeleteDownload(false);
			mDownloadInfo = null;
			updateUI();
			_view.showProcessing(ProcessingStep.DownloadAction, false);
		}
	}

	/**
	 * Only a delete without an error message counts as done: the cache is cleared, a global
	 * deleted event is raised and the parent is asked to refresh. A delete that reports an error
	 * keeps the record.
	 */
	public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo) {
		CDLog.getLogger().log(Level.FINE,"OnDownloadDeleted");
		//if we got error while deleting, application not consider delete as successful.
		if (mDownloadInfo != null && downInfo.getErrorMessage() == null) {
			mDownloadInfo = null; // clear out cached downloadInfo to signal
									// no download exists
			GlobalEventManager.getInstance().raiseEvent(Enums.ActionEvent.DOWNLOAD_DELETED_PRODUCT_DETAILS);
			_view.showProcessing(ProcessingStep.DownloadAction, false);
			_view.onParentRefreshNeeded();
		}
	}
	
	public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo) {
		CDLog.getLogger().log(Level.FINE,"OnDownloadSuspended");
		_view.showProcessing(ProcessingStep.DownloadAction, false);
		updateDownloadInfoStatus(downInfo);
	}

	/**
	 * Checks what the message is, then updates this mDownloadInfo item if it
	 * requires so
	 * 
	 * @param downInfo
	 *            the message to check against
	 */

	private void updateDownloadInfoStatus(DownloadStatusBroadcastMessage downInfo) {
		// The cached record must have a dbId equal to the message's, or the message is ignored.
		// After copying the status, sizes, paths and seconds available, it pushes the record to
		// the view and rebuilds the download controls.
		if (mDownloadInfo != null && downInfo != null && mDownloadInfo.dbId != null
				&& mDownloadInfo.dbId.equals(downInfo.getDownloadedInfoId())) {
			mDownloadInfo.DownloadStatus = downInfo.getCDDLStatus();
			mDownloadInfo.FileSizeDownloadedBytes = downInfo.getFileSizeDownloadedBytes();
			mDownloadInfo.FileSizeTotalBytes = downInfo.getFileSizeTotalBytes();
			mDownloadInfo.LocalVideoFilePath = downInfo.getLocalVideoFilePath();
			mDownloadInfo.PlaybackSecondsAvailable = downInfo.getPlaybackSecondsAvailable();
			mDownloadInfo.ClosedCaptionFilePath = downInfo.getLocalCCFilePath();
			mDownloadInfo.DownloadStatus = downInfo.getCDDLStatus();
			_view.updateDownloadInfo(mDownloadInfo);
			updateDownloadActionsUI();
		}
	}

	/**
	 * A completed download with a non-zero total size gets the readable total size and " | " in
	 * front of the status text; every other case gets the status text alone.
	 */
	private String getDownloadStatusTxt() {
		String txtMsg = "";
		if (mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete
				&& mDownloadInfo.FileSizeTotalBytes != 0L) {
			txtMsg = StringUtility.readableFileSize(mDownloadInfo.FileSizeTotalBytes) + " | ";
		}

		return (txtMsg +=  Utils.getCDDLStatusMsg(_view.getContext(), mDownloadInfo.DownloadStatus));
	}

	/**
	 * Stores the latest player position on the cached record when one exists.
	 */
	@Override
	public void reportPlayerProgress(int progress, int downloadInfoID) {
		if (mDownloadInfo != null) {
			mDownloadInfo.PlaybackProgress = progress;
		}
	}

	/**
	 * A manifest-based download counts as available without a file check. Otherwise the local path
	 * must exist as a file, and a null path is replaced by an empty path before the check.
	 */
	public boolean isDownloadAvailableInExtStorage() {
		if (DownloadHelper.isManifest(mDownloadInfo.LocalVideoFilePath)) {
			return true;
		} else {
			File file = new File(((mDownloadInfo != null) && (mDownloadInfo.LocalVideoFilePath != null))
                    ? mDownloadInfo.LocalVideoFilePath : "");
			return file.exists();
		}
	}
	
	/**
	 * Missing means a record that is not deleted and whose content isDownloadAvailableInExtStorage
	 * cannot find. No record, or a deleted one, is never missing.
	 */
	public boolean isDownloadMissing() {
		if (mDownloadInfo != null 
				&& mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadDeleted) {
			return !isDownloadAvailableInExtStorage();
		} else {
			return false;
		}
	}

    /**
     * Formats the thumbnail for the given categories. Returns an empty string when product data is
     * absent, where getGuidanceRating returns null instead.
     */
    public String getGuidanceRatingAsString( List<Integer> guidanceRatings ) {
        return  (mMergedProduct != null  && mMergedProduct.metadataResponse != null && mMergedProduct.metadataResponse.Product != null)
                ? mGuidanceRatingHelper.formatGuidanceRating(
                mMergedProduct.metadataResponse.Product.getGuidanceRatingThumbnail(guidanceRatings))
                : "";
	}
	
	/**
	 * Like toggles between 5 and 0, and dislike does the same with 1. Example: current 1 and like
	 * give 5; current 5 and like give 0.
	 */
	public void productLiked() {
		mCurrentRating = mCurrentRating == 5 ? 0 : 5;
		recordLike(true);
	}

	public void productDisliked() {
		mCurrentRating = mCurrentRating == 1 ? 0 : 1;
		recordLike(false);
	}
	
	/**
	 * Sends a tracking event with the new rating and the product id under the thumbs-up or
	 * thumbs-down category, then sends the rating to the server.
	 */
	private void recordLike(boolean thumbsUp) {
		//track the like 
		final Bundle args = new Bundle();
		args.putInt("peerRating", mCurrentRating);
		args.putInt( "productId", mMergedProduct.metadataResponse.Product.Id );
		TrackingUtil.trackEvent( _view.getContext(),
				BaseBroadcastEnums.EnumTrackingAction.CLICK,
				thumbsUp ? BaseBroadcastEnums.EnumTrackingViewCategory.THUMBS_UP : BaseBroadcastEnums.EnumTrackingViewCategory.THUMBS_DOWN,
						args);
		//update peer rating in sdk
		updatePeerRating();
	}
	
	/**
	 * The cached product rating and the thumbs UI change only after the server replies without
	 * Fault_2. An exception while building or sending the request hides processing and shows the
	 * generic error.
	 */
	private void updatePeerRating() {
		try {
			CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
			UpdateProductRating.Request request = UpdateProductRating.createEmptyRequest();
			request.ProductId = mMergedProduct.metadataResponse.Product.Id;
			request.Rating = mCurrentRating;
			_view.showProcessing(true);

			PresenterJsonClientDelegate<UpdateProductRating.Response> delegate = new PresenterJsonClientDelegate<UpdateProductRating.Response>(
					_view) {
				@Override
				protected void handleSuccessfulResponse(UpdateProductRating.Response response) {
					CDLog.getLogger().log(Level.FINE,"Sucessfully updated watchlist products.");
					_view.showProcessing(false);
					if (response.Fault_2 != null) {
						_view.showUnknownError();
						return;
					}
					
					// Stored as a float so the 5 and 1 comparisons in updateLikeRatingUI match on
					// the next refresh.
					mMergedProduct.getProductContext().Rating = (float)mCurrentRating;
					
					switch (mCurrentRating) {
					case 0:
						_view.updateLiked(false);
						_view.updateDisliked(false);
						break;
					case 1:
						_view.updateDisliked(true);
						_view.updateLiked(false);
						break;
					case 5:
						_view.updateLiked(true);
						_view.updateDisliked(false);
						break;
					}	
				}

				@Override
				protected void handleUnknownError(WebServiceException error) {
					super.handleUnknownError(error);
					_view.showProcessing(false);
					CDLog.getLogger().log(Level.SEVERE,"Failed UpdateProductRating. Error occured: " + error.toString());
				}
			};
			client.UpdateProductRating(request, delegate);
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Error occured trying to update peer rating", e);
			_view.showProcessing(false);
			_view.showUnknownError();
		}

	}

	public void setFullExternal(boolean mFullExternal) {
		this.mFullExternal = mFullExternal;
	}	
	
	/**
	 * Builds the video folder, then the captions subfolder, a slash if missing, the group id and a
	 * final slash. Example: folder /dl/ and subfolder cc give /dl/cc/<id>/. A null id throws
	 * IllegalArgumentException.
	 */
	private String getCCStorageDirectory(String groupId)
	{
		if(groupId == null)
			throw new IllegalArgumentException("DbId to store captions cannot be null");


		StringBuilder sb = new StringBuilder();
		String folderName = _view.getLocalVideoDownloadFolder();
		String subFolderName = ApplicationSettings.getInstance().getCcFolder();

		sb.append(folderName);
		sb.append(subFolderName);

		if(sb.charAt(sb.length()-1) != '/')
		{
			sb.append('/');
		}

		sb.append(groupId);
		sb.append('/');
		return sb.toString();
	}

	/**
	 * With media metadata, captions are loaded into a fresh folder; on full or partial load the
	 * loaded list is saved as captions.json beside the first caption, that folder is stored on the
	 * record, and the download is sent. On caption failure, or without media metadata, the
	 * download is sent without captions.
	 */
	private void GetCaptionsAndStartDownload(final DownloadedInfo downloadInfo,
											 final List<SideloadedCaption> sideloadedCaptionUrls) {

		/*
		 * Load the captions before downloading; if they cannot be loaded,
		 * the download is started anyway.
		 */


		if(mMediaMetadata != null)
		{
			// A random id keeps each download's captions apart, because the new record has no dbId
			// until the service queues it.
			final String uniqueId = UUID.randomUUID().toString();
			final String ccStorageFolder = getCCStorageDirectory(uniqueId);
			CDLog.getLogger().log(Level.FINE, "CC storage folder: " + ccStorageFolder);

			StreamingSideloadedCaptionManager captionManager = new StreamingSideloadedCaptionManager(
					_view.getContext(), ccStorageFolder);

			ICaptionManager.IListener listener = new ICaptionManager.IListener() {

				@Override
				public void onCaptionsPartiallyLoaded(
						List<SideloadedCaption> localCaptionPaths) {
					CDLog.getLogger().log(Level.FINE,"Captions partially loaded");
					SaveCaptionMetadataOnDisk(downloadInfo, new SideloadedCaptions(localCaptionPaths));
					sendDownloadAction(Enums.DownloadAction.DOWNLOAD, downloadInfo);

				}

				@Override
				public void onCaptionsLoaded(
						List<SideloadedCaption> localCaptionPaths) {
					SaveCaptionMetadataOnDisk(downloadInfo, new SideloadedCaptions(localCaptionPaths));
					sendDownloadAction(Enums.DownloadAction.DOWNLOAD, downloadInfo);

				}

				private void SaveCaptionMetadataOnDisk(DownloadedInfo downloadInfo, SideloadedCaptions sideloadedCaptions) {
					String json;
					String metadataFileDirectory;
					String metadataFileName = "captions.json";

					// An empty caption list saves nothing and leaves ClosedCaptionFilePath unset,
					// but the download is still sent by the caller.
					List<SideloadedCaption> localCaptionPaths = sideloadedCaptions.getSideloadedCaptions();

					if(sideloadedCaptions == null || sideloadedCaptions.getSideloadedCaptions() == null
							|| sideloadedCaptions.getSideloadedCaptions().size() <= 0) {
						CDLog.getLogger().log(Level.FINE,"No captions found. So not saving path to downloadinfo");
						return;
					}

					File caption = new File(localCaptionPaths.get(0).getLocalPath());

					// The metadata file goes into the parent folder of the first caption, with a
					// trailing slash added.
					metadataFileDirectory = caption.getParent() + "/";


					JsonConverter<SideloadedCaptions> converter = new JsonConverter<>();
					json = converter.toJson(sideloadedCaptions);

					String metadataFilePath = metadataFileDirectory + metadataFileName;
					OutputStreamWriter outputStreamWriter = null;
					try {
						File dir = new File(metadataFileDirectory);
						File file = new File(dir, metadataFileName);

						FileOutputStream f  = new FileOutputStream(file);
						outputStreamWriter = new OutputStreamWriter(f);
						outputStreamWriter.write(json);
						// The writer is closed in the try and again in finally. A write failure is
						// only logged, and the folder path is still stored on the record.
						outputStreamWriter.close();
					} catch (Exception e) {
						CDLog.getLogger().log(Level.SEVERE, "Error writting to file: " + metadataFilePath, e);
					} finally {
						if(outputStreamWriter != null) {
							try {
								outputStreamWriter.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					CDLog.getLogger().log(Level.FINE,"Captions metadata stored at: " + metadataFilePath);
					CDLog.getLogger().log(Level.FINE,"Storing caption directory in db as: " + metadataFileDirectory);
					downloadInfo.ClosedCaptionFilePath = metadataFileDirectory;
				}

				@Override
				public void onCaptionsLoadFailed() {
					CDLog.getLogger().log(Level.SEVERE, "Captions failed to load. Starting download...");
					sendDownloadAction(Enums.DownloadAction.DOWNLOAD, mDownloadInfo);
				}

			};

			captionManager.loadCaptions(listener, sideloadedCaptionUrls);
			// The caption step indicator is turned off right after the load begins.
			_view.showProcessing(ProcessingStep.DownloadingCaptions, false);

		}
		else
		{
			// No media meta data, so send download action anyway
			sendDownloadAction(Enums.DownloadAction.DOWNLOAD, mDownloadInfo);

		}

	}

    public boolean getIsPreview() {
        return isPreviewStream;
    }

    /**
     * View contract the presenter drives. Visibility arguments take View constants such as VISIBLE
     * and GONE, and the confirmation and PIN methods lead back into this presenter through its
     * public methods or the given delegate.
     */
    public interface IProductDetailsActionsView extends IProductDetailsBaseView {
		Activity getViewActivity();

		void showActionsContainer(int visibility);

		void handlePreviewPlaybackButton();

		void hideAvailability();

		void showAvailability(boolean expired, String availStrDateTxt);

		void updateDisliked(boolean b);

		void updateLiked(boolean b);

		void showDownloadDeleteFileAction(int visibility);

		void doPinValidation(PostPinValidationDelegate postPinValidationDelegate);

		void showDownloadDetails(int visibility);

		void showDownloadButton(int visibility);

		void showDownloadProgress(int visibility, double downloadPercent);

		void showDownloadStatus(int visibility, String msg);

		void showDownloadFreeSpaceDialog(String message);

		void showDownloadConfirmation(String message, boolean isCff);

		void showDownloadUnmountExtDrive(String message);

		void showDeleteFileConfirmation();

        void showDownloadPauseResume(int visibility, boolean pauseVisible);

		void showPlayButton(int visibility, boolean enabled);

		void showDownloadFormatNotSupported();

		void updateDownloadInfo(DownloadedInfo mDownloadInfo);

		void updateMetadataPolicies(DownloadedInfo mDownloadInfo);

		void showHDMessage(boolean isDownload);

		void showNoWifiConnectionForStreamingMessage(boolean isPreviewStream);

		void showNoWifiConnectionForDownloadMessage(boolean pauseResume);

		String getLocalUltravioletVideoDownloadFolder();

		String getLocalVideoDownloadFolder();

        void setDownloadBtnClickableStatus(boolean enabled);

        void setWatchNowBtnClickableStatus(boolean enabled);

        void showValidateRatingError(int title, int message);

		void showLoginRequiredMessage();

		void onParentRefreshNeeded();
		
		void showNoInternetConnectionMessageForStreaming();

		void showNoInternetConnectionMessage(boolean pauseResume);
		
		void showRentalConfirmationDialog(String message);

    }
}
