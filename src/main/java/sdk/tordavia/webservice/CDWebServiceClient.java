package sdk.tordavia.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.json.CoreClient;
import sdk.tordavia.webservice.json.JsonClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.json.JsonFileClient;
import sdk.tordavia.webservice.json.MergedClient;
import sdk.tordavia.webservice.json.MetadataClient;
import sdk.tordavia.webservice.json.PartialClientDelegate;
import sdk.tordavia.webservice.json.StackedClient;
import sdk.tordavia.webservice.json.StackedJsonClientDelegate;
import sdk.tordavia.webservice.message.ActivateExternalContent;
import sdk.tordavia.webservice.message.ApplyCoupon;
import sdk.tordavia.webservice.message.CalculateOrderQuote;
import sdk.tordavia.webservice.message.ChargePaymentInstrument;
import sdk.tordavia.webservice.message.CoreRequestBase;
import sdk.tordavia.webservice.message.CoreResponseBase;
import sdk.tordavia.webservice.message.CreateHousehold;
import sdk.tordavia.webservice.message.CreateInteraction;
import sdk.tordavia.webservice.message.CreatePaymentInstrument;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.CreateSubscriber;
import sdk.tordavia.webservice.message.CreateWishlist;
import sdk.tordavia.webservice.message.InitiateDeviceLeave;
import sdk.tordavia.webservice.message.LinkNewUvUser;
import sdk.tordavia.webservice.message.MergedRequestBase;
import sdk.tordavia.webservice.message.MergedResponseBase;
import sdk.tordavia.webservice.message.MetadataRequestBase;
import sdk.tordavia.webservice.message.MetadataResponseBase;
import sdk.tordavia.webservice.message.PingSession;
import sdk.tordavia.webservice.message.PreviewGiftRedemptionOrder;
import sdk.tordavia.webservice.message.RedeemGiftCard;
import sdk.tordavia.webservice.message.RegisterDevice;
import sdk.tordavia.webservice.message.RemoveHousehold;
import sdk.tordavia.webservice.message.RemovePaymentInstrument;
import sdk.tordavia.webservice.message.RetrieveCategoriesMetadata;
import sdk.tordavia.webservice.message.RetrieveCategoryContext;
import sdk.tordavia.webservice.message.RetrieveChannelContext;
import sdk.tordavia.webservice.message.RetrieveChannelMetadata;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveDeviceJoinTrigger;
import sdk.tordavia.webservice.message.RetrieveDevicePinStatus;
import sdk.tordavia.webservice.message.RetrieveDevices;
import sdk.tordavia.webservice.message.RetrieveDiscretionaryDiscountsMetadata;
import sdk.tordavia.webservice.message.RetrieveGuideMetadata;
import sdk.tordavia.webservice.message.RetrieveHouseholds;
import sdk.tordavia.webservice.message.RetrieveMediaMetadata;
import sdk.tordavia.webservice.message.RetrieveMergedCategories;
import sdk.tordavia.webservice.message.RetrieveMergedChannels;
import sdk.tordavia.webservice.message.RetrieveMergedPerson;
import sdk.tordavia.webservice.message.RetrieveMergedPlaylist;
import sdk.tordavia.webservice.message.RetrieveMergedProduct;
import sdk.tordavia.webservice.message.RetrieveMergedProgram;
import sdk.tordavia.webservice.message.RetrieveMergedStorefrontPage;
import sdk.tordavia.webservice.message.RetrievePaymentInstrument;
import sdk.tordavia.webservice.message.RetrievePeopleForBrowseMetadata;
import sdk.tordavia.webservice.message.RetrievePersonMetadata;
import sdk.tordavia.webservice.message.RetrievePlaylistContext;
import sdk.tordavia.webservice.message.RetrievePlaylistMetadata;
import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.message.RetrieveProgramContext;
import sdk.tordavia.webservice.message.RetrieveProgramMetadata;
import sdk.tordavia.webservice.message.RetrieveSearchSuggestionsMetadata;
import sdk.tordavia.webservice.message.RetrieveStorefrontPageContext;
import sdk.tordavia.webservice.message.RetrieveStorefrontPageMetadata;
import sdk.tordavia.webservice.message.RetrieveSubscriber;
import sdk.tordavia.webservice.message.RetrieveSubscriberContext;
import sdk.tordavia.webservice.message.RetrieveUvUser;
import sdk.tordavia.webservice.message.RetrieveWallet;
import sdk.tordavia.webservice.message.SearchContentViews;
import sdk.tordavia.webservice.message.SearchFavoriteProducts;
import sdk.tordavia.webservice.message.SearchLocker;
import sdk.tordavia.webservice.message.SearchProducts;
import sdk.tordavia.webservice.message.SearchProductsByChannel;
import sdk.tordavia.webservice.message.SearchProductsByCoupon;
import sdk.tordavia.webservice.message.SearchQueuedProducts;
import sdk.tordavia.webservice.message.SearchWishlistProducts;
import sdk.tordavia.webservice.message.SearchWishlists;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.StorefrontPageBrandingFile;
import sdk.tordavia.webservice.message.SubmitAnonymousGiftOrder;
import sdk.tordavia.webservice.message.SubmitAnonymousOrder;
import sdk.tordavia.webservice.message.SubmitGiftOrder;
import sdk.tordavia.webservice.message.SubmitGiftRedemptionOrder;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.message.UnregisterDevice;
import sdk.tordavia.webservice.message.UpdateContentProgress;
import sdk.tordavia.webservice.message.UpdateDevice;
import sdk.tordavia.webservice.message.UpdateDevicePin;
import sdk.tordavia.webservice.message.UpdateFavoriteProducts;
import sdk.tordavia.webservice.message.UpdateHousehold;
import sdk.tordavia.webservice.message.UpdateHouseholdMembers;
import sdk.tordavia.webservice.message.UpdatePaymentInstrument;
import sdk.tordavia.webservice.message.UpdateProductRating;
import sdk.tordavia.webservice.message.UpdateQueuedProducts;
import sdk.tordavia.webservice.message.UpdateSubscriber;
import sdk.tordavia.webservice.message.UpdateWishlist;
import sdk.tordavia.webservice.message.UpdateWishlistProducts;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.message.ValidatePaymentInstrument;
import sdk.tordavia.webservice.message.ValidateUvUser;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.StorefrontPageBranding;
import sdk.tordavia.webservice.util.BrandingFileManager;
import sdk.tordavia.webservice.util.WebServiceException;
import sdk.tordavia.webservice.util.WebServiceException.CDWebServiceExceptionType;

/**
 * Single entry point for the web service calls. Each operation has an asynchronous form, which
 * reports through a JsonClientDelegate, and a Sync form, which blocks and throws
 * WebServiceException. Core and metadata calls go through serviceCallAsync or serviceCallSync.
 * Merged calls send a core and a metadata request together. Stacked calls send a keyed batch.
 */
public class CDWebServiceClient {
	public static String LOG_TAG = CDWebServiceClient.class.getSimpleName();

	/**
	 * Read once from CommonUtils when the class loads.
	 */
	public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
	public static String sdkVersion = CommonUtils.SDK_VERSION;

	// When true, requests are filled from the cached base request data
	public static boolean useCDClientBaseRequest = true;

	/**
	 * In milliseconds: 60000 ms is 60 seconds of socket inactivity and 10000 ms is 10 seconds to
	 * connect. The instance fields below copy these at construction, so changing the statics later
	 * does not affect an instance that already exists.
	 */
	public static int DEFAULT_HTTP_SOCKET_TIMEOUT = 60000;
	public static int DEFAULT_HTTP_CONN_TIMEOUT = 10000;

	/**
	 * Created lazily by getInstance and shared by every caller from then on.
	 */
	protected static CDWebServiceClient mInstance = null;

	private int httpSocketTimeout = DEFAULT_HTTP_SOCKET_TIMEOUT;
	private int connectTimeout = DEFAULT_HTTP_CONN_TIMEOUT;

	protected Context mContext;

	/**
	 * Protected so that subclasses can be created. Other callers obtain the shared instance
	 * through getInstance.
	 */
	protected CDWebServiceClient(Context context) {
		setContext(context);
	}

	/**
	 * The context argument is used only on the first call, which creates the instance. Later calls
	 * return the existing instance, and their context is ignored; setContext replaces it. This
	 * method does no locking.
	 */
	public static CDWebServiceClient getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CDWebServiceClient(context);
		}
		return mInstance;
	}

	/**
	 * Sets the Context used by the web service calls.
	 * @param context
	 *            An Activity or Application Context will be required for certain web service calls.
	 */
	public void setContext(Context context) {
		// Every later call reads this field. With a null context, isNetworkAvailable assumes a
		// network, while calls that use cached base request data fail with a GeneralException.
		this.mContext = context;
	}

	/**
	 * Value in milliseconds. It changes only this instance and does not touch
	 * DEFAULT_HTTP_SOCKET_TIMEOUT.
	 */
	public void setHttpSocketTimeout(int ms) {
		httpSocketTimeout = ms;
	}

	public int getHttpSocketTimeout() {
		return httpSocketTimeout;
	}

	/**
	 * Returns the connect timeout, not the socket timeout, in milliseconds.
	 */
	public int getHttpTimeout() {
		return connectTimeout;
	}

	/**
	 * Value in milliseconds. It sets the connect timeout of this instance only.
	 */
	public void setHttpTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Shared path for every asynchronous single call. The network is checked first, then the
	 * request is filled from the base request cache if enabled, then it is sent. A
	 * WebServiceException is never thrown to the caller; it is passed to the delegate instead.
	 * Other runtime exceptions are not caught here.
	 */
	protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void serviceCallAsync(R requestBase, JsonClientDelegate<S> clientDelegate, JsonClient<R, S> client) {
		try {
			// When offline, neither the base request fill nor the send runs, and the only outcome
			// is a NetworkNotAvailableException passed to the delegate.
			if (isNetworkAvailable()) {
				if (useCDClientBaseRequest) {
					// Filling from the cache needs a context. Without one, the call stops here
					// with a GeneralException before anything is sent.
					if (mContext == null) {
						clientDelegate.OnRequestError(new WebServiceException("Must set the application context for the " +
								"CDWebserviceClient to use cached base request data.",
								CDWebServiceExceptionType.GeneralException));
						return;
					} else {
						// The return value of sync is not used, so its effect is on the passed
						// request. It must run before the send, which carries that same request
						// object.
						CDClientBaseRequest.getInstance(mContext).sync(requestBase);
					}
				}
				client.sendRequestAsync(clientDelegate);
			} else {
				if (clientDelegate != null) {
					clientDelegate
							.OnRequestError(new WebServiceException(
									"Network connection not available.",
									CDWebServiceExceptionType.NetworkNotAvailableException));
				}
			}
		} catch (WebServiceException e) {
			if (clientDelegate != null) {
				clientDelegate.OnRequestError(e);
			}
		}
	}

	/**
	 * Sends the metadata half and the core half of a merged request at the same time. The
	 * MergedClient waits for both through a latch of 2 and reports to the delegate. Failures
	 * before dispatch go straight to the delegate through OnRequestError.
	 */
	private <R extends WebServicesRequestBase, S extends WebServicesResponseBase,
				RM extends MetadataRequestBase, SM extends MetadataResponseBase,
				RC extends CoreRequestBase, SC extends CoreResponseBase> 
			void serviceMergedCallAsync(R requestBase, JsonClientDelegate<S> clientDelegate, MergedClient<R, S> client) {
		// Two counts: one for MergedMetadataCallback and one for MergedCoreCallback. The same
		// latch is handed to client.sendRequestsAsync, which waits on it.
		CountDownLatch latch = new CountDownLatch(2);
		try {
			// Precondition: the request is a MergedRequestBase. A wrong type throws a
			// ClassCastException, which the catch below does not handle.
			MergedRequestBase mergedRequestBase = (MergedRequestBase) requestBase;
			if (isNetworkAvailable()) {
				if (useCDClientBaseRequest) {
					if (mContext == null) {
						clientDelegate.OnRequestError(new WebServiceException("Must set the application context for the " +
								"CDWebserviceClient to use cached base request data.",
								CDWebServiceExceptionType.GeneralException));
						return;
					} else {
						// Each half is filled separately because each goes to its own client. Both
						// must be filled before either is sent.
						CDClientBaseRequest.getInstance(mContext).sync(mergedRequestBase.coreRequest);
						CDClientBaseRequest.getInstance(mContext).sync(mergedRequestBase.metaRequest);
					}
				}
				
				// This single response object is shared by both callbacks and by the MergedClient,
				// so each half writes into the same instance.
				S mergedResponseBase = (S) requestBase.getEmptyResponse();
				MergedMetadataCallback metaCallback = new MergedMetadataCallback(this, mContext, (MergedResponseBase) mergedResponseBase, 
						latch, mergedResponseBase);
				MetadataClient<MetadataRequestBase, MetadataResponseBase> 
					metadataClient = new MetadataClient<MetadataRequestBase, MetadataResponseBase>(mergedRequestBase.metaRequest, mContext);
				metadataClient.sendRequestAsync(metaCallback);
				
				MergedCoreCallback coreCallback = new MergedCoreCallback(this, mContext, (MergedResponseBase) mergedResponseBase, 
						latch, mergedResponseBase);
				CoreClient<CoreRequestBase, CoreResponseBase> 
					coreClient = new CoreClient<CoreRequestBase, CoreResponseBase>(mergedRequestBase.coreRequest, mContext);
				coreClient.sendRequestAsync(coreCallback);
				
				// Called only after both halves are in flight, and given the same latch and
				// response, so it can deliver the combined result once both have counted down.
				client.sendRequestsAsync(mergedResponseBase, clientDelegate, latch);
				
			} else {
				if (clientDelegate != null) {
					clientDelegate
							.OnRequestError(new WebServiceException(
									"Network connection not available.",
									CDWebServiceExceptionType.NetworkNotAvailableException));
				}
			}
		} catch (WebServiceException e) {
			// On failure the latch is drained to zero, so nothing waiting on it stays blocked for
			// the halves that will never report.
			while (latch.getCount() > 0) {
				latch.countDown();
			}
			if (clientDelegate != null) {
				clientDelegate.OnRequestError(e);
			}
		}
	}

	/**
	 * Blocking counterpart of serviceCallAsync, with the same checks in the same order. Every
	 * failure is thrown as a WebServiceException instead of going to a delegate. The thread is
	 * held for as long as client.sendRequest takes.
	 */
	private <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
				S serviceCallSync(R requestBase, Class<S> clazz, JsonClient<R, S> client) throws WebServiceException {
		if (isNetworkAvailable()) {
			if (useCDClientBaseRequest) {
				if (mContext == null) {
					throw new WebServiceException("Must set the application context for the " +
							"CDWebserviceClient to use cached base request data.", CDWebServiceExceptionType.GeneralException);
				} else {
					// Fills the request in place before sendRequest serializes it.
					CDClientBaseRequest.getInstance(mContext).sync(requestBase);
				}
			}
			return client.sendRequest(clazz);
		} else {
			throw new WebServiceException("Network connection not available.",
					CDWebServiceExceptionType.NetworkNotAvailableException);
		}
	}

	/**
	 * Blocking form of the merged call. Both halves are sent asynchronously, then this thread
	 * waits on one latch for both. The wait is capped at one minute in total, not one minute per
	 * half. A timeout, an interrupt or any exception thrown while merging reaches the caller as a
	 * WebServiceException, with the cause kept in originalException.
	 */
	private <R extends WebServicesRequestBase, S extends WebServicesResponseBase,
			RM extends MetadataRequestBase, SM extends MetadataResponseBase,
			RC extends CoreRequestBase, SC extends CoreResponseBase> 
			S serviceMergedCallSync(R requestBase) throws WebServiceException{
		// Starts at 2, one count for the metadata half and one for the core half. The latch
		// callbacks created below are given this latch.
		CountDownLatch latch = new CountDownLatch(2);
		// The request must be a MergedRequestBase. Any other type fails here with a
		// ClassCastException, which is not converted to a WebServiceException.
		MergedRequestBase mergedRequestBase = (MergedRequestBase) requestBase;
		if (isNetworkAvailable()) {
			if (useCDClientBaseRequest) {
				if (mContext == null) {
					throw new WebServiceException("Must set the application context for the " +
							"CDWebserviceClient to use cached base request data.",
							CDWebServiceExceptionType.GeneralException);
				} else {
					CDClientBaseRequest.getInstance(mContext).sync(mergedRequestBase.coreRequest);
					CDClientBaseRequest.getInstance(mContext).sync(mergedRequestBase.metaRequest);
				}
			}
			// One empty response object is shared by both latch callbacks and returned to the
			// caller. Each half writes its part into it before the merge.
			S mergedResponseBase = (S) requestBase.getEmptyResponse();
			
			MetadataLatchCallback metaCallback = new MetadataLatchCallback(this, mContext, (MergedResponseBase) mergedResponseBase, 
					latch, mergedResponseBase);
			MetadataClient<MetadataRequestBase, MetadataResponseBase> 
				metadataClient = new MetadataClient<MetadataRequestBase, MetadataResponseBase>(mergedRequestBase.metaRequest, mContext);
			metadataClient.sendRequestAsync(metaCallback);
			
			CoreLatchCallback coreCallback = new CoreLatchCallback(this, mContext, (MergedResponseBase) mergedResponseBase, 
					latch, mergedResponseBase);
			CoreClient<CoreRequestBase, CoreResponseBase> 
				coreClient = new CoreClient<CoreRequestBase, CoreResponseBase>(mergedRequestBase.coreRequest, mContext);
			
			coreClient.sendRequestAsync(coreCallback);
			
			try {
				// The await result is not used. The count is checked instead, and a count above
				// zero after the wait means at least one half has not reported.
				latch.await(1, TimeUnit.MINUTES);
				if (latch.getCount() == 0) {
					// The halves are merged only when no fault was recorded and the response asks
					// for a merge. Otherwise the response is returned as it stands, so the caller
					// can read Fault_2 itself.
					if (mergedResponseBase.Fault_2 == null && ((MergedResponseBase)mergedResponseBase).shouldMerge) {
						((MergedResponseBase)mergedResponseBase).mergeResponses();
					}
					return mergedResponseBase;
				} else {
					// Thrown inside the try so the catch below wraps it like every other failure.
					// The caller sees the message "Merged has timed out." as a
					// WebServiceException.
					throw new TimeoutException("Merged has timed out.");
				}
			} catch (Exception e) {
				// The catch takes any Exception, InterruptedException included. The message is
				// taken from the cause, and the cause is kept in originalException for callers
				// that need the exact type.
				WebServiceException ex = new WebServiceException(e.getLocalizedMessage());
				ex.originalException = e;
				throw ex;
			} 
		} else {
			throw new WebServiceException(
					"Network connection not available.",
					CDWebServiceExceptionType.NetworkNotAvailableException);
		}
	}

	/**
	 * Returns true when there is no context, because there is then nothing to check. With a
	 * context, it returns true only when an active network exists and is connected.
	 * getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
	 */
	private boolean isNetworkAvailable() {
		boolean isAvailable = true;

		if (mContext != null) {
			SdkLog.getLogger().log(Level.FINE, "mContext not null");
			// get the ConnectivityManager
			ConnectivityManager myConnManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo myNetworkInfo = myConnManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network. That case is
			// treated as offline.
			if (myNetworkInfo != null) {
				isAvailable = myNetworkInfo.isConnected();
			} else {
				isAvailable = false;
			}
		} else {
			SdkLog.getLogger().log(Level.FINE, "mContext is null");
			try {
				// The exception is created only so the SEVERE log entry carries a stack trace
				// showing which call ran without a context. It never leaves this method.
				throw new Exception();
			} catch (Exception e) {
				SdkLog.getLogger().log(Level.SEVERE, "", e);
				// Without a context the network is treated as available.
			}
		}
		return isAvailable;
	}
	
	/****************** Core Web Service methods **********************/
	/**
	 * <p>
	 * Creates a new external subscription and claim from one subscriber to
	 * another.
	 * </p>
	 * <p>
	 * The purchased subscription is activated by an external system. The
	 * distributed media is also attached to the default locker and claimed in
	 * a name of the recipient.
	 * </p>
	 * <p>
	 * The web service consumes <i>ActivateExternalContent.Request</i> as its
	 * SOAP or JSON request. This request returns the
	 * <i>ActivateExternalContent.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ActivateExternalContent.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<ActivateExternalContent.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void ActivateExternalContent(ActivateExternalContent.Request request,
			JsonClientDelegate<ActivateExternalContent.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ActivateExternalContent.Request, ActivateExternalContent.Response>(
						request, mContext));
	}

	/**
	 * Blocking form of ActivateExternalContent. Being offline, or having no context while
	 * useCDClientBaseRequest is set, throws a WebServiceException instead of calling a delegate.
	 * The other Sync methods below follow the same rule.
	 */
	public ActivateExternalContent.Response ActivateExternalContentSync(
			ActivateExternalContent.Request request) throws WebServiceException {
		return serviceCallSync(request, ActivateExternalContent.Response.class,
				new CoreClient<ActivateExternalContent.Request, ActivateExternalContent.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Adds a coupon with an ApplyCoupon request.
	 * </p>
	 * <p>
	 * The web service consumes <i>ApplyCoupon.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>ApplyCoupon.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ApplyCoupon.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<ApplyCoupon.Response></i>
	 *            which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void ApplyCoupon(ApplyCoupon.Request request,
			JsonClientDelegate<ApplyCoupon.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<ApplyCoupon.Request, ApplyCoupon.Response>(
						request, mContext));
	}

	public ApplyCoupon.Response ApplyCouponSync(ApplyCoupon.Request request)
			throws WebServiceException {
		return serviceCallSync(request, ApplyCoupon.Response.class,
				new CoreClient<ApplyCoupon.Request, ApplyCoupon.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Calculates order quote for content.
	 * </p>
	 * <p>
	 * The web service consumes <i>CalculateOrderQuote.Request</i> as its SOAP
	 * or JSON request. This request returns the
	 * <i>CalculateOrderQuote.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CalculateOrderQuote.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CalculateOrderQuote.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void CalculateOrderQuote(CalculateOrderQuote.Request request,
			JsonClientDelegate<CalculateOrderQuote.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<CalculateOrderQuote.Request, CalculateOrderQuote.Response>(
						request, mContext));
	}

	public CalculateOrderQuote.Response CalculateOrderQuoteSync(
			CalculateOrderQuote.Request request) throws WebServiceException {
		return serviceCallSync(request, CalculateOrderQuote.Response.class,
				new CoreClient<CalculateOrderQuote.Request, CalculateOrderQuote.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Charges a payment instrument.
	 * </p>
	 * <p>
	 * The web service consumes <i>ChargePaymentInstrument.Request</i> as its
	 * SOAP or JSON request. This request returns the
	 * <i>ChargePaymentInstrument.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ChargePaymentInstrument.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<ChargePaymentInstrument.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void ChargePaymentInstrument(ChargePaymentInstrument.Request request,
			JsonClientDelegate<ChargePaymentInstrument.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ChargePaymentInstrument.Request, ChargePaymentInstrument.Response>(
						request, mContext));
	}

	public ChargePaymentInstrument.Response ChargePaymentInstrumentSync(
			ChargePaymentInstrument.Request request) throws WebServiceException {
		return serviceCallSync(
				request,
				ChargePaymentInstrument.Response.class,
				new CoreClient<ChargePaymentInstrument.Request, ChargePaymentInstrument.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Creates a new household based on the subscriber in the system.
	 * </p>
	 * <p>
	 * The web service consumes <i>CreateHousehold.Request</i> as its SOAP or
	 * JSON request. This request returns the <i>CreateHousehold.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CreateHousehold.Request</i> which is derived
	 *            from <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CreateHousehold.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void CreateHousehold(CreateHousehold.Request request,
			JsonClientDelegate<CreateHousehold.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<CreateHousehold.Request, CreateHousehold.Response>(
						request, mContext));
	}

	public CreateHousehold.Response CreateHouseholdSync(
			CreateHousehold.Request request) throws WebServiceException {
		return serviceCallSync(request, CreateHousehold.Response.class,
				new CoreClient<CreateHousehold.Request, CreateHousehold.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Creates a new interaction between a subscriber and the system.
	 * </p>
	 * <p>
	 * The web service consumes <i>CreateInteraction.Request</i> as its SOAP or
	 * JSON request. This request returns the <i>CreateInteraction.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CreateInteraction.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CreateInteraction.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void CreateInteraction(CreateInteraction.Request request,
			JsonClientDelegate<CreateInteraction.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<CreateInteraction.Request, CreateInteraction.Response>(
						request, mContext));
	}

	public CreateInteraction.Response CreateInteractionSync(
			CreateInteraction.Request request) throws WebServiceException {
		return serviceCallSync(request, CreateInteraction.Response.class,
				new CoreClient<CreateInteraction.Request, CreateInteraction.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Creates a new session between a subscriber and the system.
	 * </p>
	 * <p>
	 * The web service consumes <i>CreateSession.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>CreateSession.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CreateSession.Request</i> which is derived
	 *            from <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CreateSession.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void CreateSession(CreateSession.Request request,
			JsonClientDelegate<CreateSession.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<CreateSession.Request, CreateSession.Response>(
						request, mContext));
	}

	public CreateSession.Response CreateSessionSync(
			CreateSession.Request request) throws WebServiceException {
		return serviceCallSync(request, CreateSession.Response.class,
				new CoreClient<CreateSession.Request, CreateSession.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Creates a new subscriber in the system.
	 * </p>
	 * <p>
	 * The web service consumes <i>CreateSubscriber.Request</i> as its SOAP or
	 * JSON request. This request returns the <i>CreateSubscriber.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CreateSubscriber.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CreateSubscriber.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void CreateSubscriber(CreateSubscriber.Request request,
			JsonClientDelegate<CreateSubscriber.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<CreateSubscriber.Request, CreateSubscriber.Response>(
						request, mContext));
	}

	public CreateSubscriber.Response CreateSubscriberSync(
			CreateSubscriber.Request request) throws WebServiceException {
		return serviceCallSync(request, CreateSubscriber.Response.class,
				new CoreClient<CreateSubscriber.Request, CreateSubscriber.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Creates a new wishlist.
	 * </p>
	 * <p>
	 * The web service consumes <i>CreateWishlist.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>CreateWishlist.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>CreateWishlist.Request</i> which is derived
	 *            from <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<CreateWishlist.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void CreateWishlist(CreateWishlist.Request request,
			JsonClientDelegate<CreateWishlist.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<CreateWishlist.Request, CreateWishlist.Response>(
						request, mContext));
	}

	public CreateWishlist.Response CreateWishlistSync(
			CreateWishlist.Request request) throws WebServiceException {
		return serviceCallSync(request, CreateWishlist.Response.class,
				new CoreClient<CreateWishlist.Request, CreateWishlist.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Initiates a device leave operation for a device.
	 * </p>
	 * <p>
	 * The web service consumes <i>InitiateDeviceLeave.Request</i> as its SOAP
	 * or JSON request. This request returns the
	 * <i>InitiateDeviceLeave.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>InitiateDeviceLeave.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<InitiateDeviceLeave.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void InitiateDeviceLeave(InitiateDeviceLeave.Request request,
			JsonClientDelegate<InitiateDeviceLeave.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<InitiateDeviceLeave.Request, InitiateDeviceLeave.Response>(
						request, mContext));
	}

	public InitiateDeviceLeave.Response InitiateDeviceLeaveSync(
			InitiateDeviceLeave.Request request) throws WebServiceException {
		return serviceCallSync(
				request,
				InitiateDeviceLeave.Response.class,
				new CoreClient<InitiateDeviceLeave.Request, InitiateDeviceLeave.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Links with an existing uvUser to a guest subscriber that has purchased
	 * content prior to registering for an account.
	 * </p>
	 * <p>
	 * The web service consumes <i>LinkNewUvUser.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>LinkNewUvUser.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>LinkNewUvUser.Request</i> which is derived
	 *            from <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<LinkNewUvUser.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void LinkNewUvUser(LinkNewUvUser.Request request,
			JsonClientDelegate<LinkNewUvUser.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<LinkNewUvUser.Request, LinkNewUvUser.Response>(
						request, mContext));
	}

	public LinkNewUvUser.Response LinkNewUvUserSync(
			LinkNewUvUser.Request request) throws WebServiceException {
		return serviceCallSync(request, LinkNewUvUser.Response.class,
				new CoreClient<LinkNewUvUser.Request, LinkNewUvUser.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Keeps the current session of the user active.
	 * </p>
	 * <p>
	 * The web service consumes <i>PingSession.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>PingSession.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>PingSession.Request</i> which is derived
	 *            from <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<PingSession.Response></i>
	 *            which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void PingSession(PingSession.Request request,
			JsonClientDelegate<PingSession.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<PingSession.Request, PingSession.Response>(
						request, mContext));
	}

	public PingSession.Response PingSessionSync(
			PingSession.Request request) throws WebServiceException {
		return serviceCallSync(request, PingSession.Response.class,
				new CoreClient<PingSession.Request, PingSession.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Requests gift redemption order preview.
	 * </p>
	 * <p>
	 * The web service consumes <i>PreviewGiftRedemptionOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>PreviewGiftRedemptionOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>PreviewGiftRedemptionOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<PreviewGiftRedemptionOrder.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void PreviewGiftRedemptionOrder(PreviewGiftRedemptionOrder.Request request,
			JsonClientDelegate<PreviewGiftRedemptionOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<PreviewGiftRedemptionOrder.Request, PreviewGiftRedemptionOrder.Response>
						(request, mContext));
	}

	public PreviewGiftRedemptionOrder.Response PreviewGiftRedemptionOrderSync(PreviewGiftRedemptionOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, PreviewGiftRedemptionOrder.Response.class,
				new CoreClient<PreviewGiftRedemptionOrder.Request, PreviewGiftRedemptionOrder.Response>
						(request, mContext));
	}
	/**
	 * <p>
	 * This method is used to add a gift code to the locker.
	 * </p>
	 * <p>
	 * The web service consumes <i>RedeemGiftCard.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RedeemGiftCard.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RedeemGiftCard.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input
	 *            values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RedeemGiftCard.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RedeemGiftCard(RedeemGiftCard.Request request, JsonClientDelegate<RedeemGiftCard.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RedeemGiftCard.Request,
				RedeemGiftCard.Response>(request, mContext));
	}

	public RedeemGiftCard.Response RedeemGiftCardSync(RedeemGiftCard.Request request) throws WebServiceException {
		return serviceCallSync(request, RedeemGiftCard.Response.class, new CoreClient<RedeemGiftCard.Request,
				RedeemGiftCard.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Registers a device.
	 * </p>
	 * <p>
	 * The web service consumes <i>RegisterDevice.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RegisterDevice.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RegisterDevice.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<RegisterDevice.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void RegisterDevice(RegisterDevice.Request request, JsonClientDelegate<RegisterDevice.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RegisterDevice.Request, RegisterDevice.Response>(request, mContext));
	}

	public RegisterDevice.Response RegisterDeviceSync(RegisterDevice.Request request) throws WebServiceException {
		return serviceCallSync(request, RegisterDevice.Response.class, new CoreClient<RegisterDevice.Request, RegisterDevice.Response>
				(request, mContext));
	}
	/**
	 * <p>
	 * Removes a household.
	 * </p>
	 * <p>
	 * The web service consumes <i>RemoveHousehold.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RemoveHousehold.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RemoveHousehold.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<RemoveHousehold.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void RemoveHousehold(RemoveHousehold.Request request,
			JsonClientDelegate<RemoveHousehold.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<RemoveHousehold.Request, RemoveHousehold.Response>(
						request, mContext));
	}

	public RemoveHousehold.Response RemoveHouseholdSync(RemoveHousehold.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RemoveHousehold.Response.class,
				new CoreClient<RemoveHousehold.Request, RemoveHousehold.Response>(
						request, mContext));
	}
	/**
	 *<p>
	 * Removes a payment instrument.
	 * </p>
	 * <p>
	 * The web service consumes <i>RemovePaymentInstrument.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RemovePaymentInstrument.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RemovePaymentInstrument.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<RemovePaymentInstrument.Response>
	 *            </i> which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void RemovePaymentInstrument(RemovePaymentInstrument.Request request,
			JsonClientDelegate<RemovePaymentInstrument.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate,
				new CoreClient<RemovePaymentInstrument.Request, RemovePaymentInstrument.Response>
																	(request, mContext));
	}

	public RemovePaymentInstrument.Response RemovePaymentInstrumentSync(RemovePaymentInstrument.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RemovePaymentInstrument.Response.class,
				new CoreClient<RemovePaymentInstrument.Request, RemovePaymentInstrument.Response>
																				(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves category data for a storefront based on a provided category id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveCategoryContext.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveCategoryContext.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveCategoryContext.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveCategoryContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveCategoryContext(RetrieveCategoryContext.Request request,
			JsonClientDelegate<RetrieveCategoryContext.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveCategoryContext.Request,
				RetrieveCategoryContext.Response>(request, mContext));
	}

	public RetrieveCategoryContext.Response RetrieveCategoryContextSync(RetrieveCategoryContext.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveCategoryContext.Response.class, new CoreClient<RetrieveCategoryContext.Request,
				RetrieveCategoryContext.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves channel data based on a provided channel id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveChannelContext.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveChannelContext.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveChannelContext.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveChannelContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveChannelContext(RetrieveChannelContext.Request request,
			JsonClientDelegate<RetrieveChannelContext.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveChannelContext.Request,
				RetrieveChannelContext.Response>(request, mContext));
	}

	public RetrieveChannelContext.Response RetrieveChannelContextSync(RetrieveChannelContext.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveChannelContext.Response.class, new CoreClient<RetrieveChannelContext.Request,
				RetrieveChannelContext.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves a device join trigger code for a user that matches the subDomainId and applicationProfileName supplied.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveDeviceJoinTrigger.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveDeviceJoinTrigger.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveDeviceJoinTrigger.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveDeviceJoinTrigger.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveDeviceJoinTrigger(RetrieveDeviceJoinTrigger.Request request,
			JsonClientDelegate<RetrieveDeviceJoinTrigger.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveDeviceJoinTrigger.Request,
				RetrieveDeviceJoinTrigger.Response>(request, mContext));
	}

	public RetrieveDeviceJoinTrigger.Response RetrieveDeviceJoinTriggerSync(RetrieveDeviceJoinTrigger.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveDeviceJoinTrigger.Response.class, new CoreClient<RetrieveDeviceJoinTrigger.Request,
				RetrieveDeviceJoinTrigger.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves a list of devices based on uvUserContext.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveDevices.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveDevices.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveDevices.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveDevices.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveDevices(RetrieveDevices.Request request,
			JsonClientDelegate<RetrieveDevices.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveDevices.Request,
				RetrieveDevices.Response>(request, mContext));
	}

	public RetrieveDevices.Response RetrieveDevicesSync(RetrieveDevices.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveDevices.Response.class, new CoreClient<RetrieveDevices.Request,
				RetrieveDevices.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves user pin status.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveDevicePinStatus.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveDevicePinStatus.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveDevicePinStatus.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveDevicePinStatus.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveDevicePinStatus(RetrieveDevicePinStatus.Request request,
			JsonClientDelegate<RetrieveDevicePinStatus.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveDevicePinStatus.Request,
				RetrieveDevicePinStatus.Response>(request, mContext));
	}

	public RetrieveDevicePinStatus.Response RetrieveDevicePinStatusSync(RetrieveDevicePinStatus.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveDevicePinStatus.Response.class, new CoreClient<RetrieveDevicePinStatus.Request,
				RetrieveDevicePinStatus.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves a list of households for a subscriber based on the subscriber id of the request user.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveHouseholds.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveHouseholds.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveHouseholds.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveHouseholds.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveHouseholds(RetrieveHouseholds.Request request,
			JsonClientDelegate<RetrieveHouseholds.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveHouseholds.Request,
				RetrieveHouseholds.Response>(request, mContext));
	}

	public RetrieveHouseholds.Response RetrieveHouseholdsSync(RetrieveHouseholds.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveHouseholds.Response.class, new CoreClient<RetrieveHouseholds.Request,
				RetrieveHouseholds.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Retrieves the subscriber's payment instrument for the request based on a payment instrument id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrievePaymentInstrument.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrievePaymentInstrument.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrievePaymentInstrument.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate<RetrievePaymentInstrument.
	 *            Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrievePaymentInstrument(RetrievePaymentInstrument.Request request,
			JsonClientDelegate<RetrievePaymentInstrument.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrievePaymentInstrument.Request, RetrievePaymentInstrument.Response>(
						request, mContext));
	}

	public RetrievePaymentInstrument.Response RetrievePaymentInstrumentSync(
			RetrievePaymentInstrument.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrievePaymentInstrument.Response.class,
				new CoreClient<RetrievePaymentInstrument.Request, RetrievePaymentInstrument.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves playlist data based on a provided playlist id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrievePlaylistContext.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrievePlaylistContext.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrievePlaylistContext.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrievePlaylistContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrievePlaylistContext(RetrievePlaylistContext.Request request,
			JsonClientDelegate<RetrievePlaylistContext.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrievePlaylistContext.Request, RetrievePlaylistContext.Response>(
						request, mContext));
	}
	public RetrievePlaylistContext.Response RetrievePlaylistContextSync(
			RetrievePlaylistContext.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrievePlaylistContext.Response.class,
				new CoreClient<RetrievePlaylistContext.Request, RetrievePlaylistContext.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves program data based on a provided program id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveProgramContext.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrieveProgramContext.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveProgramContext.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveProgramContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveProgramContext(RetrieveProgramContext.Request request,
			JsonClientDelegate<RetrieveProgramContext.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveProgramContext.Request, RetrieveProgramContext.Response>(
						request, mContext));
	}

	public RetrieveProgramContext.Response RetrieveProgramContextSync(
			RetrieveProgramContext.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveProgramContext.Response.class,
				new CoreClient<RetrieveProgramContext.Request, RetrieveProgramContext.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves product data based on a provided product id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveProductContext.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrieveProductContext.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveProductContext.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveProductContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveProductContext(RetrieveProductContext.Request request,
			JsonClientDelegate<RetrieveProductContext.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveProductContext.Request, RetrieveProductContext.Response>(
						request, mContext));
	}

	public RetrieveProductContext.Response RetrieveProductContextSync(
			RetrieveProductContext.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveProductContext.Response.class,
				new CoreClient<RetrieveProductContext.Request, RetrieveProductContext.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves storefront page data based on a provided storefront page id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveStorefrontPageContext.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrieveStorefrontPageContext.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveStorefrontPageContext.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveStorefrontPageContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveStorefrontPageContext(RetrieveStorefrontPageContext.Request request,
			JsonClientDelegate<RetrieveStorefrontPageContext.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveStorefrontPageContext.Request, RetrieveStorefrontPageContext.Response>(
						request, mContext));
	}

	public RetrieveStorefrontPageContext.Response RetrieveStorefrontPageContextSync(
			RetrieveStorefrontPageContext.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveStorefrontPageContext.Response.class,
				new CoreClient<RetrieveStorefrontPageContext.Request, RetrieveStorefrontPageContext.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves a subscriber for a given sub domain id and subscriber id
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveSubscriber.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrieveSubscriber.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveSubscriber.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveSubscriber.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveSubscriber(RetrieveSubscriber.Request request,
			JsonClientDelegate<RetrieveSubscriber.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveSubscriber.Request, RetrieveSubscriber.Response>(
						request, mContext));
	}

	public RetrieveSubscriber.Response RetrieveSubscriberSync(
			RetrieveSubscriber.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveSubscriber.Response.class,
				new CoreClient<RetrieveSubscriber.Request, RetrieveSubscriber.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves subscriber data based on a provided subscriber id and subdomain id.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveSubscriberContext.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>RetrieveSubscriberContext.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveSubscriberContext.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveSubscriberContext.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveSubscriberContext(RetrieveSubscriberContext.Request request,
			JsonClientDelegate<RetrieveSubscriberContext.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveSubscriberContext.Request, RetrieveSubscriberContext.Response>(
						request, mContext));
	}

	public RetrieveSubscriberContext.Response RetrieveSubscriberContextSync(
			RetrieveSubscriberContext.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveSubscriberContext.Response.class,
				new CoreClient<RetrieveSubscriberContext.Request, RetrieveSubscriberContext.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves uvUser data for a single uvUser with a provided uvUserId . This is a different uvUserContext from the RetrieveSubscriberContext and uses uvUserIds.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveUvUser.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveUvUser.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveUvUser.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <RetrieveUvUser.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void RetrieveUvUser(RetrieveUvUser.Request request,
			JsonClientDelegate<RetrieveUvUser.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<RetrieveUvUser.Request,
				RetrieveUvUser.Response>(request, mContext));
	}

	public RetrieveUvUser.Response RetrieveUvUserSync(RetrieveUvUser.Request request)
			throws WebServiceException {
		return serviceCallSync(request, RetrieveUvUser.Response.class, new CoreClient<RetrieveUvUser.Request,
				RetrieveUvUser.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for content views based on uvIdentifiers.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchContentViews.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchContentViews.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchContentViews.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchContentViews.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchContentViews(SearchContentViews.Request request,
			JsonClientDelegate<SearchContentViews.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchContentViews.Request, 
				SearchContentViews.Response>(request, mContext));
	}

	public SearchContentViews.Response SearchContentViewsSync(SearchContentViews.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchContentViews.Response.class, 
				new CoreClient<SearchContentViews.Request, SearchContentViews.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for a subscriber's favorite products/programs based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchFavoriteProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchFavoriteProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchFavoriteProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchFavoriteProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchFavoriteProducts(SearchFavoriteProducts.Request request,
			JsonClientDelegate<SearchFavoriteProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchFavoriteProducts.Request, 
				SearchFavoriteProducts.Response>(request, mContext));
	}

	public SearchFavoriteProducts.Response SearchFavoriteProductsSync(SearchFavoriteProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchFavoriteProducts.Response.class, 
				new CoreClient<SearchFavoriteProducts.Request, SearchFavoriteProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches the locker for a subscriber based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchLocker.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchLocker.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchLocker.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchLocker.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchLocker(SearchLocker.Request request,
			JsonClientDelegate<SearchLocker.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchLocker.Request,
				SearchLocker.Response>(request, mContext));
	}

	public SearchLocker.Response SearchLockerSync(SearchLocker.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchLocker.Response.class, new CoreClient<SearchLocker.Request, 
				SearchLocker.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for products available for a subscriber based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchProducts(SearchProducts.Request request,
			JsonClientDelegate<SearchProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchProducts.Request,
				SearchProducts.Response>(request, mContext));
	}

	public SearchProducts.Response SearchProductsSync(SearchProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchProducts.Response.class, new CoreClient<SearchProducts.Request, 
				SearchProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for a subscriber's products in a particular channel based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchProductsByChannel.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchProductsByChannel.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchProductsByChannel.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchProductsByChannel.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchProductsByChannel(SearchProductsByChannel.Request request,
			JsonClientDelegate<SearchProductsByChannel.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchProductsByChannel.Request,
				SearchProductsByChannel.Response>(request, mContext));
	}

	public SearchProductsByChannel.Response SearchProductsByChannelSync(SearchProductsByChannel.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchProductsByChannel.Response.class, new CoreClient<SearchProductsByChannel.Request, 
				SearchProductsByChannel.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for products available for a subscriber based on an original order id.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchProductsByCoupon.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchProductsByCoupon.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchProductsByCoupon.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchProductsByCoupon.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchProductsByCoupon(SearchProductsByCoupon.Request request,
			JsonClientDelegate<SearchProductsByCoupon.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchProductsByCoupon.Request,
				SearchProductsByCoupon.Response>(request, mContext));
	}

	public SearchProductsByCoupon.Response SearchProductsByCouponSync(SearchProductsByCoupon.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchProductsByCoupon.Response.class, new CoreClient<SearchProductsByCoupon.Request, 
				SearchProductsByCoupon.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for a subscriber's queued products based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchQueuedProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchQueuedProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchQueuedProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchQueuedProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchQueuedProducts(SearchQueuedProducts.Request request,
			JsonClientDelegate<SearchQueuedProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchQueuedProducts.Request,
				SearchQueuedProducts.Response>(request, mContext));
	}

	public SearchQueuedProducts.Response SearchQueuedProductsSync(SearchQueuedProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchQueuedProducts.Response.class, new CoreClient<SearchQueuedProducts.Request, 
				SearchQueuedProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches for a subscriber's products during its time in the wishlist based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchWishlistProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchWishlistProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchWishlistProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchWishlistProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchWishlistProducts(SearchWishlistProducts.Request request,
			JsonClientDelegate<SearchWishlistProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchWishlistProducts.Request,
				SearchWishlistProducts.Response>(request, mContext));
	}

	public SearchWishlistProducts.Response SearchWishlistProductsSync(SearchWishlistProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchWishlistProducts.Response.class, new CoreClient<SearchWishlistProducts.Request, 
				SearchWishlistProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Searches wishlists available for a subscriber.
	 * </p>
	 * <p>
	 * The web service consumes <i>SearchWishlists.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SearchWishlists.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SearchWishlists.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SearchWishlists.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SearchWishlists(SearchWishlists.Request request,
			JsonClientDelegate<SearchWishlists.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SearchWishlists.Request,
				SearchWishlists.Response>(request, mContext));
	}

	public SearchWishlists.Response SearchWishlistsSync(SearchWishlists.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SearchWishlists.Response.class, new CoreClient<SearchWishlists.Request, 
				SearchWishlists.Response>(request, mContext));
	}
	/**
	 * <p>
	 * This method creates a transaction and order id for gift purchase for the
	 * anonymous user.
	 * </p>
	 * <p>
	 * The web service consumes <i>SubmitAnonymousGiftOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SubmitAnonymousGiftOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SubmitAnonymousGiftOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SubmitAnonymousGiftOrder.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SubmitAnonymousGiftOrder(SubmitAnonymousGiftOrder.Request request,
			JsonClientDelegate<SubmitAnonymousGiftOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SubmitAnonymousGiftOrder.Request,
				SubmitAnonymousGiftOrder.Response>(request, mContext));
	}

	public SubmitAnonymousGiftOrder.Response SubmitAnonymousGiftOrderSync(SubmitAnonymousGiftOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SubmitAnonymousGiftOrder.Response.class, new CoreClient<SubmitAnonymousGiftOrder.Request, 
				SubmitAnonymousGiftOrder.Response>(request, mContext));
	}
	/**
	 * <p>
	 * This method places an order for gift purchase.
	 * </p>
	 * <p>
	 * The web service consumes <i>SubmitGiftOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SubmitGiftOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SubmitGiftOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SubmitGiftOrder.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SubmitGiftOrder(SubmitGiftOrder.Request request,
			JsonClientDelegate<SubmitGiftOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SubmitGiftOrder.Request,
				SubmitGiftOrder.Response>(request, mContext));
	}

	public SubmitGiftOrder.Response SubmitGiftOrderSync(SubmitGiftOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SubmitGiftOrder.Response.class, new CoreClient<SubmitGiftOrder.Request, 
				SubmitGiftOrder.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Requests gift redemption order.
	 * </p>
	 * <p>
	 * The web service consumes <i>SubmitGiftRedemptionOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SubmitGiftRedemptionOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SubmitGiftRedemptionOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SubmitGiftRedemptionOrder.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SubmitGiftRedemptionOrder(SubmitGiftRedemptionOrder.Request request,
			JsonClientDelegate<SubmitGiftRedemptionOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SubmitGiftRedemptionOrder.Request,
				SubmitGiftRedemptionOrder.Response>(request, mContext));
	}

	public SubmitGiftRedemptionOrder.Response SubmitGiftRedemptionOrderSync(SubmitGiftRedemptionOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SubmitGiftRedemptionOrder.Response.class, new CoreClient<SubmitGiftRedemptionOrder.Request, 
				SubmitGiftRedemptionOrder.Response>(request, mContext));
	}
	/**
	 * <p>
	 * This method creates a transaction and order id for the anonymous user.
	 * </p>
	 * <p>
	 * The web service consumes <i>SubmitAnonymousOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SubmitAnonymousOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SubmitAnonymousOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SubmitAnonymousOrder.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SubmitAnonymousOrder(SubmitAnonymousOrder.Request request,
			JsonClientDelegate<SubmitAnonymousOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SubmitAnonymousOrder.Request,
				SubmitAnonymousOrder.Response>(request, mContext));
	}

	public SubmitAnonymousOrder.Response SubmitAnonymousOrderSync(SubmitAnonymousOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SubmitAnonymousOrder.Response.class, new CoreClient<SubmitAnonymousOrder.Request, 
				SubmitAnonymousOrder.Response>(request, mContext));
	}
	/**
	 * <p>
	 * This method places an order for the purchase.
	 * </p>
	 * <p>
	 * The web service consumes <i>SubmitOrder.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>SubmitOrder.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>SubmitOrder.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <SubmitOrder.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void SubmitOrder(SubmitOrder.Request request,
			JsonClientDelegate<SubmitOrder.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<SubmitOrder.Request,
				SubmitOrder.Response>(request, mContext));
	}

	public SubmitOrder.Response SubmitOrderSync(SubmitOrder.Request request)
			throws WebServiceException {
		return serviceCallSync(request, SubmitOrder.Response.class, new CoreClient<SubmitOrder.Request, 
				SubmitOrder.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Unregister a device to prevent additional sessions from being created.
	 * </p>
	 * <p>
	 * The web service consumes <i>UnregisterDevice.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UnregisterDevice.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UnregisterDevice.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UnregisterDevice.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UnregisterDevice(UnregisterDevice.Request request,
			JsonClientDelegate<UnregisterDevice.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UnregisterDevice.Request,
				UnregisterDevice.Response>(request, mContext));
	}

	public UnregisterDevice.Response UnregisterDeviceSync(UnregisterDevice.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UnregisterDevice.Response.class, new CoreClient<UnregisterDevice.Request, 
				UnregisterDevice.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Updates the current content progress for a subscriber.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateContentProgress.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateContentProgress.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateContentProgress.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateContentProgress.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateContentProgress(UpdateContentProgress.Request request,
			JsonClientDelegate<UpdateContentProgress.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateContentProgress.Request,
				UpdateContentProgress.Response>(request, mContext));
	}

	public UpdateContentProgress.Response UpdateContentProgressSync(UpdateContentProgress.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateContentProgress.Response.class, new CoreClient<UpdateContentProgress.Request, 
				UpdateContentProgress.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Updates the device info for a subscriber.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateDevice.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateDevice.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateDevice.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateDevice.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateDevice(UpdateDevice.Request request,
			JsonClientDelegate<UpdateDevice.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateDevice.Request,
				UpdateDevice.Response>(request, mContext));
	}

	public UpdateDevice.Response UpdateDeviceSync(UpdateDevice.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateDevice.Response.class, new CoreClient<UpdateDevice.Request, 
				UpdateDevice.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Update user device pin.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateDevicePin.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateDevicePin.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateDevicePin.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateDevicePin.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateDevicePin(UpdateDevicePin.Request request,
			JsonClientDelegate<UpdateDevicePin.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateDevicePin.Request,
				UpdateDevicePin.Response>(request, mContext));
	}

	public UpdateDevicePin.Response UpdateDevicePinSync(UpdateDevicePin.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateDevicePin.Response.class, new CoreClient<UpdateDevicePin.Request, 
				UpdateDevicePin.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Updates a subscriber's favorite product/program status based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateFavoriteProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateFavoriteProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateFavoriteProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateFavoriteProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateFavoriteProducts(UpdateFavoriteProducts.Request request,
			JsonClientDelegate<UpdateFavoriteProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateFavoriteProducts.Request,
				UpdateFavoriteProducts.Response>(request, mContext));
	}

	/**
	 * Asynchronous only. It uses the same core path as the other core calls, so failures arrive
	 * through the delegate's OnRequestError.
	 */
	public void UpdateProductRating(UpdateProductRating.Request request,
			JsonClientDelegate<UpdateProductRating.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateProductRating.Request,
				UpdateProductRating.Response>(request, mContext));
	}

	public UpdateFavoriteProducts.Response UpdateFavoriteProductsSync(UpdateFavoriteProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateFavoriteProducts.Response.class, new CoreClient<UpdateFavoriteProducts.Request, 
				UpdateFavoriteProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Update user household information.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateHousehold.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateHousehold.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateHousehold.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateHousehold.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateHousehold(UpdateHousehold.Request request,
			JsonClientDelegate<UpdateHousehold.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateHousehold.Request,
				UpdateHousehold.Response>(request, mContext));
	}

	public UpdateHousehold.Response UpdateHouseholdSync(UpdateHousehold.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateHousehold.Response.class, new CoreClient<UpdateHousehold.Request, 
				UpdateHousehold.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Update the member list of a household.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateHouseholdMembers.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateHouseholdMembers.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateHouseholdMembers.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateHouseholdMembers.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateHouseholdMembers(UpdateHouseholdMembers.Request request,
			JsonClientDelegate<UpdateHouseholdMembers.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateHouseholdMembers.Request,
				UpdateHouseholdMembers.Response>(request, mContext));
	}

	public UpdateHouseholdMembers.Response UpdateHouseholdMembersSync(UpdateHouseholdMembers.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateHouseholdMembers.Response.class, new CoreClient<UpdateHouseholdMembers.Request, 
				UpdateHouseholdMembers.Response>(request, mContext));
	}
	
	/**
	 * <p>
	 * Updates the subscriber's payment instrument. This method is useful when
	 * updating static payment instrument information such as the
	 * payment instrument name. To validate a payment instrument for
	 * a subscriber, you will need to call the
	 * <i>ValidatePaymentInstrument</i> method.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdatePaymentInstrument.Request</i>
	 * as its SOAP or JSON request. This request returns the
	 * <i>UpdatePaymentInstrument.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdatePaymentInstrument.Request</i>
	 *            which is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<UpdatePaymentInstrument.Response></i>
	 *            which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void UpdatePaymentInstrument(UpdatePaymentInstrument.Request request,
			JsonClientDelegate<UpdatePaymentInstrument.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<UpdatePaymentInstrument.Request, UpdatePaymentInstrument.Response>(
						request, mContext));
	}
	
	public UpdatePaymentInstrument.Response UpdatePaymentInstrumentSync(
			UpdatePaymentInstrument.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				UpdatePaymentInstrument.Response.class,
				new CoreClient<UpdatePaymentInstrument.Request, UpdatePaymentInstrument.Response>(
						request, mContext));
	}
	
	/**
	 * <p>
	 * Updates a subscriber's queued product/program status based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateQueuedProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateQueuedProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateQueuedProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateQueuedProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateQueuedProducts(UpdateQueuedProducts.Request request,
			JsonClientDelegate<UpdateQueuedProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateQueuedProducts.Request,
				UpdateQueuedProducts.Response>(request, mContext));
	}

	public UpdateQueuedProducts.Response UpdateQueuedProductsSync(UpdateQueuedProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateQueuedProducts.Response.class, new CoreClient<UpdateQueuedProducts.Request, 
				UpdateQueuedProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Update a subscriber.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateSubscriber.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateSubscriber.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateSubscriber.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateSubscriber.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateSubscriber(UpdateSubscriber.Request request,
			JsonClientDelegate<UpdateSubscriber.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateSubscriber.Request,
				UpdateSubscriber.Response>(request, mContext));
	}

	public UpdateSubscriber.Response UpdateSubscriberSync(UpdateSubscriber.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateSubscriber.Response.class, new CoreClient<UpdateSubscriber.Request, 
				UpdateSubscriber.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Update a wishlist.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateWishlist.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateWishlist.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateWishlist.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateWishlist.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateWishlist(UpdateWishlist.Request request,
			JsonClientDelegate<UpdateWishlist.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateWishlist.Request,
				UpdateWishlist.Response>(request, mContext));
	}

	public UpdateWishlist.Response UpdateWishlistSync(UpdateWishlist.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateWishlist.Response.class, new CoreClient<UpdateWishlist.Request, 
				UpdateWishlist.Response>(request, mContext));
	}
	
	/**
	 * <p>
	 * Updates a subscriber's wishlist product/program status based on a provided category list, freeform text, view list and page boundaries.
	 * </p>
	 * <p>
	 * The web service consumes <i>UpdateWishlistProducts.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>UpdateWishlistProducts.Response</i>
	 * as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>UpdateWishlistProducts.Request</i> which is derived from
	 *            <i>CoreRequestBase</i> class. It contains request input values
	 *            needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of <i>JsonClientDelegate
	 *            <UpdateWishlistProducts.Response></i> which is derived from <i>CoreResponseBase</i>
	 *            class. It contains JSON response values retrieved when
	 *            requesting JSON results from the server.
	 */
	public void UpdateWishlistProducts(UpdateWishlistProducts.Request request,
			JsonClientDelegate<UpdateWishlistProducts.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, new CoreClient<UpdateWishlistProducts.Request,
				UpdateWishlistProducts.Response>(request, mContext));
	}

	public UpdateWishlistProducts.Response UpdateWishlistProductsSync(UpdateWishlistProducts.Request request)
			throws WebServiceException {
		return serviceCallSync(request, UpdateWishlistProducts.Response.class, new CoreClient<UpdateWishlistProducts.Request, 
				UpdateWishlistProducts.Response>(request, mContext));
	}
	/**
	 * <p>
	 * Validates a subscriber's entitlements for sale objects related to a
	 * specific media object.
	 * </p>
	 * <p>
	 * The web service consumes <i>ValidateEntitlements.Request</i> as its SOAP
	 * or JSON request. This request returns the
	 * <i>ValidateEntitlements.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ValidateEntitlements.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<ValidateEntitlements.Response></i> which
	 *            is derived from <i>CoreResponseBase</i> class. It contains
	 *            JSON response values retrieved when requesting JSON results
	 *            from the server.
	 */
	public void ValidateEntitlements(ValidateEntitlements.Request request,
			JsonClientDelegate<ValidateEntitlements.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ValidateEntitlements.Request, ValidateEntitlements.Response>(
						request, mContext));
	}

	public ValidateEntitlements.Response ValidateEntitlementsSync(
			ValidateEntitlements.Request request) throws WebServiceException {
		return serviceCallSync(
				request,
				ValidateEntitlements.Response.class,
				new CoreClient<ValidateEntitlements.Request, ValidateEntitlements.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * The ValidatePaymentInstrument web method is typically used when
	 * validating a payment instrument for a store subscriber. The method
	 * consumes <i>ValidatePaymentInstrument.Request</i> as input.
	 * </p>
	 * <p>
	 * Reponse Returns <i>ValidatePaymentInstrument.Response</i>. ErrorCode
	 * (Returns string). A populated string if an error occurs with a
	 * descriptive error number.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ValidatePaymentInstrument.Request</i> which
	 *            is derived from <i>CoreRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<ValidatePaymentInstrument.Response></i>
	 *            which is derived from <i>CoreResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void ValidatePaymentInstrument(ValidatePaymentInstrument.Request request,
			JsonClientDelegate<ValidatePaymentInstrument.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ValidatePaymentInstrument.Request, ValidatePaymentInstrument.Response>(
						request, mContext));
	}

	public ValidatePaymentInstrument.Response ValidatePaymentInstrumentSync(
			ValidatePaymentInstrument.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				ValidatePaymentInstrument.Response.class,
				new CoreClient<ValidatePaymentInstrument.Request, ValidatePaymentInstrument.Response>(
						request, mContext));
	}
	
	/**
	 * <p>
	 * Validates a uvUser given a login and password. An attached subscriber
	 * parameter is returned if the account is found.
	 * </p>
	 * <p>
	 * The web service consumes <i>ValidateUvUser.Request</i> as its SOAP or JSON
	 * request. This request returns the
	 * <i>ValidateUvUser.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ValidateUvUser.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<ValidateUvUser.Response></i> which
	 *            is derived from <i>CoreResponseBase</i> class. It contains
	 *            JSON response values retrieved when requesting JSON results
	 *            from the server.
	 */
	public void ValidateUvUser(ValidateUvUser.Request request,
			JsonClientDelegate<ValidateUvUser.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ValidateUvUser.Request, ValidateUvUser.Response>(
						request, mContext));
	}

	public ValidateUvUser.Response ViewContentSync(
			ValidateUvUser.Request request) throws WebServiceException {
		return serviceCallSync(
				request,
				ValidateUvUser.Response.class,
				new CoreClient<ValidateUvUser.Request, ValidateUvUser.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 *  The ViewContent web method allows store subscribers to view rented or
     *  purchased content from a variety of devices.
	 * </p>
	 * <p>
	 * The web service consumes <i>ViewContent.Request</i> as its SOAP or JSON
	 * request. This request returns the
	 * <i>ViewContent.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>ViewContent.Request</i> which is
	 *            derived from <i>CoreRequestBase</i> class. It contains request
	 *            input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<ViewContent.Response></i> which
	 *            is derived from <i>CoreResponseBase</i> class. It contains
	 *            JSON response values retrieved when requesting JSON results
	 *            from the server.
	 */
	public void ViewContent(ViewContent.Request request,
			JsonClientDelegate<ViewContent.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<ViewContent.Request, ViewContent.Response>(
						request, mContext));
	}

	public ViewContent.Response ViewContentSync(
                        ViewContent.Request request) throws WebServiceException {
		return serviceCallSync(
				request,
				ViewContent.Response.class,
				new CoreClient<ViewContent.Request, ViewContent.Response>(
						request, mContext));
	}

	/******************* Metadata Web Service methods ***********************/

	/**
	 * <p>
	 * Retrieves an all category metadata based on subdomain.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrieveCategoriesMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrieveCategoriesMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveCategoriesMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveCategoriesMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveCategoriesMetadata(
			RetrieveCategoriesMetadata.Request request,
			JsonClientDelegate<RetrieveCategoriesMetadata.Response> clientDelegate) {
		// Metadata calls share serviceCallAsync with the core calls. Only the client differs:
		// MetadataClient instead of CoreClient.
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveCategoriesMetadata.Request, RetrieveCategoriesMetadata.Response>(
						request, mContext));
	}

	public RetrieveCategoriesMetadata.Response RetrieveCategoriesMetadataSync(
			RetrieveCategoriesMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveCategoriesMetadata.Response.class,
				new MetadataClient<RetrieveCategoriesMetadata.Request, RetrieveCategoriesMetadata.Response>(
						request, mContext));
	}

	/**
	 * Metadata call through MetadataClient. Failures go to the delegate.
	 */
	public void RetrieveChannelMetadata(
			RetrieveChannelMetadata.Request request,
			JsonClientDelegate<RetrieveChannelMetadata.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, 
				new MetadataClient<RetrieveChannelMetadata.Request, RetrieveChannelMetadata.Response>(request, mContext));
	}
	
	/**
	 * Blocking metadata call. It throws WebServiceException when offline or when the context is
	 * missing.
	 */
	public RetrieveChannelMetadata.Response RetrieveChannelMetadataSync(RetrieveChannelMetadata.Request request) throws
						WebServiceException {
		return serviceCallSync(request, RetrieveChannelMetadata.Response.class, new MetadataClient<RetrieveChannelMetadata.Request,
				RetrieveChannelMetadata.Response>(request, mContext));
		}

	/**
	 * Metadata call through MetadataClient. Failures go to the delegate.
	 */
	public void RetrieveGuideMetadata(
			RetrieveGuideMetadata.Request request,
			JsonClientDelegate<RetrieveGuideMetadata.Response> clientDelegate) {
		serviceCallAsync(request, clientDelegate, 
				new MetadataClient<RetrieveGuideMetadata.Request, RetrieveGuideMetadata.Response>(request, mContext));
	}
	
	/**
	 * Blocking metadata call. It throws WebServiceException when offline or when the context is
	 * missing.
	 */
	public RetrieveGuideMetadata.Response RetrieveGuideMetadataSync(RetrieveGuideMetadata.Request request) throws
						WebServiceException {
		return serviceCallSync(request, RetrieveGuideMetadata.Response.class, new MetadataClient<RetrieveGuideMetadata.Request,
				RetrieveGuideMetadata.Response>(request, mContext));
		}
	
	/**
	 * <p>
	 * Retrieves an array of an array of miscellaneous codes used within the system.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrieveCodesMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrieveCodesMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveCodesMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveCodesMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveCodesMetadata(
			RetrieveCodesMetadata.Request request,
			JsonClientDelegate<RetrieveCodesMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveCodesMetadata.Request, RetrieveCodesMetadata.Response>(
						request, mContext));
	}

	public RetrieveCodesMetadata.Response RetrieveCodesMetadataSync(
			RetrieveCodesMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveCodesMetadata.Response.class,
				new MetadataClient<RetrieveCodesMetadata.Request, RetrieveCodesMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves discretionary discounts metadata.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrieveDiscretionaryDiscountsMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrieveDiscretionaryDiscountsMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveDiscretionaryDiscountsMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveDiscretionaryDiscountsMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveDiscretionaryDiscountsMetadata(
			RetrieveDiscretionaryDiscountsMetadata.Request request,
			JsonClientDelegate<RetrieveDiscretionaryDiscountsMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveDiscretionaryDiscountsMetadata.Request, RetrieveDiscretionaryDiscountsMetadata.Response>(
						request, mContext));
	}

	public RetrieveDiscretionaryDiscountsMetadata.Response RetrieveDiscretionaryDiscountsMetadataSync(
			RetrieveDiscretionaryDiscountsMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveDiscretionaryDiscountsMetadata.Response.class,
				new MetadataClient<RetrieveDiscretionaryDiscountsMetadata.Request, RetrieveDiscretionaryDiscountsMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves an assembly of platform metadata to assist a mobile
     * implementation.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrieveMediaMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrieveMediaMetadata.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveMediaMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveMediaMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveMediaMetadata(
			RetrieveMediaMetadata.Request request,
			JsonClientDelegate<RetrieveMediaMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveMediaMetadata.Request, RetrieveMediaMetadata.Response>(
						request, mContext));
	}

	public RetrieveMediaMetadata.Response RetrieveMediaMetadataSync(
			RetrieveMediaMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveMediaMetadata.Response.class,
				new MetadataClient<RetrieveMediaMetadata.Request, RetrieveMediaMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Returns all distinct people available for UltraViolet DAM.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrievePeopleForBrowseMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrievePeopleForBrowseMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrievePeopleForBrowseMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrievePeopleForBrowseMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrievePeopleForBrowseMetadata(
			RetrievePeopleForBrowseMetadata.Request request,
			JsonClientDelegate<RetrievePeopleForBrowseMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrievePeopleForBrowseMetadata.Request, RetrievePeopleForBrowseMetadata.Response>(
						request, mContext));
	}

	public RetrievePeopleForBrowseMetadata.Response RetrievePeopleForBrowseMetadataSync(
			RetrievePeopleForBrowseMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrievePeopleForBrowseMetadata.Response.class,
				new MetadataClient<RetrievePeopleForBrowseMetadata.Request, RetrievePeopleForBrowseMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves an array of person roles associated with media.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrievePersonMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrievePersonMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrievePersonMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrievePersonMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrievePersonMetadata(
			RetrievePersonMetadata.Request request,
			JsonClientDelegate<RetrievePersonMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrievePersonMetadata.Request, RetrievePersonMetadata.Response>(
						request, mContext));
	}

	public RetrievePersonMetadata.Response RetrievePersonMetadataSync(
			RetrievePersonMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrievePersonMetadata.Response.class,
				new MetadataClient<RetrievePersonMetadata.Request, RetrievePersonMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves metadata of all available playlists in a specific guide.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrievePlaylistMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrievePlaylistMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrievePlaylistMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrievePlaylistMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrievePlaylistMetadata(
			RetrievePlaylistMetadata.Request request,
			JsonClientDelegate<RetrievePlaylistMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrievePlaylistMetadata.Request, RetrievePlaylistMetadata.Response>(
						request, mContext));
	}

	public RetrievePlaylistMetadata.Response RetrievePlaylistMetadataSync(
			RetrievePlaylistMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrievePlaylistMetadata.Response.class,
				new MetadataClient<RetrievePlaylistMetadata.Request, RetrievePlaylistMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves metadata related to the list of productIds provided.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveProductMetadata.Request</i> as its
	 * SOAP or JSON request. This request returns the
	 * <i>RetrieveProductMetadata.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveProductMetadata.Request</i> which is
	 *            derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<RetrieveProductMetadata.Response></i>
	 *            which is derived from <i>MetadataResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void RetrieveProductMetadata(
			RetrieveProductMetadata.Request request,
			JsonClientDelegate<RetrieveProductMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveProductMetadata.Request, RetrieveProductMetadata.Response>(
						request, mContext));
	}

	public RetrieveProductMetadata.Response RetrieveProductMetadataSync(
			RetrieveProductMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveProductMetadata.Response.class,
				new MetadataClient<RetrieveProductMetadata.Request, RetrieveProductMetadata.Response>(
						request, mContext));
	}

	/**
	 * <p>
	 * Retrieves metadata for guidable programs starting on the day of the week
	 * and time at the moment of request and retrieves a given number of days of
	 * programs.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveProgramMetadata.Request</i> as its
	 * SOAP or JSON request. This request returns the
	 * <i>RetrieveProgramMetadata.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveProgramMetadata.Request</i> which is
	 *            derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate<RetrieveProgramMetadata.Response></i>
	 *            which is derived from <i>MetadataResponseBase</i> class. It
	 *            contains JSON response values retrieved when requesting JSON
	 *            results from the server.
	 */
	public void RetrieveProgramMetadata(
			RetrieveProgramMetadata.Request request,
			JsonClientDelegate<RetrieveProgramMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveProgramMetadata.Request, RetrieveProgramMetadata.Response>(
						request, mContext));
	}

	public RetrieveProgramMetadata.Response RetrieveProgramMetadataSync(
			RetrieveProgramMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveProgramMetadata.Response.class,
				new MetadataClient<RetrieveProgramMetadata.Request, RetrieveProgramMetadata.Response>(
						request, mContext));
	}
	
	/**
	 * <p>
	 * Retrieves search suggestions pulled from building an index of the searchable text of products.
	 * </p>
	 * <p>
	 * The web service consumes
	 * <i>RetrieveSearchSuggestionsMetadata.Request</i> as its SOAP or JSON request.
	 * This request returns the <i>RetrieveSearchSuggestionsMetadata.Response</i> as
	 * its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveSearchSuggestionsMetadata.Request</i> which
	 *            is derived from <i>MetadataRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveSearchSuggestionsMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveSearchSuggestionsMetadata(
			RetrieveSearchSuggestionsMetadata.Request request,
			JsonClientDelegate<RetrieveSearchSuggestionsMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveSearchSuggestionsMetadata.Request, RetrieveSearchSuggestionsMetadata.Response>(
						request, mContext));
	}

	public RetrieveSearchSuggestionsMetadata.Response RetrieveSearchSuggestionsMetadataSync(
			RetrieveSearchSuggestionsMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveSearchSuggestionsMetadata.Response.class,
				new MetadataClient<RetrieveSearchSuggestionsMetadata.Request, RetrieveSearchSuggestionsMetadata.Response>(
						request, mContext));
	}
	/**
	 * <p>
	 * Retrieves storefront page metadata.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveStorefrontPageMetadata.Request</i> as its SOAP or JSON
	 * request. This request returns the <i>RetrieveStorefrontPageMetadata.Response</i> as its
	 * response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveStorefrontPageMetadata.Request</i>
	 *            which is derived from <i>MetadataRequestBase</i> class. It
	 *            contains request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveStorefrontPageMetadata.Response></i> which is derived from
	 *            <i>MetadataResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveStorefrontPageMetadata(
			RetrieveStorefrontPageMetadata.Request request,
			JsonClientDelegate<RetrieveStorefrontPageMetadata.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new MetadataClient<RetrieveStorefrontPageMetadata.Request, RetrieveStorefrontPageMetadata.Response>(
						request, mContext));
	}

	public RetrieveStorefrontPageMetadata.Response RetrieveStorefrontPageMetadataSync(
			RetrieveStorefrontPageMetadata.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveStorefrontPageMetadata.Response.class,
				new MetadataClient<RetrieveStorefrontPageMetadata.Request, RetrieveStorefrontPageMetadata.Response>(
						request, mContext));
	}

	/**
	 * Placed among the metadata methods but sent through CoreClient, like the core calls.
	 */
	public void RetrieveWallet(
			RetrieveWallet.Request request,
			JsonClientDelegate<RetrieveWallet.Response> clientDelegate) {
		serviceCallAsync(
				request,
				clientDelegate,
				new CoreClient<RetrieveWallet.Request, RetrieveWallet.Response>(
						request, mContext));
	}

	/**
	 * Blocking form. It is sent through CoreClient and throws WebServiceException on failure.
	 */
	public RetrieveWallet.Response RetrieveWalletSync(RetrieveWallet.Request request)
			throws WebServiceException {
		return serviceCallSync(
				request,
				RetrieveWallet.Response.class,
				new CoreClient<RetrieveWallet.Request, RetrieveWallet.Response>(
						request, mContext));
	}
	
	/*---------------------------------------------------
	 * Merged Web Service Methods
	 *---------------------------------------------------*/
	/**
	 * <p>
	 * Retrieves all categories associated with platform assets present within
     * the storefront.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveMergedCategories.Request</i> as
	 * its SOAP or JSON request. This request returns the
	 * <i>RetrieveMergedCategories.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveMergedCategories.Request</i> which is
	 *            derived from <i>MergedRequestBase</i> class. It contains
	 *            request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveMergedCategories.Response></i> which is derived from
	 *            <i>MergedResponseBase</i> class. It contains JSON response
	 *            values retrieved when requesting JSON results from the server.
	 */
	public void RetrieveMergedCategories(
			RetrieveMergedCategories.Request request,
			JsonClientDelegate<RetrieveMergedCategories.Response> clientDelegate) {
		// The MergedClient is only given to serviceMergedCallAsync. The core and metadata halves
		// are sent by their own clients built there.
		serviceMergedCallAsync(
				request,
				clientDelegate,
				new MergedClient<RetrieveMergedCategories.Request, 
					RetrieveMergedCategories.Response>(request, mContext));
	}

	public RetrieveMergedCategories.Response RetrieveMergedCategoriesSync(
			RetrieveMergedCategories.Request request)
			throws WebServiceException {
		MergedClient<RetrieveMergedCategories.Request, RetrieveMergedCategories.Response> 
		client = new MergedClient<RetrieveMergedCategories.Request, 
				RetrieveMergedCategories.Response>(request, mContext);
		// serviceMergedCallSync returns the request's getEmptyResponse object, filled in. The cast
		// holds only if that empty response is a RetrieveMergedCategories.Response.
		return (RetrieveMergedCategories.Response) serviceMergedCallSync(request);
	}
	
	/**
	 * Merged call. Metadata and core halves are sent together and combined by the MergedClient
	 * before the delegate is called.
	 */
	public void RetrieveMergedChannels(
			RetrieveMergedChannels.Request request,
			JsonClientDelegate<RetrieveMergedChannels.Response> clientDelegate) {
		serviceMergedCallAsync(request, clientDelegate, 
				new MergedClient<RetrieveMergedChannels.Request, RetrieveMergedChannels.Response>(
						request, mContext));
	}
	
	public RetrieveMergedChannels.Response RetrieveMergedChannelsSync(
			RetrieveMergedChannels.Request request) throws WebServiceException {
		MergedClient<RetrieveMergedChannels.Request, RetrieveMergedChannels.Response> 
		client = new MergedClient<RetrieveMergedChannels.Request, 
				RetrieveMergedChannels.Response>(request, mContext);
		// The cast relies on getEmptyResponse of this request returning a
		// RetrieveMergedChannels.Response. Waits up to one minute.
		return (RetrieveMergedChannels.Response) serviceMergedCallSync(request);
	}
	
	/**
	 * Merged call. Metadata and core halves are sent together and combined before the delegate is
	 * called.
	 */
	public void RetrieveMergedPerson(
			RetrieveMergedPerson.Request request,
			JsonClientDelegate<RetrieveMergedPerson.Response> clientDelegate) {
		serviceMergedCallAsync(request, clientDelegate, 
				new MergedClient<RetrieveMergedPerson.Request, RetrieveMergedPerson.Response>(
						request, mContext));
	}
	
	public RetrieveMergedPerson.Response RetrieveMergedPersonSync(
			RetrieveMergedPerson.Request request) throws WebServiceException {
		MergedClient<RetrieveMergedPerson.Request, RetrieveMergedPerson.Response> 
		client = new MergedClient<RetrieveMergedPerson.Request, 
				RetrieveMergedPerson.Response>(request, mContext);
		// The cast relies on getEmptyResponse of this request returning a
		// RetrieveMergedPerson.Response. Waits up to one minute.
		return (RetrieveMergedPerson.Response) serviceMergedCallSync(request);
	}
	
	/**
	 * Merged call. Metadata and core halves are sent together and combined before the delegate is
	 * called.
	 */
	public void RetrieveMergedPlaylist(
			RetrieveMergedPlaylist.Request request,
			JsonClientDelegate<RetrieveMergedPlaylist.Response> clientDelegate) {
		serviceMergedCallAsync(request, clientDelegate, 
				new MergedClient<RetrieveMergedPlaylist.Request, RetrieveMergedPlaylist.Response>(
						request, mContext));
	}
	
	public RetrieveMergedPlaylist.Response RetrieveMergedPlaylistSync(
			RetrieveMergedPlaylist.Request request) throws WebServiceException {
		MergedClient<RetrieveMergedPlaylist.Request, RetrieveMergedPlaylist.Response> 
		client = new MergedClient<RetrieveMergedPlaylist.Request, 
				RetrieveMergedPlaylist.Response>(request, mContext);
		// The cast relies on getEmptyResponse of this request returning a
		// RetrieveMergedPlaylist.Response. Waits up to one minute.
		return (RetrieveMergedPlaylist.Response) serviceMergedCallSync(request);
	}
	
	/**
	 * Merged call. Metadata and core halves are sent together and combined before the delegate is
	 * called.
	 */
	public void RetrieveMergedProduct(
			RetrieveMergedProduct.Request request,
			JsonClientDelegate<RetrieveMergedProduct.Response> clientDelegate) {
		serviceMergedCallAsync(request, clientDelegate, 
				new MergedClient<RetrieveMergedProduct.Request, RetrieveMergedProduct.Response>(
						request, mContext));
	}
	
	public RetrieveMergedProduct.Response RetrieveMergedProductSync(
			RetrieveMergedProduct.Request request) throws WebServiceException {
		MergedClient<RetrieveMergedProduct.Request, RetrieveMergedProduct.Response> 
		client = new MergedClient<RetrieveMergedProduct.Request, 
				RetrieveMergedProduct.Response>(request, mContext);
		// The cast relies on getEmptyResponse of this request returning a
		// RetrieveMergedProduct.Response. Waits up to one minute.
		return (RetrieveMergedProduct.Response) serviceMergedCallSync(request);
	}

	/**
	 * Merged call. Metadata and core halves are sent together and combined before the delegate is
	 * called.
	 */
	public void RetrieveMergedProgram(
			RetrieveMergedProgram.Request request,
			JsonClientDelegate<RetrieveMergedProgram.Response> clientDelegate) {
		serviceMergedCallAsync(request, clientDelegate, 
				new MergedClient<RetrieveMergedProgram.Request, RetrieveMergedProgram.Response>(
						request, mContext));
	}

	/**
	 * Blocking overload with the same name as the asynchronous method. The missing delegate
	 * parameter tells them apart. Waits up to one minute.
	 */
	public RetrieveMergedProgram.Response RetrieveMergedProgram(
			RetrieveMergedProgram.Request request) throws WebServiceException {
		MergedClient<RetrieveMergedProgram.Request, RetrieveMergedProgram.Response> 
		client = new MergedClient<RetrieveMergedProgram.Request, 
				RetrieveMergedProgram.Response>(request, mContext);
		return (RetrieveMergedProgram.Response) serviceMergedCallSync(request);
	}
	/**
	 * <p>
	 * Retrieves the storefront page branding stored under the request key. The
	 * branding file is downloaded and cached first when it is not cached yet.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>StorefrontPageBrandingFile.Request</i> which
	 *            holds the branding key.
	 * @return the branding for the request key, or null if the request has no key
	 */
	public StorefrontPageBranding RetrieveBrandingFile(
			StorefrontPageBrandingFile.Request request)
			throws WebServiceException {
		// The file is downloaded only while BrandingFileManager.isCached is false. The download
		// uses serviceCallSync, so being offline or having no context throws here and the cache is
		// not initialized.
		if (!BrandingFileManager.isCached) {
			StorefrontPageBrandingFile.Response response = serviceCallSync(request, StorefrontPageBrandingFile.Response.class,
					new JsonFileClient<StorefrontPageBrandingFile.Request, StorefrontPageBrandingFile.Response>
					(request, mContext));
			/*
			 * Store the information so that the data is not downloaded
			 * every time.
			 */
			BrandingFileManager.initialize(mContext, response);
		} 
		
		// The download happens even when the request has no key, so a null Key still fills the
		// cache and then returns null.
		if (request.Key != null) {
			return BrandingFileManager.getInstance().getBranding(request.Key);
		} else {
        return null;
        }
	}
/**
	 * 
	 * @param request
	 *            The branding file request holding the branding key.
	 * @return the storefront page id of the branding for the request key
	 * @throws WebServiceException
	 *            if the branding file cannot be retrieved
	 */
	public Integer getPageId(
			StorefrontPageBrandingFile.Request request)
			throws WebServiceException  {
		// If nothing has been cached yet, retrieve the branding file first.
		if (!BrandingFileManager.isCached){
			// Without a cache, the lookup goes through RetrieveBrandingFile, which downloads
			// first. Both branches read the branding stored under request.Key.
			return RetrieveBrandingFile(request).StorefrontPageId;
		} else {
			return BrandingFileManager.getInstance().getBranding(request.Key).StorefrontPageId;
		}
	}
	
	public HashMap<String, StorefrontPageBranding> getEntireBranding(
			StorefrontPageBrandingFile.Request request) throws WebServiceException {
		// Ensures the cache is filled before the whole map is read. Only the download uses the
		// request.
		if (!BrandingFileManager.isCached){
			RetrieveBrandingFile(request);
		}
		return BrandingFileManager.getInstance().getEntireBranding();
	}
	
	/**
	 * Clears the stored branding data.
	 */
	public void ClearBrandingFile() throws WebServiceException {
		// apply() updates the preferences in memory at once and writes to disk in the background.
		// The clear only runs when BrandingFileManager has an instance.
		if (BrandingFileManager.getInstance() != null) {
		BrandingFileManager.mSharedPreferences.edit().clear().apply();
		}
	}

	/**
	 * <p>
	 * Retrieves storefront page data combined from the core and metadata
	 * services.
	 * </p>
	 * <p>
	 * The web service consumes <i>RetrieveMergedStorefrontPage.Request</i> as
	 * its SOAP or JSON request. This request returns the
	 * <i>RetrieveMergedStorefrontPage.Response</i> as its response.
	 * </p>
	 * 
	 * @param request
	 *            An instance of <i>RetrieveMergedStorefrontPage.Request</i> which
	 *            is derived from <i>MergedRequestBase</i> class. It
	 *            contains request input values needed for the JSON Request.
	 * @param clientDelegate
	 *            An instance of
	 *            <i>JsonClientDelegate
	 *            <RetrieveMergedStorefrontPage.Response></i> which is derived
	 *            from <i>MergedResponseBase</i> class. It contains JSON
	 *            response values retrieved when requesting JSON results from the
	 *            server.
	 */
	public void RetrieveMergedStorefrontPage(
			RetrieveMergedStorefrontPage.Request request,
			JsonClientDelegate<RetrieveMergedStorefrontPage.Response> clientDelegate) {
		serviceMergedCallAsync(
				request,
				clientDelegate,
				new MergedClient<RetrieveMergedStorefrontPage.Request, 
					RetrieveMergedStorefrontPage.Response>(request, mContext));
	}

	public RetrieveMergedStorefrontPage.Response RetrieveMergedStorefrontPageSync(
			RetrieveMergedStorefrontPage.Request request)
			throws WebServiceException {
		MergedClient<RetrieveMergedStorefrontPage.Request, RetrieveMergedStorefrontPage.Response> 
		client = new MergedClient<RetrieveMergedStorefrontPage.Request, 
				RetrieveMergedStorefrontPage.Response>(request, mContext);
		// The cast relies on getEmptyResponse of this request returning a
		// RetrieveMergedStorefrontPage.Response. A timeout after one minute is thrown as a
		// WebServiceException.
		return (RetrieveMergedStorefrontPage.Response) serviceMergedCallSync(request);
	}

	/**
	 * <p>
	 * Runs every subrequest of a stacked request and collects the subresponses in a single
	 * StackedResponseBase. Each subrequest is held in the bundledRequests map of the
	 * StackedRequestBase under an identifier that must be unique to the subrequest, so that
	 * its result is populated in the correctly mapped subresponse.
	 * </p>
	 * <p>
	 * When useCDClientBaseRequest is set, the CDClientBaseRequest cache populates the base
	 * request fields of every subrequest.
	 * </p>
	 * 
	 * @param requestBase
	 *            The stacked request holding the subrequests.
	 * @param clientDelegate
	 *            The delegate notified of the stacked results or of a total failure.
	 */
	public void RunStackedCalls(StackedRequestBase requestBase,
			StackedJsonClientDelegate clientDelegate) {
		// Flow: fill every subrequest from the base request cache, then dispatch each one by its
		// type with one shared latch, then let the StackedClient collect the results. A total
		// failure is reported as a map of errors rather than through OnRequestError.
		StackedClient<StackedRequestBase, StackedResponseBase> client = new StackedClient<StackedRequestBase, StackedResponseBase>(
				requestBase, mContext);

		SdkLog.getLogger().log(Level.FINE,
				"Stack request size: " + requestBase.bundledRequests.size());

		if (isNetworkAvailable()) {
			SdkLog.getLogger().log(Level.FINE, "Network available.");
			if (useCDClientBaseRequest) {
				if (mContext == null) {
					WebServiceException ex = new WebServiceException(
							"Must set the application context for the CDWebserviceClient to use cached base request data.",
							CDWebServiceExceptionType.GeneralException);
					// Both total-failure paths use the key "NetworkFailure", including this
					// missing-context case. Callers must look at the exception type to tell them
					// apart.
					Map<String, WebServiceException> errors = new HashMap<String, WebServiceException>();
					errors.put("NetworkFailure", ex);
					clientDelegate.OnTotalFailure(errors);
					return;
				} else {
					Iterator<Entry<String, WebServicesRequestBase>> it = requestBase.bundledRequests
							.entrySet().iterator();
					while (it.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry subRequest = (Map.Entry) it.next();
						// All subrequests are filled before any is dispatched, so none is sent
						// with unfilled base fields.
						CDClientBaseRequest.getInstance(mContext).sync(
								(WebServicesRequestBase) subRequest.getValue());
					}
				}
			}
			// One count per subrequest. With an empty bundledRequests map the latch starts at
			// zero, nothing is dispatched, and any wait on it returns at once.
			CountDownLatch latch = new CountDownLatch(
					requestBase.bundledRequests.size());
			// Shared response that every subrequest's PartialClientDelegate is given. Results are
			// told apart by each subrequest's map key.
			StackedResponseBase stackedResponse = requestBase.getEmptyResponse();
			for (Iterator<?> iterator = requestBase.bundledRequests.entrySet()
					.iterator(); iterator.hasNext();) {
				Map.Entry<String, WebServicesRequestBase> subrequest = (Entry<String, WebServicesRequestBase>) iterator
						.next();
				// Dispatch is by request type: metadata is tested first, then merged. Anything
				// else is sent as a core request.
				if (subrequest.getValue() instanceof MetadataRequestBase) {
					SdkLog.getLogger().log(Level.FINE, "Metadata subrequest: " + subrequest.getKey());
					genericMetadataStackCall(mContext,
							subrequest.getValue(), stackedResponse, clientDelegate,
							latch, subrequest.getKey());
				} else if (subrequest.getValue() instanceof MergedRequestBase) {
					genericMergedStackCall(mContext, subrequest.getValue(), stackedResponse,
							clientDelegate, latch, subrequest.getKey());
				} else {
					genericCoreStackCall(mContext, subrequest.getValue(), stackedResponse,
							clientDelegate, latch, subrequest.getKey());
				}
			}
			// Started after every subrequest has been dispatched, with the same latch and
			// response, so it can wait for all of them.
			client.sendRequestsAsync(stackedResponse, clientDelegate, latch);
		} else {
			SdkLog.getLogger().log(Level.FINE, "No network available");
			// When no delegate is given, this path reports nothing.
			if (clientDelegate != null) {
				WebServiceException ex = new WebServiceException(
						"Network connection not available.",
						CDWebServiceExceptionType.NetworkNotAvailableException);
				Map<String, WebServiceException> errors = new HashMap<String, WebServiceException>();
				errors.put("NetworkFailure", ex);
				clientDelegate.OnTotalFailure(errors);
			}
		}
	}

	/**
	 * Sends any core request through a CoreClient.
	 * @param requestBase
	 *            The core request to send.
	 * @param clientDelegate
	 *            The delegate notified of the response or the error.
	 */
	public <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void genericCoreCall(R requestBase, JsonClientDelegate<S> clientDelegate) {
		// S is taken from the delegate and not checked against the request. The caller must pair a
		// request with the delegate for its own response type.
		serviceCallAsync(requestBase, clientDelegate, new CoreClient<R, S>(requestBase, mContext));
	}

	/**
	 * Sends any metadata request through a MetadataClient.
	 * @param requestBase
	 *            The metadata request to send.
	 * @param clientDelegate
	 *            The delegate notified of the response or the error.
	 */
	public <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void genericMetadataCall(R requestBase, JsonClientDelegate<S> clientDelegate) {
		// S is taken from the delegate and not checked against the request. The caller must pair a
		// metadata request with its own response type.
		serviceCallAsync(requestBase, clientDelegate, new MetadataClient<R, S>(requestBase, mContext));
	}

	protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void genericCoreStackCall(Context context, R requestBase, StackedResponseBase stackedResponseBase,
			StackedJsonClientDelegate stackedJsonClientDelegate, CountDownLatch latch, String requestId) {

		// Wraps the stacked delegate for a single subrequest. It receives the shared response, the
		// stack latch and the subrequest key, which ties this result to its entry in
		// bundledRequests.
		PartialClientDelegate<S> clientDelegate = new PartialClientDelegate<S>(stackedResponseBase,
				stackedJsonClientDelegate, latch, context, requestId);

		serviceCallAsync(requestBase, clientDelegate, new CoreClient<R, S>(requestBase, context));
	}

	protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void genericMetadataStackCall(Context context, R requestBase,
			StackedResponseBase stackedResponseBase,
			StackedJsonClientDelegate stackedJsonClientDelegate, CountDownLatch latch, String requestId) {
		// Same wrapping as for core subrequests. Only the client differs: MetadataClient here.
		PartialClientDelegate<S> clientDelegate = new PartialClientDelegate<S>(stackedResponseBase,
				stackedJsonClientDelegate, latch, context, requestId);

		serviceCallAsync(requestBase, clientDelegate,
				new MetadataClient<R, S>(requestBase, context));
	}
	protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase> 
			void genericMergedStackCall(Context context, R requestBase,
					StackedResponseBase stackedResponseBase,
					StackedJsonClientDelegate stackedJsonClientDelegate, 
					CountDownLatch latch, String requestId) {
		// A merged subrequest runs the full merged path, with its own 2-count latch inside
		// serviceMergedCallAsync. That latch is separate from the stack latch passed to this
		// delegate.
		PartialClientDelegate<S> clientDelegate = new PartialClientDelegate<S>(stackedResponseBase,
				stackedJsonClientDelegate, latch, context, requestId);
		serviceMergedCallAsync(requestBase, clientDelegate,
				new MergedClient<R, S>(requestBase, context));
	}
}
