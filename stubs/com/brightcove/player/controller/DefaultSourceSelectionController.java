// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.controller;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

/** Picks the first source of the first non-empty collection in the order DASH, HLS, MP4, UNKNOWN. */
public class DefaultSourceSelectionController {
    private static final DeliveryType[] PREFERENCE = {
            DeliveryType.DASH, DeliveryType.HLS, DeliveryType.MP4, DeliveryType.UNKNOWN};

    public DefaultSourceSelectionController(EventEmitter eventEmitter) {
    }

    public Source selectSource(Video video) throws NoSourceFoundException {
        for (DeliveryType type : PREFERENCE) {
            SourceCollection collection = video.getSourceCollections().get(type);
            if (collection != null && !collection.getSources().isEmpty()) {
                return collection.getSources().iterator().next();
            }
        }
        throw new NoSourceFoundException();
    }
}
