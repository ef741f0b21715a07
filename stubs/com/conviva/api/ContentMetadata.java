// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.api;

import java.util.Map;

public class ContentMetadata {
    public String assetName;
    public String viewerId;
    public String streamUrl;
    public Map<String, String> custom;
}
