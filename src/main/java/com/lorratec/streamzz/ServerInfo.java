package com.lorratec.streamzz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "server_info" part of the panel's answer: where the streams are served.
 */
public class ServerInfo {
    private String url, port;

    /**
     * A missing key throws JSONException, so the object is never left half filled.
     */
    public ServerInfo(JSONObject json) throws JSONException {
        url = json.getString("url");
        port = json.getString("port");
    }

    public String getUrl() {
        return url;
    }

    public String getPort() {
        return port;
    }
}
