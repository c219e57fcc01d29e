/*
 * Abstract base for launch-stage presenters. Its view contract exposes the home Activity class,
 * the launch Intent, navigation to the login or home view, and restarting the download service.
 * Every lifecycle method is empty. onResume only calls the BaseTrackingPresenter version, which is
 * also empty, and subclasses supply the tracking hooks.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;

public abstract class BaseHomeLoaderPresenter<T extends BaseHomeLoaderPresenter.IBaseHomeLoaderView>
		extends BaseTrackingPresenter<T> {
	// --------------------------------------------------------
	// Fields
	// --------------------------------------------------------

	private static final String LOG_TAG = BaseHomeLoaderPresenter.class.getSimpleName();
	
	/**
	 * Protected so subclasses can set and read it. Nothing in this class reads it.
	 */
	protected boolean mStartingWithoutInternet;
	private boolean mForceFeaturedPageRefresh;

	// --------------------------------------------------------
	// Interfaces
	// --------------------------------------------------------

	public interface IBaseHomeLoaderView extends IView {
		Class<?> getHomeActivity();

		Intent getLaunchIntent();

		void gotoLoginView();

		void gotoHomeView(Intent aIntent);

		void restartDownloadService();
	}

	// --------------------------------------------------------
	// Constructor
	// --------------------------------------------------------

	public BaseHomeLoaderPresenter(T aView) {
		super(aView);
	}

	@Override
	public void onCreate(Bundle savedInstance) {

	}

	@Override
	public void onSaveInstanceState(Bundle aBundle) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		// Calling super keeps any tracking behavior that the parent's onResume gains.
		super.onResume();
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aBundle) {

	}

	@Override
	public void onDestroy() {

	}
}
