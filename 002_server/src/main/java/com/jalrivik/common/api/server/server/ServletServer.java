/*
 * Wraps an embedded Jetty server on one port that sends every request path to JettyHandler; the
 * routing data reaches that servlet through GlobalServlet.
 */
package com.jalrivik.common.api.server.server;

import com.jalrivik.common.api.server.service.handler.JettyHandler;
import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;

public class ServletServer implements ServerInterface {
    private Server server;
    private int port;

    public ServletServer(int port, LinkedHashMap<String, HashMap<String, MethodHandler>> pathMapping) {
        this.port = port;
        // Jetty builds JettyHandler from its class, so the routing table is handed over through
        // the static holder before the server is created.
        GlobalServlet.initGlobal(pathMapping);
        this.server = new Server();

        ServerConnector connector = new ServerConnector(this.server);
        connector.setPort(port);
        this.server.setConnectors(new Connector[]{connector});
        ServletHandler servletHandler = new ServletHandler();
        this.server.setHandler(servletHandler);
        servletHandler.addServletWithMapping(JettyHandler.class, "/*");

    }

    @Override
    public void startServer() throws Exception {
        this.server.start();
    }

    @Override
    public void awaitTermination() throws InterruptedException {
        //KO xai co cung duoc
    }

    @Override
    public boolean isShutdown() {
        // Jetty exposes a single stopped state, so isShutdown and isTerminated both report it.
        return this.server.isStopped();
    }

    @Override
    public boolean isTerminated() {
        return this.server.isStopped();
    }

    @Override
    public void shutdown() throws Exception {
        this.server.stop();
    }

    public int getPort() {
        return port;
    }
}
