/*
 * Reports the regular playback overlay to tracking by supplying the PLAYER view category and the
 * OVERLAY action to the tracking base class; all of its lifecycle hooks are empty. The tracking
 * arguments field starts as null, and nothing in this class assigns it, so getTrackingArgs returns
 * null.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;

import sdk.tordavia.common.CDLog;

public class RegularPlaybackOverlayPresenter extends BaseTrackingPresenter<RegularPlaybackOverlayPresenter.IRegularPlaybackOverlay> {
    private static final String LOG_TAG = CDLog.makeLogTag(RegularPlaybackOverlayPresenter.class);
    
    private Bundle mTrackingArgs=null;

    public RegularPlaybackOverlayPresenter(IRegularPlaybackOverlay view) {
        super(view);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }
    
    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        return BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER;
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
    
    /**
     * The view contract adds nothing beyond IView.
     */
    public interface IRegularPlaybackOverlay extends IView {
    }
}
