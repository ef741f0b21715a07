// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Video {

    public static class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String STILL_IMAGE_URI = "stillImageUri";
        public static final String OFFLINE_PLAYBACK_ALLOWED = "offlinePlaybackAllowed";
        public static final String LICENSE_EXPIRY_DATE = "licenseExpiryDate";
    }

    private final Map<String, Object> properties;
    private final Map<DeliveryType, SourceCollection> sourceCollections = new EnumMap<>(DeliveryType.class);

    public Video(Map<String, Object> properties, Set<SourceCollection> sourceCollections, List<?> cuePoints) {
        this.properties = properties;
        for (SourceCollection collection : sourceCollections) {
            this.sourceCollections.put(collection.getDeliveryType(), collection);
        }
    }

    /** One source; DASH for .mpd, HLS for .m3u8 (query ignored), otherwise MP4. */
    public static Video createVideo(String url) {
        String path = url.toLowerCase(Locale.US).split("[?#]")[0];
        DeliveryType type = path.endsWith(".mpd") ? DeliveryType.DASH
                : path.endsWith(".m3u8") ? DeliveryType.HLS : DeliveryType.MP4;
        Map<String, Object> collectionProperties = new HashMap<>();
        collectionProperties.put(Source.DELIVERY_TYPE, type);
        SourceCollection collection = new SourceCollection(collectionProperties,
                Collections.singleton(new Source(url, type)));
        return new Video(new HashMap<String, Object>(), Collections.singleton(collection), new ArrayList<>());
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public String getId() {
        return getStringProperty(Fields.ID);
    }

    public String getName() {
        return getStringProperty(Fields.NAME);
    }

    public boolean isOfflinePlaybackAllowed() {
        return Boolean.TRUE.equals(properties.get(Fields.OFFLINE_PLAYBACK_ALLOWED));
    }

    public Date getLicenseExpiryDate() {
        return (Date) properties.get(Fields.LICENSE_EXPIRY_DATE);
    }

    public URI getStillImageUri() {
        return (URI) properties.get(Fields.STILL_IMAGE_URI);
    }

    /** Same id when both have one, otherwise identity. */
    @Override
    public boolean equals(Object other) {
        String id = getId();
        return this == other || id != null && other instanceof Video && id.equals(((Video) other).getId());
    }

    @Override
    public int hashCode() {
        String id = getId();
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
