/*
 * Wraps one HTTP answer for the parsers. It merges the transport result and the JSON "code" into
 * the single status number every parser switches on.
 */
package com.caldelor.read.market.model;

import org.json.JSONObject;

/**
 * A server answer as the parsers see it. The status is the JSON body's top-level "code"
 * (0 where absent) when HTTP said 200; any other HTTP status or a failed request gives 304.
 */
public class Response {
    public static final int FAILED = 304;

    private final int statusCode;
    private final String body;

    public Response(int httpStatus, String body) {
        // The body is never null, so getResponseAsString and toString need no null check.
        this.body = body == null ? "" : body;
        // Examples: 200 with {"code":-1} gives -1; 200 with a non-JSON body gives 0; 500 gives
        // 304. A 200 body whose code is 304 looks the same as a failure.
        this.statusCode = httpStatus == 200 ? codeOf(this.body) : FAILED;
    }

    private static int codeOf(String body) {
        try {
            // optInt also accepts a numeric string such as "5". A parse error counts as 0, the
            // same as a missing code.
            return new JSONObject(body).optInt("code", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseAsString() {
        return body;
    }

    @Override
    public String toString() {
        return body;
    }
}
