/*
 * Describes one serializable carousel entry, made of its title and body text, an image given by
 * URL or resource id, an external link, a product thumbnail, a channel id and a page-control flag.
 */
package app.tordavia.shared.interfaces;

import java.io.Serializable;

import sdk.tordavia.webservice.models.ProductThumbnail;

public interface ICarouselElement extends Serializable{
    /**
     * A constant key equal to this interface's fully qualified class name.
     */
    public static final String KEY = ICarouselElement.class.getName();

    public String getTextTitle();
    public String getTextBody();
    public String getImageUrl();
    public int getImageResourceId();
    public void setImageResourceId(int imageId);
    public void setImageUrl(String url);
    public boolean isPageControl();
    public void setIsPageControl(boolean isPageControl);
    public String getExternalLink();
    public void setExternalLink(String url);
    public ProductThumbnail getProductThumbnail();
    public void setProductThumbnail(ProductThumbnail productThumbnail);
    public void setTextTitle(String title);
    public void setChannelId(String channelId);
    public String getChannelId();
    public void setTextBody(String body);
}
