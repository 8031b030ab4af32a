/*
 * Describes one downloadable stream of a video and chooses among several such streams. Quality
 * labels such as "hd720" are turned into SSYouTubeVideoQuality levels through a lookup table built
 * on first use. Media types are checked against a set of supported types, mp4 and 3gpp, also built
 * on first use. sortedSources orders a copy of a list by level and then by type preference, and
 * getSourceForQuality walks that order from the top down to pick the best supported stream not
 * above a requested level.
 */
package com.brarefen.youtube;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;

public class SSYouTubeVideoSource {
    public String URL;
    public String quality;
    public String type;
    public String userAgent;
    
    public boolean isSupported() {
        return supportedVideoFormats().contains(type);
    }

    public SSYouTubeVideoQuality qualityLevel() {
        return qualityLevel(this.quality);
    }
    
    public SSYouTubeVideoSource(){
      URL = null;
      quality = null;
      type = null;
    }

    static public ArrayList<SSYouTubeVideoSource> sortedSources(ArrayList<SSYouTubeVideoSource> sources) {
        // Sorts a shallow clone so the caller's list keeps its order; the source objects
        // themselves are shared between both lists.
        ArrayList<SSYouTubeVideoSource> sourcesCopy = (ArrayList<SSYouTubeVideoSource>) sources.clone();
        Collections.sort(sourcesCopy, new Comparator<SSYouTubeVideoSource>() {
            @Override
            public int compare(SSYouTubeVideoSource lhs, SSYouTubeVideoSource rhs) {
                // Sorts ascending by quality level; at an equal level mp4 ranks above 3gpp, which
                // ranks above any other type such as webm, so the best candidate ends up last.
                return lhs.qualityLevel().getValue() > rhs.qualityLevel().getValue() ? 1 :
                       lhs.qualityLevel().getValue() < rhs.qualityLevel().getValue() ? -1 :
                           lhs.type.equals(rhs.type) ? 0 :
                               lhs.type.equals(kSSYouTubeVideoTypeMp4) ? 1 :
                               rhs.type.equals(kSSYouTubeVideoTypeMp4) ? -1 :
                               lhs.type.equals(kSSYouTubeVideoType3gpp) ? 1 :
                               rhs.type.equals(kSSYouTubeVideoType3gpp) ? -1 : 0;                       
            }
        });
        return sourcesCopy;
    }
    
    static public SSYouTubeVideoSource getSourceForQuality(ArrayList<SSYouTubeVideoSource> sources, SSYouTubeVideoQuality desiredQuality) {
        ArrayList<SSYouTubeVideoSource> candidates = sortedSources(sources);
        // Starts the iterator past the last element so that previous() visits sources from highest
        // ranked to lowest.
        ListIterator<SSYouTubeVideoSource> itr = candidates.listIterator(candidates.size());
        while(itr.hasPrevious()) {
            SSYouTubeVideoSource source = itr.previous();
            // E.g. given medium mp4, hd720 webm and hd720 mp4 and a request for Large (3), both
            // hd720 entries exceed 3, so medium mp4 is returned; sources of unknown quality (level
            // 0) always pass this level test.
            if (source.isSupported() && source.qualityLevel().getValue() <= desiredQuality.getValue()) {
                return source;
            }
        }  
        // Reached on an empty list or when no supported source is at or below the requested level.
        return null;
    }
    
    public static final String kSSYouTubeVideoTypeMp4 = "video/mp4";
    public static final String kSSYouTubeVideoType3gpp = "video/3gpp";
    public static final String kSSYouTubeVideoTypeWebm = "video/webm";
    
    private static HashSet<String> s_supportedVideoFormats = null;    
    /**
     * The set is built on the first call and the same set is returned afterwards, so any change
     * made to it affects every later isSupported check.
     */
    static public HashSet<String> supportedVideoFormats() {
        if (s_supportedVideoFormats == null ) {
            s_supportedVideoFormats = new HashSet<String>();
            s_supportedVideoFormats.add(kSSYouTubeVideoTypeMp4);
            s_supportedVideoFormats.add(kSSYouTubeVideoType3gpp);
        }
        return s_supportedVideoFormats;
    }
    
    public static final String kSSYouTubeVideoQualitySmall = "small";
    public static final String kSSYouTubeVideoQualityMedium = "medium";
    public static final String kSSYouTubeVideoQualityLarge = "large";
    public static final String kSSYouTubeVideoQualityHD720 = "hd720";
    public static final String kSSYouTubeVideoQualityHD1080 = "hd1080";
        
    private static HashMap<String, SSYouTubeVideoQuality> s_qualityTable = null;
    static public HashMap<String, SSYouTubeVideoQuality> qualityTable() {
        if (s_qualityTable == null) {
            s_qualityTable = new HashMap<String, SSYouTubeVideoQuality>();
            s_qualityTable.put(kSSYouTubeVideoQualitySmall, SSYouTubeVideoQuality.SSYouTubeVideoQualitySmall);
            s_qualityTable.put(kSSYouTubeVideoQualityMedium, SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium);
            s_qualityTable.put(kSSYouTubeVideoQualityLarge, SSYouTubeVideoQuality.SSYouTubeVideoQualityLarge);
            s_qualityTable.put(kSSYouTubeVideoQualityHD720, SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720);
            s_qualityTable.put(kSSYouTubeVideoQualityHD1080, SSYouTubeVideoQuality.SSYouTubeVideoQualityHD1080);
        }
        return s_qualityTable;
    }
    
    /**
     * Labels outside the table, including null, map to Unknown, so such sources sort lowest.
     */
    public static SSYouTubeVideoQuality qualityLevel(String quality) { 
        SSYouTubeVideoQuality qualityLevel = qualityTable().get(quality);
        return qualityLevel == null ? SSYouTubeVideoQuality.SSYouTubeVideoQualityUnknown : qualityLevel;
    }
}
