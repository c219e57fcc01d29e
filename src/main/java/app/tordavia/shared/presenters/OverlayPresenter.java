/*
 * Drives the live TV overlay. When the activity is created on a tablet with live enabled, it
 * fetches the merged channel list and picks a starting channel. It then fetches the guide and
 * builds a GuideHelper that later calls such as updateUI, onChannelClicked and
 * handleLiveContentChange read from. mMergedChannels, mGuideBuilder and mLiveLinearContent are
 * filled in by network callbacks, so methods that use them need those responses to have arrived
 * first. Activating an unentitled channel searches its products, then sends stacked currency and
 * product metadata requests to build an order for the purchase view. Results go to the
 * IOverlayController view and the IOverlayCallbacks callback.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IOverlayCallbacks;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.models.GuideHelper;
import app.tordavia.shared.models.OrderVerificationBaseModel;
import app.tordavia.shared.player.models.Content;
import app.tordavia.shared.player.models.LiveLinearContent;
import app.tordavia.shared.player.models.VODContent;
import app.tordavia.shared.util.SharedPreferenceHelper;
import app.tordavia.shared.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveGuideMetadata;
import sdk.tordavia.webservice.message.RetrieveMergedChannels;
import sdk.tordavia.webservice.message.RetrieveProductMetadata;
import sdk.tordavia.webservice.message.SearchProductsByChannel;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.Identifier;
import sdk.tordavia.webservice.models.MergedChannel;
import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductPricingPlans;
import sdk.tordavia.webservice.models.ProgramAiring;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Reports itself for tracking as the LIVE view category with the OVERLAY action.
 */
public class OverlayPresenter extends BaseTrackingPresenter<OverlayPresenter.IOverlayController>
{
	private static final String LOG_TAG = CDLog.makeLogTag(OverlayPresenter.class);

	/**
	 * Filled from the merged channels response. The lookup helpers below iterate it, so they need
	 * that response to have succeeded.
	 */
	private List<MergedChannel> mMergedChannels;
	/**
	 * Content for the channel chosen most recently. onChannelClicked replaces it on every click,
	 * and handleLiveContentChange pushes it to the view as the playing content.
	 */
	private LiveLinearContent mLiveLinearContent;
	/**
	 * Null until the guide response arrives. updateUI checks for null, but the other guide getters
	 * call it directly.
	 */
	private GuideHelper mGuideBuilder;
	/**
	 * Rebuilt on each successful product metadata response, so it always holds the currency codes
	 * from the latest order lookup.
	 */
	private OrderingCurrencyHelper mCurrencyHelper;
    /**
     * Returned by getTrackingArgs. Nothing in this class assigns it, so tracking receives null.
     */
    private Bundle mTrackingArgs = null;
	private IOverlayCallbacks mCallback;

	public interface IOverlayController extends IView
	{
		void setMetaDataHolderLayout();

		void setupViewsForVideo(List<ChannelGuideUiModel> guide, int currentIndex, boolean focusOnBtns);

		void updateGuide(List<ChannelGuideUiModel> guide);

		void setupLinearGuideChannelList(List<ChannelGuideUiModel> guide, int currentIndex);

		void setCurrentlyPlayingContent(Content content);

		void updateFragmentUI();

		void updateVODHeaderUI();

		void setMetadataHeaderFields(ChannelGuideUiModel initialChannel);

		void setChannelDataForMetadataFragment(ChannelGuideUiModel element);

		void onLoadingChannels(boolean b);

		void onChannelChangerInitialized();

		void onChannelChangerInitializationError(int dialogErrorHeader, int checknetworksettings);

		void highlightInitialChannel(ChannelGuideUiModel uiModel, int positionInGuide);

		void onGuideLoadingStateChanged(boolean b);

		Activity getParentActivity();

		Content getCurrentlyPlayingContent();

		void showVideoControlsUI();

		/**
		 * The boolean result matters in onChannelClicked, where true lets the switch to an
		 * unentitled channel proceed.
		 */
		boolean onUnentitledChannel(LiveLinearContent liveLinearContent);

		void showGuideUnavailableMessage();

		void setActivateButtonToLoading(boolean val);

		void hideUnentitledLiveLinearChannelLayout();

		void showActivationError();

		void showOrderPageUnreachable();

		void goToPurchaseView(OrderVerificationBaseModel orderVerification);
	}

	/**
	 * The callback is told when initialization finishes, when the channel request fails, and is
	 * asked to approve stream changes.
	 */
	public OverlayPresenter(IOverlayController view, IOverlayCallbacks callback)
	{
		super(view);
		mCallback = callback;
	}

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.LIVE;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.OVERLAY;
    }

    @Override
    public Bundle getTrackingArgs() {
        return mTrackingArgs;
    }

    @Override
	public void onCreate(Bundle savedInstance)
	{
	}

	/**
	 * Always shows the channel loading state first. If live is disabled or the device is not a
	 * tablet, initialization is reported at once with no live content.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		_view.onLoadingChannels(true);

		if (_view.getCurrentlyPlayingContent() != null && _view.getCurrentlyPlayingContent() instanceof VODContent)
		{
			_view.updateVODHeaderUI();
		}

		if (ApplicationSettings.getInstance().getLiveEnabled() && Utils.isTablet(_view.getContext()))
		{
			retrieveMergedChannels();
		}
		else
		{
			mCallback.onOverlayInitialized(null);
		}
	}

    @Override
	public void onSaveInstanceState(Bundle saveInstance)
	{
	}

    @Override
	public void onPause()
	{
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

    @Override
	public void onDestroy()
	{
	}

	private void retrieveMergedChannels()
	{
		// Errors thrown by the view while reporting the failure are caught and logged, so the
		// SEVERE failure log below still runs.
		PresenterJsonClientDelegate<RetrieveMergedChannels.Response> delegate = new PresenterJsonClientDelegate<RetrieveMergedChannels.Response>(_view)
		{
			@Override
			public void OnRequestError(WebServiceException error)
			{
				try
				{
					mCallback.onFail(error);
					_view.onLoadingChannels(false);
					if (error.exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException)
					{
						_view.onChannelChangerInitializationError(R.string.dialog_error_header, R.string.checknetworksettings);
					}
					else
					{
						_view.onChannelChangerInitializationError(R.string.dialog_error_header, R.string.failed_unknown);
					}
				}
				catch (Exception e)
				{
					logLoudError("OnRequestError in LiveLinearOverlayPresenter:", e);
				}
				CDLog.getLogger().log(Level.SEVERE, "Live linear RetrieveMergedChannels failed, error: ", error);
			}

			@Override
			public void handleSuccessfulResponse(RetrieveMergedChannels.Response response)
			{
				_view.onLoadingChannels(false);
				// The view is told initialization succeeded before the list is checked. An empty
				// list therefore produces both the initialized and the no-channels error calls.
				_view.onChannelChangerInitialized();
				mMergedChannels = response.MergedChannels.getMergedChannelList();
				if (mMergedChannels == null || mMergedChannels.isEmpty())
				{
					_view.onChannelChangerInitializationError(R.string.live_stream_no_channels_title, R.string.live_stream_no_channels_msg);
					CDLog.getLogger().log(Level.SEVERE, "Live linear RetrieveMergedChannels was successful but response was faulty.", new Exception("No available channels."));
					// Returning here skips the guide request, so onOverlayInitialized is never
					// called for an empty channel list.
					return;
				}

				// Passing null means the saved channel id is tried first, then the first entitled
				// channel. The list is non-empty here, so the result falls back to element 0 at
				// worst and is not null.
				MergedChannel mergedChannel = getInitialChannelForPlayback(null);
				mLiveLinearContent = new LiveLinearContent(_view.getParentActivity(), true, false, -1, true, mergedChannel);
				// The id is saved before the guide loads, so a later start resolves to this
				// channel even if the guide request fails.
				SharedPreferenceHelper.getInstance(_view.getContext()).saveLiveLinearLastPlayedChannel(mergedChannel.Id.Value);
				retrieveGuide(mergedChannel);
			}
		};

		RetrieveMergedChannels.Request request = RetrieveMergedChannels.createEmptyRequest();
		CDWebServiceClient.getInstance(_view.getContext()).RetrieveMergedChannels(request, delegate);
	}

	/**
	 * Marks the guide as loading and requests the guide for the channel's GuideId, starting from
	 * the current date. Success builds the guide, and an InvalidProperty fault shows an
	 * unavailable message; both paths report initialization.
	 */
	protected void retrieveGuide(final MergedChannel mergedChannel)
	{
		// Indicate that the guide is now loading
		_view.onGuideLoadingStateChanged(true);

		RetrieveGuideMetadata.Request request = RetrieveGuideMetadata.createEmptyRequest();
		request.StartTime = Utils.getDateYyyyMmDdTHh0000(new Date());
		request.GuideId = mergedChannel.GuideId;

		PresenterJsonClientDelegate<RetrieveGuideMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveGuideMetadata.Response>(_view)
		{
			@Override
			protected void handleUnknownError(WebServiceException error)
			{
				// Only the InvalidProperty fault is handled here. Any other fault makes no view or
				// callback call in this method.
				if (error.faultCode.intValue() == Fault.ErrorTypeEnum.InvalidProperty.getValue())
				{
					// Inform the user that this is not available
					_view.showGuideUnavailableMessage();

					// Indicate that the guide is still loading
					_view.onGuideLoadingStateChanged(true);

					// The unentitled prompt is shown only when nothing is playing yet.
					if (!mergedChannel.isEntitled &&
							(_view.getCurrentlyPlayingContent() == null))
					{
						_view.onUnentitledChannel(mLiveLinearContent);
					}

					mCallback.onOverlayInitialized(mLiveLinearContent);
				}
			}

			@Override
			protected void handleSuccessfulResponse(RetrieveGuideMetadata.Response response)
			{
				// The helper receives mMergedChannels so that guide rows and indices line up with
				// the channel list.
				mGuideBuilder = new GuideHelper(_view.getContext(), response.ContextId, response.EndTime, response.ChannelAirings, mMergedChannels);

				_view.setupViewsForVideo(mGuideBuilder.createChannelGuideElements(), mGuideBuilder.getIndex(mergedChannel), false);

				// If content such as VOD is already playing, it stays current and no initial
				// channel is highlighted.
				if (_view.getCurrentlyPlayingContent() == null)
				{
					_view.setCurrentlyPlayingContent(mLiveLinearContent);
					if (!mergedChannel.isEntitled)
					{
						_view.onUnentitledChannel(mLiveLinearContent);
					}
					_view.highlightInitialChannel(mGuideBuilder.getUiElement(mergedChannel), mGuideBuilder.getIndex(mergedChannel));
				}

				mCallback.onOverlayInitialized(mLiveLinearContent);

				// Update the view that the guide has loaded
				_view.onGuideLoadingStateChanged(false);
			}
		};

		CDWebServiceClient.getInstance(_view.getContext()).RetrieveGuideMetadata(request, delegate);
	}

	/**
	 * Does nothing until the guide has loaded.
	 */
	public void updateUI()
	{
		if (mGuideBuilder != null)
		{
			_view.updateGuide(getChannelGuideElements());
		}
	}

	/**
	 * Needs a loaded guide, because mGuideBuilder is null before retrieveGuide succeeds.
	 */
	public List<ChannelGuideUiModel> getChannelGuideElements()
	{
		return mGuideBuilder.createChannelGuideElements();
	}

	public List<ProgramAiring> getExpandedGuideElements(ChannelGuideUiModel channel)
	{
		return mGuideBuilder.createExpandedGuideElements(channel);
	}

	/**
	 * Picks a channel in this order: the given channel if it is in the list, then the saved
	 * channel id, then the first entitled channel. "-1" means no channel is saved. For example,
	 * with a null argument, nothing saved and the list [A unentitled, B entitled], it returns B.
	 * With no entitled channels it returns A.
	 */
	public MergedChannel getInitialChannelForPlayback(MergedChannel channel)
	{
		String channelId = SharedPreferenceHelper.getInstance(_view.getContext()).getSavedLineLinearChannelId();

		MergedChannel mergedChannelById = null;
		if (!channelId.equals("-1"))
		{
			mergedChannelById = getMergedChannelByChannelId(channelId);
		}

		if (channel != null && isValidChannel(channel))
		{
			return channel;
		}

		if (mergedChannelById != null && isValidChannel(mergedChannelById))
		{
			return mergedChannelById;
		}

		return getFirstEntitledChannel();
	}

	/**
	 * Returns the first channel whose Id.Value equals the given id, or null if none match.
	 */
	private MergedChannel getMergedChannelByChannelId(String channelId)
	{
		for (MergedChannel mergedChannel : mMergedChannels)
		{
			if (mergedChannel.Id.Value.equals(channelId))
			{
				return mergedChannel;
			}
		}

		return null;
	}

	/**
	 * Membership is decided by MergedChannel.equals through List.contains.
	 */
	private boolean isValidChannel(MergedChannel newChannel)
	{
		return mMergedChannels.contains(newChannel);
	}

	/**
	 * Prefers the first entitled channel, falls back to the first channel, and returns null for an
	 * empty list.
	 */
	private MergedChannel getFirstEntitledChannel()
	{
		for (MergedChannel mergedChannel : mMergedChannels)
		{
			if (mergedChannel.isEntitled)
			{
				return mergedChannel;
			}
		}

		return mMergedChannels != null && !mMergedChannels.isEmpty() ? mMergedChannels.get(0) : null;
	}

	/**
	 * The new content is built and stored before the entitlement check, so mLiveLinearContent
	 * changes even if the switch is then declined. An entitled channel switches only if the
	 * callback accepts the new stream. An unentitled channel switches only if the view's
	 * unentitled handler returns true.
	 */
	public void onChannelClicked(ChannelGuideUiModel uiElement)
	{
		CDLog.getLogger().log(Level.FINE, "Live Linear channel clicked");
		MergedChannel newChannel = mGuideBuilder.getMergedChannel(uiElement);
		mLiveLinearContent = new LiveLinearContent(_view.getParentActivity(), true, false, -1, true, newChannel);

		if (mLiveLinearContent.getMergedChannel().isEntitled)
		{
			_view.hideUnentitledLiveLinearChannelLayout();
			if (mCallback.onChangeStream(mLiveLinearContent))
			{
				handleLiveContentChange(uiElement, newChannel);
			}
		}
		else if (_view.onUnentitledChannel(mLiveLinearContent))
		{
			handleLiveContentChange(uiElement, newChannel);
		}
	}

	/**
	 * Resolves the start channel again, from the saved id or the first entitled channel, and
	 * applies it using the current mLiveLinearContent without rebuilding it.
	 */
	public void handleLiveContentChange()
	{
		MergedChannel mergedChannel = getInitialChannelForPlayback(null);
		handleLiveContentChange(mGuideBuilder.getUiElement(mergedChannel), mergedChannel);
	}

	/**
	 * Updates the metadata, playing content and guide highlight, then saves the channel id. A
	 * missing Id is saved as "-1", which getInitialChannelForPlayback treats as nothing saved.
	 */
	public void handleLiveContentChange(ChannelGuideUiModel uiElement, MergedChannel newChannel)
	{
		_view.setChannelDataForMetadataFragment(uiElement);
		_view.setCurrentlyPlayingContent(mLiveLinearContent);
		_view.updateFragmentUI();
		_view.setMetadataHeaderFields(uiElement);
		_view.highlightInitialChannel(mGuideBuilder.getUiElement(newChannel), mGuideBuilder.getIndex(newChannel));
		SharedPreferenceHelper.getInstance(_view.getContext()).saveLiveLinearLastPlayedChannel(newChannel.Id != null ? newChannel.Id.Value : "-1");
	}

	/**
	 * Sets the activate button to loading, then looks up products for the channel's identifier
	 * type and value.
	 */
	public void onActivateChannelClicked(final ChannelGuideUiModel channel)
	{
		_view.setActivateButtonToLoading(true);

		SearchProductsByChannel.Request request = SearchProductsByChannel.createEmptyRequest();
		request.ChannelId = new Identifier();
		request.ChannelId.Type = channel.getType();
		request.ChannelId.Value = channel.getValue();

		PresenterJsonClientDelegate<SearchProductsByChannel.Response> delegate = new PresenterJsonClientDelegate<SearchProductsByChannel.Response>(_view)
		{

			@Override
			public void handleSuccessfulResponse(SearchProductsByChannel.Response response)
			{
				if (response == null || (response.PricingPlans == null || response.PricingPlans.isEmpty()))
				{
					CDLog.getLogger().log(Level.WARNING, "Response came back empty, or Response.PricingPlans list was empty.");
					_view.showActivationError();
					return;
				}

				// Only the product of the first pricing plan is used for the order.
				ProductPricingPlans pp = response.PricingPlans.get(0);
				retrieveProductMetadataForOrder(pp.ProductId, channel);
			}

			@Override
			public void OnRequestError(WebServiceException error)
			{
				CDLog.getLogger().log(Level.SEVERE, "SearchProductsByChannel failed, original exception: ", error);
				_view.setActivateButtonToLoading(false);
				_view.showOrderPageUnreachable();
			}

		};

		CDWebServiceClient.getInstance(_view.getContext()).SearchProductsByChannel(request, delegate);
	}

	/**
	 * Bundles the currency codes and product metadata requests into one stacked call. The map keys
	 * put here must match the keys read back from the responses and faults.
	 */
	private void retrieveProductMetadataForOrder(final Integer productId, final ChannelGuideUiModel channel)
	{
		RetrieveCodesMetadata.Request currencyRequest = RetrieveCodesMetadata.createEmptyRequest();
		// Code type for currencies
		currencyRequest.Type = 36;
		// Reuses a cached currency code response when one exists, without refreshing it.
		currencyRequest.cacheResponse = true;
		currencyRequest.refreshCachedResponse = false;
		RetrieveProductMetadata.Request metadataRequest = RetrieveProductMetadata.createEmptyRequest();
		metadataRequest.Id = productId;

		StackedRequestBase stackedRequest = new StackedRequestBase();
		stackedRequest.bundledRequests.put("currency_codes", currencyRequest);
		stackedRequest.bundledRequests.put("metadata_request", metadataRequest);

		PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view)
		{

			@Override
			protected void handleRequestSuccess(StackedResponseBase response)
			{
				RetrieveCodesMetadata.Response currencyResponse = (RetrieveCodesMetadata.Response)response.bundledResponses.get("currency_codes");
				RetrieveProductMetadata.Response metadataResponse = (RetrieveProductMetadata.Response)response.bundledResponses.get("metadata_request");

				mCurrencyHelper = new OrderingCurrencyHelper(_view.getContext());

				// If the currency codes are missing, the helper has no currencies set before the
				// price string is formatted.
				if (currencyResponse != null)
				{
					mCurrencyHelper.setCurrencies(currencyResponse.Codes);
				}

				// A purchase view opens only for an unentitled channel whose product has at least
				// one pricing plan. Otherwise no view call is made here.
				if (!channel.isEntitled() && metadataResponse.Product.PricingPlans != null && !metadataResponse.Product.PricingPlans.isEmpty())
				{
					PricetagPlan pp = new PricetagPlan(metadataResponse.Product.PricingPlans.get(0), productId);
					OrderVerificationBaseModel orderVerify =
							new OrderVerificationBaseModel(metadataResponse.Product, pp, pp.getRegularPriceString(mCurrencyHelper));
					_view.goToPurchaseView(orderVerify);
					_view.setActivateButtonToLoading(false);
				}
			}

			// Any partial failure counts as an error. If only currency_codes failed, the metadata
			// fault is null, so nothing is logged, but the order page unreachable message still
			// shows.
			@Override
			public void handlePartialSuccess(StackedResponseBase response)
			{
				WebServiceException error = response.bundledFaults.get("metadata_request");
				onErrorAfterCompletion(error);
			}

			@Override
			public void handleTotalFailure(Map<String, WebServiceException> faults)
			{
				WebServiceException error = faults.get("metadata_request");
				onErrorAfterCompletion(error);
			}

			public void onErrorAfterCompletion(WebServiceException error)
			{
				if (error != null)
				{
					CDLog.getLogger().log(Level.SEVERE, "retrieveProductMetadataForOrder failed, original exception: ", error);
				}

				_view.setActivateButtonToLoading(false);
				_view.showOrderPageUnreachable();
			}
		};

		CDWebServiceClient.getInstance(_view.getContext()).RunStackedCalls(stackedRequest, delegate);
	}

	private boolean isCurrentlyPlayingLiveLinear()
	{
		return _view.getCurrentlyPlayingContent() != null ? _view.getCurrentlyPlayingContent() instanceof LiveLinearContent : false;
	}

	/**
	 * Builds fresh content for the resolved start channel without changing mLiveLinearContent.
	 */
	public LiveLinearContent getSavedChannel()
	{
		MergedChannel savedChannel = getInitialChannelForPlayback(null);
		return new LiveLinearContent(_view.getParentActivity(), true, false, -1, true, savedChannel);
	}
}
