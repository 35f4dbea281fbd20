/*
 * Serves GreetingHandler over HTTP and gRPC from one CommonServer, on ports taken from the first
 * two arguments or 8080 and 9090; registration comes before both inits.
 */
package com.jalrivik.common.api.example;

import com.jalrivik.common.api.server.CommonServer;

public class ExampleServer {

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int grpcPort = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
        CommonServer server = new CommonServer();
        server.register(new GreetingHandler());
        server.initServlet(httpPort);
        server.initGrpc(grpcPort);
        server.startServer();
    }
}
