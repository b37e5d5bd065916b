/*
 * Parses the whole reply once in the constructor and answers every later query from that parsed
 * object. data only has meaning when isOk is true. The error id and message fall back to empty
 * strings.
 */
package com.quicksdk.net;

import com.quickjoy.lib.jkhttp.Response;

import org.json.JSONObject;

/**
 * 服务端应答：{"status":true,"data":{...}} 或 {"status":false,"error":{"id":"...","message":"..."}}
 *
 * @param <T> data 的类型
 */
public class ApiResult<T> {

    private final JSONObject body;

    private final boolean ok;

    /**
     * @param response 服务端应答
     * @throws Exception 应答不是带布尔 status 的 JSON 对象
     */
    public ApiResult(Response response) throws Exception {
        this.body = new JSONObject(response.asString());
        // getBoolean throws unless status is a boolean or the text true or false, so a malformed
        // reply fails construction instead of reading as a failure.
        this.ok = body.getBoolean("status");
    }

    public boolean isOk() {
        return ok;
    }

    @SuppressWarnings("unchecked")
    public T getData() {
        // An unchecked cast: opt returns null when data is absent, and a wrong type only fails
        // where the caller uses it as T.
        return (T) body.opt("data");
    }

    public String getErrorId() {
        return getError("id");
    }

    public String getErrorMessage() {
        return getError("message");
    }

    private String getError(String name) {
        JSONObject error = body.optJSONObject("error");
        // A missing error object and a missing key both give "".
        return error == null ? "" : error.optString(name);
    }
}
