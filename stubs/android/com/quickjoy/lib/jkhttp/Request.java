// Stand-in for the jkhttp HTTP library: a request (URL, method, optional form parameters).
package com.quickjoy.lib.jkhttp;

/** An HTTP request to send through HttpClient. */
public final class Request {

    String url;
    String method = "GET";
    Parameter parameter;

    /** Builds a Request; GET unless post() is called. */
    public static final class Builder {

        private final Request request = new Request();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder parameter(Parameter parameter) {
            request.parameter = parameter;
            return this;
        }

        public Builder get() {
            request.method = "GET";
            return this;
        }

        public Builder post() {
            request.method = "POST";
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
