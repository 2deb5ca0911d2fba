package com.lorratec.streamzz;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the panel's channel list. The result is the body text.
 */
public class ChannelListRequest extends StringRequest {
    /**
     * StringRequest with no method argument sends a GET. The listener gets the whole body as one
     * string.
     */
    public ChannelListRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
