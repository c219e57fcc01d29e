/*
 * Turns PlayReady license acquisition handler callbacks into updates of the shared DRM agent's
 * license result. SOAP faults and general errors are logged and recorded as ERROR. An installed
 * license is recorded as SUCCESS unless an acknowledgement request is pending, and cancellation is
 * read back from the same shared result. Unlike RequestLicenseHandler, acquireLicense here always
 * hands the base handler a null content object.
 */
package com.cd.sdk.lib.obmelia.drm;

import com.cd.sdk.lib.models.enums.Enums;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.net.URL;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class AgentLicenseHandler extends PlayReadyDRMLicenseAcquisitionHandler
{
    private CDDrmAgent agent;

    AgentLicenseHandler(CDDrmAgent drmAgent)
    {
        agent = drmAgent;
    }

    protected final void processError(PlayReadySoapError e)
    {
        // A null fault is ignored entirely: nothing is logged and the agent's result is left as it
        // was.
        if (e != null) {

            String faultCode = e.getFaultCode();
            String faultString = e.getFaultString();
            String faultActor = e.getFaultActor();
            String statusCode = e.getStatusCode();
            String serviceId = e.getServiceId();
            String customData = e.getCustomData();
            String redirectionURL = e.getRedirectUrl();

            SdkLog.getLogger().log(Level.SEVERE, "Received PlayReady Soap Error: ");
            SdkLog.getLogger().log(Level.SEVERE, "    FaultCode: " + faultCode);
            SdkLog.getLogger().log(Level.SEVERE, "    FaultString: " + faultString);
            SdkLog.getLogger().log(Level.SEVERE, "    FaultActor: " + faultActor);
            SdkLog.getLogger().log(Level.SEVERE, "    StatusCode: " + statusCode);
            SdkLog.getLogger().log(Level.SEVERE, "    ServiceId: " + serviceId);
            SdkLog.getLogger().log(Level.SEVERE, "    CustomData: " + customData);
            SdkLog.getLogger().log(Level.SEVERE, "    RedirectUrl: " + redirectionURL);

            agent.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
        }
    }

    protected final boolean isCancelled()
    {
        // Cancellation is not tracked in this handler; it is true exactly when the agent's shared
        // result field holds CANCELLED.
        return agent.licenseAcquisitionResult == Enums.LicenseAcquisitionResult.CANCELLED;
    }

    protected final void cancelled()
    {
    }

    protected final void licenseAcknowledged()
    {
        SdkLog.getLogger().log(Level.INFO, "license acknowledged");
    }

    public final void licenseInstalled()
    {
        // Skipping SUCCESS keeps a LICENSE_ACKNOWLEDGEMENT_REQUESTED result in place, so that
        // pending state survives the install callback.
        if (agent.licenseAcquisitionResult != Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED){
            agent.updateLicenseResult(Enums.LicenseAcquisitionResult.SUCCESS);
        }
    }

    public final void error(String s, Exception e)
    {
        if (e != null) {
            SdkLog.getLogger().log(Level.SEVERE, "Error acquiring license: ", e);
        }

        // ERROR is recorded even when no exception is given; the message string s is not used.
        agent.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
    }

    // Acquires the license without passing the content on to the base handler.
    public final void acquireLicense(DRMContent content, URL licensingServerUrl, String soapRequestMessage)
    {
        super.acquireLicense(null, licensingServerUrl, soapRequestMessage);
    }
}
