/*
 * Holds one playlist's fields, filled from one of three sources: a YouTube Data API Playlist, a
 * map in the form produced by map(), or an XML "entry" element. The XML path walks the entry's
 * children, collecting thumbnails and reading the count, content URL and edit link, then picks
 * thumbnailUrl with thumbnailOfSize. map() and the map constructor carry title, ID, count,
 * thumbnails and content URL; thumbnailUrl and editUrl are not included.
 */
package com.brarefen.tubeelib.playlists;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistContentDetails;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlaylistData {
	/**
	 * Playlist ID
	 */
	public String playlistID;
	/**
	 * Playlist title
	 */
	public String title;
	/**
	 * The URL for the playlist thumbnail image
	 */
	public String thumbnailUrl;
	/**
	 * The URL for the playlist edit.
	 */
	public String editUrl;
	/**
	 * The number of videos.
	 */
	public long itemCount;
	/**
	 * Thumbnails.
	 */
	public ArrayList<HashMap<String, Object>> thumbnails;
	/**
	 * URL of the content (actual URL of the playlist but saved in the content element).
	 */
	public String contentUrl;
	
	/**
	 * Initialize member values
	 */
	protected void initMembers() {
		// thumbnails must exist before parseMediaThumbnail adds to it or thumbnailOfSize reads its
		// size.
		thumbnails = new ArrayList<HashMap<String, Object>>();
	}
	
	public PlaylistData(Object obj) {
		// Any argument that is not a Node sets no field, so thumbnails stays null.
		if (obj instanceof Node) {
			initWithXmlNode((Node)obj);
		}
	}
	
	public PlaylistData(Playlist playlist) {
		initMembers();
		
		playlistID = playlist.getId();
		PlaylistSnippet snippet = playlist.getSnippet();
		if (snippet != null) {
			title = snippet.getTitle();
			
			if (snippet.getThumbnails() != null) {
				// Takes the thumbnail stored under the "default" key.
				Thumbnail thumbnail = (Thumbnail)snippet.getThumbnails().get("default");
				if (thumbnail != null) {
					thumbnailUrl = thumbnail.getUrl();
				}
			}
		}
		PlaylistContentDetails contentDetails = playlist.getContentDetails();
		if (contentDetails != null) {
			itemCount = contentDetails.getItemCount();
		}
	}
	
	public PlaylistData(HashMap<String, Object> map) {
		initMembers();
		
		title = (String)map.get("title");
		playlistID = (String)map.get("playlistID");
		// Unboxes a Long; map() autoboxes the long field, so its output round-trips, but a missing
		// key throws NullPointerException here.
		itemCount = (Long)map.get("itemCount");
		thumbnails = (ArrayList<HashMap<String,Object>>)map.get("thumbnails");
		contentUrl = (String)map.get("contentUrl");
	}
	
	public HashMap<String, Object> map() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("title", title);
		map.put("playlistID", playlistID);
		map.put("itemCount", itemCount);
		map.put("thumbnails", thumbnails);
		map.put("contentUrl", contentUrl);
		
		return map;
	}
	
	/**
	 * Initialize this object.
	 * @param node
	 */
	private void initWithXmlNode(Node node) {
		initMembers();
		
		Element entry = null;
		if (node instanceof Element) {
			entry = (Element)node;
		}
		// Only an element named "entry" is read. Any other node reaches thumbnail selection with
		// an empty list, which returns null and leaves thumbnailUrl unset.
		if (entry != null && entry.getNodeName().equals("entry")) {
			NodeList children = entry.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				String nodeName = child.getNodeName();
				if (nodeName.equals("title")) {
					title = child.getTextContent();
				}
				else if (nodeName.equals("media:group")) {
					parseMediaGroup(child);
				}
				else if (nodeName.equals("yt:countHint")) {
					try {
						// Non-numeric text throws NumberFormatException, which is caught, leaving
						// itemCount at its previous value (0 by default).
						Long itemCount_ = Long.valueOf(child.getTextContent());
						if (itemCount_ != null) {
							itemCount = itemCount_;
						}
					}
					catch (Exception e) {
						// Nothing to do
					}
				}
				else if (nodeName.equals("content")) {
					parseContentUrl(child);
				}
				else if (nodeName.equals("link")) {
					parseLink(child);
				}
			}
		}
		
		// Selection runs after every child has been read, so all collected thumbnails are
		// compared.
		HashMap<String, Object> selectedThumbnail = thumbnailOfSize(Constants.VIDEO_THUMBNAIL_WIDTH, Constants.VIDEO_THUMBNAIL_HEIGHT);
		if (selectedThumbnail != null) {
			thumbnailUrl = (String)selectedThumbnail.get("url");
		}
	}
	
	/**
	 * Parse playlist media group.
	 * @param node
	 */
	private void parseMediaGroup(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("media:thumbnail")) {
				parseMediaThumbnail(child);
			}
		}
	}
	
	/**
	 * Parse media:thumbnail.
	 * @param node
	 */
	private void parseMediaThumbnail(Node node) {
		// An absent width or height attribute gives an empty string, for which Integer.valueOf
		// throws NumberFormatException. Nothing here catches it, so it leaves the constructor.
		Element element = (Element)node;
		String url = element.getAttribute("url");
		String height = element.getAttribute("height");
		String width = element.getAttribute("width");
		String time = element.getAttribute("time");
		String name = element.getAttribute("yt:name");
		
		HashMap<String, Object> thumbnail = new HashMap<String, Object>();
		thumbnail.put("url", url);
		thumbnail.put("width", Integer.valueOf(width));
		thumbnail.put("height", Integer.valueOf(height));
		thumbnail.put("time", time);
		thumbnail.put("name", name);
		
		thumbnails.add(thumbnail);
	}
	
	/**
	 * Chooses an appropriate thumbnail image.
	 * Requested width and height in dp are converted to pixel; the thumbnail whose width is closest
	 * to the requested width is chosen, preferring the wider one on a tie.
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return
	 */
	public HashMap<String, Object> thumbnailOfSize(int desiredWidth, int desiredHeight) {
		if (thumbnails.size() == 0) {
			return null;
		}
		
		desiredWidth = SSUtil.dpToPixel(desiredWidth);
		desiredHeight = SSUtil.dpToPixel(desiredHeight);
		
		HashMap<String, Object> selectedThumbnail = thumbnails.get(0);
		// Example in pixels: desired width 120 and thumbnail widths 90 then 150. The 90-wide
		// thumbnail is taken first with a difference of 30; the 150-wide one ties at 30 but is
		// wider, so it replaces it.
		int smallestDiffInWidth = Integer.MAX_VALUE;
		int largestWidth = 0;
		for (HashMap<String, Object> thumbnail : thumbnails) {
			Integer width = (Integer)thumbnail.get("width");
			int diff = Math.abs(desiredWidth - width.intValue());
			if (diff < smallestDiffInWidth || (diff == smallestDiffInWidth && width.intValue() > largestWidth)) {
				smallestDiffInWidth = diff;
				largestWidth = width.intValue();
				selectedThumbnail = thumbnail;
			}
		}
		return selectedThumbnail;
	}
	
	private void parseContentUrl(Node node) {
		Element element = (Element)node;
		// The src attribute becomes contentUrl, which AddToPlaylistFragment passes to
		// insertPlaylistItem.
		contentUrl = element.getAttribute("src");
	}
	
	private void parseLink(Node node) {
		Element element = (Element)node;
		String rel = element.getAttribute("rel");
		String href = element.getAttribute("href");
		// Only the link with rel="edit" is kept; its href is the editUrl that
		// AddToPlaylistFragment passes to deletePlaylist.
		if (rel.equals("edit")) {
			editUrl = href;
		}
	}
}
