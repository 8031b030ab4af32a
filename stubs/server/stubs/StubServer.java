// Local replacement for the servers the app talks to (charts-data.example, catalog.example,
// www.youtube.com, www.googleapis.com/youtube/v3, gdata.youtube.com/feeds/api, api.twitter.com).
// It answers from stubs/data/catalog.json; playlists and tweets live while it runs.
// It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, the build's self-signed keystore);
// the JVM's hosts file (stubs/hosts) points the app's host names here. Surefire starts it as a
// run listener, the start calls start().
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServer extends RunListener {
    static final String GDATA = "https://gdata.youtube.com/feeds/api/";
    static final int PAGE = 25;
    static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static JsonObject data;
    static Map<String, JsonObject> videos = new LinkedHashMap<>();
    static Map<String, JsonObject> channels = new HashMap<>();
    // playlists by account token: playlist id -> {title, private, items: [[item id, video id]]}
    static Map<String, Map<String, Playlist>> playlists = new HashMap<>();
    static List<String> tweets = new ArrayList<>();
    /**
     * One counter serves every id handed out, including playlists, playlist items and Twitter
     * tokens. Ids are therefore short sequential values such as PL3, unlike the opaque ids of the
     * real services.
     */
    static int nextId = 1;
    private static boolean started;

    static class Playlist {
        String id;
        String title;
        boolean isPrivate;
        List<String[]> items = new ArrayList<>();
    }

    static class Answer {
        int status;
        String type;
        byte[] body;

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(System.getProperty("stub.data") + "/catalog.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement v : data.getAsJsonArray("videos")) {
            videos.put(v.getAsJsonObject().get("id").getAsString(), v.getAsJsonObject());
        }
        for (JsonElement c : data.getAsJsonArray("channels")) {
            channels.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> account : data.getAsJsonObject("playlists").entrySet()) {
            Map<String, Playlist> mine = playlists.computeIfAbsent(account.getKey(), k -> new LinkedHashMap<>());
            for (JsonElement e : account.getValue().getAsJsonArray()) {
                Playlist p = new Playlist();
                p.id = "PL" + (nextId++);
                p.title = str(e.getAsJsonObject(), "title");
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("videos")) {
                    p.items.add(new String[] { "PLI" + (nextId++), id.getAsString() });
                }
                mine.put(p.id, p);
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = "stubstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only a Bearer token is read, and it is looked up as a key in the catalog's accounts
            // rather than verified as an OAuth token the way Google's servers do.
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            // Any path ending in .png, on any host, gets the same fixed PNG bytes, whatever image
            // was requested.
            if (path.endsWith(".png")) {
                answer = new Answer(200, "image/png", BLANK_PNG);
            } else if (host.equals("charts-data.example")) {
                answer = Charts.answer(path);
            } else if (host.equals("catalog.example")) {
                answer = Catalog.answer(path);
            } else if (host.equals("www.youtube.com")) {
                answer = Watch.answer(path, query);
            } else if (host.equals("www.googleapis.com")) {
                answer = DataApi.answer(path, query, token);
            } else if (host.equals("gdata.youtube.com")) {
                answer = GData.answer(method, path, query, token, body);
            } else if (host.equals("api.twitter.com")) {
                answer = Twitter.answer(path, query, body);
            } else {
                answer = null;
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", e.toString());
        }
        if (answer == null) {
            answer = new Answer(404, "text/plain", "Not found");
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /*****************************************************************
     * Helpers
     *****************************************************************/
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return query;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    static String thumbnailUrl(String videoID, String size) {
        return "http://catalog.example/images/" + videoID + "_" + size + ".png";
    }

    static List<JsonObject> countryList(String section, String country) {
        JsonObject byCountry = data.getAsJsonObject(section);
        JsonArray list = byCountry.getAsJsonArray(country);
        List<JsonObject> out = new ArrayList<>();
        if (list != null) {
            for (JsonElement e : list) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static Answer xml(String body) {
        return new Answer(200, "application/atom+xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    static Answer json(Object body) {
        return new Answer(200, "application/json; charset=UTF-8", body instanceof String ? (String) body : new Gson().toJson(body));
    }

    /*****************************************************************
     * charts-data.example: category feeds and chart feeds
     *****************************************************************/
    static class Charts {
        static Answer answer(String path) {
            Matcher m = Pattern.compile("/data/([A-Z]{2})_(\\w+)").matcher(path);
            if (!m.matches()) {
                return null;
            }
            List<JsonObject> categories = countryList("charts", m.group(1));
            StringBuilder feed = new StringBuilder("<feed>");
            for (JsonObject category : categories) {
                String slug = str(category, "slug");
                if (m.group(2).equals("category")) {
                    feed.append("<entry><title>").append(esc(str(category, "category"))).append("</title>")
                            .append("<image>http://charts-data.example/images/").append(slug).append(".png</image>")
                            .append("<link href=\"http://charts-data.example/data/").append(m.group(1)).append('_').append(slug).append("\"/></entry>");
                } else if (m.group(2).equals(slug)) {
                    int rank = 1;
                    for (JsonElement id : category.getAsJsonArray("videos")) {
                        JsonObject v = videos.get(id.getAsString());
                        feed.append("<entry><rank>").append(rank++).append("</rank><title>").append(esc(str(v, "title")))
                                .append("</title><artist>").append(esc(str(v, "artist"))).append("</artist><category>")
                                .append(esc(str(v, "genre"))).append("</category><image>").append(thumbnailUrl(str(v, "id"), "default"))
                                .append("</image><video><title>").append(esc(str(v, "title"))).append("</title><videoid>").append(str(v, "id"))
                                .append("</videoid><thumbnail width=\"120\" height=\"90\" url=\"").append(thumbnailUrl(str(v, "id"), "default"))
                                .append("\"/><duration seconds=\"").append(str(v, "duration")).append("\"/></video></entry>");
                    }
                }
            }
            return xml(feed.append("</feed>").toString());
        }
    }

    /*****************************************************************
     * catalog.example: artists and their songs
     *****************************************************************/
    static class Catalog {
        static Answer answer(String path) {
            Matcher m = Pattern.compile("/data/artists/([A-Z]{2})/(\\w+)\\.json").matcher(path);
            if (!m.matches()) {
                return null;
            }
            List<JsonObject> artists = countryList("artists", m.group(1));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < artists.size(); i++) {
                JsonObject artist = artists.get(i);
                if (m.group(2).equals("artists")) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("name", str(artist, "name"));
                    a.put("kana", str(artist, "kana"));
                    a.put("songs_url", "http://catalog.example/data/artists/" + m.group(1) + "/" + i + ".json");
                    out.add(a);
                } else if (m.group(2).equals(String.valueOf(i))) {
                    for (JsonElement id : artist.getAsJsonArray("songs")) {
                        JsonObject v = videos.get(id.getAsString());
                        Map<String, Object> song = new LinkedHashMap<>();
                        song.put("name", str(v, "title"));
                        song.put("youtube_video_id", str(v, "id"));
                        song.put("duration", v.get("duration").getAsInt());
                        song.put("thumbnails", List.of(Map.of("url", thumbnailUrl(str(v, "id"), "default"))));
                        out.add(song);
                    }
                }
            }
            return json(out);
        }
    }

    /*****************************************************************
     * www.youtube.com: watch pages with the video's stream map
     *****************************************************************/
    static class Watch {
        static String type(String quality) {
            switch (quality) {
            case "small":
                return "video/3gpp; codecs=\"mp4v.20.3, mp4a.40.2\"";
            case "large":
                return "video/webm; codecs=\"vp8.0, vorbis\"";
            default:
                return "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"";
            }
        }

        static Answer answer(String path, Map<String, String> query) {
            if (!path.equals("/watch") || !videos.containsKey(query.get("v"))) {
                return null;
            }
            JsonObject v = videos.get(query.get("v"));
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>").append(esc(str(v, "title")))
                    .append(" - YouTube</title></head><body><script>var ytplayer = {\"args\": {\"video_id\": \"").append(str(v, "id")).append('"');
            JsonArray streams = v.getAsJsonArray("streams");
            if (streams.size() > 0) {
                List<String> map = new ArrayList<>();
                for (JsonElement s : streams) {
                    String quality = s.getAsString();
                    String url = "https://www.youtube.com/videoplayback?id=" + str(v, "id") + "&quality=" + quality + "&dur=" + str(v, "duration");
                    map.add("url=" + encode(url) + "&quality=" + quality + "&type=" + encode(type(quality)));
                }
                page.append(", \"url_encoded_fmt_stream_map\": \"").append(String.join(",", map)).append('"');
            }
            return new Answer(200, "text/html; charset=UTF-8", page.append("}};</script></body></html>").toString());
        }
    }

    /*****************************************************************
     * www.googleapis.com/youtube/v3: search and channels
     *****************************************************************/
    static class DataApi {
        static Answer error(int code, String message) {
            return new Answer(code, "application/json; charset=UTF-8", new Gson().toJson(Map.of("error", Map.of("code", code, "message", message))));
        }

        static Map<String, Object> thumbnails(String videoID) {
            return Map.of("default", Map.of("url", thumbnailUrl(videoID, "default")), "medium", Map.of("url", thumbnailUrl(videoID, "medium")),
                    "high", Map.of("url", thumbnailUrl(videoID, "high")));
        }

        static Answer answer(String path, Map<String, String> query, String token) {
            // Only the key's presence is checked; the real Data API also rejects keys that are not
            // valid.
            if (query.get("key") == null) {
                return error(400, "The request is missing a valid API key.");
            }
            if (path.equals("/youtube/v3/search")) {
                return search(query);
            } else if (path.equals("/youtube/v3/channels")) {
                String id = query.get("id");
                if ("true".equals(query.get("mine"))) {
                    if (token == null || !data.getAsJsonObject("accounts").has(token)) {
                        return error(401, "Login Required");
                    }
                    // The token is mapped to a channel id through the catalog; an account mapped
                    // to JSON null gets an empty item list.
                    JsonElement mine = data.getAsJsonObject("accounts").get(token);
                    id = mine.isJsonNull() ? null : mine.getAsString();
                }
                List<Object> items = new ArrayList<>();
                JsonObject c = id == null ? null : channels.get(id);
                if (c != null) {
                    String suffix = id.substring(2);
                    items.add(Map.of("kind", "youtube#channel", "id", id,
                            "snippet", Map.of("title", str(c, "title"), "description", str(c, "description"),
                                    "thumbnails", Map.of("default", Map.of("url", "http://catalog.example/images/" + id + ".png"))),
                            "contentDetails", Map.of("relatedPlaylists", Map.of("likes", "LL" + suffix, "favorites", "FL" + suffix,
                                    "uploads", "UU" + suffix, "watchHistory", "HL" + suffix, "watchLater", "WL" + suffix))));
                }
                return json(Map.of("kind", "youtube#channelListResponse", "items", items));
            }
            return error(404, "Not Found");
        }

        static Answer search(Map<String, String> query) {
            List<JsonObject> found = new ArrayList<>();
            String related = query.get("relatedToVideoId");
            String channel = query.get("channelId");
            if (related != null && !videos.containsKey(related)) {
                return error(404, "Video not found: " + related);
            }
            for (JsonObject v : videos.values()) {
                // Related videos are the other catalog videos of the same genre, in catalog order,
                // rather than YouTube's own ranking.
                if (related != null && !str(v, "id").equals(related) && str(v, "genre").equals(str(videos.get(related), "genre"))) {
                    found.add(v);
                } else if (channel != null && str(v, "channel").equals(channel)) {
                    found.add(v);
                }
            }
            // No upper bound is enforced here, while the real Data API accepts at most 50 results
            // per page.
            int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
            // Page tokens here are P followed by the start offset, so the second page of 25 is
            // P25; the real API's tokens are opaque strings.
            int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken").substring(1)) : 0;
            List<Object> items = new ArrayList<>();
            for (int i = start; i < Math.min(found.size(), start + max); i++) {
                JsonObject v = found.get(i);
                items.add(Map.of("kind", "youtube#searchResult", "id", Map.of("kind", "youtube#video", "videoId", str(v, "id")),
                        "snippet", Map.of("publishedAt", str(v, "published"), "channelId", str(v, "channel"), "title", str(v, "title"),
                                "description", str(v, "description"), "channelTitle", str(v, "artist"), "thumbnails", thumbnails(str(v, "id")))));
            }
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("kind", "youtube#searchListResponse");
            if (start + max < found.size()) {
                response.put("nextPageToken", "P" + (start + max));
            }
            response.put("pageInfo", Map.of("totalResults", found.size(), "resultsPerPage", max));
            response.put("items", items);
            return json(response);
        }
    }

    /*****************************************************************
     * gdata.youtube.com/feeds/api: v2 video search, videos and the user's playlists
     *****************************************************************/
    static class GData {
        static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\" xmlns:gd=\"http://schemas.google.com/g/2005\">";
        static final String ENTRY = FEED.replace("<feed", "<entry");

        static Answer error(int status, String code) {
            return new Answer(status, "application/vnd.google.gdata.error+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors><error><domain>yt:service</domain><code>" + code + "</code></error></errors>");
        }

        static String videoEntry(JsonObject v, String root, String editUrl) {
            String id = str(v, "id");
            StringBuilder e = new StringBuilder(root).append("<id>tag:youtube.com,2008:video:").append(id).append("</id><published>").append(str(v, "published"))
                    .append("</published><title>").append(esc(str(v, "title"))).append("</title>")
                    .append("<link rel=\"http://gdata.youtube.com/schemas/2007#video.related\" href=\"").append(GDATA).append("videos/").append(id).append("/related?v=2\"/>");
            if (editUrl != null) {
                e.append("<link rel=\"edit\" href=\"").append(editUrl).append("\"/>");
            }
            e.append("<media:group><media:credit role=\"uploader\" yt:display=\"").append(esc(str(v, "artist"))).append("\">").append(str(v, "channel"))
                    .append("</media:credit><media:description>").append(esc(str(v, "description"))).append("</media:description>");
            String[][] sizes = { { "default", "120", "90" }, { "mqdefault", "320", "180" }, { "hqdefault", "480", "360" } };
            for (String[] size : sizes) {
                e.append("<media:thumbnail url=\"").append(thumbnailUrl(id, size[0])).append("\" width=\"").append(size[1]).append("\" height=\"").append(size[2])
                        .append("\" yt:name=\"").append(size[0]).append("\"/>");
            }
            return e.append("<yt:duration seconds=\"").append(str(v, "duration")).append("\"/><yt:videoid>").append(id).append("</yt:videoid></media:group>")
                    .append("<yt:statistics viewCount=\"").append(str(v, "views")).append("\" favoriteCount=\"0\"/><yt:rating numLikes=\"")
                    .append(str(v, "likes")).append("\" numDislikes=\"").append(str(v, "dislikes")).append("\"/></entry>").toString();
        }

        static String playlistEntry(Playlist p, String root) {
            StringBuilder e = new StringBuilder(root).append("<id>tag:youtube.com,2008:playlist:").append(p.id).append("</id><title>").append(esc(p.title))
                    .append("</title><content type=\"application/atom+xml;type=feed\" src=\"").append(GDATA).append("playlists/").append(p.id).append("?v=2\"/>")
                    .append("<link rel=\"edit\" href=\"").append(GDATA).append("users/default/playlists/").append(p.id).append("\"/><media:group>");
            if (!p.items.isEmpty()) {
                e.append("<media:thumbnail url=\"").append(thumbnailUrl(p.items.get(0)[1], "default")).append("\" width=\"120\" height=\"90\" yt:name=\"default\"/>");
            }
            e.append("</media:group>");
            if (p.isPrivate) {
                e.append("<yt:private/>");
            }
            return e.append("<yt:countHint>").append(p.items.size()).append("</yt:countHint></entry>").toString();
        }

        static String text(String xml, String tag) {
            // Request bodies are read with a regex rather than an XML parser: the first element of
            // that name holding plain text wins, and only four entities are decoded.
            Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
            return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
        }

        static Answer answer(String method, String path, Map<String, String> query, String token, String body) {
            path = path.replaceFirst("^/feeds/api/", "");
            if (path.equals("videos")) {
                return search(query);
            }
            Matcher m = Pattern.compile("videos/(\\w+)").matcher(path);
            if (m.matches()) {
                return videos.containsKey(m.group(1)) ? xml(videoEntry(videos.get(m.group(1)), ENTRY, null)) : error(404, "ResourceNotFoundException");
            }
            m = Pattern.compile("playlists/(UU|LL|FL|HL|WL)(\\w+)").matcher(path);
            if (m.matches() && method.equals("GET")) {
                return relatedPlaylist(m.group(1), "UC" + m.group(2));
            }
            if (token == null || !data.getAsJsonObject("accounts").has(token)) {
                return error(401, "InvalidAuthenticationToken");
            }
            Map<String, Playlist> mine = playlists.computeIfAbsent(token, k -> new LinkedHashMap<>());
            if (path.matches("users/(default|UC\\w+)/playlists")) {
                if (method.equals("POST")) {
                    // An account mapped to JSON null is refused with youtube_signup_required,
                    // which the app turns into SSYouTubeChannelRequiredException.
                    if (data.getAsJsonObject("accounts").get(token).isJsonNull()) {
                        return error(401, "youtube_signup_required");
                    }
                    Playlist p = new Playlist();
                    p.id = "PL" + (nextId++);
                    p.title = text(body, "title");
                    p.isPrivate = body.contains("<yt:private");
                    if (p.title == null || p.title.isEmpty()) {
                        return error(400, "InvalidEntryException");
                    }
                    // Created playlists and items exist only in memory while the server runs.
                    mine.put(p.id, p);
                    Answer created = xml(playlistEntry(p, ENTRY));
                    created.status = 201;
                    return created;
                }
                StringBuilder feed = new StringBuilder(FEED);
                for (Playlist p : mine.values()) {
                    feed.append(playlistEntry(p, "<entry>"));
                }
                return xml(feed.append("</feed>").toString());
            }
            m = Pattern.compile("users/default/playlists/(\\w+)").matcher(path);
            if (m.matches() && method.equals("DELETE")) {
                return mine.remove(m.group(1)) != null ? new Answer(200, "text/plain", "") : error(404, "ResourceNotFoundException");
            }
            m = Pattern.compile("playlists/(\\w+)(?:/(\\w+))?").matcher(path);
            if (!m.matches() || !mine.containsKey(m.group(1))) {
                return error(404, "ResourceNotFoundException");
            }
            Playlist p = mine.get(m.group(1));
            if (method.equals("POST")) {
                String videoID = text(body, "id");
                if (!videos.containsKey(videoID)) {
                    return error(400, "InvalidRequestUriException");
                }
                String[] item = { "PLI" + (nextId++), videoID };
                p.items.add(item);
                Answer created = xml(videoEntry(videos.get(videoID), ENTRY, GDATA + "playlists/" + p.id + "/" + item[0]));
                created.status = 201;
                return created;
            }
            if (method.equals("DELETE")) {
                String itemID = m.group(2);
                return p.items.removeIf(item -> item[0].equals(itemID)) ? new Answer(200, "text/plain", "") : error(404, "ResourceNotFoundException");
            }
            StringBuilder feed = new StringBuilder(FEED).append("<title>").append(esc(p.title)).append("</title>");
            for (String[] item : p.items) {
                feed.append(videoEntry(videos.get(item[1]), "<entry>", GDATA + "playlists/" + p.id + "/" + item[0]));
            }
            return xml(feed.append("</feed>").toString());
        }

        // a channel's uploads; the other related playlists of the stub's channels are empty
        static Answer relatedPlaylist(String kind, String channelID) {
            StringBuilder feed = new StringBuilder(FEED);
            for (JsonObject v : videos.values()) {
                if (kind.equals("UU") && str(v, "channel").equals(channelID)) {
                    feed.append(videoEntry(v, "<entry>", null));
                }
            }
            return xml(feed.append("</feed>").toString());
        }

        // every word of q must stand in the title, the artist or the description
        static Answer search(Map<String, String> query) {
            // The orderby parameter is never read, so results keep catalog order whatever order
            // the client asks for, unlike GData, which sorted by it.
            String q = query.getOrDefault("q", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : videos.values()) {
                String text = (str(v, "title") + " " + str(v, "artist") + " " + str(v, "description")).toLowerCase();
                boolean all = !q.isBlank();
                for (String word : q.split("\\s+")) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(v);
                }
            }
            int max = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : PAGE;
            int start = query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1;
            StringBuilder feed = new StringBuilder(FEED);
            if (start - 1 + max < found.size()) {
                feed.append("<link rel=\"next\" type=\"application/atom+xml\" href=\"").append(GDATA).append("videos?q=").append(encode(q))
                        .append("&amp;start-index=").append(start + max).append("&amp;max-results=").append(max).append("&amp;v=2\"/>");
            }
            for (int i = start - 1; i < Math.min(found.size(), start - 1 + max); i++) {
                feed.append(videoEntry(found.get(i), "<entry>", null));
            }
            return xml(feed.append("</feed>").toString());
        }
    }

    /*****************************************************************
     * api.twitter.com: OAuth 1.0a sign-in and status updates
     *****************************************************************/
    static class Twitter {
        static Answer answer(String path, Map<String, String> query, String body) {
            Map<String, String> form = parseQuery(body);
            switch (path) {
            case "/oauth/request_token":
                // No OAuth signature or consumer key is checked, unlike Twitter: every call gets a
                // fresh request token.
                return new Answer(200, "text/plain", "oauth_token=request" + (nextId++) + "&oauth_token_secret=requestsecret&oauth_callback_confirmed=true");
            case "/oauth/authenticate":
            case "/oauth/authorize":
                // A one-button form takes the place of Twitter's login and consent page.
                return new Answer(200, "text/html", "<html><body><form action=\"/oauth/authorize\"><input name=\"oauth_token\" value=\""
                        + esc(query.getOrDefault("oauth_token", "")) + "\"><button>Authorize app</button></form></body></html>");
            case "/oauth/access_token":
                // An access token is issued without checking the request token or verifier that
                // Twitter would require.
                return new Answer(200, "text/plain", "oauth_token=1-access" + (nextId++) + "&oauth_token_secret=accesssecret&user_id=1&screen_name=tubeelistener");
            case "/1.1/statuses/update.json":
                String status = form.get("status");
                if (status == null || status.isEmpty()) {
                    return new Answer(403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
                }
                // A repeated status is accepted again, whereas Twitter refuses duplicate statuses;
                // created_at is fixed for every tweet.
                tweets.add(status);
                return json("{\"created_at\":\"Tue Dec 10 12:00:00 +0000 2013\",\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size()
                        + "\",\"text\":" + new Gson().toJson(status) + ",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"Tubee Listener\",\"screen_name\":\"tubeelistener\",\"created_at\":\"Tue Dec 10 12:00:00 +0000 2013\"}}");
            default:
                return null;
            }
        }
    }
}
