/*
 * Chooses the playback source for a video, preferring a DASH source with an https URL over other
 * DASH sources. When the video has no DASH sources, selection is left to
 * DefaultSourceSelectionController. A null video throws IllegalArgumentException, and a video with
 * no source collections throws NoSourceFoundException.
 */
package com.obnozo.dkids.brightcove;

import android.webkit.URLUtil;

import com.brightcove.player.controller.DefaultSourceSelectionController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;
import java.util.Set;

public class ReactBrightcovePlayerSourceSelector extends DefaultSourceSelectionController {

  public ReactBrightcovePlayerSourceSelector(EventEmitter eventEmitter) {
    super(eventEmitter);
  }

  @Override
  public Source selectSource(Video video) throws NoSourceFoundException {
    if (video == null) {
      throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
    }

    // If there are no source collections available, we throw NoSourceFoundException.
    Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
    if (sourceCollections == null || sourceCollections.size() == 0) {
      throw new NoSourceFoundException();
    }
    // Prefer a DASH source with an https url, falling back to any DASH source.
    Source selectedSource = null;
    if (sourceCollections.containsKey(DeliveryType.DASH)) {
      Set<Source> sources = sourceCollections.get(DeliveryType.DASH).getSources();
      if (sources != null && sources.size() > 0) {
        // The first candidate is always taken, and a later candidate replaces it only if its URL
        // is https. With sources [http A, https B, http C] the result is B; with [http A, http C]
        // it is A. The outcome follows the Set's iteration order.
        for (Source candidate : sources) {
          if (selectedSource != null && !URLUtil.isHttpsUrl(candidate.getUrl())) {
            continue;
          }
          selectedSource = candidate;
        }
      }
    }
    if (selectedSource == null) {
      selectedSource = super.selectSource(video);
    }
    return selectedSource;
  }
}
