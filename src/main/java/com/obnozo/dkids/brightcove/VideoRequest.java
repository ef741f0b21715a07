/*
 * Describes one video to load, built in one of four forms: URL with poster, reference id with
 * account, policy key and optional JWT, playback JSON, or offline token with account and policy
 * key. Fields outside the chosen form stay null. requestId and metadata are set afterwards by the
 * prop setter.
 */
package com.obnozo.dkids.brightcove;

import java.util.Map;

public class VideoRequest {
  public String poster;
  public String accountId;
  public String policyKey;
  public String source;
  public String referenceId;
  public String jwtAuth;
  public String requestId;
  /**
   * Null unless the JS source map has a metadata key.
   */
  Map<String, Object> metadata = null;
  public String playbackJson;
  public String offlineToken;

  VideoRequest() {

  }

  VideoRequest(String source, String poster) {
    this.source = source;
    this.poster = poster;
  }

  VideoRequest(String referenceId, String accountId, String policyKey, String jwtAuth) {
    this.referenceId = referenceId;
    this.accountId = accountId;
    this.policyKey = policyKey;
    this.jwtAuth = jwtAuth;
  }

  public void setMetadata(Map<String, Object> metadata) {
    this.metadata = metadata;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  static VideoRequest createPlaybackApiRequest(String playbackJson) {
    VideoRequest request = new VideoRequest();
    request.playbackJson = playbackJson;
    return request;
  }

  static VideoRequest createOfflineRequest(String offlineToken, String accountId, String policyKey) {
    VideoRequest request = new VideoRequest();
    request.offlineToken = offlineToken;
    request.accountId = accountId;
    request.policyKey = policyKey;
    return request;
  }
}
