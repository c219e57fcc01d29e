/*
 * Reacts to finished downloads by sending a download-complete interaction to the web service.
 * onDownloadCompleted builds a CreateInteraction request whose description is the product name and
 * sends it through the shared CDWebServiceClient, and CreateInteractionCallback then only logs the
 * result. getInstance offers one shared listener, though the public constructor also allows
 * separate ones.
 */
package sdk.tordavia.webservice;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.CreateInteraction;
import sdk.tordavia.webservice.models.Interaction;

/**
 * Receives a callback when a download is complete and records a
 * download-complete interaction for it.
 */
@SuppressWarnings("unused")
public class DownloadCompletionListener implements IDownloadCompletionListener {
    private static final String TAG = CDLog.makeLogTag(DownloadCompletionListener.class);
    private Context context;
    private static DownloadCompletionListener instance;

    public DownloadCompletionListener(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the shared listener; later calls
     * return it unchanged.
     */
    public static DownloadCompletionListener getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCompletionListener(context);
        }

        return instance;
    }

    @Override
    public void onDownloadCompleted(DownloadedInfo contentInfo) {
        SdkLog.getLogger().log(Level.FINE, "Creating interaction for download complete: " + contentInfo.ProductName);
        CDWebServiceClient client = CDWebServiceClient.getInstance(context);
        CreateInteraction.Request request = CreateInteraction.createEmptyRequest();
        request.Interaction = new Interaction();
        request.Interaction.Type = Enums.InteractionType.DownloadComplete.getValue();
        request.Interaction.Description = contentInfo.ProductName;
        // The outcome is reported only to the log, through CreateInteractionCallback.
        client.CreateInteraction(request, new CreateInteractionCallback(this, context));
    }
}
