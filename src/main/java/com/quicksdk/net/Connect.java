/*
 * Runs every server call on one shared background thread and delivers the outcome on the main
 * thread. pay, login and uploadNode each wrap their work in a Request: send runs off the main
 * thread, and onResult runs on it. init must run before any request, because it creates the
 * ApiClient that every send uses and queues the server-list refresh first. Login results are also
 * written into User, so the game's LoginNotifier and User.getUserInfo see the same object.
 */
package com.quicksdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 业务请求入口：请求在后台线程依次执行，结果回到主线程
 */
public class Connect {

    private static final String TAG = "BaseLib.Connect";

    private static Connect instance = null;

    /**
     * One background thread, so the server list refresh of init runs before the requests after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * This stays null until init. A request queued before init fails inside send, and that
     * exception reaches onResult as the error.
     */
    private ApiClient apiClient = null;

    private Connect() {
    }

    public static Connect getInstance() {
        if (Connect.instance == null) {
            Connect.instance = new Connect();
        }
        return Connect.instance;
    }

    /**
     * 创建接口客户端，并在后台刷新服务器列表
     */
    public void init() {
        final ApiClient client = new ApiClient();
        // The client is assigned before the refresh is queued, so requests made right after init
        // already find it. The queue order still runs the refresh first.
        this.apiClient = client;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                client.refreshServers();
            }
        });
    }

    /**
     * 向服务端下单，结果交给 notifier：成功时为 order_id 与 data 的 JSON 文本
     */
    public void pay(final Activity activity, final String uid, final String userName, final String token,
                    final OrderInfo orderInfo, final GameRoleInfo roleInfo, final String extraParams,
                    final PayNotifier notifier) {
        // The id is read once, at call time, so every callback carries the id present then. A null
        // orderInfo gives a null id instead of failing before the request is queued.
        final String cpOrderId = orderInfo == null ? null : orderInfo.getCpOrderID();
        request(new Request() {
            @Override
            public ApiResult<JSONObject> send() throws Exception {
                return apiClient.submitOrderPay(activity, uid, userName, token, orderInfo, roleInfo, extraParams);
            }

            @Override
            public void onResult(ApiResult<JSONObject> result, Exception error) {
                // A thrown exception takes precedence over any result. Its message may be null,
                // and the code is then "".
                if (error != null) {
                    notifier.onFailed(cpOrderId, error.getMessage(), "");
                } else if (result.isOk()) {
                    // order_id becomes the queryToken argument and the whole data object is passed
                    // as text. For example, data {"order_id":"123"} gives queryToken "123" and
                    // rawData {"order_id":"123"}.
                    notifier.onSuccess(cpOrderId, result.getData().optString("order_id"), result.getData().toString());
                } else {
                    // A server refusal passes on the server's message and error id, each "" when
                    // absent.
                    notifier.onFailed(cpOrderId, result.getErrorMessage(), result.getErrorId());
                }
            }
        });
    }

    /**
     * 向服务端校验渠道账号，成功时保存用户信息并回调 notifier（可为 null）
     */
    public void login(final Activity activity, final String uid, final String userName, final String token,
                      final LoginNotifier notifier) {
        request(new Request() {
            @Override
            public ApiResult<JSONObject> send() throws Exception {
                return apiClient.checkLogin(activity, uid, userName, token);
            }

            @Override
            public void onResult(ApiResult<JSONObject> result, Exception error) {
                // Only an error-free, successful reply replaces the stored user. A failure leaves
                // any earlier UserInfo in User untouched.
                if (error == null && result.isOk()) {
                    JSONObject data = result.getData();
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUID(data.optString("uid"));
                    userInfo.setUserName(data.optString("username"));
                    userInfo.setToken(data.optString("token"));
                    userInfo.setRealName(data.optString("real_name"));
                    userInfo.setAge(data.optInt("age"));
                    userInfo.setIsQGPay(data.optBoolean("is_qg_pay"));
                    // The user is stored before the notifier runs, so User.getUserInfo already
                    // returns this object inside onSuccess, and it is stored even when notifier is
                    // null.
                    User.getInstance().setUserInfo(userInfo);
                    if (notifier != null) {
                        notifier.onSuccess(userInfo);
                    }
                } else if (notifier != null) {
                    // A thrown error gives its message with an empty detail; a server refusal
                    // gives the server's message and error id.
                    notifier.onFailed(error != null ? error.getMessage() : result.getErrorMessage(),
                            error != null ? "" : result.getErrorId());
                }
            }
        });
    }

    /**
     * 数据通道：以网关 action node 上传节点数据，结果只记录日志
     */
    public void uploadNode(final Activity activity, final String key, final String data) {
        request(new Request() {
            @Override
            public ApiResult<JSONObject> send() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                // For example, key "level" with data "3" sends node=level and data=3, with "node"
                // as the third argument to requestGateway.
                params.put("node", key);
                params.put("data", data);
                return apiClient.requestGateway(activity, params, "node");
            }

            @Override
            public void onResult(ApiResult<JSONObject> result, Exception error) {
                // No caller learns the outcome. Only the debug log shows it: the exception text on
                // failure, or true or false for a reply.
                Log.d(TAG, "uploadNode " + key + ": " + (error != null ? error.toString() : result.isOk()));
            }
        });
    }

    /**
     * A request sent on the background thread; its outcome is handed to the main thread.
     */
    private interface Request {

        /**
         * Runs on the executor thread; any Exception it throws is caught by request and passed to
         * onResult instead.
         */
        ApiResult<JSONObject> send() throws Exception;

        /**
         * Runs on the main thread. When error is non-null, result is null; otherwise result holds
         * whatever send returned.
         */
        void onResult(ApiResult<JSONObject> result, Exception error);
    }

    private void request(final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<JSONObject> result = null;
                Exception error = null;
                try {
                    // Only Exception is caught, so an Error thrown by send escapes and no onResult
                    // is posted.
                    result = request.send();
                } catch (Exception e) {
                    error = e;
                }
                final ApiResult<JSONObject> finalResult = result;
                final Exception finalError = error;
                // Each post goes through a new Handler on the main looper. With a single worker
                // thread, callbacks reach the main thread in the order the requests were queued.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.onResult(finalResult, finalError);
                    }
                });
            }
        });
    }
}
