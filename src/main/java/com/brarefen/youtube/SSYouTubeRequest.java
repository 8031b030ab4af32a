/*
 * Adds YouTube Data API v3 calls to the GData v2 client it extends. Each call builds a URL from a
 * resource name, a query, an optional page token, the fixed page size and the API key set by init.
 * It attaches the current OAuth token when asked, then hands the request to the inherited send.
 * The parser passed with it turns the JSON into the given Google API model class.
 * errorFromResponse is overridden so that v3 error messages reach the handler, with the v2
 * handling as the fallback.
 */
package com.brarefen.youtube;

import android.net.Uri;

import com.brarefen.sslib.SSHttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.SearchListResponse;

import org.json.JSONObject;

// The YouTube client: the Data API v3 calls here, the GData v2 calls in SSYouTubeRequestV2.
public class SSYouTubeRequest extends SSYouTubeRequestV2 {
	private static final String API_URL = "https://www.googleapis.com/youtube/v3/";
	private static final int MAX_RESULTS = 25;
	private static String apiKey;

	/**
	 * Must run before any request: both keys are static and go into every v3 URL and v2 header,
	 * and a missing key is written as the text null.
	 */
	public static void init(String apiKey, String developerKey) {
		SSYouTubeRequest.apiKey = apiKey;
		SSYouTubeRequestV2.developerKey = developerKey;
	}

	public void relatedVideos(String videoID, String pageToken, SSYouTubeCompletionHandler handler) {
		// For videoID "abc" with no page token, the URL is
		// search?part=snippet&type=video&relatedToVideoId=abc&maxResults=25&key=<apiKey>.
		this.sendV3("search", "part=snippet&type=video&relatedToVideoId=" + Uri.encode(videoID), pageToken, false, SearchListResponse.class, handler);
	}

	public void uploadedVideos(String channelID, String pageToken, SSYouTubeCompletionHandler handler) {
		this.sendV3("search", "part=snippet&type=video&order=date&channelId=" + Uri.encode(channelID), pageToken, false, SearchListResponse.class, handler);
	}

	// mine asks for the signed-in user's channel
	public void channels(String channelID, boolean mine, SSYouTubeCompletionHandler handler) {
		// With mine true, channelID is ignored and the request is the only v3 call here sent with
		// the OAuth token.
		String query = "part=snippet,contentDetails" + (mine ? "&mine=true" : "&id=" + Uri.encode(channelID));
		this.sendV3("channels", query, null, mine, ChannelListResponse.class, handler);
	}

	private void sendV3(String resource, String query, String pageToken, boolean authorized, final Class<?> responseClass, SSYouTubeCompletionHandler handler) {
		// A null pageToken omits the parameter and asks for the first page; later pages pass the
		// nextPageToken from the previous response.
		String url = API_URL + resource + "?" + query + "&maxResults=" + MAX_RESULTS + "&key=" + apiKey
				+ (pageToken != null ? "&pageToken=" + Uri.encode(pageToken) : "");
		SSHttpRequest request = new SSHttpRequest(url);
		if (authorized) {
			this.authorize(request);
		}
		this.send(request, new SSYouTubeResponseParser() {
			@Override
			public Object parse(String response) throws Exception {
				// A body that does not fit responseClass throws here, and send reports it through
				// onFailure.
				return GsonFactory.getDefaultInstance().fromString(response, responseClass);
			}
		}, handler);
	}

	// a v3 error carries its message in {"error": {"message": …}}
	@Override
	protected Throwable errorFromResponse(String response, Throwable error) {
		try {
			// A body that is not JSON or lacks error.message throws, falling back to the v2 check
			// and then to the original error.
			return new Exception(new JSONObject(response).getJSONObject("error").getString("message"));
		} catch (Exception e) {
			return super.errorFromResponse(response, error);
		}
	}
}
