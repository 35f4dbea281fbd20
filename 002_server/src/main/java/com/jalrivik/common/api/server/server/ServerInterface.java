/*
 * Lifecycle contract shared by the servlet and gRPC server wrappers.
 */
package com.jalrivik.common.api.server.server;

public interface ServerInterface {
    void startServer() throws Exception;

    void awaitTermination() throws InterruptedException;

    boolean isShutdown();

    boolean isTerminated();

    void shutdown() throws Exception;
}
