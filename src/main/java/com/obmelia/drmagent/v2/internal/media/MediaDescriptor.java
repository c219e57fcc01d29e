package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.net.URL;
import java.util.Arrays;

public abstract class MediaDescriptor
{
    public static final String TAG = "MediaDescriptor";

    protected boolean mParsed= false;

    protected URL mBaseURL = null;

    /**
     * Passed to HttpDataRetriever on every network fetch; it stays null unless
     * setMediaDataProvider is called.
     */
    protected HttpDataRetriever.MediaDataProvider mMediaDataProvider;

    /**
     * Copied onto each content retrieval request that subclasses build.
     */
    protected boolean mClearCaches= false;

    protected MediaDescriptor( final URL baseURL, final boolean clearCaches )
    {
        //Ensure cache is cleard on subsequent requests to this url
        mClearCaches= clearCaches;

        //Keep reference to the base url
        mBaseURL= baseURL;
    }

    public void setMediaDataProvider( final HttpDataRetriever.MediaDataProvider mediaDataProvider )
    {
        mMediaDataProvider= mediaDataProvider;
    }

    public boolean isParsed()
    {
        //TODO: This call has to be fixed
        return true;
    }

    public void setURL( final URL url )
    {
        mBaseURL= url;
    }

    public URL getURL()
    {
        return mBaseURL;
    }

    /**
     * Returns srcBytes itself when its length already equals numBytes, so the caller shares the
     * stored array. Otherwise it returns a copy of the first min(length, numBytes) bytes: 30000
     * bytes with numBytes 20000 gives 20000 bytes, and 10000 bytes with numBytes 20000 gives all
     * 10000.
     */
    protected byte[] setupReturnData( final byte[] srcBytes, final int numBytes )
    {
        byte[] result= srcBytes;

        if( srcBytes.length != numBytes )
        {
            final int byestToCopy= Math.min( srcBytes.length, numBytes );

            result= Arrays.copyOfRange( srcBytes, 0, byestToCopy );
        }

        return result;
    }

    /**
     * Call to initiate parsing
     */
    public abstract void parse() throws Exception;

    /**
     * Call to determine if the resource is protected or not
     * @return true is resource is protected, otherwise false
     */
    public abstract boolean isProtected() throws Exception;

    public abstract boolean clearCachedData();
}
