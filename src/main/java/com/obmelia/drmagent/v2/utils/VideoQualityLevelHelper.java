/*
 * Queries over the video quality levels of DRM content, where each level maps selector names to
 * sets of allowed values. Callers can list the selectors that exist, the values a selector takes
 * across all levels, and the levels that accept a given selector value. removeDuplicatesIfExist
 * then collapses levels that isSameVideoQualityLevel treats as equal. Each query rescans
 * content.getVideoQualityLevels() and returns a new collection.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoQualityLevelHelper {
    private static final String TAG = VideoQualityLevelHelper.class.getSimpleName();

    public static boolean hasVideoQualityLevelSelectors(DRMContent content) {
        // Builds the full selector set only to test it for emptiness; true when at least one level
        // has at least one selector key.
        return extractAvailableSelectors(content).size() > 0;
    }

    public static Set<String> extractAvailableSelectors(DRMContent content) {
        Set<String> availableSelectors = new HashSet<>();

        for (DRMContent.VideoQualityLevel videoQualityLevel : content.getVideoQualityLevels()) {
            for (String selector : videoQualityLevel.mSelectors.keySet()) {
                availableSelectors.add(selector);
            }
        }

        return availableSelectors;
    }

    public static Set<String> extractAvailableSelectorValues(DRMContent drmContent, String selector) {
        Set<String> availableSelectorValues = new HashSet<>();

        for (DRMContent.VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
            // The result is a union, so a value offered by any single level is included.
            for (Map.Entry<String, Set<String>> selectorEntry : videoQualityLevel.mSelectors.entrySet()) {
                if (selectorEntry.getKey().equals(selector)) {
                    availableSelectorValues.addAll(selectorEntry.getValue());
                }
            }
        }

        return availableSelectorValues;
    }

    public static List<DRMContent.VideoQualityLevel> filterBySelectorAndSelectorValue(DRMContent drmContent, String selector, String selectorValue) {
        List<DRMContent.VideoQualityLevel> videoQualityLevels = new ArrayList<>();

        for (DRMContent.VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
            // Levels without the selector key are skipped. For example, selector "resolution" with
            // value "720" keeps only levels whose set for that key holds "720".
            Set<String> selectorValueInMap = videoQualityLevel.mSelectors.get(selector);

            if (selectorValueInMap != null) {
                if (selectorValueInMap.contains(selectorValue)) {
                    videoQualityLevels.add(videoQualityLevel);
                }
            }
        }

        return videoQualityLevels;
    }

    /**
     * Keeps the first of each group of equal levels in input order, comparing every candidate
     * against all levels kept so far, which makes the work quadratic in the list size.
     */
    public static List<DRMContent.VideoQualityLevel> removeDuplicatesIfExist(List<DRMContent.VideoQualityLevel> videoQualityLevels) {
        List<DRMContent.VideoQualityLevel> resultWithoutDuplicates = new ArrayList<>();

        for (DRMContent.VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            boolean isAlreadyInResultList = false;

            for (DRMContent.VideoQualityLevel resultVideoQualityLevel : resultWithoutDuplicates) {
                if (VideoQualityLevelHelper.isSameVideoQualityLevel(resultVideoQualityLevel, videoQualityLevel)) {
                    isAlreadyInResultList = true;
                }
            }

            if (isAlreadyInResultList == false) {
                resultWithoutDuplicates.add(videoQualityLevel);
            }
        }

        return resultWithoutDuplicates;
    }

    public static boolean isSameVideoQualityLevel(DRMContent.VideoQualityLevel videoQualityLevel1, DRMContent.VideoQualityLevel videoQualityLevel2) {
        // When both bitrates are zero, only the profile names decide and metadata is ignored. If
        // only one is zero, the bitrates differ and the method falls through to false.
        if (videoQualityLevel1.mBitRate == 0 && videoQualityLevel2.mBitRate == 0) {
            return videoQualityLevel1.mVideoProfile.name().equals(videoQualityLevel2.mVideoProfile.name());
        }

        return ( (videoQualityLevel1.mBitRate == videoQualityLevel2.mBitRate) && isSameMetadata(videoQualityLevel1.mMetaData, videoQualityLevel2.mMetaData) );
    }

    private static boolean isSameMetadata(Map<String, String> metaData1, Map<String, String> metaData2) {
        // Equal sizes plus every key of the first map having an equal value in the second means
        // both maps hold the same entries. A key missing from metaData2 gives null there, so
        // equals returns false.
        if (metaData1.size() == metaData2.size()) {
            for (String key : metaData1.keySet()) {
                if (metaData1.get(key).equals(metaData2.get(key)) == false) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }
}
