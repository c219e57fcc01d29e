/*
 * Cast consumer whose callbacks only log, except onDisconnected. That callback reads the product
 * id, pricing plan id and session references from the custom data of the media loaded on the
 * receiver. When playback has advanced past zero, it reports the position in whole seconds through
 * a controller created at construction.
 */
package app.tordavia.shared.models;

import android.content.Context;

import app.tordavia.shared.interfaces.ICastConsumerController;
import app.tordavia.shared.presenters.CDCastConsumerController;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.logging.Level;

import org.json.JSONObject;

import sdk.tordavia.common.CDLog;

/**
 * A class that can be extended by the hosting application for choosing one or more
 * of the callback methods and customize it for its custom UI functionality. 
 */
public class CDBaseCastConsumer extends VideoCastConsumerImpl {

    private final String LOG_TAG = CDLog.makeLogTag(CDBaseCastConsumer.class);

    protected Context mContext;
    protected VideoCastManager mCastManager;
    private ICastConsumerController mController;

	/**
	 * Keys read from the remote media's custom data: video holds productId and pricingPlanId, and
	 * receiverSessionData holds viewContentReference and cSessionId.
	 */
	private static final String PRODUCT_ID = "productId";
	private static final String PRICING_PLAN_ID = "pricingPlanId";
	private static final String VIDEO = "video";
	private static final String RECEIVER_SESSION_DATA = "receiverSessionData";
	private static final String VIEW_CONTENT_REFERENCE = "viewContentReference";
	private static final String SESSION_ID = "cSessionId";
	
    public CDBaseCastConsumer(Context context, VideoCastManager castManager) {
        this.mCastManager = castManager;
		this.mContext = context;
		// Each consumer creates its own controller from the given context.
		this.mController = new CDCastConsumerController(this.mContext);
    }

    @Override
    public boolean onApplicationConnectionFailed(int errorCode) {
        CDLog.getLogger().log(Level.FINE,"CD onApplicationConnectionFailed called");
        return true;
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        CDLog.getLogger().log(Level.FINE,"CD ApplicationStatusChanged called");
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        CDLog.getLogger().log(Level.FINE,"CD onApplicationDisconnected called");
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        CDLog.getLogger().log(Level.FINE,"CD onRemoteMediaPlayerStatusUpdated called");
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
        CDLog.getLogger().log(Level.FINE,"CD onVolumeChanged called");
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        CDLog.getLogger().log(Level.FINE,"CD onApplicationStopFailed called");
    }

    @Override
    public void onRemovedNamespace() {
        CDLog.getLogger().log(Level.FINE,"CD onRemovedNamespace called");
    }

    @Override
    public void onDataMessageSendFailed(int errorCode) {
        CDLog.getLogger().log(Level.FINE,"CD onDataMessageSendFailed called");
    }

    @Override
    public void onDataMessageReceived(String message) {
        CDLog.getLogger().log(Level.FINE,"CD onDataMessageReceived called");
    }

	@Override
	public void onDisconnected()
	{
        CDLog.getLogger().log(Level.FINE,"CD onDisconnected called");

		// Also works as a null check, since instanceof is false for a null manager.
		if(mCastManager instanceof VideoCastManager)
		{
			try
			{
				CDLog.getLogger().log(Level.FINE, "Attempting to make UpdateContentProgress to retain progress seconds and close the stream if possible.");
				// Null when no remote media information is available, and nothing is reported
				// then.
				MediaInfo media = mCastManager.getRemoteMediaInformation();
				if(media != null)
				{
					// getJSONObject throws when a key is missing or holds no object, and null
					// custom data throws too. Each case ends in the catch below with no progress
					// update.
					JSONObject video = media.getCustomData().getJSONObject(VIDEO);
					JSONObject receiverSessionData = media.getCustomData().getJSONObject(RECEIVER_SESSION_DATA);
					String viewContentReference = "";
					String sessionId = "";

					if(video != null)
					{
						// getInt throws when either id is missing, so custom data without a
						// pricingPlanId also stops the update.
						Integer productId = video.getInt(PRODUCT_ID);
						Integer pricingPlanId = video.getInt(PRICING_PLAN_ID);

						if(receiverSessionData != null) {
							// Each reference falls back to an empty string when its key is absent.
							if (receiverSessionData.has(VIEW_CONTENT_REFERENCE))
							{
								viewContentReference = receiverSessionData
										.getString(VIEW_CONTENT_REFERENCE);
							}
							else
							{
								viewContentReference = "";
							}

							if (receiverSessionData.has(SESSION_ID))
								sessionId = receiverSessionData.getString(SESSION_ID);
							else
								sessionId = "";
						} else {
							CDLog.getLogger().log(Level.WARNING, "Cannot find receiverSessionData");
						}

						long progressMilliseconds = mCastManager.getCurrentMediaPosition();
						// A position of zero or less is not reported.
						if(progressMilliseconds > 0)
                        {
							// The long position is cast to int before dividing. For example, 95400
							// ms gives 95 seconds and the fraction is dropped.
							mController.updateContentProgress(productId, pricingPlanId, ((int) progressMilliseconds / 1000), viewContentReference, sessionId);
                        }
                        else
                        {
                            CDLog.getLogger().log(Level.WARNING, "Progress seconds less than 1, not updating ");
                        }
					}
				}
			}
			catch (Exception ex)
			{
                CDLog.getLogger().log(Level.SEVERE, "Error trying to update content progress Chromecast onDisconnected: ", ex);
			}
		}

	}

}
