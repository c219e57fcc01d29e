/*
 * Shows a full-screen error overlay with a title and message taken from string resource ids, and a
 * touch listener on its layout that reports reconnection through a delegate. newInstance stores
 * the ids both in static fields and in the arguments bundle; onCreateView reads the bundle first
 * and falls back to the static values. A presenter created in onAttach receives onCreate, onResume
 * and onPause from the matching lifecycle methods.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.StatusMessagingOverlayFragmentPresenter;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class StatusMessagingOverlayFragment extends BaseFragment
		implements StatusMessagingOverlayFragmentPresenter.IStatusMessagingOverlayFragment
{
	private final static String LOG_TAG = CDLog.makeLogTag(StatusMessagingOverlayFragment.class);

	/**
	 * These are static and shared by every instance. Each newInstance call replaces them for any
	 * overlay that builds its view afterwards. The string ids are also saved in the arguments
	 * bundle, so an overlay recreated by the system can restore them.
	 */
	private static ReconnectionDelegate mReconnectionDelegate;
	private OfflineOnTouchListener mOfflineListener;
	private StatusMessagingOverlayFragmentPresenter mPresenter;

	private static int mErrorTitleStringId;
	private static int mErrorMsgStringId;

	private final static String ARG_ERROR_TITLE_STRING_ID = "errorTitleStringId";
	private final static String ARG_ERROR_MSG_STRING_ID = "errorMsgStringId";

	private TextView mErrorTitle;
	private TextView mErrorMsg;

	/**
	 * Both ids are passed to TextView.setText(int) in setErrorMessage, so each must name an
	 * existing string resource.
	 */
	public static StatusMessagingOverlayFragment newInstance(int errorTitleStringId, int errorMsgStringId, IView successToastView, ReconnectionDelegate reconnectionDelegate)
	{
		mReconnectionDelegate = reconnectionDelegate;
		mErrorTitleStringId = errorTitleStringId;
		mErrorMsgStringId = errorMsgStringId;
		StatusMessagingOverlayFragment offlineFragment = new StatusMessagingOverlayFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ERROR_TITLE_STRING_ID, errorTitleStringId);
		args.putInt(ARG_ERROR_MSG_STRING_ID, errorMsgStringId);
		offlineFragment.setArguments(args);
		return offlineFragment;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CDLog.getLogger().log(Level.FINE, "onAttach");

		// Built in onAttach because onCreate, which runs next, calls mPresenter.onCreate right
		// away.
		mPresenter = new StatusMessagingOverlayFragmentPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CDLog.getLogger().log(Level.FINE, "onCreate");

		mPresenter.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		CDLog.getLogger().log(Level.FINE, "onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.offline, container, false);

		LinearLayout offlineLayout = (LinearLayout) rootView.findViewById(R.id.offline);
		// Uses whichever delegate the most recent newInstance stored when this view is built.
		mOfflineListener = new OfflineOnTouchListener(mReconnectionDelegate, offlineLayout);

		mErrorTitle = (TextView) rootView.findViewById(R.id.offlinetextnointernet);
		mErrorMsg = (TextView) rootView.findViewById(R.id.offlinetextchecknetwork);

		Bundle args = getArguments();
		// Bundles from newInstance always hold both keys, so the static fallbacks apply only when
		// the key is missing or the fragment has no arguments.
		int errorTitleStringId = args != null ? args.getInt(ARG_ERROR_TITLE_STRING_ID, mErrorTitleStringId) : mErrorTitleStringId;
		int errorMsgStringId = args != null ? args.getInt(ARG_ERROR_MSG_STRING_ID, mErrorMsgStringId) : mErrorMsgStringId;
		setErrorMessage(errorTitleStringId, errorMsgStringId);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mPresenter.onResume();

		CDLog.getLogger().log(Level.FINE, "onResume");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mPresenter.onPause();

		CDLog.getLogger().log(Level.FINE, "onPause");
	}

	/**
	 * Writes into views found in onCreateView, so calling it earlier fails on the null fields.
	 */
	public void setErrorMessage(int errorTitleStringId, int errorMsgStringId)
	{
		mErrorTitle.setText(errorTitleStringId);
		mErrorMsg.setText(errorMsgStringId);
	}

	public void allowClick(){
		// mOfflineListener exists only after onCreateView, so this can only follow view creation.
		mOfflineListener.allowClick(true);
	}



}
