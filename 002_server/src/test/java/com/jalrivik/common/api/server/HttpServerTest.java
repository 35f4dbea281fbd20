/*
 * Registers one handler class for HTTP only, starts it on a free port, then sends raw
 * HttpURLConnection requests and inspects status codes and JSON bodies. The tests show query
 * parameters and JSON bodies turned into Item, the Authorization header passed on as the token,
 * the handler's status used as the HTTP status, and errors mapped to 404, 405 and 500.
 */
package com.jalrivik.common.api.server;

import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.server.service.ServiceHandler;
import com.jalrivik.common.api.server.service.annotation.HandlerService;
import com.jalrivik.common.api.server.service.annotation.HandlerServiceClass;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpServerTest {

    /**
     * This is the binary name, with $ for the nested class, because dataRequestType is given as a
     * string and annotation values must be compile-time constants.
     */
    private static final String ITEM = "com.jalrivik.common.api.server.HttpServerTest$Item";
    private static int port;

    /**
     * The fields have no getters; the JSON checks show them written under their own names, with
     * the null tags of a POST left out.
     */
    public static class Item implements Serializable {
        String name;
        String[] tags;
        String token;
    }

    @HandlerServiceClass
    public static class ItemHandler extends ServiceHandler {
        @HandlerService(path = "/item", protocol = "GET", dataRequestType = ITEM)
        public BaseResponse get(BaseRequest<Item> request) {
            return new BaseResponse<>(0, request.getData());
        }

        @HandlerService(path = "/item", protocol = "POST", dataRequestType = ITEM)
        public BaseResponse post(BaseRequest<Item> request) {
            Item item = request.getData();
            item.token = request.getToken();
            // Status 201 reaches the client as the HTTP status, while GET's 0 comes back as 200.
            return new BaseResponse<>(201, item);
        }

        @HandlerService(path = "/fail", protocol = "GET", dataRequestType = ITEM)
        public BaseResponse fail(BaseRequest<Item> request) {
            throw new IllegalStateException("broken");
        }

        @HandlerService(path = "/fail", protocol = "POST", dataRequestType = ITEM)
        public BaseResponse nothing(BaseRequest<Item> request) {
            return null;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        port = GrpcServerTest.freePort();
        CommonServer server = new CommonServer();
        server.register(new ItemHandler());
        server.initServlet(port);
        server.startServer();
    }

    private static HttpURLConnection call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        connection.setRequestMethod(method);
        // Only calls with a body send the Authorization header, so GET requests carry no token.
        if (body != null) {
            connection.setRequestProperty("Authorization", "secret");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws for error statuses, so read is used only on successful calls.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void getAndPostReachTheHandler() throws Exception {
        // The repeated tags parameter becomes the array ["red","blue"].
        HttpURLConnection get = call("GET", "/item?name=pen&tags=red&tags=blue", null);
        assertEquals(200, get.getResponseCode());
        String json = read(get);
        assertTrue(json, json.contains("\"statusCode\":200") && json.contains("\"name\":\"pen\",\"tags\":[\"red\",\"blue\"]"));

        HttpURLConnection post = call("POST", "/item", "{\"name\":\"ink\"}");
        assertEquals(201, post.getResponseCode());
        json = read(post);
        assertTrue(json, json.contains("\"name\":\"ink\",\"token\":\"secret\""));
    }

    @Test
    public void answersErrors() throws Exception {
        // The server answers 404 for an unknown path and 405 for a known path with no handler for
        // the method. It answers 500 both when a handler throws and when it returns null.
        assertEquals(404, call("GET", "/missing", null).getResponseCode());
        assertEquals(405, call("DELETE", "/item", null).getResponseCode());
        assertEquals(500, call("GET", "/fail", null).getResponseCode());
        assertEquals(500, call("POST", "/fail", "{}").getResponseCode());
    }
}
