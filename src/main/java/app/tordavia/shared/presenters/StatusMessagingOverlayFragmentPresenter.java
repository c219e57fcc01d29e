/*
 * A presenter with no screen logic. Every lifecycle hook shown here is empty, and its only effect
 * is to report tracking as a live initialization overlay with null arguments. Its view interface
 * adds nothing to IView, so any IView implementation can host it.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;

public class StatusMessagingOverlayFragmentPresenter
        extends BaseTrackingPresenter<StatusMessagingOverlayFragmentPresenter.IStatusMessagingOverlayFragment> {
    private Bundle mTrackingArgs = null;

    public StatusMessagingOverlayFragmentPresenter(IStatusMessagingOverlayFragment view) {
        super(view);
    }

    @Override
    public Bundle getTrackingArgs() {
        return mTrackingArgs;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        // The category and action together tag this overlay for tracking as live initialization
        // shown as an overlay rather than a navigation.
        return BaseBroadcastEnums.EnumTrackingViewCategory.LIVE_INITIALIZATION;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.OVERLAY;
    }

    public interface IStatusMessagingOverlayFragment extends IView {

    }

}
