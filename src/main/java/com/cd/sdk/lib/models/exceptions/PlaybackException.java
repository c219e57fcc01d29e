/*
 * Records a playback failure together with the product, URL, quality and bit rate involved, and
 * sets the type to Playback in both constructors.
 */
package com.cd.sdk.lib.models.exceptions;

import com.cd.sdk.lib.models.requests.PlayMediaRequest;

public class PlaybackException extends TordaViaException
{
    /**
     * Serialization version UID.
     */
    private static final long serialVersionUID = 3404785739058142789L;

    private String mProductName;
    private String mContentUrl;
    private String mQuality;
    private int mBitRate;

    public PlaybackException(Exception originalException, 
            String productName, String contentUrl, String quality, String errorMessage, int bitRate)
    {
        super(originalException);
        // Replaces the Misc type that the base constructor set.
        this.exceptionType = CDExceptionTypes.Playback;
        
        // Replaces the message the base constructor took from originalException.
        this.message = errorMessage;
        mProductName = productName;
        mContentUrl = contentUrl;
        mQuality = quality;
        mBitRate = bitRate;
    }
    
    public PlaybackException(Exception originalException, PlayMediaRequest request)
    {
        super(originalException);
        this.exceptionType = CDExceptionTypes.Playback;

        // With a null request, name, URL and quality stay null and the bit rate stays 0.
        if (request != null)
        {
            mProductName = request.productName;
            mContentUrl = request.contentUrl;

            // The quality is text built from the delivery capability id, e.g. "DC id: 12".
            mQuality = "DC id: " + request.deliveryCapabilityId;
            // Set to -1 because the request gives no bit rate to record.
            mBitRate = -1;
        }
    }

    public String getProductName()
    {
        return mProductName;
    }

    public String getContentUrl()
    {
        return mContentUrl;
    }

    public String getQuality()
    {
        return mQuality;
    }

    public int getBitRate()
    {
        return mBitRate;
    }

}
