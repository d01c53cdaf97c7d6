/*
 * The countries answer: a list of server entries, as parsed.
 */
package com.bradaza.caketube.pojo;

import java.util.List;

public class ServersResponse {
    private List<ServerItem> countries;

    public List<ServerItem> getCountries() {
        return countries;
    }
}
