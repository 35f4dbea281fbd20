/*
 * Static holder that hands the HTTP routing table to servlet instances the container creates from
 * their class, which cannot receive it through a constructor.
 */
package com.jalrivik.common.api.server.server;

import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalServlet {
    private final static Logger LOGGER = LoggerFactory.getLogger(GlobalServlet.class);
    /**
     * There is one table per JVM: initGlobal must run before the first lookup, and a later call
     * replaces it for every servlet.
     */
    private static LinkedHashMap<String, HashMap<String, MethodHandler>> pathMapping;

    public static void initGlobal(LinkedHashMap<String, HashMap<String, MethodHandler>> pathMapping) {
        GlobalServlet.pathMapping = pathMapping;
    }

    /**
     * Returns null when no handler was registered for exactly this path.
     */
    public static HashMap<String, MethodHandler> getProtoMapping(String pathInfo) {
        return GlobalServlet.pathMapping.get(pathInfo);
    }
}
