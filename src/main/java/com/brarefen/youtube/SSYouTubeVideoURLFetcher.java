/*
 * Fetches the YouTube watch page for a video ID with a mobile browser user agent, hands the HTML
 * to the shared extractor and reports the sources through the async handler. If extraction returns
 * null, it retries the fetch with the next user agent in the table until the table runs out. The
 * user-agent index is kept across calls and only moves forward. A new fetch cancels any request
 * still in flight, and cancel() does the same.
 */
package com.brarefen.youtube;

import android.content.Context;

import com.brarefen.sslib.SSAsyncObjectFetcherHandler;
import com.brarefen.sslib.SSAsyncURLFetcher;
import com.brarefen.sslib.SSHttpRequest;
import com.brarefen.sslib.SSLog;

import java.util.ArrayList;

public class SSYouTubeVideoURLFetcher implements SSAsyncURLFetcher {
    
    public SSYouTubeVideoURLFetcher(String _videoID) {
        videoID = _videoID;
        userAgentIndex = 0;
    }
    
    public String videoID;
    
    public ArrayList<SSYouTubeVideoSource> sources;
    
    private SSHttpRequest request;
    
    /**
     * User agents tried in order, one per fetch attempt.
     */
    private static String kUserAgentTable[] = {
    	"Mozilla/5.0 (iPad; CPU OS 6_1_3 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10B329 Safari/8536.25",    			
    	"Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A405 Safari/8536.25",		
    };
    
    /**
     * Advanced only after extraction fails and never reset, so later fetches on this object start
     * from the last agent tried.
     */
    private int userAgentIndex;
    
    private String youtubeURLWithVideoID(String videoID) {
        // A null ID gives a null URL, which fetchObject reports as an invalid-ID error.
        return videoID == null ? null : "https://www.youtube.com/watch?v=" + videoID;
    }


    @Override
    public String URL() {
        return null;
    }

    @Override
    public Object object() {
        return URL();
    }

    @Override
    public String sourceDescription() {
        return videoID;
    }

    /**
     * Returns false only for a null ID; otherwise it returns true at once and the result arrives
     * later through the handler.
     */
    @Override
    public boolean fetchObject(final Context context, final SSAsyncObjectFetcherHandler handler) {
        
        String youtubeURL = youtubeURLWithVideoID(videoID);
        if (youtubeURL == null) {
            handler.didFinishFetching(this, null,
                    new Exception(String.format("Invalid videoID(%s)", videoID)));
            return false;
        }
        
        // cancel existing request
        if (request != null) {
            request.cancel();
        }
        
        // Captured as final so the callback logs and tags sources with the agent this request
        // actually used.
        final String userAgent = kUserAgentTable[userAgentIndex];
        
        request = new SSHttpRequest(youtubeURL);
        request.setUserAgent(userAgent);
        request.startAsync(new SSHttpRequest.SSHttpRequestHandler() {
            @Override
            public void completionHandler(SSHttpRequest request, String html) {
                // The sources field is overwritten on every completion, including with null on
                // failure.
                sources = SSYouTubeVideoSourceExtractor.shared().extractVideoSourcesWithHTML(html);
                if (sources == null) {
                    SSLog.e(SSYouTubeVideoURLFetcher.class, String.format("UserAgent(%s) failed to extract video URLs from videoID(%s) html:%s",
                            userAgent, videoID, html));
                    
                    // try again with different user agent
                    if (userAgentIndex + 1 < kUserAgentTable.length) {
                        userAgentIndex++;
                        fetchObject(context, handler);
                        return;
                    }
                }
                else {
                    for (SSYouTubeVideoSource source: sources) {
                        // Each source records the agent whose page produced its URL.
                        source.userAgent = userAgent;
                    }
                    SSLog.i(SSYouTubeVideoURLFetcher.class, String.format("UserAgent(%s) succeeded extracting video URLs from videoID(%s)",
                            userAgent, videoID));                    
                }
                
                if (handler != null) {
                    handler.didFinishFetching(SSYouTubeVideoURLFetcher.this, sources, null);
                }
            }
            @Override
            public void failureHandler(SSHttpRequest request, Throwable error) {
                // A transport failure is reported directly, with no retry using another agent.
                if (handler != null) {
                    handler.didFinishFetching(SSYouTubeVideoURLFetcher.this, null, error);
                }
            }            
        });
        return true;
    }

    @Override
    public void cancel() {
        // Dropping the reference after cancelling lets the next fetchObject skip cancelling it
        // again.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

}
