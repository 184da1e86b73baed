/*
 * Runs an embedded NanoHTTPD web server that lets a browser browse, search and queue songs and
 * send playback commands to the player. GET requests return static files from webRoot, or cover
 * images from cacheDir, which are downloaded on first request; POST requests carry a JSON body and
 * go to the search, singer-song, playlist and control handlers. Lookups try the local database in
 * SongState.dbHelper first and fall back to remote requests built from the account fields in
 * SongState. The playback status fields hold state shared across requests, and queue changes and
 * player commands are announced to the rest of the app as QueueEvent posts on the default
 * EventBus.
 */
package app.server;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvolio.iptvgo.App;

import dnet.DualClient;
import dnet.VideoClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.TextHelper;
import app.songdata.SongState;
import app.util.AppUtils;
import fi.iki.elonen.NanoHTTPD;

import org.greenrobot.eventbus.EventBus;

public class PlaylistServer extends NanoHTTPD {

    public final String webRoot; // web 根路径
    public final String cacheDir; // 图片缓存路径

    /**
     * Playback status as plain strings, exactly as last sent by a "set" control command and echoed
     * back by "query"; the initial values apply until the first "set" arrives.
     */
    public String currentSong = "";
    public String isPlaying = "false";
    public String isOriginal = "true";
    public String playMode = "playmode_list";
    public String isFullscreen = "false";

    public boolean ready;
    public static String baseDir = "";


    /**
     * The second argument to the NanoHTTPD constructor is the listening port, so the server always
     * binds to that fixed port; the static baseDir is overwritten by each new instance.
     */
    public PlaylistServer(String baseDir, String webRoot, String cacheDir){
        super(baseDir, 21119);
        this.baseDir = baseDir;
        this.webRoot = webRoot;
        this.cacheDir = cacheDir;
    }


    /**
     * Routes by method and then by path; every branch returns its own Response, and methods other
     * than GET and POST get a plain-text 500 at the end.
     */
    @Override
    public Response serve(IHTTPSession session) {
        IHTTPSession httpSession = session;
        String path = httpSession.getUri();
        Method method = httpSession.getMethod();
        if (method == Method.GET) {
            // The bare root path is mapped to index.html under webRoot; any other non-image path
            // is served as a file relative to webRoot.
            if ("/".equals(path)) {
                // 主页
                return serveFile(webRoot, "/index.html");
            } else if(path.startsWith("/pic")){
                //图片：先查本地缓存，没有则下载
                String name = path.substring(4);
                // The name keeps the path after the four-character prefix, so "/pic/a/b.jpg"
                // yields "/a/b.jpg", which File(cacheDir, name) resolves to cacheDir/a/b.jpg;
                // names containing ".." are refused before the file is built.
                if (name.contains("..")) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File Not Found");
                }
                File tmp = new File(this.cacheDir, name);
                // A cached copy is served directly, so each image is downloaded at most once as
                // long as the cache file stays.
                if(tmp.exists()) {
                    return createFileResponse(name, tmp);
                }else{
                    //发送下载文件请求
                    if(!tmp.getParentFile().exists()) {
                        // The parent directories are created first so the download can write the
                        // file into a nested cache path.
                        tmp.getParentFile().mkdirs();
                    }
                    boolean finish = false;
                    // At most two download attempts are made; a return of 0 counts as success and
                    // ends the loop early, and any other value triggers the retry.
                    for (int i = 0; i < 2; i++) {
                        // The download URL is the remote base URL joined with the image name, plus
                        // the stored account name, password, device id, a fixed language and
                        // version as query parameters; the result is written straight to the cache
                        // file.
                        int ret = VideoClient.downloadBigFile(
                                String.format(
                                        Locale.ENGLISH,
                                        "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                                        TextHelper.appendBoth(new StringBuilder(), SongState.ktvBaseUrl, name), SongState.userName, SongState.password,
                                        SongState.androidId, "cn", 506
                                ),
                                tmp.getAbsolutePath(),
                                null,
                                0
                        );
                        if (ret == 0) {
                            finish = true;
                            break;
                        }
                    }
                    // After two failed attempts the client gets a 404, the same answer as for a
                    // missing local file.
                    if (!finish) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File Not Found");
                    }
                    return createFileResponse(name, tmp);
                }
            }else {
                return serveFile(webRoot, path);
            }

        } else if (method == Method.POST) {
            // Each POST handler parses the body and answers with JSON; a failure during parsing,
            // remote I/O or JSON handling is reported as a 500 with an "Internal Server Error"
            // body.
            switch (path) {
                case "/search":
                    try {
                        // 接受搜索关键字
                        HashMap<String, String> files = new HashMap<>();
                        ((IHTTPSession) session).parseBody(files);
                        // For a raw (non-form) body, NanoHTTPD's parseBody puts the whole request
                        // text into the map under the key "postData", which is then parsed as the
                        // JSON request.
                        String postData = files.get("postData");
                        Objects.requireNonNull(postData);
                        JSONObject jsonObject = new JSONObject(postData);
                        String keywords = jsonObject.getString("keywords");
                        String jsonResponse;
                        // When the keyword is known to the local database, both singer and song
                        // results come from it; the count queries avoid a search when a list would
                        // be empty, so an empty result still returns empty arrays.
                        if (SongState.dbHelper.hasSearchPeopleKeyword(keywords)) {
                            //关键字在本地
                            int talentNum = SongState.dbHelper.getSearchPeopleNum(keywords);
                            ArrayList<Map<String, String>> talentlist = new ArrayList<>();
                            if (talentNum > 0) {
                                talentlist.addAll(SongState.dbHelper.searchPeopleByKeyword(keywords));
                            }
                            int filmNum = SongState.dbHelper.getSearchSongNum(keywords);
                            ArrayList<Map<String, String>> filmlist = new ArrayList<>();
                            if (filmNum > 0) {
                                filmlist.addAll(SongState.dbHelper.searchSongsWithXml(keywords));
                            }
                            // The response holds the keyword plus two lists of maps, which
                            // JSONObject turns into nested JSON arrays of objects.
                            HashMap map = new HashMap();
                            map.put("keywords", keywords);
                            map.put("talentlist", talentlist);
                            map.put("filmlist", filmlist);
                            jsonResponse = new JSONObject(map).toString();
                        } else {
                            //在网络查询
                            jsonResponse = searchKeywords(keywords);
                        }
                        // An empty or null result, as returned by searchKeywords on a remote
                        // failure, becomes a 500 with "Remote Server Error", keeping remote
                        // failures apart from local exceptions.
                        if(TextUtils.isEmpty(jsonResponse)) {
                            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Remote Server Error\"}");
                        } else {
                            return newFixedLengthResponse(Response.Status.OK, "application/json", jsonResponse);
                        }

                    } catch (IOException | ResponseException | JSONException e) {
                        e.printStackTrace();
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Internal Server Error\"}");
                    }
                case "/fetch-singer-song":
                    try {
                        HashMap<String, String> files = new HashMap<>();
                        ((IHTTPSession) session).parseBody(files);
                        String postData = files.get("postData");
                        Objects.requireNonNull(postData);
                        JSONObject jsonObject = new JSONObject(postData);
                        String talentId = jsonObject.getString("talentid");
                        String jsonResponse;
                        // Songs of a singer already stored locally are read from the database;
                        // otherwise the request must also carry "playxml", which names the remote
                        // resource to fetch.
                        if(SongState.dbHelper.hasSinger(talentId)) { // 内容在本地
                            List<Map<String, String>> songlist = SongState.dbHelper.getSongsBySinger(talentId);
                            jsonResponse = buildSongListJson(talentId, songlist);

                        } else { //内容在网络上
                            String playxml = jsonObject.getString("playxml");
                            jsonResponse = fetchSingerSongs(talentId, playxml);
                        }
                        if(TextUtils.isEmpty(jsonResponse)) {
                            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Remote Server Error\"}");
                        } else {
                            return newFixedLengthResponse(Response.Status.OK, "application/json", jsonResponse);
                        }
                    } catch (IOException | ResponseException | JSONException e) {
                        e.printStackTrace();
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Internal Server Error\"}");
                    }
                // Playlist operations read their own body and build their own responses in
                // handleQueueAction.
                case "/playlist":
                    return handleQueueAction(session);
                case "/control":
                    try {
                        final HashMap<String, String> files = new HashMap<>();
                        IHTTPSession fl = (IHTTPSession) session;
                        fl.parseBody(files);
                        String postData = files.get("postData");
                        Objects.requireNonNull(postData);
                        JSONObject jsonObject = new JSONObject(postData);
                        String cmd = jsonObject.getString("cmd");
                        String jsonResponse;
                        // "set" and "query" only touch the status fields of this server; any other
                        // command string is passed on unchanged to listeners.
                        switch (cmd){
                            // Only keys present in the request are updated, so a partial "set"
                            // such as {"cmd":"set","isplaying":"true"} leaves the other four
                            // fields as they were.
                            case "set":
                                if(jsonObject.has("currentsong")) {
                                    currentSong = jsonObject.getString("currentsong");
                                }
                                if(jsonObject.has("isplaying")) {
                                    isPlaying = jsonObject.getString("isplaying");
                                }
                                if(jsonObject.has("isoriginal")) {
                                    isOriginal = jsonObject.getString("isoriginal");
                                }
                                if(jsonObject.has("playmode")) {
                                    playMode = jsonObject.getString("playmode");
                                }
                                if(jsonObject.has("isfullscreen")) {
                                    isFullscreen = jsonObject.getString("isfullscreen");
                                }
                                jsonResponse = "{\"status\":\"ok\"}";
                                break;
                            case "query":
                                HashMap<String, Object> statusMap = new HashMap<>();
                                statusMap.put("currentsong", currentSong);
                                statusMap.put("isplaying", isPlaying);
                                statusMap.put("isoriginal", isOriginal);
                                statusMap.put("playmode", playMode);
                                statusMap.put("isfullscreen", isFullscreen);
                                jsonResponse = new JSONObject(statusMap).toString();
                                break;
                            default:
                                // 其它命令转发给播放端
                                EventBus.getDefault().post(new QueueEvent(1, cmd));
                                jsonResponse = "{\"status\":\"ok\"}";
                                break;
                        }
                        return newFixedLengthResponse(Response.Status.OK, "application/json", jsonResponse);

                    } catch (IOException | ResponseException | JSONException e) {
                        e.printStackTrace();
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Internal Server Error\"}");

                    }

                // An unknown POST path gets a JSON 404 rather than a file lookup.
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"error\":\"Not Found\"}");
            }
        }

        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
    }

    /**
     * Sends the URL-encoded keyword to the remote search endpoint and returns the raw response
     * text as the JSON body, or null when the response begins with "-" or "+", which this code
     * treats as an error reply.
     */
    public final String searchKeywords(String keywords) {
        String url = String.format(
                Locale.ENGLISH,
                "%s?db=%s&keywords=%s&scope=%d",
                SongState.ktvSearchUrl, "ktv", Uri.encode(keywords), 0
        );

        // 发送请求并获取响应
        String resp = DualClient.icSearch(url);
        if(resp.startsWith("-") || resp.startsWith("+")){
            return null;
        }else {
            // The response is also passed to parseSearchResult with null extra arguments before
            // being returned unchanged; its return value is not used here.
            AppUtils.parseSearchResult(resp, null, null);
            return resp;
        }
    }

    /**
     * Fetches the singer's song data from the remote resource named by playxml, parses it for this
     * talentId and reshapes it with buildSongListJson, so the remote reply has the same JSON form
     * as the local one; null signals failure.
     */
    public final String fetchSingerSongs(String talentId, String playxml) {
        String resp = VideoClient.getStaticData(String.format(
                Locale.ENGLISH,
                "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                TextHelper.appendBoth(new StringBuilder(), SongState.ktvBaseUrl, playxml), SongState.userName, SongState.password,
                SongState.androidId, "cn", 506
        ));
        // As in searchKeywords, a reply that begins with "-" or "+" counts as a remote error and
        // yields null.
        if(resp.startsWith("-") || resp.startsWith("+")){
            return null;
        }else {
            List<Map<String, String>> list = AppUtils.parseSingerSongs(resp, talentId);
            if(list == null) {
                return null;
            }
            return buildSongListJson(talentId, list);
        }
    }

    /**
     * Handles queue requests keyed by "type" and "cmd"; every request must carry all six fields,
     * because getString throws JSONException for any missing key, which becomes a 500 even when
     * that field is not used.
     */
    public final Response handleQueueAction(IHTTPSession session) {
        // 处理队列操作请求
        try {
            HashMap<String, String> files = new HashMap<>();
            IHTTPSession flexibleSession = (IHTTPSession) session;
            flexibleSession.parseBody(files);
            String postData = files.get("postData");
            Objects.requireNonNull(postData);
            JSONObject jsonObject = new JSONObject(postData);
            String type = jsonObject.getString("type");
            String cmd = jsonObject.getString("cmd");
            String talentid = jsonObject.getString("talentid");
            String songid = jsonObject.getString("songid");
            String playlistid = jsonObject.getString("playlistid");
            String playxml = jsonObject.getString("playxml");

            String responseJson = null;
            // An unknown type or cmd leaves responseJson null and so yields the "Remote Server
            // Error" 500 below.
            switch (type) {
                case "singlesong":
                    switch (cmd) {
                        case "add":
                            HashMap<String, String> addInfo = new HashMap<>();
                            addInfo.put("songid", songid);
                            addInfo.put("result", "added");
                            // Adding a single song checks three cases in order: already queued
                            // (answers "added" and changes nothing), known locally (queued from
                            // the stored record), or neither (queued remotely through
                            // addRemoteSong).
                            if (SongState.dbHelper.isInPlaylist(songid)) {
                                //歌曲已经添加
                                JSONObject jsonObject2 = new JSONObject(addInfo);
                                responseJson = jsonObject2.toString();
                            } else if (SongState.dbHelper.hasSingleSong(songid)) {
                                //歌曲已经在文件列表里
                                Map<String, String> songinfo = SongState.dbHelper.getSingleSong(songid);
                                // The current time in milliseconds is passed along with the song
                                // record when it is queued.
                                AppUtils.addToPlaylist(songinfo, false, System.currentTimeMillis());
                                JSONObject jsonObject2 = new JSONObject(addInfo);
                                responseJson = jsonObject2.toString();
                            } else {
                                //歌曲需要添加
                                responseJson = addRemoteSong(songid, playxml);
                            }
                            break;
                        // Deleting is idempotent: it removes the song only if it is queued, but
                        // answers "deleted" either way.
                        case "del":
                            //判断是否已经在播放表
                            if (SongState.dbHelper.isInPlaylist(songid)) {
                                //先删除
                                SongState.dbHelper.deleteFromPlaylist(songid);
                            }
                            //再返回
                            HashMap<String, String> delInfo = new HashMap<>();
                            delInfo.put("songid", songid);
                            delInfo.put("result", "deleted");
                            JSONObject jsonObject2 = new JSONObject(delInfo);
                            responseJson = jsonObject2.toString();
                            break;
                    }
                    break;
                case "singersong":
                    switch (cmd) {
                        case "add":
                            HashMap<String, String> addInfo = new HashMap<>();
                            addInfo.put("songid", songid);
                            addInfo.put("result", "added");
                            // A singer's song is queued only from the record stored under this
                            // talentid and songid; with no such record the response stays null and
                            // the client gets a 500.
                            if(SongState.dbHelper.isInPlaylist(songid)) {
                                //歌曲已经添加
                                JSONObject jsonObject3 = new JSONObject(addInfo);
                                responseJson = jsonObject3.toString();
                            }else {
                                Map<String, String> songinfo = SongState.dbHelper.getSingerSong(talentid, songid);
                                if(songinfo == null) {
                                    // 不存在
                                    responseJson = null;
                                } else {
                                    AppUtils.addToPlaylist(songinfo,false,System.currentTimeMillis());
                                    JSONObject jsonObject3 = new JSONObject(addInfo);
                                    responseJson = jsonObject3.toString();
                                }
                            }
                            break;
                        case "del":
                            //判断是否已经在播放表
                            if(SongState.dbHelper.isInPlaylist(songid)) {
                                //先删除
                                SongState.dbHelper.deleteFromPlaylist(songid);
                            }
                            //再返回
                            HashMap<String, String> delInfo = new HashMap<>();
                            delInfo.put("songid", songid);
                            delInfo.put("result", "deleted");
                            JSONObject jsonObject2 = new JSONObject(delInfo);
                            responseJson = jsonObject2.toString();
                            break;
                    }
                    break;
                // Playlist commands work on queue entries by numeric playlistid rather than by
                // songid; "query" returns a brief listing and posts no change event.
                case "playlist":
                    HashMap<String, Object> playlistInfo;
                    switch (cmd) {
                        case "query":
                            playlistInfo = new HashMap<>();
                            playlistInfo.put("playlist", SongState.dbHelper.getPlaylistBrief());
                            JSONObject jsonObject2 = new JSONObject(playlistInfo);
                            responseJson=jsonObject2.toString();
                            break;
                        case "del":
                            // playlistid must parse as an integer here and in "top"; the other
                            // commands ignore it.
                            SongState.dbHelper.removeFromPlaylist(Integer.parseInt(playlistid));
                            playlistInfo = new HashMap<>();
                            playlistInfo.put("playlistid", playlistid);
                            playlistInfo.put("result", "deleted");
                            JSONObject jsonObject3 = new JSONObject(playlistInfo);
                            responseJson = jsonObject3.toString();
                            break;
                        // Moves an entry to the top with a stored counter that only grows: if
                        // "TopIndex" holds 4, it is saved as 5 and entry playlistid gets 5, so
                        // each newly topped entry has a higher value than every earlier one.
                        case "top":
                            int topvalue = AppUtils.getInt(App.instance.getApplicationContext(), "TopIndex", 0);
                            topvalue += 1;
                            AppUtils.putInt(App.instance.getApplicationContext(), "TopIndex", topvalue);
                            SongState.dbHelper.setTopIndex(Integer.parseInt(playlistid), topvalue);
                            playlistInfo = new HashMap<>();
                            playlistInfo.put("playlistid", playlistid);
                            playlistInfo.put("result", "topped");
                            JSONObject jsonObject4 = new JSONObject(playlistInfo);
                            responseJson = jsonObject4.toString();
                            break;
                    }
                    break;
            }
            if(TextUtils.isEmpty(responseJson)) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"error\":\"Remote Server Error\"}");
            } else {
                // Listeners are told the queue changed only for commands that can modify it, and
                // only once a response exists; type 0 carries no data.
                if(cmd.equals("add") || cmd.equals("del") || cmd.equals("top")) {
                    // 通知播放列表已变更
                    EventBus.getDefault().post(new QueueEvent(0, null));
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json", responseJson);
            }
        } catch (IOException | ResponseException| JSONException e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",  "{\"error\":\"Internal Server Error\"}");
        }

    }


    /**
     * Event posted on the default EventBus: type 0 with null data means the queue changed, type 1
     * carries a player command string from /control.
     */
    public static class QueueEvent {
        public final int type;
        public final Object data;

        public QueueEvent(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Asks the remote side to add the song described by playxml and returns the same
     * {"songid","result":"added"} JSON as a local add, or null when the reply is an error line or
     * checkAddResult rejects it.
     */
    public final String addRemoteSong(String songid, String playxml)  {
        // 发送添加请求
        String resp = VideoClient.getStaticData(String.format(
                Locale.ENGLISH,
                "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                TextHelper.appendBoth(new StringBuilder(), SongState.ktvBaseUrl, playxml), SongState.userName, SongState.password,
                SongState.androidId, "cn", 506
        ));
        if(resp.startsWith("-") || resp.startsWith("+")){
            return null;
        }else {
            boolean ret = AppUtils.checkAddResult(resp, true);
            if(!ret){
                return null;
            }
            HashMap<String, String> addInfo = new HashMap<>();
            addInfo.put("songid", songid);
            addInfo.put("result", "added");
            return new JSONObject(addInfo).toString();
        }
    }

    /**
     * Serves a static file from webRoot; paths containing ".." get a 404 so requests stay under
     * webRoot, and a missing file also ends as a 404 inside createFileResponse.
     */
    public final Response serveFile(String webRoot, String path)  {
        // 其余文件
        if (path != null && path.contains("..")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File Not Found");
        }
        // The request path starts with "/", so webRoot plus "/index.html" forms the full file
        // path.
        String fileContent = TextHelper.concat(webRoot, path);
        File file = new File(fileContent);
        return createFileResponse(path, file);
    }

    /**
     * Reduces each song record to five display fields, so other keys from the database or the
     * remote parser are not sent to the client; the list is wrapped with the singer id under
     * "talentid".
     */
    public final String buildSongListJson(String id, List<Map<String, String>> songlist) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for(Map<String, String> map : songlist) {
            HashMap<String, String> newmap = new HashMap<>();
            // A key missing from the source record is copied as a null value.
            newmap.put("songnumber", map.get("songnumber"));
            newmap.put("songname", map.get("songname"));
            newmap.put("languagename", map.get("languagename"));
            newmap.put("description", map.get("description"));
            newmap.put("singername", map.get("singername"));
            list.add(newmap);
        }
        // A raw HashMap is used because the values mix a String and a list; JSONObject converts
        // the list of maps into a JSON array of objects.
        HashMap songInfo = new HashMap();
        songInfo.put("talentid", id);
        songInfo.put("songlist", list);
        return new JSONObject(songInfo).toString();
    }

    /**
     * Streams the file with its exact length; opening a missing or unreadable file throws
     * FileNotFoundException, an IOException, which is turned into a plain-text 404.
     */
    public final Response createFileResponse(String path, File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            // The MIME type comes from the extension of the request path via NanoHTTPD's lookup,
            // not from the file contents, so cached images get their type from the requested name.
            String mimeType = getMimeTypeForFile(path);
            Response response;
            response = newFixedLengthResponse(Response.Status.OK, mimeType, fis, file.length());
            // The header carries the file's modification time, formatted with Date.toString.
            response.addHeader("Last-Modified", new Date(file.lastModified()).toString());

            return response;
        } catch (final IOException e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File Not Found");
        }
    }
}
