package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;

import java.net.URL;

/**
 * Protection status comes from the DRM scheme given at construction, not from the header bytes.
 */
public class ProgressiveDownloadHeader extends MediaDescriptor implements Comparable<ProgressiveDownloadHeader>
{
    public static final String TAG = "ProgressiveDownloadHeader";

    private byte[] mPDData;

    private DRMScheme mDRMScheme;

    // For PIFF or CFF: The initial downloaded data size may has to be
    // larger than the entire header size.
    private int mInitialDownloadSize = 1400000;

    public ProgressiveDownloadHeader( final URL url, final DRMScheme drmScheme, final DRMContentFormat drmContentFormat )
    {
    	super( url, false );

        DRMUtilities.DEFENSE( "drmScheme", drmScheme );
        DRMUtilities.DEFENSE( "drmContentFormat", drmContentFormat );

        mDRMScheme = drmScheme;

        // A configured initial download size is only used if it is larger than the default
        final Integer dlSize = ConfigurationHelper.getValue( ConfigurationHelper.ProgressiveDownload.INITIAL_DOWNLOAD_SIZE );
        // A missing value or one at or below the default is ignored. For example, 2000000 replaces
        // 1400000, but 1000000 leaves it unchanged.
        if( dlSize != null && dlSize > this.mInitialDownloadSize )
            this.mInitialDownloadSize = dlSize;
    }

    /**
     * Parses straight away with the given format, so the header bytes are already fetched when
     * this returns.
     */
    public static ProgressiveDownloadHeader retrieveHeader( final URL baseURL, final DRMScheme drmScheme, final DRMContentFormat drmContentFormat ) throws Exception
    {
        final ProgressiveDownloadHeader pd = new ProgressiveDownloadHeader( baseURL, drmScheme, drmContentFormat );

        pd.parse( drmContentFormat );

        return pd;
    }

    public byte[] getmPDHeaderBytes()
    {
        return mPDData;
    }

    @Override
    public int compareTo( final ProgressiveDownloadHeader pdHeader  )
    {
        return mBaseURL.toString().compareTo( pdHeader.mBaseURL.toString() );
    }

    /**
     * Same memory, cache, network order as MediaSegment, but the cache name depends only on the
     * URL.
     */
    public byte[] retrieveHeader( final int numBytes ) throws Exception
    {
        DRMUtilities.d( TAG, "Retrieving header data: " + numBytes );

        byte[] result= null;

        if( mPDData != null )
        {
            result= setupReturnData( mPDData, numBytes );
        }
        else
        {
            final String name= createName( mBaseURL );

            final boolean isCached= CacheManager.isCached( name );

            if( isCached )
            {
                final CachedMediaContent cachedMediaContent= CacheManager.loadCachedMediaContent( name );

                mPDData= cachedMediaContent.getResponseBody();
            }
            else
            {
                final HttpDataRetriever.ContentRetrievalRequest contentRetrievalRequest = new HttpDataRetriever.ContentRetrievalRequest( name, HttpDataRetriever.HttpMethod.GET, mBaseURL, numBytes, true );

                contentRetrievalRequest.clearCaches= mClearCaches;

                final HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse= HttpDataRetriever.retrieveContentForURL( contentRetrievalRequest, mMediaDataProvider );

                mPDData= contentRetrievalResponse.data;
            }

            result= setupReturnData( mPDData, numBytes );
        }

        return result;
    }

    @Override
    public void parse() throws Exception
    {
        // With no format given, the 50000-byte default is used.
        parse( null );
    }

    public void parse( final DRMContentFormat drmContentFormat ) throws Exception
    {
        // For PIFF or CFF: The initial downloaded data size may has to be
        // larget than the entire header size.
        //
        // The idea is the downloaded data will contain enough data to parse the header
        // and retrieve the entire header size. After that the data will be "cut down" to
        // the actual header itself.
        int numBytes = 50000;
        if( drmContentFormat != null && ( drmContentFormat == DRMContentFormat.PIFF || drmContentFormat == DRMContentFormat.CFF ) )
        {
            numBytes = this.mInitialDownloadSize;
        }

        // Fetches only once, so a later parse with a different format does not fetch again or
        // change the size.
        if( mPDData == null )
            retrieveHeader( numBytes );
    }

    @Override
    public boolean isProtected() throws Exception
    {
    	// Decided by the DRM scheme alone, and no data is fetched for this check.
    	return ( mDRMScheme != DRMScheme.CLEARTEXT );
    }

    private static String createName( final URL url )
    {
        // The same URL always maps to the same cache entry, whichever instance asks.
        return  DRMUtilities.md5( url.toString().getBytes() ) + ".mseg";
    }

    @Override
    public boolean clearCachedData()
    {
        boolean result = true;

        //Ensure the data also gets cleared
        final String name= createName( mBaseURL );

        // Returns false when nothing is cached, and the in-memory mPDData is kept either way.
        if( CacheManager.isCached( name ) )
        {
            CacheManager.clearCachedMediaContent( name, true );
        }
        else
        {
            result = false;
        }

        return result;
    }
}
