package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.media.playlist.EncryptionKey;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;

import java.net.URL;
import java.util.Arrays;

public class MediaSegment extends MediaDescriptor implements Comparable<MediaSegment>
{
    private long _byteRangeLen;//Represents the length of the MediaSegment contained within a media file URL
    private int mMediaSegmentNumber;

    /**
     * Stays -1 until setDuration is called.
     */
    private float mDuration = -1;

    /**
     * Stays -1 until setStartsAt is called.
     */
    private float mStartsAt = -1;

    private String _mediaSegmentURLStr;

    private long _byteRangeStart;//Represents the offset into the media file at the URL referenced by _mediaSegmentURLStr

    private int mBitRate;

    //Optionally defined
    private String mMediaSegmentLocation;//Location for MediaSegment on disk if already downloaded
    private String mMediaSegmentTag;//Stores arbitrary data associated with the MediaSegment

    private byte[] mMediaSegmentData;

    /**
     * The byte count asked for when mMediaSegmentData was fetched. A body as long as that may be
     * only the head of the segment.
     */
    private int mMediaSegmentDataRequested;

    private EncryptionKey mEncryptionKey;

    private PlayList mParentPlayList;

    public MediaSegment( final URL mediaSegmentURL )
    {
        super( mediaSegmentURL, false );
    }

    public void setParentPlayList( final PlayList parentPlayList )
    {
        mParentPlayList= parentPlayList;
    }

    public PlayList getParentPlayList()
    {
        return mParentPlayList;
    }

    public float getStartsAt()
    {
        return mStartsAt;
    }

    public void setStartsAt( final float startsAt )
    {
        mStartsAt= startsAt;
    }

    public String getMediaSegmentLocation()
    {
        return mMediaSegmentLocation;
    }

    public void setMediaSegmentLocation( String mediaSegmentLocation )
    {
        mMediaSegmentLocation= mediaSegmentLocation;
    }

    public int getMediaSegmentNumber()
    {
        return mMediaSegmentNumber;
    }

    public void setMediaSegmentNumber( int mediaSegmentNumber )
    {
        mMediaSegmentNumber= mediaSegmentNumber;
    }

    public void setEncryptionKey( EncryptionKey encryptionKey )
    {
        mEncryptionKey= encryptionKey;
    }

    public EncryptionKey getEncryptionKey()
    {
        return mEncryptionKey;
    }

    public String getMediaSegmentTag()
    {
        return mMediaSegmentTag;
    }

    public void setMediaSegmentTag( String mediaSegmentTag )
    {
        mMediaSegmentTag= mediaSegmentTag;
    }

    public URL getMediaSegmentURL()
    {
        return mBaseURL;
    }

    public float getDuration()
    {
        return mDuration;
    }

    public void setDuration( final float mediaDuration )
    {
        mDuration= mediaDuration;
    }

    /**
     * Orders by URL text only, not by segment number or start time, so two segments with the same
     * URL compare as equal.
     */
    @Override
    public int compareTo( final MediaSegment mediaSegment )
    {
        return mBaseURL.toString().compareTo( mediaSegment.mBaseURL.toString() );
    }

    /**
     * Looks in memory first, then the cache, then the network, and keeps the body it gets.
     * numBytes also goes into the request. A later call for more bytes than a kept body that filled
     * its request fetches again from the network.
     */
    public byte[] retrieveSegment( final int numBytes ) throws Exception
    {
        DRMUtilities.d( TAG, "Retrieving media segment data: " + numBytes );

        byte[] result= null;

        if( mMediaSegmentData != null && ( numBytes <= mMediaSegmentData.length || mMediaSegmentData.length < mMediaSegmentDataRequested ) )
        {
            result= setupReturnData( mMediaSegmentData, numBytes );
        }
        else
        {
            // The name is built from the parent playlist chain, so a parent playlist must be set
            // before this runs.
            final String name= createName( this );

            if( mMediaSegmentData == null && CacheManager.isCached( name ) )
            {
                final CachedMediaContent cachedMediaContent= CacheManager.loadCachedMediaContent( name );

                mMediaSegmentData= cachedMediaContent.getResponseBody();
            }
            else
            {
                final HttpDataRetriever.ContentRetrievalRequest contentRetrievalRequest= new HttpDataRetriever.ContentRetrievalRequest( name, HttpDataRetriever.HttpMethod.GET, mBaseURL, numBytes, true );

                // A kept body that is too short is in the cache as well, so the cache is refreshed.
                contentRetrievalRequest.clearCaches= mClearCaches || mMediaSegmentData != null;

                final HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse= HttpDataRetriever.retrieveContentForURL( contentRetrievalRequest, mMediaDataProvider );

                mMediaSegmentData= contentRetrievalResponse.data;
            }

            mMediaSegmentDataRequested= numBytes;

            DRMUtilities.d( TAG, "Retrieved media segment data" );

            result= setupReturnData( mMediaSegmentData, numBytes );
        }
        return result;
    }

    @Override
    public void parse() throws Exception
    {
    }

    @Override
    public boolean isProtected() throws Exception
    {
        boolean result= true;

        if( mMediaSegmentData == null )
        {
            // 20000 bytes is plenty for the four-byte check below, and the fetch fills
            // mMediaSegmentData.
            retrieveSegment( 20000 );
        }

        // The first four bytes are compared with a fixed signature, and any mismatch means the
        // segment is treated as unprotected.
        if( mMediaSegmentData.length < 4 || mMediaSegmentData[0] != 'P' || mMediaSegmentData[1] != 'R' || mMediaSegmentData[2] != 'E' || mMediaSegmentData[3] != 0x07 )
        {
            result= false;
        }

        return result;
    }

    //Walks up to the top-most playlist and returns its base url
    private static URL extractBaseURL( final PlayList playList )
    {
        URL result= null;

        // The recursion ends at the first playlist that has no parent.
        final PlayList parentPlayList= playList.getParentPlayList();

        if( parentPlayList != null )
        {
            result= extractBaseURL( parentPlayList );
        }
        else
        {
            result= playList.mBaseURL;
        }

        return result;
    }

    private static String createName( final MediaSegment mediaSegment )
    {
        final URL baseURL= extractBaseURL( mediaSegment.getParentPlayList() );

        // The "?smallsegment" suffix is part of the name input, so this entry differs from one
        // built from the bare segment URL with the same number.
        return DownloadHelper.getCacheNameForMediaSegment( baseURL, mediaSegment.getMediaSegmentURL().toString() + "?smallsegment", mediaSegment.getMediaSegmentNumber() );
    }

    @Override
    public boolean clearCachedData()
    {
        //Ensure the data also gets cleared
        final String name= createName( this );

        // Returns true whether or not anything was cached, and the in-memory mMediaSegmentData is
        // dropped too, so retrieveSegment fetches the bytes again.
        CacheManager.clearCachedMediaContent( name, true );

        mMediaSegmentData= null;

        return true;
    }

    public void setBitRate( final int bitRate )
    {
        mBitRate= bitRate;
    }

    public int getBitRate()
    {
        return mBitRate;
    }

    public String getMediaSegmentURLStr() {
        return _mediaSegmentURLStr;
    }

    public void setMediaSegmentURLStr(String mediaSegmentURLStr) {
        _mediaSegmentURLStr = mediaSegmentURLStr;
    }

    public void setByteRangeLen(long byteRangeLen) {
        _byteRangeLen = byteRangeLen;
    }

    public long getByteRangeLen() {
        return _byteRangeLen;
    }

    public void setByteRangeStart(long byteRangeStart) {
        _byteRangeStart = byteRangeStart;
    }

    public long getByteRangeStart() {
        return _byteRangeStart;
    }

    /**
     * Only the length is checked, so a start offset with a zero length counts as no byte range.
     */
    public boolean hasByteRange() {
        return (_byteRangeLen != 0) ? true : false;
    }

    @Override
    public String toString() {
        // Prints the whole segment data array, which can be large once the segment has been
        // fetched.
        return "MediaSegment{" +
                "_byteRangeLen=" + _byteRangeLen +
                ", mMediaSegmentNumber=" + mMediaSegmentNumber +
                ", mMediaSegmentTag='" + mMediaSegmentTag + '\'' +
                ", mMediaSegmentLocation='" + mMediaSegmentLocation + '\'' +
                ", mTotalDuration=" + mDuration +
                ", mStartsAt=" + mStartsAt +
                ", mMediaSegmentData=" + Arrays.toString(mMediaSegmentData) +
                ", mBitRate=" + mBitRate +
                ", _mediaSegmentURLStr='" + _mediaSegmentURLStr + '\'' +
                ", _byteRangeStart=" + _byteRangeStart +
                "} " + super.toString();
    }

    /**
     * True only when a key is present and it reports itself as encrypted.
     */
    public boolean isExtXKeyEncrypted() {
        return ((mEncryptionKey != null) && mEncryptionKey.isEncrypted()) ? true : false;
    }
}
