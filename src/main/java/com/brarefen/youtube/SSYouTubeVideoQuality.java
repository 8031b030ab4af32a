/*
 * Ranks video qualities by an integer level, from 0 for unknown up to 5 for 1080p, so they can be
 * compared numerically, and maps resolution labels onto those levels.
 */
package com.brarefen.youtube;

public enum SSYouTubeVideoQuality {
    SSYouTubeVideoQualityUnknown(0),
    SSYouTubeVideoQualitySmall(1),
    SSYouTubeVideoQualityMedium(2),
    SSYouTubeVideoQualityLarge(3),
    SSYouTubeVideoQualityHD720(4),
    SSYouTubeVideoQualityHD1080(5);
    
    private final int id;
    SSYouTubeVideoQuality(int id) { this.id = id; }
    /**
     * Ordering code compares this level, and a higher value means better quality.
     */
    public int getValue() { return id; }
    
    /**
     * The label must match exactly, including case, so "720p" gives HD720 (level 4) while "720P",
     * "144p" or null all fall back to Unknown (level 0).
     */
    public static SSYouTubeVideoQuality qualityByString(String quality) {
        if (quality == null) {
            return SSYouTubeVideoQualityUnknown;
        }
        else
        if (quality.equals("1080p")) {
            return SSYouTubeVideoQualityHD1080;
        }
        else if (quality.equals("720p")) {
            return SSYouTubeVideoQualityHD720;
        }
        else if (quality.equals("480p")) {
            return SSYouTubeVideoQualityLarge;
        }
        else if (quality.equals("360p")) {
            return SSYouTubeVideoQualityMedium;
        }
        else if (quality.equals("240p")) {
            return SSYouTubeVideoQualitySmall;
        }
        else {
            return SSYouTubeVideoQualityUnknown;
        }
    }
}
