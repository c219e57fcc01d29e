/*
 * Combines a storefront page metadata response with its context response and exposes views of it
 * filtered to what the context marks as qualified. The qualified pages, featured items and
 * products map are each built on their first call once isInitialized() returns true, stored in a
 * field and returned unchanged on later calls. Featured items and getQualifiedProducts both filter
 * through getQualifiedProductsMap, so a product excluded there drops out of every view.
 * mergeResponses does nothing, so all filtering happens in the getters.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.message.RetrieveStorefrontPageContext;
import sdk.tordavia.webservice.message.RetrieveStorefrontPageMetadata;

public class MergedStorefrontPage extends MergedBase<RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Response> {

    /**
     * Product id to thumbnail for every product not listed as non-qualified; null until first
     * built by getQualifiedProductsMap.
     */
    private HashMap<Integer, ProductThumbnail> mQualifiedProductsMap;
    private List<StorefrontPageThumbnail> mQualifiedStorefrontPages;
    private List<StorefrontPageFeaturedItem> mQualifiedStorefrontPageFeaturedItems;

    public MergedStorefrontPage(RetrieveStorefrontPageMetadata.Response metadataResponse,
                                RetrieveStorefrontPageContext.Response contextResponse) {
        super(metadataResponse, contextResponse);
    }

    @Override
    protected void mergeResponses() {
    }

    public StorefrontPage getStorefrontPage() {
        // Reads the metadata directly with no isInitialized() check, so it returns null only when
        // there is no metadata response.
        return metadataResponse != null ?
                metadataResponse.Page : null;
    }

    public List<StorefrontPageThumbnail> getQualifiedStorefrontPages() {
        // While isInitialized() is false the field stays null and null is returned, so a later
        // call tries again; once built, the cached list does not reflect later changes to either
        // response.
        if (mQualifiedStorefrontPages == null &&
                isInitialized()) {
            mQualifiedStorefrontPages = new ArrayList<>();
            if (metadataResponse.Pages != null) {
                for (StorefrontPageThumbnail thumbnail : metadataResponse.Pages) {
                    // A null id list means every page qualifies, while an empty list keeps none;
                    // for example, ids [3] keep only the page whose Id is 3.
                    if (contextResponse.QualifiedStorefrontPageIds == null ||
                            contextResponse.QualifiedStorefrontPageIds.contains(thumbnail.Id)) {
                        mQualifiedStorefrontPages.add(thumbnail);
                    }

                }
            }
        }

        return mQualifiedStorefrontPages;
    }

    public List<StorefrontPageFeaturedItem> getQualifiedStorefrontPageFeaturedItems() {
        if (mQualifiedStorefrontPageFeaturedItems == null && isInitialized()) {
            mQualifiedStorefrontPageFeaturedItems = new ArrayList<>();
            if (metadataResponse.Page != null &&
                    metadataResponse.Page.FeaturedItems != null) {
                for (StorefrontPageFeaturedItem item : metadataResponse.Page.FeaturedItems) {
                    // A featured item is kept only if its product survives the non-qualified
                    // filter, so this builds the products map first if needed.
                    if (getQualifiedProductsMap().containsKey(item.ProductId)) {
                        mQualifiedStorefrontPageFeaturedItems.add(item);
                    }
                }
            }
        }

        return mQualifiedStorefrontPageFeaturedItems;
    }

    public HashMap<Integer, ProductThumbnail> getQualifiedProductsMap() {
        if (mQualifiedProductsMap == null && isInitialized()) {
            mQualifiedProductsMap = new HashMap<>();
            // Writes an empty list back into the context response itself, so a missing list means
            // every product qualifies and later readers of the response see the empty list.
            if (contextResponse.NonQualifiedProductIds == null) {
                contextResponse.NonQualifiedProductIds = new ArrayList<Integer>();
            }
            for (Products products : metadataResponse.Products) {
                // Keys are added in list order, so a duplicate key keeps the value of its last
                // entry.
                if (!contextResponse.NonQualifiedProductIds.contains(products.Key)) {
                    mQualifiedProductsMap.put(products.Key, products.Value);
                }
            }
        }
        return mQualifiedProductsMap;
    }

    /**
     * Returns null, not an empty list, when not initialized or when productIds is null. Results
     * follow the order of productIds, unqualified ids are dropped and duplicate ids give duplicate
     * entries; for example, [5, 2, 5] with only 5 qualified gives two copies of product 5.
     */
    public List<ProductThumbnail> getQualifiedProducts(List<Integer> productIds) {
        List<ProductThumbnail> products = null;
        if (isInitialized() && productIds != null) {
            products = new ArrayList<>();
           for (Integer productId : productIds) {
               if (getQualifiedProductsMap().containsKey(productId)) {
                   products.add(getQualifiedProductsMap().get(productId));
               }
           }
        }
        return products;
    }

    public List<ChannelBrand> getChannelBrands() {
        List<ChannelBrand> brands = null;
        // Returns null when there are no channel brand entries; otherwise keeps only the Value of
        // each entry, in order, and builds a new list on every call.
        if (isInitialized() && metadataResponse.ChannelBrands != null) {
            brands = new ArrayList<>();
            for (ChannelBrands channelBrands : metadataResponse.ChannelBrands) {
                brands.add(channelBrands.Value);
            }
        }
        return brands;
    }
}
