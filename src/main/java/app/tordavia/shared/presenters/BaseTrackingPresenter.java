/*
 * Presenter base for screens that report tracking events. Subclasses provide the tracking
 * arguments, the view category and the action. Its onResume is an empty implementation, so
 * subclasses need not supply one.
 */
package app.tordavia.shared.presenters;

import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;

public abstract class BaseTrackingPresenter<T extends IView> extends BasePresenter<T> {

	// --------------------------------------------------------
	// Fields
	// --------------------------------------------------------

	protected Bundle mTrackingArgs;

	// --------------------------------------------------------
	// Constructor
	// --------------------------------------------------------

	public BaseTrackingPresenter(T aView) {
		super(aView);
		
		// No tracking arguments exist until a subclass assigns them, so code that reads
		// mTrackingArgs must allow for null.
		mTrackingArgs = null;
	}

	// --------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------

	public abstract Bundle getTrackingArgs();
	
	public abstract BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum();
	
	public abstract BaseBroadcastEnums.EnumTrackingAction getActionEnum();
	
	/**
	 * Concrete override of the abstract parent method. Subclasses such as BaseHomeLoaderPresenter
	 * can call super.onResume without providing their own body.
	 */
	@Override
	public void onResume() {
		
	}
	
}
