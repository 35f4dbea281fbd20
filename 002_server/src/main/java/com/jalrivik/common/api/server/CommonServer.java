/*
 * Collects annotated handler methods into two routing tables and builds the servlet and gRPC
 * servers over them. One table is keyed by gRPC method name; the other is keyed by HTTP path and
 * then by protocol. Callers register handlers first, then call initServlet and/or initGrpc, then
 * startServer, and each init refuses to run while its table is empty. Both servers receive these
 * same map objects rather than copies, so the tables are shared between registration and request
 * dispatch. startServer starts whichever servers were initialised and blocks only when a gRPC
 * server exists.
 */
package com.jalrivik.common.api.server;

import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.server.server.GrpcServer;
import com.jalrivik.common.api.server.server.ServletServer;
import com.jalrivik.common.api.server.service.annotation.HandlerService;
import com.jalrivik.common.api.server.service.annotation.HandlerServiceClass;
import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonServer {
    private final static Logger LOGGER = LoggerFactory.getLogger(CommonServer.class);
    /**
     * gRPC routing from the HandlerService.method name to its handler; names must be unique across
     * all registered handlers, or registration throws.
     */
    private HashMap<String, MethodHandler> methodMapping = new HashMap<>();
    /**
     * HTTP routing from path to a map of protocol to handler, where protocol is matched against
     * the HTTP method name such as GET; paths keep their insertion order.
     */
    private LinkedHashMap<String, HashMap<String, MethodHandler>> pathMapping = new LinkedHashMap<>();
    private ServletServer servletServer;
    private GrpcServer grpcServer;


    public void initServlet(int servletPort) throws Exception {
        if (this.pathMapping.isEmpty()) {
            throw new Exception("Path not handle");
        }

        this.servletServer = new ServletServer(servletPort, this.pathMapping);
    }

    public void initGrpc(int grpcPort) throws Exception {
        if (this.methodMapping.isEmpty()) {
            throw new Exception("Method not handle");
        }
        this.grpcServer = new GrpcServer(grpcPort, this.methodMapping);
    }


    public void startServer() throws Exception {
        LOGGER.info("Starting server...");
        if (this.servletServer != null) {
            this.servletServer.startServer();
            LOGGER.info("ServletServer started at port {}", this.servletServer.getPort());
        }
        if (this.grpcServer != null) {
            this.grpcServer.startServer();
            LOGGER.info("GRPCServer started at port {}", this.grpcServer.getPort());
        }
        LOGGER.info("Server started");
        // Blocks the calling thread until the gRPC server terminates; with only the servlet server
        // configured, this method returns right after startup.
        if (this.grpcServer != null) {
            this.grpcServer.awaitTermination();
        }
    }


    /**
     * Only classes carrying HandlerServiceClass are scanned; any other class is rejected with an
     * exception naming it, and nothing is registered.
     */
    public <T extends BaseHandler> void register(T handle) throws Exception {

        if (handle.getClass().isAnnotationPresent(HandlerServiceClass.class)) {
            registerService(handle);
        } else {
            throw new Exception(String.format("The class %s is illegal", handle.getClass().getSimpleName()));
        }

    }

    /**
     * Scans the public methods, inherited ones included, and registers each one annotated with
     * HandlerService. A failure stops the scan but leaves methods registered earlier in place. The
     * second log line counts distinct paths, so GET and POST on one path count as one.
     */
    private void registerService(Object handle) throws Exception {
        Method[] methods = handle.getClass().getMethods();
        HandlerService handlerService;
        for (Method method : methods) {
            handlerService = method.getAnnotation(HandlerService.class);
            if (handlerService != null) {
                // The signature is checked before any mapping is added for this method.
                verifyMethodService(method);
                putService(handlerService, handle, method);
            }
        }
        LOGGER.info("Register Service: {}", this.methodMapping.values().size());
        LOGGER.info("Register Api Service: {}", this.pathMapping.values().size());
    }

    /**
     * One annotated method can be exposed on both transports: a non-empty method name adds a gRPC
     * entry, and a non-empty path adds an HTTP entry.
     */
    private void putService(HandlerService handlerService, Object handle, Method method) throws Exception {
        String serviceName = handlerService.method();
        if (!StringUtils.isEmpty(serviceName)) {
            if (this.methodMapping.containsKey(serviceName)) {
                throw new Exception(String.format("Method %s exist", serviceName));
            } else {
                this.methodMapping.put(serviceName, new MethodHandler(handle, method));
            }
        }

        String path = handlerService.path();
        if (!StringUtils.isEmpty(path)) {
            // dataRequestType is a fully qualified class name loaded with Class.forName, so an
            // unknown name fails registration with ClassNotFoundException.
            String classType = handlerService.dataRequestType();
            if (StringUtils.isEmpty(classType)) {
                throw new Exception(String.format("The method %s not declare dataType", method.getName()));
            }
            // For a known path another protocol is added, for example GET and then POST on /user,
            // but the same path and protocol registered twice throws.
            if (this.pathMapping.containsKey(path)) {
                String proto = handlerService.protocol();
                if (StringUtils.isEmpty(proto)) {
                    throw new Exception(String.format("The method %s not declare proto", method.getName()));
                }
                HashMap<String, MethodHandler> protoMapping = this.pathMapping.get(path);
                if (protoMapping.containsKey(proto)) {
                    throw new Exception(String.format("%s with %s already mapping", path, proto));
                } else {
                    protoMapping.put(proto, new MethodHandler(handle, method, Class.forName(classType)));
                    this.pathMapping.put(path, protoMapping);
                }
            } else {
                String proto = handlerService.protocol();
                if (StringUtils.isEmpty(proto)) {
                    throw new Exception(String.format("The method %s not declare proto", method.getName()));
                }
                HashMap<String, MethodHandler> protoMapping = new HashMap<>();
                protoMapping.put(proto, new MethodHandler(handle, method, Class.forName(classType)));
                this.pathMapping.put(path, protoMapping);
            }
        }

    }

    /**
     * Accepts only methods declared exactly as returning BaseResponse and taking one BaseRequest
     * parameter; a subclass in either position fails the equals checks.
     */
    private void verifyMethodService(Method method) throws Exception {
        if (!method.getReturnType().equals(BaseResponse.class)) {
            throw new Exception(String.format("The method %s is not return correct value", method.getName()));
        }
        if (method.getParameterTypes().length != 1) {
            throw new Exception(String.format("The method %s is not correct number input", method.getName()));
        }
        if (!method.getParameterTypes()[0].equals(BaseRequest.class)) {
            throw new Exception(String.format("The method %s is not correct input, it must be extended BaseRequest", method.getName()));
        }
    }

}
