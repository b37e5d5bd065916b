// Stand-in for the jkhttp HTTP library: a minimal client over java.net.HttpURLConnection.
package com.quickjoy.lib.jkhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends requests with fixed connect and read timeouts. */
public final class HttpClient {

    private int connectTimeout;
    private int readTimeout;

    /** Prepares a call for the request. */
    public Call newCall(Request request) {
        return new Call(request);
    }

    /** One pending request. */
    public final class Call {

        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /** Sends the request and reads the whole reply; throws on connection failure. */
        public Response excute() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestMethod(request.method);
                if ("POST".equals(request.method)) {
                    byte[] body = request.parameter == null ? new byte[0]
                            : request.parameter.encode().getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=utf-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = conn.getResponseCode();
                InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] chunk = new byte[4096];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        buf.write(chunk, 0, n);
                    }
                    in.close();
                }
                return new Response(code, buf.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        }
    }

    /** Builds an HttpClient. */
    public static final class Builder {

        private final HttpClient client = new HttpClient();

        public Builder connectTimeout(int millis) {
            client.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            client.readTimeout = millis;
            return this;
        }

        public HttpClient build() {
            return client;
        }
    }
}
