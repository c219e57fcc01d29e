/*
 * Filters playlist metadata items against the context's non-qualified product ids. The qualified
 * list is built on the first call to getQualifiedPlaylistItems once the base reports it is
 * initialized, and cached after that.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.message.RetrievePlaylistContext;
import sdk.tordavia.webservice.message.RetrievePlaylistMetadata;

public class MergedPlaylist extends MergedBase<RetrievePlaylistMetadata.Response, RetrievePlaylistContext.Response>
{
    private List<PlaylistItem> mQualifiedPlaylistItems;

    public MergedPlaylist(RetrievePlaylistMetadata.Response metadata, RetrievePlaylistContext.Response context)
    {
        super(metadata, context);
    }

    public List<PlaylistItem> getQualifiedPlaylistItems()
    {
        // Returns null while isInitialized() is false. A null id list is replaced with an empty
        // one on the context response itself, so every item then qualifies. Items are kept in
        // metadata order.
        if(mQualifiedPlaylistItems == null && isInitialized())
        {
            mQualifiedPlaylistItems = new ArrayList<PlaylistItem>();

            if(contextResponse.NonQualifiedProductIds == null)
            {
                contextResponse.NonQualifiedProductIds = new ArrayList<Integer>();
            }

            if(metadataResponse.Items != null)
            {
                for (PlaylistItem item : metadataResponse.Items)
                {
                    if(!contextResponse.NonQualifiedProductIds.contains(item.Product.Id))
                    {
                        mQualifiedPlaylistItems.add(item);
                    }
                }
            }
        }

        return mQualifiedPlaylistItems;
    }

    @Override
    protected void mergeResponses() { }
}
