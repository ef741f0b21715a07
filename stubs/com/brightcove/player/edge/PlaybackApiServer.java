// Stand-in for Brightcove's Playback API server, which can't be had here: plain, it answers on this machine from the videos it is handed.
package com.brightcove.player.edge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers GET /accounts/{accountId}/videos/ref:{referenceId} on a free loopback port: the video's JSON,
 * 401 without that account's policy key in the BCOV-Policy header, 404 for a reference id the account lacks.
 */
public class PlaybackApiServer {
    private final Map<String, String> policyKeys = new ConcurrentHashMap<>();
    private final Map<String, String> videos = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PlaybackApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/accounts/", this::answer);
        server.start();
    }

    /** Serves a Playback API video JSON to the account, found by its reference_id. */
    public void addVideo(String accountId, String policyKey, String videoJson) throws JSONException {
        policyKeys.put(accountId, policyKey);
        videos.put(accountId + "/" + new JSONObject(videoJson).getString("reference_id"), videoJson);
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // "", "accounts", accountId, "videos", "ref:" + referenceId
        String[] path = exchange.getRequestURI().getPath().split("/", -1);
        // Only ref: lookups are answered; the Playback API also serves a video by its id at
        // /videos/{video_id}, which gets 404 here.
        boolean videoPath = path.length == 5 && path[3].equals("videos") && path[4].startsWith("ref:")
                && exchange.getRequestMethod().equals("GET");
        String accountId = videoPath ? path[2] : "";
        String json = videoPath ? videos.get(accountId + "/" + path[4].substring(4)) : null;
        int status = 200;
        // The policy key is read only from the BCOV-Policy header; the Playback API also accepts
        // it as pk= in the Accept header.
        if (videoPath && (!policyKeys.containsKey(accountId)
                || !policyKeys.get(accountId).equals(exchange.getRequestHeaders().getFirst("BCOV-Policy")))) {
            status = 401;
            json = "[{\"error_code\":\"INVALID_POLICY_KEY\"}]";
        } else if (json == null) {
            status = 404;
            json = "[{\"error_code\":\"VIDEO_NOT_FOUND\"}]";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
