package sdk.tordavia.webservice;

import android.content.Context;
import android.content.res.Configuration;

import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Simple Web Service Client, mainly used for retrieving the application
 * settings code from the server.
 */
public class CDWebServiceClientSimple {
	private Integer cachedDeviceSize;
	Context context;
	
	private String TAG = CDWebServiceClientSimple.class.getSimpleName();
	
    public CDWebServiceClientSimple(Context context) {
    	this.context = context;
    }
    
    /** Retrieves the app settings code which is common across all apps.*/
    public ApplicationSettings getApplicationSetting(String systemId, String servicesDomain) {
    	CDWebServiceClient client = CDWebServiceClient.getInstance(this.context);
    	RetrieveCodesMetadata.Request request = RetrieveCodesMetadata.createEmptyRequest();
    	request.Type = Enumerations.RetrieveCodesTypeEnum.DEVICEAPPLICATION.getValue();
        // The numeric device type is sent in string form.
        request.DeviceType = Integer.toString(getDeviceType());
        request.SystemId = systemId;
        request.ServicesDomain = servicesDomain;
        client.RetrieveCodesMetadata(request, new CodesMetadataCallback(this, context));
    	return null;
    }
    
    /**
     * Return the <see cref="deviceType"/> depending on the device attributes
     */
    public int getDeviceType() {
    	// Size 1 maps to phone. Any other value maps to tablet.
    	return getDeviceSize() == 1 ? Enumerations.DeviceType.ANDROID_PHONE.getValue() : Enumerations.DeviceType.ANDROID_TABLET.getValue();
    }
    
    /**
     * Detects the screen size of the handheld device
     */
    protected int getDeviceSize() {
		// Computed once per client. Large and xlarge screens give 3; normal, small and undefined
		// give 1.
		if (cachedDeviceSize == null) {
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				cachedDeviceSize = 3;
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				cachedDeviceSize = 3;
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				cachedDeviceSize = 1;
			} else {
				cachedDeviceSize = 1;
			}
		}
		return cachedDeviceSize;
	}
}
