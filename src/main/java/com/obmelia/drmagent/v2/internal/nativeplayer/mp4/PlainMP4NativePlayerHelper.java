package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Helper for plain MP4 content, which is passed through the proxy without any playlist handling.
 *
 */
public class PlainMP4NativePlayerHelper
    extends AbstractNativePlayerHelper
{
    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    public PlainMP4NativePlayerHelper( final List<DRMHeaderInfo> drmHeaderInfos, final URL url, final UUID uuid,
                                       final ProxyClass proxy )
        throws Exception
    {
        super( url, drmHeaderInfos, uuid, proxy, false );
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Abstract method implementation
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected void setupRequestHandler()
    {
        /**
         * Ignored - no request handler is set up here.
         */
    }

    /**
     * A null callback means no master playlist filtering applies to this helper.
     */
    @Override
    protected ParserCallback createMasterParserCallback()
    {
        /**
         * There are no callbacks which needs to be invoked for this type of "pseudo" playlist helper.
         */

        return null;
    }

    /**
     * Always null, so the callback is never invoked and no playlist is parsed.
     */
    @Override
    public String getLazyVariantPlaylist( final URLMapper.MappedEntry entry, final ParserCallback masterParserCallback )
        throws Exception
    {
        /**
         * There are no variant playlists for plain MP4 content.
         */

        return null;
    }

    /**
     * One fixed level is reported, since plain MP4 offers no bitrate choice.
     */
    @Override
    protected List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal()
        throws Exception
    {
        /**
         * A single video quality level is reported.
         */
        return Arrays.asList( DRMContent.SINGLE_VIDEO_QUALITY_LEVEL );
    }

    /**
     * Returning false keeps any duration rewriting from being applied.
     */
    @Override
    protected boolean rewriteExtInfFloatingPointNumbers()
    {
        /**
         * Does not apply - since there is no playlist, there cannot be any durations.
         */

        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Internal code
    //-----------------------------------------------------------------------------------------------------------------

    public static AbstractNativePlayerHelper create( final DRMContentImpl clientDRMContentClassImpl,
                                                     final List<DRMHeaderInfo> drmHeaderInfos,
                                                     final URL url, final UUID uuid,
                                                     final int maxCacheSize )
        throws Exception
    {
        // A proxy is always created here, unlike the MP4 helper where it is optional, so the
        // helper's proxy is never null.
        final ProxyClass proxy =
            new ProxyClass( clientDRMContentClassImpl.getDRMAgentInstance(), url, uuid, maxCacheSize,
                            1,
                            clientDRMContentClassImpl.isDownloadAndPlay() );

        // Unlike MP4NativePlayerHelper.create, this neither calls initialize() nor assigns
        // _drmContent on the new helper.
        return new PlainMP4NativePlayerHelper( drmHeaderInfos, url, uuid, proxy );
    }
}
