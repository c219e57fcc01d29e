/*
 * Root of the presenter hierarchy. It keeps the view passed in at construction in _view for
 * subclasses and declares the lifecycle methods they must implement. refresh is an empty default
 * for the IRefreshable contract, so only presenters that reload data need to override it.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IPresenter;
import app.tordavia.shared.interfaces.IView;

import com.cd.sdk.lib.interfaces.IRefreshable;

public abstract class BasePresenter<T extends IView> implements IPresenter, IRefreshable {

	// --------------------------------------------------------
	// Fields
	// --------------------------------------------------------

	protected T _view;

	// --------------------------------------------------------
	// Constructor
	// --------------------------------------------------------

	public BasePresenter(T aView) {
		// The view is stored as given and never replaced, so subclasses call it through _view for
		// the presenter's whole life.
		_view = aView;
	}

	// --------------------------------------------------------
	// Interface Conformance
	// --------------------------------------------------------

	@Override
	public abstract void onCreate(Bundle aBundle);

	@Override
	public abstract void onPause();

	@Override
	public abstract void onResume();

	@Override
	public abstract void onSaveInstanceState(Bundle aBundle);

	@Override
	public void refresh() {}

	public abstract void onDestroy();

	public abstract void onActivityResult(int aRequestCode, int aResultCode, Intent aBundle);
}
