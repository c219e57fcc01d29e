/*
 * Base delegate that receives callbacks as media initialization moves through content verification
 * and license acquisition. Most callbacks are empty hooks for subclasses to override. The two
 * failure callbacks log a warning and then forward to onFailure, so a subclass can handle every
 * failure in one place. Protected final helpers turn a failed step, and the error type carried by
 * its first exception, into an alert dialog built from the activity's string resources.
 */
package app.tordavia.shared.player.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import app.tordavia.shared.R;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class MediaInitializationDelegate {


	private static final String LOG_TAG = MediaInitializationDelegate.class.getSimpleName();

	/**
	 * Progress state reported with each step; the dialog helper only reacts to FAILED.
	 */
	public enum MediaInitializationStates{
		IN_PROGRESS,
		FAILED,
		SUCCESS,
		PARTIAL_SUCCESS,
	}

	/**
	 * Initialization steps; handleContentVerificationErrorDialogs only has dialogs for
	 * CONTENT_VERIFICATION and ACQUIRING_LICENSE.
	 */
	public enum MediaInitializationSteps{
		CONTENT_VERIFICATION,
		ACQUIRING_LICENSE,
		MEDIA_METADATA_REQUEST,
		START_PLAYBACK,

	}

	/**
	 * Serves as the dialog context; its Resources are cached once at construction for every string
	 * lookup.
	 */
	private Activity mActivity;
	private Resources mResources;


	/**
	 * The activity must be non-null here, because getResources is called on it straight away.
	 */
	public MediaInitializationDelegate(Activity activity)
	{
		CDLog.getLogger().log(Level.FINE, "Constructor: MediaInitializationDelegate");

		mActivity = activity;
		mResources = mActivity.getResources();
	}
	
	
	/*
     * 
     * ContentVerification callbacks
     */
	public void onContentVerificationStarted()
	{

	}
	
	/**
	 * Empty hook; subclasses override it to track verification progress.
	 */
	public void onContentVerificationInProgress(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state)
	{
		
	}
	
	public void onContentVerificationSuccess(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state)
	{
		
	}
	
	/**
	 * Logs the failure, then passes the same step, state and exceptions to onFailure.
	 */
	public void onContentVerificationFailed(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state, Exception... exceptions)
	{
		CDLog.getLogger().log(Level.WARNING, "Content verification failed");
		onFailure(step, state, exceptions);
	}
	
	
	/*
     * 
     * AcquiringLicense callbacks
     */
	
	 public void onAcquireLicenseInProgress(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state)
	 {
		 
	 }
	 
	 public void onAcquireLicenseSuccess(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state)
	 {
		 
	 }
	 
	 /**
	  * Same pattern as content verification: log a warning, then delegate to onFailure.
	  */
	 public void onAcquireLicenseFailed(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state, Exception... exceptions)
	 {
		 CDLog.getLogger().log(Level.WARNING, "Acquire license failed");
		 onFailure(step, state, exceptions);

	}

	
	/*
     * 
     * Complete callback
     */
	public void onComplete(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state)
	{
		
	}

	
	/*
     * 
     * Failure callback
     */
	public void onFailure(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state, Exception... exceptions)
	{
	}

	/**
	 * Empty hook; entitledPricingPlanId is boxed, so it may arrive as null.
	 */
	public void onMergedProductRetrieved(int productId, Integer entitledPricingPlanId, int dcId, String productThumbnailUrl, String productTitle, String productRating)
	{
	}

	/**
	 * Shows nothing unless step is non-null and at least one listener is given. Only
	 * cancelButtonListener reaches the dialogs, so positiveButtonListener only counts toward that
	 * check.
	 */
	protected final void handleContentVerificationErrorDialogs(final Enum<MediaInitializationSteps> step, final Enum<MediaInitializationStates> state, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener cancelButtonListener, Exception... errors)
	{

		CDLog.getLogger().log(Level.WARNING, "Content verification process halted: " + (step != null ? step.name() : null));
		if((positiveButtonListener != null || cancelButtonListener != null) && step != null)
		{
			if(step.equals(MediaInitializationSteps.CONTENT_VERIFICATION) && state.equals(MediaInitializationStates.FAILED))
			{
				if(errors != null && errors.length > 0)
				{
					// The first exception is cast to WebServiceException, and its errorType picks
					// the message; a null errorType shows no dialog.
					Fault.ErrorTypeEnum error = ((WebServiceException)errors[0]).errorType;
					if(error != null)
					{
						switch (error) {
							// Both time-limit and access-limit errors share the rental/download
							// limit message.
							case ContentTimeLimitExceeded:
							case ContentAccessLimitExceeded:
								showAlertDialog(R.string.dialog_error_rental_download_limit_error_header, R.string.dialog_error_rental_download_limit_error_msg, null, null, true, R.string.ok, cancelButtonListener);

								break;
							// Uninitialized content and concurrency errors share the stream limit
							// message.
							case ViewProductContentNotInitialized:
							case ConcurrencyLimitExceeded:
								showAlertDialog(R.string.dialog_error_stream_limit_error_header, R.string.dialog_error_stream_limit_error_msg, null, null, true, R.string.ok, cancelButtonListener);

								break;


							// Any other error type falls back to the generic no-content message.
							default:
								showAlertDialog(R.string.dialog_error_header_noContent, R.string.dialog_error_msg_noContent, null, null, true, R.string.ok, cancelButtonListener);

								break;
						}
					}
				}
				else
				{
					// A failed verification with no exceptions also gets the generic no-content
					// message.
					showAlertDialog(R.string.dialog_error_header_noContent, R.string.dialog_error_msg_noContent, null, null, true, R.string.ok, cancelButtonListener);
				}
			}
			else if(step.equals(MediaInitializationSteps.ACQUIRING_LICENSE) && state.equals(MediaInitializationStates.FAILED))
			{
				// A license failure gets the license message whatever exceptions it carries.
				showAlertDialog(R.string.dialog_error_license_header, R.string.dialog_error_license_msg, null, null, true, R.string.ok, cancelButtonListener);

			}

		}
	}

	/**
	 * Shows nothing when mActivity is null. The positive button uses positiveButtonString as
	 * literal text and is added only with a listener. The negative button needs both
	 * showCancelButton true and a listener.
	 */
	protected final void showAlertDialog(int titleString, int messageString, String positiveButtonString, DialogInterface.OnClickListener positiveButtonListener, Boolean showCancelButton, int cancelString,DialogInterface.OnClickListener cancelButtonListener)
	{
		if(mActivity != null)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			alertDialogBuilder.setTitle(mResources.getString(titleString));
			alertDialogBuilder.setMessage(mResources.getString(messageString));

			if(positiveButtonListener != null)
			{
				alertDialogBuilder.setPositiveButton(positiveButtonString, positiveButtonListener);
			}
			if(showCancelButton && cancelButtonListener != null)
				alertDialogBuilder.setNegativeButton(mResources.getString(cancelString), cancelButtonListener);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}

	}

	/**
	 * Shorthand for a dialog whose only button is "cancel" and simply dismisses it.
	 */
	protected final void showAlertDialog(int titleString, int messageString)
	{
		DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
		showAlertDialog(titleString, messageString, null, null, true, R.string.cancel, cancelClickListener);

	}
}
