/*
 * Combines person metadata with person context by removing the person's related products whose ids
 * the context lists as non-qualified. The filtering runs once from the constructor, and
 * getFilteredPersonMetadata serves the filtered copy, rerunning the filter only if the copy is
 * still null.
 */
package sdk.tordavia.webservice.models;

import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.message.RetrievePersonContext;
import sdk.tordavia.webservice.message.RetrievePersonMetadata;

public class MergedPerson extends MergedBase<RetrievePersonMetadata.Response, RetrievePersonContext.Response>
{
    private PersonMetadata mFilteredPerson;

    public MergedPerson(RetrievePersonMetadata.Response metadata, RetrievePersonContext.Response context)
    {
        super(metadata, context);

        mergeResponses();
    }

    @Override
    protected void mergeResponses()
    {
        removeRelatedProducts();
    }

    private void removeRelatedProducts()
    {
        HashMap<Integer,Boolean> nonQualifiedIds = new HashMap<Integer, Boolean>();
        // A null id list gives size zero, so the loop is skipped and no product is removed.
        // PersonContext itself must not be null.
        int size = contextResponse.PersonContext.NonQualifiedProductIds == null ? 0 : contextResponse.PersonContext.NonQualifiedProductIds.size();
        for(int i = 0; i < size; i++)
        {
            nonQualifiedIds.put(contextResponse.PersonContext.NonQualifiedProductIds.get(i), true);
        }

        // filter a copy of the person metadata
        mFilteredPerson = new PersonMetadata(metadataResponse.Person);
        removeRelatedProductsHelper(mFilteredPerson.RelatedProducts, nonQualifiedIds);
    }

    private void removeRelatedProductsHelper(List<PersonRelatedProductThumbnail> removeFrom, HashMap<Integer,Boolean> nonQualifiedIds)
    {
        for(int i = 0; i < removeFrom.size(); i++)
        {
            if(nonQualifiedIds.containsKey(removeFrom.get(i).Id))
            {
                removeFrom.remove(i);
                // Decrementing i re-checks the slot that the removal just filled with the
                // following product.
                i--;
            }
        }
    }

    public PersonMetadata getFilteredPersonMetadata()
    {
        if(mFilteredPerson == null)
        {
            removeRelatedProducts();
        }

        return mFilteredPerson;
    }
}
