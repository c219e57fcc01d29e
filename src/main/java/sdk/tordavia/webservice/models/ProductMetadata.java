package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * The type Product metadata.
 */
public class ProductMetadata extends ProductThumbnail {
    /**
     * The Synopsis (detailed description).
     */
    public String Description;
    /**
     * The Tagline.
     */
    public String Tagline;
    /**
     * The Genre.
     */
    public String Genre;
    /**
     * The Runtime.
     */
    public Integer Runtime;
    /**
     * The Release date.
     */
    public Date ReleaseDate;
    /**
     * The Studio.
     */
    public String Studio;
    /**
     * The Owner.
     */
    public String Owner;
    /**
     * The Copyright.
     */
    public String Copyright;
    /**
     * The Distributor name.
     */
    public String DistributorName;
    /**
     * The Production country.
     */
    public String ProductionCountry;
    /**
     * Gets the SnippetDescription
     */
    public String SnippetDescription;
    /**
     * The Plot summary.
     */
    public String PlotSummary;
    /**
     * The Production company.
     */
    public String ProductionCompany;
    /**
     * The Rating reason.
     */
    public String RatingReason;
    /**
     * The Presentation type code.
     */
    public Integer PresentationTypeCode;
    /**
     * The Aspect ratio.
     */
    public String AspectRatio;
    /**
     * The Css target.
     */
    public String CssTarget;
    
    public String AdTags;

    /**
     * The Content languages.
     */
    public String ContentLanguages;
    /**
     * The Subtitle languages.
     */
    public String SubtitleLanguages;
    /**
     * The Peer rating.
     */
    public Float PeerRating;
    /**
     * The Peer rating count.
     */
    public Integer PeerRatingCount;
    /**
     * The Recommendations.
     */
// endregion
    // region Field Definitions
    public List<Integer> Recommendations;
    /**
     * The JSON Page collection formatted list of ExternalReference objects linked to the product
     */
    public List<ExternalReference> ExternalReferences;
    /**
     * The JSON Page collection formatted list of Additional Properties linked to the product
     */
    public List<AdditionalProperty> AdditionalProperties;
    /**
     * The Instance properties.
     */
    public List<InstanceProperty> InstanceProperties;
    /**
     * The JSON Page collection formatted list of PricingPlan objects linked to the product
     */
    public List<PricingPlan> PricingPlans;
    /**
     * The JSON Page collection formatted list of PreviewThumbnail objects linked to the product
     */
    public List<PreviewThumbnail> Previews;
    /**
     * The JSON Page collection formatted list of Related Media to the product
     */
    public List<MediaThumbnail> RelatedMedia;
    /**
     * The is standalone.
     */
    public boolean Standalone;
    /**
     * The Bundle children.
     */
    public List<BundleChild> BundleChildren;
    /**
     * The Reference product keys.
     */
    public List<ReferencedProduct> ReferencedProducts;
    /**
     * The Bundle groups.
     */
    public List<BundleGroupThumbnail> BundleGroups;
    /**
     * The Containing bundles.
     */
    public List<Integer> ContainingBundles;
    /**
     * The Is closed captioning enabled reference.
     */
    public boolean ClosedCaptioning;
    /**
     * The Cross Sells.
     */
    public List<Integer> CrossSells;
    /**
     * The Additional Information URL.
     */
    public String AdditionalInformationURL;
    /**
     * The Additional Information Text.
     */
    public String AdditionalInformationText;
    /**
     * The Is allowed multiple purchases enabled reference.
     */
    public boolean AllowMultiplePurchases;
    /**
     * The Are episodes complete reference.
     */
    public boolean EpisodesComplete;
    /**
     * The Original title.
     */
    public String OriginalTitle;
    /**
     * The External redemption provider id.
     */
    public Integer ExternalRedemptionProviderId;
    public Integer BoxOfficeGross;
    public Integer LineOfBusiness;
    /**
     * The Production status.
     */
    public String ProductionStatus;
    /**
     * The People or credits for this product
     */
    public List<PersonThumbnail> People;
    /**
     * The URL of the detail image
     */
    public String DetailImageUrl;

    /**
     * Gets pricing plan.
     *
     * @param pricingPlanId the pricing plan id
     * @return the pricing plan
     */
    public PricingPlan getPricingPlan(Integer pricingPlanId) {
        // Linear scan where the first plan with an equal Id wins. A null id, null list or empty
        // list gives null.
        if (pricingPlanId == null || this.PricingPlans == null || this.PricingPlans.size() == 0) {
            return null;
        }

        for (PricingPlan pp : this.PricingPlans) {
            if (pricingPlanId.equals(pp.Id)) {
                return pp;
            }
        }

        return null;
    }

    /**
     * Gets referenced products map.
     *
     * @return the referenced products map
     */
// endregion
    // region Helper methods
    public HashMap<Integer, ProductThumbnail> getReferencedProductsMap() {
        // Built once and then cached, so ReferencedProducts must be non-null on the first call. On
        // duplicate keys the last entry wins.
        if (this.mReferencedProductsMap == null) {
            this.mReferencedProductsMap = new HashMap<Integer, ProductThumbnail>();
            for (ReferencedProduct rp : this.ReferencedProducts) {
                mReferencedProductsMap.put(rp.Key, rp.Value);
            }
        }

        return this.mReferencedProductsMap;
    }

    /**
     * Gets referenced product.
     *
     * @param index the index
     * @return the referenced product
     */
    public ProductThumbnail getReferencedProduct(int index) {
        // The map returned here is never null. The int index is boxed to Integer for the lookup.
        HashMap<Integer, ProductThumbnail> referencedProductsMap = getReferencedProductsMap();

        if (referencedProductsMap == null || !referencedProductsMap.containsKey(index)) {
            return null;
        }

        return referencedProductsMap.get(index);
    }
// endregion

    /**
     * Gets people by role.
     *
     * @param role the role
     * @return the people by role
     */
// endregion
    // region Properties
    public List<PersonThumbnail> getPeopleByRole(Enumerations.PersonRole role) {
        // People must be non-null. Roles are compared by enum identity, and the list is empty when
        // nobody has the role.
        List<PersonThumbnail> peopleWithRole = new ArrayList<PersonThumbnail>();
        for (PersonThumbnail person : this.People) {
            if (person.getRoleId() != null && person.getRoleId() == role) {
                peopleWithRole.add(person);
            }
        }

        return peopleWithRole;
    }

    /**
     * Gets guidance rating.
     *
     * @param languageCodes the language code
     * @return the guidance rating
     */
    public String getGuidanceRatingAsString(HashMap<String, String> languageCodes, boolean isMistralUIEnabled) {
        // Only the first guidance rating is used. With the flag set, its code text is looked up in
        // languageCodes, which must then be non-null. For example, with a map of {"5": "X"}, code
        // 5 gives "X", and a code with no entry gives its own text.
        String rating = null;

        if (GuidanceRatings != null && !GuidanceRatings.isEmpty()) {
            if (isMistralUIEnabled) {
                String languageCode = languageCodes.get(GuidanceRatings.get(0).Code.toString());
                if (languageCode == null) {
                    languageCode = GuidanceRatings.get(0).Code.toString();
                }

                rating = languageCode;
            } else {
                rating = GuidanceRatings.get(0).Code.toString();
            }
        }

        return rating;
    }

    /**
     * Gets file size in bytes.
     *
     * @return the file size in bytes
     * @deprecated
     */
    @Deprecated
    public Long getFileSizeInBytes() {
        // The loop stops at the first property matching either name, ignoring case. Which name
        // wins therefore depends on list order, not on the name. Any failure is logged and leaves
        // the value null, so the next call retries.
        try {
            if (this.mFileSizeInBytes == null && this.AdditionalProperties != null) {
                for (AdditionalProperty currentProperty : this.AdditionalProperties) {
                    // also try checking the android-specific property.
                    if (currentProperty.ExternalReference.equalsIgnoreCase("AndroidDeviceFileSizeInBytes")) {
                        this.mFileSizeInBytes = Long.parseLong(currentProperty.Values.get(0));
                        break;
                    }

                    if (currentProperty.ExternalReference.equalsIgnoreCase("DeviceFileSizeInBytes")) {
                        this.mFileSizeInBytes = Long.parseLong(currentProperty.Values.get(0));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.WARNING, "Failed to parse device file size,", e);
        }

        return this.mFileSizeInBytes;
    }

    /**
     * Is external product.
     *
     * @return the boolean
     */
// endregion

    // region Helpers
    public boolean isExternal() {
        // A product without a catalog Id is treated as external.
        return this.Id == null;
    }

    /**
     * Initializes the pricing plan map keyed by pricing plan id.
     */
// endregion

    // region Getters

    public void initializePricingPlanMap() {
        // Replaces any existing map. When PricingPlans is null, the old map is kept. On duplicate
        // Ids the last plan wins, unlike getPricingPlan where the first wins.
        if (this.PricingPlans != null) {
            this.PricingPlanMap = new HashMap<>();

            for (PricingPlan pricingPlan : PricingPlans) {
                this.PricingPlanMap.put(pricingPlan.Id, pricingPlan);
            }
        }
    }

    /**
     * Built lazily and not rebuilt when PricingPlans changes. Stays null while PricingPlans is
     * null.
     */
    public Map<Integer, PricingPlan> getPricingPlansMap() {
        if (this.PricingPlanMap == null)
            this.initializePricingPlanMap();

        return this.PricingPlanMap;
    }

    //endregion
    // region Members
    private Map<Integer, PricingPlan> PricingPlanMap;
    private HashMap<Integer, ProductThumbnail> mReferencedProductsMap;
    private Long mFileSizeInBytes;
    // endregion
}
