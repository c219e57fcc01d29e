/*
 * Asks whether playback may continue without Wi-Fi. The default Enable handler stores the
 * stream-over-data preference, then calls the host activity's ContinuePlayback; the default Cancel
 * handler calls CancelPlayback. Both defaults cast getActivity() to IPlabackHandler, so the host
 * activity must implement it unless setListeners supplies replacements before the dialog is
 * created.
 */
package app.tordavia.shared.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import app.tordavia.shared.R;

import sdk.tordavia.common.UserPreferences;

public class PlaybackWifiStateDialogFragment extends DialogFragment {
	
	public final static String POSITIVE_STRING = "app.tordavia.shared.dialogfragment.POSITIVE_STRING";
	public final static String NEGATIVE_STRING = "app.tordavia.shared.dialogfragment.NEGATIVE_STRING";
	public final static String MESSAGE_BODY = "app.tordavia.shared.dialogfragment.MESSAGE_BODY";
	public final static String ACTION =  "app.tordavia.shared.dialogfragment.ACTION";
	private String mPstring;
	private String mNstring;
	private String mMessage;
	private String mTitle;
	protected String mAction = "app.tordavia.shared.dialogfragment";
	private DialogInterface.OnClickListener pButtonListener;
	private DialogInterface.OnClickListener cButtonListener;
	
	public interface IPlabackHandler
	{
		public void ContinuePlayback();
		public void CancelPlayback();
	}
	
	public PlaybackWifiStateDialogFragment()
	{
		
	}
	
	public static PlaybackWifiStateDialogFragment getNewInstance()
	{
		return new PlaybackWifiStateDialogFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
		
		mTitle = getActivity().getResources().getString(R.string.dialog_no_wifi_confirmation_title);
		
		mMessage = getActivity().getResources().getString(R.string.dialog_no_wifi_stream_confirmation_message);
		
		mPstring = getActivity().getResources().getString(R.string.enable);
		
		mNstring = getActivity().getResources().getString(R.string.cancel);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		// The default is built only when setListeners has not supplied one, so supplied listeners
		// take precedence.
		if (pButtonListener == null) pButtonListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The preference is saved before ContinuePlayback is called, so the playback that
				// follows already sees streaming over data as allowed.
				UserPreferences.getInstance(getActivity().getApplicationContext()).setCanStreamOverData(true);
				((IPlabackHandler)getActivity()).ContinuePlayback();
				
				
			}
			
		};
		
		if (cButtonListener == null) cButtonListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((IPlabackHandler)getActivity()).CancelPlayback();
			}
			
		};
		
		// set title
	    alertDialogBuilder
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(mTitle)
	    .setMessage(mMessage)
	    .setCancelable(false)
	    .setPositiveButton(mPstring, pButtonListener)
	    .setNegativeButton(mNstring,cButtonListener);
		
		return alertDialogBuilder.create();
	}
	
	
	/**
	 * Must be called before onCreateDialog to take effect. A null argument leaves that button with
	 * its default handler.
	 */
	public void setListeners(DialogInterface.OnClickListener pButtonListener, DialogInterface.OnClickListener cButtonListener)
	{
		this.pButtonListener = pButtonListener;
		this.cButtonListener = cButtonListener;
	}

   
}
