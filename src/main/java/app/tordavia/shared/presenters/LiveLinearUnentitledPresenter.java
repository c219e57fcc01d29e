/*
 * Presents the screen for live linear content the user is not entitled to, reporting it for
 * tracking as LIVE_UNENTITLED with a NAVIGATE action. Its only runtime behaviour is in onResume,
 * which clears the activate button's loading state. The other lifecycle hooks do nothing, and
 * getTrackingArgs returns null because mTrackingArgs is never assigned anything else.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.models.OrderVerificationBaseModel;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class LiveLinearUnentitledPresenter
		extends BaseTrackingPresenter<LiveLinearUnentitledPresenter.ILiveLinearUnentitled> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = LiveLinearUnentitledPresenter.class.getSimpleName();

	private Bundle mTrackingArgs = null;

	public LiveLinearUnentitledPresenter(LiveLinearUnentitledPresenter.ILiveLinearUnentitled view) {
		super(view);
	}

	@Override
	public void onCreate(Bundle savedInstance) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning from a purchase or order screen always shows the
		// activate button as ready again.
		CDLog.getLogger().log(Level.FINE, "OnResume in LiveLinearUnentitledPresenter");

		//reset the activate button so it is no longer shown as loading
		_view.setActivateButtonToLoading(false);
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstance) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
		return BaseBroadcastEnums.EnumTrackingViewCategory.LIVE_UNENTITLED;
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
		return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
	}

	@Override
	public Bundle getTrackingArgs() {
		return this.mTrackingArgs;
	}

	/**
	 * Of these view methods, this presenter calls only setActivateButtonToLoading.
	 */
	public interface ILiveLinearUnentitled extends IView {
		void goToPurchaseView(OrderVerificationBaseModel checkExistingEntitlementResult);

		void showOrderPageUnreachable();

		void setActivateButtonToLoading(boolean loading);
	}
}
