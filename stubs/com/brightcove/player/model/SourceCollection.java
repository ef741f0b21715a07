// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.model;

import java.util.Map;
import java.util.Set;

public class SourceCollection {
    private final Map<String, Object> properties;
    private final Set<Source> sources;

    public SourceCollection(Map<String, Object> properties, Set<Source> sources) {
        this.properties = properties;
        this.sources = sources;
    }

    public Set<Source> getSources() {
        return sources;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /** The "deliveryType" property, else the first source's type, else UNKNOWN. */
    public DeliveryType getDeliveryType() {
        Object type = properties.get(Source.DELIVERY_TYPE);
        if (type instanceof DeliveryType) {
            return (DeliveryType) type;
        }
        return sources.isEmpty() ? DeliveryType.UNKNOWN : sources.iterator().next().getDeliveryType();
    }
}
