// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Client of the Playback API. The base URL is the system property "brightcove.playback.url" when set,
 * else the public Playback API v1. Requests run on a background thread; the listener is called on the
 * main Looper.
 */
public class Catalog {
    private static final String BASE_URL_PROPERTY = "brightcove.playback.url";
    private static final String DEFAULT_BASE_URL = "https://edge.api.brightcove.com/playback/v1";

    protected final EventEmitter eventEmitter;
    private final String accountId;
    private final String policyKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByReferenceID(String referenceId, Map<String, String> queryParameters,
            Map<String, String> httpHeaders, VideoListener listener) {
        // The system property that overrides the base URL exists only in this stub; the Brightcove
        // SDK builds its own request URLs and reads no such property.
        StringBuilder url = new StringBuilder(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .append("/accounts/").append(Uri.encode(accountId))
                .append("/videos/ref:").append(Uri.encode(referenceId));
        if (queryParameters != null) {
            char separator = '?';
            for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
                url.append(separator).append(Uri.encode(parameter.getKey()))
                        .append('=').append(Uri.encode(parameter.getValue()));
                separator = '&';
            }
        }
        new Thread(() -> fetch(url.toString(), httpHeaders, listener), "brightcove-catalog").start();
    }

    private void fetch(String url, Map<String, String> httpHeaders, VideoListener listener) {
        Video video = null;
        String error;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("BCOV-Policy", policyKey);
            connection.setRequestProperty("Accept", "application/json");
            if (httpHeaders != null) {
                for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            if (ok) {
                video = VideoParser.buildVideoFromJSON(new JSONObject(body), eventEmitter);
                error = null;
            } else {
                error = "Playback API request failed with HTTP " + status + ": " + body;
            }
        } catch (Exception e) {
            error = "Playback API request failed: " + e;
        }
        final Video result = video;
        final String message = error;
        mainHandler.post(() -> {
            if (result != null) {
                listener.onVideo(result);
            } else {
                listener.onError(message);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
