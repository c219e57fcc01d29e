/*
 * Mutable holder for one carousel entry, keeping its text, image source, product thumbnail,
 * channel id, external link and page-control flag behind the ICarouselElement accessors. Two
 * setter pairs write the same fields. The image can come either from a URL or from a drawable
 * resource id.
 */
package app.tordavia.shared.models;

import app.tordavia.shared.interfaces.ICarouselElement;

import sdk.tordavia.webservice.models.ProductThumbnail;

public class CarouselElementData implements ICarouselElement
{
    /**
     * Version number that Java serialization checks when the type is serialized; changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -8256012482890362249L;
    
    private String title = null;
    private String message = null;
    private String imageUrl = null;
    /**
     * Stays 0 until setImageResourceId is called, so an entry that only has a URL reports resource
     * id 0.
     */
    private int imageResourceId = 0;
    private boolean isPageControl = false;
    private ProductThumbnail productThumbnail = null;
    private String channelId = null;
    private String externalLink = null;
    
    public CarouselElementData()
    {
        
    }
    
    /**
     * Writes the same field as setTextTitle, so whichever of the two runs last decides what
     * getTextTitle returns.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     * Shares the message field with setTextBody; getTextBody returns the last value written by
     * either setter.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    @Override
    public void setImageUrl(String url)
    {
        imageUrl = url;
    }
    
    @Override
    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }
    
    @Override
    public String getImageUrl()
    {
        return imageUrl;
    }

    @Override
    public String getTextTitle()
    {
        return title;
    }

    @Override
    public String getTextBody()
    {
        return message;        
    }

    @Override
    public void setTextTitle(String title)
    {
        this.title = title; 
    }

    @Override
    public void setTextBody(String bodyText)
    {
        message = bodyText;
    }

    @Override
    public void setProductThumbnail(ProductThumbnail productThumbnail)
    {
        this.productThumbnail = productThumbnail;
    }

    @Override
    public ProductThumbnail getProductThumbnail()
    {
        return productThumbnail;
    }

    @Override
    public int getImageResourceId()
    {
        return imageResourceId;
    }
    
    /*
     * Use this function to set the Resource Id if the carousel image is
     * not downloaded from a url.
     */
    @Override
    public void setImageResourceId(int imageResourceId)
    {
        this.imageResourceId = imageResourceId;
    }

    @Override
    public void setIsPageControl(boolean isPageControl)
    {
        this.isPageControl = isPageControl;        
    }

    @Override
    public boolean isPageControl()
    {
        return isPageControl;
    }

    @Override
    public String getChannelId()
    {
        return channelId;
    }
    
    @Override
    public void setExternalLink(String link)
    {
        externalLink = link;
    }
    
    @Override
    public String getExternalLink()
    {
        return externalLink;
    }
}
