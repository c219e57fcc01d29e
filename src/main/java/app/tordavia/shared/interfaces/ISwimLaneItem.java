/*
 * A mutable swim lane entry with an id, product thumbnail, image URL, title, type, rating, year,
 * episode title and bucket, each readable through a getter.
 */
package app.tordavia.shared.interfaces;

import sdk.tordavia.webservice.models.ProductThumbnail;

public interface ISwimLaneItem {

    /**
     * Id and type are boxed Integers, so they can be null.
     */
    public Integer getId();
    public ProductThumbnail getProductThumbnail();
    public void setProductThumbnail(ProductThumbnail productThumbnail);
    public String getImageUrl();
    public void setImageUrl(String imageUrl);
    public String getTitle();
    public void setTitle(String title);
    public Integer getType();
    public void setType(Integer type);

    public String getRating();
    public void setRating(String rating);
    public String getYear();
    public void setYear(String year);
    public String getEpisodeTitle();
    public void setEpisodeTitle(String episodeTitle);
    public String getBucket();
    public void setBucket(String bucket);
    public void setId(Integer id);

}
