package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.ApiClient;
import com.quicksdk.net.ApiResult;
import com.quicksdk.server.BackendServer;
import com.quicksdk.utility.SignUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * ApiClient's calls against the backend stand-in, its failover, and Extend.uploadNode.
 */
public class ApiClientTest extends TestSupport {

    /**
     * JUnit 4 builds a new test instance per test, so the server list a test sets never carries
     * over to another test through this field.
     */
    private final ApiClient client = new ApiClient();

    /** An address on which nothing listens. */
    private static String down() throws Exception {
        // Port 0 lets the OS pick a free port. Closing the socket right away leaves an address
        // that refuses connections, as long as nothing else takes the port meanwhile.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** A started server on 127.0.0.1 that answers each request with answer's body for its path. */
    private static HttpServer serve(Function<String, String> answer) throws IOException {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler sees only the path, so a single server can answer differently for each
            // path prefix.
            byte[] body = answer.apply(exchange.getRequestURI().getPath()).getBytes();
            // Always status 200, so a failed attempt here can come only from the body, never from
            // the status code.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private void useServers(String servers) throws Exception {
        setConfig("api_servers", servers);
        // Cleared here, unlike in theRemoteServerListGoesInFrontOfTheConfiguredOne, so only
        // api_servers feeds the list.
        setConfig("server_ip_config_url", "");
        client.refreshServers();
    }

    @Test
    public void signedPostsFailOverToTheServerThatAnswers() throws Exception {
        // The closed port comes first, so every call has to get past it to reach the backend.
        useServers(down() + "," + backend().address());
        GameRoleInfo role = new GameRoleInfo();
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp1");
        order.setAmount(6);
        // Each call signs and sends a different request, one after another on the same client, and
        // every one must succeed after failing over.
        ApiResult<?>[] results = {
            client.checkVersion(activity), client.getDeviceUser(activity),
            client.bindPlatformUser(activity, "u1", "p1", "c1"), client.getRoleData(activity, "u1", "r1"),
            client.ysdkPays(activity, "o1", "id", "key", "pf", "pfkey", "z", "t"),
            client.ysdkCoins(activity, "id", "key", "pt", "app", "ts", "pf", "pfkey", "z", "t"),
            client.updateGameRoleInfoLegacy(activity, "u1", "name", "t1", role),
            client.postSignedRequest(activity, "/v2/custom", new HashMap<String, Object>()),
            client.submitOrderPay(activity, "u1", "name", "t1", order, role, ""),
            client.checkLogin(activity, "u1", "name", "t1")};
        for (ApiResult<?> result : results) {
            assertTrue(result.isOk());
        }
        // The JSON body carries channel_code as a string, here "1".
        assertTrue(received("POST /v2/custom", "\"channel_code\":\"1\""));
    }

    @Test
    public void failoverEndsWhenTheLastServerUsedWasTheLastInTheListOrTheListGrewShorter()
            throws Exception {
        // One server stands for "/0" and "/1": only the prefixes in "up" answer with the envelope.
        Set<String> up = Collections.synchronizedSet(new HashSet<String>());
        HttpServer server = serve(
                path -> up.contains(path.substring(0, 2)) ? "{\"status\":true}" : "down");
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            useServers(base + "/0," + base + "/1");
            // Only /1 answers, so this call ends on /1, the last entry in the list.
            up.add("/1");
            client.checkVersion(activity);
            up.clear();
            up.add("/0");
            // Now only /0 answers, so this call must get back to the start of the list after /1
            // was the last server used.
            client.checkVersion(activity);
            up.clear();
            // Nothing answers, and the pass must still end with a failure instead of looping.
            assertNoServerAnswers();
            up.add("/1");
            // /1, the second and last entry, becomes the last server used again.
            client.checkVersion(activity);
            // The list shrinks to one entry right after its second entry was the last used. A
            // failing call must still end.
            useServers(down());
            assertNoServerAnswers();
        } finally {
            server.stop(0);
        }
    }

    /** A pass over the list that never ends would keep its thread busy: the call runs on its own. */
    private void assertNoServerAnswers() throws Exception {
        // checkVersion runs inside a FutureTask, so an exception it throws surfaces from get as
        // ExecutionException.
        FutureTask<ApiResult<JSONObject>> allDown = new FutureTask<ApiResult<JSONObject>>(
                () -> client.checkVersion(activity));
        Thread thread = new Thread(allDown);
        // A daemon thread, so a call that never returns cannot keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        try {
            // The wait is capped at 20 seconds. A TimeoutException fails the test, a normal return
            // reaches fail(), and only an exception thrown by checkVersion lets it pass.
            allDown.get(20, TimeUnit.SECONDS);
            fail("no server answered");
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void aBodyThatIsNotTheEnvelopeCountsAsAFailedAttempt() throws Exception {
        // Status 200 with an HTML body, so the client must reject the reply by its content and
        // move on to the backend.
        HttpServer html = serve(path -> "<html></html>");
        try {
            useServers("http://127.0.0.1:" + html.getAddress().getPort() + "," + backend().address());
            assertTrue(client.getRoleData(activity, "u1", "html-then-backend").isOk());
            // The unique role ID proves this request reached the backend and not the HTML server.
            assertTrue(received("/v2/users/getRoleData", "html-then-backend"));
        } finally {
            html.stop(0);
        }
    }

    @Test
    public void theRemoteServerListGoesInFrontOfTheConfiguredOne() throws Exception {
        // A separate BackendServer on a free port is the only configured server.
        BackendServer configured = BackendServer.start(0);
        try {
            // server_ip_config_url is not cleared here, unlike in useServers.
            setConfig("api_servers", configured.address());
            client.refreshServers();
            client.getRoleData(activity, "u1", "remote-first");
            assertTrue(received("/v2/users/getRoleData", "remote-first"));
            // The configured server received nothing, so the fetched list's first entry answered
            // instead.
            assertTrue(configured.requests.isEmpty());
        } finally {
            configured.stop();
        }
    }

    @Test
    public void getAndMessageCallsReachTheGatewayDataAndMessagePaths() throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setUID("u7");
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("role7");
        // With no stopDataCount set, updateRoleInfo goes out as a GET to the gateway with
        // action=role.
        assertTrue(client.updateRoleInfo(activity, "u7", "name", role).isOk());
        assertTrue(received("GET /api/gateway?", "action=role", "gameRoleID=role7"));
        // With stopDataCount set to 1, the same call takes the signed POST path instead.
        setConfig("stopDataCount", "1");
        assertTrue(client.updateRoleInfo(activity, "u7", "name", role).isOk());
        assertTrue(received("POST /v1/users/updateGameRoleInfo", "\"gameRoleID\":\"role7\""));

        assertTrue(client.requestRealnameAction(activity, userInfo, "checkRealnamePay").isOk());
        // checkRealnamePay goes to /api/getData while realnameStatus goes to /api/gateway, so the
        // action name chooses the path.
        assertTrue(received("GET /api/getData?", "action=checkRealnamePay", "uid=u7"));
        assertTrue(client.requestRealnameAction(activity, userInfo, "realnameStatus").isOk());
        assertTrue(received("GET /api/gateway?", "action=realnameStatus", "uid=u7"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        // The response data echoes the parameters that were sent, as the check on k shows.
        JSONObject echoed = (JSONObject) client.requestGateway(activity, params, "custom").getData();
        assertEquals("v", echoed.getString("k"));
        assertTrue(client.postEventMessage("start game").isOk());
        // product_code goes in the query string, and the event goes in the form-encoded body with
        // its space written as '+'.
        assertTrue(received("POST /msg/p?product_code=demo", "eventCode=start+game"));
        assertTrue(client.fetchRealnameConfig().asString().contains("\"product\":\"demo\""));
    }

    @Test
    public void signIsTheMd5OfTheSortedPairsAndTheProductKey() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Put in out of order to show that the signature sorts by key.
        params.put("b", "2");
        params.put("a", "1");
        // md5("a=1&b=2demo_product_key")
        assertEquals("052c22713776e1cabbef9b78ab61920b", SignUtils.getSign(params));
    }

    @Test
    public void uploadNodeReachesTheGatewayAsActionNode() throws Exception {
        Extend.getInstance().uploadNode(activity, "level", "5");
        // await polls for the request instead of checking once right after the call returns.
        await(() -> received("GET /api/gateway?", "action=node", "node=level", "data=5"));
    }
}
