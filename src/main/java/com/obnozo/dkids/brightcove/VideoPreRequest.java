/*
 * Holds a pre-request from the videoRequest prop: its id, whether to track it, and the raw JS
 * metadata map.
 */
package com.obnozo.dkids.brightcove;

import com.facebook.react.bridge.ReadableMap;

public class VideoPreRequest {
  public String requestId;
  public boolean shouldTrack;
  ReadableMap metadata;

  VideoPreRequest(String requestId, boolean shouldTrack, ReadableMap metadata) {
    this.requestId = requestId;
    this.shouldTrack = shouldTrack;
    this.metadata = metadata;
  }
}
