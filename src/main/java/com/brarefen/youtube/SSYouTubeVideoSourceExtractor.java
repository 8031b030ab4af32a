/*
 * Turns a YouTube watch page into a list of playable sources in two stages: the native parseHtml
 * runs the loaded script against the HTML to produce JSON, and the JSON "items" array is mapped to
 * SSYouTubeVideoSource objects. One shared instance holds the script, so loadScript must be called
 * before extraction. A failure at either stage is logged and yields null.
 */
package com.brarefen.youtube;

import com.brarefen.sslib.SSLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSYouTubeVideoSourceExtractor {
    
    static {
        // Loads the native "parser" library when the class is initialised, before parseHtml can be
        // called.
        System.loadLibrary("parser");
    }
    
    private native String parseHtml(String script, String html);
    
    private static SSYouTubeVideoSourceExtractor s_instance = null;
    /**
     * Created lazily on first use; later calls return the same instance and its loaded script.
     */
    public static SSYouTubeVideoSourceExtractor shared() {
        if (s_instance == null) {
            s_instance = new SSYouTubeVideoSourceExtractor();
        }
        return s_instance;
    }
        
    private String script;
    public void loadScript(String _script) {
        script = _script;
    }
    
    private String jsonFromHTML(String html) {
        String json = null;
        try {
            json = parseHtml(script, html);
        }
        catch (Throwable t){
            SSLog.e(getClass(), t.toString());
        }
        return json;
    }

    /**
     * A malformed document, or a missing "items", "type", "url" or "quality" key, discards the
     * whole list and returns null; an empty items array returns an empty list.
     */
    public ArrayList<SSYouTubeVideoSource> extractVideoSourcesFromJson(String json) {
        if (json == null) {
            return null;
        }
        ArrayList<SSYouTubeVideoSource> videoSources = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("items");
            videoSources = new ArrayList<SSYouTubeVideoSource>();
            for (int i = 0, count = jArray.length(); i < count; ++i) {
                JSONObject jItem = jArray.getJSONObject(i);
                SSYouTubeVideoSource videoSource = new SSYouTubeVideoSource();
                videoSource.type = jItem.getString("type");
                videoSource.URL = jItem.getString("url");
                videoSource.quality = jItem.getString("quality");
                videoSources.add(videoSource);
            }
        }
        catch (Exception e) {
            SSLog.e(getClass(), e.toString());
            videoSources = null;
        }
        return videoSources;
    }

    public ArrayList<SSYouTubeVideoSource> extractVideoSourcesWithHTML(String html) {
        if (html == null) {
            return null;
        }
        else {
            String json = jsonFromHTML(html);
            return extractVideoSourcesFromJson(json);
        }
    }
}
