/*
 * Holds the metadata of one video and fills it from one of several sources: a YouTube Data API
 * Video or SearchResult, a feed entry DOM node, a HashMap written by map(), or JSON through Gson.
 * Each initWith method first calls initMembers, then collects thumbnails as maps of url, width and
 * height. It then asks AppUtils.thumbnailOfSize for the entries behind thumbnailUrl and
 * artworkUrl, with artwork falling back to the thumbnail URL. loadDetailedVideoData fetches the
 * record again by videoID, re-runs the matching init path on the first item returned, and then
 * calls the completion handler.
 */
package com.brarefen.tubeelib.videos;

import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.google.gson.Gson;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoData
{
    /**
     * Callback for loadDetailedVideoData. error is null on success, and also when there was no
     * videoID to load.
     */
    public interface VideoDataLoadingCompletionHandler
    {
        public void onCompletion(Throwable error);
    }

    public Date publishedAt;
    public String videoID;
    public String channelID;
    public String title;
    public String description;
    /**
     * Each entry maps "url" to a String and "width" and "height" to Integers; entries read from
     * XML also carry "time" and "name".
     */
    public ArrayList<HashMap<String, Object>> thumbnails;
    public long duration;
    public long viewCount;
    public long likeCount;
    public long dislikeCount;
    public String thumbnailUrl;
    public String artworkUrl;
    public String author;
    public String editUrl;
    private String relatedUrl;
    /**
     * Kept only as stored state: it is round-tripped through map() and JSON, set through
     * setIsSimpleData and reset to false by initMembers.
     */
    protected boolean isSimpleData;

    /**
     * Called at the start of each init path so a reload drops thumbnails gathered earlier. Other
     * fields are not cleared, so a later source that lacks a field leaves the old value in place.
     */
    protected void initMembers()
    {
        isSimpleData = false;
        thumbnails = new ArrayList<>();
    }

    public VideoData()
    {
        initMembers();
    }

    public VideoData(Object obj)
    {
        initWithObject(obj);
    }

    /**
     * Dispatches on the runtime type, which lets loadDetailedVideoData pass either API items or
     * feed entries. Any other type is only logged and no field is set.
     */
    private void initWithObject(Object obj)
    {
        if (obj instanceof SearchResult)
        {
            initWithSearchResult((SearchResult)obj);
        }
        else if (obj instanceof Node)
        {
            initWithXmlNode((Node) obj);
        }
        else if (obj instanceof Video)
        {
            initWithVideo((Video) obj);
        }
        else
        {
            SSLog.e(this.getClass(), "Unknown object:" + obj.getClass().getSimpleName());
        }
    }

    public VideoData(Video video)
    {
        initWithVideo(video);
    }

    public VideoData(SearchResult searchResult)
    {
        initWithSearchResult(searchResult);
    }

    /**
     * Rebuilds from a map produced by map(). The casts expect the types map() stores, so numbers
     * must be Long and the flag a Boolean, or a ClassCastException is thrown. Absent numeric keys
     * leave those fields at 0, and absent strings give null.
     */
    public VideoData(HashMap<String, Object> map)
    {
        initMembers();
        title = (String)map.get("title");
        author = (String)map.get("author");
        videoID = (String)map.get("videoID");
        thumbnailUrl = (String)map.get("thumbnailUrl");
        artworkUrl = (String)map.get("artworkUrl");
        description = (String)map.get("description");
        channelID = (String)map.get("channelID");
        publishedAt = (Date) map.get("publishedAt");
        Long l = (Long)map.get("duration");
        if (l != null) duration = l;
        l = (Long)map.get("viewCount");
        if (l != null) viewCount = l;
        l = (Long)map.get("likeCount");
        if (l != null) likeCount = l;
        l = (Long)map.get("dislikeCount");
        if (l != null) dislikeCount = l;
        relatedUrl = (String)map.get("relatedUrl");
        // Replaces the list created by initMembers with the stored one; the result is null when
        // the key is absent.
        thumbnails = (ArrayList<HashMap<String, Object>>) map.get("thumbnails");
        Boolean b = (Boolean)map.get("isSimpleData");
        if (b != null) isSimpleData = b;
    }

    /**
     * Writes each field under its own name. The longs and the boolean are autoboxed to Long and
     * Boolean, which is what the map constructor casts back to. The thumbnails list goes in as is,
     * so the map and this object share it.
     */
    public HashMap<String, Object> map()
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("author", author);
        map.put("videoID", videoID);
        map.put("thumbnailUrl", thumbnailUrl);
        map.put("artworkUrl", artworkUrl);
        map.put("description", description);
        map.put("channelID", channelID);
        map.put("publishedAt", publishedAt);
        map.put("duration", duration);
        map.put("viewCount", viewCount);
        map.put("likeCount", likeCount);
        map.put("dislikeCount", dislikeCount);
        map.put("relatedUrl", relatedUrl);
        map.put("thumbnails", thumbnails);
        map.put("isSimpleData", isSimpleData);
        return map;
    }

    public String youTubeUrl()
    {
        return videoID==null ? null : "http://www.youtube.com/watch?v=" + videoID;
    }

    public String getRelatedUrl()
    {
        // Prefers the related URL read from an XML link element and otherwise builds the feed URL
        // from videoID.
        return relatedUrl != null ? relatedUrl : String.format("https://gdata.youtube.com/feeds/api/videos/%s/related?v=2", videoID);
    }

    // Converts a duration such as "PT1H2M3S" into seconds; anything else yields 0.
    public long durationFromString(String durationString)
    {
        long duration = 0;
        try
        {
            if (durationString.startsWith("PT"))
            {
                // Index just past "PT". For "PT1H2M3S" the H, M and S markers sit at 3, 5 and 7,
                // so the parts read are "1", "2" and "3" while ii moves to 4, 6 and 8. The result
                // is 3600 + 120 + 3 = 3723 seconds.
                int ii = 2;

                int dd = 0;
                int hh = 0;
                int mm = 0;
                int ss = 0;

                int iD = durationString.indexOf("D");
                int iH = durationString.indexOf("H");
                int iM = durationString.indexOf("M");
                int iS = durationString.indexOf("S");

                // Each part is the text between the previous marker and its own letter, and
                // missing markers are skipped, so "PT15M" reads only "15" and gives 900. A part
                // that is not a number throws NumberFormatException, which is logged below. The
                // result then stays 0, because the sum is only computed after every part parses.
                String str;
                if (iD != -1)
                {
                    str = durationString.substring(ii, iD);
                    dd = Integer.parseInt(str);
                    ii = iD + 1;
                }

                if (iH != -1)
                {
                    str = durationString.substring(ii, iH);
                    hh = Integer.parseInt(str);
                    ii = iH + 1;
                }

                if (iM != -1)
                {
                    str = durationString.substring(ii, iM);
                    mm = Integer.parseInt(str);
                    ii = iM + 1;
                }

                if (iS != -1)
                {
                    str = durationString.substring(ii, iS);
                    ss = Integer.parseInt(str);
                    ii = iS + 1;
                }

                duration = dd*60*60*24 + hh*60*60 + mm*60 + ss;
            }
        }
        catch (NumberFormatException nfex)
        {
            SSLog.e(this.getClass(), nfex.toString());
        }

        return duration;
    }

    /**
     * Gson writes every field, including the private relatedUrl and the protected isSimpleData, so
     * fromJson restores the same state.
     */
    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static VideoData fromJson(String json)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, VideoData.class);
    }

    public boolean isSimpleData()
    {
        return isSimpleData;
    }

    public void setIsSimpleData(boolean isSimpleData)
    {
        this.isSimpleData = isSimpleData;
    }

    /**
     * Requests full details for videoID and, on success, overwrites this object from the first
     * returned item. The request is returned to the caller, or null when there is no videoID, in
     * which case the handler is called at once with a null error. If starting the request throws,
     * the handler receives that exception.
     */
    public SSYouTubeRequest loadDetailedVideoData(final VideoDataLoadingCompletionHandler handler)
    {
        SSYouTubeRequest request = null;

        if (videoID != null && videoID.length() != 0)
        {
            request = new SSYouTubeRequest();
            try
            {
                request.listVideos(videoID, new SSYouTubeCompletionHandler() {
                    @Override
                    public void onComplete(Object object)
                    {
                        // The response is either a Data API VideoListResponse or an SSYouTubeFeed.
                        // Both are reduced to a list whose items initWithObject can dispatch on.
                        List<?> items = null;
                        if (object instanceof VideoListResponse) {
                            VideoListResponse videoListResponse = (VideoListResponse) object;
                            items = videoListResponse.getItems();
                        } else if (object instanceof SSYouTubeFeed) {
                            SSYouTubeFeed feed = (SSYouTubeFeed) object;
                            items = feed.entries;
                        }
                        // Only the first returned item is used.
                        if (items != null)
                            for (Object obj : items) {
                                initWithObject(obj);
                                break;
                            }

                        // Reported as success even when no item came back; in that case the fields
                        // keep their previous values.
                        handler.onCompletion(null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        SSLog.e(VideoData.class, "onFailure:" + error.getLocalizedMessage());
                        handler.onCompletion(error);
                    }
                });
            }
            catch (Exception exception)
            {
                SSLog.e(this.getClass(), "Error: " + exception.toString());
                handler.onCompletion(exception);
            }
        }
        else
        {
            handler.onCompletion(null);
        }
        return request;
    }

    private void initWithVideo(Video video)
    {
        initMembers();

        // Only records of kind "youtube#video" are read; for any other kind, only the members are
        // reset.
        if (video.getKind().equals("youtube#video"))
        {
            VideoSnippet snippet = video.getSnippet();
            if (snippet != null)
            {
                author = snippet.getChannelTitle();
                channelID = snippet.getChannelId();
                title = snippet.getTitle();
                description = snippet.getDescription();
                // The API's DateTime is converted through its millisecond value.
                publishedAt = new Date(snippet.getPublishedAt().getValue());
                if (snippet.getThumbnails() != null)
                    readThumbnailDetails(snippet.getThumbnails());
                HashMap<String, Object> thmb = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_THUMBNAIL_WIDTH, Constants.VIDEO_THUMBNAIL_HEIGHT);
                thumbnailUrl = (thmb != null) ? (String)thmb.get("url") : null;
                HashMap<String, Object> artw = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_ARTWORK_WIDTH, Constants.VIDEO_ARTWORK_HEIGHT);
                // Artwork falls back to the thumbnail URL when no entry is returned for the
                // artwork size; thumbnailUrl itself is null when none is returned for the
                // thumbnail size.
                artworkUrl = (artw != null) ? (String)artw.get("url") : thumbnailUrl;
            }
            videoID = video.getId();
            VideoContentDetails cd = video.getContentDetails();
            if (cd != null)
            {
                // The content details carry an ISO 8601 duration string, so "PT4M13S" becomes 4 ×
                // 60 + 13 = 253 seconds.
                duration = durationFromString(cd.getDuration());
            }
            VideoStatistics statistics = video.getStatistics();
            if (statistics != null)
            {
                viewCount = statistics.getViewCount().longValue();
                // Like and dislike counts are copied only when present; otherwise they keep their
                // current value, which is 0 for a fresh object.
                if (statistics.getLikeCount() != null) likeCount = statistics.getLikeCount().longValue();
                if (statistics.getDislikeCount() != null) dislikeCount = statistics.getDislikeCount().longValue();
            }
        }
    }

    /**
     * Sizes come from the key name, not from the Thumbnail object: "default" is 120x90, "medium"
     * 320x180 and "high" 480x360. Any other key leaves w and h at 0 and is skipped, so only those
     * three sizes enter thumbnails.
     */
    private void readThumbnailDetails(ThumbnailDetails tds)
    {
        for (Map.Entry<String, Object> entry : tds.entrySet())
        {
            String name = entry.getKey();
            int w = 0, h = 0;
            if (name.equals("default")) { w = 120; h = 90; }
            else if (name.equals("medium")) { w = 320; h = 180; }
            else if (name.equals("high")) { w = 480; h = 360; }

            if (w > 0 && h > 0)
            {
                HashMap<String, Object> thumbnail = new HashMap<>();
                thumbnail.put("url", ((Thumbnail) entry.getValue()).getUrl());
                thumbnail.put("width", w);
                thumbnail.put("height", h);
                thumbnails.add(thumbnail);
            }
        }
    }

    private void initWithSearchResult(SearchResult searchResult)
    {
        initMembers();

        if (searchResult.getKind().equals("youtube#searchResult"))
        {
            SearchResultSnippet snippet = searchResult.getSnippet();
            if (snippet != null)
            {
                author = snippet.getChannelTitle();
                channelID = snippet.getChannelId();
                title = snippet.getTitle();
                description = snippet.getDescription();
                publishedAt = new Date(snippet.getPublishedAt().getValue());
                if (snippet.getThumbnails() != null)
                    readThumbnailDetails(snippet.getThumbnails());
                HashMap<String, Object> thmb = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_THUMBNAIL_WIDTH, Constants.VIDEO_THUMBNAIL_HEIGHT);
                thumbnailUrl = (thmb != null) ? (String)thmb.get("url") : null;
                HashMap<String, Object> artw = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_ARTWORK_WIDTH, Constants.VIDEO_ARTWORK_HEIGHT);
                artworkUrl = (artw != null) ? (String)artw.get("url") : thumbnailUrl;
            }
            ResourceId rId = searchResult.getId();
            if (rId != null)
            {
                // videoID is set only when the result points to a video. A channel or playlist
                // result keeps it null, so loadDetailedVideoData on such an object completes at
                // once without sending a request.
                if (rId.getKind().equals("youtube#video"))
                {
                    videoID = rId.getVideoId();
                }
            }
        }
    }

    /**
     * Reads a feed entry element through its direct children only, matching prefixed names such as
     * "media:group" literally. Children with any other name are ignored.
     */
    private void initWithXmlNode(Node entryNode)
    {
        initMembers();

        Element entryElement = (entryNode instanceof Element) ? (Element)entryNode : null;
        if (entryElement != null && entryElement.getNodeName().equals("entry"))
        {
            NodeList entryNodes = entryElement.getChildNodes();
            for (int i=0; i<entryNodes.getLength(); i++)
            {
                Node node = entryNodes.item(i);
                String name = node.getNodeName();
                if (name.equals("title"))
                {
                    title = node.getTextContent();
                }
                else if (name.equals("media:group"))
                {
                    parseMediaGroup(node);
                }
                else if (name.equals("yt:statistics"))
                {
                    parseStatistics(node);
                }
                else if (name.equals("yt:rating"))
                {
                    parseRating(node);
                }
                else if (name.equals("published"))
                {
                    publishedAt = parseDateUTC(node.getTextContent());
                }
                else if (name.equals("link"))
                {
                    parseLink(node);
                }
            }
        }
        // Runs whether or not the node was an entry, and picks from whatever thumbnails the media
        // group added.
        HashMap<String, Object> thm = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_THUMBNAIL_WIDTH, Constants.VIDEO_THUMBNAIL_HEIGHT);
        thumbnailUrl = (thm != null) ? (String)thm.get("url") : null;
        HashMap<String, Object> art = AppUtils.thumbnailOfSize(thumbnails, Constants.VIDEO_ARTWORK_WIDTH, Constants.VIDEO_ARTWORK_HEIGHT);
        artworkUrl = (art != null) ? (String)art.get("url") : thumbnailUrl;
    }

    /**
     * Parses timestamps with milliseconds and a trailing literal Z. On any parse failure the error
     * is logged and null is returned, which sets publishedAt to null.
     */
    private Date parseDateUTC(String dateString)
    {
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        Date date = null;
        try
        {
            date = dateFormatter.parse(dateString);
        }
        catch (Exception ex)
        {
            SSLog.e(this.getClass(), ex.getLocalizedMessage());
        }
        return date;
    }

    private void parseMediaGroup(Node mediaGroupNode)
    {
        NodeList nodes = mediaGroupNode.getChildNodes();
        for (int i=0; i<nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            String name = node.getNodeName();
            if (name.equals("media:thumbnail"))
            {
                parseMediaThumbnail(node);
            }
            else if (name.equals("yt:videoid"))
            {
                videoID = node.getTextContent();
            }
            else if (name.equals("yt:duration"))
            {
                // DOM getAttribute returns an empty string for a missing attribute, so a missing
                // seconds value fails Long.valueOf. The error is logged and duration stays
                // unchanged.
                String dur = ((Element)node).getAttribute("seconds");
                if (dur != null)
                {
                    try
                    {
                        duration = Long.valueOf(dur);
                    }
                    catch (NumberFormatException ex)
                    {
                        SSLog.e(this.getClass(), ex.toString());
                    }
                }
            }
            else if (name.equals("media:credit"))
            {
                parseMediaCredit(node);
            }
            else if (name.equals("media:description"))
            {
                description = node.getTextContent();
            }
        }
    }

    /**
     * Adds each thumbnail the entry lists, with the size it states. Width and height go through
     * Integer.valueOf, so a missing or non-numeric value throws NumberFormatException out of this
     * method.
     */
    private void parseMediaThumbnail(Node thumbnailNode)
    {
        Element element = (Element)thumbnailNode;
        String url = element.getAttribute("url");
        String height = element.getAttribute("height");
        String width = element.getAttribute("width");
        String time = element.getAttribute("time");
        String name = element.getAttribute("yt:name");

        HashMap<String, Object> thumbnail = new HashMap<>();
        thumbnail.put("url", url);
        thumbnail.put("width", Integer.valueOf(width));
        thumbnail.put("height", Integer.valueOf(height));
        thumbnail.put("time", time);
        thumbnail.put("name", name);
        thumbnails.add(thumbnail);
    }

    private void parseMediaCredit(Node creditNode)
    {
        Element element = (Element)creditNode;
        // The author's display name comes from an attribute, while the element's text content is
        // stored as the channel id.
        author = element.getAttribute("yt:display");
        channelID = element.getTextContent();
    }

    private void parseStatistics(Node statisticsNode)
    {
        // A missing viewCount attribute reads as an empty string and fails to parse. The error is
        // logged and viewCount keeps its value.
        String views = ((Element)statisticsNode).getAttribute("viewCount");
        try
        {
            viewCount = Long.valueOf(views);
        }
        catch (NumberFormatException ex)
        {
            SSLog.e(this.getClass(), ex.toString());
        }
    }

    private void parseRating(Node ratingNode)
    {
        String likes = ((Element)ratingNode).getAttribute("numLikes");
        String dislikes = ((Element)ratingNode).getAttribute("numDislikes");
        try
        {
            // Likes are assigned before dislikes are parsed, so if only numDislikes is bad, the
            // new like count is kept and dislikeCount stays unchanged.
            likeCount = Long.valueOf(likes);
            dislikeCount = Long.valueOf(dislikes);
        }
        catch (NumberFormatException ex)
        {
            SSLog.e(this.getClass(), ex.toString());
        }
    }

    private void parseLink(Node linkNode)
    {
        Element element = (Element)linkNode;
        String relAtt = element.getAttribute("rel");
        String hrefAtt = element.getAttribute("href");
        // Only the related-videos rel and the edit rel are kept. Their href becomes relatedUrl,
        // which getRelatedUrl prefers, or editUrl; other links are ignored.
        if (relAtt.equals("http://gdata.youtube.com/schemas/2007#video.related"))
        {
            relatedUrl = hrefAtt;
        }
        else if (relAtt.equals("edit"))
        {
            editUrl = hrefAtt;
        }
    }
}
