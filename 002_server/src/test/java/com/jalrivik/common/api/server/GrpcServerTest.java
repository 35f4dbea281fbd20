/*
 * Starts a CommonServer with one gRPC handler on a free port, waits until the port accepts
 * connections, then drives it through a shared GRPCClient. The tests check the codes the client
 * reports: 1 and "success" for a handled call, -1 for an unknown method or the counter answer, and
 * -9999 when no server answers. A last test runs a bare GrpcServer through start, shutdown and
 * termination.
 */
package com.jalrivik.common.api.server;

import com.jalrivik.common.api.client.impl.GRPCClient;
import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.server.server.GrpcServer;
import com.jalrivik.common.api.server.service.ServiceHandler;
import com.jalrivik.common.api.server.service.annotation.HandlerService;
import com.jalrivik.common.api.server.service.annotation.HandlerServiceClass;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GrpcServerTest {

    private static GRPCClient client;

    @HandlerServiceClass
    public static class TextHandler extends ServiceHandler {
        @HandlerService(method = "upper")
        public BaseResponse upper(BaseRequest<String> request) {
            return new BaseResponse<>(0, request.getData().toUpperCase());
        }

        @HandlerService(method = "length")
        public BaseResponse length(BaseRequest<String> request) {
            return new BaseResponse<>(0, request.getData().length());
        }

        @HandlerService(method = "counter")
        public BaseResponse counter(BaseRequest<String> request) {
            return new BaseResponse<>(0, new AtomicInteger(request.getData().length()));
        }
    }

    /**
     * Binding port 0 lets the OS pick a free port; the socket closes on return, so the number can
     * serve the server or act as a port where nothing listens.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        int port = freePort();
        CommonServer server = new CommonServer();
        server.register(new TextHandler());
        server.initGrpc(port);
        // startServer runs on a separate daemon thread so start can go on to the port check; as a
        // daemon, the thread does not keep the JVM alive once the tests end.
        Thread thread = new Thread(() -> {
            try {
                server.startServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        // Polls the port until a connection succeeds: up to 51 attempts with 100 ms sleeps between
        // them, about five seconds, after which the last connect error is thrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                break;
            } catch (Exception e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        client = new GRPCClient("localhost", port, 7);
    }

    @AfterClass
    public static void stop() {
        client.shutdownChanel();
    }

    @Test
    public void actionsAnswerWithComputedData() {
        BaseResponse<String> upper = client.sendRequest("upper", "hello");
        assertEquals(1, upper.getResponseCode());
        assertEquals("success", upper.getMessage());
        assertEquals("HELLO", upper.getData());
        BaseResponse<Integer> length = client.sendRequest("length", "hello");
        assertEquals(Integer.valueOf(5), length.getData());
    }

    @Test
    public void failuresAnswerWithCodes() throws Exception {
        // An unmapped method name yields -1, while a client pointed at a port with no listener
        // gets -9999 and a fixed message instead of an exception.
        assertEquals(-1, client.sendRequest("missing", "x").getResponseCode());
        GRPCClient nowhere = new GRPCClient("localhost", freePort(), 7);
        BaseResponse<String> response = nowhere.sendRequest("upper", "x");
        nowhere.shutdownChanel();
        assertEquals(-9999, response.getResponseCode());
        assertEquals("Unable connect to grpc server", response.getMessage());
    }

    @Test
    public void undeclaredClassesAreNotRead() {
        // the server refuses a body whose data no method declares, so the call fails and the client gives up
        assertEquals(-9999, client.sendRequest("length", new AtomicInteger(5)).getResponseCode());
        // The test expects -1 with REJECTED in the message here; AtomicInteger lies in
        // java.util.concurrent.atomic, a subpackage that a java.util.* filter pattern does not
        // match.
        BaseResponse<AtomicInteger> counter = client.sendRequest("counter", "hello");
        assertEquals(-1, counter.getResponseCode());
        assertTrue(counter.getMessage().contains("REJECTED"));
    }

    @Test
    public void shutdownIsReported() throws Exception {
        // GrpcServer takes its mapping directly, here empty; its startServer returns on this
        // thread, and awaitTermination blocks until shutdown completes, after which isTerminated
        // holds.
        GrpcServer server = new GrpcServer(freePort(), new HashMap<>());
        server.startServer();
        assertFalse(server.isShutdown());
        server.shutdown();
        assertTrue(server.isShutdown());
        server.awaitTermination();
        assertTrue(server.isTerminated());
    }
}
