/*
 * Wraps a gRPC server on one port that serves a single GrpcHandler over the method table, and
 * passes each lifecycle call straight to that server.
 */
package com.jalrivik.common.api.server.server;

import com.jalrivik.common.api.server.service.handler.GrpcHandler;
import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.internal.GrpcUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcServer implements ServerInterface {
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcServer.class);
    private Server server;
    private int port;
    private ExecutorService executorGrpc;
    private GrpcHandler handler;

    public GrpcServer(int port, HashMap<String, MethodHandler> methodMapping) {
        this.port = port;
        this.handler = new GrpcHandler(methodMapping);
        // Calls run on a cached pool of daemon threads named grpc-default-executor-N; daemon
        // threads do not keep the JVM alive, which is why CommonServer blocks on awaitTermination.
        this.executorGrpc = Executors.newCachedThreadPool(GrpcUtil.getThreadFactory("grpc-default-executor-%d", true));
        // The server is only built here; the port is not bound until startServer is called.
        this.server = ServerBuilder.forPort(this.port)
                .executor(this.executorGrpc).addService(handler).build();
    }


    @Override
    public void startServer() throws Exception {
        this.server.start();
    }

    @Override
    public void awaitTermination() throws InterruptedException {
        this.server.awaitTermination();
    }

    @Override
    public boolean isShutdown() {
        return this.server.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return this.server.isTerminated();
    }

    @Override
    public void shutdown() throws Exception {
        // New calls are rejected after shutdown, while calls already in progress may finish;
        // awaitTermination returns once they have.
        this.server.shutdown();
    }

    public int getPort() {
        return port;
    }
}
