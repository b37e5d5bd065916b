// Stand-in for the jkhttp HTTP library: a fully read HTTP response.
package com.quickjoy.lib.jkhttp;

import org.json.JSONArray;
import org.json.JSONException;

/** Status code and body text of a completed request. */
public final class Response {

    private final int code;
    private final String body;

    Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /** True for HTTP 2xx. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** The body as UTF-8 text (the error body for non-2xx, "" if none). */
    public String asString() {
        return body;
    }

    /** The body parsed as a JSON array. */
    public JSONArray asJsonArray() throws JSONException {
        return new JSONArray(body);
    }
}
