/*
 * Turns playlist items, storefront featured items and per-page marketing images into carousel
 * element data objects. The list builders call the single-item converters and drop any item that
 * yields null, so a returned list can be shorter than its input. For a storefront page, marketing
 * images come first. They are read from the application's JSON configuration under the page's key
 * and placed ahead of the featured items. A null input list gives a null result, not an empty
 * list.
 */
package app.tordavia.shared.util;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.models.CarouselElementData;
import app.tordavia.shared.models.MarketingImage;

import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.MergedStorefrontPage;
import sdk.tordavia.webservice.models.PlaylistItem;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.StorefrontPageFeaturedItem;

public class CarouselDataMapper
{
  protected static final String TAG = LogUtils.makeLogTag(CarouselDataMapper.class);

  /**
   * Returns null for a null list; otherwise one element per item that has a product, in input
   * order.
   */
  public static List<ICarouselElement> fromPlayListItems(List<PlaylistItem> pItems)
  {
    List<ICarouselElement> elements = null;

    if (pItems != null)
    {
      elements = new ArrayList<ICarouselElement>(pItems.size());
    }


    if (elements != null)
    {
      for (PlaylistItem item : pItems)
      {
        ICarouselElement newElement = fromPlayListItem(item);
        if (newElement != null)
        {
          elements.add(newElement);
        }
      }
    }

    return elements;
  }

  /**
   * Needs both the item and its product: the title comes from the item description, while body,
   * image and thumbnail come from the product.
   */
  public static ICarouselElement fromPlayListItem(PlaylistItem pItem)
  {
    ICarouselElement element = null;
    // create data
    if (pItem != null && pItem.Product != null)
    {
      element = new CarouselElementData();
    }

    // fill data
    if (element != null)
    {
      element.setTextTitle(pItem.Description);
      element.setTextBody(pItem.Product.Name);
      element.setImageUrl(pItem.Product.ImageUrl);
      element.setProductThumbnail(pItem.Product);
    }

    return element;
  }

  public static List<ICarouselElement> fromStorefrontPageFeaturedItems(List<StorefrontPageFeaturedItem> pItems, MergedStorefrontPage pPage)
  {
    List<ICarouselElement> elements = null;

    if (pItems != null)
    {
      elements = new ArrayList<ICarouselElement>(pItems.size());
    }

    if (elements != null)
    {

      // marketing images configured for this page come before the featured items
      JSONObject mMarketingImagesJSON = CDApplication.getCDApplication().getInstance().getMarketingImages();

      // With no configuration, marketing images are skipped and only featured items are added.
      if (mMarketingImagesJSON != null) {
        // Pages are keyed by their external reference when it is set, else by the string form of
        // their id.
        String pageId = pPage.getStorefrontPage().ExternalReference;
        if (pageId == null) {
          pageId = pPage.getStorefrontPage().Id.toString();
        }
        ArrayList<MarketingImage> mStorefrontMarketingImages = new ArrayList<MarketingImage>();
        try {
          // getJSONArray throws JSONException when the page has no entry or the entry is not an
          // array; the catch below treats that as no images for the page.
          JSONArray mMarketingImages = mMarketingImagesJSON.getJSONArray(pageId);

          if (mMarketingImages != null) {

            for (int i = 0;i < mMarketingImages.length();i++) {
              // Each entry is turned back into text and bound to a MarketingImage by Gson, so its
              // keys must match the model's field names.
              String mJSONString = mMarketingImages.get(i).toString();
              Gson gson = new Gson();
              MarketingImage img = gson.fromJson(mJSONString, MarketingImage.class);

              mStorefrontMarketingImages.add(img);
            }
          }
        } catch (JSONException e) {
          CDLog.getLogger().log(Level.FINE,"No marketing images configured for page id: " + pageId,e);
        }

        // Images go first: with 2 configured images and 3 mapped featured items, the list reads
        // image, image, item, item, item.
        for (MarketingImage img: mStorefrontMarketingImages) {
          ICarouselElement newMarketingElement = fromMarketingImage(img);
          if (newMarketingElement != null) {
            elements.add(newMarketingElement);
          }
        }
      }




        for (StorefrontPageFeaturedItem item : pItems) {
          ICarouselElement newElement = fromStorefrontPageFeaturedItem(item, pPage);
          if (newElement != null) {
            elements.add(newElement);
          }
        }
    }

    return elements;
  }

  /**
   * The product is looked up in the page's qualified products map by the item's product id; an id
   * missing from the map gives null, so the list builder drops the item.
   */
  public static ICarouselElement fromStorefrontPageFeaturedItem(StorefrontPageFeaturedItem pItem, MergedStorefrontPage pPage)
  {
    ICarouselElement element = null;

    if (pItem != null)
    {
      element = new CarouselElementData();
    }

    if (element != null)
    {
      ProductThumbnail product = pPage.getQualifiedProductsMap().get(pItem.ProductId);
      if (product == null)
      {
        return null;
      }
      element.setProductThumbnail(product);
      element.setTextTitle(pItem.Description);
      element.setTextBody(product.Name);
      element.setImageUrl(product.ImageUrl);
    }

    return element;
  }

  /**
   * Sets only an image URL and an external link; title, body and product thumbnail stay unset.
   */
  public static ICarouselElement fromMarketingImage(MarketingImage pItem) {
    ICarouselElement element = null;

    if (pItem != null)
    {
      element = new CarouselElementData();
    }

    if (element != null)
    {
      element.setImageUrl(pItem.ImageUrl);
      element.setExternalLink(pItem.ExternalLink);
    }

    return element;
  }
}
