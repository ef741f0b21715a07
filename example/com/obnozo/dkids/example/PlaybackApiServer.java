package com.obnozo.dkids.example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The Playback API's answer for one video, served on this machine (the catalog's base URL setting
 * points at it): "intro" may be downloaded, "stream-only" may not. A request without the policy key,
 * or for another reference id, gets a 404.
 */
public class PlaybackApiServer {
  public static final String VIDEO_ID = "6001";
  public static final String VIDEO_JSON = "{\"id\":\"" + VIDEO_ID + "\",\"name\":\"Intro\","
      + "\"reference_id\":\"intro\",\"offline_enabled\":true,\"duration\":90500,"
      + "\"poster\":\"https://cdn.example/intro.jpg\",\"sources\":["
      + "{\"src\":\"http://cdn.example/intro.mpd\",\"type\":\"application/dash+xml\"},"
      + "{\"src\":\"https://cdn.example/intro.mpd\",\"type\":\"application/dash+xml\"},"
      + "{\"src\":\"https://cdn.example/intro.m3u8\",\"type\":\"application/x-mpegURL\"}]}";

  public static HttpServer start() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/accounts/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      boolean streamOnly = path.endsWith("/videos/ref:stream-only");
      boolean found = (path.endsWith("/videos/ref:intro") || streamOnly)
          && "pk-1".equals(exchange.getRequestHeaders().getFirst("BCOV-Policy"));
      String json = streamOnly ? VIDEO_JSON.replace("\"offline_enabled\":true", "\"offline_enabled\":false") : VIDEO_JSON;
      byte[] body = (found ? json : "[{\"error_code\":\"VIDEO_NOT_FOUND\"}]").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(found ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }
}
