/*
 * Builds and sends the SDK's server calls: init, version and login checks, role updates, orders,
 * event messages and realname queries. Most calls put their fields in a map, turn it into
 * json_data with SignUtils.buildJsonData, sign product_code (and usually json_data) with
 * SignUtils.getSign, and post sign, product_code and json_data through postWithFailover.
 * postWithFailover walks serverUrls starting at serverIndex; both fields are state shared by every
 * call on one instance, and the list is filled on first use by refreshServers. Gateway calls
 * instead add common fields to the caller's map, sign it with AppUtils.getSign and send a GET to
 * the dataPut config base. Most methods wrap the Response in an ApiResult, which parses the reply.
 */
package com.quicksdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.game.apkverify.Check;
import com.quickjoy.lib.jkhttp.HttpClient;
import com.quickjoy.lib.jkhttp.Parameter;
import com.quickjoy.lib.jkhttp.Request;
import com.quickjoy.lib.jkhttp.Response;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.LevelNode;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.AppUtils;
import com.quicksdk.utility.DeviceInfo;
import com.quicksdk.utility.EncodeUtils;
import com.quicksdk.utility.SignUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps its own server list, failover position and HTTP client, so callers that want
 * failover to remember the last working server must reuse one instance.
 */
public final class ApiClient {

    /**
     * Index of the server whose last reply parsed as a result. The next postWithFailover call
     * starts there. It begins at 0, the head of the list, and refreshServers sets it back to 0.
     */
    private int serverIndex = 0;
    /**
     * Ordered base URLs; each request path such as "/v2/users/checkLogin" is appended to one of
     * them. Empty until refreshServers runs, which postWithFailover triggers on its first call.
     */
    private List<String> serverUrls = new ArrayList<String>();

    /**
     * Shared by every request this instance makes, both the failover posts and the direct gateway,
     * config and message calls.
     */
    protected HttpClient httpClient = null;

    public ApiClient() {
        // Connect and read timeouts are both 5000 ms, so each unreachable server in
        // postWithFailover can hold a call for about five seconds before the loop moves on; three
        // dead servers cost about fifteen seconds.
        this.httpClient = new HttpClient.Builder().connectTimeout(5000)
                .readTimeout(5000).build();
    }

    /**
     * Rebuilds serverUrls from scratch. It starts with the configured servers, then puts the list
     * fetched from the server-IP config URL in front of them. If the fetch or the parse fails, the
     * configured servers stay as they are. The next postWithFailover call starts at the rebuilt
     * list's first server.
     */
    public final void refreshServers() {
        // Clearing the list and zeroing the index together keeps serverIndex inside the rebuilt
        // list; a stale index could point past its end.
        serverUrls.clear();
        serverIndex = 0;
        serverUrls.addAll(AppConfig.getInstance().getAPIServers());

        String url = AppConfig.getInstance().getServerIPConfigURL();
        // A missing base, or one not starting with "http" (which also admits "https"), skips the
        // remote fetch and leaves only the configured servers.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }

        // The remote list URL is base + "/" + productCode + "-" + channelType + ".html"; with
        // product "p1" and channel 3 that gives base/p1-3.html.
        url = url + "/" + AppConfig.getInstance().getProductCode();
        url = url + "-" + AppConfig.getInstance().getChannelType();
        url = url + ".html";

        try {
            Request request = new Request.Builder().url(url).get().build();
            Response response = this.httpClient.newCall(request).excute();
            // The reply must be a JSON array of server strings; anything else throws and is
            // handled by the catch below.
            JSONArray jsonArray = response.asJsonArray();
            // servers from the remote list go in front of the configured ones
            for (int index = jsonArray.length() - 1; index >= 0; index--) {
                String apiServer = jsonArray.getString(index);
                serverUrls.add(0, apiServer);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so refreshServers never throws; if reading an
            // entry fails partway, the entries already inserted stay in front of the configured
            // ones.
            ExUtils.printThrowableInfo(e);
        }
    }

    /**
     * Posts to each server in turn until one returns a successful status whose body ApiResult can
     * parse. It returns that Response, or throws once every server has failed. Only the first
     * three entries of params are sent, as form parameters in the given order.
     */
    private Response postWithFailover(String url, RequestParam[] params)
            throws Exception {

        Response response = null;
        boolean result = false;
        Exception exception = null;
        // Lazy fill: the first post of an instance loads the list; later posts reuse it until
        // refreshServers is called again.
        if (serverUrls.size() == 0) {
            refreshServers();
        }
        // try each server once, from the last one that worked (the first after a refresh)
        for (int index = this.serverIndex; index == this.serverIndex
                || index % serverUrls.size() != this.serverIndex; index++) {
            // The modulo wraps past the end of the list, so each server is tried exactly once per
            // call.
            String server = serverUrls.get(index % serverUrls.size());
            String requestUrl = server + url;
            try {
                Parameter.Builder paramBuilder = new Parameter.Builder();
                // A params array shorter than three throws inside the try, which is recorded like
                // a network failure, so every server is tried and the call ends with that
                // exception.
                int requestParamsLength = 3;
                for (int i = 0; i < requestParamsLength; i++) {
                    paramBuilder.addParameter(params[i].key,
                            params[i].value);
                }
                Parameter parameter = paramBuilder.build();

                Request request = new Request.Builder().url(requestUrl)
                        .parameter(parameter).post().build();
                response = this.httpClient.newCall(request).excute();
                // A non-success status records no exception and leaves result false, so the loop
                // moves on to the next server.
                if (response.isSuccessful()) {
                    try {
                        // only counts as success if the body parses as a result
                        new ApiResult<JSONObject>(response);
                        result = true;
                    } catch (Exception exx) {
                    }
                }
            } catch (Exception ex) {
                // Only the most recent failure is kept; earlier servers' exceptions are dropped.
                exception = ex;
            }

            if (result) {
                // The index is stored modulo the list's size, so the next call starts at this same
                // server and its loop ends after one pass over the list.
                this.serverIndex = index % serverUrls.size();
                break;
            }
        }

        if (!result) {
            // The cause is the last exception caught. It is null when every server answered but
            // none gave a parsable success, for example all returning an error status.
            throw new Exception(exception);
        }
        // This is the response from the server that passed the parse check, and the caller parses
        // it again into its own ApiResult.
        return response;
    }

    /**
     * Adds the common gateway fields to the caller's map (the map is changed in place), signs it,
     * and sends it as a GET query. isGateway picks /api/gateway; otherwise /api/getData. No
     * failover: the base always comes from the dataPut config value.
     */
    private Response requestWithParams(Context context, String action,
                                       HashMap<String, String> params, boolean isGateway)
            throws Exception {
        // Any caller entries with the same keys as the fields added here are overwritten.
        params.put("productCode", AppConfig.getInstance().getProductCode());

        DeviceInfo.getInstance(context);
        String deviceID = "1";
        String gameVersion = "1";

        params.put("action", action);
        params.put("channelCode", AppConfig.getInstance().getChannelType() + "");
        // time is the current epoch milliseconds as a decimal string, so each call produces a
        // different sign.
        params.put("time", System.currentTimeMillis() + "");
        params.put("sdkVersion", AppConfig.getInstance().getSdkVersion());
        params.put("channelVersion",
                AppConfig.getInstance().getChannelSdkVersion());
        params.put("gameVersion", gameVersion);
        params.put("deviceId", deviceID);

        // The sign is computed over every field already in the map, and "sign" is added only
        // afterwards. A field put after this line would travel unsigned, and computing it after
        // adding "sign" would make it cover itself.
        String sign = AppUtils.getSign(params);
        params.put("sign", sign);

        if (isGateway) {
            String url = AppConfig.getInstance().getConfigValue("dataPut")
                    + "/api/gateway";
            // AppUtils.buildUrl puts every map entry, including sign, into the query string.
            url = AppUtils.buildUrl(url, params);
            Request request = new Request.Builder().url(url).get().build();

            return this.httpClient.newCall(request).excute();
        }
        String url = AppConfig.getInstance().getConfigValue("dataPut")
                + "/api/getData";
        url = AppUtils.buildUrl(url, params);

        Request request = new Request.Builder().url(url).get().build();
        return this.httpClient.newCall(request).excute();
    }

    /**
     * Sends init data: the device fields here are literal values, apart from gameName, which is
     * the app's name. Unlike several other calls, the sign covers both product_code and json_data.
     */
    private ApiResult<JSONObject> postInit(Context context) throws Exception {

        HashMap jsonData = new HashMap();
        jsonData.put("os_language", 1);
        jsonData.put("ismobiledevice", 1);
        jsonData.put("imei", 1);
        jsonData.put("imsi", 1);
        jsonData.put("wifimac", 1);
        jsonData.put("country_code", 1);
        jsonData.put("bluetooth_mac", "");
        jsonData.put("gameName",
                AppUtils.getAppName(context));
        jsonData.put("push_token", "");
        jsonData.put("is_jailbroken", 1);
        // buildJsonData receives the context as well as the map, so the json_data string is built
        // by SignUtils and not by this class.
        String jsonDataString = SignUtils.buildJsonData(context, jsonData);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        parameters.put("json_data", jsonDataString);
        String sign = SignUtils.getSign(parameters);

        String url = "/v1/api/init";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonDataString)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Sends an empty field map as json_data. The sign covers product_code only, unlike checkLogin,
     * whose sign also covers json_data.
     */
    public final ApiResult<JSONObject> checkVersion(Context context) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        HashMap map = new HashMap();
        String jsonData = SignUtils.buildJsonData(context, map);

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        String sign = SignUtils.getSign(parameters);

        String url = "/v2/users/checkVersion";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    public final ApiResult<JSONObject> checkLogin(Context context, String uid,
                                                  String userName, String token)
            throws Exception {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("token", token);
        params.put("oaid", AppConfig.getInstance().getOaidwithSDK(context));
        params.put("androidid",
                AppConfig.getInstance().getAndroidIDwithSDK(context));
        String checkTime = String.valueOf(System.currentTimeMillis());
        // check_time keeps the bare timestamp. The local checkTime is then prefixed with uid
        // below, so the value passed to Check differs from the one sent: uid "42" and time "1000"
        // give "421000".
        params.put("check_time", checkTime);
        File libSO = new File(context.getApplicationInfo().nativeLibraryDir + File.separator + "libqkcheck.so");
        if (libSO.exists()) {
            try {
                checkTime = uid + checkTime;
                String apkCharacteristic = Check.getAPKCharacteristic(context, checkTime);
                // left-pad the characteristic with zeros to 32 characters
                String zero = "";
                // Left-pads to 32 characters: a 30-character result gets two zeros. A result of 32
                // characters or more gets a zero or negative count, so it is kept unchanged.
                int zeroCount = 32 - apkCharacteristic.length();
                for (int i = 0; i < zeroCount; i++) {
                    zero = zero + "0";
                }

                apkCharacteristic = zero + apkCharacteristic;
                params.put("certificates", apkCharacteristic);
                // The four entries are used in order as subject, issuer, MD5 and SHA-1; the array
                // must have at least four elements.
                String[] signInfo = Check.getSignInfo(context);
                params.put("signSubject", signInfo[0]);
                params.put("signIssuer", signInfo[1]);
                params.put("signMd5", signInfo[2]);
                params.put("sign_sha1", signInfo[3]);
            } catch (Exception e) {
                Log.e("BaseLib", e.toString());
            }
        } else {
            // Without the library, certificates is the four-letter string "null", not a JSON null,
            // and the signing fields are empty strings.
            params.put("certificates", "null");
            params.put("signSubject", "");
            params.put("signIssuer", "");
            params.put("signMd5", "");
            params.put("sign_sha1", "");
        }

        String jsonData = SignUtils.buildJsonData(context, params);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        parameters.put("json_data", jsonData);

        String sign = SignUtils.getSign(parameters);

        String url = "/v2/users/checkLogin";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Role update with snake_case keys, posted to /v1/users/updateGameRoleInfo. updateRoleInfo
     * posts to the same path with camelCase keys when stopDataCount is "1".
     */
    @Deprecated
    public final ApiResult<JSONObject> updateGameRoleInfoLegacy(Context context,
                                                                String uid, String userName, String token,
                                                                GameRoleInfo roleInfo) throws Exception {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("token", token);
        params.put("server_id", roleInfo.getServerID());
        params.put("server_name", roleInfo.getServerName());
        params.put("game_role_name", roleInfo.getGameRoleName());
        params.put("game_role_id", roleInfo.getGameRoleID());
        params.put("game_role_balance", roleInfo.getGameBalance());
        params.put("vip_level", roleInfo.getVipLevel());
        params.put("game_role_level", roleInfo.getGameRoleLevel());
        params.put("party_name", roleInfo.getPartyName());

        String jsonData = SignUtils.buildJsonData(context, params);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        parameters.put("json_data", jsonData);

        String sign = SignUtils.getSign(parameters);

        String url = "/v1/users/updateGameRoleInfo";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Creates a payment order. The role is sent as one encoded JSON string, channelParams goes in
     * as pay_params, and the sign covers product_code and json_data.
     */
    public final ApiResult<JSONObject> submitOrderPay(Context context, String uid,
                                                      String userName, String token, OrderInfo orderInfo,
                                                      GameRoleInfo gameRoleInfo, String channelParams)
            throws Exception {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("token", token);
        params.put("goods_id", orderInfo.getGoodsID());
        params.put("goods_name", orderInfo.getGoodsName());
        params.put("goods_desc", orderInfo.getGoodsDesc());
        params.put("cp_order_id", orderInfo.getCpOrderID());
        params.put("price", orderInfo.getPrice());
        params.put("count", orderInfo.getCount());
        // A non-empty trade_percent multiplies the amount, so amount 6 with trade_percent "10"
        // sends 60. A value that is not an integer makes Integer.valueOf throw, and the order is
        // not sent.
        if (!AppConfig.getInstance().getConfigValue("trade_percent").isEmpty()) {
            params.put("amount", orderInfo.getAmount() * Integer.valueOf(AppConfig.getInstance().getConfigValue("trade_percent")));
        } else {
            params.put("amount", orderInfo.getAmount());
        }
        params.put("callback_url", orderInfo.getCallbackUrl());
        params.put("extras_params", orderInfo.getExtrasParams());
        params.put("external_params", orderInfo.getExternalParams());

        JSONObject gameRoleJSON = new JSONObject();
        gameRoleJSON.put("server_id", gameRoleInfo.getServerID());
        gameRoleJSON.put("server_name", gameRoleInfo.getServerName());
        gameRoleJSON.put("game_role_name", gameRoleInfo.getGameRoleName());
        gameRoleJSON.put("game_role_id", gameRoleInfo.getGameRoleID());
        gameRoleJSON.put("game_role_balance", gameRoleInfo.getGameBalance());
        gameRoleJSON.put("vip_level", gameRoleInfo.getVipLevel());
        gameRoleJSON.put("game_role_level", gameRoleInfo.getGameRoleLevel());
        gameRoleJSON.put("party_name", gameRoleInfo.getPartyName());
        // The role JSON is turned into bytes with the platform default charset and then encoded
        // with EncodeUtils before it is placed in the map.
        params.put("game_role_info",
                EncodeUtils.encode(gameRoleJSON.toString().getBytes()));

        params.put("pay_params", channelParams);

        String jsonData = SignUtils.buildJsonData(context, params);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        parameters.put("json_data", jsonData);

        String sign = SignUtils.getSign(parameters);

        String url = "/v1/order/orderpay";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        // Logs the full reply body at debug level before it is parsed into the result.
        Log.d("ApiDebug", response.asString());
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Forwards the given order and account fields unchanged inside json_data; the sign covers
     * product_code and json_data.
     */
    public final ApiResult<JSONObject> ysdkPays(Context context, String orderID,
                                                String openid, String openkey, String pf, String pfkey,
                                                String zoneid, String usertype) throws Exception {
        HashMap parameters = new HashMap();
        parameters.put("order_id", orderID);
        parameters.put("openid", openid);
        parameters.put("openkey", openkey);
        parameters.put("pf", pf);
        parameters.put("pfkey", pfkey);
        parameters.put("zoneid", zoneid);
        parameters.put("usertype", usertype);

        String requestParamsJson = SignUtils.buildJsonData(context, parameters);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap requestParams = new HashMap();
        requestParams.put("product_code", productCode);
        requestParams.put("json_data", requestParamsJson);
        String sign = SignUtils.getSign(requestParams);

        String url = "/v2/order/ysdkPays";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", requestParamsJson)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Same request shape as ysdkPays, with pay_token, appid and ts added instead of order_id.
     */
    public final ApiResult<JSONObject> ysdkCoins(Context context, String openid,
                                                 String openkey, String pay_token, String appid, String ts,
                                                 String pf, String pfkey, String zoneid, String usertype)
            throws Exception {
        HashMap parameters = new HashMap();
        parameters.put("openid", openid);
        parameters.put("openkey", openkey);
        parameters.put("pay_token", pay_token);
        parameters.put("appid", appid);
        parameters.put("ts", ts);
        parameters.put("pf", pf);
        parameters.put("pfkey", pfkey);
        parameters.put("zoneid", zoneid);
        parameters.put("usertype", usertype);

        String requestParamsJson = SignUtils.buildJsonData(context, parameters);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap requestParams = new HashMap();
        requestParams.put("product_code", productCode);
        requestParams.put("json_data", requestParamsJson);
        String sign = SignUtils.getSign(requestParams);

        String url = "/v2/order/ysdkCoins";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", requestParamsJson)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Reports role details with camelCase keys. The config value stopDataCount selects the route:
     * exactly "1" uses the signed failover post, and any other value uses the gateway GET with
     * action "role".
     */
    public final ApiResult<JSONObject> updateRoleInfo(Context context, String uid,
                                                      String userName, GameRoleInfo roleInfo) throws Exception {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("username", userName);
        params.put("serverID", roleInfo.getServerID());
        params.put("serverName", roleInfo.getServerName());
        params.put("gameRoleName", roleInfo.getGameRoleName());
        params.put("gameRoleID", roleInfo.getGameRoleID());
        params.put("gameRoleBalance", roleInfo.getGameBalance());
        params.put("vipLevel", roleInfo.getVipLevel());
        params.put("gameRoleLevel", roleInfo.getGameRoleLevel());
        params.put("partyName", roleInfo.getPartyName());
        params.put("partyId", roleInfo.getPartyId());
        params.put("roleCreateTime", roleInfo.getRoleCreateTime());
        params.put("gameRoleGender", roleInfo.getGameRoleGender());
        params.put("gameRolePower", roleInfo.getGameRolePower());
        params.put("partyRoleId", roleInfo.getPartyRoleId());
        params.put("partyRoleName", roleInfo.getPartyRoleName());
        params.put("professionId", roleInfo.getProfessionId());
        params.put("profession", roleInfo.getProfession());
        // equals is called on the config value, so it must not be null; only the exact string "1"
        // takes this branch.
        if (AppConfig.getInstance().getConfigValue("stopDataCount").equals("1")) {
            // Shallow copy of params, so whatever buildJsonData does to its map leaves params
            // untouched.
            HashMap paramsClone = new HashMap();
            for (String key : (Set<String>) params.keySet()) {
                paramsClone.put(key, params.get(key));
            }
            String jsonData = SignUtils.buildJsonData(context, paramsClone);

            String productCode = AppConfig.getInstance().getProductCode();

            HashMap parameters = new HashMap();
            parameters.put("product_code", productCode);
            parameters.put("json_data", jsonData);

            String sign = SignUtils.getSign(parameters);

            String url = "/v1/users/updateGameRoleInfo";
            Response response = postWithFailover(url,
                    new RequestParam[]{
                            new RequestParam("sign", sign),
                            new RequestParam("product_code", productCode),
                            new RequestParam("json_data", jsonData)});
            return new ApiResult<JSONObject>(response);
        }
        // requestWithParams adds the gateway fields to this params map and signs it with
        // AppUtils.getSign, not SignUtils.
        Response response = requestWithParams(context, "role", params, true);
        return new ApiResult<JSONObject>(response);
    }


    /**
     * The role lookup fields travel in json_data, but the sign covers product_code only.
     */
    public final ApiResult<JSONObject> getRoleData(Context context, String uid,
                                                   String gameRoleID) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        HashMap map = new HashMap();
        map.put("uid", uid);
        map.put("game_role_id", gameRoleID);
        String jsonData = SignUtils.buildJsonData(context, map);

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        String sign = SignUtils.getSign(parameters);

        String url = "/v2/users/getRoleData";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * apiName becomes the gateway action. It must not be null, since equals is called on it.
     * "checkRealnamePay" alone is sent to /api/getData; every other name goes to /api/gateway.
     */
    public final ApiResult<JSONObject> requestRealnameAction(Context context,
                                                             UserInfo userInfo, String apiName) throws Exception {
        HashMap params = new HashMap();
        params.put("uid", userInfo.getUID());
        params.put("realStatus", userInfo.getRealName());
        // The age is concatenated with an empty string, so it travels as its decimal text.
        params.put("age", userInfo.getAge() + "");
        if (apiName.equals("checkRealnamePay")) {
            Response response = requestWithParams(context, "checkRealnamePay", params, false);
            return new ApiResult<JSONObject>(response);
        }
        Response response = requestWithParams(context, apiName, params, true);
        return new ApiResult<JSONObject>(response);
    }

    /**
     * The caller's param map is changed in place: the common fields and the sign are added to it.
     */
    public final ApiResult<JSONObject> requestGateway(Context context, HashMap<String, String> param, String action)
            throws Exception {
        Response response = requestWithParams(context, action, param, true);
        return new ApiResult<JSONObject>(response);
    }


    /**
     * Sends one event code as a POST with no body. All data is in the query string on the dataPut
     * base, and no failover is used.
     */
    public final ApiResult<JSONObject> postEventMessage(String event) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        // The one-argument URLEncoder.encode uses the platform default charset; eventParams is
        // always sent empty and device_id is always "1".
        String url = AppConfig.getInstance().getConfigValue("dataPut") + "/msg/p?product_code=" + productCode
                + "&device_id=" + "1" + "&channel_code="
                + AppConfig.getInstance().getChannelType() + "&eventCode=" + URLEncoder.encode(event)
                + "&eventParams=";
        Log.d("BaseLib", "httpPostForMsg: " + url);
        Request request = new Request.Builder().url(url).post().build();
        Response response = this.httpClient.newCall(request).excute();

        return new ApiResult<JSONObject>(response);
    }

    /**
     * Posts a crash report through failover. crashMem, totalMem and cpuName are read from
     * DeviceInfo at send time, not passed in.
     */
    @Deprecated
    private ApiResult<JSONObject> postCrashReport(Context context, String uid,
                                                  String userName, String gameRoleName, String eType,
                                                  String eTrace, String eNum, String crashNode, String isCrash)
            throws Exception {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("roleName", gameRoleName);
        params.put("eType", eType);
        params.put("eTrace", eTrace);
        params.put("eNum", eNum);
        params.put("crashMem", DeviceInfo.getInstance(context).getCrashMem());
        params.put("crashNode", crashNode);
        params.put("totalMem", DeviceInfo.getInstance(context).getTotalMem());
        params.put("cpuName", DeviceInfo.getInstance(context).getCpuName());
        params.put("isCrash", isCrash);

        String jsonData = SignUtils.buildJsonData(context, params);
        String productCode = AppConfig.getInstance().getProductCode();

        HashMap signMap = new HashMap();
        signMap.put("product_code", productCode);
        signMap.put("json_data", jsonData);
        String sign = SignUtils.getSign(signMap);

        String url = "/v2/users/postCrashData";
        Response response = postWithFailover(url,
                new RequestParam[]{new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Returns the raw Response for the realname config file, without parsing it into an ApiResult.
     */
    public final Response fetchRealnameConfig() throws Exception {
        String url = AppConfig.getInstance().getConfigValue("trueNameCheck");
        // Only an exact empty string selects the built-in base; any other value, including a
        // malformed one, is used as given.
        if (url.equals("")) {
            url = "http://configcdn.example";
        }
        // The path is base/product/channel.html with a slash, unlike refreshServers'
        // product-channel form: product "p1" and channel 3 give base/p1/3.html.
        url = url + "/" + AppConfig.getInstance().getProductCode() + "/"
                + AppConfig.getInstance().getChannelType() + ".html";
        Log.d("BaseLib", "realNameConfig: " + url);
        Request request = new Request.Builder().url(url).get().build();
        return this.httpClient.newCall(request).excute();
    }

    /**
     * Sends an empty field map as json_data; the sign covers product_code only.
     */
    public final ApiResult<JSONObject> getDeviceUser(Context context) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        HashMap map = new HashMap();
        String jsonData = SignUtils.buildJsonData(context, map);

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        String sign = SignUtils.getSign(parameters);

        String url = "/v2/users/getdeviceuser";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Links a platform account to uid; the sign covers product_code only, not json_data.
     */
    public final ApiResult<JSONObject> bindPlatformUser(Context context, String uid, String platform_uid, String platform_channel) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        HashMap map = new HashMap();
        map.put("uid", uid);
        map.put("platform_uid", platform_uid);
        map.put("platform_channel", platform_channel);
        String jsonData = SignUtils.buildJsonData(context, map);

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        String sign = SignUtils.getSign(parameters);

        String url = "/v2/users/bindPlatformUser";
        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        return new ApiResult<JSONObject>(response);
    }

    /**
     * Generic signed post: url is a path such as "/v2/..." that is appended to each server in
     * turn, and map becomes json_data.
     */
    public final ApiResult<JSONObject> postSignedRequest(Context context, String url, HashMap<String, Object> map) throws Exception {
        String jsonData = SignUtils.buildJsonData(context, map);

        String productCode = AppConfig.getInstance().getProductCode();

        HashMap parameters = new HashMap();
        parameters.put("product_code", productCode);
        parameters.put("json_data", jsonData);
        String sign = SignUtils.getSign(parameters);

        Response response = postWithFailover(url,
                new RequestParam[]{
                        new RequestParam("sign", sign),
                        new RequestParam("product_code", productCode),
                        new RequestParam("json_data", jsonData)});
        // Reads the body once for the debug log before ApiResult parses the same response.
        Log.d("ApiDebug", response.asString());
        return new ApiResult<JSONObject>(response);
    }


    /**
     * Builds the same signed gateway URL as requestWithParams' gateway branch but returns it
     * instead of sending it. paramMap is changed in place and ends up holding the sign.
     */
    private static String signGatewayUrl(Context context, String action,
                                         HashMap<String, String> paramMap) {
        String preUrl = AppConfig.getInstance().getConfigValue("dataPut")
                + "/api/gateway";

        String productCode = AppConfig.getInstance().getProductCode();
        DeviceInfo.getInstance(context);
        String deviceUID = "1";

        paramMap.put("productCode", productCode);
        paramMap.put("action", action);
        paramMap.put("channelCode", AppConfig.getInstance().getChannelType()
                + "");
        paramMap.put("time", System.currentTimeMillis() + "");
        paramMap.put("sdkVersion", AppConfig.getInstance().getSdkVersion());
        paramMap.put("channelVersion",
                AppConfig.getInstance().getChannelSdkVersion());
        paramMap.put("gameVersion", "1");
        paramMap.put("deviceId", deviceUID);

        // As in requestWithParams, the sign is taken before "sign" is added, so it covers every
        // other entry.
        String sign = AppUtils.getSign(paramMap);
        paramMap.put("sign", sign);

        return AppUtils.buildUrl(preUrl, paramMap);
    }

    /**
     * Fills a role map in which message is stored only after EncodeUtils encoding of its
     * default-charset bytes, then returns an ApiResult built from a null response.
     */
    private static ApiResult<JSONObject> reportRoleEncrypted(String uid,
                                                             String userName, GameRoleInfo roleInfo, String message)
            throws Exception {

        HashMap parameters = new HashMap();
        parameters.put("uid", uid);
        parameters.put("username", userName);
        parameters.put("serverID", roleInfo.getServerID());
        parameters.put("serverName", roleInfo.getServerName());
        parameters.put("gameRoleName", roleInfo.getGameRoleName());
        parameters.put("gameRoleID", roleInfo.getGameRoleID());
        parameters.put("gameRoleBalance", roleInfo.getGameBalance());
        parameters.put("vipLevel", roleInfo.getVipLevel());
        parameters.put("gameRoleLevel", roleInfo.getGameRoleLevel());
        parameters.put("partyName", roleInfo.getPartyName());
        parameters.put("message", EncodeUtils.encode(message.getBytes()));

        return new ApiResult<JSONObject>(null);
    }

    /**
     * The level node is stored through its toString, so the type value depends on LevelNode's
     * string form.
     */
    private static ApiResult<JSONObject> reportLevelEvent(String uid,
                                                          String username, GameRoleInfo roleInfo, String sceneName,
                                                          LevelNode nodeType, String desc) throws Exception {
        HashMap parameters = new HashMap();
        parameters.put("uid", uid);
        parameters.put("username", username);
        parameters.put("serverID", roleInfo.getServerID());
        parameters.put("serverName", roleInfo.getServerName());
        parameters.put("gameRoleName", roleInfo.getGameRoleName());
        parameters.put("gameRoleID", roleInfo.getGameRoleID());
        parameters.put("vipLevel", roleInfo.getVipLevel());
        parameters.put("gameRoleLevel", roleInfo.getGameRoleLevel());
        parameters.put("gameRoleBalance", roleInfo.getGameBalance());
        parameters.put("sceneName", sceneName);
        parameters.put("type", nodeType.toString());
        parameters.put("desc", desc);

        return new ApiResult<JSONObject>(null);
    }

    /**
     * Same query-string event URL as postEventMessage, but returns the raw Response without
     * parsing it.
     */
    private Response postEventLog(String event) throws Exception {
        String productCode = AppConfig.getInstance().getProductCode();

        String url = AppConfig.getInstance().getConfigValue("dataPut") + "/msg/p?product_code=" + productCode
                + "&device_id=" + "1" + "&channel_code="
                + AppConfig.getInstance().getChannelType() + "&eventCode=" + URLEncoder.encode(event)
                + "&eventParams=";
        Log.d("BaseLib", "httpPostForMsg: " + url);
        Request request = new Request.Builder().url(url).post().build();
        return this.httpClient.newCall(request).excute();
    }

    private static Response emptyResponse() throws Exception {
        return null;
    }

    /**
     * When getUserInfo returns null, both uid and username fall back to the string "default".
     */
    private static ApiResult<JSONObject> collectUserInfo() throws Exception {
        UserInfo userInfo = User.getInstance().getUserInfo();
        HashMap map = new HashMap();
        if (userInfo != null) {
            map.put("uid", userInfo.getUID());
            map.put("username", userInfo.getUserName());
        } else {
            map.put("uid", "default");
            map.put("username", "default");
        }
        return new ApiResult<JSONObject>(null);
    }

    /**
     * Collects device, SDK and app fields into a string map. The three device identifiers are
     * EncodeUtils-encoded, and numeric values become decimal strings through concatenation with
     * "".
     */
    private static ApiResult<JSONObject> collectDeviceInfo(Context context)
            throws Exception {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        HashMap map = new HashMap();
        map.put("os_language", deviceInfo.getOsLanguage() + "");
        map.put("country_code", deviceInfo.getCountryCode() + "");
        map.put("ismobiledevice", deviceInfo.getIsMobileDevice() + "");

        map.put("dmiid",
                "" + EncodeUtils.encode(deviceInfo.getDmiid().getBytes()));

        map.put("imiid", "" + EncodeUtils.encode(deviceInfo.getImiid().getBytes()));

        map.put("wmcid", EncodeUtils.encode(deviceInfo.getWmcid().getBytes()));

        map.put("bt_mac", "");
        map.put("push_token", "");

        map.put("is_jailbroken", deviceInfo.getIsJailbroken() + "");
        map.put("channel_code", AppConfig.getInstance().getChannelType() + "");
        map.put("platform", "1");

        map.put("device_id", deviceInfo.getDeviceId() + "");
        map.put("device_os", deviceInfo.getDeviceOs() + "");
        map.put("device_os_v", deviceInfo.getDeviceOsVersion() + "");

        map.put("device_name", deviceInfo.getDeviceName() + "");
        map.put("qkmid", "0");
        map.put("gameName", AppUtils.getGameName(context));

        map.put("sdk_v", AppConfig.getInstance().getSdkVersion());
        map.put("sdk_sub_v", AppConfig.getInstance().getSdkSubVersion());
        map.put("channel_sdk_v", AppConfig.getInstance().getChannelSdkVersion());
        map.put("product_v", AppConfig.getInstance().getProductVersionCode()
                + "");
        map.put("session_id", AppConfig.getInstance().getSessionID() + "");
        // The debug flag is sent as "1" when debug mode is on and "0" otherwise.
        map.put("debug", (AppConfig.getInstance().getDebugMode() ? 1 : 0) + "");

        map.put("screen_height", deviceInfo.getScreenHeight() + "");
        map.put("screen_width", deviceInfo.getScreenWidth() + "");
        map.put("dpi", deviceInfo.getDpi() + "");
        map.put("net_type", AppConfig.getInstance().getNetType() + "");

        map.put("time", System.currentTimeMillis() + "");
        map.put("package_name", context.getPackageName());
        map.put("sign_md5", AppUtils.getSignMd5(context) + "");
        map.put("oaid", AppConfig.getInstance().getOaid());

        return new ApiResult<JSONObject>(null);
    }

    /**
     * Collects crash details together with device and storage figures read at call time. Every
     * number becomes a decimal string.
     */
    private static ApiResult<JSONObject> collectCrashDetails(Context context,
                                                             String uid, String userName, String gameRoleID,
                                                             String gameRoleName, String eType, String eTrace,
                                                             String crashNode, String isCrash) throws Exception {
        HashMap map = new HashMap();
        map.put("uid", uid);
        map.put("username", userName);
        map.put("gameRoleName", gameRoleName);
        map.put("gameRoleID", gameRoleID);
        map.put("cpuName", DeviceInfo.getInstance(context).getCpuName());

        map.put("netType", AppConfig.getInstance().getNetType() + "");
        map.put("deviceName", DeviceInfo.getInstance(context).getDeviceName());
        map.put("deviceOsVersion", DeviceInfo.getInstance(context).getDeviceOsVersion());
        map.put("screenHeight", DeviceInfo.getInstance(context).getScreenHeight() + "");
        map.put("screenWidth", DeviceInfo.getInstance(context).getScreenWidth() + "");
        map.put("batteryLevel", AppUtils.getBatteryLevel(context) + "");
        map.put("sdMem", AppUtils.getSdTotalMemory() + "");
        map.put("sdAvailableMem", AppUtils.getSdAvailableMemory() + "");

        map.put("totalMem", DeviceInfo.getInstance(context).getTotalMem() + "");
        map.put("crashMem", DeviceInfo.getInstance(context).getCrashMem() + "");
        map.put("crashNode", crashNode);
        map.put("eType", eType);
        // Only the stack trace is encoded. The other text fields, such as eType and crashNode, are
        // stored as given.
        map.put("eTrace", EncodeUtils.encode(eTrace.getBytes()));
        map.put("isCrash", isCrash);

        return new ApiResult<JSONObject>(null);
    }

}
