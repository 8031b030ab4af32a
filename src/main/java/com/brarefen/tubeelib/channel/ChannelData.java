/*
 * Builds a channel record either from a YouTube Data API Channel object or from a DOM XML entry
 * element, choosing the path by the runtime type passed to the constructor. The API path copies
 * the id, the snippet text, the default thumbnail URL and the related playlist IDs. The XML path
 * reads the title, yt:username and every media:thumbnail child into the thumbnails list, then
 * picks one of them by the video thumbnail size constants. Both paths call initMembers first, so
 * thumbnails is a fresh empty list before anything is added.
 */
package com.brarefen.tubeelib.channel;

import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelContentDetails;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelData {
	public String title;
	public String description;
	public String channelID;
	public String thumbnailUrl;
	
	public String likesPlaylistID;
	public String uploadsPlaylistID;
	public String favoritesPlaylistID;
	public String watchHistoryPlaylistID;
	public String watchLaterPlaylistID;
	
	/**
	 * One map per media:thumbnail element, holding url and, when present and parseable, Integer
	 * width and height plus string time and name; only the XML path fills it.
	 */
	public ArrayList<HashMap<String, Object>> thumbnails;
	
	protected void initMembers()
	{
		thumbnails = new ArrayList<HashMap<String, Object>>();
	}
	
	public ChannelData(Object object) 
	{
		initWithObject(object);
	}
	
	private void initWithObject(Object object)
	{
		// Any other type is only logged, so every field, thumbnails included, stays null.
		if (object instanceof Channel)
			initWithChannel((Channel)object);
		else if (object instanceof Node)
			initWithXmlNode((Node)object);
		else
			SSLog.e(getClass(), "Unknown object:" + object.getClass().getSimpleName());
	}
	
	private void initWithChannel(Channel channel)
	{
		initMembers();
		
		channelID = channel.getId();
		
		ChannelSnippet snippet = channel.getSnippet();
		if (snippet != null)
		{
			title = snippet.getTitle();
			description = snippet.getDescription();
	
			if (snippet.getThumbnails() != null)
			{
				// Only the "default" size is taken; if it is absent, thumbnailUrl stays null.
				Thumbnail thumbnail = (Thumbnail)snippet.getThumbnails().get("default");
		        if (thumbnail != null)
		        	thumbnailUrl = thumbnail.getUrl();
			}
		}
		
		ChannelContentDetails contentDetails = channel.getContentDetails();
		if (contentDetails != null)
		{
			// Playlist IDs stay null when contentDetails or relatedPlaylists is missing.
			ChannelContentDetails.RelatedPlaylists relatedPlaylists = contentDetails.getRelatedPlaylists();
			if (relatedPlaylists != null)
			{
				likesPlaylistID = relatedPlaylists.getLikes();
				uploadsPlaylistID = relatedPlaylists.getUploads();
				favoritesPlaylistID = relatedPlaylists.getFavorites();
				watchHistoryPlaylistID = relatedPlaylists.getWatchHistory();
				watchLaterPlaylistID = relatedPlaylists.getWatchLater();
			}
		}
	}

	private void initWithXmlNode(Node node)
	{
		initMembers();
		
		Element channelElement = null;
		if (node instanceof Element)
			channelElement = (Element)node;

		if (channelElement != null)
		{
			// Only an element named entry is read; any other node still reaches the thumbnail
			// lookup below, with an empty list.
			if (channelElement.getNodeName().equals("entry"))
			{
				NodeList children = channelElement.getChildNodes();
				for (int i=0; i<children.getLength(); i++)
				{
					Node child = children.item(i);
					
					// DOM node names include the prefix, e.g. yt:username, so matching depends on
					// the prefix the document uses; channelID is taken from the username text
					// here.
					String name = child.getNodeName();
					if (name.equals("title"))
					{
						title = child.getTextContent();
					} 
					else if (name.equals("yt:username"))
					{
						channelID = child.getTextContent();
					} 
					else if (name.equals("media:thumbnail"))
					{
						parseMediaThumbnail(child);
					}
				}
			}
		}
		
		// Picks from the collected thumbnails by the video thumbnail width and height constants;
		// if the helper returns null, thumbnailUrl keeps no value.
		HashMap<String, Object> thumbnail = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_THUMBNAIL_WIDTH, Constants.VIDEO_THUMBNAIL_HEIGHT);
		if (thumbnail != null)
			thumbnailUrl = (String)thumbnail.get("url");
	}
	
	private void parseMediaThumbnail(Node thumbnailNode)
	{
		Element element = (Element)thumbnailNode;	
		String url = element.getAttribute("url");
		String height = element.getAttribute("height");
		String width = element.getAttribute("width");
		String time = element.getAttribute("time");
		String name = element.getAttribute("yt:name");
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", url);
		
		// A missing width gives an empty attribute string, which Integer.valueOf rejects, so the
		// key is left out; width="120" is stored as Integer 120.
		try
		{
			Integer value = Integer.valueOf(width);
			map.put("width", value);
		}
		catch(NumberFormatException e)
		{	 	
		}

		try
		{
			Integer value = Integer.valueOf(height);
			map.put("height", value);
		}
		catch(NumberFormatException e)
		{
		}

		// getAttribute returns an empty string for an absent attribute, so the isEmpty check is
		// what keeps time and name out of the map.
		if (time != null && !time.isEmpty())
			map.put("time", time);
		
		if (name != null && !name.isEmpty())
			map.put("name", name);
		
		thumbnails.add(map);
	}
}
