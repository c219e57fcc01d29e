package com.obmelia.drmagent.v2;

import java.util.Date;

/**
 * Captures DRM rights get method response.
 */
public class DRMRights
{
    // ***********************************************************************
    // *** STATIC CONSTANTS **************************************************
    // ***********************************************************************

    // ENUMS

    /**
     * Enumerated DRM rights status types.
     */
    public enum DRMRightsType
    {
        /**
         * Rights are current
         */
        VALID,
        /**
         * No rights
         */
        NO_RIGHTS,
        /**
         * Rights are in the future
         */
        RIGHTS_IN_FUTURE,
        /**
         * Rights have expired
         */
        EXPIRED,
        /**
         * DRM time is in untrusted state
         */
        UNTRUSTED_TIME,
        /**
         * Rights are on demand
         */
        RIGHTS_ON_DEMAND,
        /**
         * Rights are unknown
         */
        UNKNOWN;
    }

    // ***********************************************************************
    // *** VARIABLES *********************************************************
    // ***********************************************************************

    private DRMRightsType mDRMRightsType;
    private Date mEndDate;
    private Date mStartDate;

    // ***********************************************************************
    // *** FACTORIES ***********************************************************
    // ***********************************************************************

    public DRMRights(DRMRightsType drmRightsType) {
        mDRMRightsType = drmRightsType;
    }

    /**
     * The dates are stored as the same objects passed in, not copies, and the getters hand those
     * objects back. Changing one from outside changes this result too. Either date may be null.
     */
    public DRMRights(DRMRightsType drmRightsType, Date startDate, Date endDate) {
        super();
        mDRMRightsType = drmRightsType;
        mEndDate = endDate;
        mStartDate = startDate;
    }

    // ***********************************************************************
    // *** GETTERS/SETTERS (PUBLIC) ******************************************
    // ***********************************************************************

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public DRMRightsType getDRMRightsType() {
        return mDRMRightsType;
    }
}
