package com.cd.sdk.lib.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * The delegate that notifies users of the MediaInitializationProcessor of events
 * and status changes during the MediaInitialization flow.
 *
 */
public class MediaInitializationDelegate {

    /**
     * The Android Context on which the Alert dialogs will display.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context The current Android Context on which the Alert dialogs will display.
     */

    public MediaInitializationDelegate(Context context) {

        SdkLog.getLogger().log(Level.FINE, "Constructor: MediaInitializationDelegate");

        this.context = context;
    }
    
    // defines the steps used during the media initialization process
 	@Deprecated
 	public enum MediaInitializationSteps{
 		CONTENT_VERIFICATION,
 		ACQUIRING_LICENSE,
 		MEDIA_METADATA_REQUEST,
 		START_PLAYBACK;
 		
 	}
 	 	
 	@Deprecated
 	public enum MediaInitializationStates {
 		
 		IN_PROGRESS,
 		FAILED,
 		SUCCESS,
 		PARTIAL_SUCCESS;
 	}
    
    @Deprecated
    private String noContentTitle = "No Content";

    @Deprecated
    private String noContentMessage = "No Content is available for this product.";

    @Deprecated
    private String streamLimitTitle = "Stream Limit Reached";

    @Deprecated
    private String streamLimitMessage = "You have reached your maximum number of allowed concurrent streams";

    @Deprecated
    private String rentalLimitTitle = "Rental Download Limit Reached";

    @Deprecated
    private String rentalLimitMessage = "You have reached your maximum number of allowed post-purchase downloads.";

    @Deprecated
    private String licenseFailedMessage = "License acquisition failed. Please try again.";

    @Deprecated
    private String licenseTitle = "License Acquisition";

    @Deprecated
    private String okButtonText = "OK";

    /**************************************************************************************************************
     * Content Verification events
     **************************************************************************************************************/

    /**
     * The Content Verification process is in progress.  At this point in time no action
     * has occurred to display any information to the user, and the flow is awaiting the response
     * of a Call to the Web Services for Content Verification.
     *
     */
    @Deprecated
    public void onContentVerificationInProgress(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state){};
    /**
     * The Content Verification process has completed successfully.
     * @param step		The Enum identifying the step in the MediaInitialization process that completed.
     * @param state
     * @param data		Data from the last step of the MediaInitialization process.
     */
    @Deprecated
    public void onContentVerificationSuccess(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Object data){};

    /**
     * The content verification process has failed somehow.
     *
     * @param exceptions Any exceptions passed from the content verification phase, may
     *                   be null.
     */
    @Deprecated
    public void onContentVerificationFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception ... exceptions){
    
    	// Forwards to onFailure. A subclass override that skips super also skips onFailure.
    	SdkLog.getLogger().log(Level.WARNING, "Content verification failed");
    	this.onFailure(step, state, exceptions);
    };

    /**************************************************************************************************************
     * Acquire License events
     **************************************************************************************************************/

    /**
     * The Acquire License process is in progress.  At this point in time no action
     * has occurred to display any information to the user, and the flow is awaiting the response
     * of a Call to the Web Services for Content Verification.
     *
     */
    @Deprecated
    public void onAcquireLicenseInProgress(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state){};

    /**
     * License acquisition has completed successfully.
     */
    @Deprecated
    public void onAcquireLicenseSuccess(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state){};

    /**
     * Acquire license process has failed.
     *
     * @param exceptions Any exceptions passed from the license acquirer
     */
    @Deprecated
    public void onAcquireLicenseFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception ... exceptions){
    	SdkLog.getLogger().log(Level.WARNING, "Acquire license failed");
    	this.onFailure(step, state, exceptions);
    };

    @Deprecated
    public void onNetworkConnectionFailed(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception ... exceptions){
    	// Only logs; unlike the other failure callbacks it does not forward to onFailure.
    	SdkLog.getLogger().log(Level.WARNING, "Network connection failed");
    };

    /**************************************************************************************************************
     * MediaInitialization flow completion events
     **************************************************************************************************************/

    /**
     * The MediaInitialization flow has completed.
     */
    @Deprecated
    public void onComplete(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state){}
    
    /**
     * This three-argument form is the one ContentInfoAndLicenseHelper calls. Overriding only the
     * two-argument form receives nothing from it.
     */
    @Deprecated
    protected void onComplete(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Object data){};

    @Deprecated
    public void onFailure(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception ... ex){}

    @Deprecated
    protected final void handleContentVerificationErrorDialogs(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, final DialogInterface.OnClickListener positiveListener,final DialogInterface.OnClickListener okListener,Exception ... exceptions) {

    	// step must be non-null, since name() is called before the null check below.
    	SdkLog.getLogger().log(Level.WARNING, "Content verification process halted: " + step.name());
				
		// A dialog appears only if at least one listener is given. Its one button, in the negative
		// slot, runs okListener, or positiveListener when no okListener is given.
		if(positiveListener!=null || okListener!=null){

			final DialogInterface.OnClickListener buttonListener = okListener!=null ? okListener : positiveListener;

			if(step!=null){				

				if(step.equals(MediaInitializationSteps.CONTENT_VERIFICATION) && state.equals(MediaInitializationStates.FAILED)){							

					// The first exception must be a WebServiceException for the cast to succeed. A
					// null errorType shows no dialog.
					if(exceptions!=null && exceptions.length>0){
						WebServiceException wsEx = (WebServiceException) exceptions[0];
						// check error type to decide what message to show

						Fault.ErrorTypeEnum type = wsEx.errorType;
						if(type!=null){

							// Both rental limit errors share one message, and the concurrency and
							// not-initialized errors share the stream-limit message. Every other
							// type shows the no-content message.
							switch(type){
							case ContentTimeLimitExceeded:
							case ContentAccessLimitExceeded:
								showAlertDialog(rentalLimitTitle, rentalLimitMessage, null, null, true, okButtonText, buttonListener);
								break;

							case ConcurrencyLimitExceeded:
							case ViewProductContentNotInitialized:
								showAlertDialog(streamLimitTitle , streamLimitMessage, null, null,true, okButtonText, buttonListener);
								break;
								
							default:
								showAlertDialog(noContentTitle, noContentMessage, null, null,true,okButtonText, buttonListener);
								break;

							}											
						}									

					}else{
						showAlertDialog(noContentTitle, noContentMessage, null, null,true,okButtonText, buttonListener);												
					}

				}else if(step.equals(MediaInitializationSteps.ACQUIRING_LICENSE) && state.equals(MediaInitializationStates.FAILED)){
					// A license failure always shows the same message, whatever the exception.
					showAlertDialog(licenseTitle, licenseFailedMessage, null, null,true,okButtonText, buttonListener);
				}			
			}					
		}
	}
    
    /**
     * Nothing is shown without a context. The dialog cannot be dismissed by back or outside touch,
     * so a button listener has to close it. hasNegativeBtn must not be null, as it is unboxed.
     * Like any Android dialog it must be shown on the UI thread.
     */
    protected final void showAlertDialog(String title,String message,String positiveBtnText,DialogInterface.OnClickListener positiveListener,Boolean hasNegativeBtn,String negativeBtnText,DialogInterface.OnClickListener negativeListener){

		if(context!=null){
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

			alertDialog.setTitle(title);
			alertDialog.setMessage(message);

			alertDialog.setCancelable(false);

			if(positiveListener!=null){
				alertDialog.setPositiveButton(positiveBtnText,positiveListener);
			}

			if(hasNegativeBtn && negativeListener!=null){
				alertDialog.setNegativeButton(negativeBtnText, negativeListener);
			}

			AlertDialog dialog = alertDialog.create();

			dialog.show();
			
		}		
	}
    
    /**
     * The single button goes in the negative slot and closes the dialog through
     * DismissDialogClickListener.
     */
    protected final void showAlertDialog(String title,String message, String okBtnText){
		
    	DismissDialogClickListener dismissListener = new DismissDialogClickListener(this); 
		showAlertDialog(title, message, null, null, true, okBtnText, dismissListener);
	}
    
    
    @Deprecated
    public void onCancel(Object arg){		
    	
    	SdkLog.getLogger().log(Level.FINE, "Canceling the media initialization process");	
	}

    /**
     * Empty hooks for subclasses to override.
     */
    public void onResult(MediaInitializationFlowResult result)
    {

    }

    public void onStep(String stepName, Object stepData)
    {

    }
    public void onFailureStep(String stepName, Exception exception)
    {

    }
}
