// Stand-in for the jkhttp HTTP library: form parameters for a POST body.
package com.quickjoy.lib.jkhttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Ordered key/value pairs sent as an application/x-www-form-urlencoded body. */
public final class Parameter {

    private final List<String[]> pairs;

    private Parameter(List<String[]> pairs) {
        this.pairs = pairs;
    }

    /** Encodes the pairs as key=value&... in UTF-8; null values become empty. */
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** Collects parameters in insertion order. */
    public static final class Builder {

        private final List<String[]> pairs = new ArrayList<String[]>();

        public Builder addParameter(String key, String value) {
            pairs.add(new String[]{key, value});
            return this;
        }

        public Parameter build() {
            return new Parameter(new ArrayList<String[]>(pairs));
        }
    }
}
