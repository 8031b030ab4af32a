/*
 * Feeds a list view from a chart XML feed. itemFromObject takes an entry as an SSXmlParser
 * positioned on its start tag. It collects the entry's text fields and its nested video element
 * into a map, then wraps that map in ChartData and a ChartItem. parseVideo reads the title, video
 * ID, duration seconds and thumbnail attributes into the nested map. videoList later walks the
 * loaded items and returns their video maps.
 */
package com.brarefen.tubeelib.chart;

import android.content.Context;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSXmlDataSourceFetcher;
import com.brarefen.sslib.xml.SSXmlParser;
import com.brarefen.tubeelib.videos.VideoData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChartDataSource extends SSXmlDataSourceFetcher {
	
	public ChartDataSource(Context ctx)
	{
		// No listener or URL; both reach the superclass as null.
		this(ctx, null, null);
	}
	
    public ChartDataSource(Context ctx, SSListViewActionListener actionListener, String URL) {
        super(ctx, actionListener, URL);
    }

	@Override
	public SSListViewItem itemFromObject(Object obj) {
		
		SSListViewItem item = null;
		
		// Any failure, such as a wrong start tag, a missing rank or a missing video, is swallowed,
		// and the method returns null instead of an item.
		try
		{
			if (obj instanceof SSXmlParser)
			{
				HashMap<String,Object> map = new HashMap<String,Object>();
				
		        HashSet<String> textTags = new HashSet<String>();
		        textTags.add("title");
		        textTags.add("image");
		        textTags.add("rank");
		        textTags.add("artist");
		        textTags.add("category");
		        
		        SSXmlParser entry = (SSXmlParser)obj;
		        // The parser must be on an entry start tag; otherwise require throws and the catch
		        // yields null.
		        entry.parser.require(XmlPullParser.START_TAG, null, "entry");
		        // Each child start tag is handed to readText, parseVideo or skip, and the loop
		        // ends at the first END_TAG event that next() returns.
		        while (entry.parser.next() != XmlPullParser.END_TAG) 
		        {
		            if (entry.parser.getEventType() == XmlPullParser.START_TAG) 
		            {
		                String name = entry.parser.getName();
		                // These tags are read as plain text; image is stored in the map although
		                // ChartData never reads it.
		                if (textTags.contains(name))
		                {
		                	String value = entry.readText();
		                	map.put(name, value);
		                }
		                else if (name.equals("video"))
		                {
		                	HashMap<String,Object> videoMap = parseVideo(entry);
		                	map.put(name, videoMap);
		                }
		                else
		                {
		                	entry.skip();
		                }
		            }
		        }
		        
		        ChartData data = new ChartData(map);
		    	
		        ChartItem chartItem = new ChartItem();
		    	chartItem.setChartData(data);
		    	item = chartItem;
			}
		}
		catch(Exception e)
		{			
		}
		
		return item;
	}

	private HashMap<String,Object> parseVideo(SSXmlParser parser) throws IOException, XmlPullParserException
	{
		String title = null;
		String videoid = null;
		String duration = null;
		HashMap<String,Object> map = null;
		ArrayList<Object> thumbnails = new ArrayList<Object>();
		
		while (parser.parser.next() != XmlPullParser.END_TAG) 
        {
            if (parser.parser.getEventType() == XmlPullParser.START_TAG) 
            {
                String name = parser.parser.getName();
                if (name.equals("title"))
                {
                	title = parser.readText();
                }
                else if (name.equals("videoid"))
                {
                	videoid = parser.readText();
                }
                else if (name.equals("thumbnail"))
                {
                	// Width and height are kept as strings here, unlike the Integer values
                	// ChannelData stores; skip then moves past the element.
                	String width = parser.readAttribute("width");
                	String height = parser.readAttribute("height");
                	String url = parser.readAttribute("url");
                	HashMap<String,Object> thumbnailsMap= new HashMap<String,Object>();
                	thumbnailsMap.put("width", width);
                	thumbnailsMap.put("height", height);
                	thumbnailsMap.put("url", url);
                	thumbnails.add(thumbnailsMap);
                	parser.skip();
                }
                else if (name.equals("duration"))
                {
                	// Only the seconds attribute is kept, as a string; skip consumes the rest of
                	// the element.
                	duration = parser.readAttribute("seconds");
                	parser.skip();
                }
                else
                {
                	parser.skip();
                }
            }
        }
		
		// compile video map
		if (title != null)
		{
			// Without a title the method returns null even if a video ID was read, and ChartData
			// then fails on that null map, so the entry yields no item.
			map = new HashMap<String,Object>();
			map.put("title", title);
			if (videoid != null)
				map.put("videoid", videoid);
			if (thumbnails.size()>0)
				map.put("thumbnails", thumbnails);
			if (duration != null)
				map.put("duration", duration);
		}
		
		return map;
	}
	
	public ArrayList<HashMap<String, Object>> videoList()
	{
		ArrayList<HashMap<String, Object>> videoList = new ArrayList<HashMap<String, Object>>();
		// getCount and getItem come from the superclass; rows that are not ChartItems, or have no
		// chart data, are skipped, so the list can be shorter than the count.
		for (int i=0; i<this.getCount(); i++)
		{
			SSListViewItem item = getItem(i);
			if (item instanceof ChartItem)
			{
				ChartItem chartItem = (ChartItem)item;
				VideoData videoData = chartItem.getChartData();
				if (videoData != null)
				{
					videoList.add(videoData.map());
				}
			}
		}
		return videoList;
	}
}
