/*
 * Turns one chart entry map, as built by ChartDataSource, into video data. It copies the title,
 * the artist as author, the category, an integer rank and the video ID, and reuses the first
 * listed thumbnail URL as the artwork URL.
 */
package com.brarefen.tubeelib.chart;

import com.brarefen.tubeelib.videos.VideoData;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartData extends VideoData 
{
    public String category;
    public int rank;
    
    @SuppressWarnings("unchecked")
    public ChartData(HashMap<String, Object> map) 
    {
    	this.initMembers();
    	
    	this.isSimpleData = true;
    	
    	this.title = (String)map.get("title");
    	this.author = (String)map.get("artist");
    	this.category = (String)map.get("category");
    	
    	String rankString = (String)map.get("rank");
    	// A missing or non-numeric rank throws NumberFormatException here, and a missing video map
    	// throws NullPointerException below; this constructor catches neither.
    	this.rank = Integer.parseInt(rankString);
    	
    	HashMap<String, Object> video = (HashMap<String, Object>)map.get("video");
    	this.videoID = (String)video.get("videoid");
    
    	ArrayList<Object> thumbnails = (ArrayList<Object>)video.get("thumbnails");
    	if (thumbnails != null && thumbnails.size()>0)
    	{
        	HashMap<String,Object> thumbnailMap = (HashMap<String,Object>)thumbnails.get(0);
        	this.thumbnailUrl = (String)thumbnailMap.get("url");
    	}
    	this.artworkUrl = this.thumbnailUrl;
    }
}
