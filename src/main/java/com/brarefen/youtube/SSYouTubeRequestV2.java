/*
 * Sends YouTube GData v2 requests and reports each result once to an SSYouTubeCompletionHandler.
 * Public methods build a URL, or take a next-page, content or edit URL from an earlier feed.
 * requestV2 adds the version and developer-key headers, plus the current account's OAuth token for
 * playlist calls, and sendV2 passes the request to send with feedFromXml as the parser. send keeps
 * the latest request so that cancel can stop it and silence its callbacks; the subclass reuses
 * send, authorize and errorFromResponse.
 */
package com.brarefen.youtube;

import android.net.Uri;
import android.text.TextUtils;

import com.brarefen.sslib.SSAccount;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSHttpRequest;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// The GData v2 side of the YouTube client: feeds are read into SSYouTubeFeed nodes.
public class SSYouTubeRequestV2 {
	/**
	 * Passed to onFailure whenever a failed response mentions youtube_signup_required, so callers
	 * can recognize that case by its type.
	 */
	public static class SSYouTubeChannelRequiredException extends Exception {
		public SSYouTubeChannelRequiredException(String message) {
			super(message);
		}
	}

	/**
	 * Turns a successful body into the object passed to onComplete; anything it throws is passed
	 * to onFailure instead.
	 */
	public interface SSYouTubeResponseParser {
		Object parse(String response) throws Exception;
	}

	private static final String GDATA_URL = "https://gdata.youtube.com/feeds/api/";
	/**
	 * Opens an Atom entry declaring the default Atom and yt namespaces; the callers append their
	 * elements and close it with </entry>.
	 */
	private static final String ATOM_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">";
	/**
	 * Set by SSYouTubeRequest.init and shared by every instance.
	 */
	protected static String developerKey;
	private SSHttpRequest httpRequest;
	/**
	 * Set by cancel and never cleared, so after a cancel this instance reports nothing, including
	 * for requests sent later.
	 */
	private boolean cancelled;

	/*****************************************************************
	 * Videos
	 *****************************************************************/
	public void searchVideos(String keyword, String order, String nextPageLink, SSYouTubeCompletionHandler handler) {
		// A next-page link from an earlier feed is used unchanged, since it already carries the
		// query. Uri.encode turns the keyword "a b" into a%20b, while order is inserted as given.
		String url = nextPageLink != null ? nextPageLink
				: GDATA_URL + "videos?q=" + Uri.encode(keyword) + "&orderby=" + order + "&max-results=25&v=2";
		this.sendV2(this.requestV2(url, false), handler);
	}

	public void listVideos(String videoID, SSYouTubeCompletionHandler handler) {
		this.sendV2(this.requestV2(GDATA_URL + "videos/" + Uri.encode(videoID) + "?v=2", false), handler);
	}

	/*****************************************************************
	 * Playlists of the signed-in user
	 *****************************************************************/
	public void listPlaylist(String channelID, String nextPageLink, SSYouTubeCompletionHandler handler) {
		// A null channelID gives users/default/playlists, the signed-in user's own list.
		String url = nextPageLink != null ? nextPageLink : this.playlistsUrl(channelID) + "?v=2";
		this.sendV2(this.requestV2(url, true), handler);
	}

	public void listPlaylistItems(String playlistID, String contentUrl, String nextPageLink, SSYouTubeCompletionHandler handler) {
		// The next-page link is tried first, then the playlist's content URL from its feed entry,
		// and only then a URL built from playlistID.
		String url = nextPageLink != null ? nextPageLink : contentUrl != null ? contentUrl : GDATA_URL + "playlists/" + playlistID + "?v=2";
		this.sendV2(this.requestV2(url, true), handler);
	}

	public void insertPlaylist(String name, boolean isPrivate, SSYouTubeCompletionHandler handler) {
		SSHttpRequest request = this.requestV2(this.playlistsUrl(null), true);
		request.setMethod(SSHttpRequest.METHOD_POST);
		// The title is HTML-escaped so that characters such as & or < can't break the XML; "Rock &
		// Roll" is sent as Rock &amp; Roll. A private playlist adds the empty yt:private element.
		request.setBody(ATOM_HEADER + "<title type=\"text\">" + TextUtils.htmlEncode(name) + "</title>" + (isPrivate ? "<yt:private/>" : "") + "</entry>", "application/atom+xml");
		this.sendV2(request, handler);
	}

	public void insertPlaylistItem(String playlistID, String contentUrl, String videoID, SSYouTubeCompletionHandler handler) {
		SSHttpRequest request = this.requestV2(contentUrl != null ? contentUrl : GDATA_URL + "playlists/" + playlistID, true);
		request.setMethod(SSHttpRequest.METHOD_POST);
		// The id element names the video to append to the playlist.
		request.setBody(ATOM_HEADER + "<id>" + TextUtils.htmlEncode(videoID) + "</id></entry>", "application/atom+xml");
		this.sendV2(request, handler);
	}

	public void deletePlaylist(String playlistID, String editUrl, SSYouTubeCompletionHandler handler) {
		// The edit URL from the playlist's feed entry is preferred; without it, the URL is built
		// under the signed-in user's playlists.
		this.delete(editUrl != null ? editUrl : this.playlistsUrl(null) + "/" + playlistID, handler);
	}

	public void deletePlaylistItem(String playlistItemID, String editUrl, SSYouTubeCompletionHandler handler) {
		// The item is addressed only through editUrl, which has to come from the playlist feed's
		// edit link.
		this.delete(editUrl, handler);
	}

	private void delete(String url, SSYouTubeCompletionHandler handler) {
		SSHttpRequest request = this.requestV2(url, true);
		request.setMethod(SSHttpRequest.METHOD_DELETE);
		this.sendV2(request, handler);
	}

	private String playlistsUrl(String channelID) {
		return GDATA_URL + "users/" + (channelID != null ? channelID : "default") + "/playlists";
	}

	/*****************************************************************
	 * Requests
	 *****************************************************************/
	private SSHttpRequest requestV2(String url, boolean authorized) {
		SSHttpRequest request = new SSHttpRequest(url);
		// Both headers go on every v2 request, signed or not.
		request.addHeader("GData-Version", "2");
		request.addHeader("X-GData-Key", "key=" + developerKey);
		if (authorized) {
			this.authorize(request);
		}
		return request;
	}

	protected void authorize(SSHttpRequest request) {
		// The token is read while the request is built, so a token that arrives later is not used
		// by this request; with no current account, no token is set.
		SSAccount account = SSAccountManager.shared().currentAccount();
		if (account != null) {
			request.setOAuthToken(account.getToken());
		}
	}

	private void sendV2(SSHttpRequest request, SSYouTubeCompletionHandler handler) {
		this.send(request, new SSYouTubeResponseParser() {
			@Override
			public Object parse(String response) throws Exception {
				return feedFromXml(response);
			}
		}, handler);
	}

	// answers once on the handler: the parsed response, or the failure (an HTTP error included)
	protected void send(SSHttpRequest request, final SSYouTubeResponseParser parser, final SSYouTubeCompletionHandler handler) {
		// Only the latest request is kept, so cancel stops this one and not earlier ones still
		// running.
		this.httpRequest = request;
		request.startAsync(new SSHttpRequest.SSHttpRequestHandler() {
			@Override
			public void completionHandler(SSHttpRequest request, String response) {
				// Checked inside each callback, so a response that arrives after cancel is dropped
				// even if stopping the connection came too late.
				if (cancelled) {
					return;
				}
				Object result;
				try {
					// Only the parse is inside the try, so an exception thrown by onComplete
					// itself is not reported as a second, onFailure answer.
					result = parser.parse(response);
				} catch (Exception e) {
					handler.onFailure(e);
					return;
				}
				handler.onComplete(result);
			}

			@Override
			public void failureHandler(SSHttpRequest request, Throwable error) {
				if (!cancelled) {
					// The body of the failed response lets errorFromResponse refine the error;
					// with no request, the original error is passed through.
					handler.onFailure(errorFromResponse(request != null ? request.response : null, error));
				}
			}
		});
	}

	protected Throwable errorFromResponse(String response, Throwable error) {
		// A plain substring test on the raw body, so it works for the XML error format without
		// parsing it.
		if (response != null && response.contains("youtube_signup_required")) {
			return new SSYouTubeChannelRequiredException("youtube_signup_required");
		}
		return error;
	}

	public void cancel() {
		// The flag is set before the HTTP request is cancelled, so any callback that the cancel
		// itself triggers is ignored.
		this.cancelled = true;
		if (this.httpRequest != null) {
			this.httpRequest.cancel();
			this.httpRequest = null;
		}
	}

	/*****************************************************************
	 * Feeds
	 *****************************************************************/
	// namespace-unaware, so that node names keep their prefixes ("media:group")
	public static SSYouTubeFeed feedFromXml(String xml) throws Exception {
		SSYouTubeFeed feed = new SSYouTubeFeed();
		// An empty or all-whitespace body, such as the answer to a DELETE, gives an empty feed
		// instead of a parse error.
		if (xml == null || xml.trim().length() == 0) {
			return feed;
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Element root = document.getDocumentElement();
		// A single entry, as returned by an insert or a video lookup, becomes a feed with that one
		// entry.
		if (root.getNodeName().equals("entry")) {
			feed.entries.add(root);
		} else {
			NodeList children = root.getChildNodes();
			// Only direct children of the root are read: entries become items, and links are kept
			// so that the caller can find the next-page URL.
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeName().equals("entry")) {
					feed.entries.add(child);
				} else if (child.getNodeName().equals("link")) {
					feed.links.add(child);
				}
			}
		}
		return feed;
	}
}
