/*
 * Joins channel metadata with channel context by channel id, producing one MergedChannel per
 * matching pair. Nothing is merged at construction. The list is built on the first call to
 * getMergedChannelList and cached after that.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.message.RetrieveChannelContext;
import sdk.tordavia.webservice.message.RetrieveChannelMetadata;

public class MergedChannels extends MergedBase<RetrieveChannelMetadata.Response, RetrieveChannelContext.Response>
{
    private List<MergedChannel> mChannels;

    public MergedChannels(RetrieveChannelMetadata.Response metadata, RetrieveChannelContext.Response context)
    {
        super(metadata, context);

        mergeResponses();
    }

    @Override
    protected void mergeResponses()
    {
    }

    private void initChannelList()
    {
        mChannels = new ArrayList<MergedChannel>();
        List<ChannelContext> contexts = contextResponse.ChannelContexts;
        List<ChannelThumbnail> channels = metadataResponse.Channels;
        // Output follows the order of the context list. Channels with no context are dropped, and
        // a context matching several channels yields one entry for each. Neither list may be null
        // here.
        for(ChannelContext context : contexts)
        {
            for(ChannelThumbnail channel : channels)
            {
                if(context.Id.Value.equals(channel.Id.Value))
                {
                    MergedChannel c = new MergedChannel(channel, context.Entitled);
                    mChannels.add(c);
                }
            }
        }
    }

    public List<MergedChannel> getMergedChannelList()
    {
        if(mChannels == null)
        {
            initChannelList();
        }

        return mChannels;
    }
}
