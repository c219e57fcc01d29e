/*
 * Holds descriptive data for one person: names, birth details, biography, role and gender codes,
 * and related people, media, products and external references, plus a peer rating. The role is a
 * private Integer code exposed through enum getters and setters, while Type and Gender stay raw
 * integers with no conversion. Only the copy constructor is declared, so there is no no-argument
 * constructor and new instances must be copied from an existing one.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class PersonMetadata {

    // Person Info
    public Integer Id;
    public Integer Type;
    /**
     * Private so callers see the role as an Enumerations.PersonRole rather than the code.
     */
    private Integer RoleId;
    public String RoleName;
    public String FirstName;
    public String LastName;
    public String Title;
    public String BirthFirstName;
    public String BirthLastName;
    public String BirthMiddleName;
    public String Nickname;
    public String DisplayName;
    public String HomeTown;
    public String BirthDate;
    public String Biography;
    public String AdditionalInformationText;
    public String AdditionalInformationURL;
    public String MiddleName;
    public Integer Gender;
    public Integer CelebrityWeighting;
    public List<AdditionalProperty> AdditionalProperties;
    public String ThumbnailUrl;

    // Related people and media
    public List<PersonThumbnail> WorkedWithPeople;
    public List<PersonThumbnail> RelatedPeople;
    public List<MediaThumbnail> RelatedMedia;
    public List<PersonRelatedProductThumbnail> RelatedProducts;
    public List<ExternalReference> ExternalReferences;

    public Float PeerRating;
    public Integer PeerRatingCount;

    /**
     * Lists are copied shallowly, so the elements are shared with the source. A null list in the
     * source throws NullPointerException. The copy keeps PeerRatingCount.
     */
    public PersonMetadata(PersonMetadata meta) {
        // Assigns every declared field, in alphabetical order rather than declaration order; a
        // field added to the class must also be added here or the copy leaves it null.
        AdditionalInformationText = meta.AdditionalInformationText;
        AdditionalInformationURL = meta.AdditionalInformationURL;
        AdditionalProperties = new ArrayList<>(meta.AdditionalProperties);
        Biography = meta.Biography;
        BirthDate = meta.BirthDate;
        BirthFirstName = meta.BirthFirstName;
        BirthLastName = meta.BirthLastName;
        BirthMiddleName = meta.BirthMiddleName;
        CelebrityWeighting = meta.CelebrityWeighting;
        DisplayName = meta.DisplayName;
        ExternalReferences = new ArrayList<>(meta.ExternalReferences);
        FirstName = meta.FirstName;
        Gender = meta.Gender;
        HomeTown = meta.HomeTown;
        Id = meta.Id;
        LastName = meta.LastName;
        MiddleName = meta.MiddleName;
        Nickname = meta.Nickname;
        PeerRating = meta.PeerRating;
        PeerRatingCount = meta.PeerRatingCount;
        RelatedMedia = new ArrayList<>(meta.RelatedMedia);
        RelatedPeople = new ArrayList<>(meta.RelatedPeople);
        RelatedProducts = new ArrayList<>(meta.RelatedProducts);
        // Copies the raw code directly, bypassing getRoleId and setRoleId and their enum
        // conversion.
        RoleId = meta.RoleId;
        RoleName = meta.RoleName;
        ThumbnailUrl = meta.ThumbnailUrl;
        Title = meta.Title;
        Type = meta.Type;
        WorkedWithPeople = new ArrayList<>(meta.WorkedWithPeople);
    }

    public Enumerations.PersonRole getRoleId() {
        return Enumerations.PersonRole.getEnum(RoleId);
    }

    /**
     * Passing null throws NullPointerException, since getValue is called on it.
     */
    public void setRoleId(Enumerations.PersonRole value) {
        this.RoleId = value.getValue();
    }

}
