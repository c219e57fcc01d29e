/*
 * Holds the channel guide's channel list and active position, and pushes them to the view while it
 * is visible. The list arrives through setGuide or setMergedChannels; onResume then calls
 * updateUI, which shows the list and selects the active channel. setSelectedChannel records the
 * chosen channel and fetches the program context for that channel's current program. The context
 * is stored back on the channel entry before the view is told which index changed.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.models.ChannelGuideUiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveProgramContext;
import sdk.tordavia.webservice.util.WebServiceException;

public class ChannelGuidePresenter extends BasePresenter<ChannelGuidePresenter.IChannelGuide> {

	protected static final String LOG_TAG = CDLog.makeLogTag(ChannelGuidePresenter.class);
	/**
	 * Null until setGuide or setMergedChannels runs; updateUI skips its work while it is null, but
	 * setSelectedChannel and retrieveProgramContextForChannel index into it directly.
	 */
	private List<ChannelGuideUiModel> mGuideElements;
	private ChannelGuideUiModel mSelectedChannel;
	/**
	 * Index into mGuideElements; changing it does not update the view until updateUI runs.
	 */
	private int mCurrentActiveChannelPosition;

	// ----------------------------------------- Life cycle methods Begin--------------------------------------------------------------//

	public ChannelGuidePresenter(IChannelGuide view) {
		super(view);

	}

	@Override
	public void onCreate(Bundle savedInstance) {

	}

	@Override
	public void onSaveInstanceState(Bundle saveInstance) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		updateUI();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	public void updateUI() {//re-applies the channel list and the active channel selection to the view
		// Also sets mSelectedChannel from the active position, so that position must be within the
		// list size.
		if(_view.isVisible() && mGuideElements != null)
		{		
			_view.setChannelList(mGuideElements);
			_view.setSelectedItem(mCurrentActiveChannelPosition);
			mSelectedChannel = mGuideElements.get(mCurrentActiveChannelPosition);
		}		
	}

	/**
	 * This inteface will have callbacks to the UI on what to do after certain events fire.
	 */
	public interface IChannelGuide extends IView {

		public void setChannelList(List<ChannelGuideUiModel> channels);

		public void setSelectedItem(int mCurrentActiveChannelPosition);

		public boolean isVisible();

		void onPolicyDataUpdated(int selectedIndex);
	}

	public void retrieveProgramContextForChannel(final int selectedIndex) {

		// Only one program id is requested: the current program picked by the channel model.
		ChannelGuideUiModel ch = mGuideElements.get(selectedIndex);
		final List<String> programIds = new ArrayList<String>();
		RetrieveProgramContext.Request request = RetrieveProgramContext.createEmptyRequest();
		programIds.add(ch.pickCurrentProgram().ProgramId);
		request.Ids = programIds;
		request.ChannelId = ch.getValue();

		CDLog.getLogger().log(Level.FINE, "Attempting to retrieve program context for: \n" + ch.getChannelName() + " Program : " + request.Ids);

		PresenterJsonClientDelegate<RetrieveProgramContext.Response> retrieveProgramContextDelegate = new PresenterJsonClientDelegate<RetrieveProgramContext.Response>(
				_view.getContext()) {
			@Override
			protected void handleSuccessfulResponse(RetrieveProgramContext.Response response) {

                // Only a first context that has a policy is applied; an empty or policy-less
                // response leaves the channel as it was, and the view is not notified.
                if (response.ProgramContexts != null && !response.ProgramContexts.isEmpty() && response.ProgramContexts.get(0).Policy != null) {
					// The channel is looked up by index when the response arrives, so if the list
					// was replaced in the meantime the context goes to whatever entry is now at
					// that index.
					mGuideElements.get(selectedIndex).setContextForCurrentProgram(response.ProgramContexts.get(0));
					_view.onPolicyDataUpdated(selectedIndex);
				}
			}

			@Override
			public void OnRequestError(WebServiceException exception) {
				// Errors are only logged and the base error handler is not called, so the view
				// gets no error.
				CDLog.getLogger().log(Level.SEVERE, "retrieveProgramContextForChannel failed on channel changed, original exception: ", exception);

			}
		};
		CDWebServiceClient.getInstance(_view.getContext()).RetrieveProgramContext(request, retrieveProgramContextDelegate);
	}

	public ChannelGuideUiModel getSelectedChannel() {
		return mSelectedChannel;
	}

	public void setCurrentActiveChannelPosition(int position) {
		this.mCurrentActiveChannelPosition = position;
	}

	/**
	 * Records the selection at once and starts the context fetch; the view hears about it only
	 * through onPolicyDataUpdated.
	 */
	public void setSelectedChannel(int position) {
		mSelectedChannel = mGuideElements.get(position);
		retrieveProgramContextForChannel(position);
	}
	
	public void setMergedChannels(List<ChannelGuideUiModel> livetvChannelsList) {
		// Replaces the list reference exactly as setGuide does.
		mGuideElements = livetvChannelsList;
	}

	public void setGuide(List<ChannelGuideUiModel> elements) {
		mGuideElements = elements;

	}
	
	public int getCurrentActivePosition() {
		return mCurrentActiveChannelPosition;
	}
}
