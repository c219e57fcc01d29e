/*
 * Combines a category metadata response with a category context response by pruning every
 * category, at any depth, whose id the context lists as non-qualified. Filtering runs once in the
 * constructor through mergeResponses, and getFilteredCategories reruns it only if the result is
 * still null.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.message.RetrieveCategoriesMetadata;
import sdk.tordavia.webservice.message.RetrieveCategoryContext;

public class MergedCategory extends MergedBase<RetrieveCategoriesMetadata.Response, RetrieveCategoryContext.Response>
{
    private List<Category> mFilteredCategories;

    public MergedCategory(RetrieveCategoriesMetadata.Response metadata, RetrieveCategoryContext.Response context)
    {
        super(metadata, context);

        mergeResponses();
    }

    @Override
    protected void mergeResponses()
    {
        removeCategories();
    }

    private void removeCategories()
    {
        // The ids go into a map used as a set, so each membership test in the recursive walk is a
        // hash lookup. A null id list leaves the map empty and nothing is removed.
        HashMap<Integer,Boolean> nonQualifiedIds = new HashMap<Integer, Boolean>();
        int size = contextResponse.NonQualifiedCategoryIds == null ? 0 : contextResponse.NonQualifiedCategoryIds.size();
        for(int i = 0; i < size; i++)
        {
            nonQualifiedIds.put(contextResponse.NonQualifiedCategoryIds.get(i), true);
        }

        // collect the categories, but do not work directly on the original list data.
        mFilteredCategories = new ArrayList<Category>(metadataResponse.Categories);
        // The ArrayList copy is shallow: only the top-level list is new. Children lists below it
        // belong to the original Category objects and are pruned in place.
        removeCategoriesHelper(mFilteredCategories, nonQualifiedIds);
    }

    private void removeCategoriesHelper(List<Category> removeFrom, HashMap<Integer,Boolean> nonQualifiedIds)
    {
        for(int i = 0; i < removeFrom.size(); i++)
        {
            if(nonQualifiedIds.containsKey(removeFrom.get(i).Id))
            {
                removeFrom.remove(i);
                // Stepping i back re-checks the element that shifted into slot i. For ids [1,2,3]
                // with 1 and 2 excluded, both are removed and 3 is kept.
                i--;
            }
            else if(removeFrom.get(i).Children != null && removeFrom.get(i).Children.size() > 0)
            {
                removeCategoriesHelper(removeFrom.get(i).Children, nonQualifiedIds);
            }
        }
    }

    public List<Category> getFilteredCategories()
    {
        if(mFilteredCategories == null)
        {
            removeCategories();
        }

        return mFilteredCategories;
    }
}
