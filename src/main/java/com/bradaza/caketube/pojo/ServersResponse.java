package com.bradaza.caketube.pojo;

import java.util.List;

public class ServersResponse {
    private List<ServerItem> countries;
}
