/*
 * Mutable holder for one item in a swim lane row, backing the ISwimLaneItem accessors with plain
 * fields for display text, image, thumbnail, type, id and bucket. Each getter returns exactly what
 * its setter last stored, with no validation or conversion.
 */
package app.tordavia.shared.models;

import app.tordavia.shared.interfaces.ISwimLaneItem;

import sdk.tordavia.webservice.models.ProductThumbnail;

public class SwimLaneElementData implements ISwimLaneItem
{
    private String url = null;
    private String rating = null;
    private String year = null;
    private String title = null;
    private ProductThumbnail thumbnail = null;
    private String episodeTitle = null;
    /**
     * Starts at 1 rather than null, so getType returns 1 until setType is called; setType(null)
     * can still make it null.
     */
    private Integer type = 1;
    /**
     * Null until setId is called, so callers that unbox getId need a null check first.
     */
    private Integer id;
    private String bucketName = null;
    
    public SwimLaneElementData()
    {
        
    }

    @Override
    public void setImageUrl(String url)
    {
        this.url = url;
    }


    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    @Override
    public void setYear(String year)
    {
        this.year = year;
    }

    
    @Override
    public void setRating(String rating)
    {
        this.rating = rating;
    }
    
    @Override
    public void setEpisodeTitle(String episodeTitle)
    {
        this.episodeTitle = episodeTitle;
    }
    
    @Override
    public String getImageUrl()
    {
        return url;
    }
    
    @Override
    public String getYear()
    {
       return year;
    }

    @Override
    public String getTitle()
    {
       return title;
    }

    @Override
    public String getRating()
    {
        return rating;
    }

    @Override
    public void setProductThumbnail(ProductThumbnail productThumbnail)
    {
        this.thumbnail = productThumbnail;
    }

    @Override
    public ProductThumbnail getProductThumbnail()
    {
        return thumbnail;
    }

    @Override
    public String getEpisodeTitle()
    {
        return episodeTitle;
    }

    @Override
    public Integer getType()
    {
        return type;
    }

    @Override
    public void setType(Integer newType)
    {
        this.type = newType;
        
    }
    
    @Override
    public Integer getId()
    {
        return id;
    }
    
    @Override
    public String getBucket()
    {
        return bucketName;
    }
    
    @Override
    public void setId(Integer newId)
    {
        id = newId;
    }
    
    @Override
    public void setBucket(String bucketName)
    {
        this.bucketName = bucketName;
    }
}
