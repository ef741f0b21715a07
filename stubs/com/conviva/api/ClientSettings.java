// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.api;

public class ClientSettings {
    public String gatewayUrl;

    public ClientSettings(String customerKey) throws ConvivaException {
        if (customerKey == null || customerKey.isEmpty()) {
            throw new ConvivaException("customerKey must not be empty");
        }
    }
}
