// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Source {
    public static final String URL = "url";
    public static final String DELIVERY_TYPE = "deliveryType";

    private final Map<String, Object> properties;

    public Source(String url, DeliveryType deliveryType) {
        properties = new HashMap<>();
        properties.put(URL, url);
        properties.put(DELIVERY_TYPE, deliveryType);
    }

    public String getUrl() {
        Object url = properties.get(URL);
        return url == null ? null : url.toString();
    }

    public DeliveryType getDeliveryType() {
        Object type = properties.get(DELIVERY_TYPE);
        return type instanceof DeliveryType ? (DeliveryType) type : DeliveryType.UNKNOWN;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
