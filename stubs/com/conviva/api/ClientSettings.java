// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.api;

public class ClientSettings {
    /**
     * The customer key is dropped in this stub; Conviva's ClientSettings keeps it.
     */
    public ClientSettings(String customerKey) throws ConvivaException {
    }
}
