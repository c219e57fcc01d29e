/*
 * Basic media fields shared by list views and full media records. The type and subtype are kept as
 * raw integer codes and exposed only through enum getters and setters.
 */
package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.Enumerations;

public class MediaThumbnail
{
    public Integer Id;
    /**
     * Type will be equal to
     * @see sdk.tordavia.webservice.util.Enumerations.MediaTypeEnum
     */
    private Integer Type;
    public String Description;
    public String Name;
    /**
     * Subtype will be equal to
     * @see sdk.tordavia.webservice.util.Enumerations.MediaSubtypeEnum
     */
    private Integer Subtype;
    public Float PeerRating;
    public Integer PeerRatingCount;
    public boolean RequiresPurchase;
    public String MediaUrl;
    public String ThumbnailUrl;

    /**
     * Converts the stored code through getEnum on each call. setSubtype stores the enum's value
     * back, and passing null there throws a NullPointerException when getValue is called.
     */
    public Enumerations.MediaSubtypeEnum getSubtype()
    {
        return Enumerations.MediaSubtypeEnum.getEnum(Subtype);
    }

    public void setSubtype(Enumerations.MediaSubtypeEnum value)
    {
        Subtype = value.getValue();
    }

    public Enumerations.MediaTypeEnum getType() { return Enumerations.MediaTypeEnum.getEnum(Type); }

    public void setType(Enumerations.MediaTypeEnum value)
    {
        Type = value.getValue();
    }
}
