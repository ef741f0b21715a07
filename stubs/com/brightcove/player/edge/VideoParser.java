// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds a Video from a Playback API video JSON. Sources are grouped by delivery type: "application/dash+xml"
 * is DASH, "application/x-mpegURL" HLS, "video/mp4" or container MP4 is MP4. Sources without src or of
 * another type are skipped.
 */
public final class VideoParser {

    private VideoParser() {
    }

    public static Video buildVideoFromJSON(JSONObject json, EventEmitter eventEmitter)
            throws JSONException, VideoParseException {
        if (json.isNull("id")) {
            throw new VideoParseException("Video JSON has no id");
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put(Video.Fields.ID, json.getString("id"));
        putString(properties, Video.Fields.NAME, json, "name");
        if (!json.isNull("poster") && !json.getString("poster").isEmpty()) {
            properties.put(Video.Fields.STILL_IMAGE_URI, URI.create(json.getString("poster")));
        }
        properties.put(Video.Fields.OFFLINE_PLAYBACK_ALLOWED, json.optBoolean("offline_enabled", false));

        Map<DeliveryType, Set<Source>> byType = new EnumMap<>(DeliveryType.class);
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            if (source.isNull("src")) {
                continue;
            }
            DeliveryType type = deliveryType(source.optString("type"), source.optString("container"));
            if (type == DeliveryType.UNKNOWN) {
                continue;
            }
            if (!byType.containsKey(type)) {
                byType.put(type, new HashSet<Source>());
            }
            byType.get(type).add(new Source(source.getString("src"), type));
        }
        Set<SourceCollection> collections = new HashSet<>();
        for (Map.Entry<DeliveryType, Set<Source>> entry : byType.entrySet()) {
            Map<String, Object> collectionProperties = new HashMap<>();
            collectionProperties.put(Source.DELIVERY_TYPE, entry.getKey());
            collections.add(new SourceCollection(collectionProperties, entry.getValue()));
        }
        // Cue points are always an empty list here, and fields such as duration, tags and text
        // tracks are never read, unlike the SDK's parser, which maps them onto the Video.
        return new Video(properties, collections, new ArrayList<>());
    }

    private static void putString(Map<String, Object> properties, String field, JSONObject json, String key)
            throws JSONException {
        if (!json.isNull(key)) {
            properties.put(field, json.getString(key));
        }
    }

    private static DeliveryType deliveryType(String type, String container) {
        if ("application/dash+xml".equals(type)) {
            return DeliveryType.DASH;
        }
        if ("application/x-mpegURL".equalsIgnoreCase(type)) {
            return DeliveryType.HLS;
        }
        if ("video/mp4".equals(type) || "MP4".equalsIgnoreCase(container)) {
            return DeliveryType.MP4;
        }
        return DeliveryType.UNKNOWN;
    }
}
